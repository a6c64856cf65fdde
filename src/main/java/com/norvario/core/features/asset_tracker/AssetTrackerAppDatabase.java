/*
 * A Room database over the AssetTracker and AssetTrackerLocation tables, using
 * AssetModelTypeConverter for column conversions, and exposed as one lazily built instance.
 * getAppDatabase is synchronized so that concurrent first calls build only one instance, and the
 * instance holds the application context rather than the caller's context. destroyInstance clears
 * the reference, so the next call builds a new instance.
 */
package com.norvario.core.features.asset_tracker;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.norvario.core.models.AssetTracker;
import com.norvario.core.models.AssetTrackerLocation;

@Database(entities = {AssetTracker.class, AssetTrackerLocation.class}, version = 1, exportSchema = false)
@TypeConverters({AssetModelTypeConverter.class})
public abstract class AssetTrackerAppDatabase extends RoomDatabase {

    private static AssetTrackerAppDatabase INSTANCE;

    public static synchronized AssetTrackerAppDatabase getAppDatabase(Context context) {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder
                    (context.getApplicationContext(), AssetTrackerAppDatabase.class, "asset-tracker-db")
                    .build();
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    public abstract AssetTrackerDAO assetTrackerDAO();

    public abstract AssetTrackerLocationDAO assetTrackerLocationDAO();
}
