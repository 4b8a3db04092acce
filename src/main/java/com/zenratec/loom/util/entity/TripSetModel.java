/*
 * Models a trip set from JSON with a code, an agent, a description and an owner whose branding
 * carries a logo URL. Each of the three classes here implements Parcelable by hand. In each one,
 * writeToParcel and the Parcel constructor list the fields in the same order, and nested objects
 * are written with writeParcelable and read back through their own class loader.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TripSetModel implements Parcelable {

    @SerializedName("code")
    private String code;
    @SerializedName("agent")
    private AgentModel agent;
    @SerializedName("description")
    private String description;
    @SerializedName("owner")
    private Owner owner;

    /**
     * Gives Gson and callers a plain constructor; all four fields stay null until they are set
     * from JSON.
     */
    public TripSetModel() {
    }

    public AgentModel getAgent() {
        return agent;
    }

    public Owner getOwner() {
        return owner;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        // writeParcelable stores the class name ahead of the agent's own fields, and that lets the
        // constructor's readParcelable pick AgentModel's Creator; a null agent is read back as
        // null.
        dest.writeParcelable(this.agent, flags);
        dest.writeString(this.description);
        dest.writeParcelable(this.owner, flags);
    }

    /**
     * Reads code, agent, description, owner, in the exact order writeToParcel writes them. The
     * agent is rebuilt with AgentModel's class loader.
     */
    protected TripSetModel(Parcel in) {
        this.code = in.readString();
        this.agent = in.readParcelable(AgentModel.class.getClassLoader());
        this.description = in.readString();
        this.owner = in.readParcelable(Owner.class.getClassLoader());
    }

    /**
     * Rebuilds TripSetModel through the protected Parcel constructor when readParcelable or
     * createFromParcel is called.
     */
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

    /**
     * The company that owns the trip set, with its branding.
     */
    public static class Owner implements Parcelable {

        /**
         * Owner has only the Parcel constructor, so outside a Parcel it is built by Gson from the
         * "owner" object.
         */
        @SerializedName("branding")
        private Branding branding;

        /**
         * Reads the branding that writeToParcel wrote, finding Branding.CREATOR through Branding's
         * class loader; a null branding comes back null.
         */
        protected Owner(Parcel in) {
            this.branding = in.readParcelable(Branding.class.getClassLoader());
        }

        public Branding getBranding() {
            return branding;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.branding, flags);
        }

        /**
         * Owner's CREATOR is what TripSetModel's readParcelable uses to rebuild the owner.
         */
        public static final Creator<Owner> CREATOR = new Creator<Owner>() {
            @Override
            public Owner createFromParcel(Parcel source) {
                return new Owner(source);
            }

            @Override
            public Owner[] newArray(int size) {
                return new Owner[size];
            }
        };
    }

    /**
     * The owner's logo.
     */
    public static class Branding implements Parcelable {

        @SerializedName("logo_url")
        private String logoUrl;

        /**
         * Reads the one logo string; a null logoUrl is written as null and read back as null.
         */
        protected Branding(Parcel in) {
            this.logoUrl = in.readString();
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.logoUrl);
        }

        /**
         * Branding's CREATOR is what Owner's readParcelable uses to rebuild the branding.
         */
        public static final Creator<Branding> CREATOR = new Creator<Branding>() {
            @Override
            public Branding createFromParcel(Parcel source) {
                return new Branding(source);
            }

            @Override
            public Branding[] newArray(int size) {
                return new Branding[size];
            }
        };
    }
}
