/*
 * Maps AssetTracker objects to and from rows of the AssetTracker table through a Room
 * RoomDatabase. The constructor builds three statement adapters (insert, delete by uid, update by
 * uid), each filled from the object's getters in the column order of its SQL. Each write method
 * wraps a single adapter call in a transaction, so a multi-row write commits or rolls back as a
 * whole. Each read method acquires a pooled RoomSQLiteQuery, copies cursor rows into new
 * AssetTracker objects by column name, and closes the cursor and releases the statement in a
 * finally block. Dates pass through AssetModelTypeConverter as nullable Long timestamps in both
 * directions.
 */
package com.norvario.core.features.asset_tracker;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.norvario.core.models.AssetTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapters are held as raw types, so their insert and handle calls are unchecked; the
 * annotation silences those warnings.
 */
@SuppressWarnings("unchecked")
public final class AssetTrackerDAO_Impl implements AssetTrackerDAO {
  /**
   * Database shared by every adapter and query; all transactions and cursors in this class go
   * through it.
   */
  private final RoomDatabase __db;

  /**
   * Prepared INSERT adapter; its bind fills placeholders 1 to 15 in the column order of its
   * createQuery string, so the two must change together.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAssetTracker;

  /**
   * DELETE adapter that needs only the uid of the passed object; the other fields are ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAssetTracker;

  /**
   * UPDATE adapter that rewrites all fifteen columns of the row whose uid matches the object's
   * uid.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAssetTracker;

  /**
   * Only builds the adapters; no SQL runs until a DAO method is called.
   */
  public AssetTrackerDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Every nullable field follows the same pattern: a null getter result is bound with bindNull,
    // because bindString does not accept a null value.
    this.__insertionAdapterOfAssetTracker = new EntityInsertionAdapter<AssetTracker>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so an object with uid 0 gets a key chosen by
        // the database, while uid 5 is stored as 5. OR ABORT makes a conflicting row raise an
        // exception instead of being replaced or skipped.
        return "INSERT OR ABORT INTO `AssetTracker`(`uid`,`item_name`,`room_name`,`item_description`,`serial_number`,`location_title`,`address`,`image_one_filepath`,`image_two_filepath`,`image_three_filepath`,`image_one_base64`,`image_two_base64`,`image_three_base64`,`date`,`item_amount`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AssetTracker value) {
        // The uid is bound as a primitive with no null check, so it always reaches nullif as a
        // number.
        stmt.bindLong(1, value.getUid());
        if (value.getItemName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getItemName());
        }
        if (value.getRoomName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRoomName());
        }
        if (value.getItemDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getItemDescription());
        }
        if (value.getSerialNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSerialNumber());
        }
        if (value.getLocationTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocationTitle());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAddress());
        }
        if (value.getImageOneFilePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImageOneFilePath());
        }
        if (value.getImageTwoFilePath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImageTwoFilePath());
        }
        if (value.getImageThreeFilePath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImageThreeFilePath());
        }
        if (value.getImageOneBase64() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImageOneBase64());
        }
        if (value.getImageTwoBase64() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImageTwoBase64());
        }
        if (value.getImageThreeBase64() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getImageThreeBase64());
        }
        // The converter returns a boxed Long, so a missing date is stored as SQL NULL rather than
        // as a timestamp of 0.
        final Long _tmp;
        _tmp = AssetModelTypeConverter.dateToTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp);
        }
        // The amount is a boxed Double; null becomes SQL NULL and any other value is bound as a
        // REAL.
        if (value.getItemAmount() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindDouble(15, value.getItemAmount());
        }
      }
    };
    // Rows are matched by uid alone, so deleting an object whose uid is not in the table changes
    // nothing and raises no error.
    this.__deletionAdapterOfAssetTracker = new EntityDeletionOrUpdateAdapter<AssetTracker>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AssetTracker` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AssetTracker value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    // Placeholders 1 to 15 are the new values and placeholder 16 is the uid in the WHERE clause.
    this.__updateAdapterOfAssetTracker = new EntityDeletionOrUpdateAdapter<AssetTracker>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `AssetTracker` SET `uid` = ?,`item_name` = ?,`room_name` = ?,`item_description` = ?,`serial_number` = ?,`location_title` = ?,`address` = ?,`image_one_filepath` = ?,`image_two_filepath` = ?,`image_three_filepath` = ?,`image_one_base64` = ?,`image_two_base64` = ?,`image_three_base64` = ?,`date` = ?,`item_amount` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AssetTracker value) {
        // Position 1 writes the uid back into the row, and position 16 uses the same uid to find
        // that row, so an update never moves a row to another key. For example, uid 5 is bound at
        // both 1 and 16.
        stmt.bindLong(1, value.getUid());
        if (value.getItemName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getItemName());
        }
        if (value.getRoomName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRoomName());
        }
        if (value.getItemDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getItemDescription());
        }
        if (value.getSerialNumber() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSerialNumber());
        }
        if (value.getLocationTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocationTitle());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAddress());
        }
        if (value.getImageOneFilePath() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getImageOneFilePath());
        }
        if (value.getImageTwoFilePath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getImageTwoFilePath());
        }
        if (value.getImageThreeFilePath() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImageThreeFilePath());
        }
        if (value.getImageOneBase64() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImageOneBase64());
        }
        if (value.getImageTwoBase64() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getImageTwoBase64());
        }
        if (value.getImageThreeBase64() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getImageThreeBase64());
        }
        final Long _tmp;
        _tmp = AssetModelTypeConverter.dateToTimestamp(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, _tmp);
        }
        if (value.getItemAmount() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindDouble(15, value.getItemAmount());
        }
        // If no row has this uid, the update matches nothing and no insert happens.
        stmt.bindLong(16, value.getUid());
      }
    };
  }

  /**
   * Inserts every element inside one transaction; if one insert aborts, the exception skips
   * setTransactionSuccessful and endTransaction rolls back the rows already inserted by this call.
   */
  @Override
  public void insertAll(final AssetTracker... assetTrackers) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAssetTracker.insert(assetTrackers);
      // Marks the transaction for commit; it is reached only when the adapter call returned
      // without throwing.
      __db.setTransactionSuccessful();
    } finally {
      // Runs in finally so the transaction is closed on failure too, committing only if it was
      // marked successful.
      __db.endTransaction();
    }
  }

  /**
   * Single-object form of insertAll with the same abort and rollback behaviour; the new row id is
   * not returned.
   */
  @Override
  public void insert(final AssetTracker assetTracker) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAssetTracker.insert(assetTracker);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes by the object's uid inside its own transaction; the affected-row count from handle is
   * discarded.
   */
  @Override
  public void delete(final AssetTracker assetTracker) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfAssetTracker.handle(assetTracker);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * All deletions share one transaction, so they either all commit or none do.
   */
  @Override
  public void deleteAll(final AssetTracker... assetTrackers) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfAssetTracker.handleMultiple(assetTrackers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites every column of the row with the object's current values; a null field clears the
   * stored column.
   */
  @Override
  public void update(final AssetTracker assetTracker) {
    __db.beginTransaction();
    try {
      __updateAdapterOfAssetTracker.handle(assetTracker);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Loads every row of the table, in the order SQLite returns them. The lowercase table name
   * reaches the same table as the backtick-quoted name used in the writes, because SQLite table
   * names are case-insensitive.
   */
  @Override
  public List<AssetTracker> getAll() {
    final String _sql = "SELECT * FROM assettracker";
    // Acquires a pooled statement with zero bind arguments; it must be released after use, which
    // the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if the table lacks a column.
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfItemName = _cursor.getColumnIndexOrThrow("item_name");
      final int _cursorIndexOfRoomName = _cursor.getColumnIndexOrThrow("room_name");
      final int _cursorIndexOfItemDescription = _cursor.getColumnIndexOrThrow("item_description");
      final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serial_number");
      final int _cursorIndexOfLocationTitle = _cursor.getColumnIndexOrThrow("location_title");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfImageOneFilePath = _cursor.getColumnIndexOrThrow("image_one_filepath");
      final int _cursorIndexOfImageTwoFilePath = _cursor.getColumnIndexOrThrow("image_two_filepath");
      final int _cursorIndexOfImageThreeFilePath = _cursor.getColumnIndexOrThrow("image_three_filepath");
      final int _cursorIndexOfImageOneBase64 = _cursor.getColumnIndexOrThrow("image_one_base64");
      final int _cursorIndexOfImageTwoBase64 = _cursor.getColumnIndexOrThrow("image_two_base64");
      final int _cursorIndexOfImageThreeBase64 = _cursor.getColumnIndexOrThrow("image_three_base64");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfItemAmount = _cursor.getColumnIndexOrThrow("item_amount");
      // The list is sized to the cursor's row count, so an empty table yields an empty list and
      // never null.
      final List<AssetTracker> _result = new ArrayList<AssetTracker>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AssetTracker _item;
        _item = new AssetTracker();
        // The uid is read with getInt, matching the int-based setter.
        _item.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item.setItemName(_cursor.getString(_cursorIndexOfItemName));
        _item.setRoomName(_cursor.getString(_cursorIndexOfRoomName));
        _item.setItemDescription(_cursor.getString(_cursorIndexOfItemDescription));
        _item.setSerialNumber(_cursor.getString(_cursorIndexOfSerialNumber));
        _item.setLocationTitle(_cursor.getString(_cursorIndexOfLocationTitle));
        _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _item.setImageOneFilePath(_cursor.getString(_cursorIndexOfImageOneFilePath));
        _item.setImageTwoFilePath(_cursor.getString(_cursorIndexOfImageTwoFilePath));
        _item.setImageThreeFilePath(_cursor.getString(_cursorIndexOfImageThreeFilePath));
        _item.setImageOneBase64(_cursor.getString(_cursorIndexOfImageOneBase64));
        _item.setImageTwoBase64(_cursor.getString(_cursorIndexOfImageTwoBase64));
        _item.setImageThreeBase64(_cursor.getString(_cursorIndexOfImageThreeBase64));
        // isNull is checked first so that a NULL date reaches the converter as null instead of a
        // primitive default value.
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _item.setDate(AssetModelTypeConverter.fromTimestamp(_tmp));
        // The same null check keeps a stored NULL amount as a null Double rather than 0.0.
        final Double _tmpItemAmount;
        if (_cursor.isNull(_cursorIndexOfItemAmount)) {
          _tmpItemAmount = null;
        } else {
          _tmpItemAmount = _cursor.getDouble(_cursorIndexOfItemAmount);
        }
        _item.setItemAmount(_tmpItemAmount);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before its statement is returned to the pool; both run even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads the rows whose uid appears in the array. A null array throws NullPointerException at its
   * length, and ids with no row are silently left out of the result.
   */
  @Override
  public List<AssetTracker> loadALLByIds(final int[] userIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM assettracker WHERE uid IN(");
    final int _inputSize = userIds.length;
    // Adds one comma-separated ? per id, so ids {3, 7} give "SELECT * FROM assettracker WHERE uid
    // IN(?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The statement's argument count must equal the number of placeholders, which here is one per
    // id.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Bind positions start at 1. With {3, 7}, 3 is bound at position 1 and 7 at position 2.
    // Duplicate ids do not produce duplicate rows, because IN only tests membership.
    int _argIndex = 1;
    for (int _item : userIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfItemName = _cursor.getColumnIndexOrThrow("item_name");
      final int _cursorIndexOfRoomName = _cursor.getColumnIndexOrThrow("room_name");
      final int _cursorIndexOfItemDescription = _cursor.getColumnIndexOrThrow("item_description");
      final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serial_number");
      final int _cursorIndexOfLocationTitle = _cursor.getColumnIndexOrThrow("location_title");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfImageOneFilePath = _cursor.getColumnIndexOrThrow("image_one_filepath");
      final int _cursorIndexOfImageTwoFilePath = _cursor.getColumnIndexOrThrow("image_two_filepath");
      final int _cursorIndexOfImageThreeFilePath = _cursor.getColumnIndexOrThrow("image_three_filepath");
      final int _cursorIndexOfImageOneBase64 = _cursor.getColumnIndexOrThrow("image_one_base64");
      final int _cursorIndexOfImageTwoBase64 = _cursor.getColumnIndexOrThrow("image_two_base64");
      final int _cursorIndexOfImageThreeBase64 = _cursor.getColumnIndexOrThrow("image_three_base64");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfItemAmount = _cursor.getColumnIndexOrThrow("item_amount");
      // Rows come back in the database's order, not in the order of the id array.
      final List<AssetTracker> _result = new ArrayList<AssetTracker>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AssetTracker _item_1;
        _item_1 = new AssetTracker();
        _item_1.setUid(_cursor.getInt(_cursorIndexOfUid));
        _item_1.setItemName(_cursor.getString(_cursorIndexOfItemName));
        _item_1.setRoomName(_cursor.getString(_cursorIndexOfRoomName));
        _item_1.setItemDescription(_cursor.getString(_cursorIndexOfItemDescription));
        _item_1.setSerialNumber(_cursor.getString(_cursorIndexOfSerialNumber));
        _item_1.setLocationTitle(_cursor.getString(_cursorIndexOfLocationTitle));
        _item_1.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _item_1.setImageOneFilePath(_cursor.getString(_cursorIndexOfImageOneFilePath));
        _item_1.setImageTwoFilePath(_cursor.getString(_cursorIndexOfImageTwoFilePath));
        _item_1.setImageThreeFilePath(_cursor.getString(_cursorIndexOfImageThreeFilePath));
        _item_1.setImageOneBase64(_cursor.getString(_cursorIndexOfImageOneBase64));
        _item_1.setImageTwoBase64(_cursor.getString(_cursorIndexOfImageTwoBase64));
        _item_1.setImageThreeBase64(_cursor.getString(_cursorIndexOfImageThreeBase64));
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfDate);
        }
        _item_1.setDate(AssetModelTypeConverter.fromTimestamp(_tmp_1));
        final Double _tmpItemAmount_1;
        if (_cursor.isNull(_cursorIndexOfItemAmount)) {
          _tmpItemAmount_1 = null;
        } else {
          _tmpItemAmount_1 = _cursor.getDouble(_cursorIndexOfItemAmount);
        }
        _item_1.setItemAmount(_tmpItemAmount_1);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row whose item_name equals the argument, or null when no row matches;
   * further matches are ignored.
   */
  @Override
  public AssetTracker getLocationAsset(final String locationName) {
    final String _sql = "SELECT * FROM assettracker WHERE item_name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument is bound as NULL, and since item_name = NULL is never true in SQL, that call
    // always returns null.
    if (locationName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, locationName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfItemName = _cursor.getColumnIndexOrThrow("item_name");
      final int _cursorIndexOfRoomName = _cursor.getColumnIndexOrThrow("room_name");
      final int _cursorIndexOfItemDescription = _cursor.getColumnIndexOrThrow("item_description");
      final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serial_number");
      final int _cursorIndexOfLocationTitle = _cursor.getColumnIndexOrThrow("location_title");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfImageOneFilePath = _cursor.getColumnIndexOrThrow("image_one_filepath");
      final int _cursorIndexOfImageTwoFilePath = _cursor.getColumnIndexOrThrow("image_two_filepath");
      final int _cursorIndexOfImageThreeFilePath = _cursor.getColumnIndexOrThrow("image_three_filepath");
      final int _cursorIndexOfImageOneBase64 = _cursor.getColumnIndexOrThrow("image_one_base64");
      final int _cursorIndexOfImageTwoBase64 = _cursor.getColumnIndexOrThrow("image_two_base64");
      final int _cursorIndexOfImageThreeBase64 = _cursor.getColumnIndexOrThrow("image_three_base64");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfItemAmount = _cursor.getColumnIndexOrThrow("item_amount");
      final AssetTracker _result;
      // moveToFirst is false on an empty result, which sends control to the null branch instead of
      // reading columns.
      if(_cursor.moveToFirst()) {
        _result = new AssetTracker();
        _result.setUid(_cursor.getInt(_cursorIndexOfUid));
        _result.setItemName(_cursor.getString(_cursorIndexOfItemName));
        _result.setRoomName(_cursor.getString(_cursorIndexOfRoomName));
        _result.setItemDescription(_cursor.getString(_cursorIndexOfItemDescription));
        _result.setSerialNumber(_cursor.getString(_cursorIndexOfSerialNumber));
        _result.setLocationTitle(_cursor.getString(_cursorIndexOfLocationTitle));
        _result.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _result.setImageOneFilePath(_cursor.getString(_cursorIndexOfImageOneFilePath));
        _result.setImageTwoFilePath(_cursor.getString(_cursorIndexOfImageTwoFilePath));
        _result.setImageThreeFilePath(_cursor.getString(_cursorIndexOfImageThreeFilePath));
        _result.setImageOneBase64(_cursor.getString(_cursorIndexOfImageOneBase64));
        _result.setImageTwoBase64(_cursor.getString(_cursorIndexOfImageTwoBase64));
        _result.setImageThreeBase64(_cursor.getString(_cursorIndexOfImageThreeBase64));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _result.setDate(AssetModelTypeConverter.fromTimestamp(_tmp));
        final Double _tmpItemAmount;
        if (_cursor.isNull(_cursorIndexOfItemAmount)) {
          _tmpItemAmount = null;
        } else {
          _tmpItemAmount = _cursor.getDouble(_cursorIndexOfItemAmount);
        }
        _result.setItemAmount(_tmpItemAmount);
      } else {
        // Callers must handle null here; no exception signals a missing row.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Takes no arguments and has no WHERE or ORDER BY, so it returns whichever row the unfiltered
   * query yields first, or null when the table is empty.
   */
  @Override
  public AssetTracker getAssetByDate() {
    // The same full-table query as getAll, but only the first row is mapped; the rest are never
    // read before the cursor is closed.
    final String _sql = "SELECT * FROM assettracker";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfItemName = _cursor.getColumnIndexOrThrow("item_name");
      final int _cursorIndexOfRoomName = _cursor.getColumnIndexOrThrow("room_name");
      final int _cursorIndexOfItemDescription = _cursor.getColumnIndexOrThrow("item_description");
      final int _cursorIndexOfSerialNumber = _cursor.getColumnIndexOrThrow("serial_number");
      final int _cursorIndexOfLocationTitle = _cursor.getColumnIndexOrThrow("location_title");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfImageOneFilePath = _cursor.getColumnIndexOrThrow("image_one_filepath");
      final int _cursorIndexOfImageTwoFilePath = _cursor.getColumnIndexOrThrow("image_two_filepath");
      final int _cursorIndexOfImageThreeFilePath = _cursor.getColumnIndexOrThrow("image_three_filepath");
      final int _cursorIndexOfImageOneBase64 = _cursor.getColumnIndexOrThrow("image_one_base64");
      final int _cursorIndexOfImageTwoBase64 = _cursor.getColumnIndexOrThrow("image_two_base64");
      final int _cursorIndexOfImageThreeBase64 = _cursor.getColumnIndexOrThrow("image_three_base64");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfItemAmount = _cursor.getColumnIndexOrThrow("item_amount");
      final AssetTracker _result;
      // When the table is empty, moveToFirst fails and the method returns null rather than an
      // empty object.
      if(_cursor.moveToFirst()) {
        _result = new AssetTracker();
        _result.setUid(_cursor.getInt(_cursorIndexOfUid));
        _result.setItemName(_cursor.getString(_cursorIndexOfItemName));
        _result.setRoomName(_cursor.getString(_cursorIndexOfRoomName));
        _result.setItemDescription(_cursor.getString(_cursorIndexOfItemDescription));
        _result.setSerialNumber(_cursor.getString(_cursorIndexOfSerialNumber));
        _result.setLocationTitle(_cursor.getString(_cursorIndexOfLocationTitle));
        _result.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _result.setImageOneFilePath(_cursor.getString(_cursorIndexOfImageOneFilePath));
        _result.setImageTwoFilePath(_cursor.getString(_cursorIndexOfImageTwoFilePath));
        _result.setImageThreeFilePath(_cursor.getString(_cursorIndexOfImageThreeFilePath));
        _result.setImageOneBase64(_cursor.getString(_cursorIndexOfImageOneBase64));
        _result.setImageTwoBase64(_cursor.getString(_cursorIndexOfImageTwoBase64));
        _result.setImageThreeBase64(_cursor.getString(_cursorIndexOfImageThreeBase64));
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfDate);
        }
        _result.setDate(AssetModelTypeConverter.fromTimestamp(_tmp));
        final Double _tmpItemAmount;
        if (_cursor.isNull(_cursorIndexOfItemAmount)) {
          _tmpItemAmount = null;
        } else {
          _tmpItemAmount = _cursor.getDouble(_cursorIndexOfItemAmount);
        }
        _result.setItemAmount(_tmpItemAmount);
      } else {
        // Both branches assign the final local, so the finally block runs cleanup before either a
        // row or null is returned.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
