/*
 * A Room data access interface for AssetTracker rows. Room supplies the annotated insert, update
 * and delete methods, with update and delete matching rows by primary key, and the query methods.
 * A query that returns a single AssetTracker yields its first row, or null when no row matches.
 */
package com.norvario.core.features.asset_tracker;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.norvario.core.models.AssetTracker;

import java.util.List;

@Dao
public interface AssetTrackerDAO {

    @Insert
    void insert(AssetTracker assetTracker);

    @Update
    void update(AssetTracker assetTracker);

    @Delete
    void delete(AssetTracker assetTracker);

    @Query("SELECT * FROM assettracker")
    List<AssetTracker> getAll();

    @Query("SELECT * FROM assettracker")
    AssetTracker getAssetByDate();

    @Query("SELECT * FROM assettracker WHERE item_name = :itemName")
    AssetTracker getLocationAsset(String itemName);

    @Insert
    void insertAll(AssetTracker... assets);

    @Delete
    void deleteAll(AssetTracker... assets);

    /**
     * Room expands the array into the IN list with one bound parameter per id, so an empty array
     * matches no rows.
     */
    @Query("SELECT * FROM assettracker WHERE uid IN(:userIds)")
    List<AssetTracker> loadALLByIds(int[] userIds);


}
