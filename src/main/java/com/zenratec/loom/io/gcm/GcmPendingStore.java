/*
 * Keeps a static map from channel id to a set of integer ids. The first add or drain loads the map
 * from AppPreferences, and every later add or drain writes it back through saveNotifIdList. A
 * separate static current id can be set, read and reset here, and nothing in the class ties it to
 * the map.
 */
package com.zenratec.loom.io.gcm;

import android.content.Context;

import com.zenratec.loom.util.AppPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class GcmPendingStore {

    private final static String LOG_TAG = GcmPendingStore.class.getSimpleName();

    /**
     * Starts at 0 and goes back to 0 on resetCurrentId; unlike the map, it is never written to
     * AppPreferences.
     */
    private static long currentId = 0L;
    /**
     * Stays null until the first addPendingId or drainPendingIds call; after that the in-memory
     * map is the working copy, and preferences are only written, never read again.
     */
    private static HashMap<Long, HashSet<Integer>> idSets;

    public static void setCurrentId(long currentId) {
        GcmPendingStore.currentId = currentId;
    }

    public static long getCurrentId() {
        return currentId;
    }

    public static void resetCurrentId() {
        currentId = 0L;
    }

    public static void addPendingId(Context context, long chanId, int pendingId) {
        // Loading here as well as in drainPendingIds means either method can be the first one
        // called.
        if (idSets == null) idSets = AppPreferences.getInstance(context).getNotifIdList();
        HashSet<Integer> set = idSets.get(chanId);
        if (set != null) {
            set.add(pendingId);
        } else {
            set = new HashSet<>();
            set.add(pendingId);
        }
        // The put matters only for a new set, because an existing set was already changed in
        // place. Adding an id that is already there changes nothing: adding 5 twice to channel 3
        // still leaves {5}.
        idSets.put(chanId, set);
        AppPreferences.getInstance(context).saveNotifIdList(idSets);
    }

    // Returns all ids stored for the channel and removes them from the stored map.
    public static HashSet<Integer> drainPendingIds(Context context, long chanId) {
        if (idSets == null) {
            idSets = AppPreferences.getInstance(context).getNotifIdList();
        }
        HashSet<Integer> resultIdSet = new HashSet<>();
        Iterator<Map.Entry<Long, HashSet<Integer>>> it = idSets.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, HashSet<Integer>> curEntry = it.next();
            Long key = curEntry.getKey();
            HashSet<Integer> entrySet = curEntry.getValue();
            // The Long key is unboxed, so keys are compared by value; map keys are unique, so at
            // most one entry can match.
            if (key == chanId) {
                resultIdSet.addAll(entrySet);
                // Removing through the iterator avoids the ConcurrentModificationException that
                // calling idSets.remove inside this loop would throw.
                it.remove();
            }
        }
        // The map is written even when no key matched; then the stored map is unchanged and the
        // returned set is empty.
        AppPreferences.getInstance(context).saveNotifIdList(idSets);
        return resultIdSet;
    }
}
