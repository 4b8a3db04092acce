package com.zenratec.loom.util.entity;

import android.location.Location;
import android.support.annotation.NonNull;

/**
 * A group of nearby map points: its centre and how many points it holds. Clusters sort largest
 * first.
 */
public class LocationCluster implements Comparable<LocationCluster> {

    private final Location location;
    private int count;

    public LocationCluster(Location location) {
        this.location = location;
    }

    @Override
    public int compareTo(@NonNull LocationCluster other) {
        return other.getCount() - count;
    }

    public Location getLocation() {
        return location;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
