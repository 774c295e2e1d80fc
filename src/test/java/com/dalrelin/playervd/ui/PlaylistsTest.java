/*
 * Drives the playlists screen and one playlist's own screen, starting from two playlists that
 * setUp builds through the Popular list's row menu. Each test works on rows through the Screens
 * helpers, then reads back either the rows shown or the stored play queue. The playlists and list
 * fields always point at the last screen openPlaylists built, so a test calls it again whenever a
 * change must be seen on a freshly loaded screen.
 */
package com.dalrelin.playervd.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.ui.activity.MainActivity;
import com.dalrelin.playervd.ui.activity.PlaylistActivity;
import com.dalrelin.playervd.ui.activity.PlaylistSubActivity;
import com.dalrelin.playervd.youtube.BasicYTPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The playlists screen and a playlist's own screen, with playlists made through the Popular menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    private MainActivity main;
    /**
     * Both fields are set only by openPlaylists, and they are replaced each time it runs.
     */
    private PlaylistActivity playlists;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        main = Screens.startMain();
        final RecyclerView popular = Screens.popular(main);
        // Row 0's video starts the playlist Mix, row 1's video joins it as chooser index 0, and
        // row 2's video starts Solo, which gives the counts "Mix 2, Solo 1" checked below.
        Screens.newPlaylist(popular, 0, "Mix");
        Screens.addToPlaylist(popular, 1, 0);
        Screens.newPlaylist(popular, 2, "Solo");
        openPlaylists();
        Screens.expectShown(list, "Mix 2, Solo 1");
    }

    @Test
    public void playAllAddAllToQueueAndDelete() {
        // The screen is destroyed while its load still waits on the serial executor, and the next
        // database answer must still arrive afterwards.
        Screens.closeWhileLoading(PlaylistActivity.class, PlaylistActivity.getNewActivityIntent(main));
        Screens.pick(list, 0, R.id.playAll);
        assertEquals(BasicYTPlayerService.class.getName(), Screens.startedService().getComponent().getClassName());
        // Play all on Mix puts its two videos in the queue, in the order they were added.
        assertEquals("Harbor Lights, Upcoming Game", Screens.queue());
        assertEquals("Videos added to the play queue", Screens.menu(list, 1, R.id.addAllToQueue));
        // After add all on Solo, the queue holds only Solo's video and not Mix's two.
        assertEquals("Red Canyon", Screens.queue());

        // The deleted row goes at once and stays gone on a freshly opened screen.
        Screens.pick(list, 1, R.id.delete);
        Screens.expectShown(list, "Mix 2");
        openPlaylists();
        Screens.expectShown(list, "Mix 2");
        Screens.pick(list, 0, R.id.delete);
        // Deleting the last playlist brings up the screen's "no items" view.
        assertTrue(Screens.showsEmpty(playlists));
        openPlaylists();
        assertTrue(Screens.showsEmpty(playlists));
        Screens.closeWhileLoading(PlaylistActivity.class, PlaylistActivity.getNewActivityIntent(main));
    }

    @Test
    public void aPlaylistOpensOnItsVideosThatPlayAndLeaveIt() {
        // The intent this click starts is reused below both to close and to open
        // PlaylistSubActivity.
        Screens.click(list, 0);
        final Intent open = Screens.startedActivity();
        assertEquals(PlaylistSubActivity.class.getName(), open.getComponent().getClassName());
        Screens.closeWhileLoading(PlaylistSubActivity.class, open);
        final PlaylistSubActivity mix = Screens.open(PlaylistSubActivity.class, open);
        assertEquals("Mix", mix.getSupportActionBar().getTitle());
        final RecyclerView videos = Screens.list(mix, null);
        Screens.expectShown(videos, "Harbor Lights, Upcoming Game");

        // Clicking a video row plays only that video: the queue holds just the second one.
        Screens.click(videos, 1);
        assertEquals(BasicYTPlayerService.class.getName(), Screens.startedService().getComponent().getClassName());
        assertEquals("Upcoming Game", Screens.queue());
        // Row 0's video (Harbor Lights) goes into chooser index 1, which is Solo, so Solo later
        // counts 2.
        assertEquals("Video added", Screens.addToPlaylist(videos, 0, 1));

        Screens.pick(videos, 0, R.id.delete);
        Screens.expectShown(videos, "Upcoming Game");
        Screens.pick(videos, 0, R.id.delete);
        assertTrue(Screens.showsEmpty(mix));
        Screens.closeWhileLoading(PlaylistSubActivity.class, open);

        openPlaylists();
        // Mix is down to 0 after both deletes, and Solo is up to 2 from the add at row 0.
        Screens.expectShown(list, "Mix 0, Solo 2");
        // An empty playlist leaves the queue as it was.
        assertEquals("This playlist is empty", Screens.menu(list, 0, R.id.playAll));
        assertEquals("This playlist is empty", Screens.menu(list, 0, R.id.addAllToQueue));
        assertEquals("Upcoming Game", Screens.queue());
    }

    /**
     * Screens.open waits for a database answer, so the list is loaded; the null tag takes the
     * screen's only list.
     */
    private void openPlaylists() {
        playlists = Screens.open(PlaylistActivity.class, PlaylistActivity.getNewActivityIntent(main));
        list = Screens.list(playlists, null);
    }
}
