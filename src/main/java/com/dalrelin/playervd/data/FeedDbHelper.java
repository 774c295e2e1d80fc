/*
 * Creates the local SQLite database behind the feed storage, using table and column names from
 * FeedDbContract. Each CREATE TABLE statement is a constant built by joining a column name, a type
 * suffix and a separator. onCreate runs all five when the database file does not yet exist. Every
 * table gets an autoincrement _ID key, and the links between tables are plain INTEGER columns
 * holding those ids, with no declared foreign keys.
 */
package com.dalrelin.playervd.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrelin.playervd.data.FeedDbContract.FavList;
import com.dalrelin.playervd.data.FeedDbContract.PlayQueue;
import com.dalrelin.playervd.data.FeedDbContract.Playlist;
import com.dalrelin.playervd.data.FeedDbContract.PlaylistFeed;
import com.dalrelin.playervd.data.FeedDbContract.VideoFeed;

public class FeedDbHelper extends SQLiteOpenHelper {

  // If you change the database schema, you must increment the database version.
  private static final int DATABASE_VERSION = 1;
  private static final String DATABASE_NAME = "super_video_player.db";


  /**
   * Each type suffix starts with a space so it can follow a column name directly; for example
   * "play_queue_video_id" + " INTEGER" gives "play_queue_video_id INTEGER".
   */
  private static final String TYPE_TEXT = " TEXT";
  private static final String TYPE_INTEGER = " INTEGER";
  private static final String TYPE_INTEGER_PRIMARY_KEY_AUTOINCREMENT = " INTEGER PRIMARY KEY AUTOINCREMENT";
  /**
   * Used for the sort-id columns and the playlist count, so a row inserted without those values
   * starts at 0 rather than NULL.
   */
  private static final String TYPE_INTEGER_DEFAULT_ZERO = " INTEGER DEFAULT 0";
  private static final String COMMA_SEP = ",";

  /**
   * From definition of {@link PlayQueue}
   */
  private static final String SQL_CREATE_TABLE_PLAY_QUEUE =
      "CREATE TABLE " + PlayQueue.TABLE_NAME + " (" +
          PlayQueue._ID + TYPE_INTEGER_PRIMARY_KEY_AUTOINCREMENT + COMMA_SEP +
          PlayQueue.PLAY_QUEUE_VIDEO_ID + TYPE_INTEGER + COMMA_SEP +
          PlayQueue.PLAY_QUEUE_SORT_ID + TYPE_INTEGER_DEFAULT_ZERO + ")";

  /**
   * From definition of {@link PlaylistFeed}
   */
  private static final String SQL_CREATE_TABLE_PLAYLIST_FEED =
      "CREATE TABLE " + PlaylistFeed.TABLE_NAME + " (" +
          PlaylistFeed._ID + TYPE_INTEGER_PRIMARY_KEY_AUTOINCREMENT + COMMA_SEP +
          PlaylistFeed.PLAYLIST_FEED_PARENT_ID + TYPE_INTEGER + COMMA_SEP +
          PlaylistFeed.PLAYLIST_FEED_VIDEO_ID + TYPE_INTEGER + COMMA_SEP +
          PlaylistFeed.PLAYLIST_FEED_SORT_ID + TYPE_INTEGER_DEFAULT_ZERO + ")";

  /**
   * From definition of {@link FavList}
   */
  private static final String SQL_CREATE_TABLE_FAV_LIST =
      "CREATE TABLE " + FavList.TABLE_NAME + " (" +
          FavList._ID + TYPE_INTEGER_PRIMARY_KEY_AUTOINCREMENT + COMMA_SEP +
          FavList.FAV_ITEM_VIDEO_ID + TYPE_INTEGER + COMMA_SEP +
          FavList.FAV_ITEM_SORT_ID + TYPE_INTEGER_DEFAULT_ZERO + ")";

  /**
   * From definition of {@link Playlist}
   */
  private static final String SQL_CREATE_TABLE_PLAYLIST =
      "CREATE TABLE " + Playlist.TABLE_NAME + " (" +
          Playlist._ID + TYPE_INTEGER_PRIMARY_KEY_AUTOINCREMENT + COMMA_SEP +
          Playlist.PLAYLIST_NAME + TYPE_TEXT + COMMA_SEP +
          Playlist.PLAYLIST_THUMB_MEDIUM + TYPE_TEXT + COMMA_SEP +
          Playlist.PLAYLIST_COUNT + TYPE_INTEGER_DEFAULT_ZERO + ")";

  /**
   * From definition of {@link VideoFeed}
   */
  private static final String SQL_CREATE_TABLE_VIDEO_FEED =
      "CREATE TABLE " + VideoFeed.TABLE_NAME + " (" +
          VideoFeed._ID + TYPE_INTEGER_PRIMARY_KEY_AUTOINCREMENT + COMMA_SEP +
          VideoFeed.VIDEO_FEED_TITLE + TYPE_TEXT + COMMA_SEP +
          VideoFeed.VIDEO_FEED_DESC + TYPE_TEXT + COMMA_SEP +
          VideoFeed.VIDEO_FEED_USER_NAME + TYPE_TEXT + COMMA_SEP +
          VideoFeed.VIDEO_FEED_VIEW_COUNT + TYPE_TEXT + COMMA_SEP +
          VideoFeed.VIDEO_FEED_THUMB_MEDIUM + TYPE_TEXT + COMMA_SEP +
          VideoFeed.VIDEO_FEED_DURATION + TYPE_TEXT + COMMA_SEP +
          VideoFeed.VIDEO_FEED_VIDEO_ID + TYPE_TEXT + COMMA_SEP +
          VideoFeed.VIDEO_FEED_ETAG + TYPE_TEXT + ")";

  /**
   * The null factory selects the default cursor; the database file is opened or created on the
   * first getReadableDatabase or getWritableDatabase call, not here.
   */
  public FeedDbHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // None of the statements references another table, so the order of creation is free.
    // SQLiteOpenHelper runs onCreate inside a transaction, so a failing statement leaves no
    // partial schema.
    db.execSQL(SQL_CREATE_TABLE_PLAYLIST);
    db.execSQL(SQL_CREATE_TABLE_PLAYLIST_FEED);
    db.execSQL(SQL_CREATE_TABLE_FAV_LIST);
    db.execSQL(SQL_CREATE_TABLE_VIDEO_FEED);
    db.execSQL(SQL_CREATE_TABLE_PLAY_QUEUE);
  }

  /**
   * With DATABASE_VERSION at 1 and an empty body, a version increase would leave existing tables
   * as they are.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  }
}
