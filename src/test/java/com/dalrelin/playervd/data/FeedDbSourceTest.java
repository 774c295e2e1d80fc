/*
 * Drives FeedDbSource through its callback interfaces and turns each callback into a short string
 * in events. Tests then compare outcomes as text such as "success 1" or "duplicate 2". Each
 * database call is followed by await, which pumps the main looper until an event arrives, checks
 * that there is exactly one, and removes it. Callbacks that carry data also leave it in the data
 * field, which helpers such as queue, playlists and active read straight after. setUp clears the
 * singleton, so getInstance builds a new instance bound to the current test's application.
 */
package com.dalrelin.playervd.data;

import android.os.Looper;

import com.dalrelin.playervd.TestSupport;
import com.dalrelin.playervd.model.PlaylistItem;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.model.youtube.video.PopularFeedResp;
import com.dalrelin.playervd.util.AppPreference;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The database jobs of the screens, called as the presenters call FeedDbSource, with videos parsed
 * from a videos-list body as the feeds get them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedDbSourceTest {

    /**
     * One entry per callback, in arrival order; await takes them off the front.
     */
    private final List<String> events = new ArrayList<>();
    private Object data;
    private FeedDbSource db;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        db = FeedDbSource.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void playNowPlaysAfterTheActiveVideoAndReportsItsQueueIndex() {
        // The first video in an empty queue goes to index 0 and becomes the active one, as
        // active() then shows.
        assertEquals("success 0", add(FeedDbSource.PLAY_LAST, "a"));
        add(FeedDbSource.PLAY_LAST, "b");
        add(FeedDbSource.PLAY_LAST, "c");
        assertEquals("a", active());

        // PLAY_NOW inserts right after the active video a, so d gets index 1 and becomes active.
        assertEquals("success 1", add(FeedDbSource.PLAY_NOW, "d"));
        assertEquals("a d b c", queue());
        assertEquals("d", active());

        // b is already at index 2. It is reported as a duplicate with that index and the order
        // stays the same, yet b still becomes active.
        assertEquals("duplicate 2", add(FeedDbSource.PLAY_NOW, "b"));
        assertEquals("a d b c", queue());
        assertEquals("b", active());
        assertEquals("c", next("b"));
        // c is last, and the queue does not wrap round to a.
        assertEquals("none", next("c"));
    }

    @Test
    public void playNextMovesTheVideoAfterTheActiveOne() {
        for (String id : new String[]{"a", "b", "c", "d"}) add(FeedDbSource.PLAY_LAST, id);

        // e lands at position 1, just after the active a, while the reported index is 0.
        assertEquals("success 0", add(FeedDbSource.PLAY_NEXT, "e"));
        assertEquals("a e b c d", queue());
        assertEquals("a", active());

        // d is already queued, so PLAY_NEXT moves it from the end to just after a, with no second
        // copy.
        add(FeedDbSource.PLAY_NEXT, "d");
        assertEquals("a d e b c", queue());

        add(FeedDbSource.PLAY_NOW, "c");
        // With c active, moving a after c takes a away from the front, giving d e b c a.
        add(FeedDbSource.PLAY_NEXT, "a");
        assertEquals("d e b c a", queue());
        assertEquals("c", active());
        assertEquals("a", next("c"));

        // PLAY_LAST on a queued video leaves the order alone and reports duplicate 0, although b
        // stands at position 2.
        assertEquals("duplicate 0", add(FeedDbSource.PLAY_LAST, "b"));
        assertEquals("d e b c a", queue());
    }

    @Test
    public void removeFromQueueReportsEachOutcomeAndKeepsAnActiveVideo() {
        for (String id : new String[]{"a", "b", "c"}) add(FeedDbSource.PLAY_LAST, id);
        // The queue is a b c, with b active.
        add(FeedDbSource.PLAY_NOW, "b");

        // An id that is not queued reports notFound and changes nothing.
        assertEquals("notFound", remove("x"));
        assertEquals("removed", remove("a"));
        assertEquals("b c", queue());
        assertEquals("b", active());

        // Removing the active video keeps a video active. The new active video is c both here,
        // where c followed b, and below, where c came before d.
        assertEquals("removedActive", remove("b"));
        assertEquals("c", active());

        add(FeedDbSource.PLAY_NOW, "d");
        assertEquals("removedActive", remove("d"));
        assertEquals("c", active());

        // Removing the last video reports empty instead of removedActive, and the stored active id
        // drops to -1.
        assertEquals("empty", remove("c"));
        assertEquals("none", queue());
        assertEquals(-1, new AppPreference(RuntimeEnvironment.getApplication()).getActiveFeedId());
    }

    @Test
    public void favouritesRefuseDuplicatesAndDelete() {
        // The first favourite reports position 0; adding a again reports a duplicate with its
        // index, 0.
        assertEquals("success 0", fav("a"));
        assertEquals("duplicate 0", fav("a"));
        fav("b");
        assertEquals("a b", favourites());

        db.deleteFromFavorites(video("a"), deleteCallback());
        assertEquals("deleted", await());
        assertEquals("b", favourites());
        // The second delete finds nothing and reports notFound.
        db.deleteFromFavorites(video("a"), deleteCallback());
        assertEquals("notFound", await());

        fav("c");
        fav("a");
        // A re-added favourite goes to the end, after c, not back to its old first place.
        assertEquals("b c a", favourites());
    }

    @Test
    public void playlistsRefuseDuplicatesAndReportEmptyOnes() {
        db.addToNewPlaylist(video("a"), "Mix", newPlaylistCallback());
        assertEquals("success", await());
        db.addToNewPlaylist(video("b"), "Mix", newPlaylistCallback());
        // Playlist names are unique: a second Mix is refused, whatever video it starts with.
        assertEquals("duplicateName", await());

        PlaylistItem mix = playlists().get(0);
        // describe prints the name, count and medium thumbnail. The new playlist holds a, and its
        // thumbnail is a's.
        assertEquals("Mix 1 http://img/a.jpg", describe(mix));
        db.addToPlaylist(video("b"), mix, addCallback());
        // Adding to an existing playlist reports -1, both on success and on a duplicate.
        assertEquals("success -1", await());
        db.addToPlaylist(video("b"), mix, addCallback());
        assertEquals("duplicate -1", await());
        assertEquals(1, playlists().size());
        // The count rises to 2, while the thumbnail stays the first video's.
        assertEquals("Mix 2 http://img/a.jpg", describe(playlists().get(0)));

        db.deleteFromPlaylist(mix.getId(), video("a"), deleteCallback());
        assertEquals("deleted", await());
        assertEquals("b", subFeed(mix.getId()));
        // With a gone, the thumbnail follows the remaining first video, b.
        assertEquals("Mix 1 http://img/b.jpg", describe(playlists().get(0)));
        db.deleteFromPlaylist(mix.getId(), video("b"), deleteCallback());
        assertEquals("deleted", await());
        db.deleteFromPlaylist(mix.getId(), video("b"), deleteCallback());
        assertEquals("notFound", await());
        // An emptied playlist keeps its name with a count of 0 and an empty-string thumbnail,
        // which shows as the trailing space.
        assertEquals("Mix 0 ", describe(playlists().get(0)));
        assertEquals("none", subFeed(mix.getId()));

        db.playAllFromPlaylist(mix.getId(), playAllCallback());
        // Both play-all and add-all refuse an empty playlist through onErrorEmptyPlaylist.
        assertEquals("empty", await());
        db.addAllFromPlaylistIntoQueue(mix.getId(), addAllCallback());
        assertEquals("empty", await());

        db.deletePlaylist(mix.getId(), deleteCallback());
        assertEquals("deleted", await());
        db.getPlayLists(load());
        // With its only playlist deleted, getPlayLists reports no data instead of an empty list.
        assertEquals("none", await());
        db.deletePlaylist(mix.getId(), deleteCallback());
        assertEquals("notFound", await());
    }

    @Test
    public void aPlaylistReplacesTheQueueThatPlaysOnFromIt() {
        // x is queued first, so the test shows that playing a playlist drops it.
        add(FeedDbSource.PLAY_LAST, "x");
        db.addToNewPlaylist(video("a"), "Mix", newPlaylistCallback());
        await();
        final PlaylistItem mix = playlists().get(0);
        db.addToPlaylist(video("b"), mix, addCallback());
        await();

        db.playAllFromPlaylist(mix.getId(), playAllCallback());
        // The playlist's videos replace the queue in order, and the first one becomes active.
        assertEquals("success", await());
        assertEquals("a b", queue());
        assertEquals("a", active());
        // The player is started at the reported index of the queue.
        assertEquals("success 1", add(FeedDbSource.PLAY_NOW, "c"));
        // A queue built from a playlist takes PLAY_NOW like any other, so c goes in after a.
        assertEquals("a c b", queue());

        db.addAllFromPlaylistIntoQueue(mix.getId(), addAllCallback());
        assertEquals("success", await());
        // Adding all from the playlist also replaces the queue, dropping c instead of appending,
        // and makes a active again.
        assertEquals("a b", queue());
        assertEquals("a", active());
        add(FeedDbSource.PLAY_LAST, "d");
        // d was appended after b, so play goes on from the playlist's last video into d.
        assertEquals("d", next("b"));
    }

    // ---- helpers ----

    private static FeedItem video(String id) {
        final String json = "{\"items\":[{\"id\":\"" + id + "\",\"etag\":\"e" + id + "\",\"snippet\":{\"title\":\"T" + id
                + "\",\"channelTitle\":\"C\",\"thumbnails\":{\"medium\":{\"url\":\"http://img/" + id + ".jpg\"}}},"
                + "\"contentDetails\":{\"duration\":\"PT4M13S\"},\"statistics\":{\"viewCount\":\"7\"}}]}";
        // Each call returns a new object, yet duplicate checks and deletes still match, so the
        // database recognises a video by its data, not by object identity.
        return new Gson().fromJson(json, PopularFeedResp.class).getFeedItems().get(0);
    }

    /** Runs the main looper until the worker thread's result has been reported. */
    private String await() {
        // After ten seconds the loop stops, and the size check below fails with zero events.
        final long end = System.currentTimeMillis() + 10000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            // Idling runs the callbacks posted so far, and yielding gives the worker thread time
            // to post its result.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Each call must produce exactly one callback; none, or a second one, fails the test here.
        assertEquals(1, events.size());
        return events.remove(0);
    }

    private String add(int mode, String id) {
        db.addToQueue(video(id), mode, addCallback());
        return await();
    }

    private String fav(String id) {
        db.addToFavList(video(id), addCallback());
        return await();
    }

    private String remove(String id) {
        db.removeFromQueue(video(id), new FeedDb.CallbackRemoveFromQueue() {
            public void onFeedNotFoundError() { events.add("notFound"); }
            public void onRemoveFeed() { events.add("removed"); }
            public void onRemoveActiveFeed() { events.add("removedActive"); }
            public void onEmptyQueue() { events.add("empty"); }
        });
        return await();
    }

    private String queue() {
        db.getPlayingQueue(load());
        return ids(await());
    }

    private String favourites() {
        db.getFavList(load());
        return ids(await());
    }

    private String subFeed(long playlistId) {
        db.getPlaylistSubFeed(playlistId, load());
        return ids(await());
    }

    @SuppressWarnings("unchecked")
    private List<PlaylistItem> playlists() {
        db.getPlayLists(load());
        await();
        return (List<PlaylistItem>) data;
    }

    private String active() {
        db.getVideoFeedItem(new AppPreference(RuntimeEnvironment.getApplication()).getActiveFeedId(), load());
        // The active id is read from AppPreference; "none" means no stored video has that id.
        return await().equals("none") ? "none" : ((FeedItem) data).getYoutubeId();
    }

    /** The video the players go on to after the given one. */
    private String next(String id) {
        // getNextVideoFeedItem takes the database's local id, so the YouTube id is first looked up
        // in the current queue.
        db.getNextVideoFeedItem(localId(id), load());
        return await().equals("none") ? "none" : ((FeedItem) data).getYoutubeId();
    }

    @SuppressWarnings("unchecked")
    private long localId(String id) {
        db.getPlayingQueue(load());
        await();
        for (FeedItem item : (List<FeedItem>) data) if (item.getYoutubeId().equals(id)) return item.getLocalId();
        // -1 when no queued video has this id.
        return -1;
    }

    @SuppressWarnings("unchecked")
    private String ids(String event) {
        // load() records "none" on onDataNotAvailable, so an empty result prints as none instead
        // of an empty string.
        if (event.equals("none")) return "none";
        final StringBuilder ids = new StringBuilder();
        // Ids are joined by single spaces, as in a d b c.
        for (FeedItem item : (List<FeedItem>) data) ids.append(ids.length() > 0 ? " " : "").append(item.getYoutubeId());
        return ids.toString();
    }

    private static String describe(PlaylistItem item) {
        return item.getName() + " " + item.getCount() + " " + item.getThumbMedium();
    }

    private <T> FeedDb.CallbackLoadData<T> load() {
        return new FeedDb.CallbackLoadData<T>() {
            // data is overwritten by each load, so it has to be read before the next database
            // call.
            public void onSuccess(T result) { data = result; events.add("data"); }
            public void onDataNotAvailable() { data = null; events.add("none"); }
        };
    }

    private FeedDb.CallbackAddToPlaylist addCallback() {
        return new FeedDb.CallbackAddToPlaylist() {
            public void onSuccess(int position) { events.add("success " + position); }
            public void onDuplicateSongError(int index) { events.add("duplicate " + index); }
        };
    }

    private FeedDb.CallbackAddToNewPlaylist newPlaylistCallback() {
        return new FeedDb.CallbackAddToNewPlaylist() {
            public void onSuccess() { events.add("success"); }
            public void onDuplicatePlaylistError() { events.add("duplicateName"); }
        };
    }

    private FeedDb.CallbackDeleteItem deleteCallback() {
        return new FeedDb.CallbackDeleteItem() {
            public void onSuccess() { events.add("deleted"); }
            public void onFeedNotFound() { events.add("notFound"); }
        };
    }

    private FeedDb.CallbackPlayAllFromPlaylist playAllCallback() {
        return new FeedDb.CallbackPlayAllFromPlaylist() {
            public void onSuccess() { events.add("success"); }
            public void onErrorEmptyPlaylist() { events.add("empty"); }
        };
    }

    private FeedDb.CallbackAddAllFromPlaylist addAllCallback() {
        return new FeedDb.CallbackAddAllFromPlaylist() {
            public void onSuccess() { events.add("success"); }
            public void onErrorEmptyPlaylist() { events.add("empty"); }
        };
    }
}
