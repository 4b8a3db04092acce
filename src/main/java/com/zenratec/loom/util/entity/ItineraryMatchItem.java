/*
 * Wraps a copied ItineraryItem with match data. Its friend accessors switch to a separate
 * matchedFriends list, which is null until setFriends is called, and leave the inherited list
 * untouched. matchPercent starts at 0.
 */
package com.zenratec.loom.util.entity;

import android.annotation.SuppressLint;

import java.util.List;

@SuppressLint("ParcelCreator")
public class ItineraryMatchItem extends ItineraryItem {

    private List<FriendItem> matchedFriends;
    private int matchPercent;

    public ItineraryMatchItem(ItineraryItem copy) {
        super(copy);
    }

    @Override
    public List<FriendItem> getFriends() {
        return matchedFriends;
    }

    @Override
    public void setFriends(List<FriendItem> friends) {
        matchedFriends = friends;
    }

    public int getMatchPercent() {
        return matchPercent;
    }

    public void setMatchPercent(int matchPercent) {
        this.matchPercent = matchPercent;
    }
}
