/*
 * Connects the feed database to the player service through one process-wide YTViewModel that is
 * created on first use. playVideoNow loads the playing queue asynchronously, turns it into YouTube
 * ids and posts a full play request (ids, position, start at 0), then starts the service if it is
 * not running. playVideoNext only refreshes the id list, and only while the service already runs.
 * moveActiveToNext advances the stored active feed id to the next queue item.
 */
package com.dalrelin.playervd.youtube;

import android.content.Context;
import android.content.Intent;

import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.data.FeedDbSource;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.util.AppPreference;

import java.util.ArrayList;
import java.util.List;

public class MediaUtils {

    /**
     * This is the single instance returned by getYtViewModel, so anything posted here reaches
     * every observer that obtained the model the same way.
     */
    private static YTViewModel ytViewModel;

    /**
     * Base watch URL; appending a video id gives a full link.
     */
    public static String uri = "https://www.youtube.com/watch?v=";
    public static YTViewModel getYtViewModel() {
        if (ytViewModel == null) {
            ytViewModel = new YTViewModel();
        }
        return ytViewModel;
    }

    public static void playVideoNow(Context context, FeedDb feedDb, int position) {
        feedDb.getPlayingQueue(new FeedDb.CallbackLoadData<List<FeedItem>>() {
            @Override
            public void onSuccess(List<FeedItem> list) {
                // Ids keep the queue's order, so position indexes into this list.
                List<String> videoIds = new ArrayList<>();
                for (FeedItem entry : list) {
                    videoIds.add(entry.getYoutubeId());
                }
                YouTubePlayData youTubePlayData = new YouTubePlayData();
                youTubePlayData.setVideoList(videoIds);
                youTubePlayData.setPosition(position);
                youTubePlayData.setStartTime(0);
                // postValue can be called off the main thread; observers receive the value on the
                // main thread.
                getYtViewModel().getDataToService().postValue(youTubePlayData);
                // Posting before starting works because LiveData keeps the latest value, which a
                // service that begins observing afterwards still receives.
                if (!BasicYTPlayerService.isRunning(context)) {
                    context.startService(new Intent(context, BasicYTPlayerService.class));
                }
            }

            @Override
            public void onDataNotAvailable() {
                //NOP
            }
        });
    }

    /**
     * A player moved on to the next video of the queue: the stored active video follows it, as the
     * queue's play now, play next and delete expect.
     */
    static void moveActiveToNext(Context context) {
        AppPreference appPreference = new AppPreference(context);
        // The next item is looked up from the currently stored active id. If no next item is
        // found, onDataNotAvailable does nothing and the stored id stays unchanged.
        FeedDbSource.getInstance(context).getNextVideoFeedItem(appPreference.getActiveFeedId(), new FeedDb.CallbackLoadData<FeedItem>() {
            @Override
            public void onSuccess(FeedItem feedItem) {
                appPreference.setActiveFeedId(feedItem.getLocalId()).apply();
            }

            @Override
            public void onDataNotAvailable() {
                //NOP
            }
        });
    }

    public static void playVideoNext(Context context, FeedDb feedDb) {
        // When the service is not running, the call does nothing at all.
        if (BasicYTPlayerService.isRunning(context)) {
            feedDb.getPlayingQueue(new FeedDb.CallbackLoadData<List<FeedItem>>() {
                @Override
                public void onSuccess(List<FeedItem> list) {
                    List<String> videoIds = new ArrayList<>();
                    for (FeedItem entry : list) {
                        videoIds.add(entry.getYoutubeId());
                    }
                    // Unlike playVideoNow, only the id list is posted, with no position or start
                    // time.
                    getYtViewModel().getVideoList().postValue(videoIds);
                    // This is checked again because the queue loads asynchronously and the service
                    // may have stopped in the meantime.
                    if (!BasicYTPlayerService.isRunning(context)) {
                        context.startService(new Intent(context, BasicYTPlayerService.class));
                    }
                }

                @Override
                public void onDataNotAvailable() {
                    //NOP
                }
            });
        }
    }
}
