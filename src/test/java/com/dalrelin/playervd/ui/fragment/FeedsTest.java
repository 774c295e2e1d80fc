package com.dalrelin.playervd.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.TestSupport;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.net.YouTubeHost;
import com.dalrelin.playervd.ui.activity.CategorisedActivity;
import com.dalrelin.playervd.ui.activity.GenresActivity;
import com.dalrelin.playervd.ui.activity.MainActivity;
import com.dalrelin.playervd.ui.adapter.CategoryAdapter;
import com.dalrelin.playervd.ui.adapter.PopularFeedAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The feed tabs from the start screen: Popular, Categories and Genres, with the YouTube stand-in
 * behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {
    private String youTube;
    /**
     * Set by start; tab, open and the assertions read the started intents from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        youTube = TestSupport.useYouTubeStandIn();
        TestSupport.resetDatabase();
        // Glide's engine outlives a test: a load still running when the last test ended would
        // never report to this test's main looper, and the same thumbnail would wait on it.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        // Glide.tearDown is reached by reflection and is static, hence the access flag and the
        // null receiver.
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    @Test
    public void popularShowsThePlaylistsVideosInOrderWithTheirDetails() {
        RecyclerView list = start().findViewById(R.id.list);
        TestSupport.waitFor("the Popular feed", () -> list.getAdapter().getItemCount() > 0);

        assertEquals(Arrays.asList("Mu3sVv7Pp2A", "gK7pWz2Nc4E", "Rb5eXt9sPo1", "Fm9lYv1Cs6J", "Qm3xTr8aLp0",
                "Ev0tVq3Mz8K", "Hn1tHs5Wr9X", "eA2rTh6WdQm"), ids(((PopularFeedAdapter) list.getAdapter()).getValues()));
        // row joins title, channel, view count and duration with " | ".
        assertEquals("Harbor Lights - Summer Nights (Official Video) | Harbor Lights VEVO | 25310442 views | 4:12",
                row(list, 0));
        assertEquals("Upcoming Game Trailers: Biggest Reveals of the Year | Pixel Arcade | 962115 views | 12:04",
                row(list, 1));
        ImageView thumb = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbImageView);
        // The thumbnail is loaded by Glide, so the test waits for its drawable.
        TestSupport.waitFor("the first thumbnail", () -> thumb.getDrawable() != null);
    }

    @Test
    public void popularOffersRetryWhenYouTubeIsUnreachableAndLoadsOnRetry() throws Exception {
        // Port 0 picks a free port; the socket closes at the end of the try, so the host set there
        // is expected to refuse connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty(YouTubeHost.PROPERTY, "http://127.0.0.1:" + socket.getLocalPort());
        }
        try {
            start();
            View retry = main.findViewById(R.id.retryButton1);
            // The failure shows the retry button and the network-error toast and leaves the list
            // empty.
            TestSupport.waitFor("the retry button", () -> retry.getVisibility() == View.VISIBLE);
            assertEquals(main.getString(R.string.toast_msg_network_error), ShadowToast.getTextOfLatestToast());
            RecyclerView list = main.findViewById(R.id.list);
            assertEquals(0, list.getAdapter().getItemCount());

            TestSupport.useYouTubeStandIn();
            retry.performClick();
            TestSupport.waitFor("the Popular feed", () -> list.getAdapter().getItemCount() == 8);
            assertEquals(View.GONE, retry.getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());
        } finally {
            System.setProperty(YouTubeHost.PROPERTY, youTube);
        }
    }

    @Test
    public void aCategoryOpensItsVideosAfterTheAd() {
        // Tab 1 shows the Categories fragment; 17 titles, Trailers first and Horror last.
        RecyclerView categories = tab(1, CategoryFragment.TAG);
        List<String> titles = titles(categories);
        assertEquals(17, titles.size());
        assertEquals(Arrays.asList("Trailers", "Autos & Vehicles"), titles.subList(0, 2));
        assertEquals("Horror", titles.get(16));

        click(categories, 0);
        // The ad loads first; the category opens once it has closed.
        assertNull(shadowOf(main).getNextStartedActivity());
        TestSupport.idle();
        AppCompatActivity categorised = open(CategorisedActivity.class);
        assertEquals("Trailers", categorised.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Qm3xTr8aLp0", "gK7pWz2Nc4E"), feed(categorised));

        // Offline no ad is tried: the category opens at once.
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline, so row 4's activity is started without idling.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(categories, 4);
        assertEquals("Sports", shadowOf(main).getNextStartedActivity().getStringExtra("arg_category_title"));
    }

    @Test
    @Config(shadows = TestSupport.NoAdFill.class, instrumentedPackages = "com.google.android.gms.ads")
    public void withNoAdTheCategoryOpens() {
        // With NoAdFill the click still opens the category once the looper has run.
        click(tab(1, CategoryFragment.TAG), 0);
        TestSupport.idle();
        assertEquals("Trailers", shadowOf(main).getNextStartedActivity().getStringExtra("arg_category_title"));
    }

    @Test
    public void aGenreOpensItsVideos() {
        // Tab 2 shows the Genres fragment; 22 titles, Pop first and Blues last.
        RecyclerView genres = tab(2, GenresListFragment.TAG);
        List<String> titles = titles(genres);
        assertEquals(22, titles.size());
        assertEquals(Arrays.asList("Pop", "Rock", "Hip Hop"), titles.subList(0, 3));
        assertEquals("Blues", titles.get(21));

        // Row 1 is Rock; a genre opens without any ad step, so no idling comes before open.
        click(genres, 1);
        AppCompatActivity genre = open(GenresActivity.class);
        assertEquals("Rock", genre.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Mu3sVv7Pp2A", "Jz5bLm8Qk4Y"), feed(genre));
    }

    private MainActivity start() {
        // Every call builds a new MainActivity and replaces main.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    /** Selects the tab and returns the list of the fragment it shows. */
    private RecyclerView tab(int position, String fragmentTag) {
        ((TabLayout) start().findViewById(R.id.tabs)).getTabAt(position).select();
        // Idling lets the selected tab's fragment be attached before it is looked up by tag.
        TestSupport.idle();
        return main.getSupportFragmentManager().findFragmentByTag(fragmentTag).getView().findViewById(R.id.list);
    }

    private static void click(RecyclerView list, int position) {
        // Only rows that are laid out have a view holder; the rows clicked here are on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Starts the activity the main screen asked for and waits for its feed. */
    private AppCompatActivity open(Class<? extends AppCompatActivity> expected) {
        // Takes the started intent and checks it targets the expected class before building that
        // activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        AppCompatActivity activity = Robolectric.buildActivity(expected, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // Waits until the new screen's feed has at least one item.
        TestSupport.waitFor("the feed", () -> list.getAdapter().getItemCount() > 0);
        return activity;
    }

    private static List<String> feed(AppCompatActivity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        return ids(((PopularFeedAdapter) list.getAdapter()).getValues());
    }

    /**
     * Maps feed items to their YouTube ids, keeping their order.
     */
    private static List<String> ids(List<FeedItem> items) {
        List<String> ids = new ArrayList<>();
        for (FeedItem item : items) {
            ids.add(item.getYoutubeId());
        }
        return ids;
    }

    private static List<String> titles(RecyclerView list) {
        CategoryAdapter adapter = (CategoryAdapter) list.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for each position, so titles of rows off screen
            // are read too, not only the laid-out rows.
            CategoryAdapter.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            titles.add(holder.titleTextView.getText().toString());
        }
        return titles;
    }

    /** The texts a row of a video feed shows: title, channel, views, duration. */
    private static String row(RecyclerView list, int position) {
        // Fails for a row that has not been laid out, since it has no view holder.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.titleTextView, R.id.userNameTextView, R.id.viewCountTextView, R.id.durationTextView}) {
            text.append(text.length() > 0 ? " | " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return text.toString();
    }
}
