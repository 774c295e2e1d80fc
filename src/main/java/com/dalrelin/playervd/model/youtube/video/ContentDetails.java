package com.dalrelin.playervd.model.youtube.video;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Content details of a video; duration is the API's ISO 8601 text, e.g. PT4M13S.
 */
public class ContentDetails {

    @SerializedName("duration")
    private String duration;

    public String getDuration() {
        return duration;
    }

    /**
     * The duration in colon form, with minutes and seconds in two digits after the first part:
     * PT1H2M30S gives 1:02:30, PT4M5S gives 4:05, PT5M gives 5:00 and PT45S gives 0:45.
     */
    public String getDurationText() {
        long hours = 0, minutes = 0, seconds = 0, number = 0;
        for (char c : duration.toCharArray()) {
            if (Character.isDigit(c)) {
                number = number * 10 + (c - '0');
                continue;
            }
            if (c == 'H') {
                hours = number;
            } else if (c == 'M') {
                minutes = number;
            } else if (c == 'S') {
                seconds = number;
            }
            number = 0;
        }
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    public ContentDetails withDuration(String duration) {
        this.duration = duration;
        return this;
    }
}
