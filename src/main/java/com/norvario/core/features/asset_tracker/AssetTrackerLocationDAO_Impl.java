/*
 * Reads and writes AssetTrackerLocation rows through Room. The constructor builds one insert, one
 * delete and one update adapter on the shared database, each compiling its statement once. Insert
 * and update fill the first three parameters through bindLocation. Every write runs inside its own
 * transaction, and getAllLocs maps each row of the table into a new AssetTrackerLocation object.
 */
package com.norvario.core.features.asset_tracker;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norvario.core.models.AssetTrackerLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Room access to the AssetTrackerLocation table, in the same form as AssetTrackerDAO_Impl.
 */
@SuppressWarnings("unchecked")
public final class AssetTrackerLocationDAO_Impl implements AssetTrackerLocationDAO {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfAssetTrackerLocation;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAssetTrackerLocation;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAssetTrackerLocation;

  public AssetTrackerLocationDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT makes an insert whose uid already exists fail with a constraint error rather
    // than replace the stored row.
    this.__insertionAdapterOfAssetTrackerLocation = new EntityInsertionAdapter<AssetTrackerLocation>(__db) {
      @Override
      public String createQuery() {
        // A uid of 0 becomes NULL, so SQLite assigns the key.
        return "INSERT OR ABORT INTO `AssetTrackerLocation`(`uid`,`location_title`,`address`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AssetTrackerLocation value) {
        // Parameter order 1 to 3 matches the column list uid, location_title, address.
        bindLocation(stmt, value);
      }
    };
    this.__deletionAdapterOfAssetTrackerLocation = new EntityDeletionOrUpdateAdapter<AssetTrackerLocation>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AssetTrackerLocation` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AssetTrackerLocation value) {
        // Only the key is bound: the row is removed whatever its other fields hold, and an unknown
        // uid deletes nothing.
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfAssetTrackerLocation = new EntityDeletionOrUpdateAdapter<AssetTrackerLocation>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `AssetTrackerLocation` SET `uid` = ?,`location_title` = ?,`address` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AssetTrackerLocation value) {
        // Indexes 1 to 3 fill SET, and uid is bound again at 4 for WHERE. So uid 7 updates the row
        // WHERE uid = 7 and leaves its key at 7.
        bindLocation(stmt, value);
        stmt.bindLong(4, value.getUid());
      }
    };
  }

  /**
   * Binds uid, location_title and address to indexes 1 to 3; null text is bound as NULL.
   */
  private static void bindLocation(SupportSQLiteStatement stmt, AssetTrackerLocation value) {
    // Shared by insert and update, so both statements must keep these three columns first and in
    // this order.
    stmt.bindLong(1, value.getUid());
    if (value.getLocationTitle() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getLocationTitle());
    }
    if (value.getAddress() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getAddress());
    }
  }

  @Override
  public void insert(final AssetTrackerLocation location) {
    // setTransactionSuccessful is reached only when the write did not throw; otherwise
    // endTransaction rolls the change back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAssetTrackerLocation.insert(location);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final AssetTrackerLocation location) {
    __db.beginTransaction();
    try {
      __updateAdapterOfAssetTrackerLocation.handle(location);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final AssetTrackerLocation location) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfAssetTrackerLocation.handle(location);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AssetTrackerLocation> getAllLocs() {
    // SQLite matches table names without regard to case, so this reads the `AssetTrackerLocation`
    // table.
    final String _sql = "SELECT * FROM assettrackerlocation";
    // Taken from Room's pool with no bind arguments; it is handed back by release() in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each lookup throws if the column is missing, before any row is read.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfLocationTitle = _cursor.getColumnIndexOrThrow("location_title");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      // Sized from the row count; an empty table gives an empty list, not null.
      final List<AssetTrackerLocation> _result = new ArrayList<AssetTrackerLocation>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AssetTrackerLocation _item = new AssetTrackerLocation();
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        // NULL text columns come back as null, mirroring bindNull on write.
        _item.setLocationTitle(_cursor.getString(_cursorIndexOfLocationTitle));
        _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing happen on every path, including when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
