// Stand-in for the app's backend server (not the real backend): the REST resources under /api/ and the
// pictures under /media/ and /static/, answered from what Store holds. One method per resource.
package com.zenratec.loom.stub;

import com.zenratec.loom.stub.Store.Device;
import com.zenratec.loom.stub.Store.Itinerary;
import com.zenratec.loom.stub.Store.Location;
import com.zenratec.loom.stub.Store.Message;
import com.zenratec.loom.stub.Store.Room;
import com.zenratec.loom.stub.Store.Template;
import com.zenratec.loom.stub.Store.TripSet;
import com.zenratec.loom.stub.Store.User;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.QueryStringDecoder;

@ChannelHandler.Sharable
class Api extends ChannelInboundHandlerAdapter {

    /** An answer: a status and a JSON body, or raw bytes. */
    static class Reply extends RuntimeException {
        final int status;
        final Object body;
        byte[] raw;
        String type = "application/json";

        Reply(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    static Reply detail(int status, String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("detail", text);
        return new Reply(status, m);
    }

    static Reply nonField(String text) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("non_field_errors", java.util.Collections.singletonList(text));
        return new Reply(400, m);
    }

    static Reply notFound() {
        return detail(404, "Not found.");
    }

    /** One request: method, path split in parts, query, body, the signed-in user. */
    class Req {
        final String method, path, base;
        final String[] parts;
        final Map<String, List<String>> query;
        final String bodyText;
        final String authorization;
        User user;

        Req(FullHttpRequest r, boolean https) {
            // a PATCH the client can't send goes out as a POST naming it in X-HTTP-Method-Override
            method = r.headers().get("X-HTTP-Method-Override", r.method().name());
            QueryStringDecoder d = new QueryStringDecoder(r.uri());
            path = d.path();
            query = d.parameters();
            String p = path.replaceAll("^/+|/+$", "");
            parts = p.split("/");
            String host = r.headers().get(HttpHeaderNames.HOST, "api.service.example");
            base = (https ? "https://" : "http://") + host;
            bodyText = r.content().toString(StandardCharsets.UTF_8);
            authorization = r.headers().get(HttpHeaderNames.AUTHORIZATION);
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> body() {
            if (bodyText.trim().isEmpty()) return new LinkedHashMap<>();
            try {
                Object o = Store.JSON.readValue(bodyText, Object.class);
                if (o instanceof Map) return (Map<String, Object>) o;
            } catch (Exception e) {
                // falls through to the 400 below
            }
            throw detail(400, "JSON parse error.");
        }

        User auth() {
            String t = authorization == null ? "" : authorization.trim();
            if (!t.startsWith("Token ")) throw detail(401, "Authentication credentials were not provided.");
            Long id = store.sessions.get(t.substring(6).trim());
            if (id == null) throw detail(401, "Invalid token.");
            return user = store.users.get(id);
        }

        boolean is(String m) {
            return method.equals(m);
        }

        String part(int i) {
            return i < parts.length ? parts[i] : null;
        }

        /** {count, next, previous, results} with page_size (a number or "all", default 10) and page. */
        Map<String, Object> page(List<?> items) {
            String size = q("page_size");
            int per = size == null ? 10 : size.equals("all") ? Math.max(items.size(), 1) : Math.max(1, Integer.parseInt(size));
            int page = q("page") == null ? 1 : Math.max(1, Integer.parseInt(q("page")));
            int from = Math.min((page - 1) * per, items.size()), to = Math.min(from + per, items.size());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("count", items.size());
            m.put("next", to < items.size() ? link(page + 1) : null);
            m.put("previous", page > 1 ? link(page - 1) : null);
            m.put("results", new ArrayList<>(items.subList(from, to)));
            return m;
        }

        String link(int page) {
            StringBuilder b = new StringBuilder(base).append(path).append("?");
            for (Map.Entry<String, List<String>> e : query.entrySet()) {
                if (e.getKey().equals("page")) continue;
                for (String v : e.getValue()) b.append(enc(e.getKey())).append('=').append(enc(v)).append('&');
            }
            return b.append("page=").append(page).toString();
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("%2C", ",");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    final Store store;
    final boolean https;
    final ChatSocket chat;

    Api(Store store, ChatSocket chat, boolean https) {
        this.store = store;
        this.chat = chat;
        this.https = https;
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) {
        if (!(msg instanceof FullHttpRequest)) {
            ctx.fireChannelRead(msg);
            return;
        }
        FullHttpRequest request = (FullHttpRequest) msg;
        String path = new QueryStringDecoder(request.uri()).path();
        boolean file = path.startsWith("/media/") || path.startsWith("/static/");
        if (!path.startsWith("/api/") && !file) {
            ctx.fireChannelRead(msg);
            return;
        }
        Reply reply;
        try {
            Req req = new Req(request, https);
            synchronized (store) {
                reply = file ? media(req) : route(req);
            }
        } catch (Reply r) {
            reply = r;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = detail(e instanceof NumberFormatException || e instanceof java.time.DateTimeException ? 400 : 500,
                    String.valueOf(e.getMessage()));
        }
        boolean keepAlive = HttpUtil.isKeepAlive(request);
        request.release();
        byte[] bytes = reply.raw;
        if (bytes == null && reply.body != null) {
            try {
                bytes = Store.JSON.writeValueAsBytes(reply.body);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        if (bytes == null) bytes = new byte[0];
        FullHttpResponse res = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1,
                HttpResponseStatus.valueOf(reply.status), Unpooled.wrappedBuffer(bytes));
        if (reply.status != 204) res.headers().set(HttpHeaderNames.CONTENT_TYPE, reply.type);
        res.headers().set(HttpHeaderNames.CONTENT_LENGTH, bytes.length);
        if (keepAlive) {
            ctx.writeAndFlush(res);
        } else {
            ctx.writeAndFlush(res).addListener(ChannelFutureListener.CLOSE);
        }
    }

    Reply media(Req req) {
        byte[] bytes = store.media.get(req.path);
        if (bytes == null) throw notFound();
        Reply r = new Reply(200, null);
        r.raw = bytes;
        r.type = req.path.endsWith(".png") ? "image/png" : "image/jpeg";
        return r;
    }

    Reply route(Req req) {
        String res = req.part(1);
        if ("auth".equals(res) && "login".equals(req.part(2))) return login(req);
        req.auth();
        if (res == null) throw notFound();
        switch (res) {
            case "auth":
                return logout(req);
            case "notification":
                return device(req);
            case "users":
                return users(req);
            case "friends":
                return friends(req);
            case "friends-location":
                return friendsLocation(req);
            case "itinerary":
                return itinerary(req);
            case "itinerary-matches":
                return matches(req);
            case "location":
            case "popular_location":
            case "google_search":
                return places(req);
            case "trip-sets":
                return tripSets(req);
            case "rooms":
                return rooms(req);
            default:
                throw notFound();
        }
    }

    // ---- auth, devices ----

    /** POST /api/auth/login/facebook/ {"access_token"}: the person that token names, with a session token. */
    Reply login(Req req) {
        if (!req.is("POST")) throw detail(405, "Method \"" + req.method + "\" not allowed.");
        Object token = req.body().get("access_token");
        if (token == null || token.toString().trim().isEmpty()) throw nonField("No access token given.");
        User u = store.signIn(token.toString().trim());
        Map<String, Object> m = store.profile(u);
        m.put("token", store.newSession(u));
        return new Reply(200, m);
    }

    /** /api/auth/logout/ (any verb): ends the session of the token sent. */
    Reply logout(Req req) {
        if (!"logout".equals(req.part(2))) throw notFound();
        store.sessions.remove(req.authorization.trim().substring(6).trim());
        return req.is("DELETE") ? new Reply(204, null) : detail(200, "Successfully logged out.");
    }

    /** POST /api/notification/device/gcm/ {"registration_id", "device_id"}. */
    Reply device(Req req) {
        if (!"device".equals(req.part(2)) || !"gcm".equals(req.part(3))) throw notFound();
        if (req.is("GET")) {
            List<Object> list = new ArrayList<>();
            for (Device d : store.devices.values()) if (d.user == req.user.id) list.add(device(d));
            return new Reply(200, req.page(list));
        }
        if (!req.is("POST")) throw detail(405, "Method \"" + req.method + "\" not allowed.");
        Map<String, Object> body = req.body();
        Object reg = body.get("registration_id");
        if (reg == null || reg.toString().isEmpty()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("registration_id", java.util.Collections.singletonList("This field is required."));
            throw new Reply(400, m);
        }
        Device d = null;
        for (Device o : store.devices.values()) if (o.registrationId.equals(reg.toString())) d = o;
        if (d == null) {
            d = new Device();
            d.id = store.nextDevice++;
            store.devices.put(d.id, d);
        }
        d.user = req.user.id;
        d.registrationId = reg.toString();
        d.deviceId = body.get("device_id") == null ? null : body.get("device_id").toString();
        return new Reply(201, device(d));
    }

    Map<String, Object> device(Device d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d.id);
        m.put("registration_id", d.registrationId);
        m.put("device_id", d.deviceId);
        m.put("active", true);
        return m;
    }

    // ---- users, friends ----

    Reply users(Req req) {
        String id = req.part(2);
        if (id == null) {
            List<Object> list = new ArrayList<>();
            for (User u : store.users.values()) list.add(store.user(u));
            return new Reply(200, req.page(list));
        }
        User u = id.equals("me") ? req.user : store.users.get(Store.num(id));
        if (u == null) throw notFound();
        if ("itineraries".equals(req.part(3))) return userItineraries(req, u);
        if (req.is("PATCH") || req.is("PUT")) {
            if (u != req.user) throw detail(403, "You do not have permission to perform this action.");
            Map<String, Object> body = req.body();
            if (body.containsKey("first_name") && String.valueOf(body.get("first_name")).trim().isEmpty()) {
                throw new Reply(400, java.util.Collections.singletonMap("first_name", java.util.Collections.singletonList("This field may not be blank.")));
            }
            if (body.containsKey("first_name")) u.firstName = String.valueOf(body.get("first_name"));
            if (body.containsKey("last_name")) u.lastName = String.valueOf(body.get("last_name"));
            if (body.containsKey("citate")) u.citate = String.valueOf(body.get("citate"));
            if (body.get("home_location_place_id") != null) {
                u.homeLocation = placeOrLocation(body.get("home_location_place_id").toString()).id;
            } else if (body.get("home_location_id") != null) {
                Location l = store.locations.get(Store.num(body.get("home_location_id")));
                if (l == null) throw nonField("Unknown location.");
                u.homeLocation = l.id;
            }
            if (body.get("profile_image") != null) {
                u.profileImage = saveImage(body.get("profile_image").toString(), "users/" + u.id);
            }
        } else if (!req.is("GET")) {
            throw detail(405, "Method \"" + req.method + "\" not allowed.");
        }
        return new Reply(200, store.profile(u));
    }

    /** A data: URL is stored and served under /media/; any other value is kept as the link it is. */
    String saveImage(String value, String name) {
        if (!value.startsWith("data:")) return value;
        int comma = value.indexOf(',');
        byte[] bytes = Base64.getMimeDecoder().decode(value.substring(comma + 1));
        String path = "/media/" + name + "-" + System.nanoTime() + (value.startsWith("data:image/png") ? ".png" : ".jpg");
        store.media.put(path, bytes);
        return Store.HOST + path;
    }

    /** A Google place id, or a location id, or a location's name. */
    Location placeOrLocation(String key) {
        for (Location l : store.locations.values()) {
            if (key.equals(l.placeId) || key.equals(String.valueOf(l.id)) || key.equalsIgnoreCase(l.shortName)) return l;
        }
        throw nonField("Unknown place.");
    }

    /** /api/users/{id}/itineraries/?date=M,YYYY,N: the user's itineraries in the N months from M/YYYY (is_past=false: not ended). */
    Reply userItineraries(Req req, User u) {
        LocalDate from = LocalDate.MIN, to = LocalDate.MAX;
        if (req.q("date") != null) {
            String[] d = req.q("date").split(",");
            YearMonth start = YearMonth.of(Integer.parseInt(d[1].trim()), Integer.parseInt(d[0].trim()));
            int months = d.length > 2 ? Integer.parseInt(d[2].trim()) : 1;
            from = start.atDay(1);
            to = start.plusMonths(months - 1).atEndOfMonth();
        }
        if ("false".equals(req.q("is_past")) && from.isBefore(LocalDate.now())) from = LocalDate.now();
        List<Object> list = new ArrayList<>();
        for (Itinerary i : store.itinerariesOf(u.id)) {
            if (!i.start.isAfter(to) && !i.end.isBefore(from)) list.add(store.itinerary(i));
        }
        return new Reply(200, req.page(list));
    }

    /** GET /api/friends/: the signed-in user's friends, each with their coming itineraries. */
    Reply friends(Req req) {
        List<Object> list = new ArrayList<>();
        for (long f : store.friendsOf(req.user.id)) list.add(friend(store.users.get(f)));
        return new Reply(200, req.page(list));
    }

    /** Coming itineraries a friend comes with; the rest are at extra.next (/api/users/{id}/itineraries/, page 2 on). */
    static final int FRIEND_TRIPS = 3;

    Map<String, Object> friend(User u) {
        Map<String, Object> m = store.profile(u);
        List<Object> coming = new ArrayList<>();
        for (Itinerary i : store.itinerariesOf(u.id)) if (!i.end.isBefore(LocalDate.now())) coming.add(store.itinerary(i));
        Map<String, Object> extra = new LinkedHashMap<>();
        extra.put("results", new ArrayList<>(coming.subList(0, Math.min(FRIEND_TRIPS, coming.size()))));
        extra.put("next", coming.size() <= FRIEND_TRIPS ? null
                : Store.HOST + "/api/users/" + u.id + "/itineraries/?is_past=false&page_size=" + FRIEND_TRIPS + "&page=2");
        m.put("extra", extra);
        return m;
    }

    /** /api/friends-location/?date=M,YYYY (friends' itineraries that month) and count_for_month/?month&year. */
    Reply friendsLocation(Req req) {
        if ("count_for_month".equals(req.part(2))) {
            YearMonth month = YearMonth.of(Integer.parseInt(req.q("year")), Integer.parseInt(req.q("month")));
            List<Object> counts = new ArrayList<>();
            for (int k = 0; k < 12; k++) {
                YearMonth ym = month.plusMonths(k);
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("month", ym.getMonthValue());
                c.put("year", ym.getYear());
                c.put("count", friendItineraries(req.user, ym).size());
                counts.add(c);
            }
            return new Reply(200, counts);
        }
        YearMonth month = YearMonth.now();
        if (req.q("date") != null) {
            String[] d = req.q("date").split(",");
            month = YearMonth.of(Integer.parseInt(d[1].trim()), Integer.parseInt(d[0].trim()));
        }
        List<Object> list = new ArrayList<>();
        for (Itinerary i : friendItineraries(req.user, month)) list.add(store.itinerary(i));
        return new Reply(200, req.page(list));
    }

    List<Itinerary> friendItineraries(User u, YearMonth month) {
        List<Itinerary> list = new ArrayList<>();
        for (long f : store.friendsOf(u.id)) {
            for (Itinerary i : store.itinerariesOf(f)) {
                if (!i.start.isAfter(month.atEndOfMonth()) && !i.end.isBefore(month.atDay(1))) list.add(i);
            }
        }
        return list;
    }

    // ---- itineraries ----

    Reply itinerary(Req req) {
        String id = req.part(2);
        if ("share-picture".equals(id)) return sharePicture(req);
        if (id == null) {
            if (req.is("POST")) {
                Itinerary i = saveItinerary(req, null);
                return new Reply(201, store.itinerary(i));
            }
            return new Reply(200, req.page(ownItineraries(req)));
        }
        Itinerary i = store.itineraries.get(Store.num(id));
        if (i == null || i.user != req.user.id) throw notFound();
        if (req.is("DELETE")) {
            store.itineraries.remove(i.id);
            return new Reply(204, null);
        }
        if (req.is("PUT") || req.is("PATCH")) saveItinerary(req, i);
        return new Reply(200, store.itinerary(i));
    }

    /**
     * PATCH /api/itinerary/share-picture/ {"itinerary_ids"}: draws the user's picked trips (place and
     * dates, one row each) on one picture, serves it under /media/shares/ and answers {"image_url"}.
     */
    Reply sharePicture(Req req) {
        if (!req.is("PATCH")) throw detail(405, "Method \"" + req.method + "\" not allowed.");
        Object ids = req.body().get("itinerary_ids");
        if (!(ids instanceof List) || ((List<?>) ids).isEmpty()) throw detail(400, "Pick at least one itinerary.");
        List<Itinerary> trips = new ArrayList<>();
        for (Object o : (List<?>) ids) {
            Itinerary i = store.itineraries.get(Store.num(o));
            if (i == null || i.user != req.user.id) throw detail(400, "Unknown itinerary " + o + ".");
            trips.add(i);
        }
        String path = "/media/shares/" + req.user.id + "-" + System.nanoTime() + ".png";
        store.media.put(path, store.tripsPicture(req.user, trips));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("image_url", Store.HOST + path);
        return new Reply(200, m);
    }

    List<Object> ownItineraries(Req req) {
        String past = req.q("is_past");
        String only = req.q("id");
        List<Object> list = new ArrayList<>();
        for (Itinerary i : store.itinerariesOf(req.user.id)) {
            boolean isPast = i.end.isBefore(LocalDate.now());
            if (past != null && isPast != Boolean.parseBoolean(past)) continue;
            if (only != null && i.id != Store.num(only)) continue;
            list.add(store.itinerary(i));
        }
        return list;
    }

    /** {"location_id"|"google_place", "start_date", "end_date", "description"}: 400 when dates clash with another. */
    Itinerary saveItinerary(Req req, Itinerary i) {
        Map<String, Object> body = req.body();
        long location = i == null ? 0 : i.location;
        if (body.get("google_place") != null) {
            location = placeOrLocation(body.get("google_place").toString()).id;
        } else if (body.get("location_id") != null) {
            Location l = store.locations.get(Store.num(body.get("location_id")));
            if (l == null) throw nonField("Unknown location.");
            location = l.id;
        }
        if (location == 0) throw nonField("A location is required.");
        LocalDate start = body.get("start_date") != null ? LocalDate.parse(body.get("start_date").toString()) : i == null ? null : i.start;
        LocalDate end = body.get("end_date") != null ? LocalDate.parse(body.get("end_date").toString()) : i == null ? null : i.end;
        if (start == null || end == null) throw nonField("Start and end dates are required.");
        if (end.isBefore(start)) throw nonField("The end date is before the start date.");
        Itinerary clash = store.overlapping(req.user.id, start, end, i == null ? 0 : i.id);
        if (clash != null) {
            throw nonField("You already have an itinerary in " + store.locations.get(clash.location).shortName
                    + " from " + clash.start + " to " + clash.end + ".");
        }
        if (i == null) i = store.addItinerary(req.user.id, location, start, end, null);
        i.location = location;
        i.start = start;
        i.end = end;
        if (body.containsKey("description")) i.description = (String) body.get("description");
        return i;
    }

    /** /api/itinerary-matches/ (own itineraries with their match counts) and /{id}/matches|misses|live_here/. */
    Reply matches(Req req) {
        String id = req.part(2);
        if (id == null) return new Reply(200, req.page(ownItineraries(req)));
        Itinerary i = store.itineraries.get(Store.num(id));
        if (i == null || i.user != req.user.id) throw notFound();
        String kind = req.part(3);
        if (kind == null) return new Reply(200, store.itinerary(i));
        if (!kind.equals("matches") && !kind.equals("misses") && !kind.equals("live_here")) throw notFound();
        List<Object> list = new ArrayList<>();
        for (long u : store.matchUsers(i, kind)) list.add(friend(store.users.get(u)));
        return new Reply(200, req.page(list));
    }

    // ---- places ----

    /**
     * /api/location/?is_city=true&search=, /api/popular_location/?search=, /api/google_search/?search= (places)
     * and /api/google_search/near/?location=lat,lng (places nearest first).
     */
    Reply places(Req req) {
        String kind = req.part(1);
        String search = req.q("search") != null ? req.q("search") : req.q("q");
        if (search != null) search = search.replace("\\/", "/").replaceAll("^\"|\"$", "").trim().toLowerCase();
        String id = kind.equals("location") ? req.part(2) : null;
        if (id != null) {
            Location l = store.locations.get(Store.num(id));
            if (l == null) throw notFound();
            return new Reply(200, store.location(l));
        }
        List<Location> found = new ArrayList<>();
        for (Location l : store.locations.values()) {
            if (kind.equals("popular_location") && !l.popular) continue;
            if (kind.equals("google_search") && l.placeId == null) continue;
            if ("true".equals(req.q("is_city")) && !l.isCity) continue;
            // the text begins a word of the name: the A-Z index searches by a single letter
            if (search != null && !search.isEmpty() && !(" " + l.fullName.toLowerCase()).contains(" " + search)) continue;
            found.add(l);
        }
        if (kind.equals("google_search") && "near".equals(req.part(2)) && req.q("location") != null) {
            String[] ll = req.q("location").split(",");
            double lat = Double.parseDouble(ll[0]), lng = Double.parseDouble(ll[1]);
            found.sort((a, b) -> Double.compare(dist(a, lat, lng), dist(b, lat, lng)));
        }
        List<Object> list = new ArrayList<>();
        for (Location l : found) list.add(store.location(l));
        return new Reply(200, req.page(list));
    }

    static double dist(Location l, double lat, double lng) {
        double dLat = l.latitude - lat, dLng = (l.longitude - lng) * Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLng * dLng;
    }

    // ---- trip sets ----

    /** GET /api/trip-sets/{code}/ and POST /api/trip-sets/{code}/apply/ (the set's trips become the user's itineraries). */
    Reply tripSets(Req req) {
        String code = req.part(2) == null ? "" : decode(req.part(2).replace("+", "%2B"));
        TripSet t = null;
        for (TripSet s : store.tripSets.values()) {
            if (s.code.replace(" ", "").equalsIgnoreCase(code.replace(" ", ""))) t = s;
        }
        if (t == null) throw detail(404, "No trip set has the code " + code + ".");
        if ("apply".equals(req.part(3))) {
            if (!req.is("POST")) throw detail(405, "Method \"" + req.method + "\" not allowed.");
            if (t.appliedBy.contains(req.user.id)) throw detail(400, "This code was already applied.");
            for (Template tt : t.templates) {
                Itinerary clash = store.overlapping(req.user.id, tt.start, tt.end, 0);
                if (clash != null) {
                    throw nonField("These trips meet your itinerary in " + store.locations.get(clash.location).shortName
                            + " from " + clash.start + " to " + clash.end + ".");
                }
            }
            List<Object> made = new ArrayList<>();
            for (Template tt : t.templates) {
                Itinerary i = store.addItinerary(req.user.id, tt.location, tt.start, tt.end, t.code);
                i.description = t.description;
                made.add(store.itinerary(i));
            }
            t.appliedBy.add(req.user.id);
            return new Reply(201, made);
        }
        Map<String, Object> m = store.tripSet(t);
        m.put("was_applied", t.appliedBy.contains(req.user.id));
        List<Object> templates = new ArrayList<>();
        LocalDate first = null, last = null;
        for (Template tt : t.templates) {
            Map<String, Object> x = new LinkedHashMap<>();
            x.put("location", store.location(store.locations.get(tt.location)));
            x.put("start_date", tt.start.toString());
            x.put("end_date", tt.end.toString());
            List<Object> meets = new ArrayList<>();
            for (Itinerary i : store.itinerariesOf(req.user.id)) {
                if (!i.start.isAfter(tt.end) && !tt.start.isAfter(i.end)) meets.add(store.locations.get(i.location).shortName);
            }
            x.put("intersection", meets);
            templates.add(x);
            if (first == null || tt.start.isBefore(first)) first = tt.start;
            if (last == null || tt.end.isAfter(last)) last = tt.end;
        }
        m.put("trip_templates", templates);
        m.put("start_date", first == null ? null : first.toString());
        m.put("end_date", last == null ? null : last.toString());
        return new Reply(200, m);
    }

    // ---- rooms, messages ----

    Reply rooms(Req req) {
        String id = req.part(2);
        long me = req.user.id;
        if (id == null || id.equals("search")) {
            if (req.is("POST") && id == null) return createRoom(req);
            String q = id == null ? null : req.q("q");
            List<Room> mine = new ArrayList<>();
            for (Room r : store.rooms.values()) {
                if (!r.subscribers.contains(me)) continue;
                if (q != null && !store.roomTitle(r, me).toLowerCase().contains(q.toLowerCase())) continue;
                mine.add(r);
            }
            mine.sort((a, b) -> b.updated.compareTo(a.updated));
            List<Object> list = new ArrayList<>();
            for (Room r : mine) list.add(store.room(r, me));
            return new Reply(200, req.page(list));
        }
        Room r = store.rooms.get(Store.num(id.replace("\"", "")));
        if (r == null || !r.subscribers.contains(me)) throw notFound();
        String sub = req.part(3);
        if (sub == null) {
            if (req.is("PATCH") || req.is("PUT")) updateRoom(req, r);
            else if (!req.is("GET")) throw detail(405, "Method \"" + req.method + "\" not allowed.");
            return new Reply(200, store.room(r, me));
        }
        switch (sub) {
            case "leave":
                leaveRoom(r, me);
                return detail(200, "You left the room.");
            case "mute": {
                if (req.is("GET")) return new Reply(200, muteState(r, me));
                Object muted = req.body().get("is_muted");
                if (muted == null) throw nonField("is_muted is required.");
                if (Boolean.parseBoolean(muted.toString())) r.muted.add(me);
                else r.muted.remove(me);
                return new Reply(200, muteState(r, me));
            }
            case "mark-as-read": {
                Object readTo = req.body().get("read_to");
                markAsRead(r, me, readTo == null ? Store.now() : Instant.parse(readTo.toString()));
                return new Reply(200, store.room(r, me));
            }
            case "messages":
                return messages(req, r);
            case "pinned_messages":
                return pinned(req, r);
            default:
                throw notFound();
        }
    }

    Map<String, Object> muteState(Room r, long me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("is_muted", r.muted.contains(me));
        return m;
    }

    Set<Long> ids(Object list) {
        Set<Long> ids = new LinkedHashSet<>();
        if (list instanceof Collection) for (Object o : (Collection<?>) list) ids.add(Store.num(o));
        return ids;
    }

    /** POST /api/rooms/ {"subscriber_ids", "name", "is_private", "image", "is_one_to_one"}. */
    Reply createRoom(Req req) {
        Map<String, Object> body = req.body();
        long me = req.user.id;
        Set<Long> subs = ids(body.get("subscriber_ids"));
        subs.add(me);
        for (long s : subs) if (!store.users.containsKey(s)) throw nonField("Unknown user " + s + ".");
        boolean oneToOne = Boolean.parseBoolean(String.valueOf(body.get("is_one_to_one")));
        if (oneToOne) {
            if (subs.size() != 2) throw nonField("A one-to-one room has two people.");
            for (Room r : store.rooms.values()) {
                if (r.oneToOne && r.subscribers.equals(subs)) return new Reply(200, store.room(r, me));
            }
        } else if (subs.size() < 2) {
            throw nonField("A room needs somebody besides you.");
        }
        Room r = new Room();
        r.id = store.nextRoom++;
        r.oneToOne = oneToOne;
        r.name = oneToOne ? "" : body.get("name") == null ? "" : body.get("name").toString();
        r.isPrivate = oneToOne || Boolean.parseBoolean(String.valueOf(body.get("is_private")));
        r.image = body.get("image") == null ? null : saveImage(body.get("image").toString(), "rooms/" + r.id);
        r.admin = oneToOne ? 0 : me;
        r.created = r.updated = Store.now();
        r.subscribers.addAll(subs);
        store.rooms.put(r.id, r);
        for (long s : subs) if (s != me) chat.toUser(s, "room.added", store.room(r, s));
        return new Reply(201, store.room(r, me));
    }

    /** PATCH {"name"} / {"image"} / {"subscriber_ids"} / {"admin_id"}: the admin sets the members and may hand on the admin role, others may only add. */
    void updateRoom(Req req, Room r) {
        Map<String, Object> body = req.body();
        long me = req.user.id;
        if (body.containsKey("name")) r.name = String.valueOf(body.get("name"));
        if (body.get("image") != null) r.image = saveImage(body.get("image").toString(), "rooms/" + r.id);
        if (body.get("admin_id") != null) {
            long admin = Store.num(body.get("admin_id"));
            if (r.admin != me) throw detail(403, "Only the admin can appoint another admin.");
            if (!r.subscribers.contains(admin)) throw nonField("The new admin must be a member of the room.");
            r.admin = admin;
        }
        Set<Long> removed = new HashSet<>(), added = new HashSet<>();
        if (body.containsKey("subscriber_ids")) {
            if (r.oneToOne) throw nonField("Members of a one-to-one room can't change.");
            Set<Long> wanted = ids(body.get("subscriber_ids"));
            wanted.add(me);
            if (r.admin != 0) wanted.add(r.admin);
            for (long s : wanted) if (!store.users.containsKey(s)) throw nonField("Unknown user " + s + ".");
            for (long s : wanted) if (!r.subscribers.contains(s)) added.add(s);
            if (r.admin == me) for (long s : r.subscribers) if (!wanted.contains(s)) removed.add(s);
            r.subscribers.removeAll(removed);
            r.subscribers.addAll(added);
        }
        r.updated = Store.now();
        for (long s : removed) chat.toUser(s, "room.deleted", store.room(r, s));
        for (long s : r.subscribers) {
            chat.toUser(s, added.contains(s) ? "room.added" : "room.updated", store.room(r, s));
        }
    }

    /** The leaver's own devices drop the room (room.deleted); the others get room.updated, or room.deleted when it ends. */
    void leaveRoom(Room r, long me) {
        chat.toUser(me, "room.deleted", store.room(r, me));
        r.subscribers.remove(me);
        r.muted.remove(me);
        r.readTo.remove(me);
        if (r.subscribers.isEmpty() || r.oneToOne && r.subscribers.size() < 2) {
            store.rooms.remove(r.id);
            for (long s : r.subscribers) chat.toUser(s, "room.deleted", store.room(r, s));
            return;
        }
        if (r.admin == me) r.admin = r.subscribers.iterator().next();
        r.updated = Store.now();
        for (long s : r.subscribers) chat.toUser(s, "room.updated", store.room(r, s));
    }

    void markAsRead(Room r, long me, Instant readTo) {
        Instant old = r.readTo.get(me);
        if (old == null || readTo.isAfter(old)) r.readTo.put(me, readTo);
        Map<String, Object> seen = new LinkedHashMap<>();
        seen.put("room", r.id);
        for (long s : r.subscribers) if (s != me) chat.toUser(s, "room.seen", seen);
    }

    /** /api/rooms/{id}/messages/ GET (newest first; page_size, page, created_after) and POST {"text"}; /{mid}/ GET, DELETE. */
    Reply messages(Req req, Room r) {
        long me = req.user.id;
        String mid = req.part(4);
        if (mid == null) {
            if (req.is("POST")) {
                Object text = req.body().get("text");
                if (text == null || text.toString().isEmpty()) throw nonField("A message needs text.");
                Message m = addMessage(r, me, text.toString(), (String) req.body().get("client_id"));
                chat.messageAdded(r, m, null);
                return new Reply(201, store.message(m));
            }
            Instant after = req.q("created_after") == null || req.q("created_after").isEmpty() ? null : Instant.parse(req.q("created_after").replace(' ', '+'));
            List<Object> list = new ArrayList<>();
            for (int k = r.messages.size() - 1; k >= 0; k--) {
                Message m = r.messages.get(k);
                if (after == null || m.created.isAfter(after)) list.add(store.message(m));
            }
            return new Reply(200, req.page(list));
        }
        Message m = findMessage(r, Store.num(mid));
        if (req.is("DELETE")) {
            if (m.author != me && r.admin != me) throw detail(403, "You do not have permission to perform this action.");
            r.messages.remove(m);
            r.pinned.remove(m.id);
            for (long s : r.subscribers) if (s != me) chat.toUser(s, "message.deleted", store.message(m));
            return new Reply(204, null);
        }
        return new Reply(200, store.message(m));
    }

    Message findMessage(Room r, long id) {
        for (Message m : r.messages) if (m.id == id) return m;
        throw notFound();
    }

    Message addMessage(Room r, long author, String text, String clientId) {
        Message m = new Message();
        m.id = store.nextMessage++;
        m.room = r.id;
        m.author = author;
        m.text = text;
        m.clientId = clientId;
        m.created = Store.now();
        r.messages.add(m);
        r.updated = m.created;
        Instant read = r.readTo.get(author);
        if (read == null || m.created.isAfter(read)) r.readTo.put(author, m.created);
        return m;
    }

    /** /api/rooms/{id}/pinned_messages/ GET; /{mid}/ PUT or POST pins, DELETE unpins. */
    Reply pinned(Req req, Room r) {
        String mid = req.part(4);
        if (mid == null) {
            List<Object> list = new ArrayList<>();
            for (Map.Entry<Long, Instant> e : r.pinned.entrySet()) list.add(pin(findMessage(r, e.getKey()), e.getValue()));
            return new Reply(200, req.page(list));
        }
        Message m = findMessage(r, Store.num(mid));
        if (req.is("DELETE")) {
            if (r.pinned.remove(m.id) == null) throw notFound();
            return new Reply(204, null);
        }
        if (req.is("PUT") || req.is("POST")) {
            if (r.pinned.containsKey(m.id)) throw nonField("This message is already added.");
            r.pinned.put(m.id, Store.now());
            return new Reply(201, pin(m, r.pinned.get(m.id)));
        }
        if (!r.pinned.containsKey(m.id)) throw notFound();
        return new Reply(200, pin(m, r.pinned.get(m.id)));
    }

    Map<String, Object> pin(Message m, Instant when) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("message", store.message(m));
        p.put("pinning_time", when.toString());
        return p;
    }
}
