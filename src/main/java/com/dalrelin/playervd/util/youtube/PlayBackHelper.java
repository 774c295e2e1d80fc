package com.dalrelin.playervd.util.youtube;

import com.dalrelin.playervd.net.YouTubeHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the streams of a YouTube video through its video-info address, and picks one of them.
 */
public class PlayBackHelper {

    /**
     * The format played when no saved quality matches: 360p mp4, which most videos have.
     */
    public static final int DEFAULT_QUALITY = 18;

    private final Map<Integer, VideoStream> mediaUrlList = new HashMap<>();

    /**
     * Asks YouTube for the streams of the video; an unknown video, an answer without streams or a
     * failed request throws.
     */
    public void findMedia(String youtubeId) throws IOException {
        URL address = new URL(YouTubeHost.resolve("https://www.youtube.com/get_video_info?video_id=" + youtubeId));
        HttpURLConnection connection = (HttpURLConnection) address.openConnection();
        String answer;
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            answer = read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }

        Map<String, String> info = parseForm(answer);
        if (!"ok".equals(info.get("status")))
            throw new IOException("No streams for " + youtubeId + ": " + info.get("reason"));
        String streamList = info.get("url_encoded_fmt_stream_map");
        if (streamList != null) {
            for (String entry : streamList.split(",")) {
                Map<String, String> stream = parseForm(entry);
                String itag = stream.get("itag");
                String url = stream.get("url");
                if (itag == null || url == null)
                    continue;
                int id = Integer.parseInt(itag);
                // The stream addresses are YouTube's too, so they go through YouTubeHost as well.
                mediaUrlList.put(id, new VideoStream(id, resolution(id, stream.get("quality")), YouTubeHost.resolve(url)));
            }
        }
        if (mediaUrlList.isEmpty())
            throw new IOException("No streams for " + youtubeId);
    }

    /**
     * The streams found by findMedia, keyed by their itag.
     */
    public Map<Integer, VideoStream> getMediaUrlList() {
        return mediaUrlList;
    }

    /**
     * Best resolution first; streams of the same resolution by itag.
     */
    public static List<VideoStream> getSortedStreamList(Map<Integer, VideoStream> streamMap) {
        List<VideoStream> sortedList = new ArrayList<>(streamMap.values());
        Collections.sort(sortedList, new Comparator<VideoStream>() {
            @Override
            public int compare(VideoStream first, VideoStream second) {
                int byResolution = Integer.compare(height(second), height(first));
                return byResolution != 0 ? byResolution : Integer.compare(first.getId(), second.getId());
            }
        });
        return sortedList;
    }

    /**
     * The stream of the saved quality (an itag); when the map lacks it (or it is -1), the
     * {@link #DEFAULT_QUALITY} stream, else the best one. Null only for an empty map.
     */
    public static VideoStream getSelectedMediaStream(Map<Integer, VideoStream> streamMap, int quality) {
        if (streamMap.containsKey(quality))
            return streamMap.get(quality);
        if (streamMap.containsKey(DEFAULT_QUALITY))
            return streamMap.get(DEFAULT_QUALITY);
        List<VideoStream> sortedList = getSortedStreamList(streamMap);
        return sortedList.isEmpty() ? null : sortedList.get(0);
    }

    /**
     * The resolution of the known formats; of any other, the quality YouTube names (e.g. "hd720").
     */
    private static String resolution(int itag, String quality) {
        switch (itag) {
            case 17:
                return "144p";
            case 5:
            case 36:
                return "240p";
            case 18:
            case 43:
                return "360p";
            case 35:
            case 44:
                return "480p";
            case 22:
            case 45:
                return "720p";
            case 37:
            case 46:
                return "1080p";
            default:
                return quality;
        }
    }

    /**
     * The number in a resolution such as "720p" or "hd720"; 0 without one.
     */
    private static int height(VideoStream stream) {
        String digits = stream.getResolution() == null ? "" : stream.getResolution().replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * The fields of application/x-www-form-urlencoded text, decoded.
     */
    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1)
                out.write(buffer, 0, count);
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
