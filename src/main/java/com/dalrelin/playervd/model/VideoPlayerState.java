/*
 * Carries the player's state between components as a Parcelable: seek point, volume and mute flag,
 * a map of VideoStream objects keyed by integer, the local video id, the YouTube id and a title.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, because a
 * Parcel is read back by position. The map travels as its size followed by key and value pairs.
 */
package com.dalrelin.playervd.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalrelin.playervd.util.youtube.VideoStream;

import java.util.HashMap;
import java.util.Map;

public class VideoPlayerState implements Parcelable {

  public static final float VALUE_FULL_VOLUME = 1.0f;
  public static final float VALUE_MUTE_VOLUME = 0.0f;


  private long seekPoint = 0;
  /**
   * Volume and muteVolume are kept apart, so muting does not overwrite the stored level.
   */
  private float volume = VALUE_FULL_VOLUME; // Value: 0.0 -> 1.0
  private Map<Integer, VideoStream> videoStreamMap;
  /**
   * -1 is the default when no local database id has been set.
   */
  private long videoId = -1L;
  private String youtubeId;
  private boolean muteVolume = false;
  private String title;

  public VideoPlayerState() {
  }

  protected VideoPlayerState(Parcel in) {
    seekPoint = in.readLong();
    volume = in.readFloat();
    // The size written first both pre-sizes the HashMap and bounds the loop; a size of 2 reads two
    // key and value pairs.
    final int videoStreamMapSize = in.readInt();
    videoStreamMap = new HashMap<>(videoStreamMapSize);
    for (int i = 0; i < videoStreamMapSize; i++) {
      Integer key = (Integer)in.readValue(Integer.class.getClassLoader());
      VideoStream value = in.readParcelable(VideoStream.class.getClassLoader());
      videoStreamMap.put(key, value);
    }
    videoId = in.readLong();
    youtubeId = in.readString();
    // Booleans are written as a byte, 1 or 0, so any nonzero byte reads back as true.
    muteVolume = (in.readByte() != 0);
    title = in.readString();
  }

  public String getTitle() {
    return title;
  }

  public VideoPlayerState setTitle(String title) {
    // Null or empty input is stored as "", so getTitle returns non-null after any setTitle call.
    if (TextUtils.isEmpty(title)) {
      this.title = "";
      return this;
    }
    this.title = title;
    return this;
  }

  public boolean isMuteVolume() {
    return muteVolume;
  }

  public VideoPlayerState setMuteVolume(boolean muteVolume) {
    this.muteVolume = muteVolume;
    return this;
  }

  public long getSeekPoint() {
    return seekPoint;
  }

  public VideoPlayerState setSeekPoint(long seekPoint) {
    this.seekPoint = seekPoint;
    return this;
  }

  public float getVolume() {
    return volume;
  }

  public VideoPlayerState setVolume(float volume) {
    this.volume = volume;
    return this;
  }

  public Map<Integer, VideoStream> getVideoStreamMap() {
    return videoStreamMap;
  }

  public VideoPlayerState setVideoStreamMap(Map<Integer, VideoStream> videoStreamMap) {
    this.videoStreamMap = videoStreamMap;
    return this;
  }

  public long getVideoId() {
    return videoId;
  }

  public VideoPlayerState setVideoId(long videoId) {
    this.videoId = videoId;
    return this;
  }

  public String getYoutubeId() {
    return youtubeId;
  }

  public VideoPlayerState setYoutubeId(String youtubeId) {
    this.youtubeId = youtubeId;
    return this;
  }

  public static final Creator<VideoPlayerState> CREATOR = new Creator<VideoPlayerState>() {
    @Override
    public VideoPlayerState createFromParcel(Parcel in) {
      return new VideoPlayerState(in);
    }

    @Override
    public VideoPlayerState[] newArray(int size) {
      return new VideoPlayerState[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(seekPoint);
    dest.writeFloat(volume);
    // videoStreamMap must be set before parceling; a null map makes size() throw here.
    dest.writeInt(videoStreamMap.size());
    for (Map.Entry<Integer, VideoStream> integerVideoStreamEntry : videoStreamMap.entrySet()) {
      dest.writeValue(integerVideoStreamEntry.getKey());
      dest.writeParcelable(integerVideoStreamEntry.getValue(), flags);
    }
    dest.writeLong(videoId);
    dest.writeString(youtubeId);
    dest.writeByte((byte) (muteVolume ? 1 : 0));
    dest.writeString(title);
  }
}
