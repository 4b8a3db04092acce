package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Trip set with a code, its agent and a description. It has a public no-argument constructor for
 * callers outside parceling.
 */
public class TripSetModel implements Parcelable {

    @SerializedName("code")
    private String code;
    @SerializedName("agent")
    private AgentModel agent;
    @SerializedName("description")
    private String description;

    public TripSetModel() {
    }

    public AgentModel getAgent() {
        return agent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeParcelable(this.agent, flags);
        dest.writeString(this.description);
    }

    /**
     * Reads code, agent, description, in the exact order writeToParcel writes them. The agent is
     * rebuilt with AgentModel's class loader.
     */
    protected TripSetModel(Parcel in) {
        this.code = in.readString();
        this.agent = in.readParcelable(AgentModel.class.getClassLoader());
        this.description = in.readString();
    }

    public static final Creator<TripSetModel> CREATOR = new Creator<TripSetModel>() {
        @Override
        public TripSetModel createFromParcel(Parcel source) {
            return new TripSetModel(source);
        }

        @Override
        public TripSetModel[] newArray(int size) {
            return new TripSetModel[size];
        }
    };
}
