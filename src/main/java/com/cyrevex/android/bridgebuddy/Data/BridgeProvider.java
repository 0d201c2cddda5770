/*
 * Serves a SQLite database of games, boards, clubs and ACBL pairs through Android's
 * ContentProvider interface. Each of query, insert, bulkInsert, update, delete and getType turns
 * the incoming URI into an integer code with the matcher from buildUriMatcher. It then switches on
 * that code to choose a table, a join builder or a fixed selection, binding any id parsed from the
 * URI as a ? argument. onCreate must run first, because it creates the BridgeDBHelper that every
 * call asks for a readable or writable database. Writes send change notifications on the request
 * URI, and deleting a game's boards first removes each board's pairs by calling delete again.
 */
package com.cyrevex.android.bridgebuddy.Data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

/**
 * Each public entry point starts by mapping the URI to one of the codes below. A code that a given
 * method does not handle ends in UnsupportedOperationException, except in bulkInsert, which hands
 * it to the base class.
 */
public class BridgeProvider extends ContentProvider {


    /**
     * Created in onCreate and used by every read and write; each call asks it for a readable or
     * writable database rather than keeping one in a field.
     */
    private BridgeDBHelper mBridgeDBHelper;

    private final String LOG_TAG="BridgeProvider";

    /**
     * Match codes: the hundreds digit picks the table (1 games, 2 boards, 3 clubs, 4 pairs). The
     * x00 code is the whole table, and the others narrow it by row id or by a parent key taken
     * from the URI path.
     */
    static final int GAME  = 100;
    static final int GAME_WITH_ID=101;
    static final int GAME_WITH_CLUB=102;
    static final int GAME_WITH_CLUB_AND_DATE=103;
    static final int BOARD =200;
    static final int BOARD_WITH_ID=201;
    static final int BOARD_WITH_GAME_ID=202;
    static final int BOARD_WITH_GAME_ID_AND_BOARD_NUM=203;

    static final int CLUB=300;
    static final int CLUB_WITH_ID=301;
    static final int CLUB_WITH_NAME = 302;

    static final int ACBL_PAIR = 400;
    static final int ACBL_PAIR_WITH_ID = 401;
    static final int ACBL_PAIR_WITH_BOARD_ID = 402;

    /**
     * Static and configured once at class load, so all provider instances share these builders.
     * Only their table expression is fixed; each query call supplies its own projection, selection
     * and order.
     */
    private static final SQLiteQueryBuilder sBoardByGameQueryBuilder;

    static{
        sBoardByGameQueryBuilder = new SQLiteQueryBuilder();

        //Join the Game and the Boards Table
        sBoardByGameQueryBuilder.setTables(
                "BOARDS INNER JOIN GAMES ON BOARDS.GAME_ID = GAMES._id"
        );
    }
    private static final SQLiteQueryBuilder sGameQueryBuilder;

    static{
        sGameQueryBuilder = new SQLiteQueryBuilder();

        //query the games table only
        sGameQueryBuilder.setTables(
                "GAMES"
        );
    }

    /**
     * Joining pairs to BOARDS returns a pair only when its BOARD_ID names an existing board and
     * makes board columns projectable. Columns present in both tables, such as _id, have to be
     * qualified in projections.
     */
    private static final SQLiteQueryBuilder sPairsByBoardQueryBuilder;

    static{
        sPairsByBoardQueryBuilder = new SQLiteQueryBuilder();

        //join acbl pair and boards table
        sPairsByBoardQueryBuilder.setTables(
                "ACBL_PAIRS INNER JOIN BOARDS ON ACBL_PAIRS.BOARD_ID = BOARDS._id"
        );
    }

    /**
     * Selection templates: each ? is bound by position from an args array built beside it, so the
     * count of ? must equal that array's length. The trailing space here is needed because the
     * overloaded getBoardByGameID appends "AND " directly after it.
     */
    private static final String mBoardGameIdSelection=
            "BOARDS.GAME_ID =? ";

    private static final String mGameIdSelection =
            "GAMES._id =? ";

    private static final String mClubSelection =
            "GAMES.CLUB =? ";


    private static final String mEndDateSelection =
            "GAMES.DATE <=? ";

    private static final String mClubAndDateSelection =
            "GAMES.CLUB =? AND DATE =? ";

    private static final String mClubIDSelection =
            "CLUBS._id =? ";

    private static final String mBoardIdSelection =
            "BOARDS._id =? ";

    /**
     * Two placeholders, bound in order as game id then board number; used both by the board lookup
     * query and by the update of a single board.
     */
    private static final String mGameIDAndBoardNumSelection =
            "BOARDS.GAME_ID =? AND BOARDS.BOARD_NUMBER =? ";

    private static final String mACBLPairIDSelection =
            "ACBL_PAIRS._id =? ";

    private static final String mACBLPairBoardIDSelection =
            "ACBL_PAIRS.BOARD_ID =? ";

    /**
     * Lists the boards of the game whose id is parsed from the URI, going through the BOARDS-GAMES
     * join, so a board whose GAME_ID has no matching game row is left out. query routes here only
     * when the caller's selection is null.
     */
    private Cursor getBoardByGameID(Uri uri, String[] projection, String sortOrder){
        long Game_ID=BridgeBoardContract.BoardEntry.getGameIDfromUri(uri);
        String selection = mBoardGameIdSelection;
        String[] selectionArgs = new String[]{Long.toString(Game_ID)};
        return sBoardByGameQueryBuilder.query(mBridgeDBHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );
    }

    /**
     * Narrows the game's boards further with the caller's selection: the game filter is prefixed
     * with AND, and its argument goes first so it binds to the first ?. Example: game 7 with
     * selection "BOARDS.BOARD_NUMBER > ?" and args {"3"} gives "BOARDS.GAME_ID =? AND
     * BOARDS.BOARD_NUMBER > ?" bound to {"7","3"}.
     */
    private Cursor getBoardByGameID(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        long Game_ID=BridgeBoardContract.BoardEntry.getGameIDfromUri(uri);
        String mSelection = mBoardGameIdSelection + "AND " + selection;
        // One slot more than the caller's arguments. With null args the array has length 1, the
        // copy loop does not run, and the caller's selection must then contain no ?.
        String[] mSelectionArgs = new String[(selectionArgs == null ? 0 : selectionArgs.length)+1];

        mSelectionArgs[0] = String.valueOf(Game_ID);
        // Shifts every caller argument one place right so that index 0 stays reserved for the game
        // id.
        for(int i=1; i < mSelectionArgs.length ; i++)
        {
            mSelectionArgs[i] = selectionArgs[i-1];
        }

        return sBoardByGameQueryBuilder.query(mBridgeDBHelper.getReadableDatabase(),
                projection,
                mSelection,
                mSelectionArgs,
                null,
                null,
                sortOrder
        );
    }

    /**
     * Reads the CLUBS table directly, without a builder, filtering on the club id parsed from the
     * URI.
     */
    private Cursor getClubBYClubId(Uri uri, String[] projection, String sortOrder){
        long Club_ID=BridgeBoardContract.ClubEntry.getClubIDfromUri(uri);
        String selection = mClubIDSelection;
        String[] selectionArgs = new String[]{Long.toString(Club_ID)};
        return mBridgeDBHelper.getReadableDatabase().query(
                "CLUBS",
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );
    }

    /**
     * Uses the BOARDS-GAMES join even for a single board, so game columns can be projected
     * alongside it; the board comes back only if its game row exists.
     */
    private Cursor getBoardByBoardId(Uri uri, String[] projection, String sortOrder){
        long Board_ID=BridgeBoardContract.BoardEntry.getIDfromUri(uri);
        String selection = mBoardIdSelection;
        String[] selectionArgs = new String[]{Long.toString(Board_ID)};

        return sBoardByGameQueryBuilder.query(mBridgeDBHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

    }

    /**
     * This code's URI pattern ends in two numeric segments, and the contract helpers parse the
     * game id and the board number from the URI. For game 7 and board 3 the bound arguments are
     * {"7","3"}.
     */
    private Cursor getBoardByGameIDAndBoardNumber(Uri uri, String[] projection, String sortOrder){
        long Game_ID=BridgeBoardContract.BoardEntry.getGameIDfromUri(uri);
        int Board_Num=BridgeBoardContract.BoardEntry.getBoardNumberFromUri(uri);
        String selection = mGameIDAndBoardNumSelection;
        String[] selectionArgs = new String[]{Long.toString(Game_ID),
                Integer.toString(Board_Num)};
        return sBoardByGameQueryBuilder.query(mBridgeDBHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );
    }

    /**
     * Lists the pairs of one board through the pairs-boards join, binding the board id read from
     * the URI; the id is logged on each call.
     */
    private Cursor getPairsByBoardID(Uri uri, String[] projection, String sortOrder){
        long board_ID =BridgeBoardContract.ACBLPairsEntry.getBoardIDfromUri(uri);
        Log.d(LOG_TAG, "The board id is " + board_ID);
        String selection = mACBLPairBoardIDSelection;
        String[] selectionArgs = new String[]{Long.toString(board_ID)};

        return sPairsByBoardQueryBuilder.query(mBridgeDBHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
    }

    /**
     * Fetches one pair by its own id, still through the join, so board columns can be projected
     * and a pair whose board row is missing yields an empty cursor.
     */
    private Cursor getPairsByID(Uri uri, String[] projection, String sortOrder){
        long id = BridgeBoardContract.ACBLPairsEntry.getIDfromUri(uri);
        String selection = mACBLPairIDSelection;
        String[] selectionArgs = new String[]{Long.toString(id)};

        return sPairsByBoardQueryBuilder.query(mBridgeDBHelper.getReadableDatabase(),
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
    }
    /**Create the uri matcher
     *
     */
    private UriMatcher sUriMatcher = buildUriMatcher();

    /**
     * Routes a read by match code. Whole-table codes pass the caller's projection, selection, args
     * and order straight through, and id codes bind the id from the URI in place of the caller's
     * selection. The club-name code ignores all caller arguments, and the caller is responsible
     * for closing the returned cursor.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor retCursor;
        long EndDate;

        switch (sUriMatcher.match(uri)){

            case GAME:
                 // A nonzero end date in the URI replaces the caller's selection and args with a
                 // DATE upper bound; for example, an end date of 1500 becomes "GAMES.DATE <=? "
                 // bound to {"1500"}. Zero means no date limit, and the caller's filter is used as
                 // given.
                 EndDate = BridgeBoardContract.GameEntry.getEndDateFromUri(uri);
                 if(EndDate == 0) {
                     retCursor = mBridgeDBHelper.getReadableDatabase().query(
                             "GAMES",
                             projection,
                             selection,
                             selectionArgs,
                             null,
                             null,
                             sortOrder
                     );
                 }

                 else{
                    String[] mSelectionArgs = new String[]{Long.toString(EndDate)};
                    selection = mEndDateSelection;

                     retCursor = mBridgeDBHelper.getReadableDatabase().query(
                             "GAMES",
                             projection,
                             selection,
                             mSelectionArgs,
                             null,
                             null,
                             sortOrder
                     );
                 }

                 break;
            // A single-table query, so the unqualified _id is unambiguous here.
            case GAME_WITH_ID:
                 retCursor = mBridgeDBHelper.getReadableDatabase().query(
                         "GAMES",
                         projection,
                         "_id =? ",
                         new String[] {String.valueOf(BridgeBoardContract.GameEntry.getGameIDfromUri(uri))},
                         null,
                         null,
                         sortOrder
                 );
                 break;
            case BOARD:
                 retCursor =mBridgeDBHelper.getReadableDatabase().query(
                         "BOARDS",
                         projection,
                         selection,
                         selectionArgs,
                         null,
                         null,
                         sortOrder
                 );
                 break;
            case BOARD_WITH_ID:
                retCursor = getBoardByBoardId(uri, projection, sortOrder);
                 break;
            case BOARD_WITH_GAME_ID:
                // A null selection picks the plain game filter, in which case any selectionArgs
                // passed are not used. Otherwise the caller's selection and args are ANDed onto
                // the game filter.
                retCursor = (selection == null)? getBoardByGameID(uri,projection,sortOrder):
                        getBoardByGameID(uri, projection, selection, selectionArgs, sortOrder);
                 break;
            case BOARD_WITH_GAME_ID_AND_BOARD_NUM:
                retCursor = getBoardByGameIDAndBoardNumber(uri, projection, sortOrder);
                break;
            case CLUB:
                 retCursor = mBridgeDBHelper.getReadableDatabase().query(
                         "CLUBS",
                         projection,
                         selection,
                         selectionArgs,
                         null,
                         null,
                         sortOrder
                 );
                 break;
            case CLUB_WITH_ID:
                retCursor = getClubBYClubId(uri, projection, sortOrder);
                break;
            case CLUB_WITH_NAME:
                // Finds clubs whose name contains the text from the URI, in descending name order;
                // for example, "Oak" is bound as "%Oak%". A % or _ inside the name also acts as a
                // LIKE wildcard, and projection, selection and sortOrder are not used, so every
                // column is returned.
                String ClubName = BridgeBoardContract.ClubEntry.getClubNamefromUri(uri);
                // the club name is passed as an argument, not spliced into the SQL
                String sql = "SELECT * FROM CLUBS" +
                        " WHERE CLUB_NAME" +
                        " LIKE ? ORDER BY CLUB_NAME" +
                        " DESC";
                // Offset 0 with a count of 5 caps the result at the first five matching rows.
                sql += " LIMIT 0,5";
                retCursor = mBridgeDBHelper.getReadableDatabase().rawQuery(sql, new String[]{"%" + ClubName + "%"});
                break;
            case ACBL_PAIR:
                retCursor = mBridgeDBHelper.getReadableDatabase().query(
                        "ACBL_PAIRS",
                        projection,
                        selection,
                        selectionArgs,
                        null,
                        null,
                        sortOrder
                );
                break;
            case ACBL_PAIR_WITH_ID:
                retCursor=getPairsByID(uri, projection, sortOrder);
                break;
            case ACBL_PAIR_WITH_BOARD_ID:
                Log.d(LOG_TAG, uri.toString());
                retCursor =getPairsByBoardID(uri, projection ,sortOrder);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return retCursor;
    }

    /**
     * Deletes by match code on the writable database. Whole-table codes use the caller's
     * selection, while id codes build their own and ignore it. Observers of the request URI are
     * notified only when at least one row went away.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mBridgeDBHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int rowsDeleted;

        switch (match){
            case GAME:
                rowsDeleted = db.delete(
                        "GAMES",
                        selection,
                        selectionArgs
                );
                break;
            case GAME_WITH_ID:
                rowsDeleted = db.delete(
                        "GAMES",
                        "GAMES._id =? ",
                        new String[]{String.valueOf(BridgeBoardContract.GameEntry.getGameIDfromUri(uri))}

                );
                break;
            case BOARD:
                rowsDeleted = db.delete(
                        "BOARDS",
                        selection,
                        selectionArgs
                );
                break;
            case BOARD_WITH_ID:
                rowsDeleted = db.delete(
                        "BOARDS",
                        "BOARDS._id =? ",
                        new String[]{String.valueOf(BridgeBoardContract.BoardEntry.getIDfromUri(uri))}
                );
                break;
            case BOARD_WITH_GAME_ID:
                // remove the pairs of every board of the game before the boards themselves
                final String[] projection = new String[] {"BOARDS._id"};
                // Reuses query on the same URI with a null selection, so the plain game filter
                // applies. The column is qualified because the join carries an _id from both
                // BOARDS and GAMES.
                Cursor c = query(uri, projection, null, null, null);
                if (c.moveToFirst())
                {
                    do {
                        long boardId =c.getLong(0);
                        Uri acblURI = BridgeBoardContract.ACBLPairsEntry.buildBoardIDPairUri(boardId);
                        // Each nested call re-enters this method with a per-board pairs URI,
                        // removing that board's pairs and sending its own notification when rows
                        // were deleted.
                        int rows = delete(acblURI, null, null);
                        Log.d(LOG_TAG, rows + " pairs has been deleted" );
                    }while(c.moveToNext());
                }
                // Closed once every board id has been read; the board rows are deleted afterwards
                // without the cursor.
                c.close();
                // The returned count covers boards only; the pairs removed in the loop above are
                // not added to it.
                rowsDeleted = db.delete(
                        "BOARDS",
                        "BOARDS.GAME_ID =? ",
                        new String[]{String.valueOf(BridgeBoardContract.BoardEntry.getGameIDfromUri(uri))}
                );
                break;
            case CLUB:
                rowsDeleted = db.delete(
                        "CLUBS",
                        selection,
                        selectionArgs
                );
                break;
            case CLUB_WITH_ID:
                rowsDeleted = db.delete(
                        "CLUBS",
                        "CLUBS._id =? ",
                        new String[]{String.valueOf(BridgeBoardContract.ClubEntry.getClubIDfromUri(uri))}
                );
                break;
            case ACBL_PAIR:
                rowsDeleted =db.delete(
                        "ACBL_PAIRS",
                        selection,
                        selectionArgs
                );
                break;
            case ACBL_PAIR_WITH_ID:
                rowsDeleted =db.delete(
                        "ACBL_PAIRS",
                        "ACBL_PAIRS._id =? ",
                        new String[]{String.valueOf(BridgeBoardContract.ACBLPairsEntry.getIDfromUri(uri))}
                );
                break;
            case ACBL_PAIR_WITH_BOARD_ID:
                rowsDeleted =db.delete(
                        "ACBL_PAIRS",
                        "ACBL_PAIRS.BOARD_ID =? ",
                        new String[]{String.valueOf(BridgeBoardContract.ACBLPairsEntry.getBoardIDfromUri(uri))}
                );
                break;
            default:
                throw new UnsupportedOperationException("Cannot delete this uri: " + uri);
        }
        // A zero count, such as an id that matched nothing, sends no notification.
        if(rowsDeleted != 0 ){
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    /**
     * Only whole-table codes accept inserts. The new row's id is turned into an item URI by that
     * table's contract helper.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mBridgeDBHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri returnUri;
        long _id;
        switch (match){
            case GAME:
                _id = db.insert("GAMES", null, values);
                // SQLiteDatabase.insert returns -1 on failure, and this check treats 0 as failure
                // too. Failure throws SQLException instead of returning null, so a returned URI
                // always names a newly inserted row.
                if (_id > 0)
                    returnUri = BridgeBoardContract.GameEntry.buildGameUri(_id);
                else
                    throw new SQLException("Invalid uri: " + uri);
                break;
            case BOARD:
                _id = db.insert("BOARDS", null, values);
                if (_id >0)
                    returnUri = BridgeBoardContract.BoardEntry.buildBoardUri(_id);
                else
                    throw new SQLException("Invalid uri: " + uri);
                break;
            case CLUB:
                _id = db.insert("CLUBS", null, values);
                if (_id >0)
                    returnUri = BridgeBoardContract.ClubEntry.buildClubIDUri(_id);
                else
                    throw new SQLException("Invalid uri: " + uri);
                break;
            case ACBL_PAIR:
                _id = db.insert("ACBL_PAIRS", null, values);
                if (_id > 0)
                    returnUri = BridgeBoardContract.ACBLPairsEntry.buildACBLPairUri(_id);
                else
                    throw new SQLException("Invalid uri: " + uri);
                break;
            default:
                throw new UnsupportedOperationException("Can not insert the desired uri: " + uri);
        }
        // The notification goes to the table URI passed in, not to the returned item URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;
    }

    /**
     * Inserts every row for boards or pairs inside one transaction and returns how many inserts
     * succeeded. Other codes fall through to the base implementation.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final SQLiteDatabase db = mBridgeDBHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int returnCount = 0;

        switch (match){
            case BOARD:
                db.beginTransaction();
                returnCount=0;
                try{
                    for(ContentValues value : values){
                        // Rewrites DATE inside the caller's ContentValues before the insert, so
                        // the caller's objects are changed as well.
                        normalizeDate(value);
                        long _id =db.insert("BOARDS",
                                null, value);
                        // A row that fails to insert is skipped and not counted, and the loop
                        // carries on, so 10 values with 2 failures commit 8 rows and return 8.
                        if (_id != -1)
                            returnCount ++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    // endTransaction in finally commits only if setTransactionSuccessful was
                    // reached; an exception thrown mid-loop rolls back every row of the batch.
                    db.endTransaction();
                }
                // One notification for the whole batch, sent after the transaction has ended.
                getContext().getContentResolver().notifyChange(uri, null);
                break;

            // The board id in this URI is not written into the rows, so each ContentValues has to
            // carry its own BOARD_ID. DATE is not normalized on this path.
            case ACBL_PAIR_WITH_BOARD_ID:
                db.beginTransaction();
                returnCount=0;
                try{
                    for(ContentValues value : values){
                        long _id =db.insert("ACBL_PAIRS",
                                null, value);
                        if (_id != -1)
                            returnCount ++;
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                // The base implementation calls insert once per value, so GAME, CLUB and ACBL_PAIR
                // batches go in row by row without a shared transaction. Codes that insert rejects
                // throw from there.
                return super.bulkInsert(uri, values);
        }
        return returnCount;
    }

    /**
     * Whole-table codes update the rows matching the caller's selection. Id codes and the
     * game-plus-board-number code build their filter from the URI and ignore the caller's.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mBridgeDBHelper.getWritableDatabase();
        final int match=sUriMatcher.match(uri);
        int rowsUpdated;

        switch (match){
            case GAME:
                rowsUpdated = db.update(
                        "GAMES",
                        values,
                        selection,
                        selectionArgs
                );
                break;
            case GAME_WITH_ID:
                rowsUpdated = db.update(
                        "GAMES",
                        values,
                        "GAMES._id =? ",
                        new String[]{String.valueOf(BridgeBoardContract.GameEntry.getGameIDfromUri(uri))}
                );
                break;
            case BOARD:
                rowsUpdated = db.update(
                        "BOARDS",
                        values,
                        selection,
                        selectionArgs
                );
                break;
            case BOARD_WITH_ID:
                rowsUpdated = db.update(
                        "BOARDS",
                        values,
                        "BOARDS._id =?",
                        new String[] {String.valueOf(BridgeBoardContract.BoardEntry.getIDfromUri(uri))}
                );
                break;
            case BOARD_WITH_GAME_ID_AND_BOARD_NUM:
                // Targets a board by game id and board number rather than by row id, reusing the
                // two-placeholder template from the lookup query.
                rowsUpdated = db.update(
                        "BOARDS",
                        values,
                        mGameIDAndBoardNumSelection,
                        new String[]{String.valueOf(BridgeBoardContract.BoardEntry.getGameIDfromUri(uri)),
                                String.valueOf(BridgeBoardContract.BoardEntry.getBoardNumberFromUri(uri))}
                );
                break;
            case CLUB:
                rowsUpdated = db.update(
                        "CLUBS",
                        values,
                        selection,
                        selectionArgs
                );
                break;
            case ACBL_PAIR:
                rowsUpdated=db.update(
                        "ACBL_PAIRS",
                        values,
                        selection,
                        selectionArgs
                );
                break;
            case ACBL_PAIR_WITH_ID:
                rowsUpdated=db.update(
                        "ACBL_PAIRS",
                        values,
                        mACBLPairIDSelection,
                        new String[] {String.valueOf(BridgeBoardContract.ACBLPairsEntry.getIDfromUri(uri))}
                );
                break;
            default:
                throw new UnsupportedOperationException("Cannot update this uri: " + uri);
        }
        if(rowsUpdated != 0 ){
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    /**
     * Closes the helper's database before the base class finishes its own shutdown.
     */
    @Override
    public void shutdown() {
        mBridgeDBHelper.close();
        super.shutdown();
    }

    /**
     * Maps each match code to the contract's MIME type. CONTENT_ITEM_TYPE is for codes naming one
     * row, by id or by game and board number; CONTENT_TYPE is for whole tables and for lists
     * filtered by a parent key or a name.
     */
    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match){
            case GAME:
                return BridgeBoardContract.GameEntry.CONTENT_TYPE;

            case GAME_WITH_ID:
                return BridgeBoardContract.GameEntry.CONTENT_ITEM_TYPE;

            case GAME_WITH_CLUB:
                return BridgeBoardContract.GameEntry.CONTENT_TYPE;

            case GAME_WITH_CLUB_AND_DATE:
                return BridgeBoardContract.GameEntry.CONTENT_TYPE;

            case BOARD:
                return BridgeBoardContract.BoardEntry.CONTENT_TYPE;

            case BOARD_WITH_GAME_ID:
                return BridgeBoardContract.BoardEntry.CONTENT_TYPE;

            case BOARD_WITH_GAME_ID_AND_BOARD_NUM:
                return BridgeBoardContract.BoardEntry.CONTENT_ITEM_TYPE;

            case BOARD_WITH_ID:
                return BridgeBoardContract.BoardEntry.CONTENT_ITEM_TYPE;
            case CLUB:
                return BridgeBoardContract.ClubEntry.CONTENT_TYPE;
            case CLUB_WITH_ID:
                return BridgeBoardContract.ClubEntry.CONTENT_ITEM_TYPE;
            case CLUB_WITH_NAME:
                return BridgeBoardContract.ClubEntry.CONTENT_TYPE;

            case ACBL_PAIR:
                return BridgeBoardContract.ACBLPairsEntry.CONTENT_TYPE;

            case ACBL_PAIR_WITH_ID:
                return BridgeBoardContract.ACBLPairsEntry.CONTENT_ITEM_TYPE;

            case ACBL_PAIR_WITH_BOARD_ID:
                return BridgeBoardContract.ACBLPairsEntry.CONTENT_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Only constructs the helper; each later call then obtains the database through
     * getReadableDatabase or getWritableDatabase.
     */
    @Override
    public boolean onCreate() {
        mBridgeDBHelper = new BridgeDBHelper(getContext());
        return true;
    }

    /**
     * Registers one path pattern per code under the contract's authority, where # matches a
     * segment of digits and * matches any one segment. A URI fitting none of them yields NO_MATCH,
     * which every switch sends to its default.
     */
    static UriMatcher buildUriMatcher(){
        UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        mUriMatcher.addURI(
                BridgeBoardContract.CONTENT_AUTHORITY,
                BridgeBoardContract.PATH_GAMES,
                GAME
        );
        // Order matters: the matcher takes the first registered child that fits a segment. A
        // numeric segment after the games path therefore becomes GAME_WITH_ID here, and only
        // non-numeric segments reach GAME_WITH_CLUB below.
        mUriMatcher.addURI(
                BridgeBoardContract.CONTENT_AUTHORITY,
                BridgeBoardContract.PATH_GAMES + "/#",
                GAME_WITH_ID
        );
        mUriMatcher.addURI(
                BridgeBoardContract.CONTENT_AUTHORITY,
                BridgeBoardContract.PATH_GAMES + "/*",
                GAME_WITH_CLUB
        );
        mUriMatcher.addURI(
                BridgeBoardContract.CONTENT_AUTHORITY,
                BridgeBoardContract.PATH_GAMES + "/*/#",
                GAME_WITH_CLUB_AND_DATE
        );
        mUriMatcher.addURI(
                BridgeBoardContract.CONTENT_AUTHORITY,
                BridgeBoardContract.PATH_BOARDS,
                BOARD
        );
        mUriMatcher.addURI(
                BridgeBoardContract.CONTENT_AUTHORITY,
                BridgeBoardContract.PATH_BOARDS +"/#",
                BOARD_WITH_ID
        );
        mUriMatcher.addURI(
                BridgeBoardContract.CONTENT_AUTHORITY,
                BridgeBoardContract.PATH_BOARDS + "/" + BridgeBoardContract.BoardEntry.COLUMN_GAME_KEY + "/#",
                BOARD_WITH_GAME_ID
        );
        // The game key, an underscore and BOARD_NUM form one literal segment, followed by game id
        // then board number as two numeric segments.
        mUriMatcher.addURI(
                BridgeBoardContract.CONTENT_AUTHORITY,
                BridgeBoardContract.PATH_BOARDS + "/" + BridgeBoardContract.BoardEntry.COLUMN_GAME_KEY + "_"
                + "BOARD_NUM" + "/#/#",
                BOARD_WITH_GAME_ID_AND_BOARD_NUM
        );
        mUriMatcher.addURI(
                BridgeBoardContract.CONTENT_AUTHORITY,
                BridgeBoardContract.Path_CLUBS,
                CLUB
        );
        mUriMatcher.addURI(
                BridgeBoardContract.CONTENT_AUTHORITY,
                BridgeBoardContract.Path_CLUBS + "/#",
                CLUB_WITH_ID
        );
        // As with games, a club name made only of digits is caught by CLUB_WITH_ID above and never
        // reaches this name search.
        mUriMatcher.addURI(
                BridgeBoardContract.CONTENT_AUTHORITY,
                BridgeBoardContract.Path_CLUBS+"/*",
                CLUB_WITH_NAME
        );

        mUriMatcher.addURI(
                BridgeBoardContract.CONTENT_AUTHORITY,
                BridgeBoardContract.PATH_ACBLPAIRS,
                ACBL_PAIR
        );
        mUriMatcher.addURI(
                BridgeBoardContract.CONTENT_AUTHORITY,
                BridgeBoardContract.PATH_ACBLPAIRS+"/#",
                ACBL_PAIR_WITH_ID
        );

        // Two segments after the pairs path, so this never collides with the one-segment id
        // pattern above.
        mUriMatcher.addURI(
                BridgeBoardContract.CONTENT_AUTHORITY,
                BridgeBoardContract.PATH_ACBLPAIRS+"/*/#",
                ACBL_PAIR_WITH_BOARD_ID
        );

        return mUriMatcher;
    }

    /**
     * Replaces DATE, when present, with the contract's normalized form of the same long value;
     * rows without DATE pass through untouched. DATE must hold a value convertible to a long.
     */
    private void normalizeDate(ContentValues values) {
        // normalize the date value
        if (values.containsKey("DATE")) {
            long dateValue = values.getAsLong("DATE");
            values.put("DATE", BridgeBoardContract.normalizeDate(dateValue));
        }
    }

}
