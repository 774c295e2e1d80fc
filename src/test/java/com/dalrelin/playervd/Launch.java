/*
 * Runs the app's launcher screen under Robolectric against the YouTube server that TestSupport
 * starts. It prints the tabs and the Popular feed instead of asserting on them. The host is set
 * before the activity is built, so any request made during setup already goes to that server. The
 * activity class is taken from the manifest's launch intent, so the test follows whichever
 * activity the manifest names.
 */
package com.dalrelin.playervd;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.ui.adapter.PopularFeedAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start. Robolectric is the app's host here: this class starts the YouTube stand-in,
 * points the app at it, launches the manifest's launcher activity, and prints what its first
 * screen shows once the Popular feed has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws ClassNotFoundException {
        TestSupport.useYouTubeStandIn();

        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent's component carries the launcher activity's class name; loading the
        // class by name needs this unchecked cast.
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before the lookups below.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();

        RecyclerView list = activity.findViewById(R.id.list);
        // The adapter fills asynchronously. waitFor runs the main looper until there is at least
        // one item, or fails after ten seconds.
        TestSupport.waitFor("the Popular feed", () -> list.getAdapter().getItemCount() > 0);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        System.out.println("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.tabtext);
            // Each tab's title is in the tabtext view of its custom view; the selected tab is
            // marked "(shown)".
            System.out.println("  " + title.getText() + (tabs.getSelectedTabPosition() == i ? " (shown)" : ""));
        }
        System.out.println("Popular:");
        // The cast takes the list's adapter to be a PopularFeedAdapter.
        for (FeedItem item : ((PopularFeedAdapter) list.getAdapter()).getValues()) {
            System.out.println("  " + item.getSnippet().getTitle() + "  [" + item.getSnippet().getChannelTitle() + "]");
        }
    }
}
