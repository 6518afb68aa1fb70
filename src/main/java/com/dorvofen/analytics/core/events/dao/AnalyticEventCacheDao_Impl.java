/*
 * Keeps analytics events in one local SQLite table through Room, flattening each event and its
 * nested objects into a row of 41 columns on write and rebuilding them on read. The constructor
 * creates one insert adapter and one delete adapter over the shared database, and two type
 * converters that turn maps and string lists into stored text for both the write and read paths.
 * Each public method takes the caller's Continuation. All but one hand a Callable to
 * CoroutinesRoom, and getAndDeleteAll instead runs its inherited body through withTransaction. The
 * three write methods wrap their work in an explicit transaction, getAll builds a fresh list row
 * by row, and getCacheSize runs a single COUNT.
 */
package com.dorvofen.analytics.core.events.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.dorvofen.analytics.core.events.dto.AnalyticEventDto;
import com.dorvofen.analytics.core.events.dto.AppInfoDto;
import com.dorvofen.analytics.core.events.dto.DeviceIdInfoDto;
import com.dorvofen.analytics.core.events.dto.DeviceInfoDto;
import com.dorvofen.analytics.core.events.dto.EventDataDto;
import com.dorvofen.analytics.core.events.dto.LocationDto;
import com.dorvofen.analytics.core.events.dto.ModuleRegistrationDto;
import com.dorvofen.analytics.core.events.dto.SdkInfoDto;
import com.dorvofen.analytics.core.events.dto.SsidInfoDto;
import com.dorvofen.analytics.core.events.dto.roomtypeconverter.AnalyticEventDtoExtraTypeConverter;
import com.dorvofen.analytics.core.events.dto.roomtypeconverter.StringListTypeConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * DAO over the AnalyticEventDto table. The database given to the constructor backs every
 * statement, adapter and transaction for the object's whole lifetime.
 */
public final class AnalyticEventCacheDao_Impl extends AnalyticEventCacheDao {
  /**
   * Supplies compiled statements and transactions. getAndDeleteAll passes it to withTransaction,
   * so the queries of the inherited body join that transaction.
   */
  private final RoomDatabase __db;

  /**
   * Writes one event per bind with INSERT OR REPLACE. Its bind indices follow the column list of
   * its query, so the 41 placeholders and the indices must always change together.
   */
  private final EntityInsertionAdapter<AnalyticEventDto> __insertionAdapterOfAnalyticEventDto;

  /**
   * Removes rows by the id column only. Its bind reads nothing but the event's id, so the other
   * fields of a passed event never affect which row goes.
   */
  private final EntityDeletionOrUpdateAdapter<AnalyticEventDto> __deletionAdapterOfAnalyticEventDto;

  /**
   * Turns the extra map and the event data's parameters map into text on write, and back into maps
   * in getAll. One instance serves both columns, so both share one text format.
   */
  private final AnalyticEventDtoExtraTypeConverter __analyticEventDtoExtraTypeConverter = new AnalyticEventDtoExtraTypeConverter();

  /**
   * Converts the module list to text for the modules column, and back in getAll.
   */
  private final StringListTypeConverter __stringListTypeConverter = new StringListTypeConverter();

  public AnalyticEventCacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The statement is reused from call to call. For that reason bind sets all 41 placeholders on
    // every path, binding NULL for each column of a missing nested object instead of skipping it,
    // so no value from an earlier event can linger.
    this.__insertionAdapterOfAnalyticEventDto = new EntityInsertionAdapter<AnalyticEventDto>(__db) {
      @Override
      public String createQuery() {
        // nullif stores an id of 0 as NULL and keeps any other id. With OR REPLACE, a second event
        // carrying the same nonzero id overwrites the existing row instead of failing.
        return "INSERT OR REPLACE INTO `AnalyticEventDto` (`id`,`schemaVersion`,`sdkVersion`,`type`,`action`,`timestamp`,`sessionId`,`extra`,`eventName`,`parameters`,`namespace`,`applicationId`,`ver`,`userAgent`,`timezone`,`lang`,`macAddress`,`make`,`model`,`os`,`osBuildVersion`,`osApiLevel`,`ipAddress`,`carrier`,`connection`,`wifiEnabled`,`pushEnabled`,`bluetoothEnabled`,`encoding`,`value`,`deviceIdType`,`bssid`,`ssid`,`latitude`,`longitude`,`altitude`,`hAccuracy`,`vAccuracy`,`name`,`version`,`modules`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholders map to the query's column list: 1 is id, 2 to 8 are the top-level fields, 9
      // to 11 the event data, 12 and 13 the app info, 14 to 33 the device info with its id and
      // ssid parts, 34 to 38 the location, 39 and 40 the SDK info, and 41 the modules.
      @Override
      public void bind(SupportSQLiteStatement statement, AnalyticEventDto value) {
        // id is a primitive long, so it is bound directly with no null branch. A value of 0
        // becomes NULL through nullif in the query.
        statement.bindLong(1, value.getId());
        if (value.getSchemaVersion() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getSchemaVersion());
        }
        if (value.getSdkVersion() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getSdkVersion());
        }
        if (value.getType() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getType());
        }
        if (value.getAction() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getAction());
        }
        if (value.getTimestamp() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getTimestamp());
        }
        if (value.getSessionId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getSessionId());
        }
        // The extra map is stored as whatever text the converter produces. If the converter yields
        // null, the column is NULL, and getAll passes that same null back to stringToMap.
        final String _tmp = __analyticEventDtoExtraTypeConverter.mapToString(value.getExtra());
        if (_tmp == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, _tmp);
        }
        // A missing event data object binds NULL to all three of its columns. getAll rebuilds the
        // object only when at least one of them is non-null, so an event data whose name,
        // converted parameters and namespace are all null comes back as a null object.
        final EventDataDto _tmpApplicationEventData = value.getApplicationEventData();
        if (_tmpApplicationEventData != null) {
          if (_tmpApplicationEventData.getEventName() == null) {
            statement.bindNull(9);
          } else {
            statement.bindString(9, _tmpApplicationEventData.getEventName());
          }
          final String _tmp_1 = __analyticEventDtoExtraTypeConverter.mapToString(_tmpApplicationEventData.getParameters());
          if (_tmp_1 == null) {
            statement.bindNull(10);
          } else {
            statement.bindString(10, _tmp_1);
          }
          if (_tmpApplicationEventData.getNamespace() == null) {
            statement.bindNull(11);
          } else {
            statement.bindString(11, _tmpApplicationEventData.getNamespace());
          }
        } else {
          statement.bindNull(9);
          statement.bindNull(10);
          statement.bindNull(11);
        }
        // App info follows the same rule: when both applicationId and ver end up NULL, getAll
        // returns null app info rather than an object with two null fields.
        final AppInfoDto _tmpAppInfo = value.getAppInfo();
        if (_tmpAppInfo != null) {
          if (_tmpAppInfo.getApplicationId() == null) {
            statement.bindNull(12);
          } else {
            statement.bindString(12, _tmpAppInfo.getApplicationId());
          }
          if (_tmpAppInfo.getVer() == null) {
            statement.bindNull(13);
          } else {
            statement.bindString(13, _tmpAppInfo.getVer());
          }
        } else {
          statement.bindNull(12);
          statement.bindNull(13);
        }
        // Device info covers columns 14 to 33. Its nested id (29 to 31) and ssid pair (32 and 33)
        // are flattened into the same row.
        final DeviceInfoDto _tmpDeviceInfo = value.getDeviceInfo();
        if (_tmpDeviceInfo != null) {
          if (_tmpDeviceInfo.getUserAgent() == null) {
            statement.bindNull(14);
          } else {
            statement.bindString(14, _tmpDeviceInfo.getUserAgent());
          }
          if (_tmpDeviceInfo.getTimezone() == null) {
            statement.bindNull(15);
          } else {
            statement.bindString(15, _tmpDeviceInfo.getTimezone());
          }
          if (_tmpDeviceInfo.getLang() == null) {
            statement.bindNull(16);
          } else {
            statement.bindString(16, _tmpDeviceInfo.getLang());
          }
          if (_tmpDeviceInfo.getMacAddress() == null) {
            statement.bindNull(17);
          } else {
            statement.bindString(17, _tmpDeviceInfo.getMacAddress());
          }
          if (_tmpDeviceInfo.getMake() == null) {
            statement.bindNull(18);
          } else {
            statement.bindString(18, _tmpDeviceInfo.getMake());
          }
          if (_tmpDeviceInfo.getModel() == null) {
            statement.bindNull(19);
          } else {
            statement.bindString(19, _tmpDeviceInfo.getModel());
          }
          if (_tmpDeviceInfo.getOs() == null) {
            statement.bindNull(20);
          } else {
            statement.bindString(20, _tmpDeviceInfo.getOs());
          }
          if (_tmpDeviceInfo.getOsBuildVersion() == null) {
            statement.bindNull(21);
          } else {
            statement.bindString(21, _tmpDeviceInfo.getOsBuildVersion());
          }
          if (_tmpDeviceInfo.getOsApiLevel() == null) {
            statement.bindNull(22);
          } else {
            statement.bindString(22, _tmpDeviceInfo.getOsApiLevel());
          }
          if (_tmpDeviceInfo.getIpAddress() == null) {
            statement.bindNull(23);
          } else {
            statement.bindString(23, _tmpDeviceInfo.getIpAddress());
          }
          if (_tmpDeviceInfo.getCarrier() == null) {
            statement.bindNull(24);
          } else {
            statement.bindString(24, _tmpDeviceInfo.getCarrier());
          }
          if (_tmpDeviceInfo.getConnection() == null) {
            statement.bindNull(25);
          } else {
            statement.bindString(25, _tmpDeviceInfo.getConnection());
          }
          // The three flags are stored as 1 or 0 and are always bound when device info exists. As
          // a result, a stored device info never has all its columns NULL and always reads back as
          // an object, even when every one of its string fields was null.
          final int _tmp_2 = _tmpDeviceInfo.getWifiEnabled() ? 1 : 0;
          statement.bindLong(26, _tmp_2);
          final int _tmp_3 = _tmpDeviceInfo.getPushEnabled() ? 1 : 0;
          statement.bindLong(27, _tmp_3);
          final int _tmp_4 = _tmpDeviceInfo.getBluetoothEnabled() ? 1 : 0;
          statement.bindLong(28, _tmp_4);
          // A missing device id object binds NULL to its three columns, and getAll turns three
          // NULLs back into a null id object.
          final DeviceIdInfoDto _tmpId = _tmpDeviceInfo.getId();
          if (_tmpId != null) {
            if (_tmpId.getEncoding() == null) {
              statement.bindNull(29);
            } else {
              statement.bindString(29, _tmpId.getEncoding());
            }
            if (_tmpId.getValue() == null) {
              statement.bindNull(30);
            } else {
              statement.bindString(30, _tmpId.getValue());
            }
            if (_tmpId.getDeviceIdType() == null) {
              statement.bindNull(31);
            } else {
              statement.bindString(31, _tmpId.getDeviceIdType());
            }
          } else {
            statement.bindNull(29);
            statement.bindNull(30);
            statement.bindNull(31);
          }
          // A missing ssid object binds NULL to both of its columns, which getAll reads back as a
          // null ssid object.
          final SsidInfoDto _tmpSsid = _tmpDeviceInfo.getSsid();
          if (_tmpSsid != null) {
            if (_tmpSsid.getBssid() == null) {
              statement.bindNull(32);
            } else {
              statement.bindString(32, _tmpSsid.getBssid());
            }
            if (_tmpSsid.getSsid() == null) {
              statement.bindNull(33);
            } else {
              statement.bindString(33, _tmpSsid.getSsid());
            }
          } else {
            statement.bindNull(32);
            statement.bindNull(33);
          }
        } else {
          // Without device info, all 20 of its columns, flags included, are NULL. That is the
          // exact condition getAll tests before returning a null device info.
          statement.bindNull(14);
          statement.bindNull(15);
          statement.bindNull(16);
          statement.bindNull(17);
          statement.bindNull(18);
          statement.bindNull(19);
          statement.bindNull(20);
          statement.bindNull(21);
          statement.bindNull(22);
          statement.bindNull(23);
          statement.bindNull(24);
          statement.bindNull(25);
          statement.bindNull(26);
          statement.bindNull(27);
          statement.bindNull(28);
          statement.bindNull(29);
          statement.bindNull(30);
          statement.bindNull(31);
          statement.bindNull(32);
          statement.bindNull(33);
        }
        // Location fields are primitives, so a present location always writes five non-null values
        // and comes back as an object. Only a missing location leaves all five columns NULL.
        final LocationDto _tmpLocation = value.getLocation();
        if (_tmpLocation != null) {
          statement.bindDouble(34, _tmpLocation.getLatitude());
          statement.bindDouble(35, _tmpLocation.getLongitude());
          // Latitude and longitude are bound as doubles and the last three values as integers,
          // matching the getDouble and getLong reads in getAll.
          statement.bindLong(36, _tmpLocation.getAltitude());
          statement.bindLong(37, _tmpLocation.getHAccuracy());
          statement.bindLong(38, _tmpLocation.getVAccuracy());
        } else {
          statement.bindNull(34);
          statement.bindNull(35);
          statement.bindNull(36);
          statement.bindNull(37);
          statement.bindNull(38);
        }
        // SDK info follows the same pattern: both columns are NULL when it is absent or when both
        // fields are null, and getAll then yields null.
        final SdkInfoDto _tmpSdk = value.getSdk();
        if (_tmpSdk != null) {
          if (_tmpSdk.getName() == null) {
            statement.bindNull(39);
          } else {
            statement.bindString(39, _tmpSdk.getName());
          }
          if (_tmpSdk.getVersion() == null) {
            statement.bindNull(40);
          } else {
            statement.bindString(40, _tmpSdk.getVersion());
          }
        } else {
          statement.bindNull(39);
          statement.bindNull(40);
        }
        // Only the module list is stored for a registration. A registration whose list converts to
        // null is stored just like a missing one, since getAll checks this one column alone.
        final ModuleRegistrationDto _tmpModuleRegistration = value.getModuleRegistration();
        if (_tmpModuleRegistration != null) {
          final String _tmp_5 = __stringListTypeConverter.arrayToString(_tmpModuleRegistration.getModules());
          if (_tmp_5 == null) {
            statement.bindNull(41);
          } else {
            statement.bindString(41, _tmp_5);
          }
        } else {
          statement.bindNull(41);
        }
      }
    };
    // An event whose id matches no row deletes nothing and raises no error.
    this.__deletionAdapterOfAnalyticEventDto = new EntityDeletionOrUpdateAdapter<AnalyticEventDto>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AnalyticEventDto` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AnalyticEventDto value) {
        statement.bindLong(1, value.getId());
      }
    };
  }

  /**
   * Inserts one event and resumes the caller with the row id that insertAndReturnId reports for
   * the inserted row.
   */
  @Override
  public Object insert(final AnalyticEventDto event,
      Continuation<? super Long> $completion) {
    // The true flag makes CoroutinesRoom run the Callable on Room's transaction dispatcher instead
    // of its query dispatcher. The caller suspends until the Callable returns or throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // Begin, mark successful, then end in finally. If the insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the insert back, while the
        // exception still reaches the caller.
        __db.beginTransaction();
        try {
          final Long _result = __insertionAdapterOfAnalyticEventDto.insertAndReturnId(event);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Inserts the whole list in one transaction. Either every event is written, or, if any bind or
   * insert throws, none is. No ids are returned, and an empty list commits an empty transaction.
   */
  @Override
  public Object insertAll(final List<AnalyticEventDto> events,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Each element is bound and executed in turn on the same reused statement, so list order
          // decides which event wins when two share a nonzero id.
          __insertionAdapterOfAnalyticEventDto.insert(events);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Deletes each listed event by id inside one transaction.
   */
  @Override
  public Object delete(final List<AnalyticEventDto> events,
      Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple returns the number of rows removed, but the count is discarded here, so
          // callers cannot tell how many ids matched.
          __deletionAdapterOfAnalyticEventDto.handleMultiple(events);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * withTransaction suspends rather than blocking. If the inherited body throws, every change it
   * made is rolled back before the exception reaches the caller.
   */
  @Override
  public Object getAndDeleteAll(final Continuation<? super List<AnalyticEventDto>> $completion) {
    // Runs the inherited default implementation inside a single transaction
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> AnalyticEventCacheDao_Impl.super.getAndDeleteAll(__cont), $completion);
  }

  /**
   * Loads every cached row with no filter or limit, so the whole table is held in memory at once.
   * Row order is not guaranteed because the query has no ORDER BY.
   */
  @Override
  public Object getAll(Continuation<? super List<AnalyticEventDto>> $completion) {
    final String _sql = "SELECT * FROM AnalyticEventDto";
    // The query object comes from Room's pool and takes no arguments. It is released in the
    // finally block right after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false runs this read on the query dispatcher without wrapping it in a transaction.
    return CoroutinesRoom.execute(__db, false, new Callable<List<AnalyticEventDto>>() {
      @Override
      public List<AnalyticEventDto> call() throws Exception {
        // The cursor is used without copying and with no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Each column is looked up by name once per query, and a missing column throws at once
          // instead of producing a wrong value. Renaming a column therefore needs the same change
          // here and in the insert query.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSchemaVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "schemaVersion");
          final int _cursorIndexOfSdkVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkVersion");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfExtra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
          final int _cursorIndexOfEventName = CursorUtil.getColumnIndexOrThrow(_cursor, "eventName");
          final int _cursorIndexOfParameters = CursorUtil.getColumnIndexOrThrow(_cursor, "parameters");
          final int _cursorIndexOfNamespace = CursorUtil.getColumnIndexOrThrow(_cursor, "namespace");
          final int _cursorIndexOfApplicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "applicationId");
          final int _cursorIndexOfVer = CursorUtil.getColumnIndexOrThrow(_cursor, "ver");
          final int _cursorIndexOfUserAgent = CursorUtil.getColumnIndexOrThrow(_cursor, "userAgent");
          final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
          final int _cursorIndexOfLang = CursorUtil.getColumnIndexOrThrow(_cursor, "lang");
          final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
          final int _cursorIndexOfMake = CursorUtil.getColumnIndexOrThrow(_cursor, "make");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
          final int _cursorIndexOfOs = CursorUtil.getColumnIndexOrThrow(_cursor, "os");
          final int _cursorIndexOfOsBuildVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "osBuildVersion");
          final int _cursorIndexOfOsApiLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "osApiLevel");
          final int _cursorIndexOfIpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "ipAddress");
          final int _cursorIndexOfCarrier = CursorUtil.getColumnIndexOrThrow(_cursor, "carrier");
          final int _cursorIndexOfConnection = CursorUtil.getColumnIndexOrThrow(_cursor, "connection");
          final int _cursorIndexOfWifiEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "wifiEnabled");
          final int _cursorIndexOfPushEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "pushEnabled");
          final int _cursorIndexOfBluetoothEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "bluetoothEnabled");
          final int _cursorIndexOfEncoding = CursorUtil.getColumnIndexOrThrow(_cursor, "encoding");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
          final int _cursorIndexOfDeviceIdType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceIdType");
          final int _cursorIndexOfBssid = CursorUtil.getColumnIndexOrThrow(_cursor, "bssid");
          final int _cursorIndexOfSsid = CursorUtil.getColumnIndexOrThrow(_cursor, "ssid");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfAltitude = CursorUtil.getColumnIndexOrThrow(_cursor, "altitude");
          final int _cursorIndexOfHAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "hAccuracy");
          final int _cursorIndexOfVAccuracy = CursorUtil.getColumnIndexOrThrow(_cursor, "vAccuracy");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfModules = CursorUtil.getColumnIndexOrThrow(_cursor, "modules");
          // The list is sized from the cursor's row count so it does not grow while filling.
          final List<AnalyticEventDto> _result = new ArrayList<AnalyticEventDto>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final AnalyticEventDto _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpSchemaVersion;
            _tmpSchemaVersion = _cursor.getString(_cursorIndexOfSchemaVersion);
            final String _tmpSdkVersion;
            _tmpSdkVersion = _cursor.getString(_cursorIndexOfSdkVersion);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpAction;
            _tmpAction = _cursor.getString(_cursorIndexOfAction);
            final String _tmpTimestamp;
            _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
            final String _tmpSessionId;
            _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfExtra);
            final Map<String, Object> _tmpExtra;
            // The extra text goes to stringToMap even when the column is NULL. What comes back in
            // that case is up to the converter.
            _tmpExtra = __analyticEventDtoExtraTypeConverter.stringToMap(_tmp);
            final EventDataDto _tmpApplicationEventData;
            // Each nested object is rebuilt only when at least one of its columns is non-null. All
            // NULL covers both a missing object and one whose fields were all null, and both come
            // back as null.
            if (_cursor.isNull(_cursorIndexOfEventName) && _cursor.isNull(_cursorIndexOfParameters) && _cursor.isNull(_cursorIndexOfNamespace)) {
              _tmpApplicationEventData = null;
            } else {
              final String _tmpEventName;
              _tmpEventName = _cursor.getString(_cursorIndexOfEventName);
              final String _tmp_1;
              _tmp_1 = _cursor.getString(_cursorIndexOfParameters);
              final Map<String, Object> _tmpParameters;
              _tmpParameters = __analyticEventDtoExtraTypeConverter.stringToMap(_tmp_1);
              final String _tmpNamespace;
              _tmpNamespace = _cursor.getString(_cursorIndexOfNamespace);
              _tmpApplicationEventData = new EventDataDto(_tmpEventName,_tmpParameters,_tmpNamespace);
            }
            final AppInfoDto _tmpAppInfo;
            if (_cursor.isNull(_cursorIndexOfApplicationId) && _cursor.isNull(_cursorIndexOfVer)) {
              _tmpAppInfo = null;
            } else {
              final String _tmpApplicationId;
              _tmpApplicationId = _cursor.getString(_cursorIndexOfApplicationId);
              final String _tmpVer;
              _tmpVer = _cursor.getString(_cursorIndexOfVer);
              _tmpAppInfo = new AppInfoDto(_tmpApplicationId,_tmpVer);
            }
            final DeviceInfoDto _tmpDeviceInfo;
            // The flag columns are part of this all-NULL test, and insert binds them whenever
            // device info exists. So device info is null here only for rows written without it.
            if (_cursor.isNull(_cursorIndexOfUserAgent) && _cursor.isNull(_cursorIndexOfTimezone) && _cursor.isNull(_cursorIndexOfLang) && _cursor.isNull(_cursorIndexOfMacAddress) && _cursor.isNull(_cursorIndexOfMake) && _cursor.isNull(_cursorIndexOfModel) && _cursor.isNull(_cursorIndexOfOs) && _cursor.isNull(_cursorIndexOfOsBuildVersion) && _cursor.isNull(_cursorIndexOfOsApiLevel) && _cursor.isNull(_cursorIndexOfIpAddress) && _cursor.isNull(_cursorIndexOfCarrier) && _cursor.isNull(_cursorIndexOfConnection) && _cursor.isNull(_cursorIndexOfWifiEnabled) && _cursor.isNull(_cursorIndexOfPushEnabled) && _cursor.isNull(_cursorIndexOfBluetoothEnabled) && _cursor.isNull(_cursorIndexOfEncoding) && _cursor.isNull(_cursorIndexOfValue) && _cursor.isNull(_cursorIndexOfDeviceIdType) && _cursor.isNull(_cursorIndexOfBssid) && _cursor.isNull(_cursorIndexOfSsid)) {
              _tmpDeviceInfo = null;
            } else {
              final String _tmpUserAgent;
              _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
              final String _tmpTimezone;
              _tmpTimezone = _cursor.getString(_cursorIndexOfTimezone);
              final String _tmpLang;
              _tmpLang = _cursor.getString(_cursorIndexOfLang);
              final String _tmpMacAddress;
              _tmpMacAddress = _cursor.getString(_cursorIndexOfMacAddress);
              final String _tmpMake;
              _tmpMake = _cursor.getString(_cursorIndexOfMake);
              final String _tmpModel;
              _tmpModel = _cursor.getString(_cursorIndexOfModel);
              final String _tmpOs;
              _tmpOs = _cursor.getString(_cursorIndexOfOs);
              final String _tmpOsBuildVersion;
              _tmpOsBuildVersion = _cursor.getString(_cursorIndexOfOsBuildVersion);
              final String _tmpOsApiLevel;
              _tmpOsApiLevel = _cursor.getString(_cursorIndexOfOsApiLevel);
              final String _tmpIpAddress;
              _tmpIpAddress = _cursor.getString(_cursorIndexOfIpAddress);
              final String _tmpCarrier;
              _tmpCarrier = _cursor.getString(_cursorIndexOfCarrier);
              final String _tmpConnection;
              _tmpConnection = _cursor.getString(_cursorIndexOfConnection);
              final boolean _tmpWifiEnabled;
              final int _tmp_2;
              // The stored 1 or 0 is read as an int, and any nonzero value becomes true.
              _tmp_2 = _cursor.getInt(_cursorIndexOfWifiEnabled);
              _tmpWifiEnabled = _tmp_2 != 0;
              final boolean _tmpPushEnabled;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfPushEnabled);
              _tmpPushEnabled = _tmp_3 != 0;
              final boolean _tmpBluetoothEnabled;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfBluetoothEnabled);
              _tmpBluetoothEnabled = _tmp_4 != 0;
              final DeviceIdInfoDto _tmpId_1;
              // The id and ssid parts use the same all-NULL test inside a present device info. A
              // device info read here may still carry a null id or a null ssid object.
              if (_cursor.isNull(_cursorIndexOfEncoding) && _cursor.isNull(_cursorIndexOfValue) && _cursor.isNull(_cursorIndexOfDeviceIdType)) {
                _tmpId_1 = null;
              } else {
                final String _tmpEncoding;
                _tmpEncoding = _cursor.getString(_cursorIndexOfEncoding);
                final String _tmpValue;
                _tmpValue = _cursor.getString(_cursorIndexOfValue);
                final String _tmpDeviceIdType;
                _tmpDeviceIdType = _cursor.getString(_cursorIndexOfDeviceIdType);
                _tmpId_1 = new DeviceIdInfoDto(_tmpEncoding,_tmpValue,_tmpDeviceIdType);
              }
              final SsidInfoDto _tmpSsid;
              if (_cursor.isNull(_cursorIndexOfBssid) && _cursor.isNull(_cursorIndexOfSsid)) {
                _tmpSsid = null;
              } else {
                final String _tmpBssid;
                _tmpBssid = _cursor.getString(_cursorIndexOfBssid);
                final String _tmpSsid_1;
                _tmpSsid_1 = _cursor.getString(_cursorIndexOfSsid);
                _tmpSsid = new SsidInfoDto(_tmpBssid,_tmpSsid_1);
              }
              // Arguments follow DeviceInfoDto's constructor order, which puts the id second and
              // the ssid last rather than following the column order. Reordering that constructor
              // means reordering this call.
              _tmpDeviceInfo = new DeviceInfoDto(_tmpUserAgent,_tmpId_1,_tmpTimezone,_tmpLang,_tmpMacAddress,_tmpMake,_tmpModel,_tmpOs,_tmpOsBuildVersion,_tmpOsApiLevel,_tmpIpAddress,_tmpCarrier,_tmpConnection,_tmpWifiEnabled,_tmpPushEnabled,_tmpBluetoothEnabled,_tmpSsid);
            }
            final LocationDto _tmpLocation;
            // Once any location column is non-null, all five are read with getDouble or getLong. A
            // NULL among them would then come back as 0.
            if (_cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfAltitude) && _cursor.isNull(_cursorIndexOfHAccuracy) && _cursor.isNull(_cursorIndexOfVAccuracy)) {
              _tmpLocation = null;
            } else {
              final double _tmpLatitude;
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
              final double _tmpLongitude;
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
              final long _tmpAltitude;
              _tmpAltitude = _cursor.getLong(_cursorIndexOfAltitude);
              final long _tmpHAccuracy;
              _tmpHAccuracy = _cursor.getLong(_cursorIndexOfHAccuracy);
              final long _tmpVAccuracy;
              _tmpVAccuracy = _cursor.getLong(_cursorIndexOfVAccuracy);
              _tmpLocation = new LocationDto(_tmpLatitude,_tmpLongitude,_tmpAltitude,_tmpHAccuracy,_tmpVAccuracy);
            }
            final SdkInfoDto _tmpSdk;
            if (_cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfVersion)) {
              _tmpSdk = null;
            } else {
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              final String _tmpVersion;
              _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
              _tmpSdk = new SdkInfoDto(_tmpName,_tmpVersion);
            }
            final ModuleRegistrationDto _tmpModuleRegistration;
            // A registration depends on the modules column alone: a non-null value always produces
            // one, and NULL never does.
            if (!_cursor.isNull(_cursorIndexOfModules)) {
              final String _tmp_5;
              _tmp_5 = _cursor.getString(_cursorIndexOfModules);
              final List<String> _tmpModules;
              // stringToArray turns the stored text back into the list that arrayToString wrote in
              // bind.
              _tmpModules = __stringListTypeConverter.stringToArray(_tmp_5);
              _tmpModuleRegistration = new ModuleRegistrationDto(_tmpModules);
            } else {
              _tmpModuleRegistration = null;
            }
            // AnalyticEventDto's constructor interleaves the nested objects with the top-level
            // strings: event data comes third, app info and device info follow action, and
            // location, extra, SDK and registration come last. This call must track that
            // constructor, not the column list.
            _item = new AnalyticEventDto(_tmpId,_tmpSchemaVersion,_tmpApplicationEventData,_tmpSdkVersion,_tmpType,_tmpAction,_tmpAppInfo,_tmpDeviceInfo,_tmpTimestamp,_tmpSessionId,_tmpLocation,_tmpExtra,_tmpSdk,_tmpModuleRegistration);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Both cleanups sit in finally, so the cursor closes and the pooled query returns even
          // when building a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Counts the cached rows and resumes the caller with that number.
   */
  @Override
  public Object getCacheSize(Continuation<? super Integer> $completion) {
    // COUNT(id) counts only rows with a non-null id and returns exactly one row even for an empty
    // table. An empty cache therefore yields 0, not null.
    final String _sql = "SELECT COUNT(id) FROM AnalyticEventDto";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // The null results for a missing row or a NULL count cover cases that this COUNT query,
          // which always returns one non-null value, does not produce.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
