package com.dalrelin.playervd.net;

/**
 * The one setting that points every YouTube request of the app at another server: the JVM system
 * property {@value #PROPERTY} holds its base address (e.g. http://127.0.0.1:8080). Unset, the
 * addresses the code names are used as they are.
 */
public final class YouTubeHost {
    public static final String PROPERTY = "playervd.youtube.base";

    private YouTubeHost() {
    }

    /**
     * The given YouTube address, with its scheme and host replaced by the configured base.
     */
    public static String resolve(String url) {
        String base = System.getProperty(PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^https?://[^/]+/?", base.replaceAll("/+$", "") + "/");
    }
}
