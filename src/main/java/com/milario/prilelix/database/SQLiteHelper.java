/*
 * Ensures the app's SQLite file exists and matches the expected schema. createDataBase probes for
 * the file with a read-only open. When the file is absent, it lets SQLiteOpenHelper create an
 * empty one and overwrites it with the bundled asset of the same name. When the file is present
 * and one of the checked solution types applies, it runs a ladder of version-gated migration steps
 * through AppVersionBL. The SQLiteOpenHelper callbacks cover the other paths: onCreate runs
 * statements parsed from a SQL asset, and onUpgrade adds tables and seed rows. All file operations
 * share the DB_NAME path.
 */
package com.milario.prilelix.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.milario.prilelix.appversion.bl.AppVersionBL;
import com.milario.prilelix.appversion.model.AppVersionModel;
import com.milario.prilelix.pam.bl.UserAlcoholConsumedLocationbl;
import com.milario.prilelix.utilities.SolutionType;
import com.milario.prilelix.utilities.SqlParser;
import com.milario.dryjanuary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;

/**
 * Provides means to access, copy and update the database if it is needed.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Kept for asset access, the database path and string resources, and to construct the
     * AppVersionBL and UserAlcoholConsumedLocationbl helpers used during migration.
     */
    private Context helperContext = null;
    private final String Tag = "SQLiteHelper";
    /**
     * Names both the bundled asset read by copyDataBase and the file under the context's database
     * directory; the two must stay identical for the copy to land where SQLiteOpenHelper opens.
     */
    private final static String DB_NAME = "prilelix.sqlite";
    /**
     * Schema version handed to SQLiteOpenHelper; when an opened file reports a lower stored
     * version, such as a copied asset built at an older version, onUpgrade runs with the two
     * numbers.
     */
    private final static int DB_VERSION = 3;

    public SQLiteHelper(Context context) {
        // A null factory means the default cursor factory; no file is opened here, only on the
        // first getReadableDatabase or getWritableDatabase call.
        super(context, DB_NAME, null, DB_VERSION);
        helperContext = context;
    }

    /**
     * Reports whether the database file can be opened, which createDataBase treats as already
     * installed. The read-only open does not create a missing file, so an absent file surfaces as
     * a SQLiteException and leaves checkDB null.
     */
    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;

        try {
            checkDB = openReadOnlyDataBase();
        } catch (SQLiteException e) {
            // Database does not exist yet.
        }

        // The probe handle is closed at once so it does not stay open alongside the helper's own
        // connection.
        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * Streams the bundled asset byte for byte over the file at the database path; FileOutputStream
     * truncates any existing file there, so whatever SQLiteOpenHelper just created is replaced
     * entirely.
     */
    private void copyDataBase() throws IOException {
        InputStream fis = helperContext.getAssets().open(DB_NAME);

        // path to the just created empty db
        String outFileName = helperContext.getDatabasePath(DB_NAME).getPath();

        // Open the empty db as the output stream
        OutputStream fos = new FileOutputStream(outFileName);

        // Transfer bytes from the input file to the output file.
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream; a 2500-byte asset is written as chunks of 1024, 1024
        // and 452 bytes before the loop stops.
        while ((length = fis.read(buffer)) > 0) {
            fos.write(buffer, 0, length);
        }

        // Close the streams.
        fos.flush();
        fos.close();
        fis.close();
    }

    private void deleteDataBase() {
        // path to the db
        String dbPath = helperContext.getDatabasePath(DB_NAME).getPath();
        File file = new File(dbPath);
        file.delete();
    }

    public void createDataBase() {

        // An existing file is migrated in place, while a missing one is built from the asset, so
        // user data carries over only on the first path.
        if (checkDataBase()) {
            // Migrations run only when one of these two SolutionType checks holds; for other
            // solution types an existing file is left untouched apart from the final
            // updateAppVersionIfNeeded call.
            if (SolutionType.isQS() ||
                    SolutionType.isClinical()) {
                //update if necessary
                AppVersionBL appVersionBL = new AppVersionBL(helperContext);
                // Each block in this ladder compares the stored version, re-read by getAppVersion
                // rather than cached, against a float threshold, applies its changes, then records
                // a version with insertAppVersion. Thresholds ascend, so a file at 6.2 skips every
                // block up to and including 6.2f (6.2f < 6.2f is false) and runs from 6.21f on.
                // New steps belong at the end with a higher threshold.
                if (appVersionBL.getAppVersion() < 4.1361f) {

                    new UserAlcoholConsumedLocationbl(helperContext).insertlocationObtainedSrc(
                            0, "others");
                    new UserAlcoholConsumedLocationbl(helperContext).insertlocationObtainedSrc(
                            5, "unknown");

                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("4.1.3.61");
                    appVersionModel.setVersion(4.1361f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }

                if (appVersionBL.getAppVersion() < 4.1362f) {
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("4.1.3.62");
                    appVersionModel.setVersion(4.1362f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }

                if (appVersionBL.getAppVersion() < 5.1f) {
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("5.1");
                    appVersionModel.setVersion(5.1f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }

                if (appVersionBL.getAppVersion() < 6.0f) {
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.0");
                    appVersionModel.setVersion(6.0f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                    appVersionBL.createBACTable();
                    appVersionBL.createIceHistoryTable();
                }

                if (appVersionBL.getAppVersion() < 6.171f) {
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.1.7.1");
                    appVersionModel.setVersion(6.171f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }

                if (appVersionBL.getAppVersion() < 6.172f) {
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.1.7.2");
                    appVersionModel.setVersion(6.172f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }

                if (appVersionBL.getAppVersion() < 6.173f) {
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.1.7.3");
                    appVersionModel.setVersion(6.173f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                    // The table is created before insertToBiUserResponseHistoryTable fills it;
                    // reversing these two calls would insert into a table that does not exist yet.
                    appVersionBL.createBiUserResponseHistoryTable();
                    appVersionBL.insertToBiUserResponseHistoryTable();
                }

                if (appVersionBL.getAppVersion() < 6.174f) {
                    // In this block the data changes run before the version row is inserted, so if
                    // one of them throws, no version is recorded and the block is attempted again
                    // on the next createDataBase call.
                    appVersionBL.insertBrandy();
                    appVersionBL.addDidNotDrinkColInAlcometer();
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.1.7.4");
                    appVersionModel.setVersion(6.174f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }

                if (appVersionBL.getAppVersion() < 6.176f) {
                    appVersionBL.addArchiveInUserEmotionTable();
                    appVersionBL.addArchiveAndUUIDInEmergencyContacts();
                    appVersionBL.syncExistedEmergencyContacts();
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.1.7.6");
                    appVersionModel.setVersion(6.176f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }

                if (appVersionBL.getAppVersion() < 6.178f) {
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.1.7.8");
                    appVersionModel.setVersion(6.178f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }

                if (appVersionBL.getAppVersion() < 6.184f) {
                    // createQuickAdd must precede insertQuickAdd, which fills the table it
                    // creates; the version row again comes last.
                    appVersionBL.createQuickAdd();
                    appVersionBL.insertQuickAdd();
                    appVersionBL.addQuickAddDrinkUUIDinUACTable();
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.1.8.4");
                    appVersionModel.setVersion(6.184f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }

                if (appVersionBL.getAppVersion() < 6.185f) {
                    appVersionBL.addCountryCodeAndCitiesID();
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.1.8.5");
                    appVersionModel.setVersion(6.185f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }

                if (appVersionBL.getAppVersion() < 6.196f) {
                    appVersionBL.insertCategoryAll();
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.1.9.6");
                    appVersionModel.setVersion(6.196f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }

                if (appVersionBL.getAppVersion() < 6.1961f) {
                    appVersionBL.updateDrinkNameInCamelCase();
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.1.9.6.1");
                    appVersionModel.setVersion(6.1961f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }

                if (appVersionBL.getAppVersion() < 6.2f) {
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.2.0");
                    appVersionModel.setVersion(6.2f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }

                if (appVersionBL.getAppVersion() < 6.21f) {
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.2.1");
                    appVersionModel.setVersion(6.21f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }

                if (appVersionBL.getAppVersion() < 6.22f) {
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.2.2");
                    appVersionModel.setVersion(6.22f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }

                if (appVersionBL.getAppVersion() < 6.222f) {
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.2.2.2");
                    appVersionModel.setVersion(6.222f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }

                if (appVersionBL.getAppVersion() < 6.232f) {
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.2.2.2");
                    appVersionModel.setVersion(6.232f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }

                if (appVersionBL.getAppVersion() < 6.233f) {
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.2.2.3");
                    appVersionModel.setVersion(6.233f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }

                if (appVersionBL.getAppVersion() < 6.3f) {
                    appVersionBL.createUserSocialPrivacySettings();
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.3");
                    appVersionModel.setVersion(6.3f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }
                if (appVersionBL.getAppVersion() < 6.41f) {
                    // createBacLimit runs before insertBacLimit, the same create-then-fill order
                    // as the other table-adding steps.
                    appVersionBL.createBacLimit();
                    appVersionBL.insertBacLimit();
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.41");
                    appVersionModel.setVersion(6.41f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }
                if (appVersionBL.getAppVersion() < 6.42f) {
                    appVersionBL.alterDrinksTable();
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName("6.42");
                    appVersionModel.setVersion(6.42f);
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }
                // Unlike earlier blocks, this last step records the version named by the
                // app_version string resource, parsed with Float.parseFloat, so a resource that is
                // not a decimal number throws NumberFormatException. If that resource parses below
                // 6.421, this condition stays true and the block runs again on every call.
                if (appVersionBL.getAppVersion() < 6.421f) {
                    appVersionBL.inserUpdateDrinksTable();
                    AppVersionModel appVersionModel = new AppVersionModel();
                    appVersionModel.setName(helperContext.getResources().getString(R.string.app_version));
                    appVersionModel.setVersion(Float.parseFloat(helperContext.getResources().getString(R.string.app_version)));
                    appVersionModel.setUpdated_date(new Date());
                    appVersionBL.insertAppVersion(appVersionModel);
                }
            }

        } else {
            //By getting this database we are creating our database.
            this.getReadableDatabase();
            this.close();

            try {
                //copy database from the assets folder to the app's databases directory
                copyDataBase();
            } catch (IOException e) {
                // The IOException is rethrown as an unchecked Error, which is why createDataBase
                // declares no checked exception; callers see a failed copy as a crash rather than
                // as a return value.
                throw new Error("Error copying database");
            }
        }
        // Runs after both branches, whether the file was migrated or freshly copied.
        AppVersionBL appVersionBL = new AppVersionBL(helperContext);
        appVersionBL.getAppVersion();
        appVersionBL.updateAppVersionIfNeeded();
    }

    public Cursor fetchAllField(Context context) throws IOException {
        String[] COLUMNS = new String[]{"mood_sub_category", "sleep_sub_category"};
        SQLiteDatabase sqlDb = new SQLiteDataSource(context).openWritableDatabase();
        Cursor cursor = sqlDb.query("user_sleep_and_mood", COLUMNS, null, null, null, null, null);
        cursor.close();
        sqlDb.close();
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Statements come from a separate asset, prilelix_dump.sql, not from the DB_NAME file.
            // This runs only when SQLiteOpenHelper finds no schema version, such as the empty file
            // created in createDataBase's else branch, whose contents copyDataBase then replaces.
            List<String> parsedSql = SqlParser.parseSqlFile("prilelix_dump.sql",
                    helperContext.getAssets());

            for (String statement : parsedSql) {
                try {
                    db.execSQL(statement);
                } catch (Exception e1) {
                    // Statements that fail are skipped.
                }
            }
        } catch (IOException e) {
            // If the asset cannot be read, the trace is printed and onCreate returns with no
            // statements executed, so SQLiteOpenHelper still marks the file as created at
            // DB_VERSION.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both numbers come from SQLiteOpenHelper: oldVersion is the file's stored version and
        // newVersion is DB_VERSION (3). The steps are not keyed to oldVersion, so upgrading from 1
        // or from 2 runs the same table creation and seeding.
        if (newVersion > oldVersion) {
            // Tables come first because insertNewRecords writes into
            // preferred_daily_reminder_timings, which createNewTables provides when it is missing.
            createNewTables(db);
            insertNewRecords(db);
        }
    }

    /**
     * Opens the helper's database file for DB_NAME read-only. It throws
     * SQLiteException when the file is missing, and checkDataBase relies on that. The path must
     * match the one copyDataBase writes to.
     */
    public SQLiteDatabase openReadOnlyDataBase() {

        // Try to open the database.
        final String inFileName = helperContext.getDatabasePath(DB_NAME).getPath();

        // Opened directly rather than through the helper, so the caller owns this handle and must
        // close it, as checkDataBase does.
        SQLiteDatabase checkDB = SQLiteDatabase.openDatabase(inFileName, null,
                SQLiteDatabase.OPEN_READONLY);

        return checkDB;
    }

    /**
     * Every statement uses IF NOT EXISTS, so tables already present in the copied asset keep their
     * existing columns and data, and a changed column list here has no effect on such files.
     */
    private void createNewTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS articles (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT," +
                "description TEXT," +
                "content TEXT," +
                "category TEXT," +
                "image TEXT," +
                "premium INTEGER," +
                "uuid TEXT," +
                "archived INTEGER DEFAULT 0," +
                "createdDate TEXT," +
                "updatedDate TEXT," +
                "shouldSync INTEGER" +
                ");");

        db.execSQL("CREATE TABLE IF NOT EXISTS newsfeeds (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "description TEXT," +
                "content TEXT," +
                "image TEXT," +
                "uuid TEXT," +
                "archived INTEGER DEFAULT 0," +
                "createdDate TEXT," +
                "updatedDate TEXT," +
                "shouldSync INTEGER" +
                ");");


        // The six drink-count columns default to 0, so a row inserted with only some counts still
        // holds numbers in the rest.
        db.execSQL("CREATE TABLE IF NOT EXISTS impact_calculator (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "beer INTEGER DEFAULT 0," +
                "stdWine INTEGER DEFAULT 0," +
                "largeWine INTEGER DEFAULT 0," +
                "bottleWine INTEGER DEFAULT 0," +
                "spirits INTEGER DEFAULT 0," +
                "alcopops INTEGER DEFAULT 0," +
                "createdDate TEXT," +
                "updatedDate INTEGER," +
                "uuid TEXT," +
                "archived INTEGER," +
                "shouldSync INTEGER," +
                "units NUMERIC," +
                "cost NUMERIC," +
                "calories NUMERIC" +
                ");");

        // Column order here defines the positional VALUES used by insertNewRecords: id, day, time,
        // enabled, archived, uuid, createdDate, updatedDate, shouldSync.
        db.execSQL("CREATE TABLE IF NOT EXISTS preferred_daily_reminder_timings (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "day TEXT, " +
                "time TEXT, " +
                "enabled INTEGER, " +
                "archived INTEGER DEFAULT 0, " +
                "uuid TEXT UNIQUE, " +
                "createdDate TEXT, " +
                "updatedDate INTEGER, " +
                "shouldSync INTEGER DEFAULT 0);");

        // When an insert omits them, sleep_category defaults to 1 and mood_category defaults to 2.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_sleep_and_mood (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "sleep_category INTEGER DEFAULT 1, " +
                "mood_category INTEGER DEFAULT 2, " +
                "sleep_sub_category INTEGER, " +
                "mood_sub_category INTEGER, " +
                "note TEXT, " +
                "created_date TEXT, " +
                "updated_date TEXT, " +
                "emotion_uuid TEXT, " +
                "archived BOOLEAN, " +
                "shouldSync BOOLEAN" +
                ");");

        // The currency schema comes from the public static createCurrencyTable string rather than
        // being written inline.
        db.execSQL(createCurrencyTable);
    }

    /**
     * Seeds one enabled, unarchived, unsynced reminder per weekday, with id and uuid both set to
     * the day's position, from 1 for Monday to 7 for Sunday. The time column holds a full
     * timestamp string: weekdays use 08:30 and weekends 10:00. Because id is the primary key and
     * uuid is UNIQUE, these inserts throw if the rows already exist, so this method expects a
     * table without them.
     */
    private void insertNewRecords(SQLiteDatabase db) {
        db.execSQL("INSERT INTO preferred_daily_reminder_timings VALUES " +
                "(1,'Monday','2017-01-30T08:30:00+0000',1,0,'1','2017-01-30T08:30:00+0000','2017-01-30T08:30:00+0000',0);");
        db.execSQL("INSERT INTO preferred_daily_reminder_timings VALUES " +
                "(2,'Tuesday','2017-01-30T08:30:00+0000',1,0,'2','2017-01-30T08:30:00+0000','2017-01-30T08:30:00+0000',0);");
        db.execSQL("INSERT INTO preferred_daily_reminder_timings VALUES " +
                "(3,'Wednesday','2017-01-30T08:30:00+0000',1,0,'3','2017-01-30T08:30:00+0000','2017-01-30T08:30:00+0000',0);");
        db.execSQL("INSERT INTO preferred_daily_reminder_timings VALUES " +
                "(4,'Thursday','2017-01-30T08:30:00+0000',1,0,'4','2017-01-30T08:30:00+0000','2017-01-30T08:30:00+0000',0);");
        db.execSQL("INSERT INTO preferred_daily_reminder_timings VALUES " +
                "(5,'Friday','2017-01-30T08:30:00+0000',1,0,'5','2017-01-30T08:30:00+0000','2017-01-30T08:30:00+0000',0);");
        db.execSQL("INSERT INTO preferred_daily_reminder_timings VALUES " +
                "(6,'Saturday','2017-01-30T10:00:00+0000',1,0,'6','2017-01-30T10:00:00+0000','2017-01-30T10:00:00+0000',0);");
        db.execSQL("INSERT INTO preferred_daily_reminder_timings VALUES " +
                "(7,'Sunday','2017-01-30T10:00:00+0000',1,0,'7','2017-01-30T10:00:00+0000','2017-01-30T10:00:00+0000',0);");
    }

    /**
     * Shared CREATE statement for the currency table, run by createNewTables. UNIQUE (abbr) allows
     * one row per abbreviation. SQLite does not enforce VARCHAR lengths, so the 3 and 5 limits go
     * unchecked on insert. CURRENT_TIMESTAMP fills both dates in UTC as text when an insert omits
     * them.
     */
    public static String createCurrencyTable = "CREATE TABLE IF NOT EXISTS currency (" +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "c_id INTEGER NOT NULL, " +
            "name VARCHAR(50) NOT NULL, " +
            "abbr VARCHAR(3) NOT NULL, " +
            "symbol VARCHAR(5) NOT NULL, " +
            "direct_conversion NUMERIC NOT NULL, " +
            "reverse_conversion NUMERIC NOT NULL, " +
            "created_date DATETIME DEFAULT CURRENT_TIMESTAMP," +
            "updated_date DATETIME DEFAULT CURRENT_TIMESTAMP, " +
            "archived INTEGER DEFAULT 0, " +
            "UNIQUE(id), " +
            "UNIQUE (abbr));";


}
