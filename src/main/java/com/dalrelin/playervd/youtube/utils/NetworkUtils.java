/*
 * Two unrelated helpers. One scans the running services for a class name. The other downloads an
 * image and decodes it, sending its address through YouTubeHost first.
 */
package com.dalrelin.playervd.youtube.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalrelin.playervd.net.YouTubeHost;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

    /**
     * Whether the app's service of this class is running.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system reports, so no count limit
        // hides a match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matches on the full class name, so a class of the same simple name in another
            // package does not count.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The image at this YouTube address, or null when it can't be fetched or decoded.
     */
    public static Bitmap getBitmapFromURL(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(YouTubeHost.resolve(url)).openConnection();
            // The resource block closes the stream and the finally then disconnects, on success
            // and on failure alike.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Any network failure, including a malformed address, becomes null; decodeStream also
            // returns null for data it cannot decode.
            return null;
        }
    }
}
