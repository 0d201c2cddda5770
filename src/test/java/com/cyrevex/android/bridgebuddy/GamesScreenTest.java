/*
 * Robolectric tests of the games screen: the game list rows, the add-game and settings dialogs,
 * club suggestions, view order, selecting and deleting games, and the tutorial. Each test launches
 * MainActivity, then drives menus and dialogs through helpers that click and then idle the main
 * looper, so queued UI work has run before anything is asserted. Results are checked both in views
 * and by querying the content provider for games, clubs, boards and pairs. idle() is also used by
 * FetchAcblTest.
 */
package com.cyrevex.android.bridgebuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cyrevex.android.bridgebuddy.CustomWidget.ClubAutoCompleteTextView;
import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract.ACBLPairsEntry;
import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract.BoardEntry;
import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract.ClubEntry;
import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract.GameEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GamesScreenTest {
    /**
     * The six one-character boxes of a club code, in order; both code() helpers index into this
     * array.
     */
    private static final int[] CODE_BOXES = {R.id.dialog_club_code_editText_1, R.id.dialog_club_code_editText_2,
            R.id.dialog_club_code_editText_3, R.id.dialog_club_code_editText_4, R.id.dialog_club_code_editText_5,
            R.id.dialog_club_code_editText_6};
    /**
     * Set by launch(); every test calls launch() before using it.
     */
    private MainActivity activity;

    /**
     * Twenty rounds of idle and a 20 ms sleep, about 400 ms, give background work time to post
     * back, and the final idle drains what arrived during the last sleep.
     */
    static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /**
     * The latest dialog may be an older one if the menu item opens nothing.
     */
    private Dialog menu(int item) {
        shadowOf(activity).clickMenuItem(item);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void text(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private static void code(Dialog dialog, String code) {
        // The code needs at least six characters or substring throws; "123456" puts "1" in the
        // first box through "6" in the sixth.
        for (int i = 0; i < 6; i++) text(dialog, CODE_BOXES[i], code.substring(i, i + 1));
    }

    private static String code(Dialog dialog) {
        StringBuilder code = new StringBuilder();
        for (int id : CODE_BOXES) code.append(((EditText) dialog.findViewById(id)).getText());
        return code.toString();
    }

    private static void click(Dialog dialog, int id) {
        // Idling after the click lets the handler's dialogs and queries finish.
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Fills the add-game dialog's club tab and presses Add. */
    private Dialog addClubGame(String club, String code) {
        Dialog dialog = menu(R.id.action_addGame);
        text(dialog, R.id.dialog_club_editText, club);
        code(dialog, code);
        // East is stored as DEFAULT_SEAT 3, as the next test asserts.
        click(dialog, R.id.contract_my_seat_east_add_game);
        click(dialog, R.id.add_game_add_button);
        return dialog;
    }

    /**
     * The measure and layout pass makes the ListView create its child rows so they can be read.
     */
    private ListView rows() {
        ListView list = (ListView) activity.findViewById(R.id.listView_games);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * The sort order comes before the columns because the columns are varargs.
     */
    private Cursor query(Uri uri, String order, String... columns) {
        return activity.getContentResolver().query(uri, columns, null, null, order);
    }

    private String clubs() {
        // Clubs in _id order as name/code/frequency;, and an empty string when there are none.
        Cursor c = query(ClubEntry.CONTENT_URI, "_id", "CLUB_NAME", "CLUB_CODE", "CLUB_FREQ");
        StringBuilder clubs = new StringBuilder();
        while (c.moveToNext()) clubs.append(c.getString(0)).append('/').append(c.getString(1)).append('/').append(c.getInt(2)).append(';');
        c.close();
        return clubs.toString();
    }

    private int games() {
        Cursor c = query(GameEntry.CONTENT_URI, null, "_id");
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * The rate goes into WINING_RATE, which the view-order tests sort on.
     */
    private long insertGame(String club, long date, double rate) {
        ContentValues game = BridgeProviderTest.game(club, date);
        game.put("WINING_RATE", rate);
        return GameEntry.getGameIDfromUri(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(GameEntry.CONTENT_URI, game));
    }

    @Test
    public void gameRowsShowTheGameAndOpenItsBoards() {
        ContentValues game = BridgeProviderTest.game("Oak", 1_700_000_000_000L);
        game.put("WINING_RATE", 0.4567);
        game.put("BOARD_TOTAL_NUMBER", 12);
        long id = GameEntry.getGameIDfromUri(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(GameEntry.CONTENT_URI, game));
        launch();

        ListView list = rows();
        assertEquals("Oak", rowText(list, 0, R.id.game_list_club));
        assertEquals(Utility.formatTime(1_700_000_000_000L), rowText(list, 0, R.id.game_list_time));
        // Two spaces come between the count and BOARDS.
        assertEquals("12  BOARDS", rowText(list, 0, R.id.game_list_number_board));
        // A rate of 0.4567 shows as a percentage with two decimals.
        assertEquals("45.67%", rowText(list, 0, R.id.game_list_winning_rate));

        // The row id passed to the click is the game id, which the started activity receives.
        list.performItemClick(list.getChildAt(0), 0, id);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BoardDisplayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(id, started.getLongExtra("GAME_ID_TAG", -1));
    }

    @Test
    public void addClubGameKeepsTheClubs() {
        launch();
        // The double space and lower case are normalised to "Green Oak Club" in both the game and
        // the club row.
        Dialog dialog = addClubGame("green  oak club", "123456");
        // A valid game closes the dialog.
        assertTrue(!dialog.isShowing());
        assertEquals("Green Oak Club", rowText(rows(), 0, R.id.game_list_club));
        Cursor c = query(GameEntry.CONTENT_URI, null, "CLUB", "CLUB_CODE", "DEFAULT_SEAT", "IS_CLUB_GAME");
        assertTrue(c.moveToFirst());
        // Seat east stores 3, and a club game stores IS_CLUB_GAME 1.
        assertEquals("Green Oak Club/123456/3/1", c.getString(0) + "/" + c.getString(1) + "/" + c.getInt(2) + "/" + c.getInt(3));
        c.close();
        // The first game at a club creates its club row with frequency 1.
        assertEquals("Green Oak Club/123456/1;", clubs());

        // the same name and code count one more game
        addClubGame("Green Oak Club", "123456");
        // No new club row is made; the frequency goes to 2.
        assertEquals("Green Oak Club/123456/2;", clubs());

        // a known name with another code asks first: No keeps the dialog, Yes overwrites
        dialog = addClubGame("Green Oak Club", "654321");
        // The clash shows a question before any game is added.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // No leaves the add dialog open and adds no game.
        assertTrue(dialog.isShowing());
        assertEquals(2, games());
        // Pressing Add again brings the question back.
        click(dialog, R.id.add_game_add_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(!dialog.isShowing());
        assertEquals(3, games());
        // The existing club row takes the new code and keeps counting, now at 3.
        assertEquals("Green Oak Club/654321/3;", clubs());

        // a known code under another name asks too, and Yes renames that club
        addClubGame("Elm", "654321");
        // Yes on the code clash renames the club holding that code.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(4, games());
        // Still one club row, now named Elm, frequency 4.
        assertEquals("Elm/654321/4;", clubs());
        // All four games are listed.
        assertEquals(4, rows().getAdapter().getCount());
    }

    @Test
    public void addCasualGame() {
        launch();
        Dialog dialog = menu(R.id.action_addGame);
        ((TabHost) dialog.findViewById(R.id.TabHost_add_game)).setCurrentTab(1);
        // The casual tab has its own rounds box.
        text(dialog, R.id.dialog_rounds_per_board_home, "4");
        // North is stored as seat 0.
        click(dialog, R.id.contract_my_seat_north_add_game);
        click(dialog, R.id.add_game_add_button);

        assertEquals("Casual", rowText(rows(), 0, R.id.game_list_club));
        Cursor c = query(GameEntry.CONTENT_URI, null, "BOARDS_PER_ROUND", "IS_CLUB_GAME", "DEFAULT_SEAT", "CLUB_CODE");
        assertTrue(c.moveToFirst());
        assertEquals("4/0/0", c.getInt(0) + "/" + c.getInt(1) + "/" + c.getInt(2));
        // A casual game has no club code.
        assertNull(c.getString(3));
        c.close();
        // A casual game adds no club row.
        assertEquals("", clubs());
    }

    @Test
    public void addGameChecks() {
        launch();
        // Each case is a club name, whether a seat is picked, and the expected message; a missing
        // seat is reported even when the club is filled.
        String[][] cases = {{"Oak", "", "Please select your seat"},
                {"", "seat", "Please fill out the club"},
                {"9 Oaks", "seat", "The club name is not valid"}};
        for (String[] check : cases) {
            Dialog dialog = menu(R.id.action_addGame);
            text(dialog, R.id.dialog_club_editText, check[0]);
            if (!check[1].isEmpty()) click(dialog, R.id.contract_my_seat_south_add_game);
            click(dialog, R.id.add_game_add_button);
            // The message comes from the latest alert, which the failed check has just shown.
            assertEquals(check[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // A failed check keeps the add dialog open.
            assertTrue(dialog.isShowing());
            // Dismissing it lets the next case open a fresh dialog.
            dialog.dismiss();
        }
        // None of the failed checks stored a game or a club.
        assertEquals(0, games());
        assertEquals("", clubs());
    }

    @Test
    public void settingsFillTheNextGame() {
        launch();
        Dialog settings = menu(R.id.action_settings);
        text(settings, R.id.dialog_player_name, "Ann Lee");
        text(settings, R.id.dialog_club_editText, "elm club");
        code(settings, "200725");
        text(settings, R.id.dialog_rounds_per_board, "4");
        click(settings, R.id.settings_OK_button);
        assertTrue(!settings.isShowing());
        // Settings save the club title-cased with frequency 0, since no game has been played
        // there.
        assertEquals("Elm Club/200725/0;", clubs());
        // The code also goes into the default shared preferences.
        assertEquals("200725", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.pref_key_club_code), ""));

        // The saved code fills the boxes while the dialog is made, even with the preferences held by this thread
        Dialog dialog;
        // Monitors are reentrant, so this thread can still use the preferences inside the block;
        // the code check here therefore requires the boxes to be filled without another thread
        // taking this lock.
        synchronized (ReflectionHelpers.getField(PreferenceManager.getDefaultSharedPreferences(activity), "mLock")) {
            shadowOf(activity).clickMenuItem(R.id.action_addGame);
            dialog = ShadowDialog.getLatestDialog();
            assertEquals("200725", code(dialog));
        }
        // Idling after the lock is released lets the rest of the dialog fill in.
        idle();
        assertEquals("Elm Club", ((EditText) dialog.findViewById(R.id.dialog_club_editText)).getText().toString());
        // The rounds setting fills the club tab's rounds box.
        assertEquals("4", ((EditText) dialog.findViewById(R.id.dialog_rounds_per_board_club)).getText().toString());
        click(dialog, R.id.contract_my_seat_west_add_game);
        click(dialog, R.id.add_game_add_button);
        Cursor c = query(GameEntry.CONTENT_URI, null, "Player", "CLUB", "CLUB_CODE", "BOARDS_PER_ROUND");
        assertTrue(c.moveToFirst());
        // The player name, club, code and rounds from settings all reach the stored game.
        assertEquals("Ann Lee/Elm Club/200725/4", c.getString(0) + "/" + c.getString(1) + "/" + c.getString(2) + "/" + c.getInt(3));
        c.close();

        // a clash asks first, and Yes writes the club and the preferences
        settings = menu(R.id.action_settings);
        // Only the code changes; the name is still Elm Club, so it clashes with the stored club.
        code(settings, "300300");
        click(settings, R.id.settings_OK_button);
        // The clash keeps settings open until the question is answered.
        assertTrue(settings.isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(!settings.isShowing());
        // The club row takes the new code and keeps its count of 1 from the game added above.
        assertEquals("Elm Club/300300/1;", clubs());
        assertEquals("300300", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.pref_key_club_code), ""));
    }

    @Test
    public void clubSuggestionsFillNameAndCode() {
        launch();
        // Each entry is a name, a code and a frequency.
        String[][] stored = {{"Green Oak", "111111", "1"}, {"Oak Hill", "222222", "5"}, {"Elm", "333333", "9"},
                {"Ash", "444444", "7"}, {"Pine", "555555", "3"}, {"Yew", "666666", "2"}};
        for (String[] club : stored) {
            ContentValues values = new ContentValues();
            values.put("CLUB_NAME", club[0]);
            values.put("CLUB_CODE", club[1]);
            values.put("CLUB_FREQ", Integer.parseInt(club[2]));
            activity.getContentResolver().insert(ClubEntry.CONTENT_URI, values);
        }
        // Both dialogs use the same club widget and are checked the same way.
        for (int item : new int[]{R.id.action_addGame, R.id.action_settings}) {
            Dialog dialog = menu(item);
            ClubAutoCompleteTextView club = (ClubAutoCompleteTextView) dialog.findViewById(R.id.dialog_club_editText);
            club.setText("oak");
            idle();
            // "oak" matches two names; Oak Hill, with frequency 5, comes before Green Oak, with 1.
            assertEquals("Oak Hill,Green Oak", suggestions(club));

            click(dialog, R.id.display_frequent_club_button);
            // The frequent list holds five clubs by descending frequency (9, 7, 5, 3, 2), which
            // leaves out Green Oak with 1.
            assertEquals("Elm,Ash,Oak Hill,Pine,Yew", suggestions(club));
            // Index 1 of that list is Ash.
            club.setListSelection(1);
            club.performCompletion();
            idle();
            assertEquals("Ash", club.getText().toString());
            // Choosing a club also fills its code into the six boxes.
            assertEquals("444444", code(dialog));
            dialog.dismiss();
        }
    }

    private static String suggestions(ClubAutoCompleteTextView club) {
        // Joins the adapter's current items with commas, in adapter order.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < club.getAdapter().getCount(); i++) {
            names.append(i == 0 ? "" : ",").append(club.getAdapter().getItem(i));
        }
        return names.toString();
    }

    @Test
    public void viewOrderReordersAndCancelRestores() {
        // Dates and rates differ for each game, so every order gives a distinct sequence.
        insertGame("Birch", 1_600_000_000_000L, 0.9);
        insertGame("Ash", 1_700_000_000_000L, 0.1);
        insertGame("Cedar", 1_650_000_000_000L, 0.5);
        launch();
        int[] options = {R.id.most_recent_game_option, R.id.least_recent_game_option, R.id.highest_wining_game_option,
                R.id.lowest_winning_game_option, R.id.club_game_option};
        // Ash is newest (1.7e12), then Cedar and Birch; Birch has the highest rate (0.9), then
        // Cedar (0.5) and Ash (0.1); the club order is alphabetical.
        String[] orders = {"Ash,Cedar,Birch", "Birch,Cedar,Ash", "Birch,Cedar,Ash", "Ash,Cedar,Birch", "Ash,Birch,Cedar"};
        for (int i = 0; i < options.length; i++) {
            Dialog dialog = menu(R.id.action_view_order);
            click(dialog, options[i]);
            click(dialog, R.id.view_order_OK_button);
            assertEquals(orders[i], clubOrder());
        }
        Dialog dialog = menu(R.id.action_view_order);
        // The last option confirmed with OK is checked when the dialog reopens.
        assertTrue(((RadioButton) dialog.findViewById(R.id.club_game_option)).isChecked());
        click(dialog, R.id.least_recent_game_option);
        click(dialog, R.id.view_order_cancel_button);
        // Cancel leaves the saved order at the value written for the club option.
        assertEquals("5", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.pref_key_order_game), ""));
    }

    private String clubOrder() {
        ListView list = rows();
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) order.append(i == 0 ? "" : ",").append(rowText(list, i, R.id.game_list_club));
        return order.toString();
    }

    @Test
    public void selectAndDeleteGames() {
        // Ash is newest, so it is the first row in the default order.
        long first = insertGame("Ash", 1_700_000_000_000L, 0.1);
        insertGame("Birch", 1_600_000_000_000L, 0.1);
        long kept = insertGame("Cedar", 1_500_000_000_000L, 0.1);
        // A board and a pair under the first game check that deletion removes them too.
        long board = BoardEntry.getIDfromUri(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(BoardEntry.CONTENT_URI, BridgeProviderTest.board(first, 1, 420)));
        ContentValues pair = new ContentValues();
        pair.put("BOARD_ID", board);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ACBLPairsEntry.CONTENT_URI, pair);
        launch();

        // nothing selected: no question, nothing deleted
        menu(R.id.action_delete_games);
        // With nothing selected no question is asked.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Select all checks every row, shown by the checked view of the third row.
        menu(R.id.action_select_all);
        ListView list = rows();
        assertEquals(R.id.game_list_icon_checked, ((ViewSwitcher) list.getChildAt(2)
                .findViewById(R.id.checkBox_game_adapter)).getCurrentView().getId());
        // Clearing unchecks all rows, so the next click selects one game.
        menu(R.id.action_clear_all);
        list = rows();
        // Ticks Ash.
        list.getChildAt(0).findViewById(R.id.checkBox_game_adapter).performClick();
        menu(R.id.action_delete_games);
        // A single selection asks with the one-game message.
        assertEquals(activity.getString(R.string.deletion_one_game),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No deletes nothing and keeps the selection.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Row 0 stays ticked, so ticking Birch makes two selected.
        rows().getChildAt(1).findViewById(R.id.checkBox_game_adapter).performClick();
        menu(R.id.action_delete_games);
        // Two selections switch to the message for several games.
        assertEquals(activity.getString(R.string.deletion_multi_games),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Ash and Birch are gone; only Cedar remains.
        assertEquals("Cedar", clubOrder());
        Cursor c = query(GameEntry.CONTENT_URI, null, "_id");
        assertTrue(c.moveToFirst());
        assertEquals(kept, c.getLong(0));
        c.close();
        Cursor boards = query(BoardEntry.CONTENT_URI, null, "_id");
        Cursor pairs = query(ACBLPairsEntry.CONTENT_URI, null, "_id");
        // The deleted game's board and pair rows are gone with it.
        assertEquals(0, boards.getCount() + pairs.getCount());
        boards.close();
        pairs.close();
    }

    @Test
    public void tutorialFromEitherDialogAndBack() {
        launch();
        // Both dialogs offer the tutorial and are checked the same way.
        for (int item : new int[]{R.id.action_addGame, R.id.action_settings}) {
            Dialog dialog = menu(item);
            text(dialog, R.id.dialog_club_editText, "Birch");
            // The help link opens the tutorial fragment.
            click(dialog, R.id.dialog_club_howtofind);
            // The dialog is hidden rather than dismissed, so it can come back with its input.
            assertEquals(View.GONE, dialog.getWindow().getDecorView().getVisibility());
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ViewTutorialFragment);

            activity.findViewById(R.id.tutorial_url_textview).performClick();
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The tutorial link opens the club URL from the string resources in a view intent.
            assertEquals(activity.getString(R.string.acbl_club_url), view.getData().toString());

            // Back leaves the tutorial and returns to the game list.
            activity.onBackPressed();
            idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DisplayGameFragment);
            assertEquals(View.VISIBLE, dialog.getWindow().getDecorView().getVisibility());
            // The text typed before opening the tutorial is still in the dialog.
            assertEquals("Birch", ((EditText) dialog.findViewById(R.id.dialog_club_editText)).getText().toString());
            dialog.dismiss();
        }
    }
}
