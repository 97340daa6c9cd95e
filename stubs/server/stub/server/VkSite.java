/*
 * Stand-in for VK's web site (vk.com: login with its captcha and security check, listings, search
 * pages, video pages, track files, thumbnails). Part of the stand-in server started by
 * StandInServer; answers come from stubs/data.
 */
package stub.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stub.server.StandInServer.*;
import static java.net.HttpURLConnection.HTTP_NOT_FOUND;
import static java.net.HttpURLConnection.HTTP_OK;

/**
 * Serves vk.com pages from in-memory lists. A login sets session cookies kept in StandInServer's
 * sessions map, and the listing and search pages need such a session. Video, profile, track and
 * thumbnail paths are looked up by the numbers in the path. Pages hold only the few elements built
 * here, not vk.com's full markup.
 */
final class VkSite {
    private static final String HTML = "text/html; charset=utf-8", COOKIE = "; path=/; domain=.vk.com";
    private static final int PAGE = 20;
    private static final Pattern VIDEO = Pattern.compile("/video(-?\\d+)_(\\d+)"), PROFILE = Pattern.compile("/id(\\d+)"),
            TRACK = Pattern.compile("/tracks/(\\d+)\\.mp3"), THUMB = Pattern.compile("/thumbs/(-?\\d+)_(\\d+)\\.png");

    private VkSite() {
    }

    static void handle(Req r) throws IOException {
        Matcher m;
        switch (r.path) {
            case "/login.php":
                login(r);
                return;
            case "/captcha.php":
                // The captcha image is built from only a size and a colour, not from a code to
                // read, unlike vk.com's.
                r.send(HTTP_OK, "image/png", png(130, 50, 0xe0e8f0));
                return;
            case "/feed":
                if (sessionUser(r, false) != null) r.send(HTTP_OK, HTML, page("News", ""));
                return;
            case "/audio":
                listing(r);
                return;
            case "/search":
                search(r);
                return;
            default:
        }
        Obj o;
        if ((m = VIDEO.matcher(r.path)).matches()) videoPage(r, video(Long.parseLong(m.group(1)), Long.parseLong(m.group(2))));
        else if ((m = PROFILE.matcher(r.path)).matches() && (o = user(Long.parseLong(m.group(1)))) != null)
            r.send(HTTP_OK, HTML, page(name(o), ""));
        else if ((m = TRACK.matcher(r.path)).matches() && (o = find(tracks, "id", Long.parseLong(m.group(1)))) != null)
            r.sendFile("audio/mpeg", o.num("duration") * o.num("bitrate") * 1000 / 8);
        else if ((m = THUMB.matcher(r.path)).matches() && video(Long.parseLong(m.group(1)), Long.parseLong(m.group(2))) != null)
            r.send(HTTP_OK, "image/png", png(130, 98, (m.group(1) + m.group(2)).hashCode() & 0xffffff));
        else notFound(r);
    }

    // ---- login, captcha, security check ----

    private static void login(Req r) throws IOException {
        String act = r.param("act");
        if (act.equals("login")) {
            Obj u = userBy("login", r.param("email"));
            if (u == null || !u.str("password").equals(r.param("pass"))) r.redirect(r.base + "/login.php?m=1");
            else if (u.flag("blocked")) r.redirect(r.base + "/login.php?act=blocked");
            else if (u.flag("captcha")) r.redirect(r.base + "/login.php?sid=" + randomId());
            else if (u.flag("security_check")) {
                String hash = randomId();
                checks.put(hash, u.num("id"));
                r.redirect(r.base + "/login.php?act=security_check&hash=" + hash);
            } else logIn(r, u);
        } else if (act.equals("security_check")) {
            Long id = checks.get(r.param("hash"));
            if (id != null && user(id).str("code").equals(r.param("code"))) {
                checks.remove(r.param("hash"));
                logIn(r, user(id));
            } else {
                r.send(HTTP_OK, HTML, page("Security check", r.param("code").isEmpty() ? ""
                        : "<div class=\"service_msg_warning\">Incorrect numbers. Please try again.</div>"));
            }
        } else {
            r.send(HTTP_OK, HTML, loginPage());
        }
    }

    private static void logIn(Req r, Obj u) throws IOException {
        String sid = randomId();
        sessions.put(sid, u.num("id"));
        // Netscape's date form: the one every cookie parser reads (httpclient 4.0 rejects "dd MMM yyyy")
        String expires = "; expires=" + java.time.format.DateTimeFormatter.ofPattern("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", java.util.Locale.US)
                .format(java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).plusYears(1));
        r.header("Set-Cookie", "remixsid=" + sid + expires + COOKIE);
        r.header("Set-Cookie", "l=" + u.get("id") + expires + COOKIE);
        r.redirect(r.base + "/feed");
    }

    /**
     * The session's user; without a valid session the login page (remixsid expired) and null; a
     * deleted or banned user is sent to the profile page and null on the listing pages (strict).
     */
    private static Obj sessionUser(Req r, boolean strict) throws IOException {
        Long id = sessions.get(r.cookies.getOrDefault("remixsid", ""));
        Obj u = id == null ? null : user(id);
        if (u == null) {
            r.header("Set-Cookie", "remixsid=DELETED; expires=Thu, 01-Jan-1970 00:00:01 GMT" + COOKIE);
            r.send(HTTP_OK, HTML, loginPage());
        } else if (strict && u.containsKey("deactivated")) {
            r.redirect(r.base + "/id" + id);
            return null;
        }
        return u;
    }

    private static String loginPage() {
        return page("Login", "<form method=\"post\" action=\"https://vk.com/login.php?act=login\">"
                + "<input type=\"text\" name=\"email\"><input type=\"password\" name=\"pass\"><input type=\"submit\" value=\"Log in\"></form>");
    }

    // ---- listings and search ----

    /** audio?act=load_audios_silent[&id=owner]: "<!>"-separated, [5] the owner's tracks. */
    private static void listing(Req r) throws IOException {
        Obj u = sessionUser(r, true);
        if (u == null) return;
        long owner = r.num("id", u.num("id"));
        List<Object> all = new ArrayList<>();
        for (Obj t : tracks)
            if (t.num("owner_id") == owner)
                all.add(List.of(t.get("id"), t.get("id"), "https://vk.com/tracks/" + t.get("id") + ".mp3", owner, duration(t.num("duration")),
                        esc(t.str("artist")), esc(t.str("title")), 0, "0"));
        r.send(HTTP_OK, HTML, String.join("<!>", "audio", "0", String.valueOf(owner), String.valueOf(all.size()), "0", json(obj("all", all))));
    }

    /** search?c[q]&c[section]=audio|video&c[sort][&c[quality]][&filters][&offset]: 20 rows a page. */
    private static void search(Req r) throws IOException {
        if (sessionUser(r, true) == null) return;
        boolean video = r.param("c[section]").equals("video");
        List<Obj> found = video
                ? VkApi.searchVideos(r.param("c[q]"), r.num("c[sort]", 0), r.num("c[quality]", -1), r.param("filters"))
                : VkApi.searchTracks(r.param("c[q]"), r.num("c[sort]", 0));
        int from = (int) Math.min(found.size(), Math.max(0, r.num("offset", 0))), to = Math.min(found.size(), from + PAGE);
        StringBuilder rows = new StringBuilder();
        for (Obj o : found.subList(from, to)) rows.append(video ? videoRow(o) : audioRow(o));
        r.send(HTTP_OK, HTML, page("Search", "<div id=\"results\">" + rows + "</div>"));
    }

    private static String audioRow(Obj t) {
        return "<div class=\"audio\"><input type=\"hidden\" value=\"https://vk.com/tracks/" + t.get("id") + ".mp3," + t.get("duration")
                + "\"><div class=\"duration\">" + duration(t.num("duration")) + "</div><div class=\"title_wrap\"><b>" + esc(t.str("artist"))
                + "</b> – <span id=\"title" + t.get("owner_id") + "_" + t.get("id") + "\" class=\"title\">" + esc(t.str("title")) + "</span></div></div>";
    }

    private static String videoRow(Obj v) {
        String ref = v.get("owner_id") + "_" + v.get("id");
        StringBuilder q = new StringBuilder();
        for (Object quality : v.list("qualities")) if (!quality.toString().equals("240")) q.append("<a>").append(quality).append("</a>");
        return "<div class=\"videos_row\"><div class=\"img\"><a class=\"image_div\" href=\"video" + ref + "?list=search\"><img src=\"/thumbs/"
                + ref + ".png\"></a><div class=\"duration\">" + duration(v.num("duration")) + "</div></div><div class=\"info\">"
                + "<div class=\"title\"><a>" + esc(v.str("title")) + "</a></div><div class=\"search_video_quality\">" + q + "</div></div></div>";
    }

    // ---- videos ----

    private static Obj video(long owner, long id) {
        for (Obj v : videos) if (v.num("owner_id") == owner && v.num("id") == id) return v;
        return null;
    }

    /** VK's own video: the player's "vars" object; another site's: its embedded player. */
    private static void videoPage(Req r, Obj v) throws IOException {
        if (v == null) notFound(r);
        else if (!v.str("external").isEmpty())
            r.send(HTTP_OK, HTML, page(esc(v.str("title")), "<iframe src=\"" + esc(v.str("external")) + "\"></iframe>"));
        else {
            // "hd": the index of the top quality (240, 360, 480, 720)
            String ref = v.get("owner_id") + "_" + v.get("id");
            // vtag is the hash of the owner_id_id reference as eight hex digits, not a value
            // issued by VK's servers.
            Obj vars = obj("uid", String.valueOf(Math.abs(v.num("owner_id"))), "host", "1", "vtag", String.format("%08x", ref.hashCode()),
                    "vkid", v.str("id"), "no_flv", "1", "hd", String.valueOf(List.of(240L, 360L, 480L, 720L).indexOf(VkApi.topQuality(v))));
            r.send(HTTP_OK, HTML, page(esc(v.str("title")), "<script type=\"text/javascript\">\nvar vars = " + json(vars) + ";\n</script>"));
        }
    }

    // ---- HTML ----

    private static String name(Obj u) {
        return esc(u.str("first_name") + " " + u.str("last_name"));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>\n<body>" + body + "</body></html>\n";
    }

    private static void notFound(Req r) throws IOException {
        r.send(HTTP_NOT_FOUND, HTML, page("Not found", ""));
    }
}
