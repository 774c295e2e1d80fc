package com.dalrelin.playervd.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.dalrelin.playervd.R;
import com.dalrelin.playervd.TestSupport;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.ui.adapter.PopularFeedAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Searching from the launcher's toolbar, and again on the results screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.useYouTubeStandIn();
        TestSupport.resetDatabase();
        // Makes Settings.canDrawOverlays report true for the activities under test.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void toolbarSearchGoesThroughTheAdToTheResultsAndSearchesAgainThere() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuItem mainSearch = submit(main, "trailers");
        // peek only looks, so the intent stays queued and this proves nothing was started before
        // the looper ran.
        assertNull(shadowOf(main).peekNextStartedActivity());
        TestSupport.idle();
        // get takes the intent off the shadow's queue; it is the one the ad step left once idle.
        Intent intent = shadowOf(main).getNextStartedActivity();
        // After a submit the main screen's search action collapses again.
        assertFalse(mainSearch.isActionViewExpanded());

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("trailers", toolbar.getTitle());
        assertNotNull(toolbar.getNavigationIcon());
        // results waits for a non-empty adapter and joins the ids in list order, so this checks
        // both content and order.
        assertEquals("Qm3xTr8aLp0 gK7pWz2Nc4E", results(activity));

        submit(activity, "jazz blues");
        assertEquals("jazz blues", toolbar.getTitle());
        assertEquals("Jz5bLm8Qk4Y", results(activity));
        // The same query again keeps its results on screen.
        submit(activity, "jazz blues");
        // Idling lets any reload the repeated query set off finish, so a reload that emptied or
        // changed the list would show here.
        TestSupport.idle();
        assertEquals("Jz5bLm8Qk4Y", results(activity));

        submit(activity, "quantum knitting tutorial");
        TestSupport.waitFor("the empty view", () -> activity.findViewById(R.id.noItemFoundTextView1).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.list)).getAdapter().getItemCount());

        // The navigation button has no id of its own, so it is found among the toolbar's children
        // as the ImageButton holding the very same navigation drawable.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton
                    && ((ImageButton) toolbar.getChildAt(i)).getDrawable() == toolbar.getNavigationIcon()) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The navigation button finishes the search screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyQueryDoesNothingAndWithoutNetworkTheSearchOpensAtOnce() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An empty query starts nothing, even after the looper has run.
        main.onQueryTextSubmit("");
        TestSupport.idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        // A null active network means offline; the activity is then started without any idling.
        shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.onQueryTextSubmit("jazz");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    @Config(shadows = TestSupport.NoAdFill.class, instrumentedPackages = "com.google.android.gms.ads")
    public void withNoAdTheSearchOpens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onQueryTextSubmit("jazz");
        TestSupport.idle();
        // Without an ad fill the search still opens once the looper runs, with the query in the
        // "arg_search_query" extra.
        assertEquals("jazz", shadowOf(main).getNextStartedActivity().getStringExtra("arg_search_query"));
    }

    private static MenuItem submit(android.app.Activity activity, String query) {
        // The search action view is reached through the toolbar menu item R.id.search.
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // The action view is expanded first so the SearchView is live before the query is set.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        // setQuery with submit set to true fires the submit listener as pressing search does; the
        // item is returned so callers can check it collapsed.
        return item;
    }

    private static String results(SearchActivity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        // Waits until the adapter holds items, so an answer that comes later is still read; with
        // two items it returns e.g. "Qm3xTr8aLp0 gK7pWz2Nc4E".
        TestSupport.waitFor("the results", () -> list.getAdapter().getItemCount() > 0);
        StringBuilder ids = new StringBuilder();
        for (FeedItem item : ((PopularFeedAdapter) list.getAdapter()).getValues()) {
            ids.append(ids.length() > 0 ? " " : "").append(item.getYoutubeId());
        }
        return ids.toString();
    }
}
