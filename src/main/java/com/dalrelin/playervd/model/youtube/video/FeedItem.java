package com.dalrelin.playervd.model.youtube.video;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrelin.playervd.model.youtube.playlist.Thumbnail;
import com.google.gson.annotations.SerializedName;

/**
 * One video: an item of the YouTube Data API videos list, or a video_feed row of the local
 * database. localId is that row's _id, or -1 for an item that came from the API.
 */
public class FeedItem implements Parcelable {

    private long localId = -1;

    /**
     * The YouTube video id: the API's "id", or the stored video_feed_video_id.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("etag")
    private String etag;

    @SerializedName("snippet")
    private Snippet snippet;

    @SerializedName("contentDetails")
    private ContentDetails contentDetails;

    @SerializedName("statistics")
    private Statistics statistics;

    public FeedItem() {
    }

    /**
     * Rebuilds every part, as FeedDbSource does for a stored video; the read order follows
     * writeToParcel.
     */
    protected FeedItem(Parcel in) {
        localId = in.readLong();
        id = in.readString();
        etag = in.readString();
        snippet = new Snippet()
                .withTitle(in.readString())
                .withDescription(in.readString())
                .withChannelTitle(in.readString())
                .withThumbnails(new Thumbnails().setMedium(new Thumbnail().withUrl(in.readString())));
        contentDetails = new ContentDetails().withDuration(in.readString());
        statistics = new Statistics().withViewCount(in.readString());
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public String getYoutubeId() {
        return id;
    }

    public void setYoutubeId(String youtubeId) {
        this.id = youtubeId;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public Snippet getSnippet() {
        return snippet;
    }

    public void setSnippet(Snippet snippet) {
        this.snippet = snippet;
    }

    public ContentDetails getContentDetails() {
        return contentDetails;
    }

    public void setContentDetails(ContentDetails contentDetails) {
        this.contentDetails = contentDetails;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    public static final Creator<FeedItem> CREATOR = new Creator<FeedItem>() {
        @Override
        public FeedItem createFromParcel(Parcel in) {
            return new FeedItem(in);
        }

        @Override
        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written flat: the shown values of the snippet, its medium thumbnail, the duration and the view
     * count. A missing part is written as null values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        final Snippet s = snippet != null ? snippet : new Snippet();
        final Thumbnail medium = s.getThumbnails() != null ? s.getThumbnails().getMedium() : null;
        dest.writeLong(localId);
        dest.writeString(id);
        dest.writeString(etag);
        dest.writeString(s.getTitle());
        dest.writeString(s.getDescription());
        dest.writeString(s.getChannelTitle());
        dest.writeString(medium != null ? medium.getUrl() : null);
        dest.writeString(contentDetails != null ? contentDetails.getDuration() : null);
        dest.writeString(statistics != null ? statistics.getViewCount() : null);
    }
}
