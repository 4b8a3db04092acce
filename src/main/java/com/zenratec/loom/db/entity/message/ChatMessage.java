/*
 * Carries one chat message between the server JSON, Android parcels and the local store as a plain
 * bean. Gson fills the annotated fields by their keys, and the constructors and setters fill the
 * rest; nothing here checks any value. The parcel constructor and writeToParcel walk the same
 * eleven fields in one sequence, ending with type and pending. A field added, removed or moved in
 * only one of them shifts every later read, so both must change together.
 */
package com.zenratec.loom.db.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zenratec.loom.db.entity.user.User;

/**
 * A chat message as sent by the server and the socket, and stored in CHAT_MESSAGE. status is 0
 * sent, 1 pending, 2 failed, 3 seen. type (the local row id) and pending (the typing placeholder)
 * are local only. Parcel order must match writeToParcel.
 */
public class ChatMessage implements Parcelable {

    @SerializedName("id")
    private long id;
    @SerializedName("client_id")
    private String clientId;
    @SerializedName("room")
    private long roomId;
    @SerializedName("author")
    private User author;
    @SerializedName("url")
    private String url;
    @SerializedName("is_system")
    private boolean system;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("text")
    private String text;
    @SerializedName("status")
    private int status;

    private int type;
    private boolean pending;

    /**
     * Android calls createFromParcel when a message is read back, such as the last message inside
     * RoomExtra, and newArray when it needs an array of messages.
     */
    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel source) {
            return new ChatMessage(source);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    /**
     * Used by Gson and by code that fills a message field by field; until something is set, the
     * numbers are 0, pending is false, and the strings and author are null.
     */
    public ChatMessage() {
    }

    /**
     * Takes every field but pending, which stays false, so a message built here is never marked as
     * the placeholder.
     */
    public ChatMessage(int type, String clientId, long id, String url, long roomId, User author,
                       boolean system, String createdAt, String text, int status) {
        this.type = type;
        this.clientId = clientId;
        this.id = id;
        this.url = url;
        this.roomId = roomId;
        this.author = author;
        this.system = system;
        this.createdAt = createdAt;
        this.text = text;
        this.status = status;
    }

    /**
     * Each read takes the next value written by writeToParcel, so the sequence must match exactly;
     * a boolean comes back from a byte, and any nonzero byte means true.
     */
    protected ChatMessage(Parcel in) {
        this.id = in.readLong();
        this.clientId = in.readString();
        this.roomId = in.readLong();
        // The author is a nested User parcel, rebuilt through User's class loader, and comes back
        // null when no author was written.
        this.author = in.readParcelable(User.class.getClassLoader());
        this.url = in.readString();
        this.system = in.readByte() != 0;
        this.createdAt = in.readString();
        this.text = in.readString();
        this.status = in.readInt();
        this.type = in.readInt();
        this.pending = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.clientId);
        dest.writeLong(this.roomId);
        // Writes the author's class name and then the author's own fields; a null author is
        // written as a null marker.
        dest.writeParcelable(this.author, flags);
        dest.writeString(this.url);
        dest.writeByte(this.system ? (byte) 1 : (byte) 0);
        dest.writeString(this.createdAt);
        dest.writeString(this.text);
        dest.writeInt(this.status);
        dest.writeInt(this.type);
        dest.writeByte(this.pending ? (byte) 1 : (byte) 0);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is stored as given; the meanings of 0 to 3 are those listed on the class.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
