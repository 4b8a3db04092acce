/*
 * Describes one chat room as received in JSON: identity, privacy, timestamps, subscribers, admin,
 * last message, image, extra data and a one-to-one flag. The room is moved between components as a
 * Parcelable. writeToParcel and the private Parcel constructor must handle the fields in exactly
 * the same sequence, because a Parcel carries no field names. Adding a field means adding it at
 * the same position in both methods.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResultRoomItem implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("url")
    private String url;
    @SerializedName("name")
    private String name;
    @SerializedName("is_private")
    private boolean isPrivate;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;
    @SerializedName("subscribers")
    private List<FriendItem> subscribers;
    @SerializedName("admin")
    private AdminItem admin;
    @SerializedName("last_message")
    private LastMessageItem lastMessage;
    @SerializedName("image")
    private String image;
    @SerializedName("extra")
    private ExtraRoomItem extra;
    @SerializedName("is_one_to_one")
    private boolean oneToOne;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.url);
        dest.writeString(this.name);
        // Booleans travel as one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(isPrivate ? (byte) 1 : (byte) 0);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        // Written as a typed list so that the constructor can rebuild it with FriendItem.CREATOR;
        // a null list is read back as null.
        dest.writeTypedList(this.subscribers);
        // writeParcelable stores each nested object's class name first, so readParcelable can find
        // the right Creator through the class loader passed in the constructor; a null value is
        // read back as null.
        dest.writeParcelable(this.admin, flags);
        dest.writeParcelable(this.lastMessage, flags);
        dest.writeString(this.image);
        dest.writeParcelable(this.extra, flags);
        dest.writeByte((byte) (oneToOne ? 1 : 0));
    }

    /**
     * Mirrors writeToParcel field for field; reading a value of the wrong type or at the wrong
     * position shifts every value that follows.
     */
    private ResultRoomItem(Parcel in) {
        this.id = in.readInt();
        this.url = in.readString();
        this.name = in.readString();
        this.isPrivate = in.readByte() != 0;
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.subscribers = in.createTypedArrayList(FriendItem.CREATOR);
        this.admin = in.readParcelable(AdminItem.class.getClassLoader());
        this.lastMessage = in.readParcelable(LastMessageItem.class.getClassLoader());
        this.image = in.readString();
        this.extra = in.readParcelable(ExtraRoomItem.class.getClassLoader());
        this.oneToOne = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ResultRoomItem> CREATOR = new Parcelable.Creator<ResultRoomItem>() {
        @Override
        public ResultRoomItem createFromParcel(Parcel in) {
            return new ResultRoomItem(in);
        }

        @Override
        public ResultRoomItem[] newArray(int size) {
            return new ResultRoomItem[size];
        }
    };

}
