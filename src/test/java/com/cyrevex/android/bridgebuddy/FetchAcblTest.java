/*
 * Robolectric tests of fetching club results: a local server serves a generated results page, the
 * fetch action runs from the board detail screen or the board lists, and the tests check both the
 * content provider rows and what the screens show. startServer and stopServer bracket each test,
 * pointing the acbl.results.url system property at a server rooted in the temporary folder. page()
 * writes the HTML that the fetch reads, game() and board() seed the rows, and hands(), pairs() and
 * shownPairs() read the results back. waitFor polls the main looper because the fetch finishes off
 * the test thread.
 */
package com.cyrevex.android.bridgebuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract.ACBLPairsEntry;
import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract.BoardEntry;
import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract.GameEntry;

import acbl.AcblResultsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FetchAcblTest {
    /**
     * Each test gets a fresh root; the server serves from it and page() writes the results file
     * into it.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The application's resolver, so rows inserted here are the same ones the activities query.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private AcblResultsServer server;
    // 7 March 2015, 19:00 local time: the evening session, page /Results/123456/2015/03/150307E.HTM
    private static final long DATE = new GregorianCalendar(2015, 2, 7, 19, 0).getTimeInMillis();
    /**
     * Each hand is four suit holdings in spade, heart, diamond, club order, separated by single
     * spaces; an empty field is a void, as in the trailing space of the first hand, which leaves
     * it with no clubs.
     */
    private static final String[] HANDS = {"AKQ2 J1065 98743 ", "J109 AKQ 652 AKQ2", "876 98765 AKQ J10", "543 432 J1043 987"};
    /**
     * SEATS follows the hand index that hand() uses, and both arrays build view id names such as
     * club_hand_north_spade.
     */
    private static final String[] SEATS = {"north", "west", "east", "south"}, SUITS = {"spade", "heart", "diamond", "club"};
    // contract, by, made, N-S score, E-W score, N-S and E-W matchpoints, opponents
    private static final String[][] ROWS = {
            {"4\u2009♥", "N", "5", "450", "", "3.5", "0.5", "Smith - Jones"},
            {"3\u2009NTx", "E", "\u22122", "500", "", "4", "0", "Lee - Park"},
            {"2\u2009♠xx", "W", "2", "", "760", "0", "4", "Brown - Green"},
            {"Pass", "", "", "", "", "2", "2", "Gray - White"}};

    /**
     * Runs before each test so the fetch URL exists before any screen is built.
     */
    @Before
    public void startServer() throws IOException {
        // Port 0 is passed in, and the port in use is read back through server.port() for the URL.
        server = new AcblResultsServer(folder.getRoot().toPath(), 0);
        // The base ends in /Results, so the file page() writes at
        // Results/123456/2015/03/150307E.HTM lies under it.
        System.setProperty("acbl.results.url", "http://127.0.0.1:" + server.port() + "/Results");
    }

    @After
    public void stopServer() {
        // Clearing the property keeps a later test from reaching a stopped server.
        server.stop();
        System.clearProperty("acbl.results.url");
    }

    /** Board n's hands turn the deal by n - 1 seats, so each board has its own. */
    private static String hand(int n, int seat) {
        // Rotates the deal by board: board 1 seat 3 gives HANDS[3], and board 4 seat 1 gives (1 +
        // 3) % 4 = 0, which is HANDS[0].
        return HANDS[(seat + n - 1) % 4];
    }

    /** Writes the results page of club 123456 for DATE: hands and score table of boards 1..boards. */
    private Path page(int boards, boolean contract) throws IOException {
        // Each board adds a bchd table with one bchand table per seat, followed by its bcst score
        // table.
        StringBuilder p = new StringBuilder("<html><body>");
        for (int n = 1; n <= boards; n++) {
            p.append("<table class=\"bchd\"><tr>");
            for (int seat = 0; seat < 4; seat++) {
                p.append("<td><table class=\"bchand\">");
                // The -1 limit keeps the trailing empty field, so a void still yields four entries
                // and s never runs past the array.
                String[] suits = hand(n, seat).split(" ", -1);
                for (int s = 0; s < 4; s++) p.append("<tr><td>").append("♠♥♦♣".charAt(s)).append("</td><td>").append(suits[s]).append("</td></tr>");
                p.append("</table></td>");
            }
            // Without contract columns the header keeps only score, matchpoints and names, which
            // scoreTableWithoutContractColumns relies on.
            p.append("</tr></table><table class=\"bcst\"><tr>").append(contract ? "<th>Contract</th><th>By</th><th>Made</th>" : "")
                    .append("<th colspan=2>Score</th><th colspan=2>Matchpoints</th><th>Names</th></tr><tr><th>N-S</th><th>E-W</th><th>N-S</th><th>E-W</th></tr>");
            for (String[] r : ROWS) {
                p.append("<tr>");
                // Starting at index 3 drops contract, by and made, so each row has five cells
                // instead of eight.
                for (int i = contract ? 0 : 3; i < 8; i++) p.append("<td>").append(r[i]).append("</td>");
                p.append("</tr>");
            }
            p.append("</table>");
        }
        // Every call writes the same file, so a later call replaces the earlier page.
        Path file = folder.getRoot().toPath().resolve("Results/123456/2015/03/150307E.HTM");
        Files.createDirectories(file.getParent());
        Files.write(file, (p + "</body></html>").getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private long game() {
        // The id is parsed from the URI the insert returns; the game is at club "Oak" on DATE.
        return GameEntry.getGameIDfromUri(resolver.insert(GameEntry.CONTENT_URI, BridgeProviderTest.game("Oak", DATE)));
    }

    private long board(long game, int number) {
        // The helper's third argument is passed unchanged; only the game and board number matter
        // to these tests.
        return BoardEntry.getIDfromUri(resolver.insert(BoardEntry.CONTENT_URI, BridgeProviderTest.board(game, number, 420)));
    }

    /** The board's four hands and HAND_EXIST, one string. */
    private String hands(long board) {
        // The projection follows the same north, west, east, south order as stored(), so the two
        // strings compare directly.
        Cursor c = resolver.query(BoardEntry.buildBoardUri(board), new String[]{"NORTH_HAND", "WEST_HAND", "EAST_HAND", "SOUTH_HAND", "HAND_EXIST"}, null, null, null);
        c.moveToFirst();
        // Null columns turn into "null" in the concatenation, so a board without a hand reads
        // "null null null null 0".
        String s = c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + " " + c.getInt(4);
        c.close();
        return s;
    }

    private static String stored(int n) {
        StringBuilder s = new StringBuilder();
        // The expected stored form joins suits with "--": board 1 north "AKQ2 J1065 98743 "
        // becomes "AKQ2--J1065--98743--", and the trailing "1" is the expected HAND_EXIST.
        for (int seat = 0; seat < 4; seat++) s.append(hand(n, seat).replace(" ", "--")).append(' ');
        return s + "1";
    }

    /** The stored pairs of a board, a row each, columns joined by "|". */
    private List<String> pairs(long board) {
        // The column order matches ROWS, so a fetched row equals String.join("|", r).
        Cursor c = resolver.query(ACBLPairsEntry.buildBoardIDPairUri(board), new String[]{"PAIR_CONTRACT", "PAIR_BY", "PAIR_MADE",
                "PAIR_SCORE_NS", "PAIR_SCORE_EW", "MATCHPOINT_NS", "MATCHPOINT_EW", "PAIR_OPPONENTS"}, null, null, null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            // Adding "" turns a null first column into "null", the same way the appended columns
            // render.
            StringBuilder s = new StringBuilder(c.getString(0) + "");
            for (int i = 1; i < 8; i++) s.append('|').append(c.getString(i));
            rows.add(s.toString());
        }
        c.close();
        return rows;
    }

    /** What the pairs list shows, a row each: the fields in screen order, an icon by its drawable name. */
    private static List<String> shownPairs(Activity a) {
        // The list can be null before the pairs fragment is inflated; the loop guard then returns
        // an empty list.
        ViewGroup list = (ViewGroup) a.findViewById(R.id.acbl_pairs_background);
        int[] ids = {R.id.board_pair_contract_number, R.id.board_pair_contract_suite, R.id.board_pair_contract_multiple, R.id.board_pair_by,
                R.id.board_pair_made_label, R.id.board_pair_made, R.id.board_pair_score_label, R.id.board_pair_score,
                R.id.board_pair_matchpoints_ns, R.id.board_pair_matchpoints_ew, R.id.board_pair_name_of_opponents};
        List<String> rows = new ArrayList<>();
        for (int r = 0; list != null && r < list.getChildCount(); r++) {
            StringBuilder s = new StringBuilder();
            for (int id : ids) {
                View v = list.getChildAt(r).findViewById(id);
                // Hidden views add nothing but still get a separator, so every row has eleven "|"
                // and positions stay comparable; a visible image adds its drawable's resource
                // entry name.
                if (v.getVisibility() == View.VISIBLE && v instanceof TextView) s.append(((TextView) v).getText());
                else if (v.getVisibility() == View.VISIBLE && ((ImageView) v).getDrawable() != null)
                    s.append(a.getResources().getResourceEntryName(shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId()));
                s.append('|');
            }
            rows.add(s.toString());
        }
        return rows;
    }

    static void waitFor(BooleanSupplier done) {
        // Up to 500 rounds of idle plus a 20 ms sleep, about ten seconds; idling delivers the
        // results posted back to the main thread.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        // Fails the test if the condition never came true within the rounds.
        assertTrue(done.getAsBoolean());
    }

    private BoardDetailDisplayActivity detail(long game, long board) {
        // The board URI and the GAME_ID_TAG extra are what the detail screen opens on.
        Intent intent = new Intent().setData(BoardEntry.buildBoardUri(board)).putExtra("GAME_ID_TAG", game);
        BoardDetailDisplayActivity a = Robolectric.buildActivity(BoardDetailDisplayActivity.class, intent).setup().get();
        // Lets the screen's queries finish before the test reads views.
        GamesScreenTest.idle();
        return a;
    }

    /** Clicks fetch on the detail screen, waits until both fetch jobs have reported back and the pairs list has its rows. */
    private static void fetch(Activity a, int rows) {
        // The current fragments are kept so the wait can tell, by identity, when both containers
        // have been replaced with new ones.
        Fragment hand = a.getFragmentManager().findFragmentById(R.id.container2), pairs = a.getFragmentManager().findFragmentById(R.id.container3);
        shadowOf(a).clickMenuItem(R.id.action_fetch_acbl);
        waitFor(() -> a.getFragmentManager().findFragmentById(R.id.container2) != hand
                && a.getFragmentManager().findFragmentById(R.id.container3) != pairs && shownPairs(a).size() == rows);
        GamesScreenTest.idle();
    }

    @Test
    public void fetchFromBoardDetail() throws IOException {
        // One board with the contract columns.
        page(1, true);
        long game = game(), board = board(game, 1);
        BoardDetailDisplayActivity a = detail(game, board);
        // Four rows are expected, one for each entry of ROWS.
        fetch(a, 4);
        // The hand fragment may fill its views after the pairs list, so this waits for north's
        // spades as well.
        waitFor(() -> "AKQ2".contentEquals(((TextView) a.findViewById(R.id.club_hand_north_spade)).getText()));

        assertEquals(stored(1), hands(board));
        List<String> expected = new ArrayList<>();
        // Fetched cells are stored exactly as the page shows them, thin spaces and minus sign
        // included.
        for (String[] r : ROWS) expected.add(String.join("|", r));
        assertEquals(expected, pairs(board));

        assertTrue(a.getFragmentManager().findFragmentById(R.id.container2) instanceof BoardWebInforDisplayFragment);
        for (int seat = 0; seat < 4; seat++)
            for (int suit = 0; suit < 4; suit++) {
                // Ids are looked up by name from SEATS and SUITS, so all sixteen suit views are
                // checked.
                int id = a.getResources().getIdentifier("club_hand_" + SEATS[seat] + "_" + SUITS[suit], "id", a.getPackageName());
                assertEquals(hand(1, seat).split(" ", -1)[suit], ((TextView) a.findViewById(id)).getText().toString());
            }
        // Traced rows: "4 ♥" shows 4 with the heart icon and no double icon; "3 NTx" shows the NT
        // and x icons; "−2" made shows Down and 2; a 760 in the E-W column shows the E-W label;
        // the passed-out row shows Pass in the label slot.
        assertEquals(List.of(
                "4|ic_icon_heart_unchosen||N|Made|5|N-S|450|3.5|0.5|Smith - Jones|",
                "3|ic_icon_nt_pairs|ic_pairs_x|E|Down|2|N-S|500|4|0|Lee - Park|",
                "2|ic_icon_spade_chosen|ic_pairs_xx|W|Made|2|E-W|760|0|4|Brown - Green|",
                "Pass||||Made|||Pass|2|2|Gray - White|"), shownPairs(a));
    }

    /** Lays the list out; true where a row shows the has-hand mark. */
    private static List<Boolean> handMarks(ListView list) {
        // Without a measure and layout pass the ListView creates no children and getChildCount
        // stays 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<Boolean> marks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            marks.add(list.getChildAt(i).findViewById(R.id.has_hand_display_adapter).getVisibility() == View.VISIBLE);
        return marks;
    }

    @Test
    public void fetchSelectedBoardsFromListAndRound() throws IOException {
        // The page has four boards, so every board in both games has data on it.
        page(4, true);
        long listGame = game(), roundGame = game();
        long[] listBoards = {board(listGame, 1), board(listGame, 2), board(listGame, 3)};
        long[] roundBoards = {board(roundGame, 1), board(roundGame, 2), board(roundGame, 3), board(roundGame, 4)};

        // Whole list: boards 1 and 3 ticked
        BoardDisplayActivity a = Robolectric.buildActivity(BoardDisplayActivity.class,
                new Intent().putExtra("GAME_ID_TAG", listGame).putExtra("FRAG_TAG", 0)).setup().get();
        // Lets the list's query finish before rows are read.
        GamesScreenTest.idle();
        ListView list = (ListView) a.findViewById(R.id.listView_boards);
        // No board has a hand before the fetch.
        assertEquals(List.of(false, false, false), handMarks(list));
        // Ticks boards 1 and 3; board 2 is left out to show that only selected boards are fetched.
        list.getChildAt(0).findViewById(R.id.checkBox_board_adapter).performClick();
        list.getChildAt(2).findViewById(R.id.checkBox_board_adapter).performClick();
        shadowOf(a).clickMenuItem(R.id.action_fetch_acbl);
        // Board 3 is the last selected board, so the wait also requires its pairs to be stored.
        waitFor(() -> handMarks(list).equals(List.of(true, false, true)) && pairs(listBoards[2]).size() == 4);
        GamesScreenTest.idle();
        assertEquals(stored(1), hands(listBoards[0]));
        // The unticked board keeps empty hands and gets no pairs.
        assertEquals("null null null null 0", hands(listBoards[1]));
        assertEquals(stored(3), hands(listBoards[2]));
        assertEquals(List.of(4, 0, 4), List.of(pairs(listBoards[0]).size(), pairs(listBoards[1]).size(), pairs(listBoards[2]).size()));

        // Round view: the last board played is 4, so round 2 (boards 4 - 6) shows; select all takes board 4
        BoardDisplayActivity r = Robolectric.buildActivity(BoardDisplayActivity.class,
                new Intent().putExtra("GAME_ID_TAG", roundGame).putExtra("FRAG_TAG", 1)).setup().get();
        GamesScreenTest.idle();
        // The round view uses its own list id.
        ListView round = (ListView) r.findViewById(R.id.listView_boards_round);
        // One row shows for the round, and it has no hand yet.
        assertEquals(List.of(false), handMarks(round));
        shadowOf(r).clickMenuItem(R.id.action_select_all);
        GamesScreenTest.idle();
        shadowOf(r).clickMenuItem(R.id.action_fetch_acbl);
        // Only board 4 is shown and selected, so only it gets a hand and pairs.
        waitFor(() -> handMarks(round).equals(List.of(true)) && pairs(roundBoards[3]).size() == 4);
        assertEquals(stored(4), hands(roundBoards[3]));
        // Boards 1 to 3 of the round game are not in the shown round and stay untouched.
        for (int i = 0; i < 3; i++) {
            assertEquals("null null null null 0", hands(roundBoards[i]));
            assertEquals(0, pairs(roundBoards[i]).size());
        }
    }

    @Test
    public void missingPageOrBoardStoresNothing() throws IOException {
        // Board number 2 is used so the page with board 1 only still lacks this board.
        long game = game(), board = board(game, 2);
        // A pair row that exists before any fetch, with only its opponents set.
        ContentValues pair = new ContentValues();
        pair.put("BOARD_ID", board);
        pair.put("PAIR_OPPONENTS", "Earlier - Pair");
        resolver.insert(ACBLPairsEntry.CONTENT_URI, pair);
        BoardDetailDisplayActivity a = detail(game, board);
        for (int boards : new int[]{0, 1}) { // no page, then a page with board 1 only
            if (boards > 0) page(boards, true);
            // One row is awaited, the earlier pair, since nothing new is stored.
            fetch(a, 1);
            assertEquals("null null null null 0", hands(board));
            // All other columns remain null, so nothing was written over the earlier row.
            assertEquals(List.of("null|null|null|null|null|null|null|Earlier - Pair"), pairs(board));
            ViewGroup hand = (ViewGroup) a.findViewById(R.id.container2);
            // The hand container shows the no-information text in place of the hand fragment.
            assertEquals(a.getString(R.string.no_web_information), ((TextView) hand.getChildAt(0)).getText().toString());
            // The empty earlier row still shows the Made and Pass labels beside its opponents.
            assertEquals(List.of("||||Made|||Pass|||Earlier - Pair|"), shownPairs(a));
        }
        // board 2 without its hand tables: no hand, the pairs still come
        Path file = page(2, true);
        // Renaming the bchand class leaves the score tables while the hand tables can no longer be
        // found.
        Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace("bchand", "none").getBytes(StandardCharsets.UTF_8));
        // Four rows are awaited now that board 2 is on the page.
        fetch(a, 4);
        assertEquals("null null null null 0", hands(board));
        // Exactly four pair rows are stored for the board, and it still has no hand.
        assertEquals(4, pairs(board).size());
    }

    @Test
    public void pairsScreenLeftBeforeItsRowsAreMade() {
        // One stored pair row gives the pairs screen something to build.
        long game = game(), board = board(game, 1);
        ContentValues pair = new ContentValues();
        pair.put("BOARD_ID", board);
        pair.put("PAIR_CONTRACT", ROWS[0][0]);
        resolver.insert(ACBLPairsEntry.CONTENT_URI, pair);
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask work is collected instead of run, so it can be run after the screen is gone.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        org.robolectric.android.controller.ActivityController<BoardDetailDisplayActivity> screen = Robolectric.buildActivity(
                BoardDetailDisplayActivity.class, new Intent().setData(BoardEntry.buildBoardUri(board)).putExtra("GAME_ID_TAG", game)).setup();
        // The screen goes through its whole teardown before any queued task has run.
        screen.pause().stop().destroy();
        // Runs the held tasks after destroy; the test passes if none of them throws.
        for (Runnable task : tasks) task.run();
        // Delivers whatever the tasks posted back to the main thread.
        GamesScreenTest.idle();
    }

    @Test
    public void scoreTableWithoutContractColumns() throws IOException {
        // Score table without contract, by and made columns.
        page(1, false);
        long game = game(), board = board(game, 1);
        BoardDetailDisplayActivity a = detail(game, board);
        fetch(a, 4);
        // The three missing columns stay null, and blank score cells are stored as empty strings.
        assertEquals(List.of("null|null|null|450||3.5|0.5|Smith - Jones", "null|null|null|500||4|0|Lee - Park",
                "null|null|null||760|0|4|Brown - Green", "null|null|null|||2|2|Gray - White"), pairs(board));
        // Without a contract nothing shows in the first four slots, while the score label and
        // matchpoints still come from the score columns.
        assertEquals(List.of("||||Made||N-S|450|3.5|0.5|Smith - Jones|", "||||Made||N-S|500|4|0|Lee - Park|",
                "||||Made||E-W|760|0|4|Brown - Green|", "||||Made|||Pass|2|2|Gray - White|"), shownPairs(a));
    }
}
