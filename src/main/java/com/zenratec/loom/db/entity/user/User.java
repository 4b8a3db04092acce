/*
 * Builds a user from one of four sources: Gson filling the annotated fields, a FriendItem or a
 * LoginItem copied by the two constructors, or a parcel. Rooms hold users as subscribers and
 * messages hold one as author, so this parcel layout is nested inside theirs, and a change here
 * moves their later fields too. Sorting goes through fullName, which joins the first and last name
 * with null parts treated as empty, and compares without regard to case.
 */
package com.zenratec.loom.db.entity.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.zenratec.loom.util.entity.FriendItem;
import com.zenratec.loom.util.entity.LoginItem;

/**
 * A chat user: room subscriber, message author or the signed-in user. Gson fills the annotated
 * fields; roomId, relationStatus and checked are local state, carried through the parcel and the
 * database only. Parcel order must match writeToParcel. Users sort by full name.
 */
public class User implements Parcelable, Comparable<User> {

    @SerializedName("id")
    private long id;
    @SerializedName("url")
    private String url;
    /**
     * The server's username key is stored in name.
     */
    @SerializedName("username")
    private String name;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("profile_image")
    private String profileImage;
    @SerializedName("profile_image_thumbnail")
    private String profileImageThumbnail;
    @SerializedName("about_me")
    private String aboutMe;
    @SerializedName("is_admin")
    private boolean admin;
    @SerializedName("is_blocked")
    private boolean blocked;

    /**
     * Has no SerializedName key; it is written to the parcel after all server fields, together
     * with relationStatus and checked.
     */
    private long roomId;
    private int relationStatus;
    private boolean checked;

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public User() {
    }

    /**
     * Copies the id, url, username, both names, email and profile image; the phone number,
     * thumbnail, about text, both flags and the local fields keep their defaults of null, false or
     * 0.
     */
    public User(FriendItem item) {
        this.id = item.getId();
        this.url = item.getUrl();
        this.name = item.getUsername();
        this.firstName = item.getFirstName();
        this.lastName = item.getLastName();
        this.email = item.getEmail();
        this.profileImage = item.getProfileImage();
    }

    /**
     * Copies the same seven fields as the FriendItem constructor, so a signed-in user built here
     * also has no phone number, thumbnail or about text.
     */
    public User(LoginItem item) {
        this.id = item.getId();
        this.url = item.getUrl();
        this.name = item.getUsername();
        this.firstName = item.getFirstName();
        this.lastName = item.getLastName();
        this.email = item.getEmail();
        this.profileImage = item.getProfileImage();
    }

    /**
     * Reads in writeToParcel's sequence; each boolean is a single byte, and any nonzero byte means
     * true.
     */
    protected User(Parcel in) {
        this.id = in.readLong();
        this.url = in.readString();
        this.name = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        this.phoneNumber = in.readString();
        this.profileImage = in.readString();
        this.profileImageThumbnail = in.readString();
        this.aboutMe = in.readString();
        this.admin = in.readByte() != 0;
        this.blocked = in.readByte() != 0;
        this.roomId = in.readLong();
        this.relationStatus = in.readInt();
        this.checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.url);
        dest.writeString(this.name);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.email);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.profileImage);
        dest.writeString(this.profileImageThumbnail);
        dest.writeString(this.aboutMe);
        dest.writeByte(this.admin ? (byte) 1 : (byte) 0);
        dest.writeByte(this.blocked ? (byte) 1 : (byte) 0);
        dest.writeLong(this.roomId);
        dest.writeInt(this.relationStatus);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int compareTo(@NonNull User user) {
        // For example, "ann lee" against "Bob Ray" is compared ignoring case, so a before b gives
        // a negative result and Ann sorts first; the same name in different case compares as 0.
        return fullName(this).compareToIgnoreCase(fullName(user));
    }

    /**
     * A null part becomes "", but the space is always added. A user with only the last name "Lee"
     * gives " Lee", and a user with no names gives " ", so both sort ahead of names that start
     * with a letter.
     */
    private static String fullName(User user) {
        return (user.getFirstName() != null ? user.getFirstName() : "")
                .concat(" ")
                .concat(user.getLastName() != null ? user.getLastName() : "");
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

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getProfileImageThumbnail() {
        return profileImageThumbnail;
    }

    public void setProfileImageThumbnail(String profileImageThumbnail) {
        this.profileImageThumbnail = profileImageThumbnail;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setRelationStatus(int relationStatus) {
        this.relationStatus = relationStatus;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * A local selection flag that is carried only through the parcel; Gson has no annotated key
     * for it.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
