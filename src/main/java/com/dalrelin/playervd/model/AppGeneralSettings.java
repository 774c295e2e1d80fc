package com.dalrelin.playervd.model;

import com.google.gson.annotations.SerializedName;

/**
 * General settings of this app.
 */
public class AppGeneralSettings {

  /**
   * If by any chance of error, app don't have Wifi connectivity. User will be allowed for playback
   * only when wifi available or Mobile Data option is enabled by this app
   */
  @SerializedName("wifi_only_play")
  private boolean wifiOnlyPlay = false;

  /**
   * Save the last selected popup player size index, use for recover player size after each relaunch
   */
  @SerializedName("popup_player_size_selected_index")
  private int popupPlayerSizeSelectedIndex = 2;

  /**
   * Set dark or light theme for apps
   */
  @SerializedName("dark_theme")
  private boolean darkTheme = false;

  /**
   * Gson field keys are persisted, so renaming a key makes saved settings fall back to these
   * defaults.
   */
  @SerializedName("auto_play")
  private boolean autoPlay = true;

  @SerializedName("last_playback_quality")
  private int playbackQuality = INVALID_PLAYBACK_QUALITY;

  /**
   * Sentinel meaning no playback quality has been chosen yet.
   */
  public static final int INVALID_PLAYBACK_QUALITY = -1;

  /**
   * Gson can build the object through this no-argument constructor, so the field initializers
   * stand in for keys missing from stored JSON.
   */
  public AppGeneralSettings() {
  }

  public int getPlaybackQuality() {
    return playbackQuality;
  }

  /**
   * Some setters return this for chaining while the final ones return void, so the two styles
   * cannot be mixed in a single chain.
   */
  public AppGeneralSettings setPlaybackQuality(int playbackQuality) {
    this.playbackQuality = playbackQuality;
    return this;
  }

  public final boolean isWifiOnlyPlay() {
    return wifiOnlyPlay;
  }

  public final void setWifiOnlyPlay(boolean wifiOnly) {
    this.wifiOnlyPlay = wifiOnly;
  }

  public final int getPopupPlayerSizeSelectedIndex() {
    return popupPlayerSizeSelectedIndex;
  }

  public final void setPopupPlayerSizeSelectedIndex(int popupPlayerSizeSelectedIndex) {
    this.popupPlayerSizeSelectedIndex = popupPlayerSizeSelectedIndex;
  }

  public boolean isDarkTheme() {
    return darkTheme;
  }

  public AppGeneralSettings setDarkTheme(boolean darkTheme) {
    this.darkTheme = darkTheme;
    return this;
  }

  public boolean isAutoPlay() {
    return autoPlay;
  }

  public AppGeneralSettings setAutoPlay(boolean autoPlay) {
    this.autoPlay = autoPlay;
    return this;
  }
}
