/*
 * Defines the SQLite schema for four tables (favorite stations, recent stations, station alarms
 * and recent searches) and opens the database file at version 2. Each table's column names are
 * public constants, and the private CREATE statements are built from them. onCreate runs all four
 * CREATE statements on a new database, while onUpgrade adds only the recent-searches table when
 * moving from version 1 to 2. The public column arrays list each table's columns in a fixed order
 * for use as query projections.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String RECENT_SEARCHED_ITEM_NAME = "recent_searched_item_name";
    public static final String RECENT_SEARCHED_ITEM_TIME = "recent_searched_item_time";

    /**
     * Changing DBVersion makes SQLiteOpenHelper call onUpgrade with the stored old version the
     * next time the database is opened.
     */
    private static final String DBName = "radio_fm_db";
    private static final int DBVersion = 2;
    /**
     * Every column is TEXT and there is no primary key or unique constraint, so the schema itself
     * allows several rows with the same stationId. Because of IF NOT EXISTS, running the statement
     * again on an existing table does nothing.
     */
    private static final String CREATE_FAVORITES = "create table if not exists " + DatabaseHelper.TABLE_FAVORITES + "(" +
            DatabaseHelper.FAV_ID + " TEXT, "
            + DatabaseHelper.FAV_NAME + " TEXT, "
            + DatabaseHelper.FAV_LINK + " TEXT, "
            + DatabaseHelper.FAV_GENRE + " TEXT, "
            + DatabaseHelper.FAV_COUNTRY + " TEXT, "
            + DatabaseHelper.FAV_IMAGE + " TEXT, "
            + DatabaseHelper.FAV_SHARE_LINK + " TEXT);";
    /**
     * lastPlayedDate is the only INTEGER column here. The pending-sync column defaults to '0', so
     * an insert that omits it stores the same value as RECENT_DEFAULT_VALUE_SYNCED.
     */
    private static final String CREATE_RECENT = "create table if not exists " + DatabaseHelper.TABLE_RECENT + "(" +
            DatabaseHelper.REC_ID + " TEXT, " +
            DatabaseHelper.REC_NAME + " TEXT, " +
            DatabaseHelper.REC_LINK + " TEXT, " +
            DatabaseHelper.REC_GENRE + " TEXT, " +
            DatabaseHelper.REC_COUNTRY + " TEXT, " +
            DatabaseHelper.REC_IMAGE + " TEXT, " +
            DatabaseHelper.REC_SHARE_LINK + " TEXT, " +
            DatabaseHelper.REC_TIMES_PLAYED + " TEXT, " +
            DatabaseHelper.REC_LAST_PLAYED_DATE + " INTEGER, " +
            DatabaseHelper.REC_IS_PENDING_TO_SYNC + " TEXT DEFAULT '0');";

    /**
     * The alarm id, time, repeat flag and status columns are INTEGER, while the days-of-week
     * column is TEXT.
     */
    private static final String CREATE_ALARM_TABLE = "create table if not exists " + DatabaseHelper.TABLE_ALARM + "(" +
            DatabaseHelper.ALARM_STATION_ID + " TEXT, " +
            DatabaseHelper.ALARM_STATION_NAME + " TEXT, " +
            DatabaseHelper.ALARM_STATION_GENRE + " TEXT, " +
            DatabaseHelper.ALARM_STATION_COUNTRY + " TEXT, " +
            DatabaseHelper.ALARM_STATION_DEEP_LINK + " TEXT, " +
            DatabaseHelper.ALARM_ID + " INTEGER, " +
            DatabaseHelper.ALARM_STATION_PROGRAM_NAME + " TEXT, " +
            DatabaseHelper.ALARM_TIME + " INTEGER, " +
            DatabaseHelper.ALARM_IS_REPEAT + " INTEGER, " +
            DatabaseHelper.ALARM_DAYS_OF_WEEK + " TEXT, " +
            DatabaseHelper.ALARM_STATUS + " INTEGER);";

    /**
     * Holds only a search string and an INTEGER time, with no key, so repeating a search adds
     * another row.
     */
    private static final String CREATE_RECENT_SEARCHES_TABLE = "create table if not exists " + DatabaseHelper.TABLE_RECENT_SEARCHES + "(" +
            RECENT_SEARCHED_ITEM_NAME + " TEXT, " +
            RECENT_SEARCHED_ITEM_TIME + " INTEGER);";

    /**
     * Must stay equal to the DEFAULT literal in CREATE_RECENT, otherwise rows that rely on the
     * column default would differ from rows written with this value.
     */
    public static final String RECENT_DEFAULT_VALUE_SYNCED = "0";

    public static final String TABLE_RECENT_SEARCHES = "recentSearches";

    public static final String TABLE_FAVORITES = "favoriteStations";
    /**
     * The favorite and recent tables use the same column-name strings, so one set of names works
     * against either table name.
     */
    public static final String FAV_ID = "stationId";
    public static final String FAV_NAME = "streamName";
    public static final String FAV_LINK = "streamLink";
    public static final String FAV_GENRE = "stationGenre";
    public static final String FAV_COUNTRY = "stationCountry";
    public static final String FAV_IMAGE = "stationImage";
    public static final String FAV_SHARE_LINK = "stationShareLink";
    public static final String[] FAV_ALL_COLUMNS = {DatabaseHelper.FAV_ID, DatabaseHelper.FAV_NAME, DatabaseHelper.FAV_LINK, DatabaseHelper.FAV_GENRE, DatabaseHelper.FAV_COUNTRY, DatabaseHelper.FAV_IMAGE, DatabaseHelper.FAV_SHARE_LINK};

    public static final String TABLE_RECENT = "recentStations";
    public static final String REC_ID = "stationId";
    public static final String REC_NAME = "streamName";
    public static final String REC_LINK = "streamLink";
    public static final String REC_GENRE = "stationGenre";
    public static final String REC_COUNTRY = "stationCountry";
    public static final String REC_IMAGE = "stationImage";
    public static final String REC_SHARE_LINK = "stationShareLink";
    public static final String REC_TIMES_PLAYED = "timesPlayed";
    public static final String REC_LAST_PLAYED_DATE = "lastPlayedDate";
    public static final String REC_IS_PENDING_TO_SYNC = "rec_is_pending_to_sync";
    /**
     * This projection leaves out REC_IS_PENDING_TO_SYNC, so a query that uses it does not return
     * the pending-sync column.
     */
    public static final String[] REC_ALL_COLUMNS = {DatabaseHelper.REC_ID, DatabaseHelper.REC_NAME, DatabaseHelper.REC_LINK, DatabaseHelper.REC_GENRE, DatabaseHelper.REC_COUNTRY, DatabaseHelper.REC_IMAGE, DatabaseHelper.REC_SHARE_LINK, DatabaseHelper.REC_TIMES_PLAYED, DatabaseHelper.REC_LAST_PLAYED_DATE};

    public static final String TABLE_ALARM = "alarmStations";
    public static final String ALARM_ID = "station_alarm_id";
    public static final String ALARM_STATION_ID = "station_id_alarm";
    public static final String ALARM_STATION_NAME = "station_name_alarm";
    public static final String ALARM_STATION_GENRE = "station_genre_alarm";
    public static final String ALARM_STATION_COUNTRY = "station_country_alarm";
    public static final String ALARM_STATION_DEEP_LINK = "station_deep_link_alarm";
    public static final String ALARM_STATION_PROGRAM_NAME = "station_program_name_alarm";
    public static final String ALARM_TIME = "station_alarm_time";
    public static final String ALARM_IS_REPEAT = "is_alarm_repeating";
    public static final String ALARM_DAYS_OF_WEEK = "days_of_week_of_alarm";
    public static final String ALARM_STATUS = "is_alarm_active";

    /**
     * The order matches CREATE_ALARM_TABLE. A cursor built from this projection therefore has
     * ALARM_STATION_ID at index 0 and ALARM_STATUS at index 10.
     */
    public static final String[] ALARM_ALL_COLUMNS = {DatabaseHelper.ALARM_STATION_ID, DatabaseHelper.ALARM_STATION_NAME, DatabaseHelper.ALARM_STATION_GENRE, DatabaseHelper.ALARM_STATION_COUNTRY, DatabaseHelper.ALARM_STATION_DEEP_LINK, DatabaseHelper.ALARM_ID, DatabaseHelper.ALARM_STATION_PROGRAM_NAME, DatabaseHelper.ALARM_TIME, DatabaseHelper.ALARM_IS_REPEAT, DatabaseHelper.ALARM_DAYS_OF_WEEK, DatabaseHelper.ALARM_STATUS};

    public static final String[] RECENT_SEARCHED_ALL_COLUMNS = {DatabaseHelper.RECENT_SEARCHED_ITEM_NAME, DatabaseHelper.RECENT_SEARCHED_ITEM_TIME};

    public DatabaseHelper(Context context) {

        // A null CursorFactory means the default cursors are used. The file is opened lazily, so
        // onCreate or onUpgrade runs on the first getReadableDatabase or getWritableDatabase call,
        // not here.
        super(context, DBName, null, DBVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The tables are independent, so their order does not matter, but any statement after one
        // that throws is skipped.
        try {
            database.execSQL(CREATE_FAVORITES);
            database.execSQL(CREATE_RECENT);
            database.execSQL(CREATE_ALARM_TABLE);
            database.execSQL(CREATE_RECENT_SEARCHES_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A version-1 database already has the other three tables, so only the recent-searches
        // table is created. Any other version pair matches no branch and leaves the schema
        // unchanged.
        if (oldVersion == 1 && newVersion == 2) /* Version from 1 to 2 */ {
            /* Version 2 contains Recent Searches table */
            sqLiteDatabase.execSQL(CREATE_RECENT_SEARCHES_TABLE);
        }

    }


}
