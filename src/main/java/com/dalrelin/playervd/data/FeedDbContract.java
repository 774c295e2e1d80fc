package com.dalrelin.playervd.data;

import android.provider.BaseColumns;

/**
 * Define Database Schema in SQLite
 **/
public final class FeedDbContract {

  // To prevent someone from accidentally instantiating the contract class,
  // make the constructor private.
  private FeedDbContract() {
  }

  /* Inner class that defines each of tables in database */
  /**
   * Table to hold Play Queue
   */
  public static class PlayQueue implements PlayQueueColumns, BaseColumns {
    /**
     * Table and column names here are persisted on disk; renaming any of them breaks databases
     * already created under the old names.
     */
    public static final String TABLE_NAME = "play_queue";
  }

  /**
   * Fields of current play Queue table
   */
  interface PlayQueueColumns {
    /**
     * video id in database
     */
    String PLAY_QUEUE_VIDEO_ID = "play_queue_video_id";
    /**
     * the to-be-sorted value in play queue
     */
    String PLAY_QUEUE_SORT_ID = "play_queue_sort_id";
  }

  /**
   * Table that holds data for feed playlist
   * fields of PlaylistFeed table
   */
  public static class PlaylistFeed implements PlaylistFeedColumns, BaseColumns {
    /**
     * Join table linking playlist rows to video feed rows; each row also carries its own _ID from
     * BaseColumns.
     */
    public static final String TABLE_NAME = "playlist_feed";
  }

  /**
   * The parent and video columns hold _ID values of the playlist and video feed tables;
   * FeedDbHelper declares no foreign keys, so nothing enforces these links.
   */
  interface PlaylistFeedColumns {
    /**
     * playlist id in database, to link to Playlist table
     */
    String PLAYLIST_FEED_PARENT_ID = "playlist_feed_parent_id";
    /**
     * video id in database, to link to VideoFeed table
     */
    String PLAYLIST_FEED_VIDEO_ID = "playlist_feed_video_id";
    /**
     * the to-be-sorted value in playlist video feed list
     */
    String PLAYLIST_FEED_SORT_ID = "playlist_feed_sort_id";
  }

  /**
   * Table that holds data for feed favorite video list
   */
  public static class FavList implements FavListColumns, BaseColumns {
    /**
     * Same layout as the play queue: one video reference plus a sort value.
     */
    public static final String TABLE_NAME = "fav_list";
  }

  /**
   * fields of FAV LIST table
   */
  interface FavListColumns {
    /**
     * video id in database, to link to VideoFeed table
     */
    String FAV_ITEM_VIDEO_ID = "fav_item_video_id";
    /**
     * the to-be-sorted value in fav video feed list
     */
    String FAV_ITEM_SORT_ID = "fav_item_sort_id";
  }

  /**
   * Table that holds data for Playlist
   */
  public static class Playlist implements PlaylistColumns, BaseColumns {
    /**
     * PLAYLIST_COUNT is a stored number, so it is not derived from the join table when read.
     */
    public static final String TABLE_NAME = "playlist";
  }

  /**
   * fields of PLAYLIST table
   */
  interface PlaylistColumns {
    /**
     * Playlist name
     */
    String PLAYLIST_NAME = "playlist_name";
    /**
     * Playlist thumbnail url
     */
    String PLAYLIST_THUMB_MEDIUM = "playlist_thumb_medium";
    /**
     * How many video does a playlist have
     */
    String PLAYLIST_COUNT = "playlist_count";
  }

  /**
   * fields of VIDEO FEED table
   */
  public static class VideoFeed implements VideoFeedColumns, BaseColumns {
    /**
     * Local cache of video metadata, whose _ID is the local video id referred to by the other
     * tables.
     */
    public static final String TABLE_NAME = "video_feed";
  }

  /**
   * fields of VIDEO FEED table
   */
  interface VideoFeedColumns {
    /**
     * Video name
     */
    String VIDEO_FEED_TITLE = "video_feed_name";
    /**
     * Video DESC
     */
    String VIDEO_FEED_DESC = "video_feed_desc";
    /**
     * Video User name
     */
    String VIDEO_FEED_USER_NAME = "video_feed_user_name";
    /**
     * Video view count
     */
    String VIDEO_FEED_VIEW_COUNT = "video_feed_view_count";
    /**
     * Video medium thumbnail, url type
     */
    String VIDEO_FEED_THUMB_MEDIUM = "video_feed_thumb_medium";
    /**
     * Video duration
     */
    String VIDEO_FEED_DURATION = "video_feed_duration";
    /**
     * Video id on Youtube.com
     */
    String VIDEO_FEED_VIDEO_ID = "video_feed_video_id";
    /**
     * Etag Id
     */
    String VIDEO_FEED_ETAG = "video_feed_etag";
  }
}
