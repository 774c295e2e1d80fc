/*
 * Robolectric test of the favourites screen. Favourites are added from the first three Popular
 * rows; each row action is then checked against the list, the stored queue and a reopened screen.
 */
package com.dalrelin.playervd.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.ui.activity.FavListActivity;
import com.dalrelin.playervd.ui.activity.MainActivity;
import com.dalrelin.playervd.youtube.BasicYTPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The favourites screen, with favourites added through the Popular menu.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void favouritesPlayGoToTheQueueAndAreDeleted() throws Exception {
        final MainActivity main = Screens.startMain();
        // Opened and closed while still loading, once with no favourites and again after adding
        // three, without failing the test.
        Screens.closeWhileLoading(FavListActivity.class, FavListActivity.getNewActivityIntent(main));
        // Favourites the first three Popular rows: Harbor Lights, Upcoming Game and Red Canyon.
        for (int i = 0; i < 3; i++) Screens.menu(Screens.popular(main), i, R.id.addToFavorite);
        Screens.closeWhileLoading(FavListActivity.class, FavListActivity.getNewActivityIntent(main));
        FavListActivity favourites = Screens.open(FavListActivity.class, FavListActivity.getNewActivityIntent(main));
        RecyclerView list = Screens.list(favourites, null);
        Screens.expectShown(list, "Harbor Lights, Upcoming Game, Red Canyon");
        // Row 1 is Upcoming Game, whose duration must show as 12:04.
        assertEquals("12:04", ((TextView) Screens.row(list, 1).findViewById(R.id.durationTextView)).getText().toString());

        // Playing Upcoming Game starts the player service and puts it in the queue ahead of the
        // row actions below.
        Screens.click(list, 1);
        assertEquals(BasicYTPlayerService.class.getName(), Screens.startedService().getComponent().getClassName());
        assertEquals("Video added", Screens.menu(list, 2, R.id.playNext));
        assertEquals("Video added", Screens.menu(list, 0, R.id.addToQueue));
        // Traced: Upcoming Game is playing, play-next puts Red Canyon right after it, and
        // add-to-queue appends Harbor Lights at the end.
        assertEquals("Upcoming Game, Red Canyon, Harbor Lights", Screens.queue());
        assertEquals("Video added", Screens.newPlaylist(list, 0, "Best"));

        Screens.pick(list, 1, R.id.delete);
        Screens.expectShown(list, "Harbor Lights, Red Canyon");
        // Reopened to show the deletion was stored and not only removed from the list.
        favourites = Screens.open(FavListActivity.class, FavListActivity.getNewActivityIntent(main));
        list = Screens.list(favourites, null);
        Screens.expectShown(list, "Harbor Lights, Red Canyon");
        Screens.pick(list, 1, R.id.delete);
        Screens.pick(list, 0, R.id.delete);
        assertTrue(Screens.showsEmpty(favourites));
        // A fresh screen must also show the empty state, so the empty favourites list persists.
        favourites = Screens.open(FavListActivity.class, FavListActivity.getNewActivityIntent(main));
        assertTrue(Screens.showsEmpty(favourites));
    }
}
