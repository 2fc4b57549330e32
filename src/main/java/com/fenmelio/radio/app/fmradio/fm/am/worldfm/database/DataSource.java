/*
 * Stores and reads the app's local data in a SQLite database obtained from DatabaseHelper. It
 * covers four tables: favorite stations, recently played stations, station alarms and recent
 * search terms. Station rows are mapped to and from Datum, alarm rows to AlarmModel, and search
 * rows to TrendingSearchData. open() must run before any other method, because every query uses
 * the database field that open() assigns. Recent stations and recent searches work as upserts: a
 * lookup by key chooses between update and insert, and a Calendar timestamp is written so reads
 * can list newest first with a row cap.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.alarmData.AlarmModel;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.searchData.TrendingSearchData;
import com.fenmelio.radio.app.fmradio.fm.am.worldfm.models.stationsData.Datum;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DataSource {

    /**
     * Null until open() runs, so any data method called before open() throws a
     * NullPointerException.
     */
    private SQLiteDatabase database;
    private DatabaseHelper databaseHelper;

    public DataSource(Context context) {
        databaseHelper = new DatabaseHelper(context);
    }

    public void open() throws SQLException {
        // Assigns the shared handle that every query and write below uses; this can throw if the
        // database cannot be opened.
        database = databaseHelper.getWritableDatabase();
    }

    public void close() {
        // Closes through the helper, but the field still holds the old handle, so open() must run
        // again before further queries.
        databaseHelper.close();
    }

    /**
     * Returns every favorite as a Datum, or an empty list when the table has no rows; nothing is
     * filtered.
     */
    public List<Datum> getFavoriteList() {
        List<Datum> stationsList = new ArrayList<>();
        // No ordering clause is given, so rows come back in whatever order SQLite returns them.
        Cursor cursor = database.query("favoriteStations", DatabaseHelper.FAV_ALL_COLUMNS,
                null, null, null,null, null, null);
        // moveToFirst followed by the isAfterLast loop visits each row exactly once; the count
        // check skips the loop for an empty table.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Datum dbListModel = new Datum();
                // getColumnIndex resolves each name against FAV_ALL_COLUMNS, so every name read
                // here has to be in that projection.
                dbListModel.setStId(cursor.getString(cursor.getColumnIndex("stationId")));
                dbListModel.setName(cursor.getString(cursor.getColumnIndex("streamName")));
                dbListModel.setGenre(cursor.getString(cursor.getColumnIndex("stationGenre")));
                dbListModel.setCountryName(cursor.getString(cursor.getColumnIndex("stationCountry")));
                dbListModel.setStLink(cursor.getString(cursor.getColumnIndex("streamLink")));
                dbListModel.setImage(cursor.getString(cursor.getColumnIndex("stationImage")));
                dbListModel.setDynamicLink(cursor.getString(cursor.getColumnIndex("stationShareLink")));
                stationsList.add(dbListModel);
                cursor.moveToNext();
            }
        }

        // Closing releases the cursor's resources; the list has already copied every value it
        // needs.
        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return stationsList;
    }

    public boolean removeFavorite(String stationId) {
        // True only if at least one row was deleted, so an unknown stationId gives false.
        return database.delete("favoriteStations", "stationId=?", new String[]{stationId}) > 0;
    }

    /**
     * The row is found by id while stationId is rewritten from the model, so the two can differ
     * and the row then moves to the new id. stationShareLink is not in the values and keeps its
     * stored value.
     */
    public boolean updateFavorite(Datum dbListModel, String id) {
        ContentValues values = new ContentValues();
        values.put("stationId", dbListModel.getStId());
        values.put("streamName", dbListModel.getName());
        values.put("streamLink", dbListModel.getStLink());
        values.put("stationCountry", dbListModel.getCountryName());
        values.put("stationGenre", dbListModel.getGenre());
        values.put("stationImage", dbListModel.getImage());
        return database.update("favoriteStations", values, "stationId=?", new String[]{id}) > 0;
    }

    /**
     * Returns -1 for a station that is already a favorite, which is also the value insert returns
     * on failure. Otherwise it returns the new row id.
     */
    public long addToFavorite(Datum dbListModel) {

        if (isAlreadyInFavorites(dbListModel.getStId())) {
            return -1;
        } else {
            ContentValues values = new ContentValues();
            values.put("stationId", dbListModel.getStId());
            values.put("streamName", dbListModel.getName());
            values.put("streamLink", dbListModel.getStLink());
            values.put("stationCountry", dbListModel.getCountryName());
            values.put("stationGenre", dbListModel.getGenre());
            values.put("stationImage", dbListModel.getImage());
            values.put("stationShareLink", dbListModel.getDynamicLink());

            return database.insert("favoriteStations", null, values);
        }
    }

    /**
     * Runs a full query only to read its row count, so the result is the total number of
     * favorites.
     */
    public int getFavoriteListSize() {
        Cursor cursor = database.query("favoriteStations", DatabaseHelper.FAV_ALL_COLUMNS,
                null, null, null, null, null);
        int size = cursor.getCount();
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return size;
    }

    /**
     * Any exception while reading the cursor is printed and the station counts as absent. Only the
     * first moveToFirst decides presence, so an empty result leaves count at 0.
     */
    public boolean isAlreadyInFavorites(String stationId) {
        int count = 0;
        Cursor cursor = database.query("favoriteStations", DatabaseHelper.FAV_ALL_COLUMNS,
                "stationId=?", new String[]{stationId}, null, null, null);
        if (cursor != null) {
            try {
                if (!cursor.isClosed())
                    if (cursor.moveToFirst())
                        count = cursor.getCount();
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
        }
        return count > 0;
    }

    /**
     * Returns at most 30 stations, newest lastPlayedDate first. Older rows stay in the table and
     * are still counted by getRecentListSize.
     */
    public List<Datum> getRecentStationsList() {
        List<Datum> recentList = new ArrayList<>();
        Cursor cursor = database.query("recentStations", DatabaseHelper.REC_ALL_COLUMNS,
                null, null, null, null, "lastPlayedDate DESC", "30");

        int size = cursor.getCount();
        if (cursor != null && !cursor.isClosed()) {
            if (size > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Datum dbListModel = new Datum();
                    dbListModel.setStId(cursor.getString(cursor.getColumnIndex("stationId")));
                    dbListModel.setGenre(cursor.getString(cursor.getColumnIndex("stationGenre")));
                    dbListModel.setCountryName(cursor.getString(cursor.getColumnIndex("stationCountry")));
                    dbListModel.setStLink(cursor.getString(cursor.getColumnIndex("streamLink")));
                    dbListModel.setName(cursor.getString(cursor.getColumnIndex("streamName")));
                    dbListModel.setImage(cursor.getString(cursor.getColumnIndex("stationImage")));
                    dbListModel.setDynamicLink(cursor.getString(cursor.getColumnIndex("stationShareLink")));
                    // lastPlayedDate holds epoch milliseconds from addToRecent, so the DESC sort
                    // puts the latest play first.
                    dbListModel.setLastPlayedTime(cursor.getLong(cursor.getColumnIndex("lastPlayedDate")));
                    // timesPlayed is read as text and handed to the model unchanged.
                    dbListModel.setTimesPlayed(cursor.getString(cursor.getColumnIndex("timesPlayed")));

                    recentList.add(dbListModel);
                    cursor.moveToNext();
                }
            }
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return recentList;
    }

    /**
     * Deletes the recent entry for one station; returns false when none matched.
     */
    public boolean removeRecentAtId(String stationId) {
        return database.delete("recentStations", "stationId=?", new String[]{stationId}) > 0;
    }

    /**
     * Deletes every recent station and returns true only if the table had rows.
     */
    public boolean clearRecentStations() {
        return database.delete("recentStations", null, null) > 0;
    }

    /**
     * Null models and empty station ids return -1 before any query. Example: the first play
     * inserts the row with timesPlayed 0. A second play finds 0, writes 1 with a fresh timestamp
     * and returns 1, the number of rows updated.
     */
    public long addToRecent(Datum dbListModel) {
        if (dbListModel == null || TextUtils.isEmpty(dbListModel.getStId())) {
            return -1;
        }

        // -1 means the station has no recent row; any other value is its stored play count.
        int timesPlayed = isAlreadyInRecent(dbListModel.getStId());
        // One timestamp is both stored and copied into the model, so the caller's Datum matches
        // the row.
        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();

        if (timesPlayed != -1) {
            ContentValues values = new ContentValues();
            values.put("stationId", dbListModel.getStId());
            values.put("streamName", dbListModel.getName());
            values.put("streamLink", dbListModel.getStLink());
            values.put("stationCountry", dbListModel.getCountryName());
            values.put("stationGenre", dbListModel.getGenre());
            // Stored count plus one, e.g. 3 becomes 4.
            values.put("timesPlayed", timesPlayed + 1);
            values.put("lastPlayedDate", currentTimeMillis);
            values.put("stationImage", dbListModel.getImage());
            values.put("stationShareLink", dbListModel.getDynamicLink());
            long updatedId = database.update("recentStations", values, "stationId=?", new String[]{dbListModel.getStId()});
            if (updatedId > 0) {
                dbListModel.setLastPlayedTime(currentTimeMillis);
            }
            // This branch returns a count of updated rows, while the insert branch returns a row
            // id, so callers get values with different meanings from the same method.
            return updatedId;
        } else {
            ContentValues values = new ContentValues();
            values.put("stationId", dbListModel.getStId());
            values.put("streamName", dbListModel.getName());
            values.put("streamLink", dbListModel.getStLink());
            values.put("stationCountry", dbListModel.getCountryName());
            values.put("stationGenre", dbListModel.getGenre());
            // Stored as the text "0"; isAlreadyInRecent reads it back through Integer.parseInt.
            values.put("timesPlayed", "0");
            values.put("lastPlayedDate", currentTimeMillis);
            values.put("stationImage", dbListModel.getImage());
            values.put("stationShareLink", dbListModel.getDynamicLink());

            long insertedId = database.insert("recentStations", null, values);
            // The model is updated only after a successful insert; insert reports failure as -1.
            if (insertedId != -1) {
                dbListModel.setLastPlayedTime(currentTimeMillis);
                // Only this insert branch sets rowId on the model.
                dbListModel.setRowId(String.valueOf(insertedId));
                dbListModel.setTimesPlayed(String.valueOf(0));
            }
            return insertedId;
        }
    }

    /**
     * Returns the stored play count, or -1 when the station has no row. Integer.parseInt throws
     * NumberFormatException if the column is null or not an integer string.
     */
    private int isAlreadyInRecent(String stationId) {
        int timesPlayed = -1;
        Cursor cursor = database.query("recentStations", DatabaseHelper.REC_ALL_COLUMNS,
                "stationId=?", new String[]{stationId}, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                timesPlayed = Integer.parseInt(cursor.getString(cursor.getColumnIndex("timesPlayed")));
            }
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return timesPlayed;
    }

    /**
     * Counts every recent row, including those beyond the 30 that getRecentStationsList returns.
     */
    public int getRecentListSize() {
        Cursor cursor = database.query("recentStations", DatabaseHelper.REC_ALL_COLUMNS,
                null, null, null, null, null);
        int totalSize = cursor.getCount();
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return totalSize;
    }

    /**
     * Returns null when the table is empty. The limit "1" means the loop runs at most once.
     * stationShareLink is not read here, so the returned model's dynamic link is not set.
     */
    public Datum getMostRecentStation() {
        Datum dbListModel = null;
        Cursor cursor = database.query("recentStations", DatabaseHelper.REC_ALL_COLUMNS, null, null, null, null,
                "lastPlayedDate DESC", "1");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                dbListModel = new Datum();
                dbListModel.setStId(cursor.getString(cursor.getColumnIndex("stationId")));
                dbListModel.setName(cursor.getString(cursor.getColumnIndex("streamName")));
                dbListModel.setGenre(cursor.getString(cursor.getColumnIndex("stationGenre")));
                dbListModel.setCountryName(cursor.getString(cursor.getColumnIndex("stationCountry")));
                dbListModel.setStLink(cursor.getString(cursor.getColumnIndex("streamLink")));
                dbListModel.setImage(cursor.getString(cursor.getColumnIndex("stationImage")));
                dbListModel.setLastPlayedTime(cursor.getLong(cursor.getColumnIndex("lastPlayedDate")));
                dbListModel.setTimesPlayed(cursor.getString(cursor.getColumnIndex("timesPlayed")));
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return dbListModel;
    }


    /*Alarm*/
    public void insertAlarm(AlarmModel alarmData) {
        // Writes all eleven alarm columns. The two booleans go through ContentValues as SQLite
        // integers 1 or 0, which the read methods turn back into booleans with == 1. The insert
        // result is not returned to the caller.
        ContentValues values = new ContentValues();
        values.put("station_id_alarm", alarmData.getAlarmStationId());
        values.put("station_name_alarm", alarmData.getAlarmStationName());
        values.put("station_genre_alarm", alarmData.getAlarmStationGenre());
        values.put("station_country_alarm", alarmData.getAlarmStationCountry());
        values.put("station_deep_link_alarm", alarmData.getAlarmStationDeepLink());
        values.put("station_alarm_id", alarmData.getAlarmId());
        values.put("station_program_name_alarm", alarmData.getAlarmProgramName());
        values.put("days_of_week_of_alarm", alarmData.getDaysOfWeek());
        values.put("is_alarm_repeating", alarmData.isRepeat());
        values.put("station_alarm_time", alarmData.getAlarmTime());
        values.put("is_alarm_active", alarmData.isActive());
        database.insert("alarmStations", null, values);
    }

    /**
     * Matches on station_alarm_id, the alarm's own id, so an update targets one alarm and not all
     * alarms for a station.
     */
    public void updateAlarm(AlarmModel alarmData, String id) {
        ContentValues values = new ContentValues();
        values.put("station_id_alarm", alarmData.getAlarmStationId());
        values.put("station_name_alarm", alarmData.getAlarmStationName());
        values.put("station_genre_alarm", alarmData.getAlarmStationGenre());
        values.put("station_country_alarm", alarmData.getAlarmStationCountry());
        values.put("station_deep_link_alarm", alarmData.getAlarmStationDeepLink());
        values.put("station_alarm_id", alarmData.getAlarmId());
        values.put("station_program_name_alarm", alarmData.getAlarmProgramName());
        values.put("days_of_week_of_alarm", alarmData.getDaysOfWeek());
        values.put("is_alarm_repeating", alarmData.isRepeat());
        values.put("station_alarm_time", alarmData.getAlarmTime());
        values.put("is_alarm_active", alarmData.isActive());
        database.update("alarmStations", values,
                "station_alarm_id=?", new String[]{id});
    }

    /*get all alarms*/
    public List<AlarmModel> getAlarmsList() {
        // Returns every alarm in the order SQLite yields them, or an empty list when there are
        // none.
        List<AlarmModel> stations = new ArrayList<>();
        Cursor cursor = database.query("alarmStations",
                DatabaseHelper.ALARM_ALL_COLUMNS, null, null, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AlarmModel alarmData = new AlarmModel();
                alarmData.setAlarmStationId(cursor.getString(cursor.getColumnIndex("station_id_alarm")));
                alarmData.setAlarmStationName(cursor.getString(cursor.getColumnIndex("station_name_alarm")));
                alarmData.setAlarmStationGenre(cursor.getString(cursor.getColumnIndex("station_genre_alarm")));
                alarmData.setAlarmStationCountry(cursor.getString(cursor.getColumnIndex("station_country_alarm")));
                alarmData.setAlarmStationDeepLink(cursor.getString(cursor.getColumnIndex("station_deep_link_alarm")));
                alarmData.setAlarmId(cursor.getInt(cursor.getColumnIndex("station_alarm_id")));
                alarmData.setAlarmProgramName(cursor.getString(cursor.getColumnIndex("station_program_name_alarm")));
                alarmData.setAlarmTime(cursor.getLong(cursor.getColumnIndex("station_alarm_time")));
                // Any stored value other than 1 reads back as false.
                alarmData.setRepeat(cursor.getInt(cursor.getColumnIndex("is_alarm_repeating")) == 1);
                alarmData.setDaysOfWeek(cursor.getString(cursor.getColumnIndex("days_of_week_of_alarm")));
                alarmData.setActive(cursor.getInt(cursor.getColumnIndex("is_alarm_active")) == 1);
                stations.add(alarmData);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return stations;
    }

    /**
     * Returns the first alarm whose station_alarm_id equals alarmId, or null when none matches.
     * The cursor is closed on both paths before returning.
     */
    public AlarmModel getAlarm(String alarmId) {
        Cursor cursor = database.query("alarmStations",
                DatabaseHelper.ALARM_ALL_COLUMNS, "station_alarm_id=?",
                new String[]{alarmId}, null, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            AlarmModel alarmData = new AlarmModel();
            alarmData.setAlarmStationId(cursor.getString(cursor.getColumnIndex("station_id_alarm")));
            alarmData.setAlarmStationName(cursor.getString(cursor.getColumnIndex("station_name_alarm")));
            alarmData.setAlarmStationGenre(cursor.getString(cursor.getColumnIndex("station_genre_alarm")));
            alarmData.setAlarmStationCountry(cursor.getString(cursor.getColumnIndex("station_country_alarm")));
            alarmData.setAlarmStationDeepLink(cursor.getString(cursor.getColumnIndex("station_deep_link_alarm")));
            alarmData.setAlarmId(cursor.getInt(cursor.getColumnIndex("station_alarm_id")));
            alarmData.setAlarmProgramName(cursor.getString(cursor.getColumnIndex("station_program_name_alarm")));
            alarmData.setAlarmTime(cursor.getLong(cursor.getColumnIndex("station_alarm_time")));
            alarmData.setRepeat(cursor.getInt(cursor.getColumnIndex("is_alarm_repeating")) == 1);
            alarmData.setDaysOfWeek(cursor.getString(cursor.getColumnIndex("days_of_week_of_alarm")));
            alarmData.setActive(cursor.getInt(cursor.getColumnIndex("is_alarm_active")) == 1);
            cursor.close();
            return alarmData;
        } else {
            cursor.close();
            return null;
        }
    }

    /*delete all alarms*/
    public boolean deleteAlarm() {
        // This overload takes no argument and deletes every alarm; it returns true only if at
        // least one row existed.
        return database.delete("alarmStations", null, null) > 0;
    }

    /*delete alarm method*/
    public void deleteAlarm(AlarmModel alarmModel) {
        // Matches the alarm by its numeric id converted to text, leaving other alarms for the same
        // station in place.
        database.delete("alarmStations", "station_alarm_id=?", new String[]{String.valueOf(alarmModel.getAlarmId())});
    }

    /**
     * The argument is compared with the station_id_alarm column, so this checks for any alarm on
     * that station rather than one alarm id.
     */
    public boolean checkIfAlarmExist(String alarmId) {
        Cursor cursor = database.query("alarmStations",
                DatabaseHelper.ALARM_ALL_COLUMNS, "station_id_alarm=?",
                new String[]{alarmId}, null, null, null);

        /*Determine if alarm exist*/
        boolean isExist;
        isExist = cursor.getCount() > 0;
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return isExist;
    }

    public boolean removeAlarm(String clickedStationId) {
        // Deletes every alarm whose station id matches, and returns true if at least one was
        // removed.
        return database.delete("alarmStations", "station_id_alarm=?", new String[]{clickedStationId}) > 0;
    }


    /*Recent Searches*/
    /*get recent searches*/
    public List<TrendingSearchData> getRecentSearches() {
        List<TrendingSearchData> dataList = new ArrayList<>();
        // Returns at most 20 terms, newest recent_searched_item_time first; older rows stay in the
        // table.
        Cursor cursor = database.query("recentSearches", DatabaseHelper.RECENT_SEARCHED_ALL_COLUMNS, null, null, null, null, "recent_searched_item_time DESC", "20");

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TrendingSearchData rowData = new TrendingSearchData();
                rowData.setSearchTerm(cursor.getString(cursor.getColumnIndex("recent_searched_item_name")));
                dataList.add(rowData);
                cursor.moveToNext();
            }
        }

        if (cursor != null && !cursor.isClosed())
            cursor.close();

        return dataList;
    }

    /*insert to recent searches*/
    public void insertToRecentSearches(TrendingSearchData searchData) {
        // Null data and empty terms are ignored, so no blank search is ever recorded.
        if (searchData == null) {
            return;
        }
        if (TextUtils.isEmpty(searchData.getSearchTerm())) {
            return;
        }

        // A repeated term keeps a single row and gets a fresh timestamp, so it moves to the top of
        // getRecentSearches instead of being stored twice.
        if (isAlreadyInRecentSearches(searchData.getSearchTerm())) {
            updateRecentSearchData(searchData, searchData.getSearchTerm());
            /*search already exist here*/
        } else {
            ContentValues values = new ContentValues();
            values.put("recent_searched_item_name", searchData.getSearchTerm());
            values.put("recent_searched_item_time", Calendar.getInstance().getTimeInMillis());
            database.insert("recentSearches", null, values);
        }
    }

    /*check is already in recent searches*/
    public boolean isAlreadyInRecentSearches(String searchTerm) {
        // Exact match on the stored term text; the row count alone decides the result.
        Cursor cursor = database.query("recentSearches", DatabaseHelper.RECENT_SEARCHED_ALL_COLUMNS,
                "recent_searched_item_name=?", new String[]{searchTerm}, null, null, null);
        boolean isExist = cursor.getCount() > 0;
        if (cursor != null && !cursor.isClosed())
            cursor.close();
        return isExist;
    }

    /*Update recent searched data*/
    public void updateRecentSearchData(TrendingSearchData searchData, String id) {
        // The id argument is the term used to find the row. insertToRecentSearches passes the same
        // term, so only the timestamp changes.
        ContentValues values = new ContentValues();
        values.put("recent_searched_item_name", searchData.getSearchTerm());
        values.put("recent_searched_item_time", Calendar.getInstance().getTimeInMillis());
        database.update("recentSearches", values,
                "recent_searched_item_name=?", new String[]{id});
    }

    /*Remove all recent searches*/
    public boolean removeAllRecentSearches() {
        // Clears the whole search history and returns true only if rows were deleted.
        return database.delete("recentSearches", null, null) > 0;
    }

    /*Remove all favorites*/
    public boolean deleteAllFavorites() {
        // Deletes every favorite and returns true only if the table was not already empty.
        return database.delete("favoriteStations", null, null) > 0;
    }
}
