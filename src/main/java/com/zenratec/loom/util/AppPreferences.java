/*
 * Keeps user and settings values in the default shared preferences behind a process-wide
 * singleton. Each setter puts its value through one editor created in the constructor and then
 * calls commit, which applies the change asynchronously. Getters read the preferences directly and
 * fall back to a fixed default when a key is absent. The notification id map is stored as a single
 * JSON string via Gson, and clearPreferences removes every key at once.
 */
package com.zenratec.loom.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.HashSet;

public class AppPreferences {

    private static AppPreferences instance;

    private Context mContext;

    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;

    private AppPreferences(Context context) {
        // The application context is kept instead of the caller's, so the singleton does not hold
        // on to an activity.
        mContext = context.getApplicationContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // All setters reuse this one editor; because each setter applies right after its put, no
        // staged change waits between calls.
        editor = preferences.edit();
    }

    /**
     * Not synchronized. The application context of the first caller is kept for the life of the process.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null)
            instance = new AppPreferences(context);
        return instance;
    }

    public int getAppVersion() {
        return preferences.getInt("APP_VERSION", 0);
    }

    public void setAppVersion(int value) {
        editor.putInt("APP_VERSION", value);
        commit();
    }

    public void setGcmRegisteredSuccessfully(boolean value) {
        editor.putBoolean("GCM_REGISTERED_SUCCESSFULLY", value);
        commit();
    }

    public String getProfileImage() {
        return preferences.getString("PROFILE_IMAGE", null);
    }

    public void setProfileImage(String value) {
        editor.putString("PROFILE_IMAGE", value);
        commit();
    }

    public String getStatus() {
        return preferences.getString("STATUS", null);
    }

    public void setStatus(String value) {
        editor.putString("STATUS", value);
        commit();
    }

    public String getUserEmail() {
        return preferences.getString("USER_EMAIL", null);
    }

    public String getUserName() {
        return preferences.getString("USER_NAME", null);
    }

    public void setUserName(String value) {
        editor.putString("USER_NAME", value);
        commit();
    }

    public void setUserToken(String value) {
        editor.putString("USER_TOKEN", value);
        commit();
    }

    public String getUserToken() {
        return preferences.getString("USER_TOKEN", null);
    }

    public void setFirstName(String value) {
        editor.putString("FIRST_NAME", value);
        commit();
    }

    public String getFirstName() {
        return preferences.getString("FIRST_NAME", null);
    }

    public void setLastName(String value) {
        editor.putString("LAST_NAME", value);
        commit();
    }

    public String getLastName() {
        return preferences.getString("LAST_NAME", null);
    }

    public void setYourTown(String value) {
        editor.putString("YOUR_TOWN", value);
        commit();
    }

    public String getYourTown() {
        return preferences.getString("YOUR_TOWN", null);
    }

    public void setLoggedIn(boolean isLogIn) {
        editor.putBoolean("LOG_IN", isLogIn);
        commit();
    }

    public boolean isLoggedIn() {
        // With nothing stored this returns true, so a fresh install counts as logged in until
        // setLoggedIn(false) is written.
        return preferences.getBoolean("LOG_IN", true);
    }

    public void setUserId(int value) {
        editor.putInt("USER_ID", value);
        commit();
    }

    public int getUserId() {
        // -1 marks a missing user id.
        return preferences.getInt("USER_ID", -1);
    }

    public void setNotificationsStatus(boolean status) {
        editor.putBoolean("NOTIFICATIONS_STATUS", status);
        commit();
    }

    public void setFrameSize(int value) {
        editor.putInt("FRAME_SIZE", value);
        commit();
    }

    public int getFrameSize() {
        return preferences.getInt("FRAME_SIZE", 0);
    }

    public int getProfileAction() {
        return preferences.getInt("PROFILE_ACTION", 0);
    }

    public void setFirstLoadChatMessages(boolean isLoad) {
        editor.putBoolean("FIRST_LOAD_CHAT_MESSAGES", isLoad);
        commit();
    }

    public boolean isFirstLoadChatMessages() {
        return preferences.getBoolean("FIRST_LOAD_CHAT_MESSAGES", false);
    }

    public String getGcmRegId() {
        // Returns an empty string, not null, when no id is stored.
        return preferences.getString("GCM_REG_ID", "");
    }

    public void setGcmRegId(String gcmRegId) {
        editor.putString("GCM_REG_ID", gcmRegId);
        commit();
    }

    public boolean isNotification() {
        return preferences.getBoolean("IS_NOTIFICATION", true);
    }

    public void setNotification(boolean isNotification) {
        editor.putBoolean("IS_NOTIFICATION", isNotification);
        commit();
    }

    public long getCreatedTrip() {
        return preferences.getLong("CREATED_TRIP", 0L);
    }

    public void setCreatedTrip(long value) {
        editor.putLong("CREATED_TRIP", value);
        commit();
    }


    public void setPrefNotifications(boolean value) {
        editor.putBoolean("PREF_NOTIFICATIONS", value);
        commit();
    }

    public boolean isPrefNotifications() {
        return preferences.getBoolean("PREF_NOTIFICATIONS", true);
    }

    public void saveNotifIdList(HashMap<Long, HashSet<Integer>> notifIdList) {
        // Gson writes the Long keys as JSON object names, so a map of 7 to {1, 2} is stored as
        // {"7":[1,2]}.
        editor.putString("NOTIF_ID_LIST", new Gson().toJson(notifIdList));
        commit();
    }

    public HashMap<Long, HashSet<Integer>> getNotifIdList() {
        Gson gson = new Gson();
        // The TypeToken keeps the generic types, so the names become Long keys and the arrays
        // become HashSet<Integer> again.
        Type type = new TypeToken<HashMap<Long, HashSet<Integer>>>(){}.getType();
        HashMap<Long, HashSet<Integer>> profileNotifList = gson.fromJson(preferences.getString("NOTIF_ID_LIST", null), type);
        // Gson returns null for a missing key, so callers always get a map, which is empty when
        // nothing was saved.
        return profileNotifList == null ? new HashMap<>() : profileNotifList;
    }

    public void clearPreferences() {
        if (preferences != null) {
            // Uses its own editor and commits synchronously, so the clear is on disk when this
            // returns.
            preferences.edit().clear().commit();
        }
    }

    public void commit() {
        // apply() updates memory at once and writes to disk in the background, so a getter called
        // right after a setter already sees the new value.
        editor.apply();
    }
}
