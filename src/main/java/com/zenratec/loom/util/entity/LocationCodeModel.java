/*
 * Holds a location with start and end date strings and a list of intersection strings, read from
 * JSON by Gson and passed between components as a Parcelable. It has no setters, and its only
 * constructor is the private Parcel one that CREATOR uses, so values come only from Gson or from a
 * parcel.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LocationCodeModel implements Parcelable {

    @SerializedName("location")
    private LocationItineraryItem location;
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("end_date")
    private String endDate;
    @SerializedName("intersection")
    private List<String> intersection;

    public static final Creator<LocationCodeModel> CREATOR = new Creator<LocationCodeModel>() {
        public LocationCodeModel newItem(Parcel source) {
            return new LocationCodeModel(source);
        }

        public LocationCodeModel[] newItemArray(int size) {
            return new LocationCodeModel[size];
        }

        @Override
        public LocationCodeModel createFromParcel(Parcel source) {
            return newItem(source);
        }

        @Override
        public LocationCodeModel[] newArray(int size) {
            return newItemArray(size);
        }
    };

    /**
     * Reads the location, the two dates and the string list in the same order writeToParcel writes
     * them. Any change to one side must be mirrored on the other, or the later values are misread.
     */
    private LocationCodeModel(Parcel in) {
        this.location = in.readParcelable(LocationItineraryItem.class.getClassLoader());
        this.startDate = in.readString();
        this.endDate = in.readString();
        // createStringArrayList returns null when writeStringList was given null, so
        // getIntersection can return null after unparcelling as well as when Gson leaves the key
        // out.
        this.intersection = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.location, flags);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeStringList(this.intersection);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LocationItineraryItem getLocation() {
        return location;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public List<String> getIntersection() {
        return intersection;
    }
}
