package c1x.lib.adhive.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Singleton wrapper over an SQLite database that holds install events, session start stamps and
 * per-class session times. Call openCache before any insert, delete or query, because mDatabase
 * stays null until then.
 */
public class CacheUtil {

    private final DBHelper dbHelper;
    private SQLiteDatabase mDatabase;
    private static CacheUtil instance;

    /**
     * Private constructor to create a singleton instance for {@link CacheUtil}.
     *
     * @param context {@link Context}.
     */
    private CacheUtil(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * Create a singleton instance for {@link CacheUtil}.
     *
     * @param context {@link Context}.
     */
    public static CacheUtil getInstance(Context context) {
        // Only the first caller's context builds the helper; contexts passed in later calls are
        // ignored.
        if (instance == null) {
            instance = new CacheUtil(context);
        }
        return instance;
    }

    /**
     * Open the cache for read/ write operation
     */
    public void openCache() {
        // getWritableDatabase runs DBHelper.onCreate the first time, which creates all three
        // tables.
        mDatabase = dbHelper.getWritableDatabase();
    }

    /**
     * Close the cache from read/ write operation
     */
    public void closeCache() {
        dbHelper.close();
    }

    /**
     * Insert an install event into the database, unless one already exists for the package.
     *
     * @param packageID Package of the Application (For Installation Specific)
     * @param eventURL The final URL that should be used to raise events immediately after first launch.
     * @param creativeId Creative id stored with the install event.
     * @return long value represents the row id of the record inserted, or -1 if an event already exists
     */
    public long insertNewEvent(String packageID, String eventURL, int creativeId) {
        // Keeps at most one install row per package: a second call for the same package inserts
        // nothing and returns -1.
        if (getInstallEvent(packageID) == null) {
            ContentValues values = new ContentValues();
            values.put(dbHelper.INSTALLS_PACKAGE_ID, packageID);
            values.put(dbHelper.INSTALLS_EVENT_URL, eventURL);
            values.put(dbHelper.INSTALLS_CREATIVE_ID, creativeId);
            return mDatabase.insert(dbHelper.INSTALLS, null, values);
        }
        return -1;
    }

    /**
     * Insert a session start time stamp.
     *
     * @param startTimeStamp which represents the value to save in session
     * @return long value represents the row id of the record inserted
     */
    long insertNewSession(String startTimeStamp) {
        ContentValues values = new ContentValues();
        values.put(dbHelper.SESSION_START_TIME_STAMP, startTimeStamp);
        return mDatabase.insert(dbHelper.SESSION, null, values);
    }

    /**
     * Insert spent session time for a class.
     *
     * @param outerClassName Name of the class the session time belongs to.
     * @param spentTimeInMilliSeconds Time Spent in milli-seconds.
     * @param createdOn Time stamp of the record.
     * @return long value represents the row id of the record inserted.
     */
    long insertNewSessionTime(String outerClassName, long spentTimeInMilliSeconds, String createdOn) {
        ContentValues values = new ContentValues();
        values.put(dbHelper.SESSION_TIME_CLASS, outerClassName);
        values.put(dbHelper.SESSION_TIME_DURATION, spentTimeInMilliSeconds);
        values.put(dbHelper.SESSION_TIME_LOG, createdOn);
        return mDatabase.insert(dbHelper.SESSION_TIME, null, values);
    }

    /**
     * Delete the install event (Package ID row) from the database.
     *
     * @param packageID Package of the Application (For Installation Specific).
     * @return boolean value represents whether the data has been deleted or not from the database.
     */
    public boolean deleteInstallEvent(String packageID) {
        // Returns false when no row matched packageID.
        return mDatabase.delete(dbHelper.INSTALLS, dbHelper.INSTALLS_PACKAGE_ID + "=?",
                new String[]{String.valueOf(packageID)}) > 0;
    }

    /**
     * Delete the session information.
     *
     * @return boolean value represents whether the data has been deleted or not from the database.
     */
    public boolean deleteAllSessionInformation() {
        // Passing "1" as the where clause deletes every row and still returns the count, so the
        // result is true only if rows existed.
        return mDatabase.delete(dbHelper.SESSION, "1", null) > 0;
    }

    /**
     * Delete all session time information stored in the database.
     *
     * @return boolean value represents whether the data has been deleted or not from the database.
     */
    public boolean deleteAllSessionTimeInformation() {
        return mDatabase.delete(dbHelper.SESSION_TIME, "1", null) > 0;
    }

    /**
     * Retrieve the installEventURL from the database.
     *
     * @param packageID Package of the Application (For Installation Specific).
     * @return String represents the final url to be used to raise an installation event, or null if none is stored.
     */
    public String getInstallEvent(String packageID) {

        String[] columns = new String[]{dbHelper.INSTALLS_EVENT_URL, dbHelper.INSTALLS_CREATIVE_ID};

        Cursor c = mDatabase.query(dbHelper.INSTALLS, columns, dbHelper.INSTALLS_PACKAGE_ID + "=?"
                , new String[]{String.valueOf(packageID)}, null, null, null);

        String result = null;

        if (c!=null && c.getCount()>0) {
            int iResult = c.getColumnIndex(dbHelper.INSTALLS_EVENT_URL);

            if (c.moveToFirst()) {
                // If several rows match, the URL from the last row is returned.
                do {
                    result = c.getString(iResult);
                } while (c.moveToNext());
            }
        }
        if (c != null) c.close();
        return result;
    }

    /**
     * Retrieve the Creative ID from the database.
     *
     * @param packageID Package of the Application (For Installation Specific).
     * @return int represents the stored creative id, or -1 if none is stored.
     */
    public int getInstallCreativeId(String packageID) {

        String[] columns = new String[]{dbHelper.INSTALLS_CREATIVE_ID};

        Cursor c = mDatabase.query(dbHelper.INSTALLS, columns, dbHelper.INSTALLS_PACKAGE_ID + "=?"
                , new String[]{String.valueOf(packageID)}, null, null, null);

        // -1 means no row was found; a stored row that kept the column default yields 0 instead.
        int result = -1;

        if (c!=null && c.getCount()>0) {
            int iResult = c.getColumnIndex(dbHelper.INSTALLS_CREATIVE_ID);

            if (c.moveToFirst()) {
                do {
                    result = c.getInt(iResult);
                } while (c.moveToNext());
            }
        }
        if (c != null) c.close();
        return result;
    }

    /**
     * Class to create cache using SQLite.
     */
    private class DBHelper extends SQLiteOpenHelper {

        final String INSTALLS = "_installRequest";
        final String INSTALLS_ROW_ID= "_id";
        final String INSTALLS_PACKAGE_ID = "_packageID";
        final String INSTALLS_EVENT_URL = "_eventURL";
        final String INSTALLS_CREATIVE_ID = "_creativeID";
        final String INSTALLS_COMPLETE = "_isComplete";

        final String SESSION = "_session";
        final String SESSION_ROW_ID = "_id";
        /**
         * The session and session-time tables both name a column "_createdOn"; they are separate
         * tables, so the names do not clash.
         */
        final String SESSION_START_TIME_STAMP = "_createdOn";

        final String SESSION_TIME = "_sessionTime";
        final String SESSION_TIME_ROW_ID = "_id";
        final String SESSION_TIME_CLASS = "_className";
        public final String SESSION_TIME_DURATION = "_duration";
        public final String SESSION_TIME_LOG = "_createdOn";



        /**
         * Creative id and the completion flag default to 0 when not supplied; insertNewEvent never
         * sets _isComplete.
         */
        public final String DB_CREATE_TABLE_INSTALLS = "create table  "+ INSTALLS +"("
                +INSTALLS_ROW_ID+" integer primary key autoincrement, "
                +INSTALLS_PACKAGE_ID+" text not null, "
                +INSTALLS_EVENT_URL+" text not null, "
                +INSTALLS_CREATIVE_ID+" INTEGER DEFAULT 0, "
                +INSTALLS_COMPLETE+" INTEGER DEFAULT 0);";

        public final String DB_CREATE_TABLE_SESSION = "create table  "+ SESSION +"("
                +SESSION_ROW_ID+" integer primary key autoincrement, "
                +SESSION_START_TIME_STAMP+" text not null);";

        public final String DB_CREATE_TABLE_SESSION_TIME = "create table  "+ SESSION_TIME +"("
                +SESSION_TIME_ROW_ID+" integer primary key autoincrement, "
                +SESSION_TIME_CLASS+" text not null, "
                +SESSION_TIME_DURATION+" INTEGER DEFAULT 0, "
                +SESSION_TIME_LOG+" text not null); ";

        private static final String DB_NAME = "_adHiveDatabase.db";
        /**
         * Raising this runs onUpgrade on existing databases, which drops stored rows before
         * recreating the tables.
         */
        private static final int DB_VERSION = 1;

        public DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DB_CREATE_TABLE_INSTALLS);
            db.execSQL(DB_CREATE_TABLE_SESSION);
            db.execSQL(DB_CREATE_TABLE_SESSION_TIME);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS "+INSTALLS);
            db.execSQL("DROP TABLE IF EXISTS "+SESSION);
            db.execSQL("DROP TABLE IF EXISTS "+SESSION_TIME);
            onCreate(db);
        }
    }


}
