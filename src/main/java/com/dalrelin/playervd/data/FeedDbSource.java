/*
 * Keeps a local SQLite store of videos, playlists, favourites and a play queue, and answers every
 * public request by running the database work in an AsyncTask and passing the result to a callback
 * in onPostExecute. The playlist_feed, fav_list and play_queue rows point at video_feed rows by
 * their _id, and getVideoFeedId finds or inserts that row from a FeedItem's YouTube id before most
 * adds and removes. Entries in those three lists carry sort ids that start at 1, and the insert,
 * move and delete paths shift neighbouring rows so the numbers stay in one run. The video_feed id
 * of the active queue item is kept in AppPreference and changed together with the queue. Each task
 * opens a database from the shared helper and closes it before it returns.
 */
package com.dalrelin.playervd.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dalrelin.playervd.model.MyAccountItem;
import com.dalrelin.playervd.model.PlaylistItem;
import com.dalrelin.playervd.model.youtube.playlist.Thumbnail;
import com.dalrelin.playervd.model.youtube.video.ContentDetails;
import com.dalrelin.playervd.model.youtube.video.FeedItem;
import com.dalrelin.playervd.model.youtube.video.Snippet;
import com.dalrelin.playervd.model.youtube.video.Statistics;
import com.dalrelin.playervd.model.youtube.video.Thumbnails;
import com.dalrelin.playervd.util.AppPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared store behind the FeedDb interface; each public method starts its own background
 * task, so calls return at once and results arrive later through the callback.
 */
public class FeedDbSource implements FeedDb {

    /**
     * Values for the queueAction argument of addToQueue, chosen in its switch statements.
     */
    public static final int PLAY_NOW = 1;
    public static final int PLAY_NEXT = 2;
    public static final int PLAY_LAST = 3;

    /**
     * Number of entries each section of getMyAccountData shows; the queries there fetch one row
     * more than this, so the section title can tell whether more exist.
     */
    private static final int FEED_LIMIT = 4;

    private final FeedDbHelper feedDbHelper;
    private final AppPreference appPreference;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FeedDbSource INSTANCE = null;

    /**
     * Both the helper and the preference wrapper are built from the context passed to the first
     * getInstance call.
     */
    private FeedDbSource(@NonNull Context context) {
        this.appPreference = new AppPreference(context);
        this.feedDbHelper = new FeedDbHelper(context);
    }

    /**
     * Only the first call's context reaches the constructor; on later calls the instance already
     * exists and the argument is ignored.
     */
    public static FeedDbSource getInstance(@NonNull Context context) {
        if (INSTANCE == null) {
            INSTANCE = new FeedDbSource(context);
        }

        return INSTANCE;
    }

    /**
     * Loads every playlist row with its name, cover URL, entry count and id; no ORDER BY is given,
     * so the rows come in whatever order SQLite returns them.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void getPlayLists(final CallbackLoadData<List<PlaylistItem>> callback) {
        final AsyncTask<Void, Void, List<PlaylistItem>> asyncTask = new AsyncTask<Void, Void, List<PlaylistItem>>() {
            @Override
            protected List<PlaylistItem> doInBackground(Void... voids) {

                List<PlaylistItem> list = new ArrayList<>();

                final SQLiteDatabase db = feedDbHelper.getReadableDatabase();

                final String[] projection = {
                        "_id",
                        "playlist_name",
                        "playlist_thumb_medium",
                        "playlist_count"
                };

                // All-null selection, grouping and ordering arguments mean every row of the
                // playlist table is returned.
                final Cursor data = db.query("playlist", projection, null, null, null, null, null);

                // A new cursor sits before the first row, so moveToNext steps onto row 0 on the
                // first pass and returns false after the last one.
                if (data != null && data.getCount() > 0) {
                    while (data.moveToNext()) {

                        final PlaylistItem playlistItem = new PlaylistItem()
                                .setName(data.getString(data.getColumnIndexOrThrow("playlist_name")))
                                .setThumbMedium(data.getString(data.getColumnIndexOrThrow("playlist_thumb_medium")))
                                .setCount(data.getLong(data.getColumnIndexOrThrow("playlist_count")))
                                .setId(data.getLong(data.getColumnIndexOrThrow("_id")));

                        list.add(playlistItem);
                    }
                }

                if (data != null) {
                    data.close();
                }

                // Closing the database here means the next getReadableDatabase or
                // getWritableDatabase call on the helper opens it again.
                db.close();
                return list;
            }

            @Override
            protected void onPostExecute(List<PlaylistItem> list) {
                // A null callback still lets the query run, but its result is dropped.
                if (callback == null) return;

                // An empty table is reported as onDataNotAvailable instead of onSuccess with an
                // empty list.
                if (list.isEmpty()) {
                    callback.onDataNotAvailable();

                } else {
                    callback.onSuccess(list);
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Returns the videos of one playlist in playlist order, joining each playlist_feed entry to
     * its video_feed row for the display fields.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void getPlaylistSubFeed(final long playlistId, final CallbackLoadData<List<FeedItem>> callback) {
        final AsyncTask<Void, Void, List<FeedItem>> asyncTask = new AsyncTask<Void, Void, List<FeedItem>>() {
            @Override
            protected List<FeedItem> doInBackground(Void... voids) {

                List<FeedItem> list = new ArrayList<>();

                final SQLiteDatabase db = feedDbHelper.getReadableDatabase();

                // SELECT * returns the columns of both tables, including an _id from each, which
                // is why the local id below comes from playlist_feed_video_id and not from _id.
                final String rawQuery = "SELECT * " +
                        "FROM playlist_feed a " +
                        "INNER JOIN video_feed b " +
                        "ON a.playlist_feed_video_id=b._id " +
                        "WHERE playlist_feed_parent_id=? " +
                        "ORDER BY playlist_feed_sort_id ASC";

                // The playlist id is bound to the single placeholder as text.
                final Cursor data = db.rawQuery(rawQuery, new String[]{String.valueOf(playlistId)});

                if (data != null && data.getCount() > 0) {
                    while (data.moveToNext()) {

                        FeedItem feedItem = new FeedItem();
                        // playlist_feed_video_id equals video_feed._id through the join condition,
                        // so this is the video's local id.
                        feedItem.setLocalId(data.getLong(data.getColumnIndexOrThrow("playlist_feed_video_id")));
                        feedItem.setYoutubeId(data.getString(data.getColumnIndexOrThrow("video_feed_video_id")));

                        // Only the medium thumbnail URL is stored in video_feed, so the rebuilt
                        // Thumbnails holds just that one size.
                        feedItem.setSnippet(new Snippet()
                                .withTitle(data.getString(data.getColumnIndexOrThrow("video_feed_name")))
                                .withDescription(data.getString(data.getColumnIndexOrThrow("video_feed_desc")))
                                .withChannelTitle(data.getString(data.getColumnIndexOrThrow("video_feed_user_name")))
                                .withThumbnails(new Thumbnails()
                                        .setMedium(new Thumbnail()
                                                .withUrl(data.getString(data.getColumnIndexOrThrow("video_feed_thumb_medium")))
                                        )
                                )
                        );

                        feedItem.setEtag(data.getString(data.getColumnIndexOrThrow("video_feed_etag")));

                        // Duration and view count come back as the same strings that
                        // getVideoFeedId stored.
                        feedItem.setContentDetails(new ContentDetails()
                                .withDuration(data.getString(data.getColumnIndexOrThrow("video_feed_duration")))
                        );

                        feedItem.setStatistics(new Statistics()
                                .withViewCount(data.getString(data.getColumnIndexOrThrow("video_feed_view_count")))
                        );

                        list.add(feedItem);
                    }
                }

                if (data != null) {
                    data.close();
                }

                db.close();
                return list;
            }

            @Override
            protected void onPostExecute(List<FeedItem> list) {
                if (callback == null) return;

                if (list.isEmpty()) {
                    callback.onDataNotAvailable();

                } else {
                    callback.onSuccess(list);
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Returns the whole play queue in playing order, with each entry joined to its video_feed row.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void getPlayingQueue(final CallbackLoadData<List<FeedItem>> callback) {
        final AsyncTask<Void, Void, List<FeedItem>> asyncTask = new AsyncTask<Void, Void, List<FeedItem>>() {
            @Override
            protected List<FeedItem> doInBackground(Void... voids) {

                List<FeedItem> list = new ArrayList<>();

                final SQLiteDatabase db = feedDbHelper.getReadableDatabase();

                final String rawQuery = "SELECT * " +
                        "FROM play_queue a " +
                        "INNER JOIN video_feed b " +
                        "ON a.play_queue_video_id=b._id " +
                        "ORDER BY play_queue_sort_id ASC";

                // No placeholders in the query, so the argument array is empty.
                final Cursor data = db.rawQuery(rawQuery, new String[]{});

                if (data != null && data.getCount() > 0) {
                    while (data.moveToNext()) {

                        FeedItem feedItem = new FeedItem();
                        // The local id comes from play_queue_video_id, which equals video_feed._id
                        // through the join.
                        feedItem.setLocalId(data.getLong(data.getColumnIndexOrThrow("play_queue_video_id")));
                        feedItem.setYoutubeId(data.getString(data.getColumnIndexOrThrow("video_feed_video_id")));

                        feedItem.setSnippet(new Snippet()
                                .withTitle(data.getString(data.getColumnIndexOrThrow("video_feed_name")))
                                .withDescription(data.getString(data.getColumnIndexOrThrow("video_feed_desc")))
                                .withChannelTitle(data.getString(data.getColumnIndexOrThrow("video_feed_user_name")))
                                .withThumbnails(new Thumbnails()
                                        .setMedium(new Thumbnail()
                                                .withUrl(data.getString(data.getColumnIndexOrThrow("video_feed_thumb_medium")))
                                        )
                                )
                        );

                        feedItem.setEtag(data.getString(data.getColumnIndexOrThrow("video_feed_etag")));

                        feedItem.setContentDetails(new ContentDetails()
                                .withDuration(data.getString(data.getColumnIndexOrThrow("video_feed_duration")))
                        );

                        feedItem.setStatistics(new Statistics()
                                .withViewCount(data.getString(data.getColumnIndexOrThrow("video_feed_view_count")))
                        );

                        list.add(feedItem);
                    }
                }

                if (data != null) {
                    data.close();
                }

                db.close();
                return list;
            }

            @Override
            protected void onPostExecute(List<FeedItem> list) {
                if (callback == null) return;

                if (list.isEmpty()) {
                    callback.onDataNotAvailable();

                } else {
                    callback.onSuccess(list);
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Loads one video_feed row by its local _id and builds a FeedItem from it; feedItem stays null
     * when no row matches.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void getVideoFeedItem(final long videoFeedId, final CallbackLoadData<FeedItem> callback) {
        final AsyncTask<Void, Void, FeedItem> asyncTask = new AsyncTask<Void, Void, FeedItem>() {
            @Override
            protected FeedItem doInBackground(Void... voids) {

                FeedItem feedItem = null;

                final SQLiteDatabase db = feedDbHelper.getReadableDatabase();

                final String selection = "_id=?";
                final String[] projection = {
                        "_id",
                        "video_feed_video_id",
                        "video_feed_name",
                        "video_feed_desc",
                        "video_feed_user_name",
                        "video_feed_thumb_medium",
                        "video_feed_etag",
                        "video_feed_duration",
                        "video_feed_view_count"
                };

                // The id is bound as text to the _id=? placeholder.
                final Cursor data = db.query("video_feed", projection, selection, new String[]{String.valueOf(videoFeedId)}, null, null, null);

                // moveToFirst is needed because a new cursor starts before the first row.
                if (data != null && data.getCount() > 0 && data.moveToFirst()) {

                    feedItem = new FeedItem();
                    feedItem.setLocalId(data.getLong(data.getColumnIndexOrThrow("_id")));
                    feedItem.setYoutubeId(data.getString(data.getColumnIndexOrThrow("video_feed_video_id")));

                    feedItem.setSnippet(new Snippet()
                            .withTitle(data.getString(data.getColumnIndexOrThrow("video_feed_name")))
                            .withDescription(data.getString(data.getColumnIndexOrThrow("video_feed_desc")))
                            .withChannelTitle(data.getString(data.getColumnIndexOrThrow("video_feed_user_name")))
                            .withThumbnails(new Thumbnails()
                                    .setMedium(new Thumbnail()
                                            .withUrl(data.getString(data.getColumnIndexOrThrow("video_feed_thumb_medium")))
                                    )
                            )
                    );

                    feedItem.setEtag(data.getString(data.getColumnIndexOrThrow("video_feed_etag")));

                    feedItem.setContentDetails(new ContentDetails()
                            .withDuration(data.getString(data.getColumnIndexOrThrow("video_feed_duration")))
                    );

                    feedItem.setStatistics(new Statistics()
                            .withViewCount(data.getString(data.getColumnIndexOrThrow("video_feed_view_count")))
                    );
                }

                if (data != null) {
                    data.close();
                }

                db.close();
                return feedItem;
            }

            @Override
            protected void onPostExecute(FeedItem feedItem) {
                if (callback == null) return;

                // A missing row is reported as onDataNotAvailable.
                if (feedItem == null) {
                    callback.onDataNotAvailable();
                } else {
                    callback.onSuccess(feedItem);
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Finds the video that follows a given one in the play queue in three steps: read the current
     * entry's sort id, look up the entry whose sort id is one higher, then load that entry's
     * video_feed row.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void getNextVideoFeedItem(final long currentVideoFeedId, final CallbackLoadData<FeedItem> callback) {
        final AsyncTask<Void, Void, FeedItem> asyncTask = new AsyncTask<Void, Void, FeedItem>() {
            @Override
            protected FeedItem doInBackground(Void... voids) {

                FeedItem feedItem = null;

                final SQLiteDatabase db = feedDbHelper.getReadableDatabase();

                // The queue is searched by video id, not by its own _id.
                final String selection = "play_queue_video_id=?";
                final String[] projection = {
                        "_id",
                        "play_queue_video_id",
                        "play_queue_sort_id"
                };

                final Cursor data = db.query("play_queue", projection, selection, new String[]{String.valueOf(currentVideoFeedId)}, null, null, null);

                // -1 marks that the current video is not in the queue, since real sort ids start
                // at 1.
                long currentSortId = -1;
                if (data != null && data.getCount() > 0 && data.moveToFirst()) {
                    currentSortId = data.getLong(data.getColumnIndexOrThrow("play_queue_sort_id"));
                }

                if (data != null) {
                    data.close();
                }

                long nextVideoFeedId = -1;

                if (currentSortId > -1) {
                    // With contiguous sort ids the next entry has sort id plus one: current at 3
                    // gives a lookup of 4. If the current video is last, say 5 of 5, no row has 6,
                    // nextVideoFeedId stays -1 and the caller gets onDataNotAvailable.
                    final Cursor nextQueueCursor = db.query("play_queue", projection, "play_queue_sort_id=?", new String[]{String.valueOf(currentSortId + 1)}, null, null, null);

                    if (nextQueueCursor != null && nextQueueCursor.getCount() > 0 && nextQueueCursor.moveToFirst()) {
                        nextVideoFeedId = nextQueueCursor.getLong(nextQueueCursor.getColumnIndexOrThrow("play_queue_video_id"));
                    }

                    if (nextQueueCursor != null) {
                        nextQueueCursor.close();
                    }
                }

                // Skipped when either earlier step found nothing, leaving feedItem null.
                if (nextVideoFeedId > -1) {
                    final Cursor nextFeedCursor = db.query("video_feed", new String[] {
                            "_id",
                            "video_feed_video_id",
                            "video_feed_name",
                            "video_feed_desc",
                            "video_feed_user_name",
                            "video_feed_thumb_medium",
                            "video_feed_etag",
                            "video_feed_duration",
                            "video_feed_view_count"
                    }, "_id=?", new String[] {String.valueOf(nextVideoFeedId)}, null, null, null);

                    if (nextFeedCursor != null && nextFeedCursor.getCount() > 0 && nextFeedCursor.moveToFirst()) {
                        feedItem = new FeedItem();
                        feedItem.setLocalId(nextFeedCursor.getLong(nextFeedCursor.getColumnIndexOrThrow("_id")));
                        feedItem.setYoutubeId(nextFeedCursor.getString(nextFeedCursor.getColumnIndexOrThrow("video_feed_video_id")));

                        feedItem.setSnippet(new Snippet()
                                .withTitle(nextFeedCursor.getString(nextFeedCursor.getColumnIndexOrThrow("video_feed_name")))
                                .withDescription(nextFeedCursor.getString(nextFeedCursor.getColumnIndexOrThrow("video_feed_desc")))
                                .withChannelTitle(nextFeedCursor.getString(nextFeedCursor.getColumnIndexOrThrow("video_feed_user_name")))
                                .withThumbnails(new Thumbnails()
                                        .setMedium(new Thumbnail()
                                                .withUrl(nextFeedCursor.getString(nextFeedCursor.getColumnIndexOrThrow("video_feed_thumb_medium")))
                                        )
                                )
                        );

                        feedItem.setEtag(nextFeedCursor.getString(nextFeedCursor.getColumnIndexOrThrow("video_feed_etag")));

                        feedItem.setContentDetails(new ContentDetails()
                                .withDuration(nextFeedCursor.getString(nextFeedCursor.getColumnIndexOrThrow("video_feed_duration")))
                        );

                        feedItem.setStatistics(new Statistics()
                                .withViewCount(nextFeedCursor.getString(nextFeedCursor.getColumnIndexOrThrow("video_feed_view_count")))
                        );
                    }

                    if (nextFeedCursor != null) {
                        nextFeedCursor.close();
                    }
                }

                // Closed only after all three cursors are done, since they share this connection.
                db.close();
                return feedItem;
            }

            @Override
            protected void onPostExecute(FeedItem feedItem) {
                if (callback == null) return;

                if (feedItem == null) {
                    callback.onDataNotAvailable();
                } else {
                    callback.onSuccess(feedItem);
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Adds a video to an existing playlist at the end, unless that playlist already holds it, and
     * then refreshes the playlist's stored count and, for its first entry, its cover thumbnail.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void addToPlaylist(final FeedItem feedItem, final PlaylistItem playlistItem, final CallbackAddToPlaylist callback) {
        final AsyncTask<Void, Void, Long> asyncTask = new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... voids) {

                // Stays -1 when the video is already in the playlist.
                long successId = -1;

                final SQLiteDatabase db = feedDbHelper.getWritableDatabase();

                // Looks up the video's local id, inserting a video_feed row first if the video is
                // not stored yet; this happens before the duplicate check, so the row is kept even
                // when the add is rejected.
                final long videoFeedId = getVideoFeedId(db, feedItem);

                // The duplicate check is per playlist: the same video may sit in several playlists
                // but only once in each.
                final long existingCount = DatabaseUtils.queryNumEntries(db, "playlist_feed", "playlist_feed_parent_id=? and playlist_feed_video_id=?", new String[]{String.valueOf(playlistItem.getId()), String.valueOf(videoFeedId)});

                if (existingCount == 0) {
                    // The number of entries already in the playlist gives the last sort id when
                    // sort ids run 1..n, so 3 existing entries make the new one 4.
                    final long lastSortId = DatabaseUtils.queryNumEntries(db, "playlist_feed", "playlist_feed_parent_id=?", new String[]{String.valueOf(playlistItem.getId())});
                    // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
                    successId = insertIntoPlaylist(db, videoFeedId, lastSortId + 1, playlistItem.getId());

                    // Counting again after the insert gives the playlist size that is written to
                    // playlist_count.
                    final long count = DatabaseUtils.queryNumEntries(db, "playlist_feed", "playlist_feed_parent_id=?", new String[]{String.valueOf(playlistItem.getId())});

                    // A count of 1 means this video is the playlist's first entry, so its medium
                    // thumbnail becomes the cover; later additions only update the count and keep
                    // the existing cover.
                    if (count == 1) {

                        final ContentValues values = new ContentValues();
                        values.put("playlist_count", count);
                        // Any missing step on the way to the thumbnail URL stores an empty string
                        // as the cover.
                        values.put("playlist_thumb_medium", (feedItem.getSnippet().getThumbnails() != null
                                && feedItem.getSnippet().getThumbnails().getMedium() != null
                                && feedItem.getSnippet().getThumbnails().getMedium().getUrl() != null) ?
                                feedItem.getSnippet().getThumbnails().getMedium().getUrl() : "");

                        db.update("playlist", values, "_id=?", new String[]{String.valueOf(playlistItem.getId())});

                    } else {
                        final ContentValues values = new ContentValues();
                        values.put("playlist_count", count);

                        db.update("playlist", values, "_id=?", new String[]{String.valueOf(playlistItem.getId())});
                    }
                }

                db.close();
                return successId;
            }

            @Override
            protected void onPostExecute(Long successId) {
                if (callback == null) return;

                // Any -1, from a duplicate or from a failed insert, is reported as
                // onDuplicateSongError.
                if (successId > -1) {
                    // The position argument is always -1 in this method.
                    callback.onSuccess(-1);
                } else {
                    callback.onDuplicateSongError(-1);
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Creates a new playlist holding one video, unless a playlist with the same name already
     * exists.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void addToNewPlaylist(final FeedItem feedItem, final String playlistName, final CallbackAddToNewPlaylist callback) {
        final AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {

                final SQLiteDatabase db = feedDbHelper.getWritableDatabase();

                // Runs before the name check, so a missing video_feed row is inserted even when
                // the name turns out to be taken.
                final long videoFeedId = getVideoFeedId(db, feedItem);

                // Names are compared with SQL equality against the stored value.
                final long sameNameCount = DatabaseUtils.queryNumEntries(db, "playlist", "playlist_name=?", new String[]{playlistName});

                // The database is closed on this early return too, as on the normal path.
                if (sameNameCount > 0) {
                    db.close();
                    return false;
                }

                final ContentValues values = new ContentValues();
                values.put("playlist_name", playlistName);
                // The new playlist's cover is the video's medium thumbnail, and its count starts
                // at 1 to match the single entry inserted below.
                values.put("playlist_thumb_medium", feedItem.getSnippet().getThumbnails().getMedium().getUrl());
                values.put("playlist_count", 1);

                // The returned row id becomes the parent id of the playlist's first entry.
                final long playlistId = db.insert("playlist", null, values);

                // Sort id 1 for the first entry, as addToPlaylist would assign.
                insertIntoPlaylist(db, videoFeedId, 1, playlistId);

                db.close();
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (callback == null) return;

                if (success) {
                    callback.onSuccess();
                } else {
                    callback.onDuplicatePlaylistError();
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Appends a video to the single favourites list unless it is already there.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void addToFavList(final FeedItem feedItem, final CallbackAddToPlaylist callback) {
        final AsyncTask<Void, Void, Long> asyncTask = new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... voids) {

                long successId = -1;

                final SQLiteDatabase db = feedDbHelper.getWritableDatabase();

                final long videoFeedId = getVideoFeedId(db, feedItem);

                // Favourites are one global list, so a video may appear in it at most once.
                final long existingCount = DatabaseUtils.queryNumEntries(db, "fav_list", "fav_item_video_id=?", new String[]{String.valueOf(videoFeedId)});

                if (existingCount == 0) {
                    // The number of favourites gives the next sort id when sort ids run 1..n: 2
                    // favourites give the new one 3.
                    final long lastSortId = DatabaseUtils.queryNumEntries(db, "fav_list", null, null);

                    final ContentValues values = new ContentValues();
                    values.put("fav_item_video_id", videoFeedId);
                    values.put("fav_item_sort_id", lastSortId + 1);

                    successId = db.insert("fav_list", null, values);
                }

                db.close();
                return successId;
            }

            @Override
            protected void onPostExecute(Long successId) {
                if (callback == null) return;

                // A duplicate and a failed insert both leave -1 and reach onDuplicateSongError.
                if (successId > -1) {
                    // The position argument is always 0 in this method.
                    callback.onSuccess(0);
                } else {
                    callback.onDuplicateSongError(0);
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Places a video into the play queue according to queueAction and reports a zero-based
     * position. A video not yet queued is inserted as the action asks; a queued one is never
     * inserted twice but may become active or be moved right after the active item.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void addToQueue(final FeedItem feedItem, final int queueAction, final CallbackAddToPlaylist callback) {
        final AsyncTask<Void, Void, QueueResult> asyncTask = new AsyncTask<Void, Void, QueueResult>() {
            @Override
            protected QueueResult doInBackground(Void... voids) {

                // Position is a zero-based list index derived as sort id minus 1; paths that set
                // no position report 0.
                long position = 0;
                // true only on the path that inserted a new queue row; the already-queued path
                // reports through onDuplicateSongError even when it moved the item.
                boolean status = false;

                final SQLiteDatabase db = feedDbHelper.getWritableDatabase();

                // The queue stores local ids, so the video is resolved or stored in video_feed
                // first.
                final long videoFeedId = getVideoFeedId(db, feedItem);

                final long existingCount = DatabaseUtils.queryNumEntries(db, "play_queue", "play_queue_video_id=?", new String[]{String.valueOf(videoFeedId)});

                if (existingCount == 0) {

                    // -1 when no active id is stored or the stored id has no queue row.
                    final long activeFeedSortId = getSortIdInQueue(db, appPreference.getActiveFeedId());

                    switch (queueAction) {

                        // Puts the new video right after the active one and makes it active.
                        // Example: sort ids 1..5 with the active item at 2; rows 3, 4, 5 become 4,
                        // 5, 6, the new video takes 3 and position is 2.
                        case PLAY_NOW:
                            if (activeFeedSortId > -1) {

                                // The shift has to happen before the insert, otherwise the new row
                                // and the old holder of that sort id would share one value.
                                db.execSQL(
                                        "UPDATE play_queue SET play_queue_sort_id = " +
                                                "play_queue_sort_id + ? " +
                                                "WHERE play_queue_sort_id > ?",
                                        new String[]{String.valueOf(1), String.valueOf(activeFeedSortId)}
                                );

                                final long insertedItemSortId = activeFeedSortId + 1;

                                insertIntoQueue(db, videoFeedId, insertedItemSortId);

                                // commit writes the new active id to preferences before the
                                // callback runs.
                                appPreference.setActiveFeedId(videoFeedId).commit();

                                position = insertedItemSortId - 1;

                            } else {
                                // With no active item the video is appended and made active: 4
                                // rows give it sort id 5 and position 4.
                                final long lastSortId = DatabaseUtils.queryNumEntries(db, "play_queue", null, null);
                                insertIntoQueue(db, videoFeedId, lastSortId + 1);
                                appPreference.setActiveFeedId(videoFeedId).commit();

                                position = lastSortId;
                            }
                            break;

                        // Inserts the video right after the active item without changing which
                        // item is active.
                        case PLAY_NEXT:
                            // Gives the same value as activeFeedSortId, since nothing has changed
                            // the queue or the preference since that lookup.
                            final long activeIdSortId = getSortIdInQueue(db, appPreference.getActiveFeedId());

                            if (activeIdSortId > -1) {
                                db.execSQL(
                                        "UPDATE play_queue SET play_queue_sort_id = " +
                                                "play_queue_sort_id + ? " +
                                                "WHERE play_queue_sort_id > ?",
                                        new String[]{String.valueOf(1), String.valueOf(activeIdSortId)}
                                );

                                // Position is left at 0 on this branch.
                                insertIntoQueue(db, videoFeedId, activeIdSortId + 1);

                            } else {
                                // With no active item the video is appended and also becomes
                                // active, so playback has something to start from.
                                final long lastSortId = DatabaseUtils.queryNumEntries(db, "play_queue", null, null);
                                insertIntoQueue(db, videoFeedId, lastSortId + 1);
                                appPreference.setActiveFeedId(videoFeedId).commit();
                            }
                            break;

                        // Appends to the end; the active item only changes when the current one is
                        // not in the queue.
                        case PLAY_LAST:
                            final long lastSortId = DatabaseUtils.queryNumEntries(db, "play_queue", null, null);
                            insertIntoQueue(db, videoFeedId, lastSortId + 1);

                            // getSortIdInQueue returns -1 both for a stored id of -1 and for an id
                            // whose row was removed.
                            if (getSortIdInQueue(db, appPreference.getActiveFeedId()) == -1) appPreference.setActiveFeedId(videoFeedId).commit();
                            break;
                    }

                    status = true;

                } else { // duplicate entries
                    // For a video already in the queue, PLAY_NOW makes it active and reports its
                    // position, PLAY_NEXT moves it right after the active item, and PLAY_LAST
                    // changes nothing.
                    switch (queueAction) {

                        case PLAY_NOW: {
                            final long sortId = getSortIdInQueue(db, videoFeedId);
                            // Sort id 4 gives position 3.
                            position = sortId - 1;

                            appPreference.setActiveFeedId(videoFeedId).commit();

                        } break;

                        case PLAY_NEXT: {
                            final long activeSortId = getSortIdInQueue(db, appPreference.getActiveFeedId());
                            final long selectedSortId = getSortIdInQueue(db, videoFeedId);

                            // Equal sort ids mean the selected video is already the active one, so
                            // only the same id is committed again.
                            if (activeSortId == selectedSortId) {
                                appPreference.setActiveFeedId(videoFeedId).commit();

                            } else if (activeSortId > -1) {

                                // Selected after active. Example: active at 2, selected at 5; rows
                                // 3 and 4 move to 4 and 5, then the selected row takes 3, right
                                // after the active one, and sort ids still run 1..n.
                                if (activeSortId < selectedSortId) {

                                    db.execSQL(
                                            "UPDATE play_queue SET play_queue_sort_id = " +
                                                    "play_queue_sort_id + ? " +
                                                    "WHERE play_queue_sort_id > ? " +
                                                    "AND play_queue_sort_id < ?",
                                            new String[]{String.valueOf(1), String.valueOf(activeSortId), String.valueOf(selectedSortId)}
                                    );

                                    final ContentValues values = new ContentValues();
                                    values.put("play_queue_sort_id", String.valueOf(activeSortId + 1));

                                    // The row is found by video id; the shift above changed only
                                    // rows strictly between the two positions, so this row still
                                    // holds its old sort id at this point.
                                    db.update("play_queue", values, "play_queue_video_id=?", new String[]{String.valueOf(videoFeedId)});

                                } else {

                                    // Selected before active. Example: selected at 2, active at 5;
                                    // rows 3, 4, 5 move down to 2, 3, 4, then the selected row
                                    // takes 5, which is right after the active item's new place at
                                    // 4.
                                    db.execSQL(
                                            "UPDATE play_queue SET play_queue_sort_id = " +
                                                    "play_queue_sort_id - ? " +
                                                    "WHERE play_queue_sort_id > ? AND " +
                                                    "play_queue_sort_id <= ?",
                                            new String[]{String.valueOf(1), String.valueOf(selectedSortId), String.valueOf(activeSortId)}
                                    );

                                    final ContentValues values = new ContentValues();
                                    values.put("play_queue_sort_id", String.valueOf(activeSortId));

                                    db.update("play_queue", values, "play_queue_video_id=?", new String[]{String.valueOf(videoFeedId)});
                                }

                            } else {
                                // The active id has no queue row, so the selected video becomes
                                // active and nothing is reordered.
                                appPreference.setActiveFeedId(videoFeedId).commit();
                            }

                        } break;
                    }
                }

                // Closed before the result object is built, since that needs no database access.
                db.close();
                final QueueResult queueResult = new QueueResult();
                queueResult.setStatus(status);
                queueResult.setPosition(position);
                return queueResult;
            }

            @Override
            protected void onPostExecute(QueueResult queueResult) {
                if (callback == null) return;

                // The long position is narrowed to int for the callback.
                if (queueResult.isStatus()) {
                    callback.onSuccess((int) queueResult.getPosition());
                } else {
                    callback.onDuplicateSongError((int) queueResult.getPosition());
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Removes a video from the play queue, closes the gap in sort ids and, when the removed video
     * was active, picks the entry now at its place or the one before it as the new active item.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void removeFromQueue(final FeedItem feedItem, final CallbackRemoveFromQueue callback) {
        final AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {

            // Result codes exist only inside this task and map one to one onto the callback
            // methods below.
            private static final int REMOVED_FEED = 1;
            private static final int REMOVED_CURRENT_ACTIVE_FEED = 2;
            private static final int ERROR_NO_MATCHING_FEED = 3;
            private static final int EMPTY_QUEUE = 4;

            @Override
            protected Integer doInBackground(Void... voids) {

                final SQLiteDatabase db = feedDbHelper.getWritableDatabase();
                // A video that is not stored yet gets a video_feed row here even though nothing
                // will be deleted.
                final long videoFeedId = getVideoFeedId(db, feedItem);

                // Read before the delete, because afterwards the row and its sort id are gone; -1
                // if the video is not queued.
                final long videoFeedIdSortId = getSortIdInQueue(db, videoFeedId);

                final String selection = "play_queue_video_id = ?";
                final String[] selectionArgs = {String.valueOf(videoFeedId)};

                // Also read before the delete, since the removed row may be the active one.
                final long activeFeedSortId = getSortIdInQueue(db, appPreference.getActiveFeedId());

                int result;
                // A delete count of zero means the video was not in the queue.
                if (db.delete("play_queue", selection, selectionArgs) > 0) {

                    // updating sort id values that is bigger than removed feed's sort id
                    db.execSQL(
                            "UPDATE play_queue SET play_queue_sort_id = " +
                                    "play_queue_sort_id - ? " +
                                    "WHERE play_queue_sort_id > ?",
                            new String[]{String.valueOf(1), String.valueOf(videoFeedIdSortId)}
                    );

                    // Later checks may overwrite this code: removing the active item sets
                    // REMOVED_CURRENT_ACTIVE_FEED, and an emptied queue ends as EMPTY_QUEUE
                    // whichever item was removed.
                    result = REMOVED_FEED;

                    if (videoFeedId == appPreference.getActiveFeedId()) { // removed active feed from queue

                        result = REMOVED_CURRENT_ACTIVE_FEED;
                    }

                    final long remainingCount = DatabaseUtils.queryNumEntries(db, "play_queue", null, null);
                    if (remainingCount == 0) { // queue empty

                        // -1 is stored as the active id when nothing is left to play.
                        appPreference.setActiveFeedId(-1)
                                .commit();

                        result = EMPTY_QUEUE;

                    }

                    // remainingCount is the number of rows left, and the shift above has already closed
                    // the gap. With 5 rows and active 3 removed, 4 rows remain and sort id 3 now
                    // holds the former fourth item. If active 5 of 5 is removed, 4 < 5, so sort id
                    // 4, the item before it, becomes active. This relies on sort ids running 1..n.
                    if (result == REMOVED_CURRENT_ACTIVE_FEED) {

                        if (remainingCount >= activeFeedSortId) { // the next feed now holds the removed feed's sort id

                            // Looks up the entry that now sits at the removed item's old sort id.
                            final Cursor c = db.query("play_queue", new String[]{"play_queue_video_id"}, "play_queue_sort_id = ?", new String[]{String.valueOf(activeFeedSortId)}, null, null, null);

                            // If no row matches, the active id in preferences is left unchanged.
                            if (c != null && c.getCount() > 0) {
                                c.moveToFirst();
                                appPreference.setActiveFeedId(c.getLong(c.getColumnIndexOrThrow("play_queue_video_id")))
                                        .commit();
                            }

                            if (c != null) {
                                c.close();
                            }

                        } else if (remainingCount < activeFeedSortId) { // removed feed was the last one, step back

                            final Cursor c = db.query("play_queue", new String[]{"play_queue_video_id"}, "play_queue_sort_id = ?", new String[]{String.valueOf(activeFeedSortId - 1)}, null, null, null);

                            if (c != null && c.getCount() > 0) {
                                c.moveToFirst();
                                appPreference.setActiveFeedId(c.getLong(c.getColumnIndexOrThrow("play_queue_video_id")))
                                        .commit();
                            }

                            if (c != null) {
                                c.close();
                            }
                        }
                    }

                } else {
                    // Nothing is shifted and the active item is untouched when nothing was
                    // deleted.
                    result = ERROR_NO_MATCHING_FEED;
                }

                db.close();
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (callback == null) return;

                // Each of the four codes calls exactly one callback method.
                switch (result) {

                    case REMOVED_FEED:
                        callback.onRemoveFeed();
                        break;

                    case REMOVED_CURRENT_ACTIVE_FEED:
                        callback.onRemoveActiveFeed();
                        break;

                    case ERROR_NO_MATCHING_FEED:
                        callback.onFeedNotFoundError();
                        break;

                    case EMPTY_QUEUE:
                        callback.onEmptyQueue();
                        break;
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Builds one flat list for an account screen with three sections in fixed order, playlists,
     * favourites and queue. Each section starts with a title item whose showMore flag says whether
     * more than FEED_LIMIT entries exist, followed by at most FEED_LIMIT entries or a single
     * empty-section marker.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void getMyAccountData(final CallbackLoadData<List<MyAccountItem>> callback) {
        final AsyncTask<Void, Void, List<MyAccountItem>> asyncTask = new AsyncTask<Void, Void, List<MyAccountItem>>() {

            @Override
            protected List<MyAccountItem> doInBackground(Void... voids) {

                // A writable database is opened although this task only reads.
                final SQLiteDatabase db = feedDbHelper.getWritableDatabase();
                final List<MyAccountItem> list = new ArrayList<>();

                // playlist items
                final String[] playlistProjections = {
                        "_id",
                        "playlist_name",
                        "playlist_thumb_medium",
                        "playlist_count"
                };

                // Playlists are fetched without a LIMIT and ordered by _id, so the cursor count is
                // the full number of playlists.
                final Cursor playlistTableCursor = db.query("playlist", playlistProjections, null, null, null, null, "_id ASC");

                // The title item is added before its entries so it appears first in the section;
                // with 6 playlists showMore is true.
                list.add(new MyAccountItem()
                        .setType(MyAccountItem.TYPE_TITLE_PLAYLIST)
                        .setShowMore(playlistTableCursor.getCount() > FEED_LIMIT)
                );

                if (playlistTableCursor.getCount() > 0) {
                    // The loop ends when the cursor reaches position FEED_LIMIT, so positions 0 to
                    // 3 are added and the fifth row is never read: 6 playlists give 4 entries.
                    while (playlistTableCursor.moveToNext() && playlistTableCursor.getPosition() != FEED_LIMIT) {

                        final PlaylistItem playlistItem = new PlaylistItem()
                                .setName(playlistTableCursor.getString(playlistTableCursor.getColumnIndexOrThrow("playlist_name")))
                                .setThumbMedium(playlistTableCursor.getString(playlistTableCursor.getColumnIndexOrThrow("playlist_thumb_medium")))
                                .setCount(playlistTableCursor.getLong(playlistTableCursor.getColumnIndexOrThrow("playlist_count")))
                                .setId(playlistTableCursor.getLong(playlistTableCursor.getColumnIndexOrThrow("_id")));

                        list.add(new MyAccountItem()
                                .setType(MyAccountItem.TYPE_PLAYLIST)
                                .setPlaylistItem(playlistItem)
                        );
                    }
                } else {
                    // An empty table is shown as one marker item instead of no entries.
                    list.add(new MyAccountItem().setType(MyAccountItem.TYPE_EMPTY_PLAYLIST));
                }

                playlistTableCursor.close();

                // fav items
                final String rawQuery = "SELECT * FROM fav_list a " +
                        "INNER JOIN video_feed b " +
                        "ON a.fav_item_video_id=b._id " +
                        "ORDER BY fav_item_sort_id ASC LIMIT " + String.valueOf(FEED_LIMIT + 1);

                // The query's LIMIT of FEED_LIMIT + 1, which is 5, fetches one extra row, so a
                // count above 4 shows that more favourites exist without counting the whole table.
                final Cursor favListCursor = db.rawQuery(rawQuery, new String[]{});

                list.add(new MyAccountItem()
                        .setType(MyAccountItem.TYPE_TITLE_FAVORITE)
                        .setShowMore(favListCursor.getCount() > FEED_LIMIT)
                );

                if (favListCursor.getCount() > 0) {
                    // Same cut-off as the playlist loop: at most 4 favourites are added even when
                    // 5 rows came back.
                    while (favListCursor.moveToNext() && favListCursor.getPosition() != FEED_LIMIT) {

                        FeedItem feedItem = new FeedItem();
                        // fav_item_video_id equals video_feed._id through the join, so it serves
                        // as the local id.
                        feedItem.setLocalId(favListCursor.getLong(favListCursor.getColumnIndexOrThrow("fav_item_video_id")));
                        feedItem.setYoutubeId(favListCursor.getString(favListCursor.getColumnIndexOrThrow("video_feed_video_id")));

                        feedItem.setSnippet(new Snippet()
                                .withTitle(favListCursor.getString(favListCursor.getColumnIndexOrThrow("video_feed_name")))
                                .withDescription(favListCursor.getString(favListCursor.getColumnIndexOrThrow("video_feed_desc")))
                                .withChannelTitle(favListCursor.getString(favListCursor.getColumnIndexOrThrow("video_feed_user_name")))
                                .withThumbnails(new Thumbnails()
                                        .setMedium(new Thumbnail()
                                                .withUrl(favListCursor.getString(favListCursor.getColumnIndexOrThrow("video_feed_thumb_medium")))
                                        )
                                )
                        );

                        feedItem.setEtag(favListCursor.getString(favListCursor.getColumnIndexOrThrow("video_feed_etag")));

                        feedItem.setContentDetails(new ContentDetails()
                                .withDuration(favListCursor.getString(favListCursor.getColumnIndexOrThrow("video_feed_duration")))
                        );

                        feedItem.setStatistics(new Statistics()
                                .withViewCount(favListCursor.getString(favListCursor.getColumnIndexOrThrow("video_feed_view_count")))
                        );

                        list.add(new MyAccountItem()
                                .setType(MyAccountItem.TYPE_FAVORITE)
                                .setFeedItem(feedItem)
                        );
                    }
                } else {
                    list.add(new MyAccountItem().setType(MyAccountItem.TYPE_EMPTY_FAV_LIST));
                }

                favListCursor.close();

                // queue items
                final String playingQueueQuery = "SELECT * " +
                        "FROM play_queue a " +
                        "INNER JOIN video_feed b " +
                        "ON a.play_queue_video_id=b._id " +
                        "ORDER BY play_queue_sort_id ASC LIMIT " + String.valueOf(FEED_LIMIT + 1);

                // Also limited to 5 rows, for the same more-than-four check on the queue.
                final Cursor playingQueueCursor = db.rawQuery(playingQueueQuery, new String[]{});

                list.add(new MyAccountItem()
                        .setType(MyAccountItem.TYPE_TITLE_QUEUE)
                        .setShowMore(playingQueueCursor.getCount() > FEED_LIMIT)
                );

                if (playingQueueCursor.getCount() > 0) {
                    // At most 4 queue entries are added, taken in playing order.
                    while (playingQueueCursor.moveToNext() && playingQueueCursor.getPosition() != FEED_LIMIT) {

                        FeedItem feedItem = new FeedItem();
                        feedItem.setLocalId(playingQueueCursor.getLong(playingQueueCursor.getColumnIndexOrThrow("play_queue_video_id")));
                        feedItem.setYoutubeId(playingQueueCursor.getString(playingQueueCursor.getColumnIndexOrThrow("video_feed_video_id")));

                        feedItem.setSnippet(new Snippet()
                                .withTitle(playingQueueCursor.getString(playingQueueCursor.getColumnIndexOrThrow("video_feed_name")))
                                .withDescription(playingQueueCursor.getString(playingQueueCursor.getColumnIndexOrThrow("video_feed_desc")))
                                .withChannelTitle(playingQueueCursor.getString(playingQueueCursor.getColumnIndexOrThrow("video_feed_user_name")))
                                .withThumbnails(new Thumbnails()
                                        .setMedium(new Thumbnail()
                                                .withUrl(playingQueueCursor.getString(playingQueueCursor.getColumnIndexOrThrow("video_feed_thumb_medium")))
                                        )
                                )
                        );

                        feedItem.setEtag(playingQueueCursor.getString(playingQueueCursor.getColumnIndexOrThrow("video_feed_etag")));

                        feedItem.setContentDetails(new ContentDetails()
                                .withDuration(playingQueueCursor.getString(playingQueueCursor.getColumnIndexOrThrow("video_feed_duration")))
                        );

                        feedItem.setStatistics(new Statistics()
                                .withViewCount(playingQueueCursor.getString(playingQueueCursor.getColumnIndexOrThrow("video_feed_view_count")))
                        );

                        list.add(new MyAccountItem()
                                .setType(MyAccountItem.TYPE_PLAY_QUEUE)
                                .setFeedItem(feedItem)
                        );
                    }
                } else {
                    list.add(new MyAccountItem().setType(MyAccountItem.TYPE_EMPTY_QUEUE));
                }

                playingQueueCursor.close();

                db.close();
                return list;
            }

            @Override
            protected void onPostExecute(List<MyAccountItem> myAccountItems) {
                if (callback == null) return;

                // The list always holds the three title items, so this reaches onSuccess whenever
                // the task completes.
                if (myAccountItems != null && !myAccountItems.isEmpty()) {
                    callback.onSuccess(myAccountItems);

                } else {
                    callback.onDataNotAvailable();
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Returns every favourite in favourites order, each joined to its video_feed row.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void getFavList(final CallbackLoadData<List<FeedItem>> callback) {
        final AsyncTask<Void, Void, List<FeedItem>> asyncTask = new AsyncTask<Void, Void, List<FeedItem>>() {
            @Override
            protected List<FeedItem> doInBackground(Void... voids) {

                List<FeedItem> list = new ArrayList<>();

                final SQLiteDatabase db = feedDbHelper.getReadableDatabase();

                final String rawQuery = "SELECT * FROM fav_list a " +
                        "INNER JOIN video_feed b " +
                        "ON a.fav_item_video_id=b._id " +
                        "ORDER BY fav_item_sort_id ASC";

                final Cursor data = db.rawQuery(rawQuery, new String[]{});

                if (data != null && data.getCount() > 0) {
                    while (data.moveToNext()) {

                        FeedItem feedItem = new FeedItem();
                        // The local id comes from fav_item_video_id, which the join makes equal to
                        // video_feed._id.
                        feedItem.setLocalId(data.getLong(data.getColumnIndexOrThrow("fav_item_video_id")));
                        feedItem.setYoutubeId(data.getString(data.getColumnIndexOrThrow("video_feed_video_id")));

                        feedItem.setSnippet(new Snippet()
                                .withTitle(data.getString(data.getColumnIndexOrThrow("video_feed_name")))
                                .withDescription(data.getString(data.getColumnIndexOrThrow("video_feed_desc")))
                                .withChannelTitle(data.getString(data.getColumnIndexOrThrow("video_feed_user_name")))
                                .withThumbnails(new Thumbnails()
                                        .setMedium(new Thumbnail()
                                                .withUrl(data.getString(data.getColumnIndexOrThrow("video_feed_thumb_medium")))
                                        )
                                )
                        );

                        feedItem.setEtag(data.getString(data.getColumnIndexOrThrow("video_feed_etag")));

                        feedItem.setContentDetails(new ContentDetails()
                                .withDuration(data.getString(data.getColumnIndexOrThrow("video_feed_duration")))
                        );

                        feedItem.setStatistics(new Statistics()
                                .withViewCount(data.getString(data.getColumnIndexOrThrow("video_feed_view_count")))
                        );

                        list.add(feedItem);
                    }
                }

                if (data != null) {
                    data.close();
                }

                db.close();
                return list;
            }

            @Override
            protected void onPostExecute(List<FeedItem> list) {
                if (callback == null) return;

                // An empty favourites list is reported as onDataNotAvailable.
                if (list.isEmpty()) {
                    callback.onDataNotAvailable();

                } else {
                    callback.onSuccess(list);
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Replaces the whole queue with the playlist's videos in playlist order, and makes the first
     * one active. An empty playlist leaves the queue as it is, and the caller gets
     * onErrorEmptyPlaylist.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void addAllFromPlaylistIntoQueue(final long playlistId, final CallbackAddAllFromPlaylist callback) {
        final AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {

                final SQLiteDatabase db = feedDbHelper.getWritableDatabase();

                // Sort ids written here start at 1, so the first video gets 1, the next 2, and so
                // on, as the rest of the queue code expects.
                int sortId = 0;

                boolean status = false;

                final String[] projection = {
                        "playlist_feed_video_id"
                };

                // Entries are read in the playlist's own order, which becomes the queue order
                // below.
                final Cursor cursor = db.query("playlist_feed", projection, "playlist_feed_parent_id = ?", new String[]{String.valueOf(playlistId)}, null, null, "playlist_feed_sort_id ASC");

                if (cursor != null && cursor.getCount() > 0) {

                    // The old queue is deleted before any insert, so the new rows can take sort
                    // ids from 1 without meeting old ones.
                    db.delete("play_queue", null, null);

                    while (cursor.moveToNext()) {

                        final long videoId = cursor.getLong(cursor.getColumnIndexOrThrow("playlist_feed_video_id"));
                        // sortId counts rows already written, so the first video gets 1, the
                        // second 2, and so on.
                        insertIntoQueue(db, videoId, sortId + 1);

                        // Only the first video, while the counter is still 0, becomes active.
                        if (sortId == 0) appPreference.setActiveFeedId(videoId).commit();

                        ++sortId;
                    }

                    // Set only after the playlist had at least one entry and the queue was
                    // rebuilt.
                    status = true;
                }

                if (cursor != null) {
                    cursor.close();
                }

                db.close();
                return status;
            }

            @Override
            protected void onPostExecute(Boolean status) {
                if (callback == null) return;
                if (status) callback.onSuccess();
                else callback.onErrorEmptyPlaylist();
            }
        };

        asyncTask.execute();
    }

    /**
     * Does exactly what addAllFromPlaylistIntoQueue does: for a playlist with videos it clears the
     * queue, refills it from the playlist starting at sort id 1, and makes the first video active.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void playAllFromPlaylist(final long playlistId, final CallbackPlayAllFromPlaylist callback) {
        // Rebuilds the queue from the playlist with the same steps as addAllFromPlaylistIntoQueue
        // but reports through a CallbackPlayAllFromPlaylist.
        final AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                final SQLiteDatabase db = feedDbHelper.getWritableDatabase();

                int sortId = 0;

                boolean status = false;

                final String[] projection = {
                        "playlist_feed_video_id"
                };

                final Cursor cursor = db.query("playlist_feed", projection, "playlist_feed_parent_id = ?", new String[]{String.valueOf(playlistId)}, null, null, "playlist_feed_sort_id ASC");

                // An empty or unknown playlist skips the delete, so the existing queue stays.
                if (cursor != null && cursor.getCount() > 0) {

                    db.delete("play_queue", null, null);

                    while (cursor.moveToNext()) {

                        final long videoId = cursor.getLong(cursor.getColumnIndexOrThrow("playlist_feed_video_id"));
                        insertIntoQueue(db, videoId, sortId + 1);

                        // The first video of the playlist becomes the active item.
                        if (sortId == 0) appPreference.setActiveFeedId(videoId).commit();

                        ++sortId;
                    }

                    status = true;
                }

                if (cursor != null) {
                    cursor.close();
                }

                db.close();
                return status;
            }

            @Override
            protected void onPostExecute(Boolean status) {
                if (callback == null) return;
                // Success and the empty-playlist case map to the two callback methods, as in
                // addAllFromPlaylistIntoQueue.
                if (status) callback.onSuccess();
                else callback.onErrorEmptyPlaylist();
            }
        };

        asyncTask.execute();
    }

    /**
     * Removes every row from the play queue and reports success.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void clearQueue(final CallbackClearQueue callback) {
        final AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                final SQLiteDatabase db = feedDbHelper.getWritableDatabase();
                // Only the queue table is touched; the active id in preferences keeps its value.
                db.delete("play_queue", null, null);
                db.close();

                // The result is always true, so a non-null callback always gets onSuccess.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean status) {
                if (callback == null) return;
                if (status) callback.onSuccess();
            }
        };

        asyncTask.execute();
    }

    /**
     * Deletes a playlist together with all its entries; the video_feed rows they pointed to are
     * kept.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void deletePlaylist(final long playlistId, final CallbackDeleteItem callback) {
        final AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {

                boolean status;

                final SQLiteDatabase db = feedDbHelper.getWritableDatabase();

                // Entries go first so none is left pointing at a removed parent.
                db.delete("playlist_feed", "playlist_feed_parent_id = ?", new String[]{ String.valueOf(playlistId) });
                // Success depends only on whether the playlist row itself existed; deleting zero
                // entries does not count against it.
                status = db.delete("playlist", "_id = ?", new String[]{ String.valueOf(playlistId)}) > 0;

                db.close();
                return status;
            }

            @Override
            protected void onPostExecute(Boolean status) {
                if (callback == null) return;

                if (status) {
                    callback.onSuccess();
                } else {
                    callback.onFeedNotFound();
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Removes a video from favourites and moves every later favourite up by one sort id.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void deleteFromFavorites(final FeedItem feedItem, final CallbackDeleteItem callback) {
        final AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {

                boolean status = false;

                final SQLiteDatabase db = feedDbHelper.getWritableDatabase();

                long videoFeedId = feedItem.getLocalId();
                // A local id of -1 means the FeedItem does not carry one, so it is looked up by
                // YouTube id, which inserts a video_feed row if none exists.
                if (videoFeedId == -1) videoFeedId = getVideoFeedId(db, feedItem);

                final String[] projection = {
                        "_id",
                        "fav_item_video_id",
                        "fav_item_sort_id"
                };

                final Cursor cursor = db.query("fav_list", projection, "fav_item_video_id = ?", new String[]{String.valueOf(videoFeedId)}, null, null, null);

                long sortId = -1;

                if (cursor != null && cursor.getCount() > 0) {

                    cursor.moveToFirst();
                    // The sort id is read before the delete so the gap can be closed after it.
                    sortId = cursor.getLong(cursor.getColumnIndexOrThrow("fav_item_sort_id"));
                }

                if (cursor != null) {
                    cursor.close();
                }

                // Deletes by video id, which the add path keeps unique in this table.
                status = db.delete("fav_list", "fav_item_video_id = ?", new String[]{ String.valueOf(videoFeedId) }) > 0;

                // Only a deleted favourite closes its gap in the sort ids.
                if (status) db.execSQL(
                        "UPDATE fav_list SET fav_item_sort_id = " +
                                "fav_item_sort_id - ? " +
                                "WHERE fav_item_sort_id > ?",
                        new String[]{String.valueOf(1), String.valueOf(sortId)}
                );

                db.close();
                return status;
            }

            @Override
            protected void onPostExecute(Boolean status) {
                if (callback == null) return;

                if (status) {
                    callback.onSuccess();
                } else {
                    callback.onFeedNotFound();
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Removes a video from one playlist, closes the gap in that playlist's sort ids and recomputes
     * its stored count and cover.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    public void deleteFromPlaylist(final long playlistId, final FeedItem feedItem, final CallbackDeleteItem callback) {
        final AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {

                boolean status = false;

                final SQLiteDatabase db = feedDbHelper.getWritableDatabase();

                long videoFeedId = feedItem.getLocalId();
                // A local id of -1 means the FeedItem does not carry one, so the id is found by
                // YouTube id instead.
                if (videoFeedId == -1) videoFeedId = getVideoFeedId(db, feedItem);

                final String[] projection = {
                        "_id",
                        "playlist_feed_video_id",
                        "playlist_feed_sort_id"
                };

                // The selection is reused for the delete below with the same two arguments.
                final String selection = "playlist_feed_parent_id=? and " +
                        "playlist_feed_video_id=?";

                final Cursor cursor = db.query("playlist_feed", projection, selection, new String[]{String.valueOf(playlistId), String.valueOf(videoFeedId)}, null, null, null);

                long sortId = -1;

                if (cursor != null && cursor.getCount() > 0) {

                    cursor.moveToFirst();
                    sortId = cursor.getLong(cursor.getColumnIndexOrThrow("playlist_feed_sort_id"));
                }

                if (cursor != null) {
                    cursor.close();
                }

                // A sort id above -1 means the entry was found; otherwise nothing is changed and
                // status stays false.
                if (sortId > -1) {
                    status = db.delete("playlist_feed", selection, new String[]{String.valueOf(playlistId), String.valueOf(videoFeedId)}) > 0;

                    // The shift is limited to this playlist, so other playlists keep their
                    // numbering: removing sort id 2 from entries 1..4 turns 3 and 4 into 2 and 3.
                    db.execSQL(
                            "UPDATE playlist_feed SET playlist_feed_sort_id = " +
                                    "playlist_feed_sort_id - ? " +
                                    "WHERE playlist_feed_sort_id > ? " +
                                    "AND playlist_feed_parent_id = ?",
                            new String[]{String.valueOf(1), String.valueOf(sortId), String.valueOf(playlistId)}
                    );

                    // Count after the delete, written back as playlist_count.
                    final long count = DatabaseUtils.queryNumEntries(db, "playlist_feed", "playlist_feed_parent_id=?", new String[]{String.valueOf(playlistId)});

                    // An emptied playlist gets count 0 and an empty cover string.
                    if (count == 0) {
                        final ContentValues values = new ContentValues();
                        values.put("playlist_count", count);
                        values.put("playlist_thumb_medium", "");

                        db.update("playlist", values, "_id=?", new String[]{String.valueOf(playlistId)});

                    } else {
                        final ContentValues values = new ContentValues();
                        values.put("playlist_count", count);
                        // The cover is recomputed from whichever entry now has the lowest sort id,
                        // so removing the first video moves the cover to the next one.
                        values.put("playlist_thumb_medium", getFirstPlaylistItemThumb(db, playlistId));

                        db.update("playlist", values, "_id=?", new String[]{String.valueOf(playlistId)});
                    }
                }

                db.close();
                return status;
            }

            @Override
            protected void onPostExecute(Boolean status) {
                if (callback == null) return;

                if (status) {
                    callback.onSuccess();
                } else {
                    callback.onFeedNotFound();
                }
            }
        };

        asyncTask.execute();
    }

    /**
     * Returns the medium thumbnail URL of the playlist entry with the lowest sort id, joined
     * through video_feed; an empty playlist or a null URL both give an empty string.
     */
    private String getFirstPlaylistItemThumb(SQLiteDatabase db, long playlistId) {
        String url = null;

        final String rawQuery = "SELECT * " +
                "FROM playlist_feed a " +
                "INNER JOIN video_feed b " +
                "ON a.playlist_feed_video_id=b._id " +
                "WHERE playlist_feed_parent_id=? " +
                "ORDER BY playlist_feed_sort_id ASC LIMIT 1";

        final Cursor cursor = db.rawQuery(rawQuery, new String[]{String.valueOf(playlistId)});

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            url = cursor.getString(cursor.getColumnIndexOrThrow("video_feed_thumb_medium"));
        }

        if (cursor != null) {
            cursor.close();
        }

        // Callers store the result directly as a cover, so null is turned into an empty string.
        return url == null ? "" : url;
    }

    /**
     * Writes one queue row; it does not check for duplicates or shift other rows, so callers
     * choose a free sort id first, and the insert result is not returned.
     */
    private void insertIntoQueue(SQLiteDatabase db, long videoFeedId, long sortId) {
        final ContentValues values = new ContentValues();
        values.put("play_queue_video_id", videoFeedId);
        values.put("play_queue_sort_id", sortId);

        db.insert("play_queue", null, values);
    }

    /**
     * Writes one playlist entry and returns its row id, or -1 if the insert failed, which
     * addToPlaylist uses as its success value.
     */
    private long insertIntoPlaylist(SQLiteDatabase db, long videoFeedId, long sortId, long playlistId) {

        final ContentValues values = new ContentValues();
        values.put("playlist_feed_parent_id", playlistId);
        values.put("playlist_feed_video_id", videoFeedId);
        values.put("playlist_feed_sort_id", sortId);

        return db.insert("playlist_feed", null, values);
    }

    /**
     * Returns the sort id of the queue row for this video, or -1 when there is none; with no ORDER
     * BY, the first row the query returns is used.
     */
    private long getSortIdInQueue(SQLiteDatabase db, long videoFeedId) {

        long sortId = -1;

        final String selection = "play_queue_video_id =?";
        final String[] projection = {
                "play_queue_sort_id"
        };

        final Cursor cursor = db.query("play_queue", projection, selection, new String[]{String.valueOf(videoFeedId)}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            sortId = cursor.getLong(cursor.getColumnIndexOrThrow("play_queue_sort_id"));
        }

        if (cursor != null) cursor.close();

        return sortId;
    }

    /**
     * Returns the local _id of the video_feed row with this FeedItem's YouTube id, inserting a new
     * row from the item's fields when none exists; the result is the insert's row id, or -1 if
     * that insert failed.
     */
    private long getVideoFeedId(SQLiteDatabase db, FeedItem feedItem) {

        long videoFeedId;

        final String selection = "video_feed_video_id =?";
        final String[] projection = {
                "_id"
        };

        // The YouTube id is bound as the only selection argument.
        final Cursor cursor = db.query("video_feed", projection, selection, new String[]{feedItem.getYoutubeId()}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            videoFeedId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

        } else { // cannot find any matched video feed
            final ContentValues values = new ContentValues();
            values.put("video_feed_name", feedItem.getSnippet().getTitle());
            values.put("video_feed_desc", feedItem.getSnippet().getDescription());
            // Channel title and view count fall back to an empty string when empty or missing.
            values.put("video_feed_user_name", (!TextUtils.isEmpty(feedItem.getSnippet().getChannelTitle())) ? feedItem.getSnippet().getChannelTitle() : "");
            values.put("video_feed_view_count", (feedItem.getStatistics() != null && !TextUtils.isEmpty(feedItem.getStatistics().getViewCount())) ? feedItem.getStatistics().getViewCount() : "");
            // Thumbnail URL, duration, YouTube id and etag are copied without fallbacks, so the
            // snippet, its thumbnails, the medium thumbnail and content details must be set on an
            // item that is not stored yet.
            values.put("video_feed_thumb_medium", feedItem.getSnippet().getThumbnails().getMedium().getUrl());
            values.put("video_feed_duration", feedItem.getContentDetails().getDuration());
            values.put("video_feed_video_id", feedItem.getYoutubeId());
            values.put("video_feed_etag", feedItem.getEtag());

            videoFeedId = db.insert("video_feed", null, values);
        }

        // The lookup cursor is closed after either branch, including after the insert.
        if (cursor != null) cursor.close();

        return videoFeedId;
    }

    /**
     * Carries the two results of addToQueue from the background thread to onPostExecute.
     */
    private class QueueResult {
        /**
         * Zero-based queue index for the callback, computed as sort id minus 1.
         */
        long position;
        /**
         * true when addToQueue inserted a new queue row, which selects onSuccess over
         * onDuplicateSongError.
         */
        boolean status;

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public long getPosition() {
            return position;
        }

        public void setPosition(long position) {
            this.position = position;
        }
    }
}
