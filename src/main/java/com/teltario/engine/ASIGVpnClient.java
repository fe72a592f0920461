/*
 * Holds one VPN client entry (username, password, description, time, active state, flags and extra
 * text fields) and moves it across Android Parcels. writeToParcel and the private Parcel
 * constructor must keep the same order of twelve values, username through lanAccess. Values are
 * read back by position, so reordering or adding a field on one side shifts every later field on
 * the other.
 */
package com.teltario.engine;

import android.os.Parcel;
import android.os.Parcelable;

public class ASIGVpnClient
  implements Parcelable
{
  /**
   * Parcel calls createFromParcel to rebuild an instance from written data and newArray to size
   * arrays of them.
   */
  public static final Parcelable.Creator<ASIGVpnClient> CREATOR = new Parcelable.Creator<ASIGVpnClient>()
  {
    @Override
    public ASIGVpnClient createFromParcel(Parcel parcel)
    {
      return new ASIGVpnClient(parcel);
    }

    @Override
    public ASIGVpnClient[] newArray(int size)
    {
      return new ASIGVpnClient[size];
    }
  };
  private boolean guest = false;
  private String username;
  private String password;
  private String description;
  private String time;
  private String active;
  private boolean enabled;
  private String address;
  private String detail;
  private String extra;
  private String note;
  private String lanAccess;

  /**
   * Leaves detail, extra and note null and enabled and guest false; address and lanAccess start as
   * "" instead.
   */
  public ASIGVpnClient(String username, String password, String description, String time, String active)
  {
    this.username = username;
    this.password = password;
    this.description = description;
    this.time = time;
    this.active = active;
    this.address = "";
    this.lanAccess = "";
  }

  private ASIGVpnClient(Parcel parcel)
  {
    this.username = parcel.readString();
    this.password = parcel.readString();
    this.description = parcel.readString();
    this.time = parcel.readString();
    this.active = parcel.readString();
    this.enabled = parcel.readBoolean();
    this.address = parcel.readString();
    this.detail = parcel.readString();
    this.extra = parcel.readString();
    this.note = parcel.readString();
    this.guest = parcel.readBoolean();
    this.lanAccess = parcel.readString();
  }

  public String getDebugString()
  {
    // Starts with a newline so each entry begins on its own line in a log; null fields print as
    // "null".
    return "\nUsername: " + this.username + " / Pwd: " + this.password + " / Desc: " + this.description
        + " / Time: " + this.time + " / Active: " + this.active + " / Is guest : " + this.guest
        + " / LAN Access : " + this.lanAccess;
  }

  public String getDetail()
  {
    return this.detail;
  }

  public String getNote()
  {
    return this.note;
  }

  public String getLanAccess()
  {
    return this.lanAccess;
  }

  @Override
  public int describeContents()
  {
    // 0 means no file descriptors are written into the parcel.
    return 0;
  }

  public String getActive()
  {
    return this.active;
  }

  public String getAddress()
  {
    return this.address;
  }

  public String getDescription()
  {
    return this.description;
  }

  public String getExtra()
  {
    return this.extra;
  }

  public String getPassword()
  {
    return this.password;
  }

  public String getTime()
  {
    return this.time;
  }

  public String getUsername()
  {
    return this.username;
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }

  public boolean isGuest()
  {
    return this.guest;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // Reads each value through its getter, in exactly the order the parcel constructor reads them
    // back.
    parcel.writeString(getUsername());
    parcel.writeString(getPassword());
    parcel.writeString(getDescription());
    parcel.writeString(getTime());
    parcel.writeString(getActive());
    parcel.writeBoolean(isEnabled());
    parcel.writeString(getAddress());
    parcel.writeString(getDetail());
    parcel.writeString(getExtra());
    parcel.writeString(getNote());
    parcel.writeBoolean(isGuest());
    parcel.writeString(getLanAccess());
  }
}
