/*
 * Holds one itinerary entry that Gson fills from JSON by the @SerializedName keys; note, count,
 * active and friends carry no annotation, so Gson matches them by field name. It moves between
 * Android components as a Parcelable: writeToParcel writes fifteen values in a fixed order and the
 * Parcel constructor reads them back in that same order, so the two must change together. The copy
 * constructor takes a shallow copy of part of the fields, and ItineraryMatchItem builds on it.
 */
package com.zenratec.loom.util.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ItineraryItem implements Parcelable {

    /**
     * Starts as an empty list, so an item built in code returns a non-null list from getFriends
     * until setFriends, Gson or the Parcel constructor replaces it.
     */
    private List<FriendItem> friends = new ArrayList<>();
    @SerializedName("id")
    private int id;
    @SerializedName("url")
    private String url;
    @SerializedName("user")
    private FriendItem user;
    @SerializedName("location")
    private LocationItineraryItem location;
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("end_date")
    private String endDate;
    @SerializedName("extra")
    private MatchExtraItem extra;
    @SerializedName("itinerary_code")
    private CodeModel itineraryCode;
    @SerializedName("trip_set")
    private TripSetModel tripSet;
    @SerializedName("description")
    private String description;

    private String note;
    /**
     * Being transient, Gson neither reads nor writes it, yet writeToParcel still writes it, so its
     * pixel data travels inside the parcel.
     */
    private transient Bitmap bitmap;
    private int count;
    private boolean active;

    /**
     * Android looks up this static field to rebuild items from a Parcel; createFromParcel and
     * newArray just forward to newItem and newItemArray.
     */
    public static final Creator<ItineraryItem> CREATOR = new Creator<ItineraryItem>() {
        public ItineraryItem newItem(Parcel source) {
            return new ItineraryItem(source);
        }

        public ItineraryItem[] newItemArray(int size) {
            return new ItineraryItem[size];
        }

        @Override
        public ItineraryItem createFromParcel(Parcel source) {
            return newItem(source);
        }

        @Override
        public ItineraryItem[] newArray(int size) {
            return newItemArray(size);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public ItineraryItem() {
    }

    /**
     * Copies id, url, user, location, startDate, endDate, extra, tripSet and description by
     * reference, so both items share the nested objects. friends is a new empty list, and
     * itineraryCode, note, bitmap, count and active keep their defaults. item must not be null.
     */
    public ItineraryItem(ItineraryItem item) {
        this.id = item.getId();
        this.url = item.getUrl();
        this.user = item.getUser();
        this.location = item.getLocation();
        this.startDate = item.getStartDate();
        this.endDate = item.getEndDate();
        this.extra = item.getExtra();
        this.tripSet = item.getTripSet();
        this.description = item.getDescription();
    }

    /**
     * Reads in exactly the order writeToParcel writes, because reading one value out of place
     * shifts every later read. Each nested object is read with its own class loader so that its
     * CREATOR can be found.
     */
    protected ItineraryItem(Parcel in) {
        this.id = in.readInt();
        this.url = in.readString();
        this.user = in.readParcelable(FriendItem.class.getClassLoader());
        this.location = in.readParcelable(LocationItineraryItem.class.getClassLoader());
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.extra = in.readParcelable(MatchExtraItem.class.getClassLoader());
        this.itineraryCode = in.readParcelable(CodeModel.class.getClassLoader());
        this.tripSet = in.readParcelable(TripSetModel.class.getClassLoader());
        this.description = in.readString();
        this.note = in.readString();
        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.count = in.readInt();
        // active travels as one byte, 1 for true and 0 for false, and any non-zero byte reads back
        // as true.
        this.active = in.readByte() != 0;
        // createTypedArrayList returns null when a null list was written, so friends can be null
        // after unparcelling.
        this.friends = in.createTypedArrayList(FriendItem.CREATOR);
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

    public void setUrl(String url) {
        this.url = url;
    }

    public FriendItem getUser() {
        return user;
    }

    public LocationItineraryItem getLocation() {
        return location;
    }

    public void setLocation(LocationItineraryItem location) {
        this.location = location;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public MatchExtraItem getExtra() {
        return extra;
    }

    public void setExtra(MatchExtraItem extra) {
        this.extra = extra;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFriends(List<FriendItem> friends) {
        this.friends = friends;
    }

    public List<FriendItem> getFriends() {
        return friends;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public TripSetModel getTripSet() {
        return tripSet;
    }

    public String getDescription() {
        return description;
    }

    /**
     * This order is the wire format the Parcel constructor reads. writeParcelable records each
     * nested object's class name, so null values and the right CREATOR survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.url);
        dest.writeParcelable(this.user, flags);
        dest.writeParcelable(this.location, flags);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeParcelable(this.extra, flags);
        dest.writeParcelable(this.itineraryCode, flags);
        dest.writeParcelable(this.tripSet, flags);
        dest.writeString(this.description);
        dest.writeString(this.note);
        dest.writeParcelable(this.bitmap, flags);
        dest.writeInt(this.count);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        // writeTypedList writes elements without class names, which is why the reader has to be
        // given FriendItem.CREATOR.
        dest.writeTypedList(this.friends);
    }

}
