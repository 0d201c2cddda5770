/*
 * Drives the board screens under Robolectric. Each test seeds games, boards and pairs through the
 * app's content resolver. It then opens BoardDisplayActivity, AddBoardActivity,
 * BoardDetailDisplayActivity or MainActivity from an intent, acts on views, menus and dialogs, and
 * checks both the shown text and the stored rows. The helpers share the application context and
 * its resolver, so the rows a test inserts are the rows the opened activity reads. Opening always
 * runs the full setup and then GamesScreenTest.idle, and list checks first lay the ListView out so
 * its row views exist.
 */
package com.cyrevex.android.bridgebuddy;

import static com.cyrevex.android.bridgebuddy.GamesScreenTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract.ACBLPairsEntry;
import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract.BoardEntry;
import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract.GameEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BoardScreensTest {
    /**
     * Shared timestamp given to every seeded game as DATE; the action bar's game time is compared
     * against Utility.formatTime of it, and addBoardFromMenu also sets the system clock to it.
     */
    private static final long DATE = 1_700_000_000_000L;
    /**
     * The application's resolver reaches the app's own provider, so seeded rows and what the
     * screens write share one store.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = ctx.getContentResolver();

    /**
     * Starts from the shared Oak row, overrides three columns and returns the id parsed from the
     * insert uri. For example, game(3, 1, 0) is a club game of 3 boards per round; seat 1 shows as
     * South, and picking North stores seat 0.
     */
    private long game(int perRound, int clubGame, int seat) {
        ContentValues g = BridgeProviderTest.game("Oak", DATE);
        g.put("BOARDS_PER_ROUND", perRound);
        g.put("IS_CLUB_GAME", clubGame);
        g.put("DEFAULT_SEAT", seat);
        return GameEntry.getGameIDfromUri(cr.insert(GameEntry.CONTENT_URI, g));
    }

    /** A board: number, score, then optionally self seat, declarer, suit, doubling, level, tricks, time. */
    private long board(long game, int n, int result, Object... f) {
        // Base row from BridgeProviderTest.board: North as seat and DEALER, four hearts undoubled,
        // 10 tricks, time equal to the board number, no hand.
        ContentValues b = BridgeProviderTest.board(game, n, result);
        // Extras fill these keys in order, so keys past the last extra keep the base values, and
        // an eighth extra would index past the array and throw. The DEALER value is what the
        // detail screen shows as declarer.
        String[] keys = {"SELF_SEAT", "DEALER", "CONTRACT_SUIT", "CONTRACT_MULTIPLE", "CONTRACT_NUMBER", "TRICKS", "COLUMN_TIME"};
        // Each extra is stored as its string form. For example, board(g, 2, 500, "East", "North",
        // "NO TRUMP", "DOUBLE", 3, 7, 2) is North declaring 3 NT doubled, with this player East, 7
        // tricks and time 2.
        for (int i = 0; i < f.length; i++) b.put(keys[i], String.valueOf(f[i]));
        return BoardEntry.getIDfromUri(cr.insert(BoardEntry.CONTENT_URI, b));
    }

    /**
     * Adds a pairs row holding only the board link and returns the board id unchanged, so calls
     * nest as pair(board(...)) and the id is kept for later pair counts.
     */
    private long pair(long board) {
        ContentValues pair = new ContentValues();
        pair.put("BOARD_ID", board);
        cr.insert(ACBLPairsEntry.CONTENT_URI, pair);
        return board;
    }

    /**
     * Reads one column of the first matching row as text, or null when the uri matches no row; the
     * cursor is closed before returning.
     */
    private String value(Uri uri, String column) {
        Cursor c = cr.query(uri, new String[]{column}, null, null, null);
        String v = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return v;
    }

    /** Pairs are counted in their own table: the provider's pairs-by-board uri hides pairs whose board is gone. */
    private int pairs(long... boards) {
        int n = 0;
        // Sums one BOARD_ID match per board, so pairs(one, three) is 0 only when both boards have
        // lost every pair.
        for (long b : boards) n += count(ACBLPairsEntry.CONTENT_URI, "BOARD_ID =?", String.valueOf(b));
        return n;
    }

    private int count(Uri uri, String selection, String... args) {
        Cursor c = cr.query(uri, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume to a visible window; idle then
        // runs before any check.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * FRAG_TAG picks the screen: 0 opens the full list (listView_boards) and 1 the round view
     * (listView_boards_round), as the tests below check.
     */
    private BoardDisplayActivity boards(long game, int frag) {
        return open(BoardDisplayActivity.class, new Intent(ctx, BoardDisplayActivity.class)
                .putExtra("GAME_ID_TAG", game).putExtra("FRAG_TAG", frag));
    }

    private AddBoardActivity add(long game, int frag) {
        // The add screen takes its game from the intent's data uri, not from a GAME_ID_TAG extra.
        return open(AddBoardActivity.class, new Intent(ctx, AddBoardActivity.class)
                .setData(BoardEntry.buildGameID(game)).putExtra("FRAG_TAG", frag));
    }

    private static ListView list(Activity a, int id) {
        ListView list = (ListView) a.findViewById(id);
        // A ListView creates its row views only during layout, so without measuring and laying it
        // out in a tall 1000 by 2000 box, getChildCount would be 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches the whole window decor, not only the content view.
        return text(a.getWindow().getDecorView(), id);
    }

    /** The board numbers the list shows, top to bottom. */
    private static String numbers(ListView list) {
        StringBuilder s = new StringBuilder();
        // Numbers are joined without separators, so "1234" means rows 1, 2, 3, 4 in that order and
        // "" means no row; only laid-out children are read.
        for (int i = 0; i < list.getChildCount(); i++) s.append(text(list.getChildAt(i), R.id.board_number_display_adapter));
        return s.toString();
    }

    /**
     * The game title, the time and the add and pass buttons live in the support action bar's
     * custom view, not in the content view.
     */
    private static View bar(android.support.v7.app.ActionBarActivity a) {
        return a.getSupportActionBar().getCustomView();
    }

    private static void click(Activity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
    }

    private static int icon(View v, int id) {
        // Compares drawables by the resource id Robolectric recorded when loading them, such as
        // R.drawable.ic_icon_nt_list for a no-trump contract.
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Intent started(Activity a, Class<?> type, int frag) {
        // Takes the next intent the activity started, which also removes it from the queue. It
        // checks the target class, and checks FRAG_TAG only when frag is 0 or more; a missing
        // extra reads as -1.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        if (frag >= 0) assertEquals(frag, next.getIntExtra("FRAG_TAG", -1));
        return next;
    }

    private static String alertMessage() {
        // Message of the most recent AlertDialog, such as an overwrite or delete confirmation.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void answer(int button) {
        // Clicks one button of the most recent AlertDialog, such as AlertDialog.BUTTON_POSITIVE,
        // then idles before the caller checks the result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void boardsListShowsGameAndRows() {
        // Club game, 3 per round; the four boards cover declaring, defending, dummy and a passed
        // hand.
        long g = game(3, 1, 0);
        // Defaults: this player North declares 4 hearts and takes 10 tricks, so the row shows
        // Declarer, Made: 4 and +420.
        board(g, 1, 420);
        // Player East, declarer North: 3 NT doubled needs 9 tricks and takes 7, so the row shows
        // Defense, Down: 2 and +500.
        board(g, 2, 500, "East", "North", "NO TRUMP", "DOUBLE", 3, 7, 2);
        // Player North, declarer South: the partner declares, so the row shows Dummy; 2 spades
        // redoubled needs 8 tricks and takes 7, so Down: 1.
        board(g, 3, -1000, "North", "South", "SPADE", "REDOUBLE", 2, 7, 3);
        // A suit of None shows as Passed, with empty contract cells and score 0.
        board(g, 4, 0, "North", "None", "None", "None", 0, 0, 4);
        BoardDisplayActivity a = boards(g, 0);

        assertEquals("Oak", text(bar(a), R.id.game_detail_club));
        assertEquals(Utility.formatTime(DATE), text(bar(a), R.id.game_detail_time));
        ListView list = list(a, R.id.listView_boards);
        assertEquals("1234", numbers(list));
        String[][] rows = {{"Declarer", "4", "", "Made: 4", "+420"}, {"Defense", "3", "\u00D7", "Down: 2", "+500"},
                {"Dummy", "2", "\u00D7\n\u00D7", "Down: 1", "-1000"}, {"Passed", "", "", "", "0"}};
        int[] ids = {R.id.board_status_display_adapter, R.id.contract_number_display_adapter,
                R.id.contract_double_display_adpater, R.id.tricks_made_display_adapter, R.id.board_result_display_adapter};
        for (int r = 0; r < 4; r++) {
            for (int i = 0; i < ids.length; i++) assertEquals(rows[r][i], text(list.getChildAt(r), ids[i]));
        }
        // Hearts get the heart list icon and no trump the NT icon.
        assertEquals(R.drawable.ic_icon_heart_list, icon(list.getChildAt(0), R.id.contract_suite_display_adapter));
        assertEquals(R.drawable.ic_icon_nt_list, icon(list.getChildAt(1), R.id.contract_suite_display_adapter));
        TextView won = (TextView) list.getChildAt(1).findViewById(R.id.board_result_display_adapter);
        TextView lost = (TextView) list.getChildAt(2).findViewById(R.id.board_result_display_adapter);
        // Positive results are coloured winner_green and negative ones looser_red.
        assertEquals(ctx.getResources().getColor(R.color.winner_green), won.getCurrentTextColor());
        assertEquals(ctx.getResources().getColor(R.color.looser_red), lost.getCurrentTextColor());

        // The games list reads the same game back from the provider.
        MainActivity main = open(MainActivity.class, new Intent(ctx, MainActivity.class));
        View row = list(main, R.id.listView_games).getChildAt(0);
        // The game was inserted with BOARD_TOTAL_NUMBER 0 yet shows 4 boards, and 50.00% matches
        // two positive results, +420 and +500, out of four.
        assertEquals("4  BOARDS", text(row, R.id.game_list_number_board));
        assertEquals("50.00%", text(row, R.id.game_list_winning_rate));
    }

    @Test
    public void addBoardFromMenu() {
        android.os.SystemClock.setCurrentTimeMillis(DATE); // the added board is then entered after board 2
        // Default seat 1, which the add screen shows as My Seat: South.
        long g = game(3, 1, 1);
        // Only board 2 exists, so the add screen reports it as the last board.
        board(g, 2, 110);
        BoardDisplayActivity list = boards(g, 0);
        shadowOf(list).clickMenuItem(R.id.action_addBoard);
        // The menu's add item starts AddBoardActivity with FRAG_TAG 0, and the test opens that
        // same intent.
        AddBoardActivity a = open(AddBoardActivity.class, started(list, AddBoardActivity.class, 0));

        assertEquals("Last Board: 2", text(a, R.id.add_board_last_board));
        assertEquals("My Seat: South", text(a, R.id.my_seat_text));
        ((EditText) a.findViewById(R.id.board_number_display_add_board)).setText("4");
        // Board 4 is vulnerable Both.
        assertEquals("Vul: Both", text(a, R.id.board_vul_display_add_board));
        // Tapping the seat text and then North switches the seat; the rest picks South as
        // declarer, 3 NT doubled, then the made/down control.
        click(a, R.id.my_seat_text, R.id.contract_my_seat_north_add_board, R.id.contract_by_south_add_board,
                R.id.contract_number_selection_3, R.id.contract_suite_nt_add_board, R.id.contract_double_d_selection,
                R.id.contract_made_down_board);
        ((NumberPicker) a.findViewById(R.id.contract_result_numberPicker)).setValue(2);
        // With the picker at 2, the made/down control reads -2, which is down two.
        click(a, R.id.contract_made_down_board);
        assertEquals("-2", text(a, R.id.contract_result_text));
        // Add stores the board through the action bar button.
        bar(a).findViewById(R.id.add_board_add_button).performClick();
        idle();

        Uri stored = BoardEntry.buildGameIDAndBoardNumber(g, 4);
        // Down two, doubled and vulnerable, against this player's side gives -500; 3 NT needs 9
        // tricks, so 7 are stored.
        assertEquals("-500", value(stored, "BOARD_RESULT"));
        assertEquals("7", value(stored, "TRICKS"));
        // The joined columns read suit, doubling, declarer (the DEALER column) and this player's
        // seat.
        assertEquals("NO TRUMP DOUBLE South North", value(stored, "CONTRACT_SUIT") + " " + value(stored, "CONTRACT_MULTIPLE")
                + " " + value(stored, "DEALER") + " " + value(stored, "SELF_SEAT"));
        // Picking North on the add screen also rewrote the game's default seat from 1 to 0.
        assertEquals("0", value(GameEntry.buildGameUri(g), "DEFAULT_SEAT"));
        // After adding, the round view (FRAG_TAG 1) opens; with 3 per round, board 4 falls in the
        // round of boards 4 to 6, where it is the only board.
        BoardDisplayActivity round = open(BoardDisplayActivity.class, started(a, BoardDisplayActivity.class, 1));
        ListView rows = list(round, R.id.listView_boards_round);
        assertEquals("4", numbers(rows));
        assertEquals("-500", text(rows.getChildAt(0), R.id.board_result_display_adapter));
    }

    @Test
    public void passBoard() {
        long g = game(3, 1, 0);
        AddBoardActivity a = add(g, 0);
        // A game with no boards shows First Board instead of a last board number.
        assertEquals("First Board", text(a, R.id.add_board_last_board));
        ((EditText) a.findViewById(R.id.board_number_display_add_board)).setText("5");
        // Pass needs no contract, seat or result: it stores score 0 and suit None for board 5.
        bar(a).findViewById(R.id.add_board_pass_button).performClick();
        idle();

        Uri stored = BoardEntry.buildGameIDAndBoardNumber(g, 5);
        assertEquals("0", value(stored, "BOARD_RESULT"));
        assertEquals("None", value(stored, "CONTRACT_SUIT"));
        BoardDisplayActivity round = open(BoardDisplayActivity.class, started(a, BoardDisplayActivity.class, 1));
        assertEquals("Passed", text(list(round, R.id.listView_boards_round).getChildAt(0), R.id.board_status_display_adapter));
    }

    @Test
    public void addChecksStoreNothing() {
        long g = game(3, 1, 0);
        // Board 1 already exists with -50, so adding board 1 later asks to overwrite.
        board(g, 1, -50);
        Uri games = BoardEntry.buildGameID(g);
        AddBoardActivity a = add(g, 0);
        View addButton = bar(a).findViewById(R.id.add_board_add_button);

        // Checks run in this order: contract (declarer and suit), own seat, made/down, board
        // number. Each failing tap shows a toast and stores nothing.
        addButton.performClick();
        assertEquals("Please choose contract first", ShadowToast.getTextOfLatestToast());
        // A declarer alone is not yet a contract.
        click(a, R.id.contract_by_north_add_board);
        addButton.performClick();
        assertEquals("Please choose contract first", ShadowToast.getTextOfLatestToast());
        click(a, R.id.contract_suite_h_add_board);
        ((RadioGroup) a.findViewById(R.id.contract_my_seat_radiogroup)).clearCheck();
        // With declarer and suit chosen, the cleared seat group is the next failure.
        addButton.performClick();
        assertEquals("Please choose your own seat", ShadowToast.getTextOfLatestToast());
        // Seat and level 4 are now chosen, but the made/down count is still missing.
        click(a, R.id.contract_my_seat_north_add_board, R.id.contract_number_selection_4);
        addButton.performClick();
        assertEquals("Please choose the made/down number", ShadowToast.getTextOfLatestToast());
        click(a, R.id.contract_made_add_board, R.id.contract_made_add_board);
        assertEquals("4", text(a, R.id.contract_result_text));
        // Everything but the board number is set, so the empty number field is the last check.
        addButton.performClick();
        assertEquals(ctx.getString(R.string.board_number_null), ShadowToast.getTextOfLatestToast());

        EditText number = (EditText) a.findViewById(R.id.board_number_display_add_board);
        number.setText("1");
        // 150 is refused with a toast, and the field goes back to the accepted 1.
        number.setText("150");
        assertEquals(ctx.getString(R.string.board_number_too_large), ShadowToast.getTextOfLatestToast());
        assertEquals("1", number.getText().toString());
        // Board 1 is vulnerable None.
        assertEquals("Vul: None", text(a, R.id.board_vul_display_add_board));

        // Board 1 exists, so add asks before overwriting.
        addButton.performClick();
        assertEquals(ctx.getString(R.string.board_number_overwrite), alertMessage());
        // Declining keeps the stored -50, starts nothing and leaves the screen open.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, count(games, null));
        assertEquals("-50", value(games, "BOARD_RESULT"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());

        addButton.performClick();
        // Accepting replaces the row in place: still one board, now 4 hearts made by this North
        // player for +420, and the round view opens.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, count(games, null));
        assertEquals("420", value(games, "BOARD_RESULT"));
        started(a, BoardDisplayActivity.class, 1);
    }

    @Test
    public void roundViewShowsRoundOfLastBoard() {
        long g = game(3, 1, 0);
        // Indexed by board number, so slot 0 stays unused.
        long[] ids = new long[6];
        // Each board gets a pair. Board 4 gets time 10, later than every other board, while board
        // 5 has the highest number.
        for (int n = 1; n <= 5; n++) ids[n] = pair(board(g, n, 100, "North", "North", "HEART", "PLAIN", 4, 10, n == 4 ? 10 : n));
        BoardDisplayActivity a = boards(g, 1);

        // With 3 per round, round 2 covers boards 4 to 6, the round of both board 4 and board 5,
        // so only those two rows show.
        assertEquals("Round: 2", text(a, R.id.board_round_title));
        assertEquals("Board: 4 - 6", text(a, R.id.board_number_range));
        assertEquals("45", numbers(list(a, R.id.listView_boards_round)));
        // Select all in the round view selects only its two rows, so the prompt counts 2 boards.
        shadowOf(a).clickMenuItem(R.id.action_select_all);
        idle();
        shadowOf(a).clickMenuItem(R.id.action_delete);
        assertEquals(ctx.getString(R.string.deletion_multi_boards) + " 2 boards?", alertMessage());
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", numbers(list(a, R.id.listView_boards_round)));
        // Deleting the boards removed their pairs but kept board 3's; the game total reads 3, the
        // boards left.
        assertEquals(0, pairs(ids[4], ids[5]));
        assertEquals(1, pairs(ids[3]));
        assertEquals("3", value(GameEntry.buildGameUri(g), "BOARD_TOTAL_NUMBER"));

        // The view-all button switches to the full list, showing the remaining boards.
        click(a, R.id.view_all_board_button);
        idle();
        assertEquals("123", numbers(list(a, R.id.listView_boards)));

        // A game of 99 per round opened with FRAG_TAG 1 still lists its board in the full list
        // view.
        long unknown = game(99, 1, 0);
        board(unknown, 7, 100);
        BoardDisplayActivity all = boards(unknown, 1);
        assertEquals("7", numbers(list(all, R.id.listView_boards)));
    }

    @Test
    public void boardOrder() {
        long g = game(3, 1, 0);
        // Board 1 scores +100 at time 3, board 2 +420 at time 1, and board 3 -50 at time 2.
        board(g, 1, 100, "North", "North", "HEART", "PLAIN", 4, 10, 3);
        board(g, 2, 420, "North", "North", "HEART", "PLAIN", 4, 10, 1);
        board(g, 3, -50, "North", "North", "HEART", "PLAIN", 4, 9, 2);
        BoardDisplayActivity a = boards(g, 0);
        int[] orders = {R.id.highest_board_number, R.id.lowest_board_number, R.id.most_recent_board_option,
                R.id.least_recent_board_option, R.id.best_result_board_order, R.id.worst_result_board_order};
        // Worked orders: newest first by time is 1, 3, 2; best score first is 420, 100, -50, so 2,
        // 1, 3; the other four are number order or these reversed.
        String[] expected = {"321", "123", "132", "231", "213", "312"};
        for (int i = 0; i < 6; i++) {
            shadowOf(a).clickMenuItem(R.id.action_view_order);
            // Each pass reopens the order dialog, picks one option and confirms it with OK.
            Dialog d = ShadowDialog.getLatestDialog();
            d.findViewById(orders[i]).performClick();
            d.findViewById(R.id.view_order_OK_button).performClick();
            idle();
            assertEquals(expected[i], numbers(list(a, R.id.listView_boards)));
        }
        // Picking an option and then cancelling keeps the last confirmed order, worst result, both
        // checked in the dialog and applied to the list.
        shadowOf(a).clickMenuItem(R.id.action_view_order);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.highest_board_number).performClick();
        d.findViewById(R.id.view_order_cancel_button).performClick();
        shadowOf(a).clickMenuItem(R.id.action_view_order);
        d = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) d.findViewById(R.id.worst_result_board_order)).isChecked());
        d.findViewById(R.id.view_order_OK_button).performClick();
        idle();
        assertEquals("312", numbers(list(a, R.id.listView_boards)));
    }

    @Test
    public void selectClearAndDelete() {
        long g = game(3, 1, 0);
        // Each board gets one pair, so deletions can be checked in the pairs table.
        long one = pair(board(g, 1, 100));
        long two = pair(board(g, 2, -50));
        long three = pair(board(g, 3, 200));
        BoardDisplayActivity a = boards(g, 0);
        ListView list = list(a, R.id.listView_boards);

        // Select all followed by delete asks with the all-boards message; declining keeps
        // everything.
        shadowOf(a).clickMenuItem(R.id.action_select_all);
        shadowOf(a).clickMenuItem(R.id.action_delete);
        assertEquals(ctx.getString(R.string.deletion_all_boards), alertMessage());
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Clear all unchecks every row, then one row is checked to get the single-board message.
        shadowOf(a).clickMenuItem(R.id.action_clear_all);
        list.getChildAt(0).findViewById(R.id.checkBox_board_adapter).performClick();
        shadowOf(a).clickMenuItem(R.id.action_delete);
        assertEquals(ctx.getString(R.string.deletion_one_board), alertMessage());
        answer(AlertDialog.BUTTON_NEGATIVE);
        // Row 0 stays checked after the declined prompt, so checking row 2 makes two.
        list.getChildAt(2).findViewById(R.id.checkBox_board_adapter).performClick();
        shadowOf(a).clickMenuItem(R.id.action_delete);
        assertEquals(ctx.getString(R.string.deletion_multi_boards) + " 2 boards?", alertMessage());
        answer(AlertDialog.BUTTON_POSITIVE);

        // Boards 1 and 3 go with their pairs; the total becomes 1 and the winning rate 0, since
        // the only board left scored -50.
        assertEquals("2", numbers(list(a, R.id.listView_boards)));
        assertEquals(0, pairs(one, three));
        assertEquals(1, pairs(two));
        assertEquals("1", value(GameEntry.buildGameUri(g), "BOARD_TOTAL_NUMBER"));
        assertEquals(0, Double.parseDouble(value(GameEntry.buildGameUri(g), "WINING_RATE")), 0);
    }

    @Test
    public void editClub() {
        long g = game(3, 1, 0);
        BoardDisplayActivity a = boards(g, 0);
        shadowOf(a).clickMenuItem(R.id.action_edit_club);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText club = (EditText) d.findViewById(R.id.dialog_club_editText);
        EditText perRound = (EditText) d.findViewById(R.id.dialog_rounds_per_board);
        assertEquals("Oak", club.getText().toString());
        assertEquals("3", perRound.getText().toString());
        // The six-digit club code 123456 is split over six boxes, the sixth holding 6.
        assertEquals("6", ((EditText) d.findViewById(R.id.dialog_club_code_editText_6)).getText().toString());
        // elm  street is stored as Elm Street: each word capitalized and the double space reduced
        // to one.
        club.setText("elm  street");
        perRound.setText("4");
        // OK writes the club and boards per round to the game row and updates the action bar
        // title.
        d.findViewById(R.id.settings_OK_button).performClick();
        idle();
        assertEquals("Elm Street", value(GameEntry.buildGameUri(g), "CLUB"));
        assertEquals("4", value(GameEntry.buildGameUri(g), "BOARDS_PER_ROUND"));
        assertEquals("Elm Street", text(bar(a), R.id.game_detail_club));

        shadowOf(a).clickMenuItem(R.id.action_edit_club);
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.dialog_club_editText)).setText("");
        // An empty club is refused with an alert; the stored club is unchanged and the dialog
        // stays open.
        d.findViewById(R.id.settings_OK_button).performClick();
        assertEquals("Please fill out the club", alertMessage());
        assertEquals("Elm Street", value(GameEntry.buildGameUri(g), "CLUB"));
        assertTrue(d.isShowing());

        // For a casual game (IS_CLUB_GAME 0), the menu is built on a RoboMenu so its enabled
        // states can be read.
        BoardDisplayActivity casual = boards(game(3, 0, 0), 0);
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(casual);
        casual.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        // Club editing and ACBL fetching are off for casual games, while adding boards stays on.
        assertFalse(menu.findItem(R.id.action_edit_club).isEnabled());
        assertFalse(menu.findItem(R.id.action_fetch_acbl).isEnabled());
        assertTrue(menu.findItem(R.id.action_addBoard).isEnabled());
    }

    @Test
    public void boardDetail() {
        long g = game(3, 1, 0);
        // Player North, DEALER South (shown as declarer), 3 NT doubled, 7 tricks, -500.
        long played = board(g, 4, -500, "North", "South", "NO TRUMP", "DOUBLE", 3, 7, 2);
        long passed = board(g, 5, 0, "North", "None", "None", "None", 0, 0, 1);
        BoardDisplayActivity list = boards(g, 0);
        ListView rows = list(list, R.id.listView_boards);
        // Tapping the first row opens the detail screen with that board's uri as data; no FRAG_TAG
        // is checked.
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        Intent detail = started(list, BoardDetailDisplayActivity.class, -1);
        assertEquals(BoardEntry.buildBoardUri(played), detail.getData());
        BoardDetailDisplayActivity a = open(BoardDetailDisplayActivity.class, detail);

        int[] ids = {R.id.board_number_board_detail, R.id.vul_board_detail, R.id.dealer_board_detail,
                R.id.declarer_board_detail, R.id.contract_number_board_detail, R.id.contract_double_board_detail,
                R.id.contract_made_board_detail_title, R.id.contract_made_board_detail, R.id.score_board_detail};
        // Dealer West and vulnerability Both follow from board number 4, not from the stored
        // DEALER, which appears as declarer; 7 of 9 tricks shows as Down 2.
        String[] shown = {"Board 4", "Both", "West", "South", "3", "\u00D7", "Down", "2", "-500"};
        for (int i = 0; i < ids.length; i++) assertEquals(shown[i], text(a, ids[i]));
        assertEquals(R.drawable.ic_icon_nt_list, icon(a.findViewById(R.id.container), R.id.contract_suite_image_detail));
        // With no web data, the second container shows no_web_information, and with no pairs the
        // pairs area stays empty.
        assertEquals(ctx.getString(R.string.no_web_information), ((TextView) ((ViewGroup) a.findViewById(R.id.container2)).getChildAt(0)).getText().toString());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.acbl_pairs_background)).getChildCount());

        // The passed board is opened directly with its uri and game id.
        BoardDetailDisplayActivity pass = open(BoardDetailDisplayActivity.class, new Intent(ctx, BoardDetailDisplayActivity.class)
                .setData(BoardEntry.buildBoardUri(passed)).putExtra("GAME_ID_TAG", g));
        // A passed board shows None for declarer and result, and score 0.
        assertEquals("None", text(pass, R.id.declarer_board_detail));
        assertEquals("None", text(pass, R.id.contract_made_board_detail));
        assertEquals("0", text(pass, R.id.score_board_detail));

        // a stored east hand without the other three shows no hand
        ContentValues hand = new ContentValues();
        hand.put("HAND_EXIST", 1);
        hand.put("EAST_HAND", "AKQ--J--1098--8");
        // The update goes through the table uri with an id selection qualified by the BOARDS table
        // name.
        cr.update(BoardEntry.CONTENT_URI, hand, "BOARDS._id =? ", new String[]{String.valueOf(played)});
        BoardDetailDisplayActivity east = open(BoardDetailDisplayActivity.class, detail);
        assertEquals("", text(east, R.id.club_hand_east_spade));
    }

    private static boolean showsUp(ActionBarActivity activity) {
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void navigation() {
        long g = game(3, 1, 0);
        long b = board(g, 1, 420);
        BoardDetailDisplayActivity detail = open(BoardDetailDisplayActivity.class, new Intent(ctx, BoardDetailDisplayActivity.class)
                .setData(BoardEntry.buildBoardUri(b)).putExtra("GAME_ID_TAG", g));
        // The detail screen shows the up arrow.
        assertTrue(showsUp(detail));
        // Up from the detail screen starts the board list for the same game with CLEAR_TOP.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        Intent up = started(detail, BoardDisplayActivity.class, -1);
        assertEquals(g, up.getLongExtra("GAME_ID_TAG", -1));
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        BoardDisplayActivity round = boards(g, 1);
        shadowOf(round).clickMenuItem(R.id.action_addBoard);
        // The add screen is opened from the intent that the round view's add item started.
        AddBoardActivity add = open(AddBoardActivity.class, shadowOf(round).getNextStartedActivity());
        assertTrue(showsUp(add));
        // Up from the add screen returns to the round view (FRAG_TAG 1) with CLEAR_TOP and
        // finishes the add screen.
        shadowOf(add).clickMenuItem(android.R.id.home);
        idle();
        up = started(add, BoardDisplayActivity.class, 1);
        assertEquals(g, up.getLongExtra("GAME_ID_TAG", -1));
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(add.isFinishing());

        // Back from the board list starts MainActivity.
        round.onBackPressed();
        started(round, MainActivity.class, -1);

        // a rotated round view stays the round view
        org.robolectric.android.controller.ActivityController<BoardDisplayActivity> turned = Robolectric.buildActivity(
                BoardDisplayActivity.class, new Intent(ctx, BoardDisplayActivity.class).putExtra("GAME_ID_TAG", g).putExtra("FRAG_TAG", 1)).setup();
        // recreate tears the activity down and rebuilds it with the same intent and its saved
        // state.
        turned.recreate();
        idle();
        assertTrue(turned.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof BoardRoundDisplayFragment);
    }
}
