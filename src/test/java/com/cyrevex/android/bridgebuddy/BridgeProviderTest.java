/*
 * Exercises the content provider through the application's resolver. It covers games by id and by
 * end date; boards by game, by game and number, and by id; removing pairs together with their
 * boards; club lookup by part of a name; bulk inserts; uri types; and a database upgrade. The
 * static game and board builders give complete rows and are also used by BoardScreensTest, which
 * overrides single columns. Each test inserts its own rows, reads counts or columns back, and
 * closes every cursor it opens.
 */
package com.cyrevex.android.bridgebuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract;
import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract.ACBLPairsEntry;
import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract.BoardEntry;
import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract.ClubEntry;
import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract.GameEntry;
import com.cyrevex.android.bridgebuddy.Data.BridgeDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * A complete game row: club game, 3 boards per round, default seat 0, club code 123456, board
     * total 0.
     */
    static ContentValues game(String club, long date) {
        ContentValues values = new ContentValues();
        values.put("CLUB", club);
        values.put("BOARD_TOTAL_NUMBER", 0);
        values.put("DATE", date);
        values.put("BOARDS_PER_ROUND", 3);
        values.put("DEFAULT_SEAT", 0);
        values.put("IS_CLUB_GAME", 1);
        values.put("CLUB_CODE", "123456");
        return values;
    }

    /**
     * A complete board row: North as seat and dealer, 4 hearts undoubled with 10 tricks, no hand.
     * COLUMN_TIME equals the number, so entry order matches board order unless overridden.
     */
    static ContentValues board(long gameId, int number, int result) {
        ContentValues values = new ContentValues();
        values.put("GAME_ID", gameId);
        values.put("BOARD_NUMBER", number);
        values.put("TEAMMATE", "");
        values.put("BOARD_RESULT", result);
        values.put("TRICKS", 10);
        values.put("CONTRACT_SUIT", "HEART");
        values.put("CONTRACT_MULTIPLE", "PLAIN");
        values.put("CONTRACT_NUMBER", 4);
        values.put("SELF_SEAT", "North");
        values.put("DEALER", "North");
        values.put("COLUMN_TIME", number);
        values.put("HAND_EXIST", 0);
        return values;
    }

    private long insertGame(String club, long date) {
        // The new id is parsed back from the uri that insert returns.
        return GameEntry.getGameIDfromUri(resolver.insert(GameEntry.CONTENT_URI, game(club, date)));
    }

    private long insertBoard(long gameId, int number, int result) {
        return BoardEntry.getIDfromUri(resolver.insert(BoardEntry.CONTENT_URI, board(gameId, number, result)));
    }

    private void insertPair(long boardId) {
        ContentValues pair = new ContentValues();
        pair.put("BOARD_ID", boardId);
        // A pairs row links to its board through BOARD_ID.
        pair.put("PAIR_OPPONENTS", "Smith - Jones");
        resolver.insert(ACBLPairsEntry.CONTENT_URI, pair);
    }

    private int count(Uri uri, String selection, String... args) {
        // When no arguments are given, null is passed rather than an empty array.
        Cursor c = resolver.query(uri, null, selection, args.length == 0 ? null : args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void gamesByIdAndEndDate() {
        // Two games far apart in time; the end date queried below lies between them.
        long early = insertGame("Oak", 1_600_000_000_000L);
        long late = insertGame("Elm", 1_700_000_000_000L);

        Cursor c = resolver.query(GameEntry.buildGameUri(late), new String[]{"CLUB"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Elm", c.getString(0));
        c.close();

        // an end date replaces the caller's selection: games on or before that day only
        Cursor byDate = resolver.query(GameEntry.buildClubWithEndDate(1_650_000_000_000L), new String[]{"_id"},
                "CLUB =?", new String[]{"Elm"}, null);
        assertTrue(byDate.moveToFirst());
        // The Elm selection was dropped: only the earlier Oak game matches.
        assertEquals(early, byDate.getLong(0));
        assertEquals(1, byDate.getCount());
        byDate.close();

        ContentValues rename = new ContentValues();
        rename.put("CLUB", "Ash");
        // Update and delete by game uri each touch exactly one row.
        assertEquals(1, resolver.update(GameEntry.buildGameUri(early), rename, null, null));
        assertEquals(1, count(GameEntry.CONTENT_URI, "CLUB =?", "Ash"));
        assertEquals(1, resolver.delete(GameEntry.buildGameUri(early), null, null));
        assertEquals(1, count(GameEntry.CONTENT_URI, null));
    }

    @Test
    public void boardsByGameNumberAndId() {
        // A second game's board 1 checks that the game filter leaves it out.
        long gameId = insertGame("Oak", 1000L);
        long other = insertGame("Elm", 1000L);
        long first = insertBoard(gameId, 1, 420);
        insertBoard(gameId, 2, -50);
        insertBoard(gameId, 3, 0);
        insertBoard(other, 1, 100);

        // Three of the four boards belong to gameId.
        assertEquals(3, count(BoardEntry.buildGameID(gameId), null));
        // an extra selection is joined to the game id, its arguments after the id
        assertEquals(2, count(BoardEntry.buildGameID(gameId), "BOARD_NUMBER >? ", "1"));

        // a board by id comes with its game's columns
        Cursor c = resolver.query(BoardEntry.buildBoardUri(first), new String[]{"BOARD_RESULT", "CLUB"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(420, c.getInt(0));
        assertEquals("Oak", c.getString(1));
        c.close();

        // A game id plus a board number picks one row, which can also be updated through that uri.
        Uri second = BoardEntry.buildGameIDAndBoardNumber(gameId, 2);
        assertEquals(1, count(second, null));
        ContentValues result = new ContentValues();
        result.put("BOARD_RESULT", 650);
        assertEquals(1, resolver.update(second, result, null, null));
        assertEquals(1, count(BoardEntry.CONTENT_URI, "BOARD_RESULT =?", "650"));

        // Deleting by board id leaves the game's other two boards.
        assertEquals(1, resolver.delete(BoardEntry.buildBoardUri(first), null, null));
        assertEquals(2, count(BoardEntry.buildGameID(gameId), null));
    }

    @Test
    public void deletingAGamesBoardsRemovesTheirPairs() {
        long gameId = insertGame("Oak", 1000L);
        long other = insertGame("Elm", 1000L);
        long board = insertBoard(gameId, 1, 420);
        long kept = insertBoard(other, 1, 420);
        // Two pairs go on the board of the game about to be deleted, one on the other game's
        // board.
        insertPair(board);
        insertPair(board);
        insertPair(kept);

        assertEquals(2, count(ACBLPairsEntry.buildBoardIDPairUri(board), null));
        // Deleting by game uri removes its one board and reports 1; that board's two pairs go with
        // it while the other game's pair stays.
        assertEquals(1, resolver.delete(BoardEntry.buildGameID(gameId), null, null));
        assertEquals(0, count(ACBLPairsEntry.buildBoardIDPairUri(board), null));
        assertEquals(1, count(ACBLPairsEntry.buildBoardIDPairUri(kept), null));
        // the game row itself stays
        assertEquals(2, count(GameEntry.CONTENT_URI, null));
    }

    @Test
    public void upgradeFromVersion9AddsThePairsTable() {
        // The pairs table is dropped and the stored version set to 9, so the insert and count
        // below need ACBL_PAIRS to be recreated when the database next opens.
        SQLiteDatabase db = new BridgeDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("DROP TABLE ACBL_PAIRS");
        db.setVersion(9);
        db.close();
        long board = insertBoard(insertGame("Oak", 1_600_000_000_000L), 1, 420);
        insertPair(board);
        assertEquals(1, count(ACBLPairsEntry.buildBoardIDPairUri(board), null));
    }

    @Test
    public void clubNamesMatchByPartAtMostFive() {
        // Seven clubs whose names all contain Oak, with CLUB_FREQ 0 to 6, plus one Elm club.
        for (int i = 0; i < 7; i++) {
            ContentValues club = new ContentValues();
            club.put("CLUB_NAME", "Green Oak " + i);
            club.put("CLUB_CODE", "10000" + i);
            club.put("CLUB_FREQ", i);
            resolver.insert(ClubEntry.CONTENT_URI, club);
        }
        ContentValues elm = new ContentValues();
        elm.put("CLUB_NAME", "Elm");
        elm.put("CLUB_FREQ", 1);
        long elmId = ClubEntry.getClubIDfromUri(resolver.insert(ClubEntry.CONTENT_URI, elm));

        // The lowercase part oak matches all seven, yet only five come back, the most frequent
        // first: Green Oak 6.
        Cursor c = resolver.query(ClubEntry.buildClubNameUri("oak"), null, null, null, null);
        assertEquals(5, c.getCount());
        c.moveToFirst();
        assertEquals("Green Oak 6", c.getString(c.getColumnIndex("CLUB_NAME")));
        c.close();

        Cursor byId = resolver.query(ClubEntry.buildClubIDUri(elmId), new String[]{"CLUB_NAME"}, null, null, null);
        assertTrue(byId.moveToFirst());
        assertEquals("Elm", byId.getString(0));
        byId.close();
        // After the delete by id, the name Elm matches no club.
        assertEquals(1, resolver.delete(ClubEntry.buildClubIDUri(elmId), null, null));
        assertEquals(0, count(ClubEntry.buildClubNameUri("Elm"), null));
    }

    @Test
    public void bulkInsertOfBoards() {
        long gameId = insertGame("Oak", 1000L);
        // bulkInsert returns the number of rows stored.
        assertEquals(2, resolver.bulkInsert(BoardEntry.CONTENT_URI,
                new ContentValues[]{board(gameId, 1, 100), board(gameId, 2, 200)}));
        assertEquals(2, count(BoardEntry.buildGameID(gameId), null));

        // a DATE given with a board is normalized to its day's start; BOARDS has no such
        // column, so that row is skipped and not counted
        long noon = 1_700_000_000_000L;
        ContentValues dated = board(gameId, 3, 0);
        dated.put("DATE", noon);
        assertEquals(0, resolver.bulkInsert(BoardEntry.CONTENT_URI, new ContentValues[]{dated}));
        // The normalized date was written back into the caller's ContentValues.
        assertEquals(BridgeBoardContract.normalizeDate(noon), (long) dated.getAsLong("DATE"));
    }

    @Test
    public void typesAndUnknownUris() {
        // Collection uris report CONTENT_TYPE and single-row uris CONTENT_ITEM_TYPE; a board by
        // game and number counts as one item.
        assertEquals(GameEntry.CONTENT_TYPE, resolver.getType(GameEntry.CONTENT_URI));
        assertEquals(GameEntry.CONTENT_ITEM_TYPE, resolver.getType(GameEntry.buildGameUri(1)));
        assertEquals(BoardEntry.CONTENT_TYPE, resolver.getType(BoardEntry.buildGameID(1)));
        assertEquals(BoardEntry.CONTENT_ITEM_TYPE, resolver.getType(BoardEntry.buildGameIDAndBoardNumber(1, 2)));
        assertEquals(ClubEntry.CONTENT_TYPE, resolver.getType(ClubEntry.buildClubNameUri("Oak")));
        assertEquals(ACBLPairsEntry.CONTENT_TYPE, resolver.getType(ACBLPairsEntry.buildBoardIDPairUri(3)));
        assertEquals(ACBLPairsEntry.CONTENT_ITEM_TYPE, resolver.getType(ACBLPairsEntry.buildACBLPairUri(3)));
        try {
            // A path the provider does not match throws UnsupportedOperationException on query.
            resolver.query(Uri.parse("content://" + BridgeBoardContract.CONTENT_AUTHORITY + "/PLAYERS"), null, null, null, null);
            fail("an unknown uri must throw");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
