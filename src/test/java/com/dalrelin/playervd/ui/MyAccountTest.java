/*
 * Robolectric tests of the My Account tab. Its list mixes a header and rows for each of the
 * playlists, favourites and play queue sections, filled beforehand from Popular rows. Row indices
 * count headers too, so row 0 is the Playlists header and later indices depend on how many rows
 * each section above shows.
 */
package com.dalrelin.playervd.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.ui.activity.FavListActivity;
import com.dalrelin.playervd.ui.activity.MainActivity;
import com.dalrelin.playervd.ui.activity.PlayingQueueActivity;
import com.dalrelin.playervd.ui.activity.PlaylistActivity;
import com.dalrelin.playervd.ui.fragment.MyAccountFragment;
import com.dalrelin.playervd.youtube.BasicYTPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The My Account tab: its playlists, favourites and queue sections, "more" and the row actions.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {
    private MainActivity main;
    private RecyclerView popular;

    @Before
    public void setUp() throws Exception {
        // Each test starts on the main screen and fills the sections from its Popular list.
        main = Screens.startMain();
        popular = Screens.popular(main);
    }

    @Test
    public void emptySectionsShowTheirEmptyRowsAndNoMore() {
        final RecyclerView account = open();
        Screens.expectShown(account, "Playlists, No playlists, Favorites, No favorites, Play Queue, The play");
        Screens.click(account, 0);
        // With no more rows, clicking the Playlists header opens nothing.
        assertNull(Screens.startedActivity());
    }

    @Test
    public void sectionsShowTheirFirstFourAndMoreOpensTheWholeList() {
        // Five of each are added so every section exceeds the four it shows. Queue items come from
        // Popular rows 7, 6, 5, 4, 3 in that order; favourites and playlists P0 to P4 come from
        // rows 0 to 4.
        for (int i = 0; i < 5; i++) {
            Screens.menu(popular, i, R.id.addToFavorite);
            Screens.menu(popular, 7 - i, R.id.addToQueue);
            Screens.newPlaylist(popular, i, "P" + i);
        }
        final RecyclerView account = open();
        // Each section shows four rows and a +more header. Indices: Playlists header 0, Favorites
        // header 5, Play Queue header 10.
        Screens.expectShown(account, "Playlists +more, P0 1, P1 1, P2 1, P3 1, "
                + "Favorites +more, Harbor Lights, Upcoming Game, Red Canyon, Family Day, "
                + "Play Queue +more, Planet Earth, Haunted Houses, Evo TV, Upcoming Movies");
        // Row 7 is the second favourite, Upcoming Game, with its 12:04 duration.
        assertEquals("12:04", ((TextView) Screens.row(account, 7).findViewById(R.id.durationTextView)).getText().toString());

        Screens.click(account, 0);
        assertEquals(PlaylistActivity.class.getName(), Screens.startedActivity().getComponent().getClassName());
        Screens.click(account, 5);
        assertEquals(FavListActivity.class.getName(), Screens.startedActivity().getComponent().getClassName());
        Screens.click(account, 10);
        assertEquals(PlayingQueueActivity.class.getName(), Screens.startedActivity().getComponent().getClassName());
    }

    @Test
    public void rowActionsChangeTheSections() {
        // Mix is created with Popular row 0 and row 1 is added to it, hence "Mix 2". Rows 2 and 3
        // become favourites and row 4 is queued.
        Screens.newPlaylist(popular, 0, "Mix");
        Screens.addToPlaylist(popular, 1, 0);
        Screens.menu(popular, 2, R.id.addToFavorite);
        Screens.menu(popular, 3, R.id.addToFavorite);
        Screens.menu(popular, 4, R.id.addToQueue);
        final RecyclerView account = open();
        Screens.expectShown(account, "Playlists, Mix 2, Favorites, Red Canyon, Family Day, Play Queue, Upcoming Movies");

        // Playing all of Mix starts the service and replaces the queue with the playlist's two
        // videos, so Upcoming Movies is gone.
        Screens.pick(account, 1, R.id.playAll);
        assertEquals(BasicYTPlayerService.class.getName(), Screens.startedService().getComponent().getClassName());
        Screens.expectShown(account, "Playlists, Mix 2, Favorites, Red Canyon, Family Day, Play Queue, Harbor Lights, Upcoming Game");
        assertEquals("Videos added to the play queue", Screens.menu(account, 1, R.id.addAllToQueue));

        // Row 3 is the first favourite, Red Canyon.
        Screens.pick(account, 3, R.id.delete);
        Screens.expectShown(account, "Playlists, Mix 2, Favorites, Family Day, Play Queue, Harbor Lights, Upcoming Game");
        // The playing video leaves the queue: the popup is stopped.
        Screens.pick(account, 5, R.id.delete);
        Screens.expectShown(account, "Playlists, Mix 2, Favorites, Family Day, Play Queue, Upcoming Game");
        assertEquals(BasicYTPlayerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        // Clicking the favourite Family Day plays it and appends it to the queue, so it shows in
        // both sections.
        Screens.click(account, 3);
        assertEquals(BasicYTPlayerService.class.getName(), Screens.startedService().getComponent().getClassName());
        Screens.expectShown(account, "Playlists, Mix 2, Favorites, Family Day, Play Queue, Upcoming Game, Family Day");

        Screens.pick(account, 1, R.id.delete);
        // Deleting the only playlist brings back the section's empty row.
        Screens.expectShown(account, "Playlists, No playlists, Favorites, Family Day, Play Queue, Upcoming Game, Family Day");
    }

    private RecyclerView open() {
        Screens.tab(main, Screens.MY_ACCOUNT);
        return Screens.list(main, MyAccountFragment.TAG);
    }
}
