/*
 * Stand-in for VK's API (https://api.vk.com/method/...), VK's direct login
 * (https://oauth.vk.com/token) and the app's own server (https://api.belratro.local/: update and
 * accounts). Part of the stand-in server started by StandInServer; answers come from stubs/data.
 */
package stub.server;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static stub.server.StandInServer.*;
import static java.net.HttpURLConnection.HTTP_OK;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

/**
 * Answers VK API method calls from the in-memory lists shared through StandInServer, wrapping
 * results in "response" and failures in "error" as VK does, but with no request-rate limit and no
 * check of the scopes the token was granted, both of which VK enforces.
 */
final class VkApi {
    private static final String JSON = "application/json; charset=utf-8";
    /** Minimum top quality for each quality choice (API "hd", site "c[quality]"). */
    private static final int[] QUALITY_STEPS = {0, 480, 720};

    private VkApi() {
    }

    /** An API error: VK's code and message. */
    static final class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static void api(Req r) throws IOException {
        Obj answer;
        try {
            answer = obj("response", call(r, r.path.replaceFirst("^/method/", "")));
        } catch (ApiError e) {
            answer = obj("error", obj("error_code", e.code, "error_msg", e.getMessage()));
        }
        r.send(HTTP_OK, JSON, answer.toString());
    }

    private static Object call(Req r, String method) throws ApiError {
        Obj me = userBy("token", r.param("access_token"));
        if (me == null && !(method.equals("users.get") && r.param("access_token").isEmpty()))
            throw new ApiError(5, "User authorization failed: invalid access_token.");
        long myId = me == null ? 0 : me.num("id"), owner = r.num("owner_id", myId);
        switch (method) {
            case "users.get": {
                String ids = r.param("user_ids").isEmpty() ? String.valueOf(myId) : r.param("user_ids");
                return Arrays.stream(ids.split(",")).map(id -> person(user(Long.parseLong(id.trim())), r.param("fields")))
                        .collect(Collectors.toList());
            }
            case "friends.get":
                return page(r, friendsOf(myId).stream().map(id -> person(user(id), r.param("fields"))));
            case "groups.get":
                return page(r, groups.stream().filter(g -> contains(g.list("members"), myId)).map(g -> obj("id", g.get("id"), "name", g.get("name"))));
            case "audio.get":
                return page(r, tracks.stream().filter(t -> t.num("owner_id") == owner).sorted(order(0)).map(VkApi::audio));
            case "audio.search":
                return page(r, searchTracks(r.param("q"), r.num("sort", 0)).stream().map(VkApi::audio));
            case "audio.getAlbums": case "video.getAlbums": {
                String type = method.substring(0, 5);
                return page(r, albums.stream().filter(a -> a.str("type").equals(type) && a.num("owner_id") == owner)
                        .map(a -> obj("id", a.get("id"), "title", a.get("title"))));
            }
            case "video.get":
                return page(r, videos.stream().filter(v -> v.num("owner_id") == owner).sorted(order(0)).map(VkApi::video));
            case "video.search":
                return page(r, searchVideos(r.param("q"), r.num("sort", 0), r.num("hd", 0), r.param("filters")).stream().map(VkApi::video));
            case "video.delete": {
                long id = r.num("video_id", 0);
                synchronized (StandInServer.class) {
                    // Any owner's video is removed without checking that the caller may manage it,
                    // while VK refuses to delete videos the user does not own or administer.
                    videos = videos.stream().filter(v -> v.num("owner_id") != owner || v.num("id") != id).collect(Collectors.toList());
                }
                return 1;
            }
            default:
                throw new ApiError(3, "Unknown method passed");
        }
    }

    /** The user with the fields asked (sex, bdate) and, when deactivated, that. */
    private static Obj person(Obj u, String fields) {
        List<String> asked = Arrays.asList(fields.split(","));
        Obj o = obj("id", u.get("id"), "first_name", u.get("first_name"), "last_name", u.get("last_name"));
        for (String f : new String[]{"sex", "bdate"}) if (asked.contains(f) && u.containsKey(f)) o.put(f, u.get(f));
        if (u.containsKey("deactivated")) o.put("deactivated", u.get("deactivated"));
        return o;
    }

    /** {"count": total, "items": the page at offset of count items}. */
    private static Obj page(Req r, Stream<?> stream) {
        List<?> items = stream.collect(Collectors.toList());
        int from = (int) Math.min(items.size(), Math.max(0, r.num("offset", 0)));
        // Without count every item is sent, and no maximum applies, unlike VK, whose list methods
        // have default and maximum counts.
        int to = (int) Math.min(items.size(), from + Math.max(0, r.num("count", items.size())));
        return obj("count", items.size(), "items", items.subList(from, to));
    }

    // ---- shared with the site ----

    /** 0 date added (newest first), 1 duration (longest first), 2 popularity (most popular first). */
    static Comparator<Obj> order(long sort) {
        String key = sort == 1 ? "duration" : sort == 2 ? "popularity" : "date";
        return Comparator.comparingLong(o -> -o.num(key));
    }

    static boolean matches(String query, String... texts) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        return q.equals("*") || String.join(" ", texts).toLowerCase(Locale.ROOT).contains(q);
    }

    static List<Obj> searchTracks(String query, long sort) {
        return tracks.stream().filter(t -> matches(query, t.str("artist"), t.str("title")))
                .sorted(order(sort)).collect(Collectors.toList());
    }

    /** quality: index into QUALITY_STEPS (top quality at least), below 1 any; filters: short or long. */
    static List<Obj> searchVideos(String query, long sort, long quality, String filters) {
        // Quality 2 or more demands a top quality of 720 here, while VK's hd parameter is only a 0
        // or 1 flag.
        int least = QUALITY_STEPS[(int) Math.max(0, Math.min(quality, QUALITY_STEPS.length - 1))];
        return videos.stream().filter(v -> matches(query, v.str("title")) && topQuality(v) >= least
                && (filters.equals("short") ? v.num("duration") < 600 : !filters.equals("long") || v.num("duration") >= 1200))
                .sorted(order(sort)).collect(Collectors.toList());
    }

    static long topQuality(Obj v) {
        List<Object> q = v.list("qualities");
        return ((Number) q.get(q.size() - 1)).longValue();
    }

    static Obj audio(Obj t) {
        return obj("id", t.get("id"), "owner_id", t.get("owner_id"), "artist", t.get("artist"), "title", t.get("title"),
                "duration", t.get("duration"), "url", "https://vk.com/tracks/" + t.get("id") + ".mp3");
    }

    static Obj video(Obj v) {
        String ref = v.get("owner_id") + "_" + v.get("id");
        return obj("id", v.get("id"), "owner_id", v.get("owner_id"), "title", v.get("title"), "duration", v.get("duration"),
                "photo_130", "https://vk.com/thumbs/" + ref + ".png",
                "player", v.str("external").isEmpty() ? "https://vk.com/video" + ref : v.str("external"));
    }

    // ---- oauth.vk.com and the app server ----

    /** Direct login (/token, grant_type=password): the user's token for the right username and password. */
    static void oauth(Req r) throws IOException {
        // Only username and password are checked; VK's direct login also requires a valid
        // client_id and client_secret.
        Obj u = userBy("login", r.param("username"));
        if (u == null || !u.str("password").equals(r.param("password")))
            r.send(HTTP_UNAUTHORIZED, JSON, obj("error", "invalid_client", "error_description", "Username or password is incorrect").toString());
        else r.send(HTTP_OK, JSON, obj("access_token", u.get("token"), "expires_in", 0, "user_id", u.get("id")).toString());
    }

    /** /update (the store's newest version) and / (accounts). */
    static void appServer(Req r) throws IOException {
        if (r.path.equals("/update")) {
            Obj newest = (Obj) ((Obj) version.get("stores")).get(r.param("store"));
            long current = r.num("version", 0);
            r.send(HTTP_OK, JSON, current >= newest.num("version_code") ? ""
                    : obj("url", newest.get("url"), "forced", current < newest.num("min_supported")).toString());
        } else {
            r.send(HTTP_OK, JSON, accounts.toString());
        }
    }
}
