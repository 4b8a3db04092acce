/*
 * Carries an agent's id and name, filled by Gson and passed between components as a Parcelable.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The travel agent behind a trip set. Parcel order must match writeToParcel.
 */
public class AgentModel implements Parcelable {

    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;

    public static final Creator<AgentModel> CREATOR = new Creator<AgentModel>() {
        @Override
        public AgentModel createFromParcel(Parcel source) {
            return new AgentModel(source);
        }

        @Override
        public AgentModel[] newArray(int size) {
            return new AgentModel[size];
        }
    };

    /**
     * Reads the id, then the name, in the same order writeToParcel writes them.
     */
    protected AgentModel(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int goes first and the string second; adding a field means adding it at the same
        // spot on both sides.
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
