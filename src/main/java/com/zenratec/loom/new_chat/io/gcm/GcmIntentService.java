/*
 * Handles each push intent on the IntentService worker thread. It reads the message, type and
 * room_id extras and asks GoogleCloudMessaging for the message type. For a regular message with
 * non-empty text and room id, it shows a chat notification whose title and code depend on type.
 * The finally block passes the intent to GcmBroadcastReceiver.completeWakefulIntent on every path,
 * including when an exception escapes.
 */
package com.zenratec.loom.new_chat.io.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenratec.loom.R;
import com.zenratec.loom.io.gcm.GcmBroadcastReceiver;
import com.zenratec.loom.io.gcm.GcmNotifier;

public class GcmIntentService extends IntentService {
    private static final String LOG_TAG = GcmIntentService.class.getSimpleName();

    public GcmIntentService() {
        super(GcmIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

        Bundle extras = intent.getExtras();
        String msg = intent.getExtras().getString("message");
        String type = intent.getExtras().getString("type");
        String room_id = intent.getExtras().getString("room_id");

        if (msg != null && !msg.isEmpty()) {
        }

        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType =  gcm.getMessageType(intent);

        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            // Code stays 100 for an unknown type; new_chat_message gives 101 and new_chat_room
            // gives 102. For example, type "new_chat_room" yields the new-room title with code
            // 102.
            int code = 100;
            String title = "";
            if(msg != null && !msg.isEmpty() && room_id != null && !room_id.isEmpty()) {

                if(type != null) {
                    switch (type) {
                        case "new_chat_message":
                            title = getString(R.string.notif_new_message);
                            code = 101;
                            break;
                        case "new_chat_room":
                            title = getString(R.string.notif_new_room);
                            code = 102;
                            break;
                        default:
                            title = getString(R.string.notif_new_message);
                            break;
                    }
                } else {
                    title = getString(R.string.notif_new_message);
                }

                Log.d("MyLog", "room id = " + room_id);
                // room_id must be a decimal integer string; otherwise parseInt throws
                // NumberFormatException, which is not caught here.
                GcmNotifier.showChatNotification(this, code, title, msg, Integer.parseInt(room_id));
            }
        }
        } finally {
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
