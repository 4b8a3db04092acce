/*
 * Holds a user record as Gson reads it: identity, username, email and name strings, a profile
 * image string, a home location, a citate string and statistics. It has a getter for every field
 * and no setters, so it stays as built. It moves between components as a Parcelable whose ten
 * values are written and read in one fixed order.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LoginItem implements Parcelable {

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
    @SerializedName("home_location")
    private LocationItineraryItem homeLocation;
    @SerializedName("citate")
    private String citate;
    @SerializedName("statistics")
    private StatisticsItem statistics;

    public static final Creator<LoginItem> CREATOR = new Creator<LoginItem>() {
        public LoginItem newItem(Parcel source) {
            return new LoginItem(source);
        }

        public LoginItem[] newItemArray(int size) {
            return new LoginItem[size];
        }

        @Override
        public LoginItem createFromParcel(Parcel source) {
            return newItem(source);
        }

        @Override
        public LoginItem[] newArray(int size) {
            return newItemArray(size);
        }
    };

    /**
     * Private, so apart from Gson only CREATOR builds instances. It reads the ten values in the
     * order writeToParcel writes them, loading homeLocation and statistics through their own class
     * loaders so their CREATORs are found.
     */
    private LoginItem(Parcel in) {
        this.id = in.readInt();
        this.url = in.readString();
        this.username = in.readString();
        this.email = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.profileImage = in.readString();
        this.homeLocation = in.readParcelable(LocationItineraryItem.class.getClassLoader());
        this.citate = in.readString();
        this.statistics = in.readParcelable(StatisticsItem.class.getClassLoader());
    }

    public int getId() {
        return id;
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

    public String getLastName() {
        return lastName;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public LocationItineraryItem getHomeLocation() {
        return homeLocation;
    }

    public String getCitate() {
        return citate;
    }

    public StatisticsItem getStatistics() {
        return statistics;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor. Adding a field means writing and reading it
     * at the same position in both, or every later value is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.url);
        dest.writeString(this.username);
        dest.writeString(this.email);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.profileImage);
        dest.writeParcelable(this.homeLocation, flags);
        dest.writeString(this.citate);
        dest.writeParcelable(this.statistics, flags);
    }
}
