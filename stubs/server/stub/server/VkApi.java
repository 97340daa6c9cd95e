/*
 * Stand-in for VK's API (https://api.vk.com/method/...), VK's direct login
 * (https://oauth.vk.com/token) and the app's own server (https://api.belratro.local/: update and
 * accounts). Part of the stand-in server started by StandInServer; answers come from stubs/data.
 */
package stub.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import static stub.server.StandInServer.*;

final class VkApi {
    /** Minimum top quality for each quality choice (API "hd", site "c[quality]"). */
    private static final int[] QUALITY_STEPS = {0, 480, 720};

    private VkApi() {
    }

    /** An API error: VK's code, message and extra fields. */
    static final class ApiError extends Exception {
        final int code;
        final Obj extra = new Obj();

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
            List<Obj> asked = new ArrayList<>();
            r.params.forEach((k, v) -> {
                if (!k.equals("access_token")) asked.add(obj("key", k, "value", v));
            });
            Obj error = obj("error_code", e.code, "error_msg", e.getMessage());
            error.putAll(e.extra);
            answer = obj("error", error.with("request_params", asked));
        }
        r.send(200, "application/json; charset=utf-8", answer.toString());
    }

    private static Object call(Req r, String method) throws ApiError {
        Obj me = userBy("token", r.p("access_token"));
        if (me == null && !(method.equals("users.get") && r.p("access_token").isEmpty()))
            throw new ApiError(5, "User authorization failed: invalid access_token.");
        if (me != null) guard(r, me);
        long my = me == null ? 0 : me.num("id");
        switch (method) {
            case "users.get": return usersGet(r, me);
            case "friends.get": {
                long id = r.num("user_id", my);
                owner(id, me);
                List<Obj> list = friendsOf(id).stream().map(StandInServer::user).collect(Collectors.toList());
                if (r.p("order").equals("name"))
                    list.sort(Comparator.comparing(u -> u.str("first_name") + " " + u.str("last_name")));
                boolean full = !r.p("fields").isEmpty();
                return page(r, list.stream().map(u -> full ? person(u, r.p("fields")) : u.get("id")).collect(Collectors.toList()), 5000);
            }
            case "groups.get": {
                long id = r.num("user_id", my);
                owner(id, me);
                boolean extended = r.num("extended", 0) == 1;
                return page(r, groups.stream().filter(g -> contains(g.list("members"), id))
                        .map(g -> extended ? obj("id", g.get("id"), "name", g.get("name"), "screen_name", g.get("screen_name"),
                                "is_admin", contains(g.list("admins"), my) ? 1 : 0) : g.get("id")).collect(Collectors.toList()), 1000);
            }
            case "audio.get": {
                long id = ownerParam(r, my);
                owner(id, me);
                long album = r.num("album_id", 0);
                return page(r, tracks.stream().filter(t -> t.num("owner_id") == id && (album == 0 || t.num("album_id") == album))
                        .sorted(order(0)).map(VkApi::audio).collect(Collectors.toList()), 6000);
            }
            case "audio.search":
                return page(r, searchTracks(required(r, "q"), r.num("sort", 0)).stream().map(VkApi::audio).collect(Collectors.toList()), 30);
            case "audio.getAlbums":
                return albums(r, me, "audio");
            case "video.getAlbums":
                return albums(r, me, "video");
            case "video.get": {
                long id = ownerParam(r, my);
                owner(id, me);
                long album = r.num("album_id", 0);
                return page(r, videos.stream().filter(v -> v.num("owner_id") == id && (album == 0 || v.num("album_id") == album))
                        .sorted(order(0)).map(VkApi::video).collect(Collectors.toList()), 100);
            }
            case "video.getUserVideos": {
                long id = r.num("uid", r.num("user_id", my));
                owner(id, me);
                return page(r, videos.stream().filter(v -> contains(v.list("tagged"), id))
                        .sorted(order(0)).map(VkApi::video).collect(Collectors.toList()), 100);
            }
            case "video.search":
                return page(r, searchVideos(required(r, "q"), r.num("sort", 0), r.num("hd", 0), r.num("adult", 0) == 1, r.p("filters"))
                        .stream().map(VkApi::video).collect(Collectors.toList()), 20);
            case "video.delete": {
                long owner = Long.parseLong(required(r, "owner_id")), id = Long.parseLong(required(r, "video_id"));
                Obj v = videos.stream().filter(x -> x.num("owner_id") == owner && x.num("id") == id).findFirst().orElse(null);
                if (v == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: video not found");
                long target = r.num("target_id", owner);
                boolean mayEdit = owner == my || owner < 0 && contains(find(groups, "id", -owner).list("admins"), my);
                if (!mayEdit || target != my && target != owner) throw new ApiError(15, "Access denied: you can't delete this video");
                synchronized (StandInServer.class) {
                    videos = new ArrayList<>(videos);
                    videos.remove(v);
                }
                return 1;
            }
            default:
                throw new ApiError(3, "Unknown method passed");
        }
    }

    /** The token user's standing: deactivated, too many calls a second, captcha, security check. */
    private static void guard(Req r, Obj me) throws ApiError {
        long id = me.num("id");
        if (me.containsKey("deactivated")) throw new ApiError(18, "User was deleted or banned");
        if (me.containsKey("rate_limit")) {
            long second = System.currentTimeMillis() / 1000;
            long[] count = calls.compute(r.p("access_token"), (k, c) -> c == null || c[0] != second ? new long[]{second, 0} : c);
            if (++count[1] > me.num("rate_limit")) throw new ApiError(6, "Too many requests per second");
        }
        if (me.flag("captcha") && !solved(r)) {
            ApiError e = new ApiError(14, "Captcha needed");
            String sid = newCaptcha();
            e.extra.with("captcha_sid", sid).with("captcha_img", "https://vk.com/captcha.php?sid=" + sid);
            throw e;
        }
        if (me.flag("security_check") && !validated.containsKey(id)) {
            ApiError e = new ApiError(17, "Validation required: please open redirect_uri in browser");
            e.extra.with("redirect_uri", "https://vk.com/login.php?act=security_check&hash=" + newCheck(id));
            throw e;
        }
    }

    /** A captcha answer in captcha_sid and captcha_key; a used sid is gone. */
    static boolean solved(Req r) {
        String text = captchas.get(r.p("captcha_sid"));
        return text != null && text.equals(r.p("captcha_key")) && captchas.remove(r.p("captcha_sid")) != null;
    }

    static String newCaptcha() {
        String sid = String.valueOf(100000 + (long) (Math.random() * 900000));
        captchas.put(sid, String.format("%04d", (int) (Math.random() * 10000)));
        return sid;
    }

    static String newCheck(long id) {
        String hash = sid();
        checks.put(hash, id);
        return hash;
    }

    private static String required(Req r, String key) throws ApiError {
        if (r.p(key).isEmpty()) throw new ApiError(100, "One of the parameters specified was missing or invalid: " + key + " is undefined");
        return r.p(key);
    }

    private static long ownerParam(Req r, long my) {
        return r.num("owner_id", r.num("user_id", r.num("uid", my)));
    }

    /** Whether the viewer may see the owner's lists. */
    private static void owner(long owner, Obj me) throws ApiError {
        if (owner < 0) {
            if (find(groups, "id", -owner) == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: owner_id");
            return;
        }
        Obj u = user(owner);
        if (u == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: invalid user id");
        if (u.containsKey("deactivated")) throw new ApiError(18, "User was deleted or banned");
        if (u.flag("private") && (me == null || me.num("id") != owner && !friendsOf(owner).contains(me.num("id"))))
            throw new ApiError(15, "Access denied: this profile is private");
    }

    /** user_ids (comma-separated; none: the token's user) with the fields asked. */
    private static List<Obj> usersGet(Req r, Obj me) throws ApiError {
        String ids = r.p("user_ids").isEmpty() ? r.p("user_id") : r.p("user_ids");
        if (ids.isEmpty() && me == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: user_ids is undefined");
        List<Obj> out = new ArrayList<>();
        for (String id : (ids.isEmpty() ? me.get("id").toString() : ids).split(",")) {
            Obj u = null;
            try {
                u = user(Long.parseLong(id.trim()));
            } catch (NumberFormatException e) {
                // not a number: no such user
            }
            if (u == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: invalid user id " + id);
            out.add(person(u, r.p("fields")));
        }
        return out;
    }

    private static Object albums(Req r, Obj me, String type) throws ApiError {
        long id = ownerParam(r, me.num("id"));
        owner(id, me);
        return page(r, albums.stream().filter(a -> a.str("type").equals(type) && a.num("owner_id") == id)
                .map(a -> obj("id", a.get("id"), "owner_id", id, "title", a.get("title")))
                .collect(Collectors.toList()), 100);
    }

    private static Obj person(Obj u, String fields) {
        List<String> asked = Arrays.asList(fields.split(","));
        Obj o = obj("id", u.get("id"), "first_name", u.get("first_name"), "last_name", u.get("last_name"));
        for (String f : new String[]{"sex", "bdate"}) if (asked.contains(f) && u.containsKey(f)) o.put(f, u.get(f));
        if (u.containsKey("deactivated")) o.put("deactivated", u.get("deactivated"));
        return o;
    }

    /** {"count": total, "items": the page at offset of count items}. */
    private static Obj page(Req r, List<?> items, long defaultCount) {
        int from = (int) Math.min(items.size(), Math.max(0, r.num("offset", 0)));
        int to = (int) Math.min(items.size(), from + Math.max(0, r.num("count", defaultCount)));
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
        if (q.equals("*")) return true;
        return (String.join(" ", texts)).toLowerCase(Locale.ROOT).contains(q);
    }

    static List<Obj> searchTracks(String query, long sort) {
        return tracks.stream().filter(t -> matches(query, t.str("artist"), t.str("title")))
                .sorted(order(sort)).collect(Collectors.toList());
    }

    /** quality: index into QUALITY_STEPS (top quality at least), below 1 any; filters: short, long, mp4, youtube, vimeo. */
    static List<Obj> searchVideos(String query, long sort, long quality, boolean adult, String filters) {
        int least = QUALITY_STEPS[(int) Math.max(0, Math.min(quality, QUALITY_STEPS.length - 1))];
        return videos.stream().filter(v -> matches(query, v.str("title")) && topQuality(v) >= least
                && (adult || !v.flag("adult")) && Arrays.stream(filters.split(",")).allMatch(f -> passes(v, f.trim())))
                .sorted(order(sort)).collect(Collectors.toList());
    }

    private static boolean passes(Obj v, String filter) {
        long d = v.num("duration");
        String page = v.str("external");
        switch (filter) {
            case "short": return d < 600;
            case "long": return d >= 1200;
            case "mp4": return page.isEmpty();
            case "youtube": case "vimeo": return page.contains(filter);
            default: return true;
        }
    }

    static long topQuality(Obj v) {
        List<Object> q = v.list("qualities");
        return ((Number) q.get(q.size() - 1)).longValue();
    }

    static Obj audio(Obj t) {
        Obj o = obj("id", t.get("id"), "owner_id", t.get("owner_id"), "artist", t.get("artist"), "title", t.get("title"),
                "duration", t.get("duration"), "date", t.get("date"), "url", "https://vk.com/tracks/" + t.get("id") + ".mp3");
        if (t.num("album_id") != 0) o.put("album_id", t.get("album_id"));
        return o;
    }

    static Obj video(Obj v) {
        String ref = v.get("owner_id") + "_" + v.get("id");
        return obj("id", v.get("id"), "owner_id", v.get("owner_id"), "title", v.get("title"), "duration", v.get("duration"),
                "date", v.get("date"), "views", v.get("popularity"), "photo_130", "https://vk.com/thumbs/" + ref + ".png",
                "player", v.str("external").isEmpty() ? "https://vk.com/video" + ref : v.str("external"));
    }

    // ---- oauth.vk.com and the app server ----

    /** Direct login: grant_type=password with username and password. */
    static void oauth(Req r) throws IOException {
        if (!r.path.equals("/token")) {
            r.send(404, "text/plain", "not found");
            return;
        }
        Obj u = userBy("login", r.p("username"));
        Obj error = new Obj();
        if (!r.p("grant_type").equals("password") || r.p("client_id").isEmpty())
            error.with("error", "invalid_request").with("error_description", "grant_type password and client_id are required");
        else if (u == null || !u.str("password").equals(r.p("password")))
            error.with("error", "invalid_client").with("error_description", "Username or password is incorrect");
        else if (u.flag("blocked"))
            error.with("error", "invalid_client").with("error_description", "User is blocked");
        else if (u.flag("captcha") && !solved(r)) {
            String sid = newCaptcha();
            error.with("error", "need_captcha").with("captcha_sid", sid).with("captcha_img", "https://vk.com/captcha.php?sid=" + sid);
        } else if (u.flag("security_check") && !validated.containsKey(u.num("id")))
            error.with("error", "need_validation").with("error_description", "open redirect_uri in browser")
                    .with("redirect_uri", "https://vk.com/login.php?act=security_check&hash=" + newCheck(u.num("id")));
        if (!error.isEmpty()) r.send(error.str("error").equals("invalid_request") ? 400 : 401, "application/json; charset=utf-8", error.toString());
        else r.send(200, "application/json; charset=utf-8", obj("access_token", u.get("token"), "expires_in", 0, "user_id", u.get("id")).toString());
    }

    /** /update and / (accounts), for the app's package only. */
    static void appServer(Req r) throws IOException {
        if (!r.p("package").equals(version.str("package"))) {
            r.send(404, "text/plain", "unknown package");
        } else if (r.path.equals("/update")) {
            Obj stores = (Obj) version.get("stores");
            Obj newest = (Obj) stores.getOrDefault(r.p("store"), stores.get(version.str("default_store")));
            long current = r.num("version", 0);
            r.send(200, "application/json; charset=utf-8", current >= newest.num("version_code") ? ""
                    : obj("url", newest.get("url"), "forced", current < newest.num("min_supported")).toString());
        } else if (r.path.equals("/")) {
            r.send(200, "application/json; charset=utf-8", obj("accounts", accounts.get("accounts"), "apps", accounts.get("apps")).toString());
        } else {
            r.send(404, "text/plain", "not found");
        }
    }
}
