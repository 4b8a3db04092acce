/*
 * A chat message that Gson builds from JSON and that Android passes between components as a
 * Parcelable. The Parcel constructor reads the fields in the same order writeToParcel writes them:
 * id, url, room, author, createdAt, text, status, position. compareTo orders messages by their
 * numeric id.
 */
package com.zenratec.loom.io.rest.entity.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zenratec.loom.util.entity.AuthorItem;
import com.zenratec.loom.util.entity.FriendItem;

public class ChatMessage implements Parcelable, Comparable {

    /**
     * Android calls this to rebuild single messages, and arrays of them, from a Parcel.
     */
    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    @SerializedName("id")
    private String id;

    @SerializedName("room")
    private String room;

    @SerializedName("author")
    private FriendItem author;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("text")
    private String text;

    @SerializedName("url")
    private String url;

    @SerializedName("status")
    private String status;

    private int position;

    public ChatMessage() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, or values land in the wrong fields.
     */
    protected ChatMessage(Parcel in) {
        id = in.readString();
        url = in.readString();
        room = in.readString();
        // The author is unmarshalled with AuthorItem's class loader.
        author = in.readParcelable(AuthorItem.class.getClassLoader());
        createdAt = in.readString();
        text = in.readString();
        status = in.readString();
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(room);
        dest.writeParcelable(author, flags);
        dest.writeString(createdAt);
        dest.writeString(text);
        dest.writeString(status);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoom() {
        return room;
    }

    public FriendItem getAuthor() {
        return author;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getText() {
        return text;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    public void setAuthor(FriendItem author) {
        this.author = author;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Sorts higher ids first: the result is the other message's id minus this one's. For example,
     * with this id "5" and the other "3", the result is 3 - 5 = -2, so this message comes first.
     */
    @Override
    public int compareTo(@NonNull Object object) {
        ChatMessage msg = (ChatMessage) object;

        // A missing id on either side counts as equal. Ids that are not integers make parseInt
        // throw NumberFormatException.
        if (msg.getId() == null || id == null) return 0;
        int uid1 = Integer.parseInt(msg.getId());
        int uid2 = Integer.parseInt(id);

        return (uid1 - uid2);
    }
}
