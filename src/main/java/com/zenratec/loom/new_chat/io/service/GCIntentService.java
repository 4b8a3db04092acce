/*
 * Runs REST requests off the main thread. startSync packs a URL, a numeric request type, an
 * optional JSON body and a subscriber tag into an ACTION_SYNC intent, and onHandleIntent routes
 * the type to one handler on the IntentService worker thread. Each handler sends its request
 * through RestCalls.sendEntityByMethod with the stored user token, except login and registration,
 * which pass null. Where needed it parses the buffered body with Gson, and it may write to DbStore
 * or AppPreferences. It then posts a ResultEvent whose type code tells the outcome and whose
 * message is the subscriber tag. When the holder reports no stream, handleError turns the response
 * code into an error event.
 */
package com.zenratec.loom.new_chat.io.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenratec.loom.db.entity.message.MessageResults;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.room.RoomResults;
import com.zenratec.loom.db.entity.room.RoomSoundState;
import com.zenratec.loom.db.entity.user.User;
import com.zenratec.loom.db.entity.user.UserResults;
import com.zenratec.loom.db.query.DbStore;
import com.zenratec.loom.io.event.EventManager;
import com.zenratec.loom.io.rest.RestCalls;
import com.zenratec.loom.io.rest.entity.HttpResponseHolder;
import com.zenratec.loom.new_chat.io.bus.event.ResultEvent;
import com.zenratec.loom.util.AppPreferences;

import java.util.ArrayList;

public class GCIntentService extends IntentService {
    private static final String LOG_TAG = GCIntentService.class.getSimpleName();

    public GCIntentService() {
        super(GCIntentService.class.getName());
    }

    /**
     * The subscriber tag comes back as the message of every event this request posts, so listeners
     * can tell their own results apart by comparing it.
     */
    public static void startSync(Context context, String url, int requestType, String jsonString, String subscriber) {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, context, GCIntentService.class);
        intent.putExtra("VALUE_SUBSCRIBER", subscriber); // Tag для определения эвента
        intent.putExtra("VALUE_URL", url); // URL запроса
        intent.putExtra("VALUE_REQUEST_TYPE", requestType); // Тип запроса
        intent.putExtra("VALUE_ADDITIONAL", jsonString);
        context.startService(intent);
    }

    /**
     * Same as the five-argument overload but without a body, so onHandleIntent reads
     * VALUE_ADDITIONAL as null, since Bundle.getString returns null for an absent key.
     */
    public static void startSync(Context context, String url, int requestType, String subscriber) {
        Intent intent = new Intent(Intent.ACTION_SYNC, null, context, GCIntentService.class);
        intent.putExtra("VALUE_SUBSCRIBER", subscriber); // Tag для определения эвента
        intent.putExtra("VALUE_URL", url); // URL запроса
        intent.putExtra("VALUE_REQUEST_TYPE", requestType); // Тип запроса

        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing VALUE_REQUEST_TYPE reads as 0 from Bundle.getInt, which matches no case below.
        int requestType = intent.getExtras().getInt("VALUE_REQUEST_TYPE");
        // Bundle.getInt yields 0 when VALUE_REQUEST_MODE is absent, as it is in intents built by
        // startSync.
        int requestMode = intent.getExtras().getInt("VALUE_REQUEST_MODE");
        String url = intent.getExtras().getString("VALUE_URL");
        String json = intent.getExtras().getString("VALUE_ADDITIONAL");
        String subscriber = intent.getExtras().getString("VALUE_SUBSCRIBER");

        // A request type with no case here is dropped: no request is sent and no event is posted
        // for the subscriber.
        switch (requestType) {
            case 5:
                loginUser(url, json,
                        subscriber);
                break;
            case 6:
                registerUser(url, json,
                        subscriber);
                break;
            case 9:
                logoutUser(url, json,
                        subscriber);
                break;
            case 61:
                createRoom(url, json, subscriber);
                break;
            case 59:
                syncMessages(url, json, requestMode,
                        subscriber);
                break;
            case 58:
                syncRooms(url, json,
                        subscriber);
                break;
            case 60:
                syncUsers(url, json,
                        subscriber);
                break;
            case 62:
                fetchRoom(url, json, subscriber);
                break;
            case 64:
                updateRoomSound(url, json, subscriber);
                break;
            case 65:
                updateRoom(url, json, subscriber);
                break;
            case 63:
                sendMessage(url, json, subscriber);
                break;
            case 66:
                markAsRead(url, json, subscriber);
                break;
        }
    }

    /**
     * The REST stand-in for the socket's "mark as read", used while the socket is down; nothing is
     * posted on success.
     */
    private void markAsRead(String url, String json, String subscriber) {
        // The response status is not checked. Any streamed answer posts nothing, and only a holder
        // that is not streaming reaches handleError.
        HttpResponseHolder httpResponseHolder = RestCalls.sendEntityByMethod(
                this, "POST", url,
                AppPreferences.getInstance(this).getUserToken(),
                json);

        if (!httpResponseHolder.isStreaming()) {
            handleError(subscriber, httpResponseHolder);
        }
    }

    private void sendMessage(String url, String json, String subscriber) {
        HttpResponseHolder httpResponseHolder = RestCalls.sendEntityByMethod(
                this, "POST", url,
                AppPreferences.getInstance(this).getUserToken(),
                json);

        // Only status 200 counts as sent and posts 112 without a payload. Any other streamed
        // status, for example 500, posts the generic 299.
        if (httpResponseHolder.isStreaming()) {
            if (httpResponseHolder.getListener().getStatusCode() == 200) {
                EventManager.getEventBus().post(new ResultEvent<>(112, subscriber));
            } else {
                EventManager.getEventBus().post(new ResultEvent<>(299, subscriber));
            }
        } else {
            handleError(subscriber, httpResponseHolder);
        }
    }

    private void updateRoom(String url, String json, String subscriber) {
        HttpResponseHolder httpResponseHolder = RestCalls.sendEntityByMethod(
                this, "PATCH", url,
                AppPreferences.getInstance(this).getUserToken(),
                json);

        // The PATCH body is not parsed and the status is not checked, so any streamed response
        // posts 114.
        if (httpResponseHolder.isStreaming()) {
            EventManager.getEventBus().post(new ResultEvent<>(114, subscriber));
        } else {
            handleError(subscriber, httpResponseHolder);
        }
    }

    private void updateRoomSound(String url, String json, String subscriber) {

        HttpResponseHolder httpResponseHolder = RestCalls.sendEntityByMethod(
                this, "PUT", url,
                AppPreferences.getInstance(this).getUserToken(),
                json);

        if (httpResponseHolder.isStreaming()) {
            try {
                Gson gson = new Gson();
                // The body is parsed as RoomSoundState and posted with 113 as payload. A null
                // result, which Gson returns for an empty body, and malformed JSON both end in
                // 299.
                RoomSoundState room = gson.fromJson(httpResponseHolder.getBuffer().toString(), RoomSoundState.class);
                if (room != null) {
                    EventManager.getEventBus().post(new ResultEvent<>(113, room, subscriber));
                } else {
                    EventManager.getEventBus().post(new ResultEvent<>(299, subscriber));
                }
            } catch (JsonSyntaxException e) {
                EventManager.getEventBus().post(new ResultEvent<>(299, subscriber));
                e.printStackTrace();
            }
        } else {
            handleError(subscriber, httpResponseHolder);
        }
    }

    private void fetchRoom(String url, String json, String subscriber) {
        HttpResponseHolder httpResponseHolder = RestCalls.sendEntityByMethod(
                this, "GET", url,
                AppPreferences.getInstance(this).getUserToken(),
                json);

        if (httpResponseHolder.isStreaming()) {
            try {
                Gson gson = new Gson();
                // Same parse-or-299 pattern as updateRoomSound, posting the parsed Room as payload
                // of 111.
                Room room = gson.fromJson(httpResponseHolder.getBuffer().toString(), Room.class);
                if (room != null) {
                    EventManager.getEventBus().post(new ResultEvent<>(111, room, subscriber));
                } else {
                    EventManager.getEventBus().post(new ResultEvent<>(299, subscriber));
                }
            } catch (JsonSyntaxException e) {
                EventManager.getEventBus().post(new ResultEvent<>(299, subscriber));
                e.printStackTrace();
            }
        } else {
            handleError(subscriber, httpResponseHolder);
        }
    }

    private void syncRooms(String url, String json, String subscriber) {
        HttpResponseHolder httpResponseHolder = RestCalls.sendEntityByMethod(
                this, "GET", url,
                AppPreferences.getInstance(this).getUserToken(),
                json);
        if (httpResponseHolder.isStreaming()) {
            try {
                Gson gson = new Gson();
                // Parsed rooms go to DbStore.saveRooms and are not attached to any event;
                // listeners get only the 104 posted at the end.
                RoomResults roomResults = gson.fromJson(httpResponseHolder.getBuffer().toString(), RoomResults.class);
                if (roomResults != null) {
                    DbStore.saveRooms(this, roomResults.getResults());
                } else {
                    EventManager.getEventBus().post(new ResultEvent<>(299, subscriber));
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                EventManager.getEventBus().post(new ResultEvent<>(299, subscriber));
            }
        } else {
            handleError(subscriber, httpResponseHolder);
        }
        // Posted on every path, after any 299 or handleError event, so a failed sync yields two
        // events. For example, a 401 response gives 204 and then 104, so 104 alone does not mean
        // success.
        EventManager.getEventBus().post(new ResultEvent<>(104, subscriber));
    }

    private void syncUsers(String url, String json, String subscriber) {
        HttpResponseHolder httpResponseHolder = RestCalls.sendEntityByMethod(
                this, "GET", url,
                AppPreferences.getInstance(this).getUserToken(),
                json);
        if (httpResponseHolder.isStreaming()) {
            try {
                Gson gson = new Gson();
                UserResults userResults = gson.fromJson(httpResponseHolder.getBuffer().toString(), UserResults.class);
                if (userResults != null) {
                    // Users are posted as an ArrayList payload of 107 and, unlike rooms and
                    // messages, are not written to DbStore.
                    ArrayList<User> users = userResults.getResults();
                    EventManager.getEventBus().post(new ResultEvent<>(107, users, subscriber));
                } else {
                    EventManager.getEventBus().post(new ResultEvent<>(299, subscriber));
                }
            } catch (JsonSyntaxException e) {
                EventManager.getEventBus().post(new ResultEvent<>(299, subscriber));
                e.printStackTrace();
            }
        } else {
            handleError(subscriber, httpResponseHolder);
        }
    }

    private void syncMessages(String url, String json, int requestMode, String subscriber) {
        HttpResponseHolder httpResponseHolder = RestCalls.sendEntityByMethod(
                this, "GET", url,
                AppPreferences.getInstance(this).getUserToken(),
                json);
        if (httpResponseHolder.isStreaming()) {
            try {
                Gson gson = new Gson();

                MessageResults messageResults = gson.fromJson(httpResponseHolder.getBuffer().toString(), MessageResults.class);
                if (messageResults != null) {
                    // Messages are saved first, then the whole MessageResults is posted as payload
                    // of 105.
                    DbStore.saveChatMessages(this, messageResults.getResults());

                    EventManager.getEventBus().post(new ResultEvent<>(105, messageResults, subscriber));

                } else {
                    EventManager.getEventBus().post(new ResultEvent<>(299, subscriber));
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                EventManager.getEventBus().post(new ResultEvent<>(299, subscriber));
            }
        } else {
            handleError(subscriber, httpResponseHolder);
        }
    }

    private void createRoom(String url, String json, String subscriber) {
        HttpResponseHolder httpResponseHolder = RestCalls.sendEntityByMethod(this, "POST", url,
                AppPreferences.getInstance(this).getUserToken(),
                json);

        if (httpResponseHolder.isStreaming()) {
            // Only 201 counts as created; a streamed 200, for example, still posts 299.
            if (httpResponseHolder.getListener().getStatusCode() == 201) {
                EventManager.getEventBus().post(new ResultEvent<>(110, subscriber));
            } else {
                EventManager.getEventBus().post(new ResultEvent<>(299, subscriber));
            }
        } else {
            handleError(subscriber, httpResponseHolder);
        }
    }

    private void registerUser(String url, String json, String subscriber) {
        // No token is sent for registration.
        HttpResponseHolder httpResponseHolder = RestCalls.sendEntityByMethod(this, "POST", url,
                null,
                json);

        if (httpResponseHolder.isStreaming()) {

            try {
                Gson gson = new Gson();
                // Success means the body parses to a non-null User. That User is not stored, and
                // 102 carries no payload.
                User user = gson.fromJson(httpResponseHolder.getBuffer().toString(), User.class);
                if (user != null) {
                    EventManager.getEventBus().post(new ResultEvent<>(102, subscriber));
                } else {
                    EventManager.getEventBus().post(new ResultEvent<>(299, subscriber));
                }
            } catch (JsonSyntaxException e) {
                EventManager.getEventBus().post(new ResultEvent<>(299, subscriber));
                e.printStackTrace();
            }

        } else {
            handleError(subscriber, httpResponseHolder);
        }
    }

    private void loginUser(String url, String json, String subscriber) {
        HttpResponseHolder httpResponseHolder = RestCalls.sendEntityByMethod(this, "POST", url,
                null,
                json);

        if (httpResponseHolder.isStreaming()) {
            // The token is taken from the response listener, not from the JSON body. When it is
            // null, the login posts 299 even if the body holds a user.
            String token = httpResponseHolder.getListener().getToken();
            if (token != null) {
                try {
                    Gson gson = new Gson();
                    User user = gson.fromJson(httpResponseHolder.getBuffer().toString(), User.class);
                    DbStore.saveUser(this, user);

                    // Store token
                    AppPreferences.getInstance(this).setUserToken(token);
                    // The token is stored before the socket start below because startSyncWithToken
                    // reads it back from AppPreferences. The cast narrows the user id to int.
                    AppPreferences.getInstance(this).setUserId((int) user.getId());

                    // Set prefNotifications
                    AppPreferences.getInstance(this).setPrefNotifications(true);

                    // Start socket connection
                    SocketService.startSyncWithToken(this, AppPreferences.getInstance(this).getUserToken(), 1);

                    // 101 is posted only after the user, token, id and notification flag are saved
                    // and the socket start is requested; a JsonSyntaxException in between posts
                    // 299 instead.
                    EventManager.getEventBus().post(new ResultEvent<>(101, subscriber));

                } catch (JsonSyntaxException e) {
                    EventManager.getEventBus().post(new ResultEvent<>(299, subscriber));
                    e.printStackTrace();
                }
            } else {
                EventManager.getEventBus().post(new ResultEvent<>(299, subscriber));
            }
        } else {
            handleError(subscriber, httpResponseHolder);
        }
    }

    private void logoutUser(String url, String json, String subscriber) {
        // The token is read here and again for the socket call, both before setUserToken(null)
        // clears it. Moving the reset earlier would hand null to both calls.
        HttpResponseHolder httpResponseHolder = RestCalls.sendEntityByMethod(this, "DELETE", url,
                AppPreferences.getInstance(this).getUserToken(),
                json);

        // Stop socket connection
        SocketService.startSyncWithToken(this, AppPreferences.getInstance(this).getUserToken(), 2);

        // Reset prefs
        AppPreferences.getInstance(this).setUserToken(null);
        // Local session state is wiped whatever the server answered, including when the holder
        // reports no stream.
        AppPreferences.getInstance(this).setUserId(0);
        AppPreferences.getInstance(this).setPrefNotifications(false);

        // Purge db
        DbStore.clearRooms(this);
        // The stored rooms, chat messages, subscribers and room index are all cleared, along with
        // the saved notification id list below, so nothing from the previous account stays on the
        // device.
        DbStore.clearChatMessages(this);
        DbStore.clearSubscribers(this);
        DbStore.clearRoomIndex(this);

        // Delete list
        AppPreferences.getInstance(this).saveNotifIdList(null);

        // 103 is posted before the response is examined, so a logout that does not stream yields
        // 103 followed by an error event. For example, response code 0 gives 103 and then 205.
        EventManager.getEventBus().post(new ResultEvent<>(103, subscriber));

        if (httpResponseHolder.isStreaming()) {
            if (httpResponseHolder.getResponseCode() == 204) {
            }
        } else {
            handleError(subscriber, httpResponseHolder);
        }
    }

    // Переводит код неудачного ответа в событие ошибки на шине
    private void handleError(String subscriber, HttpResponseHolder httpResponseHolder) {
        // The response code is read from the holder, and codes 0, 2, 3 and 4 are not HTTP
        // statuses. The mapping is: 0 gives 205, 3 gives 201, 4 gives 206, 404 gives 202 and 401
        // gives 204. Both 2 and any unlisted code, for example 500, fall to 299.
        switch (httpResponseHolder.getResponseCode()) {
            case 0:
                EventManager.getEventBus().post(new ResultEvent<>(205, subscriber));
                break;
            case 2:
                EventManager.getEventBus().post(new ResultEvent<>(299, subscriber));
                break;
            case 404:
                EventManager.getEventBus().post(new ResultEvent<>(202, subscriber));
                break;
            case 401:
                EventManager.getEventBus().post(new ResultEvent<>(204, subscriber));
                break;
            case 3:
                EventManager.getEventBus().post(new ResultEvent<>(201, subscriber));
                break;
            case 4:
                EventManager.getEventBus().post(new ResultEvent<>(206, subscriber));
                break;
            case 400:
                // Only this case uses the three-argument constructor, so the body text becomes the
                // payload of 203 and the subscriber stays the message.
                EventManager.getEventBus().post(new ResultEvent<>(203, httpResponseHolder.getBuffer().toString(), subscriber));
                break;
            default:
                EventManager.getEventBus().post(new ResultEvent<>(299, subscriber));
        }
    }
}
