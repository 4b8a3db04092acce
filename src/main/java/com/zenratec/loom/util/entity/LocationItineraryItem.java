/*
 * Describes a place as Gson reads it: an id, short and full names, coordinates, parent location
 * and city values, a place id, images, match extras and a date range. It is Parcelable so it can
 * nest inside ItineraryItem, LoginItem and LocationCodeModel, and writeToParcel and the protected
 * Parcel constructor share one fixed field order. id and placeId have getters only, while extra,
 * startDate and endDate have no accessors.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LocationItineraryItem implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("short_name")
    private String shortName;
    @SerializedName("full_name")
    private String fullName;
    /**
     * latitude and longitude are float, which holds about seven significant digits. A value such
     * as 48.858370 keeps roughly five decimal places once stored.
     */
    @SerializedName("latitude")
    private float latitude;
    @SerializedName("longitude")
    private float longitude;
    @SerializedName("parent_location")
    private double parentLocation;
    @SerializedName("city")
    private double city;
    @SerializedName("place_id")
    private String placeId;
    @SerializedName("images")
    private ImagesItem images;
    @SerializedName("extra")
    private MatchExtraItem extra;
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("end_date")
    private String endDate;

    public static final Creator<LocationItineraryItem> CREATOR = new Creator<LocationItineraryItem>() {
        public LocationItineraryItem newItem(Parcel source) {
            return new LocationItineraryItem(source);
        }

        public LocationItineraryItem[] newItemArray(int size) {
            return new LocationItineraryItem[size];
        }

        @Override
        public LocationItineraryItem createFromParcel(Parcel source) {
            return newItem(source);
        }

        @Override
        public LocationItineraryItem[] newArray(int size) {
            return newItemArray(size);
        }
    };

    /**
     * Leaves every field at its default (0, 0.0f or null), so a location can be built in code and
     * filled through the setters.
     */
    public LocationItineraryItem() {
    }

    /**
     * Protected so subclasses can reuse it. It reads twelve values in writeToParcel's order, with
     * the two floats and two doubles read by their own typed calls, so a type change on one side
     * must be made on both.
     */
    protected LocationItineraryItem(Parcel in) {
        this.id = in.readInt();
        this.shortName = in.readString();
        this.fullName = in.readString();
        this.latitude = in.readFloat();
        this.longitude = in.readFloat();
        this.parentLocation = in.readDouble();
        this.city = in.readDouble();
        this.placeId = in.readString();
        this.images = in.readParcelable(ImagesItem.class.getClassLoader());
        this.extra = in.readParcelable(MatchExtraItem.class.getClassLoader());
        this.startDate = in.readString();
        this.endDate = in.readString();
    }

    /**
     * Writes latitude and longitude as 4-byte floats and parentLocation and city as 8-byte
     * doubles. images and extra are written with their class names, so nulls survive the round
     * trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.shortName);
        dest.writeString(this.fullName);
        dest.writeFloat(this.latitude);
        dest.writeFloat(this.longitude);
        dest.writeDouble(this.parentLocation);
        dest.writeDouble(this.city);
        dest.writeString(this.placeId);
        dest.writeParcelable(this.images, flags);
        dest.writeParcelable(this.extra, flags);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
    }

    public int getId() {
        return id;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public double getParentLocation() {
        return parentLocation;
    }

    public void setParentLocation(double parentLocation) {
        this.parentLocation = parentLocation;
    }

    public double getCity() {
        return city;
    }

    public void setCity(double city) {
        this.city = city;
    }

    public String getPlaceId() {
        return placeId;
    }

    public ImagesItem getImages() {
        return images;
    }

    public void setImages(ImagesItem images) {
        this.images = images;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
