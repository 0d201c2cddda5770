/*
 * Defines the content-URI scheme and the table and column names shared by the database helper and
 * the content-resolver queries. Each nested entry class pairs a table name and its columns with
 * builders and getters. The builders append path segments or a query parameter to that entry's
 * CONTENT_URI. The getters read those pieces back by position, so a builder and its getter must
 * agree on the segment index. normalizeDate rounds timestamps to the start of their local day
 * before they go into game URIs.
 */
package com.cyrevex.android.bridgebuddy.Data;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.format.Time;

public class BridgeBoardContract {
    /**
     * Authority of every URI built here. ContentResolver routes such URIs to the provider
     * registered under this string.
     */
    public static final String CONTENT_AUTHORITY = "com.cyrevex.android.bridgebuddy";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Segment 0 of each entry's URIs. Each value matches its entry's TABLE_NAME string.
     */
    public static final String PATH_GAMES = "GAMES";
    public static final String PATH_BOARDS = "BOARDS";
    public static final String PATH_ACBLPAIRS = "ACBL_PAIRS";
    public static final String Path_CLUBS = "CLUBS";

    /**
     * Converts the millis to a Julian day number, using the local zone's offset from GMT at that
     * instant. setJulianDay then moves the time to the start of that day and returns it in millis.
     * So 09:00 and 21:30 on the same local day both give that day's midnight, and every timestamp
     * within one local day normalizes to the same value.
     */
    public static long normalizeDate(long startDate){
        Time time = new Time();
        time.set(startDate);
        int julianDay = Time.getJulianDay(startDate, time.gmtoff);
        return time.setJulianDay(julianDay);
    }

    public static final class GameEntry implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_GAMES).build();

        // Defining CONTENT_TYPE for database table, for querying all the rows in the table.
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + '/' +
                CONTENT_AUTHORITY + '/' + PATH_GAMES;

        // Defining CONTENT_ITEM_TYPE for database table, This will return single row
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + '/' +
                CONTENT_AUTHORITY + '/' + PATH_GAMES;

        // for table name
        public static final String TABLE_NAME="GAMES";

        // for columns
        public static final String COLUMN_CLUB="CLUB";
        public static final String COLUMN_BOARD_NUMBER = "BOARD_TOTAL_NUMBER";
        public static final String COLUMN_DATE = "DATE";
        public static final String COLUMN_PLAYER = "Player";
        public static final String COLUMN_TEAM_NUMBER = "TEAM_NUMBER";
        public static final String COLUMN_BOARDS_PER_ROUND = "BOARDS_PER_ROUND";
        public static final String COLUMN_AGAINST_NUMBER = "AGAINST_NUMBER";
        public static final String COLUMN_WINNING_RATE = "WINING_RATE";
        public static final String COLUMN_IS_CLUB_GAME = "IS_CLUB_GAME";
        public static final String COLUMN_CLUB_CODE = "CLUB_CODE";
        public static final String COLUMN_DEFAULT_SEAT = "DEFAULT_SEAT";

        /**
         * Builds GAMES/<id>; for example, 42 gives GAMES/42, which getGameIDfromUri reads back
         * from segment 1.
         */
        public static Uri buildGameUri(long id){
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
        }

        /**
         * Segment 0 is GAMES. parseLong throws NumberFormatException when segment 1 holds a club
         * name rather than an id.
         */
        public static long getGameIDfromUri(Uri uri){
            return Long.parseLong(uri.getPathSegments().get(1));
        }

        /**
         * Gives GAMES/<club>. appendPath percent-encodes the name and getPathSegments decodes it,
         * so a name with spaces comes back unchanged from getClubSettingFromUri.
         */
        public static Uri buildClub(String ClubName){
            return CONTENT_URI.buildUpon().appendPath(ClubName).build();
        }

        /**
         * Gives GAMES/<club>/<normalized date>. Because the date is rounded by normalizeDate, any
         * time within one day yields the same URI. getClubSettingFromUri reads segment 1 and
         * getDateFromUri reads segment 2.
         */
        public static Uri buildClubWithDate(String ClubName,long date){
            return CONTENT_URI.buildUpon().appendPath(ClubName).appendPath(Long.toString(normalizeDate(date))).build();
        }

        /**
         * Puts the normalized date into a DATE query parameter on the bare GAMES URI rather than
         * into the path. The path then has only one segment, and getEndDateFromUri reads the date
         * back.
         */
        public static Uri buildClubWithEndDate(long startdate){
            return CONTENT_URI.buildUpon().appendQueryParameter(GameEntry.COLUMN_DATE,Long.toString(normalizeDate(startdate)))
                    .build();
        }

        public static String getClubSettingFromUri(Uri uri){
            return uri.getPathSegments().get(1);
        }

        /**
         * Requires a URI from buildClubWithDate. A shorter path makes get(2) throw
         * IndexOutOfBoundsException.
         */
        public static long getDateFromUri(Uri uri){
            return Long.parseLong(uri.getPathSegments().get(2));
        }

        /**
         * Returns 0 when the DATE parameter is absent or empty. A value that is not a number
         * throws NumberFormatException.
         */
        public static long getEndDateFromUri(Uri uri){
            String endDate = uri.getQueryParameter(GameEntry.COLUMN_DATE);
            if (endDate != null && endDate.length() > 0){
                return Long.parseLong(endDate);
            }
            return 0;
        }
    }

    public static final class BoardEntry implements BaseColumns{

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_BOARDS).build();

        // Defining CONTENT_TYPE for database table, for querying all the rows in the table.
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + '/' +
                CONTENT_AUTHORITY + '/' + PATH_BOARDS;

        // Defining CONTENT_ITEM_TYPE for database table, This will return single row
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + '/' +
                CONTENT_AUTHORITY + '/' + PATH_BOARDS;

        // for table name
        public static final String TABLE_NAME="BOARDS";

        // for columns
        public static final String COLUMN_GAME_KEY="GAME_ID";
        public static final String COLUMN_BOARD_DEALER = "DEALER";
        public static final String COLUMN_BOARD_SELF_SEAT = "SELF_SEAT";
        public static final String COLUMN_BOARD_CONTRACT_NUMBER = "CONTRACT_NUMBER";
        public static final String COLUMN_BOARD_CONTRACT_SUIT = "CONTRACT_SUIT";
        public static final String COLUMN_BOARD_CONTRACT_MULTI = "CONTRACT_MULTIPLE";
        public static final String COLUMN_BOARD_RESULT = "BOARD_RESULT";
        public static final String COLUMN_BOARD_TRICKS = "TRICKS";
        public static final String COLUMN_TEAMMATE = "TEAMMATE";
        public static final String COLUMN_COLUMN_TIME = "COLUMN_TIME";
        public static final String COLUMN_BOARD_HAND_ACCESSIBLE = "HAND_EXIST";
        public static final String COLUMN_BOARD_NORTH_HAND = "NORTH_HAND";
        public static final String COLUMN_BOARD_EAST_HAND = "EAST_HAND";
        public static final String COLUMN_BOARD_WEST_HAND = "WEST_HAND";
        public static final String COLUMN_BOARD_SOUTH_HAND = "SOUTH_HAND";
        public static final String COLUMN_BOARD_NUMBER = "BOARD_NUMBER";

        /**
         * Builds BOARDS/<id>, read back by getIDfromUri from segment 1.
         */
        public static Uri buildBoardUri(long id){
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
        }

        /**
         * Builds BOARDS/GAME_ID/<game id>. isGameIDURI tests for the literal GAME_ID segment, and
         * getGameIDfromUri reads the id from segment 2.
         */
        public static Uri buildGameID(long game_id){
            return CONTENT_URI.buildUpon().appendPath(COLUMN_GAME_KEY).appendPath(Long.toString(game_id)).build();
        }

        /**
         * Builds BOARDS/GAME_ID_BOARD_NUM/<game id>/<board number>; for example, game 7 and board
         * 12 give BOARDS/GAME_ID_BOARD_NUM/7/12. getGameIDfromUri gets 7 from segment 2 and
         * getBoardNumberFromUri gets 12 from segment 3.
         */
        public static Uri buildGameIDAndBoardNumber(long game_id,int board_num){
            return CONTENT_URI.buildUpon().appendPath("GAME_ID_BOARD_NUM").appendPath(Long.toString(game_id))
                    .appendPath(Integer.toString(board_num)).build();
        }

        public static long getIDfromUri(Uri uri){
            return Long.parseLong(uri.getPathSegments().get(1));
        }

        /**
         * Works for both URIs built by buildGameID and by buildGameIDAndBoardNumber, since each
         * puts the game id at segment 2.
         */
        public static long getGameIDfromUri(Uri uri){
            return Long.parseLong(uri.getPathSegments().get(2));
        }

        public static int getBoardNumberFromUri(Uri uri){
            return Integer.parseInt(uri.getPathSegments().get(3));
        }

        /**
         * Uses an exact string match, so a GAME_ID_BOARD_NUM URI or a BOARDS/<id> URI returns
         * false. The URI needs at least two segments, or get(1) throws.
         */
        public static boolean isGameIDURI(Uri uri){
            return uri.getPathSegments().get(1).equals(COLUMN_GAME_KEY);
        }
    }

    public static final class ACBLPairsEntry implements BaseColumns{
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_ACBLPAIRS).build();

        // Defining CONTENT_TYPE for database table, for querying all the rows in the table.
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + '/' +
                CONTENT_AUTHORITY + '/' + PATH_ACBLPAIRS;

        // Defining CONTENT_ITEM_TYPE for database table, This will return single row
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + '/' +
                CONTENT_AUTHORITY + '/' + PATH_ACBLPAIRS;

        // for table name
        public static final String TABLE_NAME="ACBL_PAIRS";

        // for columns

        public static final String COLUMN_PAIR_BOARD_ID = "BOARD_ID";
        public static final String COLUMN_CONTRACT = "PAIR_CONTRACT";
        public static final String COLUMN_BY = "PAIR_BY";
        public static final String COLUMN_MADE = "PAIR_MADE";
        public static final String COLUMN_PAIR_SCORE_NS = "PAIR_SCORE_NS";
        public static final String COLUMN_PAIR_SCORE_EW = "PAIR_SCORE_EW";
        public static final String COLUMN_PAIR_MATCHPOINT_NS = "MATCHPOINT_NS";
        public static final String COLUMN_PAIR_MATCHPOINT_EW = "MATCHPOINT_EW";
        public static final String COLUMN_PAIR_OPPONENTS = "PAIR_OPPONENTS";

        /**
         * Builds ACBL_PAIRS/<id>, read back by getIDfromUri from segment 1.
         */
        public static Uri buildACBLPairUri(long id){
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
        }

        /**
         * Builds ACBL_PAIRS/BOARD_ID/<board id>. Segment 1 is the literal BOARD_ID, and
         * getBoardIDfromUri reads the id from segment 2.
         */
        public static Uri buildBoardIDPairUri(long board_id){
            return CONTENT_URI.buildUpon().appendPath(COLUMN_PAIR_BOARD_ID).appendPath(Long.toString(board_id)).build();
        }

        public static long getIDfromUri(Uri uri){
            return Long.parseLong(uri.getPathSegments().get(1));
        }

        public static long getBoardIDfromUri(Uri uri){
            return Long.parseLong(uri.getPathSegments().get(2));
        }
    }

    public static final class ClubEntry implements  BaseColumns{
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(Path_CLUBS).build();

        // Defining CONTENT_TYPE for database table, for querying all the rows in the table.
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + '/' +
                CONTENT_AUTHORITY + '/' + Path_CLUBS;

        // Defining CONTENT_ITEM_TYPE for database table, This will return single row
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + '/' +
                CONTENT_AUTHORITY + '/' + Path_CLUBS;

        // for table name
        public static final String TABLE_NAME="CLUBS";

        public static final String COLUMN_CLUB_NAME = "CLUB_NAME";
        public static final String COLUMN_CLUB_CODE = "CLUB_CODE";
        /**
         * The sort key fillWithMostFrequentClubs orders by, in descending order.
         */
        public static final String COLUMN_CLUB_FREQ = "CLUB_FREQ";

        public static Uri buildClubIDUri(long id){
            return CONTENT_URI.buildUpon().appendPath(Long.toString(id)).build();
        }

        /**
         * getClubIDfromUri and getClubNamefromUri both read segment 1. Whether CLUBS/<x> names an
         * id or a club depends only on which getter the caller picks, and parseLong throws on a
         * name.
         */
        public static long getClubIDfromUri(Uri uri){
            return Long.parseLong(uri.getPathSegments().get(1));
        }

        public static String getClubNamefromUri(Uri uri){
            return uri.getPathSegments().get(1);
        }

        /**
         * Builds CLUBS/<name>, the URI the club text watcher queries on each edit. appendPath
         * encodes the name, so spaces are preserved.
         */
        public static Uri buildClubNameUri(String ClubName){
            return CONTENT_URI.buildUpon().appendPath(ClubName).build();
        }
    }
}
