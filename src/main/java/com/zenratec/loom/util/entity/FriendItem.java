/*
 * Holds a user's profile fields and a nested ItineraryCollection page as Gson reads them, plus two
 * local fields, sortIndex and selected, that the app sets through setters. The whole object, local
 * fields included, is written to and read from a Parcel in one fixed order, so a friend keeps its
 * selection and position when passed between components. A public no-argument constructor lets
 * code build a friend by hand and fill it with the setters.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A friend or another user as sent by the server. extra holds the friend's coming itineraries
 * with the next-page URL. sortIndex and selected are local state carried only through the parcel.
 * Parcel order must match writeToParcel.
 */
public class FriendItem implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("url")
    private String url;
    @SerializedName("username")
    private String username;
    @SerializedName("email")
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("profile_image")
    private String profileImage;
    @SerializedName("extra")
    private ItineraryCollection extra;

    /**
     * These two fields have no JSON key annotation; they are set through the setters and kept
     * across parcelling.
     */
    private int sortIndex;
    private boolean selected;

    public static final Creator<FriendItem> CREATOR = new Creator<FriendItem>() {
        @Override
        public FriendItem createFromParcel(Parcel source) {
            return new FriendItem(source);
        }

        @Override
        public FriendItem[] newArray(int size) {
            return new FriendItem[size];
        }
    };

    /**
     * Leaves every field at its default (0, null, false) until the setters fill it.
     */
    public FriendItem() {
    }

    protected FriendItem(Parcel in) {
        this.id = in.readInt();
        this.url = in.readString();
        this.username = in.readString();
        this.email = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.profileImage = in.readString();
        // Reads the nested page with ItineraryCollection's class loader, because readParcelable
        // first reads a class name and must resolve it; a null extra comes back as null.
        this.extra = in.readParcelable(ItineraryCollection.class.getClassLoader());
        // The local fields come last, after the nested parcelable, matching writeToParcel.
        this.sortIndex = in.readInt();
        this.selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.url);
        dest.writeString(this.username);
        dest.writeString(this.email);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.profileImage);
        // writeParcelable writes the class name and then the object's own fields, or a null marker
        // when extra is null.
        dest.writeParcelable(this.extra, flags);
        dest.writeInt(this.sortIndex);
        // selected is stored as a byte; the reading side treats any non-zero byte as true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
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

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    /**
     * Returns the nested page itself, so setting its next URL changes what this friend carries.
     */
    public ItineraryCollection getExtra() {
        return extra;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    /**
     * Only local ordering state; it never comes from the JSON key mapping above.
     */
    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Selection state is carried along when the friend is parcelled, so a restored friend keeps
     * it.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
