package com.dalrelin.playervd.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Saved both as a Parcelable and through Gson field names, so both forms must follow any change to
 * its fields.
 */
public class MainActivityState implements Parcelable {
  /**
   * Fragment tag to know which fragment is being active
   */
  @SerializedName("active_fragment_tag")
  private String activeFragmentTag = "";

  /**
   * Position of the active fragment
   */
  @SerializedName("active_fragment_position")
  private int position = -1;

  public MainActivityState() {

  }

  /**
   * Read order must match writeToParcel: the tag first, then the position.
   */
  protected MainActivityState(Parcel in) {
    activeFragmentTag = in.readString();
    position = in.readInt();
  }

  public String getActiveFragmentTag() {
    return activeFragmentTag;
  }

  /**
   * @param activeFragmentTag fragment tag can be accessed by call to {@link Fragment#getTag()}
   * @return an instance of {@link MainActivityState} for function chaining
   */
  public MainActivityState setActiveFragmentTag(String activeFragmentTag) {
    this.activeFragmentTag = activeFragmentTag;
    return this;
  }

  public int getPosition() {
    return position;
  }

  public MainActivityState setPosition(int position) {
    this.position = position;
    return this;
  }

  public static final Creator<MainActivityState> CREATOR = new Creator<MainActivityState>() {
    @Override
    public MainActivityState createFromParcel(Parcel in) {
      return new MainActivityState(in);
    }

    @Override
    public MainActivityState[] newArray(int size) {
      return new MainActivityState[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Adding a field here requires a matching read at the same point in the Parcel constructor.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(activeFragmentTag);
    dest.writeInt(position);

  }
}
