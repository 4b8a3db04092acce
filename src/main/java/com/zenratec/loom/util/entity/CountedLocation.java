/*
 * Pairs an Android Location with an integer count and orders instances so that a higher count
 * sorts first.
 */
package com.zenratec.loom.util.entity;

import android.location.Location;
import android.support.annotation.NonNull;

public class CountedLocation implements Comparable {

    private Location location;
    /**
     * Starts at 0 until setCount is called.
     */
    private int mCount;

    public CountedLocation(Location location) {
        this.location = location;
    }

    /**
     * Reverses the natural count order: this with count 5 against another with count 2 gives -1,
     * so a sort puts 5 ahead. The argument must be a CountedLocation or the cast throws
     * ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        int result = 0;
        if (this.getCount() < ((CountedLocation) o).getCount()){
            result = 1;
        } else {
            if (this.getCount() == ((CountedLocation) o).getCount()){
                result = 0;
            } else result = -1;
        }
        return result;
    }

    public Location getLocation() {
        return location;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int mCount) {
        this.mCount = mCount;
    }
}
