/*
 * Turns response text into media lists and stream or page URLs. parseListing splits a
 * "<!>"-delimited response and reads JSON from fixed positions. parseByType picks an HTML parser
 * by the class of the requesting method. The HTML parsers strip "<!--" markers and walk Jsoup
 * elements by class name. resolveVideoUrl fills in a VideoItem from player script text. Every
 * parser logs its elapsed time through Logger and keeps no state between calls.
 */
package me.belratro.method;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import me.belratro.App;
import me.belratro.Logger;
import me.belratro.exception.ParserException;
import me.belratro.media.AudioTrack;
import me.belratro.media.ItemList;
import me.belratro.media.MediaItem;
import me.belratro.media.VideoItem;
import me.belratro.media.VideoRef;
import me.belratro.method.api.AudioPageMethod;
import me.belratro.method.api.GetAudioAlbums;
import me.belratro.method.media.GetAudios;
import me.belratro.method.media.SearchAudios;
import me.belratro.method.media.SearchVideos;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ContentParser {
    /**
     * Pieces 5 and 6 of the split text hold the track JSON and the album JSON. The method's class
     * decides the work and the result: GetAudios gets the ItemList of tracks, GetAudioAlbums gets
     * a list of VideoRef album entries, and GetAlbumAudios gets only the tracks whose album id
     * matches album_id. Any other method skips both parse blocks and gets null.
     */
    public static Object parseListing(AuthenticatedMethod method, final String responseText) throws JSONException {
        Object result;
        Logger.log("start");
        long time = System.currentTimeMillis();
        // "<!>" contains no regex metacharacters, so split breaks on the literal text. Too few
        // pieces makes the later index read throw ArrayIndexOutOfBoundsException.
        final String[] fields = responseText.split("<!>");

        ItemList tracks = new ItemList();

        if (method instanceof GetAudios || method instanceof GetAlbumAudios) {
            // Each entry of "all" is an array read by position. Items 5 and 6 are HTML-unescaped
            // strings, 2 is a string, 4 is a duration string, 1 is a long, and 8 is a numeric
            // string parsed to long. The sixth constructor argument is always 0.
            JSONArray favmeta = new JSONObject(fields[5]).getJSONArray("all");
            JSONArray trackData;

            for (int i = 0; i < favmeta.length(); i++) {
                trackData = favmeta.getJSONArray(i);
                tracks.add(new AudioTrack(
                        StringEscapeUtils.unescapeHtml4(trackData.getString(5)),
                        StringEscapeUtils.unescapeHtml4(trackData.getString(6)),
                        trackData.getString(2),
                        MediaItem.parseDuration(trackData.getString(4)),
                        trackData.getLong(1),
                        0L,
                        Long.parseLong(trackData.getString(8))
                ));
            }
        }

        ArrayList<VideoRef> videoRefs = new ArrayList<VideoRef>();

        if (method instanceof GetAudioAlbums || method instanceof GetAlbumAudios) {
            // optJSONObject gives null when "albums" is missing or is not an object, so the album
            // list stays empty instead of failing.
            final JSONObject albumsJSON = new JSONObject(fields[6]).optJSONObject("albums");
            if (albumsJSON != null) {
                JSONArray albumIds = albumsJSON.names();
                for (int i = 0; i < albumIds.length(); i++) {
                    JSONObject albumObject = albumsJSON.getJSONObject(albumIds.getString(i));
                    videoRefs.add(new VideoRef(
                            albumObject.getInt("id"),
                            albumObject.getString("title")
                    ));
                }
            }
        }

        if (method instanceof GetAudios) {
            result = tracks;
        } else if (method instanceof GetAudioAlbums) {
            result = videoRefs;
        } else if (method instanceof GetAlbumAudios) {
            ArrayList<AudioTrack> albumTracks = new ArrayList<AudioTrack>();
            // album_id must be stored as a String in requestParams, or the cast throws
            // ClassCastException. A non-numeric value throws NumberFormatException.
            long albumId = Long.parseLong((String) method.requestParams.get("album_id"));
            for (AudioTrack audio : (Iterable<AudioTrack>) tracks) {
                if (audio.getAlbumId() == albumId) {
                    albumTracks.add(audio);
                }
            }
            result = albumTracks;
        } else {
            result = null;
        }

        Logger.log("time: " + (System.currentTimeMillis() - time));
        return result;
    }

    /**
     * Each element with class videos_row becomes one VideoItem. The image link's href supplies
     * both numbers: "video-12_345?x" is cut at "?", "video" is removed, and splitting on "_" gives
     * "-12" and "345". A missing element, or an href without "?" or "_", throws and ends the whole
     * parse.
     */
    static ItemList parseVideos(final String responseText) {
        Logger.log("start");
        long time = System.currentTimeMillis();

        // Removing "<!--" lets Jsoup parse markup that the response wraps in HTML comments as real
        // elements.
        String jsoupText = responseText.replace("<!--", "");
        Document doc = Jsoup.parse(jsoupText);

        ItemList videos = new ItemList();

        Elements videoRows = doc.getElementsByClass("videos_row");
        Element videoRow;

        for (Iterator<Element> it = videoRows.iterator(); it.hasNext(); ) {
            videoRow = it.next();
            Element video_img = videoRow.getElementsByClass("img").first();

            Element video_image = video_img.getElementsByClass("image_div").first();
            String videoId = video_image.attr("href");
            videoId = videoId.substring(0, videoId.indexOf("?"));

            String[] idparts = videoId.replace("video", "").split("_");
            videoId = idparts[0];
            String videoIdInner = idparts[1];

            String videoThumb = video_image.getElementsByTag("img").first().attr("src");
            videoThumb = normalizeUrl(videoThumb);

            String videoDuration = video_img.getElementsByClass("duration").first().text();

            Element info = videoRow.getElementsByClass("info").first();
            String videoTitle = info.getElementsByClass("title").first().getElementsByTag("a").first().text();

            videoTitle = StringEscapeUtils.unescapeHtml4(videoTitle);

            // TreeSet keeps the labels unique and in string order, with "240" always present.
            // Listed labels "720" and "480" give {240, 480, 720}, while "1080" would sort before
            // "240".
            TreeSet<String> qualityOptions = new TreeSet<String>();
            qualityOptions.add("240");
            Element qualityTag = info.getElementsByClass("search_video_quality").first();
            if (qualityTag != null) {
                Elements qualities = qualityTag.getElementsByTag("a");
                for (Iterator<Element> it2 = qualities.iterator(); it2.hasNext(); ) {
                    String quality = it2.next().text();
                    qualityOptions.add(quality);
                }
            }

            videos.add(new VideoItem(
                    videoTitle,
                    videoThumb,
                    qualityOptions,
                    MediaItem.parseDuration(videoDuration),
                    Long.parseLong(videoIdInner),
                    Long.parseLong(videoId)
            ));
        }

        Logger.log(System.currentTimeMillis() - time);
        return videos;
    }

    /**
     * The first matching instanceof check wins, so a class that fits two branches gets the earlier
     * parser. AudioPageMethod and AudioListMethod share parseAudios, and unmatched methods get
     * null.
     */
    public static ItemList parseByType(String result, AuthenticatedMethod method) {
        ItemList items = null;
        if (method instanceof SearchAudios) {
            items = parseAudioSearch(result);
        } else if (method instanceof SearchVideos) {
            items = parseVideos(result);
        } else if (method instanceof AudioPageMethod) {
            items = parseAudios(result);
        } else if (method instanceof AudioListMethod) {
            items = parseAudios(result);
        }
        return items;
    }

    /**
     * Text containing createHtml5Player takes its source line and lets VideoQualityLabels choose
     * the URL. Otherwise a vars object builds an flv or quality URL. When vars is unusable, the
     * video gets a page URL from an iframe, or else from opts.
     */
    public static void resolveVideoUrl(String sourceText, VideoItem video, Activity activity)
            throws ParserException, JSONException {
        String baseUrl;
        String streamUrl = "";
        HashMap<String, String> vars = new HashMap<String, String>();

        if (sourceText.indexOf("function createHtml5Player() {") != -1) {
            String fileHtml = sourceText.substring(sourceText.indexOf("function createHtml5Player() {"));
            // Only the text up to the first "}" after the function header is scanned, line by
            // line.
            String[] lines = fileHtml.substring(0, fileHtml.indexOf("}")).split("\n");
            String sourceTag = new String();
            for (String line : lines) {
                if (line.contains("<source src=")) {
                    sourceTag = line.substring(line.indexOf("http"), line.indexOf(".mp4") - 4);
                    break;
                }

            }
            streamUrl = VideoQualityLabels.chooseUrl(sourceTag, activity, lines.length);
            video.setStreamUrl(streamUrl);

        } else {

            sourceText = StringEscapeUtils.unescapeHtml4(sourceText);

            try {
                // When parseJsObject throws JSONException, the six keys are read by hand from the
                // text after "var vars". Each value runs from the colon after the quoted key to
                // the next comma, with quotes removed, so "\"hd\":\"2\"," yields "2". A key absent
                // from that text makes indexOf return -1, and substring throws.
                vars = ActivityMethod.parseJsObject(sourceText, "vars");
            } catch (JSONException e) {
                e.printStackTrace();
                int index = sourceText.indexOf("var vars");
                if (index != -1) {
                    String varsText = sourceText.substring(index);
                    String varString = varsText.substring(varsText.indexOf("{"), varsText.indexOf("};") + 1);
                    Logger.log(varString);
                    String[] keys = {"uid", "host", "vtag", "vkid", "no_flv", "hd"};
                    for (String key : keys) {
                        String part = varString.substring(varString.indexOf("\"" + key + "\":"));
                        String value = part.substring(part.indexOf(":") + 1);
                        value = value.substring(0, value.indexOf(",")).replace("\"", "");
                        vars.put(key, value);
                        Logger.log(key + " : " + value);
                    }
                }
            }
            // A uid of "0" builds an asset URL from host, vtag and vkid. Otherwise host forms part
            // of a cs hostname and uid goes into the path. When no_flv and hd are both "0" the
            // plain .flv URL is used; otherwise chooseUrl receives hd as an int.
            if (vars != null && vars.size() != 0 && vars.get("uid") != null) {
                if (vars.get("uid").equals("0")) {
                    streamUrl = "http://" + vars.get("host") + "/assets/video/" + vars.get("vtag") + vars.get("vkid") + ".vk.flv";
                } else {
                    baseUrl = "http://cs" + vars.get("host") + ".vk.com/u" + vars.get("uid") + "/videos/" + vars.get("vtag");
                    if (vars.get("no_flv").equals("0") && vars.get("hd").equals("0")) {
                        streamUrl = baseUrl + ".flv";
                    } else {
                        streamUrl = VideoQualityLabels.chooseUrl(baseUrl, activity, Integer.parseInt(vars.get("hd")));
                    }
                }
                video.setStreamUrl(streamUrl);
            } else {
                String replace = sourceText.replace("<!--", "");
                Document doc = Jsoup.parse(replace);
                Element iframe = doc.getElementsByTag("iframe").first();
                if (iframe != null) {
                    String src = iframe.attr("src");
                    video.setPageUrl(src);
                } else {
                    vars = ActivityMethod.parseJsObject(replace, "opts");
                    if (vars == null || vars.size() == 0) {
                        throw new ParserException();
                    }
                    String url = vars.get("url");
                    video.setPageUrl(url.startsWith("//") ? "http:" + url : url);
                }
            }

        }
        // This check follows every branch: unless some installed app handles a VIEW intent for the
        // stream URL, ParserException is thrown.
        if (!App.canHandle(new Intent(Intent.ACTION_VIEW, Uri.parse(video.getStreamUrl())))) {
            throw new ParserException();
        }
    }

    /**
     * Each element with class audio becomes an AudioTrack. The URL is the text before the first
     * comma in the first input's value. Its hashCode is passed as the first constructor argument,
     * so equal URLs give equal values. The title is found by an id starting with "title", and a
     * row lacking any expected element throws.
     */
    static ItemList parseAudioSearch(String sourceText) {
        Logger.log("start");
        long time = System.currentTimeMillis();

        String replace = sourceText.replace("<!--", "");
        Document doc = Jsoup.parse(replace);

        ItemList tracks = new ItemList();

        Elements audioRows = doc.getElementsByClass("audio");
        Element audioRow;
        for (Iterator<Element> it = audioRows.iterator(); it.hasNext(); ) {
            audioRow = it.next();

            String url = audioRow.getElementsByTag("input").first().attr("value").split(",")[0];

            String duration = audioRow.getElementsByClass("duration").first().text();

            Element title_wrap = audioRow.getElementsByClass("title_wrap").first();

            String artist = title_wrap.getElementsByTag("b").first().text();
            artist = StringEscapeUtils.unescapeHtml4(artist);

            String title = title_wrap.getElementsByAttributeValueStarting("id", "title").first().text();
            title = StringEscapeUtils.unescapeHtml4(title);

            tracks.add(new AudioTrack(
                    url.hashCode(),
                    null,
                    artist,
                    title,
                    MediaItem.parseDuration(duration),
                    url,
                    0L
            ));
        }

        Logger.log("time: " + (System.currentTimeMillis() - time));
        Logger.log("size: " + tracks.size());
        return tracks;
    }

    private static String normalizeUrl(String url) {
        Uri thumb_uri = Uri.parse(url);
        if (thumb_uri.getHost() == null) {
            thumb_uri = thumb_uri.buildUpon().authority("vk.com").build();
        }
        if (thumb_uri.getScheme() == null) {
            thumb_uri = thumb_uri.buildUpon().scheme("http").build();
        }
        return thumb_uri.toString();
    }

    /**
     * Walks rows like parseAudioSearch, but the title is the first element with class title inside
     * title_wrap.
     */
    private static ItemList parseAudios(final String sourceText) {
        Logger.log("start");
        long time = System.currentTimeMillis();

        String replace = sourceText.replace("<!--", "");
        Document doc = Jsoup.parse(replace);

        ItemList tracks = new ItemList();

        Elements audioRows = doc.getElementsByClass("audio");
        Element audioRow;
        for (Iterator<Element> it = audioRows.iterator(); it.hasNext(); ) {
            audioRow = it.next();
            String url = audioRow.getElementsByTag("input").first().attr("value").split(",")[0];

            String duration = audioRow.getElementsByClass("duration").first().text();

            Element title_wrap = audioRow.getElementsByClass("title_wrap").first();

            String artist = title_wrap.getElementsByTag("b").first().text();
            artist = StringEscapeUtils.unescapeHtml4(artist);

            String title = title_wrap.getElementsByClass("title").first().text();
            title = StringEscapeUtils.unescapeHtml4(title);

            tracks.add(new AudioTrack(
                    url.hashCode(),
                    null,
                    artist,
                    title,
                    MediaItem.parseDuration(duration),
                    url,
                    0L
            ));
        }

        Logger.log("time: " + (System.currentTimeMillis() - time));
        Logger.log("size: " + tracks.size());
        return tracks;
    }

}
