/*
 * Models a chat room for the rooms list and the chat screens, filled by Gson from the server, from
 * a parcel or field by field. A room nests its subscribers as User objects and a RoomExtra, whose
 * last ChatMessage supplies getLastMessageText. Parcelling a room therefore writes all of these in
 * turn. compareTo orders the rooms list by updatedAt alone, and getDisplayName builds a title from
 * the subscribers, reading the signed-in user's id from AppPreferences on each call.
 */
package com.zenratec.loom.db.entity.room;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.util.AppPreferences;

import java.util.ArrayList;

/**
 * A chat room as sent by the server and stored in ROOM_TABLE, with its subscribers from
 * SUBSCRIBER_TABLE. type and description are local only. Parcel order must match writeToParcel.
 */
public class Room implements Parcelable, Comparable<Room> {

    @SerializedName("id")
    private long id;
    @SerializedName("url")
    private String url;
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private String image;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("updated_at")
    private String updatedAt;
    // The callers take isPrivate() for "one-to-one" (IS_INDIVIDUAL).
    @SerializedName("is_one_to_one")
    private boolean isPrivate;
    @SerializedName("is_admin")
    private boolean admin;
    @SerializedName("is_muted")
    private boolean muted;
    @SerializedName("is_blocked")
    private boolean blocked;
    /**
     * Null when the JSON has no subscribers key; getDisplayName then returns an empty string.
     */
    @SerializedName("subscribers")
    private ArrayList<User> subscribers;
    /**
     * May be null; getLastMessageText checks it before reaching the message.
     */
    @SerializedName("extra")
    private RoomExtra extra;

    private int type;
    private String description;

    public static final Creator<Room> CREATOR = new Creator<Room>() {
        @Override
        public Room createFromParcel(Parcel source) {
            return new Room(source);
        }

        @Override
        public Room[] newArray(int size) {
            return new Room[size];
        }
    };

    public Room() {
    }

    /**
     * Reads in the exact sequence of writeToParcel; each boolean is one byte, and any nonzero byte
     * means true.
     */
    protected Room(Parcel in) {
        this.id = in.readLong();
        this.url = in.readString();
        this.name = in.readString();
        this.image = in.readString();
        this.createdAt = in.readString();
        this.updatedAt = in.readString();
        this.isPrivate = in.readByte() != 0;
        this.admin = in.readByte() != 0;
        this.muted = in.readByte() != 0;
        this.blocked = in.readByte() != 0;
        // Pairs with writeTypedList, which writes the users without their class name, so
        // User.CREATOR must be passed here; a list written as null reads back as null.
        this.subscribers = in.createTypedArrayList(User.CREATOR);
        // RoomExtra was written with its class name, so a class loader is enough to rebuild it; it
        // comes back null if it was written as null.
        this.extra = in.readParcelable(RoomExtra.class.getClassLoader());
        this.type = in.readInt();
        this.description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.url);
        dest.writeString(this.name);
        dest.writeString(this.image);
        dest.writeString(this.createdAt);
        dest.writeString(this.updatedAt);
        dest.writeByte(this.isPrivate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.admin ? (byte) 1 : (byte) 0);
        dest.writeByte(this.muted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.subscribers);
        dest.writeParcelable(this.extra, flags);
        // The local type and description go last, after all server fields, and the constructor
        // reads them last too.
        dest.writeInt(this.type);
        dest.writeString(this.description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Orders rooms by their update time, newest first, as the rooms list shows them. The times are
     * ISO-8601 strings of one format, so they compare as text; a missing time sorts last.
     */
    @Override
    public int compareTo(@NonNull Room room) {
        // A null time becomes "", which is smaller than any non-empty string.
        String own = updatedAt != null ? updatedAt : "";
        String other = room.getUpdatedAt() != null ? room.getUpdatedAt() : "";
        // The operands are swapped to sort in descending order. If this room's time text is
        // greater than the other's, other.compareTo(own) is negative and this room comes first. A
        // timed room against one with no time also gets a negative result and comes first. Two
        // rooms with no time compare as 0.
        return other.compareTo(own);
    }

    /**
     * The subscribers' names joined with ", ", the signed-in user shown as "me".
     */
    public String getDisplayName(Context context) {
        StringBuilder names = new StringBuilder();
        if (subscribers != null) {
            // Read once per call rather than once per subscriber; the int id is widened to long
            // when compared with each user's id.
            int userId = AppPreferences.getInstance(context).getUserId();
            for (User user : subscribers) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                // The signed-in user is shown with the localized "me" string even when that user
                // has names.
                if (user.getId() == userId) {
                    names.append(context.getString(R.string.me));
                } else if (user.getFirstName() != null && user.getLastName() != null) {
                    names.append(user.getFirstName()).append(" ").append(user.getLastName());
                } else if (user.getFirstName() != null) {
                    names.append(user.getFirstName());
                } else if (user.getLastName() != null) {
                    names.append(user.getLastName());
                }
            }
        }
        // Empty when subscribers is null or empty.
        return names.toString();
    }

    /**
     * Text of the last message from the extra, or null when there is none.
     */
    public String getLastMessageText() {
        // The result can still be null when the last message exists but has no text.
        return extra != null && extra.getLastMessage() != null ? extra.getLastMessage().getText() : null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public ArrayList<User> getSubscribers() {
        return subscribers;
    }

    /**
     * Stores the given list itself, so later changes to that list show up in this room.
     */
    public void setSubscribers(ArrayList<User> subscribers) {
        this.subscribers = subscribers;
    }

    public RoomExtra getExtra() {
        return extra;
    }

    public void setExtra(RoomExtra extra) {
        this.extra = extra;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
