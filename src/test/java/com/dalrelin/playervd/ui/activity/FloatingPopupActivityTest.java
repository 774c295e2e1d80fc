/*
 * Tests FloatingPopupActivity as the receiver of shared plain text. Each share builds the activity
 * from a text/plain ACTION_SEND intent made by share. assertPlays then waits for the
 * BasicYTPlayerService start and reads the queue and position that the view model holds for the
 * service. The database is reset before each test, so a test's first share meets an empty queue.
 * Overlay permission is granted through ShadowSettings, either before the activity is built or
 * only after it has asked for it.
 */
package com.dalrelin.playervd.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.dalrelin.playervd.TestSupport;
import com.dalrelin.playervd.youtube.BasicYTPlayerService;
import com.dalrelin.playervd.youtube.MediaUtils;
import com.dalrelin.playervd.youtube.YouTubePlayData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing text to the app: it is searched, the first video is queued to play now and the popup
 * player is started.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingPopupActivityTest {
    /**
     * This is the Robolectric application, whose shadow records started services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.useYouTubeStandIn();
        TestSupport.resetDatabase();
    }

    @Test
    public void sharedTextIsQueuedAndPlayedInThePopup() {
        ShadowSettings.setCanDrawOverlays(true);
        List<ResolveInfo> receivers = app.getPackageManager().queryIntentActivities(share("jazz blues"), 0);
        // The manifest resolves a text/plain share to this activity first.
        assertEquals(FloatingPopupActivity.class.getName(), receivers.get(0).activityInfo.name);

        // With the permission already on, the activity finishes as soon as it has handed off the
        // video.
        assertTrue(Robolectric.buildActivity(FloatingPopupActivity.class, share("jazz blues")).setup().get().isFinishing());
        assertPlays(Arrays.asList("Jz5bLm8Qk4Y"), 0);

        Robolectric.buildActivity(FloatingPopupActivity.class, share("trailers")).setup();
        // A second share adds its first result after the earlier one and plays it at position 1.
        assertPlays(Arrays.asList("Jz5bLm8Qk4Y", "Qm3xTr8aLp0"), 1);
    }

    @Test
    public void withoutOverlayPermissionItAsksAndFinishesOnRefusal() {
        Activity refused = Robolectric.buildActivity(FloatingPopupActivity.class, share("jazz blues")).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(refused).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        // Without permission, the activity asks for it through the overlay settings screen and
        // stays open until the result comes back.
        assertFalse(refused.isFinishing());
        shadowOf(refused).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertTrue(refused.isFinishing());

        Activity granted = Robolectric.buildActivity(FloatingPopupActivity.class, share("jazz blues")).setup().get();
        ShadowSettings.setCanDrawOverlays(true);
        // The result is RESULT_CANCELED here as well, yet the video still plays, so the activity
        // goes by the permission itself and not by the result code.
        shadowOf(granted).receiveResult(shadowOf(granted).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(granted.isFinishing());
        assertPlays(Arrays.asList("Jz5bLm8Qk4Y"), 0);
        // assertPlays consumed the one recorded start, and the refused activity added none.
        assertNull(shadowOf(app).getNextStartedService());
    }

    private static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /**
     * The peek waits without consuming, getNextStartedService then consumes the start, and idling
     * lets the posted player data arrive.
     */
    private void assertPlays(List<String> queue, int position) {
        TestSupport.waitFor("the popup player", () -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(BasicYTPlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        TestSupport.idle();
        YouTubePlayData data = MediaUtils.getYtViewModel().getDataToService().getValue();
        assertEquals(queue, data.getVideoList());
        assertEquals(position, data.getPosition());
    }
}
