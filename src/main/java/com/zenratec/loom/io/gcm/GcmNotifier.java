/*
 * Turns a chat push into a system notification and keeps its id under the room in GcmPendingStore,
 * so that cancelRoomNotifications can later remove the room's notifications. showChatNotification
 * first checks the settings and the open room, then builds a ChatActivity intent, posts the
 * notification and records its id, in that order.
 */
package com.zenratec.loom.io.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.new_chat.ui.activity.ChatActivity;
import com.zenratec.loom.util.AppPreferences;

import java.util.HashSet;

/**
 * Shows the chat pushes as notifications, one per push, each opening its room's ChatActivity.
 * Their ids are kept per room in GcmPendingStore so that opening the room clears them.
 */
public class GcmNotifier {

    /**
     * Nothing is shown while notifications are switched off in the settings, or for the room that
     * is open on screen.
     */
    public static void showChatNotification(Context context, int code, String title, String message,
                                            int roomId) {
        if (!AppPreferences.getInstance(context).isPrefNotifications()
                || GcmPendingStore.getCurrentId() == roomId) {
            return;
        }
        // Keeps the low 31 bits of the current time in milliseconds, which gives an id from 0 to
        // Integer.MAX_VALUE; two pushes in the same millisecond get the same id, and the second
        // replaces the first.
        int notificationId = (int) (System.currentTimeMillis() & 0x7fffffff);

        Intent intent = new Intent(context, ChatActivity.class);
        // Sent as a long, not as the int argument.
        intent.putExtra("EXTRA_ROOM_ID", (long) roomId);
        intent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The notification id doubles as the request code, so each push gets its own
        // PendingIntent; with a shared code, FLAG_UPDATE_CURRENT would overwrite the earlier
        // intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, builder.build());
        // Recorded only after notify, so only notifications that were actually shown are stored.
        GcmPendingStore.addPendingId(context, roomId, notificationId);
    }

    public static void cancelRoomNotifications(Context context, Room room) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each returned id is cancelled; an empty set cancels nothing.
        HashSet<Integer> ids = GcmPendingStore.drainPendingIds(context, room.getId());
        for (Integer id : ids) {
            notificationManager.cancel(id);
        }
    }
}
