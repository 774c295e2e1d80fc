/*
 * Mutable holder for one playlist row: database id, name, thumbnail URL and video count, with
 * setters returning this for chaining.
 */
package com.dalrelin.playervd.model;

/**
 * Model to hold playlist data
 **/
public class PlaylistItem {

  private long id;

  private String name;

  private String thumbMedium;

  /**
   * Count is a long and starts at 0, matching the playlist_count column default.
   */
  private long count;

  public String getName() {
    return name;
  }

  public PlaylistItem setName(String name) {
    this.name = name;
    return this;
  }

  public String getThumbMedium() {
    return thumbMedium;
  }

  public PlaylistItem setThumbMedium(String thumbMedium) {
    this.thumbMedium = thumbMedium;
    return this;
  }

  public long getId() {
    return id;
  }

  public PlaylistItem setId(long id) {
    this.id = id;
    return this;
  }

  public long getCount() {
    return count;
  }

  public PlaylistItem setCount(long count) {
    this.count = count;
    return this;
  }
}
