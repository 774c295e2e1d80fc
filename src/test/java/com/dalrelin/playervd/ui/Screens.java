package com.dalrelin.playervd.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalrelin.playervd.R;
import com.dalrelin.playervd.TestSupport;
import com.dalrelin.playervd.data.FeedDb;
import com.dalrelin.playervd.data.FeedDbSource;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.ui.activity.MainActivity;
import com.dalrelin.playervd.ui.fragment.PopularFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the screen tests of the video menu, playlists, favourites, the queue and settings share:
 * the app started as a user starts it, and the clicks a user makes on lists, row menus, dialogs
 * and tabs.
 */
final class Screens {
    static final int MY_ACCOUNT = 3;
    static final int SETTINGS = 4;

    private Screens() {
    }

    /** MainActivity with its Popular feed loaded from the YouTube stand-in, on a fresh database. */
    static MainActivity startMain() throws Exception {
        TestSupport.useYouTubeStandIn();
        TestSupport.resetDatabase();
        ShadowSettings.setCanDrawOverlays(true);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView popular = list(main, PopularFragment.TAG);
        TestSupport.waitFor("the Popular feed", () -> popular.getAdapter().getItemCount() == 8);
        return main;
    }

    static RecyclerView popular(MainActivity main) {
        return list(main, PopularFragment.TAG);
    }

    /** The list of the fragment added under the tag, or of the screen's only fragment. */
    static RecyclerView list(FragmentActivity activity, String tag) {
        final View root = tag == null ? activity.findViewById(R.id.contentContainer)
                : activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
        return root.findViewById(R.id.list);
    }

    /** A screen started with the intent, as the system starts it, once the database has answered it. */
    static <T extends FragmentActivity> T open(Class<T> screen, Intent intent) {
        final T activity = Robolectric.buildActivity(screen, intent).setup().get();
        queue();
        return activity;
    }

    /**
     * A screen closed while the database still loads its list; the load then ends, as the
     * database's next answer shows.
     */
    static void closeWhileLoading(Class<? extends FragmentActivity> screen, Intent intent) {
        final CountDownLatch loading = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                loading.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy();
        loading.countDown();
        queue();
    }

    /** Whether the screen shows its "no items" view. */
    static boolean showsEmpty(FragmentActivity screen) {
        return screen.findViewById(R.id.noItemFoundTextView1).getVisibility() == View.VISIBLE;
    }

    static void tab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).select();
        TestSupport.idle();
    }

    /** The row at the position, laid out as the screen shows it. */
    static View row(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
    }

    static void click(RecyclerView list, int position) {
        row(list, position).performClick();
        TestSupport.idle();
    }

    /** The rows as a user reads them: two words of each title or message, and a playlist's count. */
    static String shown(RecyclerView list) {
        final List<String> rows = new ArrayList<>();
        layout(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            final View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView text = row.findViewById(R.id.titleTextView);
            if (text == null) text = row.findViewById(R.id.messageTextView);
            final TextView count = row.findViewById(R.id.countTextView);
            final View more = row instanceof TextView ? null : row.findViewById(R.id.moreButton);
            rows.add(twoWords(text.getText().toString())
                    + (count != null ? " " + count.getText() : "")
                    + (more instanceof TextView && more.getVisibility() == View.VISIBLE ? " +more" : ""));
        }
        return String.join(", ", rows);
    }

    private static String twoWords(String text) {
        final String[] words = text.split(" ");
        return words[0] + (words.length > 1 ? " " + words[1] : "");
    }

    /** Waits until the list shows the rows; shows the difference when it does not. */
    static void expectShown(RecyclerView list, String rows) {
        try {
            TestSupport.waitFor(rows, () -> shown(list).equals(rows));
        } catch (AssertionError e) {
            assertEquals(rows, shown(list));
        }
    }

    /** Opens the row's menu and picks the item. */
    static void pick(RecyclerView list, int position, int itemId) {
        row(list, position).findViewById(R.id.moreButton).performClick();
        final PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        TestSupport.idle();
    }

    /** Picks the row's menu item and returns the toast it leads to. */
    static String menu(RecyclerView list, int position, int itemId) {
        return toastAfter(() -> pick(list, position, itemId));
    }

    static String toastAfter(Runnable action) {
        final int shown = ShadowToast.shownToastCount();
        action.run();
        TestSupport.waitFor("a toast", () -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Add to playlist on the row, then the new-playlist dialog (through the chooser's create button). */
    static String newPlaylist(RecyclerView list, int position, String name) {
        return create(playlistDialog(list, position), name);
    }

    static String create(Dialog dialog, String name) {
        if (dialog instanceof MaterialDialog) {
            ((MaterialDialog) dialog).getActionButton(DialogAction.NEUTRAL).performClick();
            TestSupport.idle();
        }
        final AlertDialog named = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.nameEditText)).setText(name);
        return toastAfter(() -> named.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
    }

    /** Add to playlist on the row, then the playlist at the index in the chooser. */
    static String addToPlaylist(RecyclerView list, int position, int index) {
        final MaterialDialog chooser = (MaterialDialog) playlistDialog(list, position);
        chooser.setSelectedIndex(index);
        return toastAfter(() -> chooser.getActionButton(DialogAction.POSITIVE).performClick());
    }

    /** The dialog that add to playlist opens on the row. */
    static Dialog playlistDialog(RecyclerView list, int position) {
        final Dialog before = ShadowDialog.getLatestDialog();
        pick(list, position, R.id.addToPlayList);
        TestSupport.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    /** The next service the app started, once it has asked for one. */
    static Intent startedService() {
        final Application app = RuntimeEnvironment.getApplication();
        TestSupport.waitFor("a started service", () -> shadowOf(app).peekNextStartedService() != null);
        return shadowOf(app).getNextStartedService();
    }

    static Intent startedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The stored play queue, in order, as two words of each title. */
    static String queue() {
        final List<String> titles = new ArrayList<>();
        final boolean[] done = {false};
        FeedDbSource.getInstance(RuntimeEnvironment.getApplication()).getPlayingQueue(new FeedDb.CallbackLoadData<List<FeedItem>>() {
            public void onSuccess(List<FeedItem> items) {
                for (FeedItem item : items) titles.add(twoWords(item.getSnippet().getTitle()));
                done[0] = true;
            }

            public void onDataNotAvailable() {
                done[0] = true;
            }
        });
        TestSupport.waitFor("the queue", () -> done[0]);
        return String.join(", ", titles);
    }
}
