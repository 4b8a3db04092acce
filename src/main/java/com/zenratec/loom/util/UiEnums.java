/*
 * Groups five plain enums for profile sections, tabs, chat permission cases and itinerary day
 * states; none has fields or methods, so a value is identified only by its name and ordinal.
 */
package com.zenratec.loom.util;

public class UiEnums {

    public enum ProfileSection {
        PROFILE
    }

    /**
     * HomeTab and MainTab both contain MAP, MATCH and CHAT, but they are separate types, so their
     * constants never compare equal.
     */
    public enum HomeTab {
        MAP,
        MATCH,
        MISS,
        LIVE_HERE,
        FRIENDS,
        CHAT
    }

    public enum ChatPermission {
        ADD_FRIENDS_IN_NEW_ROOM,
        ADD_NEW_FRIEND,
        REMOVE_FRIENDS,
        ADD_FRIENDS_NOT_ADMIN,
        CREATE_NEW_CHAT,
        APPOINT_USER
    }

    public enum MainTab {
        MAP,
        ITINERARY,
        MATCH,
        FRIEND,
        CHAT
    }

    public enum ItineraryDayState {
        ONE_SELECT_DAY,
        STATE_ONE_DAY,
        STATE_ITINERARY_ONE_DAY_ONE_ITINERARY,
        STATE_ONE_ITINERARY_ITINERARY_ONE_DAY,
        STATE_MEDIUM_DAY,
        STATE_FIRST_DAY,
        STATE_LAST_DAY,
        STATE_ITINERARY_ONE_DAY_ITINERARY_ONE_DAY,
        STATE_TWO_ITINERARY_ONE_DAY,
        STATE_ONE_SELECT_DAY_ONE_ITINERARY,
        STATE_ONE_ITINERARY_ONE_SELECT_DAY,
        STATE_SELECT_ITINERARY_ITINERARY,
        STATE_ITINERARY_SELECT_ITINERARY,
        STATE_SELECT_ONE_DAY_ITINERARY_ITINERARY_ONE_DAY,
        STATE_FIRST_SELECT_DAY,
        STATE_LAST_SELECT_DAY,
        STATE_ITINERARY_ONE_DAY_ITINERARY_SELECT,
        STATE_ITINERARY_SELECT_ITINERARY_ONE_DAY,
        STATE_MEDIUM_SELECT_DAY
    }
}
