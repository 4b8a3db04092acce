package com.zenratec.loom.util.model;

import com.zenratec.loom.util.UiEnums;

/**
 * Posted on {@link com.zenratec.loom.util.BusHolder} to make the fragment of a main tab reload
 * for an item (an itinerary for MATCH, a friend for FRIEND).
 */
public class FragmentUpdateEvent {
    private UiEnums.MainTab tab;
    private int id;

    public FragmentUpdateEvent(UiEnums.MainTab tab, int id) {
        this.tab = tab;
        this.id = id;
    }

    public UiEnums.MainTab getTab() {
        return tab;
    }

    public int getId() {
        return id;
    }
}
