// Stand-in for the app's backend server (not the real backend): what it stores, in memory, and the
// JSON it renders from that. The users, places and trip sets it starts with come from stubs/backend/data.json.
package com.zenratec.loom.stub;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class Store {

    static final ObjectMapper JSON = new ObjectMapper();
    /** Host of the links the stand-in hands out (profile images, room images, urls). */
    static final String HOST = "http://api.service.example";
    static final String PLACE_IMAGE_HOST = "https://api.itinerary.example";

    static class User {
        long id;
        String accessToken, username, email, firstName, lastName, profileImage, citate;
        long homeLocation;
    }

    static class Location {
        long id, parent, city;
        String shortName, fullName, placeId;
        double latitude, longitude;
        boolean isCity, popular;
    }

    static class Itinerary {
        long id, user, location;
        LocalDate start, end;
        String description, tripSet;
    }

    static class Template {
        long location;
        LocalDate start, end;
    }

    static class TripSet {
        String code, description;
        Map<String, Object> agent, owner;
        List<Template> templates = new ArrayList<>();
        Set<Long> appliedBy = new HashSet<>();
    }

    static class Device {
        long id, user;
        String registrationId, deviceId;
    }

    static class Message {
        long id, room, author;
        String text, clientId;
        Instant created;
        boolean system;
    }

    static class Room {
        long id, admin;
        String name, image;
        boolean isPrivate, oneToOne;
        Instant created, updated;
        Set<Long> subscribers = new LinkedHashSet<>();
        Set<Long> muted = new HashSet<>();
        Map<Long, Instant> readTo = new HashMap<>();
        List<Message> messages = new ArrayList<>();
        Map<Long, Instant> pinned = new LinkedHashMap<>();
    }

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<Long, Set<Long>> friends = new HashMap<>();
    final Map<Long, Location> locations = new LinkedHashMap<>();
    final Map<Long, Itinerary> itineraries = new LinkedHashMap<>();
    final Map<String, TripSet> tripSets = new LinkedHashMap<>();
    final Map<Long, Device> devices = new LinkedHashMap<>();
    final Map<Long, Room> rooms = new LinkedHashMap<>();
    final Map<String, byte[]> media = new HashMap<>();
    final List<String> friendsOfNewUsers = new ArrayList<>();
    long nextUser = 1, nextItinerary = 1, nextDevice = 1, nextRoom = 1, nextMessage = 1, nextSession = 1;

    @SuppressWarnings("unchecked")
    Store(File data) throws IOException {
        Map<String, Object> root = JSON.readValue(data, Map.class);
        for (Map<String, Object> l : (List<Map<String, Object>>) root.get("locations")) {
            Location loc = new Location();
            loc.id = num(l.get("id"));
            loc.shortName = (String) l.get("short_name");
            loc.fullName = (String) l.get("full_name");
            loc.latitude = ((Number) l.get("latitude")).doubleValue();
            loc.longitude = ((Number) l.get("longitude")).doubleValue();
            loc.isCity = Boolean.TRUE.equals(l.get("is_city"));
            loc.popular = Boolean.TRUE.equals(l.get("popular"));
            loc.parent = num(l.get("parent_location"));
            loc.city = num(l.get("city"));
            loc.placeId = (String) l.get("place_id");
            locations.put(loc.id, loc);
            media.put("/media/locations/" + loc.id + "_1280x720.png", picture(loc.shortName, 128, 72));
            media.put("/media/locations/" + loc.id + "_300x300.png", picture(loc.shortName, 30, 30));
        }
        List<Map<String, Object>> people = (List<Map<String, Object>>) root.get("users");
        for (Map<String, Object> p : people) {
            User u = newUser((String) p.get("access_token"));
            u.username = (String) p.get("username");
            u.email = (String) p.get("email");
            u.firstName = (String) p.get("first_name");
            u.lastName = (String) p.get("last_name");
            u.citate = (String) p.get("citate");
            u.homeLocation = num(p.get("home_location"));
        }
        for (Map<String, Object> p : people) {
            User u = userByAccessToken((String) p.get("access_token"));
            for (String other : (List<String>) p.get("friends")) befriend(u.id, userByAccessToken(other).id);
        }
        media.put("/static/img/icon_app.png", picture("icon_app", 96, 96));
        friendsOfNewUsers.addAll((List<String>) root.get("friends_of_new_users"));
        for (Map<String, Object> i : (List<Map<String, Object>>) root.get("itineraries")) {
            addItinerary(userByAccessToken((String) i.get("user")).id, num(i.get("location")),
                    day((String) i.get("start_date")), day((String) i.get("end_date")), null);
        }
        for (Map<String, Object> t : (List<Map<String, Object>>) root.get("trip_sets")) {
            TripSet set = new TripSet();
            set.code = (String) t.get("code");
            set.description = (String) t.get("description");
            set.agent = (Map<String, Object>) t.get("agent");
            set.owner = (Map<String, Object>) t.get("owner");
            for (Map<String, Object> m : (List<Map<String, Object>>) t.get("templates")) {
                Template tt = new Template();
                tt.location = num(m.get("location"));
                tt.start = day((String) m.get("start_date"));
                tt.end = day((String) m.get("end_date"));
                set.templates.add(tt);
            }
            tripSets.put(set.code, set);
            Object logo = ((Map<String, Object>) set.owner.get("branding")).get("logo_url");
            if (logo != null && logo.toString().startsWith(HOST)) media.put(logo.toString().substring(HOST.length()), picture(set.code, 48, 48));
        }
    }

    /** "+N" in the data file is N days from today; anything else is a yyyy-MM-dd date. */
    static LocalDate day(String s) {
        return s.startsWith("+") ? LocalDate.now().plusDays(Long.parseLong(s.substring(1))) : LocalDate.parse(s);
    }

    static long num(Object o) {
        if (o == null) return 0;
        if (o instanceof Number) return ((Number) o).longValue();
        String s = o.toString().trim();
        return s.isEmpty() ? 0 : (long) Double.parseDouble(s);
    }

    static Instant now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS);
    }

    /** A small one-colour PNG with a colour taken from the name: the pictures the stand-in serves. */
    static byte[] picture(String name, int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < w; x++) for (int y = 0; y < h; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * The share picture: the user's name, then one row per trip with the place's colour, name and
     * dates; the same rows go in the PNG's "Description" text.
     */
    byte[] tripsPicture(User u, List<Itinerary> trips) {
        int rowHeight = 48, width = 600, height = 64 + rowHeight * trips.size();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 24));
        g.drawString(u.firstName + "'s trips", 16, 40);
        g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 20));
        StringBuilder text = new StringBuilder();
        int y = 64;
        for (Itinerary i : trips) {
            Location l = locations.get(i.location);
            String row = l.shortName + ", " + i.start + " - " + i.end;
            text.append(text.length() == 0 ? "" : "\n").append(row);
            g.setColor(new Color(Color.HSBtoRGB((l.shortName.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
            g.fillRect(16, y + 8, 32, 32);
            g.setColor(Color.DARK_GRAY);
            g.drawString(row, 64, y + 32);
            y += rowHeight;
        }
        g.dispose();
        try {
            javax.imageio.ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
            javax.imageio.ImageTypeSpecifier type = javax.imageio.ImageTypeSpecifier.createFromRenderedImage(image);
            javax.imageio.metadata.IIOMetadata meta = writer.getDefaultImageMetadata(type, null);
            javax.imageio.metadata.IIOMetadataNode entry = new javax.imageio.metadata.IIOMetadataNode("TextEntry");
            entry.setAttribute("keyword", "Description");
            entry.setAttribute("value", text.toString());
            javax.imageio.metadata.IIOMetadataNode textNode = new javax.imageio.metadata.IIOMetadataNode("Text");
            textNode.appendChild(entry);
            javax.imageio.metadata.IIOMetadataNode root = new javax.imageio.metadata.IIOMetadataNode("javax_imageio_1.0");
            root.appendChild(textNode);
            meta.mergeTree("javax_imageio_1.0", root);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (javax.imageio.stream.ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
                writer.setOutput(ios);
                writer.write(new javax.imageio.IIOImage(image, null, meta));
            }
            writer.dispose();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    User newUser(String accessToken) {
        User u = new User();
        u.id = nextUser++;
        u.accessToken = accessToken;
        u.profileImage = HOST + "/media/users/" + u.id + ".png";
        media.put("/media/users/" + u.id + ".png", picture(accessToken, 64, 64));
        users.put(u.id, u);
        return u;
    }

    User userByAccessToken(String accessToken) {
        for (User u : users.values()) if (u.accessToken.equals(accessToken)) return u;
        return null;
    }

    /** Sign-in: the access token names the person; a token not seen before makes a new user from its name. */
    User signIn(String accessToken) {
        User u = userByAccessToken(accessToken);
        if (u == null) {
            u = newUser(accessToken);
            String name = accessToken.replaceAll("[-_]?token$", "").replaceAll("[^A-Za-z0-9]", " ").trim();
            if (name.isEmpty()) name = "user" + u.id;
            String[] parts = name.split(" +", 2);
            u.username = name.replace(' ', '.').toLowerCase() + (userByUsername(name) != null ? u.id : "");
            u.firstName = Character.toUpperCase(parts[0].charAt(0)) + parts[0].substring(1);
            u.lastName = parts.length > 1 ? Character.toUpperCase(parts[1].charAt(0)) + parts[1].substring(1) : "";
            u.email = u.username + "@mail.example";
            u.citate = "";
            for (String other : friendsOfNewUsers) {
                User f = userByAccessToken(other);
                if (f != null) befriend(u.id, f.id);
            }
        }
        return u;
    }

    User userByUsername(String name) {
        for (User u : users.values()) if (name.equalsIgnoreCase(u.username)) return u;
        return null;
    }

    String newSession(User u) {
        String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(u.id * 7919 + nextSession++);
        sessions.put(token, u.id);
        return token;
    }

    void befriend(long a, long b) {
        friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
        friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
    }

    Set<Long> friendsOf(long user) {
        return friends.getOrDefault(user, new LinkedHashSet<>());
    }

    Itinerary addItinerary(long user, long location, LocalDate start, LocalDate end, String tripSet) {
        Itinerary i = new Itinerary();
        i.id = nextItinerary++;
        i.user = user;
        i.location = location;
        i.start = start;
        i.end = end;
        i.tripSet = tripSet;
        itineraries.put(i.id, i);
        return i;
    }

    /**
     * The itinerary of this user that shares a night with [start, end], other than {@code except}:
     * a trip may begin on the day another ends, and one-day trips may share a day (the calendar shows both).
     */
    Itinerary overlapping(long user, LocalDate start, LocalDate end, long except) {
        for (Itinerary i : itineraries.values()) {
            if (i.user == user && i.id != except && i.start.isBefore(end) && start.isBefore(i.end)) return i;
        }
        return null;
    }

    List<Itinerary> itinerariesOf(long user) {
        List<Itinerary> list = new ArrayList<>();
        for (Itinerary i : itineraries.values()) if (i.user == user) list.add(i);
        list.sort((a, b) -> a.start.compareTo(b.start));
        return list;
    }

    /** The city a location belongs to (itself for a city). */
    long cityOf(long location) {
        Location l = locations.get(location);
        return l == null || l.city == 0 ? location : l.city;
    }

    // ---- rendering ----

    Map<String, Object> user(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("url", HOST + "/api/users/" + u.id);
        m.put("username", u.username);
        m.put("email", u.email);
        m.put("first_name", u.firstName);
        m.put("last_name", u.lastName);
        m.put("profile_image", u.profileImage);
        m.put("profile_image_thumbnail", u.profileImage);
        m.put("phone_number", null);
        m.put("about_me", u.citate);
        return m;
    }

    /** The signed-in or looked-up person: the LoginItem fields. */
    Map<String, Object> profile(User u) {
        Map<String, Object> m = user(u);
        Location home = locations.get(u.homeLocation);
        m.put("home_location", home == null ? null : location(home));
        m.put("citate", u.citate);
        LocalDate today = LocalDate.now();
        int past = 0, expected = 0;
        for (Itinerary i : itinerariesOf(u.id)) {
            if (i.end.isBefore(today)) past++;
            else expected++;
        }
        Map<String, Object> stats = new LinkedHashMap<>();
        stats.put("past_itineraries", past);
        stats.put("friends", friendsOf(u.id).size());
        stats.put("expected_itineraries", expected);
        m.put("statistics", stats);
        return m;
    }

    Map<String, Object> location(Location l) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", l.id);
        m.put("short_name", l.shortName);
        m.put("full_name", l.fullName);
        m.put("latitude", l.latitude);
        m.put("longitude", l.longitude);
        m.put("parent_location", l.parent);
        m.put("city", l.city);
        m.put("place_id", l.placeId);
        Map<String, Object> images = new LinkedHashMap<>();
        // a Google place's pictures come through the itinerary host, which wants the user's token
        String host = l.placeId == null ? HOST : PLACE_IMAGE_HOST;
        images.put("image_1280x720", host + "/media/locations/" + l.id + "_1280x720.png");
        images.put("image_300x300", host + "/media/locations/" + l.id + "_300x300.png");
        m.put("images", images);
        return m;
    }

    Map<String, Object> tripSet(TripSet t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", t.code);
        m.put("agent", t.agent);
        m.put("owner", t.owner);
        m.put("description", t.description);
        return m;
    }

    Map<String, Object> itinerary(Itinerary i) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", i.id);
        m.put("url", HOST + "/api/itinerary/" + i.id + "/");
        m.put("user", user(users.get(i.user)));
        m.put("location", location(locations.get(i.location)));
        m.put("start_date", i.start.toString());
        m.put("end_date", i.end.toString());
        m.put("trip_set", i.tripSet == null ? null : tripSet(tripSets.get(i.tripSet)));
        m.put("description", i.description == null ? "" : i.description);
        m.put("extra", matchExtra(i));
        return m;
    }

    /** Friends at the same city on meeting dates (match), there on other dates (miss), living there (live_here). */
    List<Long> matchUsers(Itinerary i, String kind) {
        Set<Long> found = new LinkedHashSet<>();
        long city = cityOf(i.location);
        for (long f : friendsOf(i.user)) {
            if (kind.equals("live_here")) {
                User u = users.get(f);
                if (u.homeLocation != 0 && cityOf(u.homeLocation) == city) found.add(f);
                continue;
            }
            for (Itinerary o : itinerariesOf(f)) {
                if (cityOf(o.location) != city) continue;
                boolean meet = !o.start.isAfter(i.end) && !i.start.isAfter(o.end);
                if (kind.equals("matches") == meet) found.add(f);
            }
        }
        if (kind.equals("misses")) {
            Set<Long> met = new HashSet<>(matchUsers(i, "matches"));
            found.removeAll(met);
        }
        return new ArrayList<>(found);
    }

    Map<String, Object> matchExtra(Itinerary i) {
        Map<String, Object> m = new LinkedHashMap<>();
        List<Long> match = matchUsers(i, "matches");
        m.put("match", match.size());
        m.put("miss", matchUsers(i, "misses").size());
        m.put("live_here", matchUsers(i, "live_here").size());
        m.put("ids", match);
        return m;
    }

    /** A member of a room, with the per-room flags. */
    Map<String, Object> member(Room r, User u) {
        Map<String, Object> m = user(u);
        m.put("is_admin", r.admin == u.id);
        m.put("is_blocked", false);
        return m;
    }

    Map<String, Object> message(Message msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", msg.id);
        m.put("url", HOST + "/api/rooms/" + msg.room + "/messages/" + msg.id + "/");
        m.put("room", msg.room);
        m.put("author", msg.author == 0 ? null : user(users.get(msg.author)));
        m.put("client_id", msg.clientId);
        m.put("text", msg.text);
        m.put("created_at", msg.created.toString());
        m.put("is_system", msg.system);
        Room r = rooms.get(msg.room);
        boolean seen = false;
        if (r != null) {
            for (Map.Entry<Long, Instant> e : r.readTo.entrySet()) {
                if (e.getKey() != msg.author && !e.getValue().isBefore(msg.created)) seen = true;
            }
        }
        m.put("status", seen ? 3 : 0);
        return m;
    }

    int unread(Room r, long viewer) {
        Instant read = r.readTo.get(viewer);
        int n = 0;
        for (Message msg : r.messages) {
            if (msg.author != viewer && (read == null || msg.created.isAfter(read))) n++;
        }
        return n;
    }

    /** The room's name, or for a one-to-one room the other person's name. */
    String roomTitle(Room r, long viewer) {
        if (r.name != null && !r.name.isEmpty()) return r.name;
        StringBuilder b = new StringBuilder();
        for (long s : r.subscribers) {
            if (s != viewer) b.append(users.get(s).firstName).append(' ').append(users.get(s).lastName).append(' ');
        }
        return b.toString().trim();
    }

    /** A room as the viewer sees it. */
    Map<String, Object> room(Room r, long viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", r.id);
        m.put("url", HOST + "/api/rooms/" + r.id + "/");
        m.put("name", r.oneToOne ? roomTitle(r, viewer) : r.name);
        m.put("image", r.image);
        m.put("is_private", r.isPrivate);
        m.put("is_one_to_one", r.oneToOne);
        m.put("created_at", r.created.toString());
        m.put("updated_at", r.updated.toString());
        m.put("admin", r.admin == 0 ? null : user(users.get(r.admin)));
        m.put("is_admin", r.admin == viewer);
        m.put("is_muted", r.muted.contains(viewer));
        m.put("is_blocked", false);
        List<Object> subs = new ArrayList<>();
        for (long s : r.subscribers) subs.add(member(r, users.get(s)));
        m.put("subscribers", subs);
        Map<String, Object> extra = new LinkedHashMap<>();
        Message last = r.messages.isEmpty() ? null : r.messages.get(r.messages.size() - 1);
        extra.put("last_message", last == null ? null : message(last));
        extra.put("new_messages", unread(r, viewer));
        extra.put("is_muted", r.muted.contains(viewer));
        m.put("extra", extra);
        m.put("last_message", last == null ? null : message(last));
        return m;
    }
}
