/*
 * Wraps a NewsBean under the JSON key "news" and parcels it as a nested Parcelable, so the matches
 * and rooms counters travel together.
 */
package com.zenratec.loom.util.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TabIndicator implements Parcelable {

    @SerializedName("news")
    private NewsBean news;

    /**
     * NewsBean's class loader lets readParcelable find NewsBean.CREATOR; a null news that
     * writeToParcel wrote comes back null.
     */
    private TabIndicator(Parcel in) {
        news = in.readParcelable(NewsBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<TabIndicator> CREATOR = new Parcelable.Creator<TabIndicator>() {
        @Override
        public TabIndicator createFromParcel(Parcel in) {
            return new TabIndicator(in);
        }

        @Override
        public TabIndicator[] newArray(int size) {
            return new TabIndicator[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(news, flags);
    }


    public NewsBean getNews() {
        return news;
    }
}
