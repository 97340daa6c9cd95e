/*
 * Stand-in for VK's web site (vk.com, m.vk.com: login with its captcha and security check,
 * listings, search pages, video pages, track files, thumbnails) and its video stream host
 * (cs1.vk.com). Part of the stand-in server started by StandInServer; answers come from stubs/data.
 */
package stub.server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stub.server.StandInServer.*;

final class VkSite {
    private static final String HTML = "text/html; charset=utf-8", COOKIE = "; path=/; domain=.vk.com";
    private static final int PAGE = 20;
    private static final Pattern VIDEO = Pattern.compile("/video(-?\\d+)_(\\d+)"), PROFILE = Pattern.compile("/id(\\d+)"),
            TRACK = Pattern.compile("/tracks/(\\d+)\\.mp3"), THUMB = Pattern.compile("/thumbs/(-?\\d+)_(\\d+)\\.png"),
            STREAM = Pattern.compile("/u(\\d+)/videos/(\\w+)\\.(\\d+)\\.mp4");

    private VkSite() {
    }

    static void handle(Req r) throws IOException {
        String base = r.base;
        Matcher m;
        switch (r.path) {
            case "/login.php":
                login(r);
                return;
            case "/captcha.php": {
                String text = captchas.get(r.p("sid"));
                if (text == null) notFound(r);
                else r.send(200, "image/png", png(130, 50, 0xe0e8f0, text));
                return;
            }
            case "/": case "/feed": {
                Obj u = member(r, false);
                if (u != null && r.path.equals("/")) r.redirect(base + "/feed");
                else if (u != null) r.send(200, HTML, page("News", "<div id=\"feed\">News for " + name(u) + "</div>"));
                return;
            }
            case "/audio":
                listing(r);
                return;
            case "/search":
                search(r);
                return;
            default:
        }
        if ((m = VIDEO.matcher(r.path)).matches()) videoPage(r, Long.parseLong(m.group(1)), Long.parseLong(m.group(2)));
        else if ((m = PROFILE.matcher(r.path)).matches()) profile(r, user(Long.parseLong(m.group(1))));
        else if ((m = TRACK.matcher(r.path)).matches()) {
            Obj t = find(tracks, "id", Long.parseLong(m.group(1)));
            if (t == null) notFound(r);
            else r.sendFile("audio/mpeg", t.num("duration") * t.num("bitrate") * 1000 / 8);
        } else if ((m = THUMB.matcher(r.path)).matches()) {
            Obj v = video(Long.parseLong(m.group(1)), Long.parseLong(m.group(2)));
            if (v == null) notFound(r);
            else r.send(200, "image/png", png(130, 98, (m.group(1) + m.group(2)).hashCode() & 0xffffff, null));
        } else notFound(r);
    }

    /** cs1.vk.com/u<uid>/videos/<vtag>.<quality>.mp4: length duration × (quality × 2 kbit/s) / 8. */
    static void stream(Req r) throws IOException {
        Matcher m = STREAM.matcher(r.path);
        if (m.matches())
            for (Obj v : videos)
                if (Math.abs(v.num("owner_id")) == Long.parseLong(m.group(1)) && vtag(v).equals(m.group(2))
                        && v.list("qualities").contains(Long.valueOf(m.group(3)))) {
                    r.sendFile("video/mp4", v.num("duration") * Long.parseLong(m.group(3)) * 2000 / 8);
                    return;
                }
        r.send(404, "text/plain", "not found");
    }

    // ---- login, captcha, security check ----

    private static void login(Req r) throws IOException {
        String act = r.p("act");
        if (act.equals("login")) {
            Obj u = userBy("login", r.p("email"));
            if (u == null || !u.str("password").equals(r.p("pass"))) r.redirect(r.base + "/login.php?m=1");
            else if (u.flag("blocked")) r.redirect(r.base + "/login.php?act=blocked");
            else if (u.flag("captcha") && !VkApi.solved(r)) r.redirect(r.base + "/login.php?sid=" + VkApi.newCaptcha());
            else if (u.flag("security_check") && !validated.containsKey(u.num("id")))
                r.redirect(r.base + "/login.php?act=security_check&hash=" + VkApi.newCheck(u.num("id")));
            else logIn(r, u);
        } else if (act.equals("security_check")) {
            Long id = checks.get(r.p("hash"));
            Obj u = id == null ? null : user(id);
            if (u == null) r.send(200, HTML, loginPage("", ""));
            else if (u.str("code").equals(r.p("code"))) {
                checks.remove(r.p("hash"));
                validated.put(id, true);
                logIn(r, u);
            } else {
                String phone = u.str("phone"), code = u.str("code");
                r.send(200, HTML, page("Security check", (r.p("code").isEmpty() ? ""
                        : "<div class=\"service_msg_warning\">Incorrect numbers. Please try again.</div>")
                        + "<form method=\"post\" action=\"/login.php?act=security_check&hash=" + r.p("hash") + "\">"
                        + "<div class=\"label\">Enter the missing digits of your phone number.</div>"
                        + "<span class=\"field_prefix\">" + phone.substring(0, phone.length() - code.length() - 2) + "</span>"
                        + "<input type=\"text\" name=\"code\"><span class=\"field_postfix\">" + phone.substring(phone.length() - 2)
                        + "</span><input type=\"submit\" value=\"Confirm\"></form>"));
            }
        } else if (act.equals("blocked")) {
            r.send(200, HTML, page("Blocked", "<div class=\"blocked\">This account has been blocked.</div>"));
        } else {
            r.send(200, HTML, loginPage(r.p("m").equals("1") ? "Wrong login or password." : "", r.p("sid")));
        }
    }

    private static void logIn(Req r, Obj u) throws IOException {
        String sid = sid();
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
    private static Obj member(Req r, boolean strict) throws IOException {
        Long id = sessions.get(r.cookies.getOrDefault("remixsid", ""));
        Obj u = id == null ? null : user(id);
        if (u == null) {
            r.header("Set-Cookie", "remixsid=DELETED; expires=Thu, 01-Jan-1970 00:00:01 GMT" + COOKIE);
            r.send(200, HTML, loginPage("", ""));
        } else if (strict && u.containsKey("deactivated")) {
            r.redirect(r.base + "/id" + id);
            return null;
        }
        return u;
    }

    private static String loginPage(String error, String captchaSid) {
        return page("Login", (error.isEmpty() ? "" : "<div class=\"login_error\">" + error + "</div>")
                + "<form method=\"post\" action=\"https://vk.com/login.php?act=login\">"
                + "<input type=\"text\" name=\"email\"><input type=\"password\" name=\"pass\">"
                + (captchaSid.isEmpty() ? "" : "<img class=\"captcha\" src=\"/captcha.php?sid=" + esc(captchaSid) + "\">"
                + "<input type=\"hidden\" name=\"captcha_sid\" value=\"" + esc(captchaSid) + "\"><input type=\"text\" name=\"captcha_key\">")
                + "<input type=\"submit\" value=\"Log in\"></form>");
    }

    private static void profile(Req r, Obj u) throws IOException {
        if (u == null) notFound(r);
        else r.send(200, HTML, page(name(u), "<h2 class=\"page_name\">" + name(u) + "</h2>"
                + (u.containsKey("deactivated") ? "<div class=\"profile_deleted\">This page has been "
                + (u.str("deactivated").equals("banned") ? "blocked" : "deleted") + ".</div>" : "")));
    }

    // ---- listings and search ----

    /** audio?act=load_audios_silent[&id=owner][&album_id=N]: "<!>"-separated, [5] tracks, [6] albums. */
    private static void listing(Req r) throws IOException {
        Obj u = member(r, true);
        if (u == null) return;
        if (!r.p("act").equals("load_audios_silent")) {
            notFound(r);
            return;
        }
        long owner = r.num("id", u.num("id")), album = r.num("album_id", 0);
        List<Object> all = new ArrayList<>();
        for (Obj t : tracks)
            if (t.num("owner_id") == owner && (album == 0 || t.num("album_id") == album))
                all.add(List.of(t.get("id"), t.get("id"), "https://vk.com/tracks/" + t.get("id") + ".mp3", owner, duration(t.num("duration")),
                        esc(t.str("artist")), esc(t.str("title")), 0, String.valueOf(t.num("album_id"))));
        Obj albumMap = new Obj();
        for (Obj a : albums)
            if (a.str("type").equals("audio") && a.num("owner_id") == owner)
                albumMap.put(a.str("id"), obj("id", a.get("id"), "title", a.get("title")));
        r.send(200, HTML, String.join("<!>", "audio", "0", String.valueOf(owner), String.valueOf(all.size()), "0",
                json(obj("all", all)), json(obj("albums", albumMap))));
    }

    /** search?c[q]&c[section]=audio|video&c[sort][&c[quality]][&filters][&offset]: 20 rows a page. */
    private static void search(Req r) throws IOException {
        if (member(r, true) == null) return;
        boolean video = r.p("c[section]").equals("video");
        List<Obj> found = video
                ? VkApi.searchVideos(r.p("c[q]"), r.num("c[sort]", 0), r.num("c[quality]", -1), true, r.p("filters"))
                : VkApi.searchTracks(r.p("c[q]"), r.num("c[sort]", 0));
        int from = (int) Math.min(found.size(), Math.max(0, r.num("offset", 0))), to = Math.min(found.size(), from + PAGE);
        StringBuilder rows = new StringBuilder();
        for (Obj o : found.subList(from, to)) rows.append(video ? videoRow(o) : audioRow(o));
        r.send(200, HTML, page("Search", "<div class=\"summary\">" + found.size() + " results</div><div id=\"results\">" + rows
                + "</div>" + (to < found.size() ? "<a id=\"show_more\" href=\"/search?c[q]=" + esc(r.p("c[q]")) + "&offset=" + to
                + "\">Show more</a>" : "")));
    }

    private static String audioRow(Obj t) {
        String ref = t.get("owner_id") + "_" + t.get("id");
        return "<div class=\"audio\" id=\"audio" + ref + "\"><input type=\"hidden\" value=\"https://vk.com/tracks/" + t.get("id")
                + ".mp3," + t.get("duration") + "\"><div class=\"duration\">" + duration(t.num("duration"))
                + "</div><div class=\"title_wrap\"><b>" + esc(t.str("artist")) + "</b> – <span id=\"title" + ref
                + "\" class=\"title\">" + esc(t.str("title")) + "</span></div></div>";
    }

    private static String videoRow(Obj v) {
        String ref = v.get("owner_id") + "_" + v.get("id");
        StringBuilder q = new StringBuilder();
        for (Object quality : v.list("qualities")) if (!quality.toString().equals("240")) q.append("<a>").append(quality).append("</a>");
        return "<div class=\"videos_row\"><div class=\"img\"><a class=\"image_div\" href=\"video" + ref + "?list=search\"><img src=\"/thumbs/"
                + ref + ".png\"></a><div class=\"duration\">" + duration(v.num("duration")) + "</div></div><div class=\"info\">"
                + "<div class=\"title\"><a href=\"/video" + ref + "\">" + esc(v.str("title")) + "</a></div>"
                + "<div class=\"search_video_quality\">" + q + "</div></div></div>";
    }

    // ---- videos ----

    private static Obj video(long owner, long id) {
        for (Obj v : videos) if (v.num("owner_id") == owner && v.num("id") == id) return v;
        return null;
    }

    static String vtag(Obj v) {
        return String.format("%08x", (v.get("owner_id") + "_" + v.get("id")).hashCode());
    }

    /** VK's own video: the player's "vars" object; another site's: its embedded player. */
    private static void videoPage(Req r, long owner, long id) throws IOException {
        Obj v = video(owner, id);
        if (v == null) {
            notFound(r);
            return;
        }
        if (!v.str("external").isEmpty()) {
            r.send(200, HTML, page(esc(v.str("title")), "<div class=\"video_box\"><iframe src=\""
                    + esc(v.str("external")) + "\" width=\"607\" height=\"360\"></iframe></div>"));
            return;
        }
        // "hd": the index of the top quality (240, 360, 480, 720); the player writes "hd" followed by a comma
        Obj vars = obj("uid", String.valueOf(Math.abs(owner)), "host", "1", "vtag", vtag(v), "vkid", String.valueOf(id), "no_flv", "1",
                "hd", String.valueOf(List.of(240L, 360L, 480L, 720L).indexOf(VkApi.topQuality(v))), "thumb", "https://vk.com/thumbs/" + owner + "_" + id + ".png");
        r.send(200, HTML, page(esc(v.str("title")), "<div id=\"video_player\"></div><script type=\"text/javascript\">\nvar vars = "
                + json(vars) + ";\n</script>"));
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
        r.send(404, HTML, page("Not found", "<div class=\"message_page\">Page not found.</div>"));
    }
}
