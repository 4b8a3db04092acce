/*
 * Runs one Socket.IO chat connection from an IntentService and keeps the local chat database in
 * step with it. Callers use the static start methods to queue an intent that carries an action
 * code and extras. onHandleIntent reads them on the service's worker thread and routes each to
 * connect, disconnect, store-and-send, mark-read, local message removal or a generic emit. The
 * socket lives in a static field that every service instance and every handler shares, so it
 * outlives each intent, and nothing is emitted until the create action has built and connected it.
 * Server events registered in createSocket parse JSON with Gson, update DbStore through RxJava
 * chains, reply with an "ack" emit and post DataEvent codes or a RefreshEvent on the event bus.
 */
package com.zenratec.loom.new_chat.io.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.zenratec.loom.db.entity.message.ChatMessage;
import com.zenratec.loom.db.entity.room.Room;
import com.zenratec.loom.db.entity.room.RoomExtra;
import com.zenratec.loom.db.entity.user.Typing;
import com.zenratec.loom.db.query.DbStore;
import com.zenratec.loom.io.event.EventManager;
import com.zenratec.loom.io.event.model.RefreshEvent;
import com.zenratec.loom.new_chat.io.bus.event.DataEvent;
import com.zenratec.loom.new_chat.io.api.url.ApiUrls;
import com.zenratec.loom.util.AppPreferences;

import rx.functions.Action1;
import rx.functions.Func1;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketService extends IntentService {

    private static final String LOG_TAG = SocketService.class.getSimpleName();
    /**
     * Every intent built by the start methods carries this action string, but onHandleIntent never
     * checks it and dispatches only on the status extra.
     */
    private static final String INTENT_ACTION = "android.intent.action.SYNC";
    /**
     * Each start method fills only the extra keys its action needs. onHandleIntent reads all of
     * them every time, so the absent ones come back as 0 or null.
     */
    private static final String INTENT_EXTRA_NAME = "VALUE_DATA";
    private static final String INTENT_EXTRA_MESSAGE = "VALUE_MESSAGE_OBJECT";
    private static final String INTENT_EXTRA_ID = "VALUE_ROOM_ID";
    private static final String INTENT_EXTRA_TOKEN = "VALUE_TOKEN";
    public static final String INTENT_EXTRA_READ_TIME = "VALUE_READ_TIME";
    /**
     * Shared by the intent handlers and the socket callbacks. It is null before the first
     * successful createSocket and again after disconnect, so each user copies it or checks it for
     * null first.
     */
    public static io.socket.client.Socket socket;
    private static final String INTENT_EXTRA_STATUS = "VALUE_STATUS";
    /**
     * These action codes travel under INTENT_EXTRA_STATUS and are switched on in onHandleIntent.
     * Any other value, including the 0 that getInt returns when the extra is missing, matches no
     * case and does nothing.
     */
    public static final int ACTION_CREATE = 1;
    public static final int ACTION_DESTROY = 2;
    public static final int ACTION_SEND = 3;
    public static final int ACTION_MARK_AS_READ = 4;
    public static final int ACTION_TYPING = 5;
    public static final int ACTION_EMIT = 6;

    public SocketService() {
        // IntentService uses this name for its worker thread, and it handles queued intents one at
        // a time on that thread.
        super(SocketService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // All six extras are read whatever the action is. Each branch below uses only its own
        // extras, so the leftover defaults are harmless.
        int status = intent.getExtras().getInt(INTENT_EXTRA_STATUS);
        String token = intent.getExtras().getString(INTENT_EXTRA_TOKEN);
        long id = intent.getExtras().getLong(INTENT_EXTRA_ID);
        String readTime = intent.getExtras().getString(INTENT_EXTRA_READ_TIME);
        String data = intent.getExtras().getString(INTENT_EXTRA_NAME);
        ChatMessage message = intent.getExtras().getParcelable(INTENT_EXTRA_MESSAGE);
        switch (status) {
            case ACTION_CREATE:
                connectSocket(token);
                break;
            case ACTION_DESTROY:
                disconnect();
                break;
            case ACTION_SEND:
                storeMessage(message);
                break;
            case ACTION_MARK_AS_READ:
                markAsRead(id, readTime);
                break;
            // ACTION_TYPING goes to sendMessage. While the socket is connected, that method
            // deletes the given message from the local db and recomputes its room.
            case ACTION_TYPING:
                sendMessage(message);
                break;
            case ACTION_EMIT:
                // Here data holds the event name put under INTENT_EXTRA_NAME by startSyncWithData.
                emitEvent(id, data);
                break;
        }
    }

    /**
     * Sets only the status and the token. This fits ACTION_CREATE, which needs the token, and
     * ACTION_DESTROY, which reads no extras.
     */
    public static void startSyncWithToken(Context context, String token, int status) {
        Intent msgIntent = new Intent(INTENT_ACTION, null, context, SocketService.class);
        msgIntent.putExtra(INTENT_EXTRA_STATUS, status);
        msgIntent.putExtra(INTENT_EXTRA_TOKEN, token);
        context.startService(msgIntent);
    }

    /**
     * Carries the room id and the event name that ACTION_EMIT expects. emitEvent sends the name as
     * the socket event with a body of just the room id.
     */
    public static void startSyncWithData(Context context, int status, long roomId, String eventName) {
        Intent msgIntent = new Intent(INTENT_ACTION, null, context, SocketService.class);
        msgIntent.putExtra(INTENT_EXTRA_STATUS, status);
        msgIntent.putExtra(INTENT_EXTRA_NAME, eventName);
        msgIntent.putExtra(INTENT_EXTRA_ID, roomId);
        context.startService(msgIntent);
    }

    /**
     * The message goes in as a Parcelable, and onHandleIntent reads it back under the same key for
     * ACTION_SEND and ACTION_TYPING.
     */
    public static void startSyncWithMessage(Context context, int status, ChatMessage message) {
        Intent msgIntent = new Intent(INTENT_ACTION, null, context, SocketService.class);
        msgIntent.putExtra(INTENT_EXTRA_STATUS, status);
        msgIntent.putExtra(INTENT_EXTRA_MESSAGE, message);
        context.startService(msgIntent);
    }

    /**
     * Carries the room id and the read time that ACTION_MARK_AS_READ passes to markAsRead. The
     * read time is sent on as the string it is given.
     */
    public static void startSyncWithReadTime(Context context, int status, String readTime, long roomId) {
        Intent intent = new Intent(INTENT_ACTION, null, context, SocketService.class);
        intent.putExtra(INTENT_EXTRA_STATUS, status);
        intent.putExtra(INTENT_EXTRA_ID, roomId);
        intent.putExtra(INTENT_EXTRA_READ_TIME, readTime);
        context.startService(intent);
    }

    private void disconnect() {
        if (socket != null) {
            socket.disconnect();
            // Clearing the field makes the next ACTION_CREATE build a new socket, so a new token
            // can only take effect after this has run.
            socket = null;
        }
    }

    /**
     * Replies to a server event by emitting "ack" with the last element of args. Callers pass the
     * handler's args unchanged, so args must have at least one element.
     */
    private static void ack(Object[] args) {
        // The field is copied once so that a disconnect on the worker thread cannot null it
        // between the check and the emit.
        io.socket.client.Socket current = socket;
        if (current != null) current.emit("ack", args[args.length - 1]);
    }

    private void connectSocket(String token) {
        // A null token does nothing at all, so no socket is created.
        if (token != null) {
            if (socket != null) {
                // An existing socket is reused and only reconnected when it is down. The token
                // passed now is ignored until disconnect has cleared the field.
                if (!socket.connected()) socket.connect();
            } else {
                createSocket(token);
                socket.connect();
            }
        }
    }

    public void sendMessage(final ChatMessage message) {
        // With no socket, or when connected() is false, the message is reported back with code 411 and
        // nothing is removed locally.
        if (socket == null || !socket.connected()) {
            EventManager.getEventBus().post(new DataEvent<>(411, message, null));
            return;
        }

        // subscribeOn moves only the source onto the io scheduler. Because every map comes after
        // observeOn, the db reads and the loop below run on the main thread.
        rx.Observable
                .just(message)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<ChatMessage, Room>() {
                    @Override
                    public Room call(ChatMessage chatMessage) {
                        // Uses the captured message rather than chatMessage. The two are the same
                        // object, since the chain starts with just(message).
                        Room room = DbStore.getRoom(SocketService.this, message.getRoomId());
                        return room;
                    }
                })
                .map(new Func1<Room, Room>() {
                    @Override
                    public Room call(Room room) {
                        // Example: with newMessages 3, the room's newest 3 messages are loaded. If
                        // one of them has the same id as this message, the count drops to 2 before
                        // removeMessageFromRoom saves the room.
                        RoomExtra extra = room.getExtra();
                        if (extra.getNewMessages() > 0) {
                            for (ChatMessage unread : DbStore.getMessages(SocketService.this, room.getId(),
                                    extra.getNewMessages())) {
                                // Ids are compared with ==, so the ids must be primitive values
                                // for a match.
                                if (unread.getId() == message.getId()) {
                                    extra.setNewMessages(extra.getNewMessages() - 1);
                                }
                            }
                        }
                        return room;
                    }
                }).subscribe(new Action1<Room>() {
            @Override
            public void call(Room room) {
                // Deletion, the new last message and the room save are done in a second chain, so
                // this chain only decides the unread count.
                removeMessageFromRoom(message, room);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Any failure, such as a missing room, is reported with the same 411 code as the
                // disconnected case.
                EventManager.getEventBus().post(new DataEvent<>(411, message, null));
            }
        });
    }

    /**
     * Deletes the message locally, then points the room's last message at the newest remaining one.
     */
    void removeMessageFromRoom(final ChatMessage message, final Room room) {
        final RoomExtra extra = room.getExtra();
        rx.Observable
                .just(room)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<Room, Room>() {
                    @Override
                    public Room call(Room current) {
                        // The message is deleted before the last-message lookup, so the deleted
                        // message cannot come back as the room's last message.
                        DbStore.deleteChatMessage(SocketService.this, message);
                        return current;
                    }
                })
                .map(new Func1<Room, ChatMessage>() {
                    @Override
                    public ChatMessage call(Room current) {
                        return DbStore.getLastMessage(SocketService.this, room.getId());
                    }
                })
                .map(new Func1<ChatMessage, Room>() {
                    @Override
                    public Room call(ChatMessage lastMessage) {
                        // Example: if the removed message was the newest, the room takes the next
                        // remaining message and its createdAt. If the room is now empty, it gets
                        // no last message and its own createdAt.
                        if (lastMessage != null) {
                            extra.setLastMessage(lastMessage);
                            room.setUpdatedAt(lastMessage.getCreatedAt());
                        } else {
                            extra.setLastMessage(null);
                            room.setUpdatedAt(room.getCreatedAt());
                        }
                        // This save persists the last message and updatedAt, together with any
                        // unread count that sendMessage changed on the same room object.
                        DbStore.updateRoomFields(SocketService.this, room);
                        return room;
                    }
                }).subscribe(new Action1<Room>() {
            @Override
            public void call(Room updated) {
                // On success three posts go out in order: 410 with the removed message, 403 with
                // the updated room, then a RefreshEvent.
                EventManager.getEventBus().post(new DataEvent<>(410, message, null));
                EventManager.getEventBus().post(new DataEvent<>(403, room, null));
                EventManager.getEventBus().post(new RefreshEvent());
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                EventManager.getEventBus().post(new DataEvent<>(411, message, null));
            }
        });
    }

    /**
     * The room is saved with this message as its last message before any network work. The message
     * therefore shows locally even if sendNewMessage later finds no connection.
     */
    public void storeMessage(final ChatMessage message) {
        rx.Observable
                .just(message)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<ChatMessage, Room>() {
                    @Override
                    public Room call(ChatMessage chatMessage) {
                        return DbStore.getRoom(SocketService.this, message.getRoomId());
                    }
                })
                .map(new Func1<Room, Room>() {
                    @Override
                    public Room call(Room room) {
                        RoomExtra extra = room.getExtra();
                        // Only the last message changes here. updatedAt and the unread count stay
                        // as they were.
                        extra.setLastMessage(message);
                        DbStore.updateRoomFields(SocketService.this, room);
                        return room;
                    }
                })
                .subscribe(new Action1<Room>() {
                    @Override
                    public void call(Room room) {
                        sendNewMessage(message, room);
                    }
                }, new Action1<Throwable>() {
                    // A failure here, for example an unknown room id, is dropped. No event is
                    // posted and sendNewMessage is never reached.
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Posts the room with code 403 first, so listeners see the new last message whether or not the
     * send succeeds.
     */
    void sendNewMessage(ChatMessage message, Room room) {
        EventManager.getEventBus().post(new DataEvent<>(403, room, null));
        io.socket.client.Socket current = socket;
        // The field is read once into current, so the check and the emit use the same socket.
        if (current != null && current.connected()) {
            JSONObject messageJson = new JSONObject();
            try {
                // The payload holds the text, the room id and the client id only. The server's
                // "message saved" event later returns the stored message to onNewMessageSent.
                messageJson.put("text", message.getText());
                messageJson.put("room", message.getRoomId());
                messageJson.put("client_id", message.getClientId());
                current.emit("new message", messageJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // When there is no connection, the message is stored with status 2 and posted with
            // code 409 instead of being sent. Nothing here retries it.
            message.setStatus(2);
            DbStore.updateChatMessage(SocketService.this, message);
            EventManager.getEventBus().post(new DataEvent<>(409, message, null));
        }
    }

    /**
     * Emits "mark as read" with the room id and lastActivity as read_to. lastActivity is the
     * string from INTENT_EXTRA_READ_TIME, sent on unchanged.
     */
    public void markAsRead(long roomId, String lastActivity) {
        // Sending happens only when a socket exists and connected() is true. Otherwise the read state is
        // dropped and never queued.
        io.socket.client.Socket current = socket;
        if (current != null && current.connected()) {
            JSONObject seenJson = new JSONObject();
            try {
                seenJson.put("room", roomId);
                seenJson.put("read_to", lastActivity);
                current.emit("mark as read", seenJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Emits eventName as given, with the room id as its only field, and does nothing while there
     * is no connected socket. A JSONException only prints a stack trace.
     */
    public void emitEvent(long roomId, String eventName) {
        io.socket.client.Socket current = socket;
        if (current != null && current.connected()) {
            JSONObject seenJson = new JSONObject();
            try {
                seenJson.put("room", roomId);
                current.emit(eventName, seenJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void createSocket(String token) {
        // The server address comes from ApiUrls for the root path. The token is sent as the
        // api_key query parameter, so it is fixed for this socket's lifetime.
        String url = ApiUrls.buildUrl("/");
        io.socket.client.IO.Options opts = new io.socket.client.IO.Options();
        opts.query = "api_key=" + token;
        // The connection timeout is 5000 ms, and reconnection is left to the client library after
        // a drop.
        opts.timeout = 5000L;
        opts.reconnection = true;
        try {
            // IO.socket only builds the socket. connectSocket calls connect() after this returns,
            // so all the handlers below are in place before any event can arrive.
            socket = io.socket.client.IO.socket(url, opts);
            // connection state events other than connect and disconnect are ignored
            socket.on("room.added", this::addRoom)
                    .on("room.updated", this::updateRoom)
                    .on("room.deleted", this::deleteRoom)
                    .on("message.added", this::onNewMessage)
                    .on("message.deleted", this::onDeleteMessage)
                    .on("message saved", this::onNewMessageSent)
                    .on("room.seen", this::onRoomSeen)
                    .on("typing", SocketService::onTypingStart)
                    .on("stop typing", SocketService::onTypingStop)
                    .on("connecting", args -> {
                    })
                    .on("connect", args -> EventManager.getEventBus().post(new DataEvent<>(401, null, null)))
                    .on("connect_error", args -> {
                    })
                    .on("error", args -> {
                    })
                    .on("connect_timeout", args -> {
                    })
                    .on("reconnecting", args -> {
                    })
                    .on("reconnect", args -> {
                    })
                    .on("disconnect", args -> EventManager.getEventBus().post(new DataEvent<>(402, null, null)));
        } catch (URISyntaxException e) {
            // On a bad URL the exception is only printed, and the field keeps the value it had
            // before, null when called from connectSocket.
            e.printStackTrace();
        }
    }

    /**
     * Handles a room added on the server: parses the room from args[0], stores it unless it is
     * already flagged, then acknowledges the event and posts the room.
     *
     * @param args room json in args[0], acknowledgement in the last element
     */
    void addRoom(final Object[] args) {
        // Each server-event handler reads args[0] with toString(), so the library's JSON object is
        // turned into text for Gson.
        Log.d("MyLog", "add room" + args[0].toString());
        // The two maps come before observeOn, so parsing and the db write run on the io scheduler.
        // Only the subscriber runs on the main thread.
        rx.Observable.just(args[0].toString())
                .map(json -> new Gson().fromJson(json, Room.class))
                .map(this::insertRoomIfAbsent)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(room -> {
                    // The ack is sent only after the room has been parsed and stored. A failure is
                    // swallowed, so the server gets no ack and nothing is posted.
                    ack(args);
                    EventManager.getEventBus().post(new DataEvent<>(404, room, null));
                }, throwable -> {
                });
    }

    /**
     * Saves the room only when isAdmin() is false. The room is returned either way, so addRoom
     * posts it with code 404 in both cases.
     */
    Room insertRoomIfAbsent(Room room) {
        if (!room.isAdmin()) DbStore.saveRoom(SocketService.this, room);
        return room;
    }

    /**
     * Handles a changed room: parses the room from args[0], updates it in the db, then
     * acknowledges the event and posts the room.
     *
     * @param args room json in args[0], acknowledgement in the last element
     */
    void updateRoom(final Object[] args) {
        Log.d("MyLog", "update room" + args[0].toString());
        // Unlike addRoom, the maps here come after observeOn, so the Gson parse and
        // DbStore.updateRoom run on the main thread.
        rx.Observable.just(args[0].toString())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(json -> new Gson().fromJson(json, Room.class))
                .map(this::updateRoomInDb)
                .subscribe(room -> {
                    // Posts code 403, the same code other paths use after a local room change.
                    ack(args);
                    EventManager.getEventBus().post(new DataEvent<>(403, room, null));
                }, throwable -> {
                });
    }

    Room updateRoomInDb(final Room room) {
        DbStore.updateRoom(SocketService.this, room);
        return room;
    }

    /**
     * Handles a deleted room: parses the room from args[0], deletes it from the db, then
     * acknowledges the event and posts the room.
     *
     * @param args room json in args[0], acknowledgement in the last element
     */
    void deleteRoom(final Object[] args) {
        Log.d("MyLog", "deleted room" + args[0].toString());
        // As in updateRoom, the parse and the delete run on the main thread after observeOn. A
        // failure is only logged, and then no ack is sent.
        rx.Observable.just(args[0].toString())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(json -> new Gson().fromJson(json, Room.class))
                .map(this::deleteRoomFromDb)
                .subscribe(room -> {
                    ack(args);
                    Log.d("MyLog", "emit event delete" + room.getId());
                    // Posts the room with code 405. Only its id was used for the delete.
                    EventManager.getEventBus().post(new DataEvent<>(405, room, null));
                }, throwable -> Log.d("MyLog", "not remove room"));
    }

    /**
     * Deletes by id alone, so the parsed JSON needs only the room's id field for this step.
     */
    Room deleteRoomFromDb(Room room) {
        DbStore.deleteRoom(SocketService.this, room.getId());
        return room;
    }

    /**
     * Parses a new message from args[0] and passes it to
     * {@link #acknowledgeMessage(Object[], ChatMessage)}.
     *
     * @param args message json in args[0], acknowledgement in the last element
     */
    void onNewMessage(final Object[] args) {
        Log.d("MyLog", "new message" + args[0].toString());
        rx.Observable.just(args[0].toString())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<String, ChatMessage>() {
                    @Override
                    public ChatMessage call(String s) {
                        // Parses args[0] again instead of s. Both hold the same text, since the
                        // chain starts from args[0].toString().
                        return new Gson().fromJson(args[0].toString(), ChatMessage.class);
                    }
                })
                .map(new Func1<ChatMessage, ChatMessage>() {
                    // This map returns its input unchanged.
                    @Override
                    public ChatMessage call(ChatMessage chatMessage) {
                        return chatMessage;
                    }
                })
                .subscribe(new Action1<ChatMessage>() {
                    @Override
                    public void call(ChatMessage message) {
                        // Stores the message and acks the server in acknowledgeMessage, which runs
                        // on the main thread here.
                        acknowledgeMessage(args, message);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });

    }

    /**
     * Parses the deleted message from args[0], acknowledges the event and removes the message
     * locally.
     */
    void onDeleteMessage(Object[] args) {
        Log.d("MyLog", "delete message" + args[0].toString());
        // Parsed directly on the socket's callback thread. A null result skips both the ack and
        // the removal.
        ChatMessage message = new Gson().fromJson(args[0].toString(), ChatMessage.class);
        if (message != null) {
            ack(args);
            // sendMessage does the local removal here. It runs only while the socket is connected,
            // and otherwise it posts code 411 with this message.
            sendMessage(message);
        }
    }

    /**
     * Handles the server's confirmation of a sent message: parses it from args[0] and passes it to
     * {@link #acknowledgeSentMessage(Object[], ChatMessage)}.
     *
     * @param args message json in args[0], acknowledgement in the last element
     */
    void onNewMessageSent(final Object[] args) {
        Log.d("MyLog", "new message sent" + args[0].toString());
        rx.Observable.just(args[0].toString())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(json -> new Gson().fromJson(args[0].toString(), ChatMessage.class))
                .map(chatMessage -> chatMessage)
                .subscribe(message -> acknowledgeSentMessage(args, message), throwable -> {
                });
    }

    /**
     * Acknowledges the event, stores the message with status 0, makes it the room's last message
     * and posts the message and the room.
     */
    void acknowledgeSentMessage(final Object[] args, final ChatMessage message) {
        // The ack goes out before any db work, so the server is answered even if the room lookup
        // or save below fails.
        ack(args);
        rx.Observable.just(message)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(this::fetchRoomForMessage)
                .map(room -> resetMessageStatus(message, room))
                .map(room -> saveRoomWithMessage(message, room))
                .subscribe(room -> {
                            // Posts 407 with the message, then 403 with the room. Errors are
                            // swallowed after the ack has already gone out.
                            EventManager.getEventBus().post(new DataEvent<>(407, message, null));
                            EventManager.getEventBus().post(new DataEvent<>(403, room, null));
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                            }
                        });
    }

    Room fetchRoomForMessage(ChatMessage message) {
        // Looks the room up by the message's room id. Callers get whatever DbStore.getRoom
        // returns.
        return DbStore.getRoom(this, message.getRoomId());
    }

    /**
     * Handles a seen room: acknowledges the event, sets the status of the room's messages to 3 and
     * posts the room id.
     *
     * @param args json with the room id in args[0], acknowledgement in the last element
     */
    void onRoomSeen(Object[] args) {
        Log.d("MyLog", "room seen" + args[0].toString());
        // Only the room field of the JSON object is read, and it is taken as a string.
        JsonElement element = new JsonParser().parse(args[0].toString());
        String roomId = element.getAsJsonObject().get("room").getAsString();
        if (roomId != null) {
            ack(args);
            // The string id must be a valid int, or parseInt throws and nothing is posted. The ack
            // has already gone out by then.
            DbStore.updateMessagesStatus(this, Integer.parseInt(roomId), 3);
            // Posts the parsed int room id with code 408, not a Room object.
            EventManager.getEventBus().post(new DataEvent<>(408, Integer.parseInt(roomId), null));
        }
    }

    /**
     * Static, because it touches neither the socket nor the db. It only marks the parsed Typing
     * with status 1 and posts it with code 412.
     */
    static void onTypingStart(Object[] args) {
        Log.d("MyLog", "start typing" + args[0].toString());
        Typing typing = new Gson().fromJson(args[0].toString(), Typing.class);
        if (typing != null) {
            typing.setStatus(1);
            EventManager.getEventBus().post(new DataEvent<>(412, typing, null));
        }
    }

    /**
     * Mirrors onTypingStart, but with status 2. Listeners tell start from stop only by this
     * status, since both post code 412.
     */
    static void onTypingStop(Object[] args) {
        Log.d("MyLog", "stop typing" + args[0].toString());
        Typing typing = new Gson().fromJson(args[0].toString(), Typing.class);
        if (typing != null) {
            typing.setStatus(2);
            EventManager.getEventBus().post(new DataEvent<>(412, typing, null));
        }
    }

    /**
     * Changes only the in-memory room. saveMessageToRoom persists it afterwards in
     * acknowledgeMessage.
     */
    Room updateRoomWithMessage(ChatMessage message, Room room) {
        room.setUpdatedAt(message.getCreatedAt());
        RoomExtra extra = room.getExtra();
        extra.setLastMessage(message);
        // count the message as unread unless the current user wrote it
        if (message.getAuthor() != null &&
                message.getAuthor().getId() != AppPreferences.getInstance(this).getUserId()) {
            extra.setNewMessages(extra.getNewMessages() + 1);
        }
        return room;
    }

    Room saveMessageToRoom(ChatMessage message, Room room) {
        // The message is saved before the room fields, so the stored last message refers to a
        // message that already exists.
        DbStore.saveChatMessage(this, message);
        DbStore.updateRoomFields(this, room);
        return room;
    }

    /**
     * Acknowledges a received message, loads its room, makes the message the room's last one,
     * saves the message and the room and posts both.
     *
     * @param args    passed from the event method
     * @param message message object that received
     * @see #onNewMessage
     */
    void acknowledgeMessage(final Object[] args, final ChatMessage message) {
        // The ack is sent before the chain starts, so it goes out even if the room lookup or
        // either save fails.
        ack(args);
        rx.Observable.just(message)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .map(new Func1<ChatMessage, Room>() {
                    @Override
                    public Room call(ChatMessage message) {
                        return fetchRoomOfMessage(message);
                    }
                })
                .map(new Func1<Room, Room>() {
                    @Override
                    public Room call(Room room) {
                        return updateRoomWithMessage(message, room);
                    }
                })
                .map(new Func1<Room, Room>() {
                    @Override
                    public Room call(Room room) {
                        return saveMessageToRoom(message, room);
                    }
                })
                .subscribe(new Action1<Room>() {
                    @Override
                    public void call(Room room) {
                        // Posts 406 with the message, then 403 with the room, then a RefreshEvent.
                        // Errors below are swallowed silently.
                        EventManager.getEventBus().post(new DataEvent<>(406, message, null));
                        EventManager.getEventBus().post(new DataEvent<>(403, room, null));
                        EventManager.getEventBus().post(new RefreshEvent());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    Room fetchRoomOfMessage(ChatMessage message) {
        // Same lookup as fetchRoomForMessage.
        Room room = DbStore.getRoom(this, message.getRoomId());
        return room;
    }

    Room resetMessageStatus(ChatMessage message, Room room) {
        // Status 0 is set on the message object and written back with updateChatMessage, so the
        // row must already exist.
        message.setStatus(0);
        DbStore.updateChatMessage(this, message);
        return room;
    }

    /**
     * Sets the last message and updatedAt like updateRoomWithMessage, but without touching the
     * unread count, and saves the room itself.
     */
    Room saveRoomWithMessage(ChatMessage message, Room room) {
        room.setUpdatedAt(message.getCreatedAt());
        RoomExtra extra = room.getExtra();
        extra.setLastMessage(message);
        DbStore.updateRoomFields(this, room);
        return room;
    }
}
