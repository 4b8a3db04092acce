/*
 * Holds the progress and alert dialogs every screen opens in one process-wide instance, filed
 * under the screen's class name so release or dismissDialogs can close them later. register stores
 * the application context, which turns on analytics through trackScreen, and the current screen's
 * name, which release clears. Dialog methods show nothing on a context that is not a running
 * activity; the message helpers then fall back to a toast. Most public methods are aliases that
 * forward to showProgress, hideProgress, showError, showAuthError or the room notice.
 */
package com.zenratec.loom.util.analytics;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zenratec.loom.R;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.util.AppPreferences;
import com.zenratec.loom.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One place for the progress and error dialogs of every screen, kept per screen (the activity's
 * class name), so a screen can hide what it showed and drop it when it is destroyed. It also
 * reports the screens shown to analytics once a screen has registered.
 * <p>
 * Codes: 5 is a connection error, 6 a question with yes and no; any other code is a general
 * error.
 */
public class ErrorNotifier {

    /**
     * showError compares codes only against this value; any other code, 6 included, gets the
     * general error text.
     */
    public static final int ERROR_CONNECTION = 5;
    /**
     * Only showDialog reads it, to choose yes and no labels; showMessageDialog ignores its type
     * argument.
     */
    public static final int DIALOG_CONFIRM = 6;

    private static final String ROOM_LEFT_MESSAGE = "You are no longer a member of this chat";

    /**
     * Created by the first getInstance call and kept for the life of the process; nothing resets
     * it.
     */
    private static ErrorNotifier instance;

    /**
     * At most one progress dialog per screen class name; the entry is removed as soon as it is
     * hidden.
     */
    private final Map<String, ProgressDialog> progressDialogs = new HashMap<>();
    /**
     * Every alert dialog kept for a screen, shown or not; entries stay after the user closes them,
     * and the list goes only when dismissDialogs removes it.
     */
    private final Map<String, List<Dialog>> dialogs = new HashMap<>();
    /**
     * Set by register and never cleared, so once any screen has registered, isEnabled, isActive
     * and isTracking stay true.
     */
    private Context appContext;
    /**
     * Class name of the last registered screen; release clears it only when it names the screen
     * being released.
     */
    private String activityName;

    public static ErrorNotifier getInstance() {
        if (instance == null) {
            instance = new ErrorNotifier();
        }
        return instance;
    }

    private ErrorNotifier() {
    }

    // SCREENS AND TRACKING

    public void register(Activity activity) {
        appContext = activity.getApplicationContext();
        activityName = activity.getClass().getName();
    }

    public void unregister(Class<?> screen) {
        release(screen);
    }

    public void release(Class<?> screen) {
        hideProgress(screen.getName());
        dismissDialogs(screen);
        // Releasing an older screen after a newer one registered keeps the newer name, so
        // hasActivity stays true.
        if (screen.getName().equals(activityName)) {
            activityName = null;
        }
    }

    public boolean hasActivity() {
        return activityName != null;
    }

    /**
     * Changes only the name and leaves appContext as it is, so hasActivity and isEnabled can
     * disagree.
     */
    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public boolean isEnabled() {
        return appContext != null;
    }

    public boolean isActive() {
        return isEnabled();
    }

    public boolean isTracking() {
        return isEnabled();
    }

    public void trackScreen(String screenName) {
        // Before any register call the screen name is dropped without an error.
        if (appContext != null) {
            Analytics.getInstance(appContext).trackScreen(screenName);
        }
    }

    public void recordScreen(String screenName) {
        trackScreen(screenName);
    }

    public void setCurrentScreen(String screenName) {
        trackScreen(screenName);
    }

    // PROGRESS

    public void showProgress(Context context) {
        // Only a running activity can own a dialog window; an application context or a finishing
        // activity gets no spinner and no fallback.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // Keyed by activity class, so two live instances of one activity share a single entry.
        String key = context.getClass().getName();
        ProgressDialog dialog = progressDialogs.get(key);
        // The stored dialog is reused only when its owner activity is this very context; otherwise
        // a new one takes its place in the map.
        if (dialog == null || dialog.getOwnerActivity() != context) {
            dialog = new ProgressDialog(context);
            // Back cannot close it; only a hideProgress variant or release can.
            dialog.setCancelable(false);
            dialog.setIndeterminate(true);
            progressDialogs.put(key, dialog);
        }
        // Repeated calls while it is up leave the one dialog showing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showLoadingFor(Context context) {
        showProgress(context);
    }

    /**
     * Despite its name this shows the progress dialog and sends nothing to analytics.
     */
    public void track(Context context) {
        showProgress(context);
    }

    public void onShutter(Context context) {
        showProgress(context);
    }

    public void hideProgress(String screenName) {
        // Removed before dismissing, so the entry is gone even when dismiss throws.
        ProgressDialog dialog = progressDialogs.remove(screenName);
        if (dialog != null && dialog.isShowing()) {
            try {
                // dismiss can throw IllegalArgumentException once the dialog's window is no longer
                // attached, for example after its activity is gone; the exception is printed and
                // ignored.
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void hideProgress(Class<?> screen) {
        hideProgress(screen.getName());
    }

    public void hideProgress() {
        // Iterates a copy of the keys because each hideProgress(String) call removes from the map.
        for (String screenName : new ArrayList<>(progressDialogs.keySet())) {
            hideProgress(screenName);
        }
    }

    /**
     * Uses the context's class name, so it hides the spinner stored for that activity class,
     * whichever instance showed it.
     */
    public void hide(Context context) {
        hideProgress(context.getClass().getName());
    }

    public void hide(Class<?> screen) {
        hideProgress(screen.getName());
    }

    public void dismissFor(Class<?> screen) {
        hideProgress(screen.getName());
    }

    public void clearNotification(Class<?> screen) {
        hideProgress(screen.getName());
    }

    public void dismissProgress(String screenName) {
        hideProgress(screenName);
    }

    public void dismiss(String screenName) {
        hideProgress(screenName);
    }

    public boolean isProgressShowing() {
        // True when any screen's spinner is up, not only the current screen's.
        for (ProgressDialog dialog : progressDialogs.values()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public boolean isProgressShown() {
        return isProgressShowing();
    }

    public boolean isShowing() {
        return isProgressShowing();
    }

    // DIALOGS

    public void dismissDialogs(Class<?> screen) {
        // The list is removed first, so a second call for the same screen finds nothing and
        // returns.
        List<Dialog> shown = dialogs.remove(screen.getName());
        if (shown == null) {
            return;
        }
        for (Dialog dialog : shown) {
            // Dialogs the user already closed are skipped.
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void dismissDialog(Class<?> screen) {
        dismissDialogs(screen);
    }

    private boolean canShow(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    private AlertDialog keep(Context context, AlertDialog dialog) {
        // Files the dialog under the context's class name and returns it unchanged, so callers can
        // wrap show() or create() in one expression.
        String key = context.getClass().getName();
        List<Dialog> shown = dialogs.get(key);
        if (shown == null) {
            shown = new ArrayList<>();
            dialogs.put(key, shown);
        }
        shown.add(dialog);
        return dialog;
    }

    private void showMessage(Context context, String message, DialogInterface.OnClickListener okListener) {
        // Outside a running activity the message becomes a long toast, and okListener is never
        // called.
        if (!canShow(context)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            return;
        }
        keep(context, new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, okListener)
                .show());
    }

    private void showMessage(Context context, int messageRes) {
        showMessage(context, context.getString(messageRes), null);
    }

    public AlertDialog createListDialog(Context context, String title, String[] items, int iconRes,
                                        DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(items, listener);
        // A null or empty title leaves the list untitled; an iconRes of 0 means no icon.
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        if (iconRes != 0) {
            builder.setIcon(iconRes);
        }
        // Created but not shown, and not checked with canShow; the caller must show it, and it is
        // kept for the screen even if it never is.
        return keep(context, builder.create());
    }

    public void showOptionsDialog(Context context, int itemsRes, DialogInterface.OnClickListener listener) {
        // Unlike showMessage there is no toast fallback: nothing appears and the listener never
        // runs.
        if (!canShow(context)) {
            return;
        }
        keep(context, new AlertDialog.Builder(context)
                .setItems(itemsRes, listener)
                .show());
    }

    /**
     * A message with an ok button; it looks the same whatever the dialog code (type).
     */
    public void showMessageDialog(Context context, String title, String message,
                                  DialogInterface.OnClickListener okListener, int type, boolean cancelable) {
        // Outside a running activity nothing is shown and okListener never runs.
        if (!canShow(context)) {
            return;
        }
        keep(context, new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, okListener)
                .show());
    }

    /**
     * A question: type 6 offers yes and no, any other type ok and cancel.
     */
    public void showDialog(Context context, String title, String message,
                           DialogInterface.OnClickListener positiveListener,
                           DialogInterface.OnClickListener negativeListener,
                           int type, boolean cancelable) {
        // Neither listener runs when the context cannot show the dialog.
        if (!canShow(context)) {
            return;
        }
        keep(context, new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(type == DIALOG_CONFIRM ? R.string.yes : android.R.string.ok, positiveListener)
                .setNegativeButton(type == DIALOG_CONFIRM ? R.string.no : android.R.string.cancel, negativeListener)
                .show());
    }

    public void showConfirmDialog(Context context, String title, String message,
                                  DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener,
                                  int type, boolean cancelable) {
        showDialog(context, title, message, positiveListener, negativeListener, type, cancelable);
    }

    // ERRORS

    public void showError(Context context, int code) {
        // Example: code 5 shows the network message; 6, 0 or any other code shows error_occurred.
        if (code == ERROR_CONNECTION) {
            showMessage(context, R.string.check_your_network_connection);
        } else {
            showMessage(context, R.string.error_occurred);
        }
    }

    public void showError(Context context) {
        // With no code given, the connection message is shown.
        showError(context, ERROR_CONNECTION);
    }

    public void showErrorDialog(Context context, int code) {
        showError(context, code);
    }

    public void notifyError(Context context, int code) {
        showError(context, code);
    }

    public void show(Context context, int code) {
        showError(context, code);
    }

    public void showConnectionError(Context context) {
        showError(context, ERROR_CONNECTION);
    }

    public void showNoConnection(Context context) {
        showError(context, ERROR_CONNECTION);
    }

    public void showTimeoutError(Context context) {
        showMessage(context, R.string.error_connect_timeout);
    }

    public void showServerError(Context context) {
        showMessage(context, R.string.unhandled_error);
    }

    /**
     * showWarning, showAlert, showNoContent and showRetryDialog all show the general error text
     * with a single ok button; nothing is retried.
     */
    public void showWarning(Context context) {
        showMessage(context, R.string.error_occurred);
    }

    public void showAlert(Context context) {
        showMessage(context, R.string.error_occurred);
    }

    public void showNoContent(Context context) {
        showMessage(context, R.string.error_occurred);
    }

    public void notifyNoContent(Context context) {
        showNoContent(context);
    }

    public void showNoContentDialog(Context context) {
        showNoContent(context);
    }

    public void showEmptyResult(Context context) {
        showNoContent(context);
    }

    public void showRetryDialog(Context context) {
        showMessage(context, R.string.error_occurred);
    }

    public void showSuccess(Context context) {
        // A short toast, so it works from any context, activity or not.
        Toast.makeText(context, R.string.done, Toast.LENGTH_SHORT).show();
    }

    /**
     * The session is no longer accepted (answers 403 / 1004): the user is told and signed out to
     * the login screen.
     */
    public void showAuthError(final Context context) {
        // Outside a running activity the user gets a toast and is logged out at once, without
        // waiting for a tap.
        if (!canShow(context)) {
            showMessage(context, R.string.error_occurred);
            AppUtils.logoutUser(context);
            return;
        }
        // Not cancelable, so back or a tap outside cannot skip the ok button, which is what logs
        // out.
        keep(context, new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(context.getString(R.string.error_occurred))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.logoutUser(context);
                    }
                })
                .show());
    }

    public void showAuthErrorDialog(Context context) {
        showAuthError(context);
    }

    public void showForbiddenError(Context context) {
        showAuthError(context);
    }

    public void showLoginPrompt(Context context) {
        showAuthError(context);
    }

    public void showLoginRequired(Context context) {
        showAuthError(context);
    }

    public void handleSessionExpired(Context context) {
        showAuthError(context);
    }

    // ROOMS

    /**
     * Tells that the user has left the room (or was taken out of it) and closes the screen.
     */
    public void showRoomNoticeDialog(final Activity activity) {
        // On ok the activity finishes; when it is already finishing, the toast fallback shows
        // instead and finish is not called again.
        showMessage(activity, ROOM_LEFT_MESSAGE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
    }

    public void showRoomLeft(Activity activity) {
        showRoomNoticeDialog(activity);
    }

    public void onRoomDeleted(Activity activity) {
        showRoomNoticeDialog(activity);
    }

    /**
     * A room came back updated: when the signed-in user is no longer among its subscribers, the
     * screen showing it is told and closed.
     */
    public void showRoomDialog(Room room, Activity activity) {
        // Example: with stored user id 7, subscribers 3 and 7 return at the match with no dialog;
        // subscribers 3 alone, or an empty list, show the notice.
        int userId = AppPreferences.getInstance(activity).getUserId();
        for (User user : room.getSubscribers()) {
            if (user.getId() == userId) {
                return;
            }
        }
        showRoomNoticeDialog(activity);
    }

    public void handleRoomInfo(Room room, Activity activity) {
        showRoomDialog(room, activity);
    }

    public void onRoomUpdated(Room room, Activity activity) {
        showRoomDialog(room, activity);
    }
}
