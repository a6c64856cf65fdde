/*
 * Declares the Room data-access operations for the assettrackerlocation table: reading every row,
 * and updating, inserting or deleting a single location. Room generates the implementation.
 */
package com.norvario.core.features.asset_tracker;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.norvario.core.models.AssetTrackerLocation;

import java.util.List;

@Dao
public interface AssetTrackerLocationDAO {
    @Query("SELECT * FROM assettrackerlocation")
    List<AssetTrackerLocation> getAllLocs();

    @Update
    public void update(AssetTrackerLocation location);

    @Insert
    public void insert (AssetTrackerLocation location);

    @Delete
    public void delete(AssetTrackerLocation location);

}
