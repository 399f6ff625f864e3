/*
 * A parcelable holder of one alert text.
 */
package com.telvovex.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Aps implements Parcelable {
  public String alert;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Only alert is written, and createFromParcel reads it back, so any new field must be added to
    // both in the same order.
    dest.writeString(alert);
  }

  public static final Parcelable.Creator<Aps> CREATOR = new Parcelable.Creator<Aps>() {
    @Override
    public Aps createFromParcel(Parcel source) {
      Aps aps = new Aps();
      aps.alert = source.readString();
      return aps;
    }

    @Override
    public Aps[] newArray(int size) {
      return new Aps[size];
    }
  };
}
