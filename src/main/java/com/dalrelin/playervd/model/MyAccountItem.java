/*
 * Describes one row of the account screen list: an integer type code plus an optional playlist or
 * video payload, with chainable setters so a row is built in one expression.
 */
package com.dalrelin.playervd.model;

import com.dalrelin.playervd.model.youtube.video.FeedItem;

public class MyAccountItem {
  /**
   * The nine codes form three groups, each in the order playlist, favorite, queue: content rows
   * 1-3, title rows 4-6 and empty placeholders 7-9.
   */
  public static final int TYPE_PLAYLIST = 1;
  public static final int TYPE_FAVORITE = 2;
  public static final int TYPE_PLAY_QUEUE = 3;
  public static final int TYPE_TITLE_PLAYLIST = 4;
  public static final int TYPE_TITLE_FAVORITE = 5;
  public static final int TYPE_TITLE_QUEUE = 6;
  public static final int TYPE_EMPTY_PLAYLIST = 7;
  public static final int TYPE_EMPTY_FAV_LIST = 8;
  public static final int TYPE_EMPTY_QUEUE = 9;

  /**
   * Defaults to 0, which matches none of the codes, until setType is called.
   */
  private int type;

  private PlaylistItem playlistItem;

  private FeedItem feedItem;

  private boolean showMore = false;

  public boolean isShowMore() {
    return showMore;
  }

  public MyAccountItem setShowMore(boolean showMore) {
    this.showMore = showMore;
    return this;
  }

  public int getType() {
    return type;
  }

  public MyAccountItem setType(int type) {
    this.type = type;
    return this;
  }

  public PlaylistItem getPlaylistItem() {
    return playlistItem;
  }

  public MyAccountItem setPlaylistItem(PlaylistItem playlistItem) {
    this.playlistItem = playlistItem;
    return this;
  }

  public FeedItem getFeedItem() {
    return feedItem;
  }

  public MyAccountItem setFeedItem(FeedItem feedItem) {
    this.feedItem = feedItem;
    return this;
  }
}
