/*
 * Robolectric tests of the play queue screen. Setup plays the first Popular row and queues three
 * more, so Harbor Lights is playing at the head of a four-item queue. Each test acts on rows and
 * checks the shown list against the stored queue and against whether the player service was
 * stopped.
 */
package com.dalrelin.playervd.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.TestSupport;
import com.dalrelin.playervd.ui.activity.MainActivity;
import com.dalrelin.playervd.ui.activity.PlayingQueueActivity;
import com.dalrelin.playervd.youtube.BasicYTPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The play queue screen, with the queue filled through the Popular menu while the first video plays.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayingQueueTest {
    private MainActivity main;
    private PlayingQueueActivity queue;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        main = Screens.startMain();
        final RecyclerView popular = Screens.popular(main);
        Screens.pick(popular, 0, R.id.playNow);
        // Consumes the start recorded by play-now, so later checks only see starts caused by the
        // test.
        Screens.startedService();
        for (int i = 1; i < 4; i++) Screens.menu(popular, i, R.id.addToQueue);
        queue = Screens.open(PlayingQueueActivity.class, PlayingQueueActivity.getNewActivityIntent(main));
        list = Screens.list(queue, null);
        Screens.expectShown(list, "Harbor Lights, Upcoming Game, Red Canyon, Family Day");
    }

    @Test
    public void playNextMovesTheVideoAfterThePlayingOne() {
        // Family Day moves to just after the playing Harbor Lights, and the rest shift down one.
        Screens.pick(list, 3, R.id.playNext);
        Screens.expectShown(list, "Harbor Lights, Family Day, Upcoming Game, Red Canyon");
        assertEquals("Harbor Lights, Family Day, Upcoming Game, Red Canyon", Screens.queue());

        // From a video before the playing one.
        Screens.click(list, 2);
        assertEquals(BasicYTPlayerService.class.getName(), Screens.startedService().getComponent().getClassName());
        Screens.pick(list, 0, R.id.playNext);
        // Harbor Lights moves from before the playing video to just after it.
        Screens.expectShown(list, "Family Day, Upcoming Game, Harbor Lights, Red Canyon");
        assertEquals("Family Day, Upcoming Game, Harbor Lights, Red Canyon", Screens.queue());
    }

    @Test
    public void deleteStopsThePopupWhenThePlayingVideoOrTheLastLeaves() {
        Screens.pick(list, 1, R.id.delete);
        Screens.expectShown(list, "Harbor Lights, Red Canyon, Family Day");
        assertEquals("Harbor Lights, Red Canyon, Family Day", Screens.queue());
        // Removing a video that is not playing leaves the service running.
        assertNull(stopped());
        Screens.pick(list, 0, R.id.delete);
        assertEquals("Red Canyon, Family Day", Screens.queue());
        // Harbor Lights was playing, so removing it stops the service.
        assertEquals(BasicYTPlayerService.class.getName(), stopped().getComponent().getClassName());
        Screens.pick(list, 1, R.id.delete);
        assertEquals("Red Canyon", Screens.queue());
        // Family Day was not playing, so no stop is recorded.
        assertNull(stopped());
        Screens.pick(list, 0, R.id.delete);
        assertTrue(Screens.showsEmpty(queue));
        assertEquals("", Screens.queue());
        // Removing the last item stops the service and empties both the screen and the stored
        // queue.
        assertEquals(BasicYTPlayerService.class.getName(), stopped().getComponent().getClassName());
    }

    @Test
    public void clearEmptiesTheQueue() {
        final Toolbar toolbar = queue.findViewById(R.id.toolbar);
        // The clear action is run from the toolbar menu; its toast confirms it.
        assertEquals("Play queue cleared", Screens.toastAfter(
                () -> toolbar.getMenu().performIdentifierAction(R.id.clearQueue, 0)));
        assertTrue(Screens.showsEmpty(queue));
        assertEquals("", Screens.queue());
        assertTrue(Screens.showsEmpty(Screens.open(PlayingQueueActivity.class, PlayingQueueActivity.getNewActivityIntent(main))));
        // Opening and closing the screen while it still loads an empty queue must not fail the
        // test.
        Screens.closeWhileLoading(PlayingQueueActivity.class, PlayingQueueActivity.getNewActivityIntent(main));
    }

    /**
     * Idles first so pending stop requests are processed, then consumes the next recorded stop;
     * null means none happened.
     */
    private static Intent stopped() {
        TestSupport.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
    }
}
