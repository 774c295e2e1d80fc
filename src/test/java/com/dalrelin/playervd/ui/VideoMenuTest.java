/*
 * Exercises the Popular list's row menu after Screens.startMain has loaded its eight videos. Each
 * action is picked through Screens, and its result is read from the toast it shows, from the
 * stored queue via Screens.queue, or from the data handed to the player through MediaUtils' view
 * model via played. TestSupport.playerRunning turns the second half of the first test onto the
 * path where the popup player already plays.
 */
package com.dalrelin.playervd.ui;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.TestSupport;
import com.dalrelin.playervd.youtube.BasicYTPlayerService;
import com.dalrelin.playervd.youtube.MediaUtils;
import com.dalrelin.playervd.youtube.YouTubePlayData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video menu of the Popular list: play now, play next, add to queue, favourites and playlists.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoMenuTest {
    private RecyclerView popular;

    @Before
    public void setUp() throws Exception {
        popular = Screens.popular(Screens.startMain());
    }

    @Test
    public void playNowStartsThePopupAndTheQueueTakesNextAndLastVideos() {
        Screens.pick(popular, 2, R.id.playNow);
        final Intent player = Screens.startedService();
        assertEquals(BasicYTPlayerService.class.getName(), player.getComponent().getClassName());
        // Play now on row 2 hands the player a one-video list at position 0.
        assertEquals("[Rb5eXt9sPo1] 0", played());

        assertEquals("Video added", Screens.menu(popular, 5, R.id.addToQueue));
        // Adding the same row a second time is refused with a toast.
        assertEquals("This video is already in Play Queue", Screens.menu(popular, 5, R.id.addToQueue));

        // With the popup playing, play next hands it the new queue; play now plays after the
        // playing video.
        TestSupport.playerRunning();
        assertEquals("Video added", Screens.menu(popular, 0, R.id.playNext));
        // Row 2 is playing, row 0 is inserted right after it, and row 5, queued earlier, moves to
        // the end.
        assertEquals("Red Canyon, Harbor Lights, Evo TV", Screens.queue());
        TestSupport.idle();
        // Idling lets the posted list reach the view model, in the same order as the stored queue.
        assertEquals(Arrays.asList("Rb5eXt9sPo1", "Mu3sVv7Pp2A", "Ev0tVq3Mz8K"), MediaUtils.getYtViewModel().getVideoList().getValue());

        Screens.pick(popular, 7, R.id.playNow);
        // Play now while playing puts row 7 right after the playing video instead of replacing the
        // queue.
        assertEquals("Red Canyon, Planet Earth, Harbor Lights, Evo TV", Screens.queue());
        TestSupport.idle();
        assertEquals("[Rb5eXt9sPo1, eA2rTh6WdQm, Mu3sVv7Pp2A, Ev0tVq3Mz8K] 1", played());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void favouritesRefuseADuplicate() {
        assertEquals("Video added", Screens.menu(popular, 0, R.id.addToFavorite));
        assertEquals("This video is already in Favorites", Screens.menu(popular, 0, R.id.addToFavorite));
    }

    @Test
    public void addToPlaylistCreatesOneFirstThenChoosesRefusingDuplicates() {
        // A blank name is refused with a toast.
        assertEquals("Please enter a playlist name", Screens.newPlaylist(popular, 0, "  "));
        // The empty name made no playlist: the new-playlist dialog comes again, not the chooser.
        final Dialog dialog = Screens.playlistDialog(popular, 0);
        // No playlist exists yet, so the plain new-playlist AlertDialog opens instead of the
        // MaterialDialog chooser.
        assertFalse(dialog instanceof MaterialDialog);
        // The later messages say "Mix", and a new "Mix" counts as a duplicate, so the surrounding
        // spaces do not stay in the name.
        assertEquals("Video added", Screens.create(dialog, " Mix "));

        assertEquals("Video added", Screens.addToPlaylist(popular, 1, 0));
        assertEquals("This video is already in Mix", Screens.addToPlaylist(popular, 1, 0));
        assertEquals("A playlist with this name already exists", Screens.newPlaylist(popular, 2, "Mix"));
        // Road becomes chooser index 1, which row 1 then joins without a duplicate.
        assertEquals("Video added", Screens.newPlaylist(popular, 2, "Road"));
        assertEquals("Video added", Screens.addToPlaylist(popular, 1, 1));
    }

    /**
     * played gives the video list and position last handed to the player service, joined into one
     * string such as "[a, b] 1".
     */
    private static String played() {
        final YouTubePlayData data = MediaUtils.getYtViewModel().getDataToService().getValue();
        return data.getVideoList() + " " + data.getPosition();
    }
}
