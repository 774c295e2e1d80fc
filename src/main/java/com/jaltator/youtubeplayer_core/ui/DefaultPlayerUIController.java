/*
 * Binds the inflated control layout to a player and a YouTubePlayerView in both directions. Clicks
 * on play/pause, the seek bar, the full-screen button, the menu button and the panel turn into
 * player or view calls. Player events (state, duration, current second, loaded fraction) and
 * full-screen changes update the widgets. Two flags carry state between the directions. playing,
 * set from state events, decides what a play/pause click sends. seeking, true while the user drags
 * the seek bar, stops time reports from moving the thumb under the finger. The constructor
 * inflates into the given view after the WebView was added, so the controls are drawn above it.
 */
package com.jaltator.youtubeplayer_core.ui;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrelin.playervd.R;
import com.jaltator.youtubeplayer_core.player.PlayerConstants;
import com.jaltator.youtubeplayer_core.player.YouTubePlayer;
import com.jaltator.youtubeplayer_core.player.YouTubePlayerView;
import com.jaltator.youtubeplayer_core.player.listeners.AbstractYouTubePlayerListener;
import com.jaltator.youtubeplayer_core.player.listeners.YouTubePlayerFullScreenListener;

import java.util.Locale;

/**
 * The default controls (layout ytp_default_player_ui): title, added views and menu button on top,
 * custom action 1 and play/pause in the middle, current time, seek bar, duration and the
 * full-screen button at the bottom. It follows the player as one of its listeners and the view's
 * full screen as one of its full-screen listeners.
 */
public class DefaultPlayerUIController extends AbstractYouTubePlayerListener
        implements PlayerUIController, YouTubePlayerFullScreenListener {
    /**
     * The surface under the controls: it takes the touches they leave, and a click on it shows or
     * hides them.
     */
    public final View panel;
    private final View controls;
    private final TextView videoTitle;
    private final LinearLayout extraViews;
    private final ImageView menuButton;
    private final ImageView customAction1;
    private final ImageView playPauseButton;
    private final TextView currentTime;
    private final SeekBar seekBar;
    private final TextView videoDuration;
    private final ImageView fullScreenButton;
    private final PopupMenu menu;
    /**
     * Only a PLAYING state sets it true; it starts false, so before any state event a click sends
     * play.
     */
    private boolean playing;
    /**
     * True from onStartTrackingTouch until onStopTrackingTouch.
     */
    private boolean seeking;

    public DefaultPlayerUIController(YouTubePlayerView youTubePlayerView, YouTubePlayer youTubePlayer) {
        // Inflating with the view as root attaches the layout's views to it, which is why the
        // lookups below search the view itself.
        View.inflate(youTubePlayerView.getContext(), R.layout.ytp_default_player_ui, youTubePlayerView);
        panel = youTubePlayerView.findViewById(R.id.ytp_panel);
        controls = youTubePlayerView.findViewById(R.id.ytp_controls);
        videoTitle = youTubePlayerView.findViewById(R.id.ytp_video_title);
        extraViews = youTubePlayerView.findViewById(R.id.ytp_extra_views);
        menuButton = youTubePlayerView.findViewById(R.id.ytp_menu_button);
        customAction1 = youTubePlayerView.findViewById(R.id.ytp_custom_action_1);
        playPauseButton = youTubePlayerView.findViewById(R.id.ytp_play_pause_button);
        currentTime = youTubePlayerView.findViewById(R.id.ytp_video_current_time);
        seekBar = youTubePlayerView.findViewById(R.id.ytp_seek_bar);
        videoDuration = youTubePlayerView.findViewById(R.id.ytp_video_duration);
        fullScreenButton = youTubePlayerView.findViewById(R.id.ytp_full_screen_button);
        // Anchored to the menu button, so it opens there; callers fill it through getMenu.
        menu = new PopupMenu(youTubePlayerView.getContext(), menuButton);

        panel.setOnClickListener(view -> toggleControlsVisibility());
        menuButton.setOnClickListener(view -> menu.show());
        fullScreenButton.setOnClickListener(view -> youTubePlayerView.toggleFullScreen());
        playPauseButton.setOnClickListener(view -> {
            // Reads playing at click time; during buffering, it still holds the value from the
            // last non-buffering state.
            if (playing) {
                youTubePlayer.pause();
            } else {
                youTubePlayer.play();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from onCurrentSecond also arrives here, with fromUser false, and
                // that path sets the label itself, so only a user drag updates the label here.
                if (fromUser) {
                    currentTime.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // Progress is whole seconds, because onVideoDuration set max to the truncated
                // duration. The player seeks once on release, not on every move of the thumb.
                youTubePlayer.seekTo(seekBar.getProgress());
            }
        });
    }

    @Override
    public void showUI(boolean show) {
        // INVISIBLE keeps the space of the controls, so the layout does not shift when they come
        // back.
        controls.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void toggleControlsVisibility() {
        // Any state other than VISIBLE counts as hidden, so GONE set elsewhere also flips to
        // visible.
        showUI(controls.getVisibility() != View.VISIBLE);
    }

    @Override
    public void showMenuButton(boolean show) {
        // GONE takes the button out of the layout, unlike the INVISIBLE used for the whole
        // controls.
        menuButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showSeekBar(boolean show) {
        // The seek bar goes INVISIBLE and keeps its space, while the time labels go GONE.
        seekBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void showCurrentTime(boolean show) {
        currentTime.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showDuration(boolean show) {
        videoDuration.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void addView(@NonNull View view) {
        extraViews.addView(view);
    }

    @NonNull
    @Override
    public PopupMenu getMenu() {
        return menu;
    }

    @Override
    public void setVideoTitle(@NonNull String videoTitle) {
        this.videoTitle.setText(videoTitle);
    }

    @Override
    public void setCustomAction1(@NonNull Drawable icon, @Nullable View.OnClickListener clickListener) {
        customAction1.setImageDrawable(icon);
        // The icon is shown at once, even when clickListener is null.
        customAction1.setOnClickListener(clickListener);
        showCustomAction1(true);
    }

    @Override
    public void showCustomAction1(boolean show) {
        customAction1.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Buffering keeps the button as it is; any other state shows pause while playing, else play.
     */
    @Override
    public void onStateChange(@NonNull PlayerConstants.PlayerState state) {
        if (state != PlayerConstants.PlayerState.BUFFERING) {
            // ENDED, PAUSED, VIDEO_CUED, UNSTARTED and UNKNOWN all count as not playing, so the
            // button shows play.
            playing = state == PlayerConstants.PlayerState.PLAYING;
            playPauseButton.setImageResource(playing ? R.drawable.ytp_ic_pause : R.drawable.ytp_ic_play);
        }
    }

    @Override
    public void onVideoDuration(float duration) {
        // Truncates, so 253.9 seconds gives a max of 253; the bar's units are whole seconds and
        // match what seekTo is sent.
        seekBar.setMax((int) duration);
        videoDuration.setText(formatTime(duration));
    }

    @Override
    public void onCurrentSecond(float second) {
        // Skipped while the user drags, so the thumb and label stay where the user holds them.
        if (!seeking) {
            seekBar.setProgress((int) second);
            currentTime.setText(formatTime(second));
        }
    }

    @Override
    public void onVideoLoadedFraction(float loadedFraction) {
        // Scales the 0 to 1 fraction to the bar's seconds: 0.5 of a max of 253 gives 126. Before
        // onVideoDuration runs, the max is the SeekBar default of 100.
        seekBar.setSecondaryProgress((int) (loadedFraction * seekBar.getMax()));
    }

    @Override
    public void onYouTubePlayerEnterFullScreen() {
        fullScreenButton.setImageResource(R.drawable.ytp_ic_full_screen_exit);
    }

    @Override
    public void onYouTubePlayerExitFullScreen() {
        fullScreenButton.setImageResource(R.drawable.ytp_ic_full_screen);
    }

    /**
     * Whole seconds as m:ss; 75.8 gives 1:15.
     */
    private static String formatTime(float seconds) {
        int whole = (int) seconds;
        // Minutes are not capped and there is no hours field, so 3725 seconds prints as 62:05.
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%d:%02d", whole / 60, whole % 60);
    }
}
