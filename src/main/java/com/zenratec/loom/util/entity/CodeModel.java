/*
 * Holds a looked-up trip set as Gson reads it: the code, the applied flag, the trip list and the
 * start and end date strings. It is passed between components as a Parcelable, with the list
 * written through LocationCodeModel's own parceling. Only getters are offered, so the values stay
 * as parsed or unparcelled.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A trip set as looked up by its code: its trips, the whole span they cover, and whether the
 * signed-in user has applied it already. Parcel order must match writeToParcel.
 */
public class CodeModel implements Parcelable {

    @SerializedName("code")
    private String code;
    @SerializedName("was_applied")
    private boolean wasApplied;
    @SerializedName("trip_templates")
    private List<LocationCodeModel> tripTemplates;
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("end_date")
    private String endDate;

    public static final Creator<CodeModel> CREATOR = new Creator<CodeModel>() {
        @Override
        public CodeModel createFromParcel(Parcel source) {
            return new CodeModel(source);
        }

        @Override
        public CodeModel[] newArray(int size) {
            return new CodeModel[size];
        }
    };

    protected CodeModel(Parcel in) {
        this.code = in.readString();
        // The boolean travels as one byte, where 1 is true and any non-zero byte reads back as
        // true.
        this.wasApplied = in.readByte() != 0;
        // Builds the list with LocationCodeModel.CREATOR; a list written as null comes back null
        // rather than empty.
        this.tripTemplates = in.createTypedArrayList(LocationCodeModel.CREATOR);
        this.startDate = in.readString();
        this.endDate = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeByte(this.wasApplied ? (byte) 1 : (byte) 0);
        // Writes the list size followed by each element, or -1 for a null list, which the matching
        // read in the constructor expects.
        dest.writeTypedList(this.tripTemplates);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCode() {
        return code;
    }

    /**
     * Reports the server's was_applied flag; it is false when the key was absent from the JSON.
     */
    public boolean isWasApplied() {
        return wasApplied;
    }

    public List<LocationCodeModel> getTripTemplates() {
        return tripTemplates;
    }

    /**
     * The dates are returned as the raw strings from the JSON, with no parsing done here.
     */
    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
