/*
 * Room's implementation of AssetTrackerAppDatabase. It builds the SQLite open helper whose
 * callback creates, drops, opens and validates the two tables. It also watches those tables for
 * invalidation, empties them on request, and hands out one lazily created DAO of each kind.
 * createOpenHelper gives RoomOpenHelper a delegate plus identity hash values, which are checked
 * against the hash stored in room_master_table to detect a schema change. On open, the database
 * handle is stored and invalidation tracking starts before any user callback runs.
 */
package com.norvario.core.features.asset_tracker;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class AssetTrackerAppDatabase_Impl extends AssetTrackerAppDatabase {
  /**
   * volatile so that the unlocked first read in the getter sees a fully constructed DAO published
   * by another thread.
   */
  private volatile AssetTrackerDAO _assetTrackerDAO;

  private volatile AssetTrackerLocationDAO _assetTrackerLocationDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 matches the version in the @Database annotation. The two strings at the
    // end of this call are the schema identity hashes RoomOpenHelper uses for its checks.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS lets this run safely on a database that already has the table. uid
        // auto-increments, and every other column allows null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AssetTracker` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `item_name` TEXT, `room_name` TEXT, `item_description` TEXT, `serial_number` TEXT, `location_title` TEXT, `address` TEXT, `image_one_filepath` TEXT, `image_two_filepath` TEXT, `image_three_filepath` TEXT, `image_one_base64` TEXT, `image_two_base64` TEXT, `image_three_base64` TEXT, `date` INTEGER, `item_amount` REAL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AssetTrackerLocation` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `location_title` TEXT, `address` TEXT)");
        // room_master_table holds the schema identity hash in one fixed row, and INSERT OR REPLACE
        // overwrites any earlier hash.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d0f74664e6536c16a4347cc2f81136fa\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables and leaves room_master_table in place.
        _db.execSQL("DROP TABLE IF EXISTS `AssetTracker`");
        _db.execSQL("DROP TABLE IF EXISTS `AssetTrackerLocation`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs each registered RoomDatabase callback in order once the tables exist.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before invalidation tracking starts and before callbacks run, so
        // that both see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of each table and compares it with TableInfo.read on the live
        // database. Any difference in column name, type, nullability or key position, or in
        // foreign keys or indices, throws an IllegalStateException that shows the expected and
        // found shapes.
        final HashMap<String, TableInfo.Column> _columnsAssetTracker = new HashMap<String, TableInfo.Column>(15);
        // The arguments are name, SQL type, not-null flag and primary key position. uid is the
        // only not-null column and the sole key, at position 1.
        _columnsAssetTracker.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsAssetTracker.put("item_name", new TableInfo.Column("item_name", "TEXT", false, 0));
        _columnsAssetTracker.put("room_name", new TableInfo.Column("room_name", "TEXT", false, 0));
        _columnsAssetTracker.put("item_description", new TableInfo.Column("item_description", "TEXT", false, 0));
        _columnsAssetTracker.put("serial_number", new TableInfo.Column("serial_number", "TEXT", false, 0));
        _columnsAssetTracker.put("location_title", new TableInfo.Column("location_title", "TEXT", false, 0));
        _columnsAssetTracker.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsAssetTracker.put("image_one_filepath", new TableInfo.Column("image_one_filepath", "TEXT", false, 0));
        _columnsAssetTracker.put("image_two_filepath", new TableInfo.Column("image_two_filepath", "TEXT", false, 0));
        _columnsAssetTracker.put("image_three_filepath", new TableInfo.Column("image_three_filepath", "TEXT", false, 0));
        _columnsAssetTracker.put("image_one_base64", new TableInfo.Column("image_one_base64", "TEXT", false, 0));
        _columnsAssetTracker.put("image_two_base64", new TableInfo.Column("image_two_base64", "TEXT", false, 0));
        _columnsAssetTracker.put("image_three_base64", new TableInfo.Column("image_three_base64", "TEXT", false, 0));
        _columnsAssetTracker.put("date", new TableInfo.Column("date", "INTEGER", false, 0));
        _columnsAssetTracker.put("item_amount", new TableInfo.Column("item_amount", "REAL", false, 0));
        // These sets are empty because the entities declare no foreign keys or indices, so the
        // live table must have none for equals to pass.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAssetTracker = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAssetTracker = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAssetTracker = new TableInfo("AssetTracker", _columnsAssetTracker, _foreignKeysAssetTracker, _indicesAssetTracker);
        final TableInfo _existingAssetTracker = TableInfo.read(_db, "AssetTracker");
        if (! _infoAssetTracker.equals(_existingAssetTracker)) {
          throw new IllegalStateException("Migration didn't properly handle AssetTracker(com.norvario.core.models.AssetTracker).\n"
                  + " Expected:\n" + _infoAssetTracker + "\n"
                  + " Found:\n" + _existingAssetTracker);
        }
        final HashMap<String, TableInfo.Column> _columnsAssetTrackerLocation = new HashMap<String, TableInfo.Column>(3);
        _columnsAssetTrackerLocation.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsAssetTrackerLocation.put("location_title", new TableInfo.Column("location_title", "TEXT", false, 0));
        _columnsAssetTrackerLocation.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAssetTrackerLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAssetTrackerLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAssetTrackerLocation = new TableInfo("AssetTrackerLocation", _columnsAssetTrackerLocation, _foreignKeysAssetTrackerLocation, _indicesAssetTrackerLocation);
        final TableInfo _existingAssetTrackerLocation = TableInfo.read(_db, "AssetTrackerLocation");
        if (! _infoAssetTrackerLocation.equals(_existingAssetTrackerLocation)) {
          throw new IllegalStateException("Migration didn't properly handle AssetTrackerLocation(com.norvario.core.models.AssetTrackerLocation).\n"
                  + " Expected:\n" + _infoAssetTrackerLocation + "\n"
                  + " Found:\n" + _existingAssetTrackerLocation);
        }
      }
    }, "d0f74664e6536c16a4347cc2f81136fa", "fa9c0c55e5c91cbe21fa2bd8955abfa2");
    // The helper is built from Room's configured name and factory, with the callback above
    // handling the create, open and migration events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only queries on these two table names are notified when their data changes.
    return new InvalidationTracker(this, "AssetTracker","AssetTrackerLocation");
  }

  @Override
  public void clearAllTables() {
    // Fails if called on the main thread, because the work below blocks on writes.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so neither table is emptied unless both statements
      // succeed.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AssetTracker`");
      _db.execSQL("DELETE FROM `AssetTrackerLocation`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the changes into the main file.
      // VACUUM then runs only when no outer transaction is open, because SQLite rejects VACUUM
      // inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AssetTrackerDAO assetTrackerDAO() {
    // Double-checked locking: once the DAO is set, the fast path skips the lock, and the second
    // null check inside the lock stops two threads from each creating a DAO.
    if (_assetTrackerDAO != null) {
      return _assetTrackerDAO;
    } else {
      synchronized(this) {
        if(_assetTrackerDAO == null) {
          _assetTrackerDAO = new AssetTrackerDAO_Impl(this);
        }
        return _assetTrackerDAO;
      }
    }
  }

  @Override
  public AssetTrackerLocationDAO assetTrackerLocationDAO() {
    // Same double-checked pattern as assetTrackerDAO, with its own volatile field.
    if (_assetTrackerLocationDAO != null) {
      return _assetTrackerLocationDAO;
    } else {
      synchronized(this) {
        if(_assetTrackerLocationDAO == null) {
          _assetTrackerLocationDAO = new AssetTrackerLocationDAO_Impl(this);
        }
        return _assetTrackerLocationDAO;
      }
    }
  }
}
