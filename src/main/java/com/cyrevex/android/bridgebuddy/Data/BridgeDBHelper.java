/*
 * Creates and migrates the SQLite database that holds the contract's four tables. SQLiteOpenHelper
 * calls onCreate when the database file is new, which builds every table in its current form. It
 * calls onUpgrade when the stored version is lower, which runs ALTER TABLE and CREATE TABLE steps
 * to bring an older schema forward. Both paths must end with the same tables and columns, so
 * adding a column to onCreate also calls for a new upgrade step and a higher DATABASE_VERSION.
 * dropAllTables wipes the data and rebuilds the schema through onCreate.
 */
package com.cyrevex.android.bridgebuddy.Data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BridgeDBHelper extends SQLiteOpenHelper {

    /**
     * File name of the database in the app's database directory. Changing it opens a new, empty
     * database rather than migrating the old one.
     */
    final static String DATABASE_NAME="Bridge.db";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file. A higher value here runs
     * onUpgrade. A lower value calls onDowngrade, whose default implementation throws, since it is
     * not overridden here.
     */
    public final static int DATABASE_VERSION=10;

    /**
     * Opening is lazy: the file is created or upgraded on the first getReadableDatabase or
     * getWritableDatabase call, not in this constructor.
     */
    public BridgeDBHelper(Context context){
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The four hand columns are the only nullable ones in BOARDS. SQLite accepts the
        // REFERENCES clause naming GAMES even though GAMES is created afterwards, because the
        // target table is not checked at CREATE TABLE time.
        final String CREATE_BOARD_TABLE =
                "CREATE TABLE " + BridgeBoardContract.BoardEntry.TABLE_NAME + " (" +
                        BridgeBoardContract.BoardEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        // foreign key for GAMES table
                        BridgeBoardContract.BoardEntry.COLUMN_GAME_KEY + " INTEGER NOT NULL, " +
                        BridgeBoardContract.BoardEntry.COLUMN_TEAMMATE + " TEXT NOT NULL, " +
                        BridgeBoardContract.BoardEntry.COLUMN_BOARD_CONTRACT_MULTI + " TEXT NOT NULL, " +
                        BridgeBoardContract.BoardEntry.COLUMN_BOARD_RESULT + " INTEGER NOT NULL, " +
                        BridgeBoardContract.BoardEntry.COLUMN_BOARD_CONTRACT_NUMBER + " INTEGER NOT NULL, " +
                        BridgeBoardContract.BoardEntry.COLUMN_BOARD_CONTRACT_SUIT + " TEXT NOT NULL, " +
                        BridgeBoardContract.BoardEntry.COLUMN_BOARD_SELF_SEAT + " TEXT NOT NULL, " +
                        BridgeBoardContract.BoardEntry.COLUMN_BOARD_DEALER + " TEXT NOT NULL, " +
                        BridgeBoardContract.BoardEntry.COLUMN_BOARD_TRICKS + " INTEGER NOT NULL, " +
                        BridgeBoardContract.BoardEntry.COLUMN_COLUMN_TIME + " INTEGER NOT NULL, " +
                        BridgeBoardContract.BoardEntry.COLUMN_BOARD_HAND_ACCESSIBLE + " INTEGER NOT NULL, " +
                        BridgeBoardContract.BoardEntry.COLUMN_BOARD_NORTH_HAND + " TEXT, " +
                        BridgeBoardContract.BoardEntry.COLUMN_BOARD_EAST_HAND + " TEXT, " +
                        BridgeBoardContract.BoardEntry.COLUMN_BOARD_WEST_HAND + " TEXT, " +
                        BridgeBoardContract.BoardEntry.COLUMN_BOARD_SOUTH_HAND + " TEXT, " +
                        BridgeBoardContract.BoardEntry.COLUMN_BOARD_NUMBER + " INTEGER NOT NULL, " +
                        // Set up the game id column as a foreign key to the games table
                        " FOREIGN KEY (" + BridgeBoardContract.BoardEntry.COLUMN_GAME_KEY + ") REFERENCES " +
                        BridgeBoardContract.GameEntry.TABLE_NAME + " (" + BridgeBoardContract.GameEntry._ID + ")" +
                        ");";

        // PLAYER, TEAM_NUMBER, AGAINST_NUMBER, WINNING_RATE, IS_CLUB_GAME and CLUB_CODE may be
        // null. An insert must supply CLUB, BOARD_TOTAL_NUMBER, DATE, BOARDS_PER_ROUND and
        // DEFAULT_SEAT or it fails.
        final String CREATE_GAME_TABLE =
                "CREATE TABLE " + BridgeBoardContract.GameEntry.TABLE_NAME + " (" +
                        BridgeBoardContract.GameEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        BridgeBoardContract.GameEntry.COLUMN_CLUB + " TEXT NOT NULL, " +
                        BridgeBoardContract.GameEntry.COLUMN_BOARD_NUMBER + " INTEGER NOT NULL, " +
                        BridgeBoardContract.GameEntry.COLUMN_DATE + " INTEGER NOT NULL, " +
                        BridgeBoardContract.GameEntry.COLUMN_PLAYER + " TEXT, " +
                        BridgeBoardContract.GameEntry.COLUMN_TEAM_NUMBER + " INTEGER, " +
                        BridgeBoardContract.GameEntry.COLUMN_BOARDS_PER_ROUND + " INTEGER NOT NULL, " +
                        BridgeBoardContract.GameEntry.COLUMN_AGAINST_NUMBER + " INTEGER, " +
                        BridgeBoardContract.GameEntry.COLUMN_WINNING_RATE + " REAL, " +
                        // boolean value.
                        BridgeBoardContract.GameEntry.COLUMN_IS_CLUB_GAME + " INTEGER, " +
                        // club code stored as an INT.
                        BridgeBoardContract.GameEntry.COLUMN_CLUB_CODE + " INTEGER, " +
                        BridgeBoardContract.GameEntry.COLUMN_DEFAULT_SEAT + " INTEGER NOT NULL" +
                        ");";

        // Here CLUB_FREQ is NOT NULL with no default, so inserts into a freshly created database
        // must supply it. A database upgraded through step 9 instead gets the column with DEFAULT
        // 0.
        final String CREATE_CLUB_TABLE =
                "CREATE TABLE " + BridgeBoardContract.ClubEntry.TABLE_NAME + " (" +
                        BridgeBoardContract.ClubEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        BridgeBoardContract.ClubEntry.COLUMN_CLUB_NAME + " TEXT NOT NULL, " +
                        BridgeBoardContract.ClubEntry.COLUMN_CLUB_FREQ + " INTEGER NOT NULL, " +
                        BridgeBoardContract.ClubEntry.COLUMN_CLUB_CODE + " TEXT" +
                        ");";

        // One row per pair result on a board, linked to BOARDS through BOARD_ID. Every result
        // column is nullable text.
        final String CREATE_PAIR_INFO_TABLE =
                "CREATE TABLE " + BridgeBoardContract.ACBLPairsEntry.TABLE_NAME + " (" +
                        BridgeBoardContract.ACBLPairsEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        BridgeBoardContract.ACBLPairsEntry.COLUMN_PAIR_BOARD_ID + " INTEGER NOT NULL, " +
                        BridgeBoardContract.ACBLPairsEntry.COLUMN_CONTRACT + " TEXT, " +
                        BridgeBoardContract.ACBLPairsEntry.COLUMN_BY + " TEXT, " +
                        BridgeBoardContract.ACBLPairsEntry.COLUMN_MADE + " TEXT, " +
                        BridgeBoardContract.ACBLPairsEntry.COLUMN_PAIR_SCORE_NS + " TEXT, " +
                        BridgeBoardContract.ACBLPairsEntry.COLUMN_PAIR_SCORE_EW + " TEXT, " +
                        BridgeBoardContract.ACBLPairsEntry.COLUMN_PAIR_MATCHPOINT_NS + " TEXT, " +
                        BridgeBoardContract.ACBLPairsEntry.COLUMN_PAIR_MATCHPOINT_EW + " TEXT, " +
                        BridgeBoardContract.ACBLPairsEntry.COLUMN_PAIR_OPPONENTS + " TEXT, " +
                        // Set up the board id column as a foreign key to the boards table
                        " FOREIGN KEY (" + BridgeBoardContract.ACBLPairsEntry.COLUMN_PAIR_BOARD_ID
                        + ") REFERENCES " +
                        BridgeBoardContract.BoardEntry.TABLE_NAME + " (" + BridgeBoardContract.BoardEntry._ID + ")" +
                        ");";

        // SQLiteOpenHelper runs onCreate inside a transaction and records the version only if it
        // succeeds, so a failing statement leaves no partial schema behind.
        db.execSQL(CREATE_BOARD_TABLE);
        db.execSQL(CREATE_GAME_TABLE);
        db.execSQL(CREATE_CLUB_TABLE);
        db.execSQL(CREATE_PAIR_INFO_TABLE);
    }

    /**
     * Runs in one transaction together with the version update. If any step throws, the whole
     * upgrade rolls back and is tried again on the next open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step tests oldVersion < N with no else, so a device several versions behind runs
        // every later step in order. From version 5, the steps for 6 to 10 all run; from
        // version 9, only step 10 runs.
        if (oldVersion < 3){
            // SQLite cannot ADD COLUMN a NOT NULL column without a non-null default, so columns
            // are added here as nullable. Existing board rows get COLUMN_TIME 0. ADD COLUMN fails
            // on a column that already exists, which is why each step must run only for versions
            // older than its own.
            db.execSQL("ALTER TABLE "+ BridgeBoardContract.GameEntry.TABLE_NAME + " ADD COLUMN "
                    +BridgeBoardContract.GameEntry.COLUMN_AGAINST_NUMBER + " INTEGER");
            db.execSQL("ALTER TABLE "+ BridgeBoardContract.GameEntry.TABLE_NAME + " ADD COLUMN "
                    +BridgeBoardContract.GameEntry.COLUMN_TEAM_NUMBER + " INTEGER");
            db.execSQL("ALTER TABLE "+ BridgeBoardContract.BoardEntry.TABLE_NAME + " ADD COLUMN "
                    +BridgeBoardContract.BoardEntry.COLUMN_COLUMN_TIME + " INTEGER DEFAULT 0");
        }
        if (oldVersion < 4){
            // Existing games get BOARDS_PER_ROUND 2. On an upgraded database, a later insert that
            // omits the column also gets 2, while a fresh database rejects such an insert.
            db.execSQL("ALTER TABLE "+ BridgeBoardContract.GameEntry.TABLE_NAME + " ADD COLUMN "
                    +BridgeBoardContract.GameEntry.COLUMN_BOARDS_PER_ROUND + " INTEGER DEFAULT 2");
        }
        if (oldVersion < 5){
            db.execSQL("ALTER TABLE "+ BridgeBoardContract.GameEntry.TABLE_NAME + " ADD COLUMN "
                    +BridgeBoardContract.GameEntry.COLUMN_WINNING_RATE + " REAL");
        }
        if (oldVersion < 6){
            // Existing boards get HAND_EXIST 0.
            db.execSQL("ALTER TABLE "+ BridgeBoardContract.BoardEntry.TABLE_NAME + " ADD COLUMN "
                    +BridgeBoardContract.BoardEntry.COLUMN_BOARD_HAND_ACCESSIBLE + " INTEGER DEFAULT 0");
        }
        if (oldVersion < 7){
            // Existing games get IS_CLUB_GAME 1 and the CLUB_CODE default written on the next
            // statement.
            db.execSQL("ALTER TABLE "+ BridgeBoardContract.GameEntry.TABLE_NAME + " ADD COLUMN "
                    +BridgeBoardContract.GameEntry.COLUMN_IS_CLUB_GAME + " INTEGER DEFAULT 1");
            db.execSQL("ALTER TABLE "+ BridgeBoardContract.GameEntry.TABLE_NAME + " ADD COLUMN "
                    +BridgeBoardContract.GameEntry.COLUMN_CLUB_CODE + " INTEGER DEFAULT 200725");
        }
        if (oldVersion < 8){
            // CLUBS is created here without CLUB_FREQ, which step 9 adds next. A database at
            // version 7 runs both steps.
            final String CREATE_CLUB_TABLE =
                    "CREATE TABLE " + BridgeBoardContract.ClubEntry.TABLE_NAME + " (" +
                            BridgeBoardContract.ClubEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                            BridgeBoardContract.ClubEntry.COLUMN_CLUB_NAME + " TEXT NOT NULL, " +
                            BridgeBoardContract.ClubEntry.COLUMN_CLUB_CODE + " INTEGER" +
                            ");";
            db.execSQL(CREATE_CLUB_TABLE);
        }
        if (oldVersion < 9){
            // Existing clubs start with frequency 0, so the descending sort in the club list keeps
            // them in the order the provider returns ties.
            db.execSQL("ALTER TABLE "+ BridgeBoardContract.ClubEntry.TABLE_NAME + " ADD COLUMN "
                    +BridgeBoardContract.ClubEntry.COLUMN_CLUB_FREQ + " INTEGER DEFAULT 0");
        }
        if (oldVersion < 10){
            // The pairs table came with version 10, in the same form as onCreate's.
            final String CREATE_PAIR_INFO_TABLE =
                    "CREATE TABLE " + BridgeBoardContract.ACBLPairsEntry.TABLE_NAME + " (" +
                            BridgeBoardContract.ACBLPairsEntry._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                            BridgeBoardContract.ACBLPairsEntry.COLUMN_PAIR_BOARD_ID + " INTEGER NOT NULL, " +
                            BridgeBoardContract.ACBLPairsEntry.COLUMN_CONTRACT + " TEXT, " +
                            BridgeBoardContract.ACBLPairsEntry.COLUMN_BY + " TEXT, " +
                            BridgeBoardContract.ACBLPairsEntry.COLUMN_MADE + " TEXT, " +
                            BridgeBoardContract.ACBLPairsEntry.COLUMN_PAIR_SCORE_NS + " TEXT, " +
                            BridgeBoardContract.ACBLPairsEntry.COLUMN_PAIR_SCORE_EW + " TEXT, " +
                            BridgeBoardContract.ACBLPairsEntry.COLUMN_PAIR_MATCHPOINT_NS + " TEXT, " +
                            BridgeBoardContract.ACBLPairsEntry.COLUMN_PAIR_MATCHPOINT_EW + " TEXT, " +
                            BridgeBoardContract.ACBLPairsEntry.COLUMN_PAIR_OPPONENTS + " TEXT, " +
                            " FOREIGN KEY (" + BridgeBoardContract.ACBLPairsEntry.COLUMN_PAIR_BOARD_ID
                            + ") REFERENCES " +
                            BridgeBoardContract.BoardEntry.TABLE_NAME + " (" + BridgeBoardContract.BoardEntry._ID + ")" +
                            ");";
            db.execSQL(CREATE_PAIR_INFO_TABLE);
        }
    }

    /**
     * Deletes all data: drops each table if it exists, then recreates the schema with onCreate. IF
     * EXISTS lets it run on a database missing some tables. The stored version is not changed, so
     * later opens do not run onUpgrade.
     */
    public void dropAllTables(SQLiteDatabase sqLiteDatabase){
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+BridgeBoardContract.GameEntry.TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+BridgeBoardContract.BoardEntry.TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+BridgeBoardContract.ClubEntry.TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+BridgeBoardContract.ACBLPairsEntry.TABLE_NAME);
        onCreate(sqLiteDatabase);
    }
}
