/*
 * Stores and reads milk-man records in the `MilkManInfo` table through a `RoomDatabase`. Writes go
 * through two statement adapters built once in the constructor. Each adapter binds all fifteen
 * entity fields in column order, and the update adapter binds the id a second time for its WHERE
 * clause. Each read method acquires a `RoomSQLiteQuery` and runs it with `DBUtil`, and most map
 * result columns by name into new `MilkManInfoEntity` objects. Every read closes its cursor and
 * releases its statement in a `finally` block. Dates travel both ways through one shared
 * `DateConverter` as strings, and every method calls `assertNotSuspendingTransaction` before
 * touching the database.
 */
package com.meltarel.milkrecordkeepingapp.db.DAOs;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.meltarel.milkrecordkeepingapp.db.Entities.MilkManInfoEntity;
import com.meltarel.milkrecordkeepingapp.db.TypeConverters.DateConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MilkManInfoDao_Impl implements MilkManInfoDao {
  // The database every query and transaction in this class runs against; both adapters are created
  // over this same instance in the constructor.
  private final RoomDatabase __db;

  // Binds an entity into the INSERT OR REPLACE statement; `insert` uses it inside its own
  // transaction.
  private final EntityInsertionAdapter<MilkManInfoEntity> __insertionAdapterOfMilkManInfoEntity;

  // Binds an entity into the UPDATE statement keyed by id; `update` uses it and reads back the
  // number of rows changed.
  private final EntityDeletionOrUpdateAdapter<MilkManInfoEntity> __updateAdapterOfMilkManInfoEntity;

  // One converter is shared by the write and read paths, so a `Date` written with `toTimestamp` is
  // read back with `toDate` from the same string column; a null result is stored as SQL NULL.
  private final DateConverter __dateConverter = new DateConverter();

  public MilkManInfoDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMilkManInfoEntity = new EntityInsertionAdapter<MilkManInfoEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE means an entity whose id matches an existing row overwrites that row instead
        // of failing. `nullif(?, 0)` turns an id of 0 into NULL so SQLite assigns the key.
        // Example: an entity with id 0 gets a fresh id, while an entity with id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `MilkManInfo` (`id`,`name`,`phone_no`,`city_or_village`,`area`,`morning_milk_qty`,`evening_milk_qty`,`milk_rate`,`startDate`,`is_month_range_changed`,`month_start_date`,`month_end_date`,`createdAt`,`milk_time`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt,
          final MilkManInfoEntity value) {
        // The id is bound even when it is 0; the `nullif` in the SQL is what turns that 0 into an
        // auto-assigned key.
        stmt.bindLong(1, value.getId());
        // Each nullable string field is bound as an explicit SQL NULL when absent, so parameters 2
        // to 5 always receive a value.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPhone_no() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhone_no());
        }
        if (value.getCity_or_village() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCity_or_village());
        }
        if (value.getArea() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getArea());
        }
        // Quantities and rate are float fields widened to double for binding. The read paths use
        // `getFloat`, so values return at float precision.
        stmt.bindDouble(6, value.getMorning_milk_qty());
        stmt.bindDouble(7, value.getEvening_milk_qty());
        stmt.bindDouble(8, value.getMilk_rate());
        // The start date goes through the converter; a null string (for example from a null date)
        // binds NULL at position 9.
        final String _tmp = __dateConverter.toTimestamp(value.getStartDate());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
        // `is_month_range_changed`, the month start/end days, `milk_time` and `status` are int
        // values stored as SQL integers.
        stmt.bindLong(10, value.is_month_range_changed());
        stmt.bindLong(11, value.getMonth_start_date());
        stmt.bindLong(12, value.getMonth_end_date());
        // `createdAt` follows the same converter and NULL rule as `startDate`, at position 13.
        final String _tmp_1 = __dateConverter.toTimestamp(value.getCreatedAt());
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_1);
        }
        stmt.bindLong(14, value.getMilk_time());
        stmt.bindLong(15, value.getStatus());
      }
    };
    this.__updateAdapterOfMilkManInfoEntity = new EntityDeletionOrUpdateAdapter<MilkManInfoEntity>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement. The row is matched on id and
        // its id is set to the same value, so the key does not change. An entity whose id matches
        // no row updates nothing.
        return "UPDATE OR ABORT `MilkManInfo` SET `id` = ?,`name` = ?,`phone_no` = ?,`city_or_village` = ?,`area` = ?,`morning_milk_qty` = ?,`evening_milk_qty` = ?,`milk_rate` = ?,`startDate` = ?,`is_month_range_changed` = ?,`month_start_date` = ?,`month_end_date` = ?,`createdAt` = ?,`milk_time` = ?,`status` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt,
          final MilkManInfoEntity value) {
        // Parameters 1 to 15 use the same order and null handling as the insert adapter, so the
        // two bind methods must be changed together.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getPhone_no() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhone_no());
        }
        if (value.getCity_or_village() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCity_or_village());
        }
        if (value.getArea() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getArea());
        }
        stmt.bindDouble(6, value.getMorning_milk_qty());
        stmt.bindDouble(7, value.getEvening_milk_qty());
        stmt.bindDouble(8, value.getMilk_rate());
        final String _tmp = __dateConverter.toTimestamp(value.getStartDate());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
        stmt.bindLong(10, value.is_month_range_changed());
        stmt.bindLong(11, value.getMonth_start_date());
        stmt.bindLong(12, value.getMonth_end_date());
        final String _tmp_1 = __dateConverter.toTimestamp(value.getCreatedAt());
        if (_tmp_1 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_1);
        }
        stmt.bindLong(14, value.getMilk_time());
        stmt.bindLong(15, value.getStatus());
        // The sixteenth parameter fills `WHERE id = ?` with the entity's own id, so the same row
        // is matched and rewritten.
        stmt.bindLong(16, value.getId());
      }
    };
  }

  @Override
  public long insert(final MilkManInfoEntity milkManInfoEntity) {
    // Fails fast if this thread is inside a suspending transaction, because this blocking call
    // would run outside it.
    __db.assertNotSuspendingTransaction();
    // The transaction commits only if `setTransactionSuccessful` is reached. If the insert throws,
    // `endTransaction` in the finally block rolls it back.
    __db.beginTransaction();
    try {
      // Returns the row id of the inserted or replacing row, so an entity sent with id 0 learns
      // its newly assigned key here.
      final long _result = __insertionAdapterOfMilkManInfoEntity.insertAndReturnId(milkManInfoEntity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final MilkManInfoEntity milkManInfoEntity) {
    __db.assertNotSuspendingTransaction();
    // `handle` returns how many rows the UPDATE changed: 0 when no row has the entity's id,
    // otherwise the count matched by id.
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfMilkManInfoEntity.handle(milkManInfoEntity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int totalRecords() {
    // COUNT(id) counts rows whose id is not NULL. The lowercase table name matches `MilkManInfo`
    // because SQLite table names are case-insensitive.
    final String _sql = "SELECT COUNT(id) FROM milkmaninfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // A COUNT query always yields one row, so the 0 fallback only covers a cursor that cannot
      // move to its first row.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled statement happen even when reading throws;
      // skipping the release would keep the query object out of reuse.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MilkManInfoEntity getFirstMilkMan() {
    // Picks the record with the lowest id, or nothing when the table is empty.
    final String _sql = "SELECT * FROM MilkManInfo ORDER BY id ASC LIMIT 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query and throw if a column is missing.
      // Mapping therefore does not depend on the column order of `SELECT *`.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhoneNo = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_no");
      final int _cursorIndexOfCityOrVillage = CursorUtil.getColumnIndexOrThrow(_cursor, "city_or_village");
      final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfMorningMilkQty = CursorUtil.getColumnIndexOrThrow(_cursor, "morning_milk_qty");
      final int _cursorIndexOfEveningMilkQty = CursorUtil.getColumnIndexOrThrow(_cursor, "evening_milk_qty");
      final int _cursorIndexOfMilkRate = CursorUtil.getColumnIndexOrThrow(_cursor, "milk_rate");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfIsMonthRangeChanged = CursorUtil.getColumnIndexOrThrow(_cursor, "is_month_range_changed");
      final int _cursorIndexOfMonthStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "month_start_date");
      final int _cursorIndexOfMonthEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "month_end_date");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfMilkTime = CursorUtil.getColumnIndexOrThrow(_cursor, "milk_time");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final MilkManInfoEntity _result;
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        // The id column is read as an int, although the adapters bind it as a long.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpPhone_no;
        _tmpPhone_no = _cursor.getString(_cursorIndexOfPhoneNo);
        final String _tmpCity_or_village;
        _tmpCity_or_village = _cursor.getString(_cursorIndexOfCityOrVillage);
        final String _tmpArea;
        _tmpArea = _cursor.getString(_cursorIndexOfArea);
        final float _tmpMorning_milk_qty;
        _tmpMorning_milk_qty = _cursor.getFloat(_cursorIndexOfMorningMilkQty);
        final float _tmpEvening_milk_qty;
        _tmpEvening_milk_qty = _cursor.getFloat(_cursorIndexOfEveningMilkQty);
        final float _tmpMilk_rate;
        _tmpMilk_rate = _cursor.getFloat(_cursorIndexOfMilkRate);
        final Date _tmpStartDate;
        final String _tmp;
        // A NULL `startDate` column yields a null string here, which is passed straight to
        // `toDate`.
        _tmp = _cursor.getString(_cursorIndexOfStartDate);
        _tmpStartDate = __dateConverter.toDate(_tmp);
        final int _tmpIs_month_range_changed;
        _tmpIs_month_range_changed = _cursor.getInt(_cursorIndexOfIsMonthRangeChanged);
        final int _tmpMonth_start_date;
        _tmpMonth_start_date = _cursor.getInt(_cursorIndexOfMonthStartDate);
        final int _tmpMonth_end_date;
        _tmpMonth_end_date = _cursor.getInt(_cursorIndexOfMonthEndDate);
        final Date _tmpCreatedAt;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedAt);
        _tmpCreatedAt = __dateConverter.toDate(_tmp_1);
        final int _tmpMilk_time;
        _tmpMilk_time = _cursor.getInt(_cursorIndexOfMilkTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        // Constructor arguments follow the fifteen-column order used by the adapters; reordering
        // entity fields means updating all three read methods.
        _result = new MilkManInfoEntity(_tmpId,_tmpName,_tmpPhone_no,_tmpCity_or_village,_tmpArea,_tmpMorning_milk_qty,_tmpEvening_milk_qty,_tmpMilk_rate,_tmpStartDate,_tmpIs_month_range_changed,_tmpMonth_start_date,_tmpMonth_end_date,_tmpCreatedAt,_tmpMilk_time,_tmpStatus);
      } else {
        // An empty table gives null rather than an exception, so callers of `getFirstMilkMan` must
        // check for null.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MilkManInfoEntity> getAllMilkMans() {
    // Every record in the table, with no ORDER BY, so the list follows whatever order SQLite
    // returns.
    final String _sql = "SELECT * FROM MilkManInfo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhoneNo = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_no");
      final int _cursorIndexOfCityOrVillage = CursorUtil.getColumnIndexOrThrow(_cursor, "city_or_village");
      final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfMorningMilkQty = CursorUtil.getColumnIndexOrThrow(_cursor, "morning_milk_qty");
      final int _cursorIndexOfEveningMilkQty = CursorUtil.getColumnIndexOrThrow(_cursor, "evening_milk_qty");
      final int _cursorIndexOfMilkRate = CursorUtil.getColumnIndexOrThrow(_cursor, "milk_rate");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfIsMonthRangeChanged = CursorUtil.getColumnIndexOrThrow(_cursor, "is_month_range_changed");
      final int _cursorIndexOfMonthStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "month_start_date");
      final int _cursorIndexOfMonthEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "month_end_date");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfMilkTime = CursorUtil.getColumnIndexOrThrow(_cursor, "milk_time");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      // The list is presized from the row count. `moveToNext` starts before the first row, so each
      // row is visited once, and an empty table yields an empty list, not null.
      final List<MilkManInfoEntity> _result = new ArrayList<MilkManInfoEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MilkManInfoEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpPhone_no;
        _tmpPhone_no = _cursor.getString(_cursorIndexOfPhoneNo);
        final String _tmpCity_or_village;
        _tmpCity_or_village = _cursor.getString(_cursorIndexOfCityOrVillage);
        final String _tmpArea;
        _tmpArea = _cursor.getString(_cursorIndexOfArea);
        final float _tmpMorning_milk_qty;
        _tmpMorning_milk_qty = _cursor.getFloat(_cursorIndexOfMorningMilkQty);
        final float _tmpEvening_milk_qty;
        _tmpEvening_milk_qty = _cursor.getFloat(_cursorIndexOfEveningMilkQty);
        final float _tmpMilk_rate;
        _tmpMilk_rate = _cursor.getFloat(_cursorIndexOfMilkRate);
        final Date _tmpStartDate;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStartDate);
        _tmpStartDate = __dateConverter.toDate(_tmp);
        final int _tmpIs_month_range_changed;
        _tmpIs_month_range_changed = _cursor.getInt(_cursorIndexOfIsMonthRangeChanged);
        final int _tmpMonth_start_date;
        _tmpMonth_start_date = _cursor.getInt(_cursorIndexOfMonthStartDate);
        final int _tmpMonth_end_date;
        _tmpMonth_end_date = _cursor.getInt(_cursorIndexOfMonthEndDate);
        final Date _tmpCreatedAt;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedAt);
        _tmpCreatedAt = __dateConverter.toDate(_tmp_1);
        final int _tmpMilk_time;
        _tmpMilk_time = _cursor.getInt(_cursorIndexOfMilkTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item = new MilkManInfoEntity(_tmpId,_tmpName,_tmpPhone_no,_tmpCity_or_village,_tmpArea,_tmpMorning_milk_qty,_tmpEvening_milk_qty,_tmpMilk_rate,_tmpStartDate,_tmpIs_month_range_changed,_tmpMonth_start_date,_tmpMonth_end_date,_tmpCreatedAt,_tmpMilk_time,_tmpStatus);
        // Each row becomes a new entity; rows are not deduplicated beyond what the table itself
        // holds.
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MilkManInfoEntity> getMilkMansByStatus(final int status) {
    // Returns only rows whose `status` equals the given value exactly.
    final String _sql = "SELECT * FROM MilkManInfo WHERE status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The status is bound as a long at parameter 1; a status value no row has gives an empty list.
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhoneNo = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_no");
      final int _cursorIndexOfCityOrVillage = CursorUtil.getColumnIndexOrThrow(_cursor, "city_or_village");
      final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfMorningMilkQty = CursorUtil.getColumnIndexOrThrow(_cursor, "morning_milk_qty");
      final int _cursorIndexOfEveningMilkQty = CursorUtil.getColumnIndexOrThrow(_cursor, "evening_milk_qty");
      final int _cursorIndexOfMilkRate = CursorUtil.getColumnIndexOrThrow(_cursor, "milk_rate");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "startDate");
      final int _cursorIndexOfIsMonthRangeChanged = CursorUtil.getColumnIndexOrThrow(_cursor, "is_month_range_changed");
      final int _cursorIndexOfMonthStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "month_start_date");
      final int _cursorIndexOfMonthEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "month_end_date");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfMilkTime = CursorUtil.getColumnIndexOrThrow(_cursor, "milk_time");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final List<MilkManInfoEntity> _result = new ArrayList<MilkManInfoEntity>(_cursor.getCount());
      // Same per-row mapping as `getAllMilkMans`; both must stay in step with the column list.
      while (_cursor.moveToNext()) {
        final MilkManInfoEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpPhone_no;
        _tmpPhone_no = _cursor.getString(_cursorIndexOfPhoneNo);
        final String _tmpCity_or_village;
        _tmpCity_or_village = _cursor.getString(_cursorIndexOfCityOrVillage);
        final String _tmpArea;
        _tmpArea = _cursor.getString(_cursorIndexOfArea);
        final float _tmpMorning_milk_qty;
        _tmpMorning_milk_qty = _cursor.getFloat(_cursorIndexOfMorningMilkQty);
        final float _tmpEvening_milk_qty;
        _tmpEvening_milk_qty = _cursor.getFloat(_cursorIndexOfEveningMilkQty);
        final float _tmpMilk_rate;
        _tmpMilk_rate = _cursor.getFloat(_cursorIndexOfMilkRate);
        final Date _tmpStartDate;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfStartDate);
        _tmpStartDate = __dateConverter.toDate(_tmp);
        final int _tmpIs_month_range_changed;
        _tmpIs_month_range_changed = _cursor.getInt(_cursorIndexOfIsMonthRangeChanged);
        final int _tmpMonth_start_date;
        _tmpMonth_start_date = _cursor.getInt(_cursorIndexOfMonthStartDate);
        final int _tmpMonth_end_date;
        _tmpMonth_end_date = _cursor.getInt(_cursorIndexOfMonthEndDate);
        final Date _tmpCreatedAt;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfCreatedAt);
        _tmpCreatedAt = __dateConverter.toDate(_tmp_1);
        final int _tmpMilk_time;
        _tmpMilk_time = _cursor.getInt(_cursorIndexOfMilkTime);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item = new MilkManInfoEntity(_tmpId,_tmpName,_tmpPhone_no,_tmpCity_or_village,_tmpArea,_tmpMorning_milk_qty,_tmpEvening_milk_qty,_tmpMilk_rate,_tmpStartDate,_tmpIs_month_range_changed,_tmpMonth_start_date,_tmpMonth_end_date,_tmpCreatedAt,_tmpMilk_time,_tmpStatus);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public float getMilkRate() {
    // Reads only the rate of the lowest-id record, the same row `getFirstMilkMan` returns.
    final String _sql = "SELECT milk_rate FROM MilkManInfo ORDER BY id ASC LIMIT 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final float _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getFloat(0);
      } else {
        // An empty table returns 0.0f, which callers cannot tell apart from a stored rate of zero.
        _result = 0.0f;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public float getMilkRate(final int id) {
    // The id filter narrows the rows first. ORDER BY id with LIMIT 1 then returns at most one
    // rate, from the first matching row.
    final String _sql = "SELECT milk_rate FROM  MilkManInfo WHERE id = ? ORDER BY id ASC LIMIT 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is bound as a long; an id that matches no row falls through to the 0.0f result
    // below.
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final float _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getFloat(0);
      } else {
        _result = 0.0f;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
