/*
 * An unchanging record of one stream. PlayBackHelper builds it from the video-info answer, and it
 * is Parcelable so it can travel in an Intent or Bundle.
 */
package com.dalrelin.playervd.util.youtube;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stream of a YouTube video: its format number (itag), its resolution (e.g. "720p") and the
 * address it plays from.
 */
public class VideoStream implements Parcelable {

    /**
     * The itag; PlayBackHelper keys its map by it and orders streams of equal resolution by it.
     */
    private final int id;
    /**
     * Null when an unknown itag came with no quality; PlayBackHelper then sorts it as height 0.
     */
    private final String resolution;
    private final String url;

    public VideoStream(int id, String resolution, String url) {
        this.id = id;
        this.resolution = resolution;
        this.url = url;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    protected VideoStream(Parcel in) {
        id = in.readInt();
        resolution = in.readString();
        url = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getResolution() {
        return resolution;
    }

    public String getUrl() {
        return url;
    }

    public static final Creator<VideoStream> CREATOR = new Creator<VideoStream>() {
        @Override
        public VideoStream createFromParcel(Parcel in) {
            return new VideoStream(in);
        }

        @Override
        public VideoStream[] newArray(int size) {
            return new VideoStream[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(resolution);
        dest.writeString(url);
    }
}
