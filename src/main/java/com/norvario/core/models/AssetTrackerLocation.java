package com.norvario.core.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The place the tracked assets are kept: its title and address. Room generates uid on insert
 * when it is 0.
 */
@Entity
public class AssetTrackerLocation {

    @PrimaryKey(autoGenerate = true)
    private int uid;

    @ColumnInfo(name = "location_title")
    private String locationTitle;

    @ColumnInfo(name = "address")
    private String address;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getLocationTitle() {
        return locationTitle;
    }

    public void setLocationTitle(String locationTitle) {
        this.locationTitle = locationTitle;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
