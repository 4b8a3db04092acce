// Stand-in for the app's backend server (not the real backend): the socket.io chat socket. The new chat
// (new_chat SocketService) connects with ?api_key=<token>; the old chat (util.common.SocketClient) connects
// without it and sends "authorize" and "join room".
package com.zenratec.loom.stub;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.zenratec.loom.stub.Store.Message;
import com.zenratec.loom.stub.Store.Room;
import com.zenratec.loom.stub.Store.User;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ChatSocket {

    final Store store;
    final List<SocketIOServer> servers = new ArrayList<>();
    Api api;
    long nextAck = 1;

    ChatSocket(Store store) {
        this.store = store;
    }

    /** Whether a handshake may connect: a given api_key must be a live session token. */
    boolean authorized(String apiKey) {
        synchronized (store) {
            return apiKey == null || store.sessions.containsKey(apiKey);
        }
    }

    void attach(SocketIOServer server) {
        servers.add(server);
        server.addConnectListener(client -> {
            String key = client.getHandshakeData().getSingleUrlParam("api_key");
            synchronized (store) {
                client.set("legacy", key == null);
                client.set("rooms", new HashSet<Long>());
                if (key != null) client.set("user", store.sessions.get(key));
            }
        });
        server.addEventListener("authorize", Object.class, (client, data, ack) -> authorize(client, data));
        server.addEventListener("join room", Object.class, (client, data, ack) -> joinRoom(client, data));
        server.addEventListener("new message", Object.class, (client, data, ack) -> newMessage(client, data));
        server.addEventListener("mark as read", Object.class, (client, data, ack) -> markAsRead(client, data));
        server.addEventListener("typing", Object.class, (client, data, ack) -> typing(client, data, "typing"));
        server.addEventListener("stop typing", Object.class, (client, data, ack) -> typing(client, data, "stop typing"));
        server.addEventListener("ack", Object.class, (client, data, ack) -> {
        });
    }

    List<SocketIOClient> clients() {
        List<SocketIOClient> all = new ArrayList<>();
        for (SocketIOServer s : servers) all.addAll(s.getAllClients());
        return all;
    }

    static Long userOf(SocketIOClient client) {
        return client.get("user");
    }

    static boolean legacy(SocketIOClient client) {
        return Boolean.TRUE.equals(client.get("legacy"));
    }

    static Set<Long> joined(SocketIOClient client) {
        Set<Long> rooms = client.get("rooms");
        return rooms == null ? new HashSet<>() : rooms;
    }

    /** Sends an event to every new-chat socket of the user; the second argument is what the app sends back with "ack". */
    void toUser(long user, String event, Object payload) {
        for (SocketIOClient c : clients()) {
            Long u = userOf(c);
            if (u != null && u == user && !legacy(c)) c.sendEvent(event, payload, "ack-" + nextAck++);
        }
    }

    static Object field(Object data, String... names) {
        if (data instanceof Map) {
            for (String n : names) if (((Map<?, ?>) data).get(n) != null) return ((Map<?, ?>) data).get(n);
            return null;
        }
        return data;
    }

    void error(SocketIOClient client, String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("detail", text);
        client.sendEvent("error", m);
    }

    /** The room named in the event, if the client's user is in it. */
    Room room(SocketIOClient client, Object data) {
        Long user = userOf(client);
        if (user == null) {
            error(client, "Not authorized.");
            return null;
        }
        Room r = store.rooms.get(Store.num(field(data, "room", "id", "room_id")));
        if (r == null || !r.subscribers.contains(user)) {
            error(client, "No such room.");
            return null;
        }
        return r;
    }

    /** Old chat: "authorize" with the token (or {"token"}) → "authorized" with the user. */
    void authorize(SocketIOClient client, Object data) {
        synchronized (store) {
            Object token = field(data, "token", "api_key");
            Long id = token == null ? null : store.sessions.get(token.toString().replaceFirst("^Token ", ""));
            if (id == null) {
                error(client, "Invalid token.");
                client.sendEvent("unauthorized", "Invalid token.");
                return;
            }
            client.set("user", id);
            client.sendEvent("authorized", store.user(store.users.get(id)));
        }
    }

    /** Old chat: "join room" with the room id (or {"room"}) → "joined room" {"id"}. */
    void joinRoom(SocketIOClient client, Object data) {
        synchronized (store) {
            Room r = room(client, data);
            if (r == null) return;
            joined(client).add(r.id);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", r.id);
            client.sendEvent("joined room", m);
        }
    }

    /** "new message" {"text","room","client_id"}: stored, "message saved" to the sender, "message.added" to the others. */
    void newMessage(SocketIOClient client, Object data) {
        synchronized (store) {
            Room r = room(client, data);
            if (r == null) return;
            Object text = field(data, "text", "message");
            if (text == null || text.toString().isEmpty()) {
                error(client, "A message needs text.");
                return;
            }
            Object clientId = data instanceof Map ? ((Map<?, ?>) data).get("client_id") : null;
            Message m = api.addMessage(r, userOf(client), text.toString(), clientId == null ? null : clientId.toString());
            client.sendEvent("message saved", store.message(m), "ack-" + nextAck++);
            messageAdded(r, m, client);
        }
    }

    /** A new message to the room's other members: "message.added" on the new chat, "new message" on the old one. */
    void messageAdded(Room r, Message m, SocketIOClient sender) {
        for (SocketIOClient c : clients()) {
            Long u = userOf(c);
            if (c == sender || u == null || u == m.author || !r.subscribers.contains(u)) continue;
            if (!legacy(c)) c.sendEvent("message.added", store.message(m), "ack-" + nextAck++);
            else if (joined(c).contains(r.id)) c.sendEvent("new message", store.message(m));
        }
    }

    /** "mark as read" {"room","read_to"} → "room.seen" {"room"} to the others. */
    void markAsRead(SocketIOClient client, Object data) {
        synchronized (store) {
            Room r = room(client, data);
            if (r == null) return;
            Object readTo = field(data, "read_to");
            api.markAsRead(r, userOf(client), readTo == null ? Store.now() : Instant.parse(readTo.toString()));
        }
    }

    /** "typing" / "stop typing" {"room"} → the same event {"room","user"} to the others. */
    void typing(SocketIOClient client, Object data, String event) {
        synchronized (store) {
            Room r = room(client, data);
            if (r == null) return;
            User u = store.users.get(userOf(client));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("room", r.id);
            m.put("user", store.user(u));
            for (SocketIOClient c : clients()) {
                Long other = userOf(c);
                if (c == client || other == null || other == u.id || !r.subscribers.contains(other)) continue;
                if (!legacy(c)) c.sendEvent(event, m, "ack-" + nextAck++);
                else if (joined(c).contains(r.id)) c.sendEvent(event, m);
            }
        }
    }
}
