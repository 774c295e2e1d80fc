/*
 * A small stand-in for YouTube's servers, not the real ones: on 127.0.0.1 it answers the YouTube
 * Data API v3 lists the app reads (playlistItems, videos, search, channels), the video-info request
 * of the ExoPlayer path, and the stream and thumbnail files those answers point to, all computed
 * from the few videos and the playlist of videos.json next to this file.
 */
package standin.youtube;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class YouTubeStandIn {
    private static final String DATA = "/standin/youtube/videos.json";
    /** The streams offered for every video, best first: itag, quality, mime type. */
    private static final String[][] FORMATS = {{"22", "hd720", "video/mp4"}, {"18", "medium", "video/mp4"},
            {"36", "small", "video/3gpp"}, {"17", "small", "video/3gpp"}};
    /** The thumbnails of every video: key in snippet.thumbnails, file name, width, height. */
    private static final String[][] THUMBNAILS = {{"default", "default", "120", "90"},
            {"medium", "mqdefault", "320", "180"}, {"high", "hqdefault", "480", "360"}};
    /** Words of a query that match nothing by themselves. */
    private static final Set<String> STOP_WORDS = new HashSet<>(Arrays.asList(
            "a", "an", "and", "the", "of", "for", "in", "on", "to", "at", "by", "with", "is"));
    private static final Pattern THUMBNAIL_PATH = Pattern.compile("/vi/([^/]+)/(\\w+)\\.jpg");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    private final Map<String, JsonObject> videos = new LinkedHashMap<>();
    private final Map<String, JsonObject> playlists = new HashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "youtube-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    private final HttpServer server;

    private YouTubeStandIn() throws IOException {
        try (Reader reader = new InputStreamReader(YouTubeStandIn.class.getResourceAsStream(DATA), StandardCharsets.UTF_8)) {
            JsonObject data = new JsonParser().parse(reader).getAsJsonObject();
            for (JsonElement video : data.getAsJsonArray("videos")) {
                videos.put(video.getAsJsonObject().get("id").getAsString(), video.getAsJsonObject());
            }
            for (JsonElement playlist : data.getAsJsonArray("playlists")) {
                playlists.put(playlist.getAsJsonObject().get("id").getAsString(), playlist.getAsJsonObject());
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts a server on a free port of 127.0.0.1.
     */
    public static YouTubeStandIn start() {
        try {
            return new YouTubeStandIn();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The address to set as the app's YouTube base, e.g. http://127.0.0.1:PORT.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The key and access-token parameters are never read here, so any request is answered; the
     * real Data API refuses calls that carry neither an API key nor an OAuth token.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl() : "http://" + host;
            Matcher thumbnail = THUMBNAIL_PATH.matcher(path);
            if (path.equals("/youtube/v3/playlistItems")) {
                sendJson(exchange, 200, playlistItems(query, base));
            } else if (path.equals("/youtube/v3/videos")) {
                sendJson(exchange, 200, videos(query, base));
            } else if (path.equals("/youtube/v3/search")) {
                sendJson(exchange, 200, search(query, base));
            } else if (path.equals("/youtube/v3/channels")) {
                sendJson(exchange, 200, channels(query));
            } else if (path.equals("/get_video_info")) {
                send(exchange, 200, "application/x-www-form-urlencoded", videoInfo(query, base).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/videoplayback")) {
                stream(exchange, query);
            } else if (thumbnail.matches()) {
                thumbnail(exchange, thumbnail.group(1), thumbnail.group(2));
            } else {
                throw new ApiError(404, "notFound", "Not Found");
            }
        } catch (ApiError e) {
            JsonObject detail = new JsonObject();
            detail.addProperty("domain", "global");
            detail.addProperty("reason", e.reason);
            detail.addProperty("message", e.getMessage());
            JsonObject error = new JsonObject();
            error.add("errors", new JsonArray());
            error.getAsJsonArray("errors").add(detail);
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            JsonObject body = new JsonObject();
            body.add("error", error);
            sendJson(exchange, e.code, body);
        } finally {
            exchange.close();
        }
    }

    /**
     * The items of one playlist, in order, a page at a time.
     */
    private JsonObject playlistItems(Map<String, String> query, String base) {
        Set<String> parts = parts(query);
        String playlistId = required(query, "playlistId");
        JsonObject playlist = playlists.get(playlistId);
        if (playlist == null) {
            throw new ApiError(404, "playlistNotFound", "The playlist identified with the request's playlistId parameter cannot be found.");
        }
        List<JsonObject> items = new ArrayList<>();
        JsonArray videoIds = playlist.getAsJsonArray("videoIds");
        for (int position = 0; position < videoIds.size(); position++) {
            JsonObject video = videos.get(videoIds.get(position).getAsString());
            JsonObject item = item("youtube#playlistItem", playlistId + "." + video.get("id").getAsString());
            if (parts.contains("snippet")) {
                JsonObject snippet = snippet(video, base);
                snippet.add("channelId", playlist.get("channelId"));
                snippet.add("channelTitle", playlist.get("channelTitle"));
                snippet.addProperty("playlistId", playlistId);
                snippet.addProperty("position", position);
                JsonObject resourceId = new JsonObject();
                resourceId.addProperty("kind", "youtube#video");
                resourceId.add("videoId", video.get("id"));
                snippet.add("resourceId", resourceId);
                item.add("snippet", snippet);
            }
            if (parts.contains("contentDetails")) {
                JsonObject contentDetails = new JsonObject();
                contentDetails.add("videoId", video.get("id"));
                contentDetails.add("videoPublishedAt", video.get("publishedAt"));
                item.add("contentDetails", contentDetails);
            }
            if (parts.contains("status")) {
                JsonObject status = new JsonObject();
                // Every item is reported public, whatever the video, where the real API gives each
                // playlist item's own privacy status.
                status.addProperty("privacyStatus", "public");
                item.add("status", status);
            }
            items.add(item);
        }
        return page("youtube#playlistItemListResponse", items, query);
    }

    /**
     * The known videos of the comma-joined id list, in the order asked; unknown ids are left out.
     */
    private JsonObject videos(Map<String, String> query, String base) {
        Set<String> parts = parts(query);
        JsonArray items = new JsonArray();
        for (String id : required(query, "id").split(",")) {
            JsonObject video = videos.get(id.trim());
            if (video == null) {
                continue;
            }
            JsonObject item = item("youtube#video", video.get("id").getAsString());
            if (parts.contains("snippet")) {
                JsonObject snippet = snippet(video, base);
                snippet.add("tags", video.get("tags"));
                snippet.add("categoryId", video.get("categoryId"));
                snippet.addProperty("liveBroadcastContent", "none");
                item.add("snippet", snippet);
            }
            if (parts.contains("contentDetails")) {
                JsonObject contentDetails = new JsonObject();
                contentDetails.add("duration", video.get("duration"));
                contentDetails.addProperty("dimension", "2d");
                // Every video is reported as 2d and hd here; the real API gives each video's own
                // dimension and definition.
                contentDetails.addProperty("definition", "hd");
                item.add("contentDetails", contentDetails);
            }
            if (parts.contains("statistics")) {
                item.add("statistics", video.get("statistics"));
            }
            items.add(item);
        }
        JsonObject response = item("youtube#videoListResponse", null);
        response.add("pageInfo", pageInfo(items.size(), items.size()));
        response.add("items", items);
        return response;
    }

    /**
     * The videos whose title, description, channel title or tags hold words of q (or whose id q
     * holds), most matched words first, filtered by videoDuration; without words in q, every video.
     */
    private JsonObject search(Map<String, String> query, String base) {
        Set<String> parts = parts(query);
        String q = query.getOrDefault("q", "");
        List<String> words = new ArrayList<>();
        for (String word : words(q)) {
            if (!STOP_WORDS.contains(word) && !words.contains(word)) {
                words.add(word);
            }
        }
        String type = query.get("type");
        String videoDuration = query.getOrDefault("videoDuration", "any");
        List<JsonObject> found = new ArrayList<>();
        Map<JsonObject, Integer> scores = new HashMap<>();
        for (JsonObject video : videos.values()) {
            long seconds = seconds(video);
            boolean lasts = videoDuration.equals("short") ? seconds < 240
                    : videoDuration.equals("medium") ? seconds >= 240 && seconds <= 1200
                    : !videoDuration.equals("long") || seconds > 1200;
            // Only videos are ever returned, even when type asks for channel or playlist, whereas
            // the real search can also return channels and playlists.
            if (type != null && !type.contains("video") || !lasts) {
                continue;
            }
            Set<String> text = new HashSet<>(words(video.get("title").getAsString() + " "
                    + video.get("description").getAsString() + " " + video.get("channelTitle").getAsString()
                    + " " + video.get("tags")));
            int score = 0;
            for (String word : words) {
                score += text.contains(word) ? 1 : 0;
            }
            if (q.contains(video.get("id").getAsString())) {
                score = words.size() + 1;
            }
            if (score > 0 || words.isEmpty()) {
                JsonObject item = item("youtube#searchResult", null);
                JsonObject id = new JsonObject();
                id.addProperty("kind", "youtube#video");
                id.add("videoId", video.get("id"));
                item.add("id", id);
                if (parts.contains("snippet")) {
                    JsonObject snippet = snippet(video, base);
                    snippet.addProperty("liveBroadcastContent", "none");
                    item.add("snippet", snippet);
                }
                found.add(item);
                scores.put(item, score);
            }
        }
        found.sort((first, second) -> scores.get(second) - scores.get(first));
        return page("youtube#searchListResponse", found, query);
    }

    /**
     * The channels of the comma-joined id list that own a video of the data.
     */
    private JsonObject channels(Map<String, String> query) {
        Set<String> parts = parts(query);
        JsonArray items = new JsonArray();
        for (String id : required(query, "id").split(",")) {
            for (JsonObject video : videos.values()) {
                if (video.get("channelId").getAsString().equals(id.trim())) {
                    JsonObject item = item("youtube#channel", id.trim());
                    if (parts.contains("snippet")) {
                        JsonObject snippet = new JsonObject();
                        snippet.add("title", video.get("channelTitle"));
                        // The channel description is always empty here, where the real API returns
                        // the channel's own text.
                        snippet.addProperty("description", "");
                        item.add("snippet", snippet);
                    }
                    items.add(item);
                    break;
                }
            }
        }
        JsonObject response = item("youtube#channelListResponse", null);
        response.add("pageInfo", pageInfo(items.size(), items.size()));
        response.add("items", items);
        return response;
    }

    /**
     * The form-encoded video info: title, length and the streams of a known video, else a failure.
     */
    private String videoInfo(Map<String, String> query, String base) {
        String id = required(query, "video_id");
        JsonObject video = videos.get(id);
        if (video == null) {
            return form("status", "fail", "errorcode", "150", "reason", "This video is unavailable.");
        }
        StringJoiner streams = new StringJoiner(",");
        for (String[] format : FORMATS) {
            streams.add(form("itag", format[0], "quality", format[1], "type", format[2],
                    "url", base + "/videoplayback?id=" + id + "&itag=" + format[0]));
        }
        return form("status", "ok", "video_id", id, "title", video.get("title").getAsString(),
                "length_seconds", String.valueOf(seconds(video)), "url_encoded_fmt_stream_map", streams.toString());
    }

    /**
     * A few bytes of a stream: an ftyp box of the format's brand and a free box holding the id.
     */
    private void stream(HttpExchange exchange, Map<String, String> query) throws IOException {
        String id = required(query, "id");
        String itag = required(query, "itag");
        for (String[] format : FORMATS) {
            if (format[0].equals(itag) && videos.containsKey(id)) {
                // The body is a few header bytes with no media samples, so a player can open it
                // but has nothing to play, unlike a real stream.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bytes.write(new byte[]{0, 0, 0, 20});
                bytes.write(("ftyp" + (format[2].equals("video/mp4") ? "mp42" : "3gp4")).getBytes(StandardCharsets.US_ASCII));
                bytes.write(new byte[]{0, 0, 0, 0});
                bytes.write((format[2].equals("video/mp4") ? "isom" : "3gp4").getBytes(StandardCharsets.US_ASCII));
                bytes.write(new byte[]{0, 0, 0, (byte) (8 + id.length())});
                bytes.write(("free" + id).getBytes(StandardCharsets.US_ASCII));
                send(exchange, 200, format[2], bytes.toByteArray());
                return;
            }
        }
        throw new ApiError(404, "notFound", "No stream " + itag + " of " + id);
    }

    /**
     * A JPEG of the thumbnail's size, in one colour taken from the video id.
     */
    private void thumbnail(HttpExchange exchange, String id, String name) throws IOException {
        for (String[] thumbnail : THUMBNAILS) {
            if (thumbnail[1].equals(name) && videos.containsKey(id)) {
                BufferedImage image = new BufferedImage(Integer.parseInt(thumbnail[2]), Integer.parseInt(thumbnail[3]), BufferedImage.TYPE_INT_RGB);
                Graphics2D graphics = image.createGraphics();
                graphics.setColor(new Color(id.hashCode() & 0xFFFFFF));
                graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
                graphics.dispose();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ImageIO.write(image, "jpg", bytes);
                send(exchange, 200, "image/jpeg", bytes.toByteArray());
                return;
            }
        }
        throw new ApiError(404, "notFound", "No thumbnail " + name + " of " + id);
    }

    /**
     * The snippet fields every list shares: date, channel, title, description and thumbnails.
     */
    private static JsonObject snippet(JsonObject video, String base) {
        JsonObject snippet = new JsonObject();
        for (String key : new String[]{"publishedAt", "channelId", "title", "description"}) {
            snippet.add(key, video.get(key));
        }
        JsonObject thumbnails = new JsonObject();
        for (String[] size : THUMBNAILS) {
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("url", base + "/vi/" + video.get("id").getAsString() + "/" + size[1] + ".jpg");
            thumbnail.addProperty("width", Integer.parseInt(size[2]));
            thumbnail.addProperty("height", Integer.parseInt(size[3]));
            thumbnails.add(size[0], thumbnail);
        }
        snippet.add("thumbnails", thumbnails);
        snippet.add("channelTitle", video.get("channelTitle"));
        return snippet;
    }

    /**
     * A resource of this kind with its etag and, when given, its id.
     */
    private static JsonObject item(String kind, String id) {
        JsonObject item = new JsonObject();
        item.addProperty("kind", kind);
        item.addProperty("etag", "\"" + Integer.toHexString((kind + id).hashCode()) + "\"");
        if (id != null) {
            item.addProperty("id", id);
        }
        return item;
    }

    /**
     * One page of the items: maxResults (0 to 50, default 5) from the offset of pageToken.
     */
    private static JsonObject page(String kind, List<JsonObject> items, Map<String, String> query) {
        int maxResults;
        int from;
        String pageToken = query.getOrDefault("pageToken", "P0");
        try {
            maxResults = Integer.parseInt(query.getOrDefault("maxResults", "5"));
            from = Integer.parseInt(pageToken.substring(1));
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new ApiError(400, "invalidParameter", "Invalid value for maxResults or pageToken");
        }
        if (maxResults < 0 || maxResults > 50 || from < 0 || !pageToken.startsWith("P")) {
            throw new ApiError(400, "invalidParameter", "Invalid value for maxResults or pageToken");
        }
        JsonObject response = item(kind, null);
        int to = Math.min(items.size(), from + maxResults);
        if (to < items.size()) {
            // Page tokens here are readable "P" plus an item offset, e.g. P5 for the second page
            // of five, while the real API hands out opaque tokens that a client cannot build
            // itself.
            response.addProperty("nextPageToken", "P" + to);
        }
        if (from > 0) {
            response.addProperty("prevPageToken", "P" + Math.max(0, from - maxResults));
        }
        response.add("pageInfo", pageInfo(items.size(), maxResults));
        JsonArray page = new JsonArray();
        for (JsonObject item : items.subList(Math.min(from, to), to)) {
            page.add(item);
        }
        response.add("items", page);
        return response;
    }

    private static JsonObject pageInfo(int totalResults, int resultsPerPage) {
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", totalResults);
        pageInfo.addProperty("resultsPerPage", resultsPerPage);
        return pageInfo;
    }

    private static Set<String> parts(Map<String, String> query) {
        Set<String> parts = new HashSet<>();
        for (String part : required(query, "part").split(",")) {
            parts.add(part.trim());
        }
        return parts;
    }

    private static String required(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            throw new ApiError(400, "required", "Required parameter: " + name);
        }
        return value;
    }

    private static long seconds(JsonObject video) {
        return Duration.parse(video.get("duration").getAsString()).getSeconds();
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    /**
     * The fields of application/x-www-form-urlencoded text (a query string), decoded.
     */
    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (form != null) {
            for (String field : form.split("&")) {
                int equals = field.indexOf('=');
                if (equals > 0) {
                    fields.put(URLDecoder.decode(field.substring(0, equals), "UTF-8"), URLDecoder.decode(field.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return fields;
    }

    /**
     * Names and values, form-encoded and joined with '&'.
     */
    private static String form(String... namesAndValues) {
        StringJoiner form = new StringJoiner("&");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            try {
                form.add(namesAndValues[i] + "=" + URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return form.toString();
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject body) throws IOException {
        send(exchange, code, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * A failed request: its HTTP code, the reason word of the API's error and its message.
     */
    private static final class ApiError extends RuntimeException {
        final int code;
        final String reason;

        ApiError(int code, String reason, String message) {
            super(message);
            this.code = code;
            this.reason = reason;
        }
    }
}
