package com.zenratec.loom.util.common;

import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;

/**
 * The legacy chat's socket.io connection. The client signs in with "authorize" (answered by
 * "authorized"), enters a room with "join room", and sends "typing", "stop typing" and
 * "new message", each carrying the room id under "room". Emits made before the connection is up
 * are queued by the socket and sent once it connects.
 */
public class SocketClient {

    private final static String LOG_TAG = SocketClient.class.getSimpleName();

    private Socket socket;

    public SocketClient(String url) {
        try {
            socket = IO.socket(url);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(url, e);
        }
    }

    public void on(String event, Emitter.Listener listener) {
        socket.on(event, listener);
    }

    public void connect() {
        socket.connect();
    }

    public void disconnect() {
        socket.disconnect();
    }

    public boolean isConnected() {
        return socket.connected();
    }

    public void removeAllListeners() {
        socket.off();
    }

    public void authorize(String token) {
        emit("authorize", "token", token);
    }

    public void joinRoom(String roomId) {
        emit("join room", "room", roomId);
    }

    public void typing(String roomId) {
        emit("typing", "room", roomId);
    }

    public void stopTyping(String roomId) {
        emit("stop typing", "room", roomId);
    }

    public void sendMessage(String text, String roomId) {
        JSONObject data = new JSONObject();
        try {
            data.put("text", text);
            data.put("room", roomId);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.toString());
        }
        socket.emit("new message", data);
    }

    private void emit(String event, String key, String value) {
        JSONObject data = new JSONObject();
        try {
            data.put(key, value);
        } catch (JSONException e) {
            Log.e(LOG_TAG, e.toString());
        }
        socket.emit(event, data);
    }
}
