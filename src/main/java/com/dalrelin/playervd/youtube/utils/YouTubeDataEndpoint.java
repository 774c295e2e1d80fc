/*
 * Fetches a video's title, its medium thumbnail bitmap and its channel's title from the YouTube
 * Data API, wrapped in an RxJava Single. The Single's body builds a client, runs a videos list
 * query for the id, downloads the thumbnail, then runs a channels list query for the video's
 * channel and emits a VideoInfo. Nothing runs until the Single is subscribed, and the network
 * calls block the subscribing thread, so the caller chooses the scheduler.
 */
package com.dalrelin.playervd.youtube.utils;

import android.graphics.Bitmap;

import com.dalrelin.playervd.net.YouTubeHost;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import io.reactivex.Single;

import java.io.IOException;

public class YouTubeDataEndpoint {
    /**
     * Sent as the key parameter on both the video and the channel query.
     */
    private static final String YOUTUBE_DATA_API_KEY = "YOUR_YOUTUBE_DATA_API_KEY";

    public static Single<VideoInfo> getVideoInfoFromYouTubeDataAPIs(String videoId) {
        return Single.create(emitter -> {
            try {
                YouTube youtubeDataEndpoint = buildYouTubeEndpoint();
                YouTube.Videos.List videosListQuery = buildVideosListQuery(youtubeDataEndpoint, videoId);
                VideoListResponse response = videosListQuery.execute();
                // Zero items (an unknown id) or several fail here. Single.create passes an
                // exception thrown by its body to onError, so the RuntimeException still reaches
                // the subscriber.
                if (response.getItems().size() != 1) {
                    throw new RuntimeException("There should be exactly one video with the specified id");
                }
                Video video = response.getItems().get(0);
                String title = video.getSnippet().getTitle();
                String thumbnailUrl = video.getSnippet().getThumbnails().getMedium().getUrl();
                Bitmap thumbnail = NetworkUtils.getBitmapFromURL(thumbnailUrl);

                YouTube.Channels.List channelsListQuery = buildChannelsListQuery(youtubeDataEndpoint, video.getSnippet().getChannelId());
                ChannelListResponse channelListResponse = channelsListQuery.execute();
                // An empty channel list makes get(0) throw, and Single.create also turns that into
                // an error.
                String channelTitle = channelListResponse.getItems().get(0).getSnippet().getTitle();
                emitter.onSuccess(new VideoInfo(title, channelTitle, thumbnail));
            } catch (IOException e) {
                // IOException from either query is forwarded explicitly; other exceptions reach
                // onError through Single.create.
                emitter.onError(e);
            }
        });
    }

    private static final String APP_NAME = "YouTubePlayer";

    private static YouTube.Videos.List buildVideosListQuery(YouTube youtubeDataEndpoint, String videoId) throws IOException {
        YouTube.Videos.List videosList = youtubeDataEndpoint
                .videos()
                .list("snippet");
        // The partial-response field mask returns only the title, channelId and medium thumbnail
        // URL, which is all that the Single's body reads.
        videosList.setFields("items(snippet(title,channelId,thumbnails(medium(url))))");
        videosList.setId(videoId);
        videosList.setKey(YOUTUBE_DATA_API_KEY);

        return videosList;
    }

    private static YouTube.Channels.List buildChannelsListQuery(YouTube youtubeDataEndpoint, String channelId) throws IOException {
        YouTube.Channels.List channelsList = youtubeDataEndpoint
                .channels()
                .list("snippet");
        // Only the channel title is requested.
        channelsList.setFields("items(snippet(title))");
        channelsList.setId(channelId);
        channelsList.setKey(YOUTUBE_DATA_API_KEY);

        return channelsList;
    }

    private static YouTube buildYouTubeEndpoint() {
        // A new client is built on every call. With a null request initializer, requests carry no
        // credentials beyond the key parameter, and the root URL passes through
        // YouTubeHost.resolve instead of using the library default directly.
        return new YouTube.Builder(AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                .setApplicationName(APP_NAME)
                .setRootUrl(YouTubeHost.resolve(YouTube.DEFAULT_ROOT_URL))
                .build();
    }
}
