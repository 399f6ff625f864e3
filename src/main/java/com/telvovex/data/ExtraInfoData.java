/*
 * A parcelable push extra carrying an action, an int by and three long ids.
 */
package com.telvovex.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The extra part of a push payload. Parcelable only, so putExtra is not ambiguous.
 */
public class ExtraInfoData implements Parcelable {
  public String action;
  public int by;
  public long qid;
  public long aid;
  public long rid;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Parcel keeps no field names, so the order action, by, qid, aid, rid must match the reads in
    // createFromParcel exactly; a mismatch shifts values without any error.
    dest.writeString(action);
    dest.writeInt(by);
    dest.writeLong(qid);
    dest.writeLong(aid);
    dest.writeLong(rid);
  }

  public static final Parcelable.Creator<ExtraInfoData> CREATOR = new Parcelable.Creator<ExtraInfoData>() {
    @Override
    public ExtraInfoData createFromParcel(Parcel source) {
      // Built with the default constructor and filled field by field in the order writeToParcel
      // used.
      ExtraInfoData data = new ExtraInfoData();
      data.action = source.readString();
      data.by = source.readInt();
      data.qid = source.readLong();
      data.aid = source.readLong();
      data.rid = source.readLong();
      return data;
    }

    @Override
    public ExtraInfoData[] newArray(int size) {
      return new ExtraInfoData[size];
    }
  };
}
