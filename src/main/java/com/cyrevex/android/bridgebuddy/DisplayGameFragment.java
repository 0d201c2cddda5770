/*
 * Lists the saved games in a ListView fed by a CursorLoader over the game content URI. It also
 * handles the menu actions that add, select, clear, delete and reorder games and open settings.
 * The sort order comes from a shared preference that holds a code from "1" to "5", which the view
 * order dialog writes. onGameChanged restarts the loader so the list is queried again after OK in
 * that dialog, an add, a delete, and on every resume. A click on a row opens BoardDisplayActivity
 * with the game's id, and the selection state used by select all, clear all and delete is kept in
 * GameAdapter.
 */
package com.cyrevex.android.bridgebuddy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyrevex.android.bridgebuddy.CustomWidget.ClubAutoCompleteTextView;
import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;

import java.util.HashSet;

/**
 * Core activities when open the app
 */
public class DisplayGameFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AddGameDialog.AddGameListener {
    /**
     * Cursor adapter behind the list. It is created without a cursor in onCreateView, before
     * onActivityCreated starts the loader, so onLoadFinished and onLoaderReset always have an
     * adapter to swap into.
     */
    private GameAdapter gameAdapter;
    private final String LOG_TAG = DisplayGameFragment.class.getSimpleName();
    private ListView listView;
    private Context mContext;
    /**
     * Font loaded from assets on each view creation and applied to the radio buttons of the view
     * order dialog.
     */
    private Typeface tf;

    /**
     * The menu actions that create either dialog clear the other field. onCreateView shows again
     * whichever one is still set, and addGameDialog is checked first.
     */
    public AddGameDialog addGameDialog;
    public SettingsDialog settingsDialog;

    /**
     * Intent extra key that carries the clicked game's _id as a long.
     */
    static final String GAME_ID_TAG = "GAME_ID_TAG";

    /**
     * Columns fetched by the loader. The COL_* constants below are positions in this array, and
     * the sort strings at the end of the class name columns from it.
     */
    private static final String[] GAME_COLUMNS =
            {"_id",
             "DATE",
             "BOARD_TOTAL_NUMBER",
             "CLUB",
             "Player",
             "WINING_RATE"};
    static final int COL_GAME_ID = 0;
    static final int COL_GAME_DATE = 1;
    static final int COL_GAME_BOARD_NUMBER = 2;
    static final int COL_GAME_CLUB = 3;
    static final int COL_GAME_PLAYER = 4;
    static final int COL_WINNING_RATE = 5;

    private final static String[] Seats = {"North", "South", "West", "East"};

    /**
     * Loader id shared by initLoader and restartLoader, so that a restart replaces the same
     * loader.
     */
    private final int GAME_LOADER = 0;
    private int Seat = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        mContext = getActivity();

        tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/GOTHIC.ttf");

        // Inflate the main view
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // Initiate adapter before loader
        gameAdapter = new GameAdapter(getActivity(), null, 0, true);
        listView = (ListView) rootView.findViewById(R.id.listView_games);
        // The animation adapter wraps gameAdapter and is given the list view before it becomes the
        // list's adapter.
        ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(gameAdapter);
        animationAdapter.setAbsListView(listView);
        listView.setAdapter(animationAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // CursorAdapter returns a cursor at the correct position for getItem(), or null
                // if it cannot seek to that position.
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                if (cursor != null) {
                    // Reading column 0 gives _id because it comes first in GAME_COLUMNS. The extra
                    // fragment_TAG tells the activity to open its board fragment.
                    long _id = cursor.getLong(COL_GAME_ID);
                    Intent intent = new Intent(getActivity(), BoardDisplayActivity.class);
                    intent.putExtra(GAME_ID_TAG, _id);
                    intent.putExtra(BoardDisplayActivity.fragment_TAG, BoardDisplayActivity.board_fragment);
                    startActivity(intent);
                }
            }
        });

        // Casts the host to MainActivity, hides the default home icon and title, and puts the
        // title bar layout in their place.
        final ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        View mCustomView = LayoutInflater.from(mContext)
                .inflate(R.layout.titlebar_game_display, null);
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);

        actionBar.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.actionbar_bg));

        // Show again a dialog that is still open
        if (addGameDialog != null){
            addGameDialog.show();
        }else if (settingsDialog != null){
            settingsDialog.show();
        }

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_displaygame, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                // Clearing addGameDialog stops onCreateView, which checks that field first, from
                // showing the add dialog again instead of the settings dialog.
                addGameDialog = null;
                settingsDialog = new SettingsDialog(mContext);
                settingsDialog.show();
                return true;
            case R.id.action_select_all:
                // Select all the game from the list
                checkAllGameIDs();
                // The data set is signalled as changed so that rows redraw with the new selection.
                gameAdapter.notifyDataSetChanged();
                return true;
            case R.id.action_clear_all:
                // Clear all selected game
                gameAdapter.setClearAll();
                gameAdapter.notifyDataSetChanged();
                return true;
            case R.id.action_view_order:
                // Pop view order dialog
                final Dialog dialog = new Dialog(getActivity(), R.style.PauseDialog);
                // The title feature is dropped before setContentView, and buttons are looked up
                // only after show.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog.setContentView(R.layout.view_order_game_dialog);
                dialog.show();

                RadioButton mostRecentGameButton = (RadioButton) dialog.findViewById(R.id.most_recent_game_option);
                RadioButton leastRecentGameButton = (RadioButton) dialog.findViewById(R.id.least_recent_game_option);
                RadioButton highestWinningGameButton = (RadioButton) dialog.findViewById(R.id.highest_wining_game_option);
                RadioButton lowestWinningGameButton = (RadioButton) dialog.findViewById(R.id.lowest_winning_game_option);
                RadioButton clubGameButton = (RadioButton) dialog.findViewById(R.id.club_game_option);
                RadioGroup orderRG = (RadioGroup) dialog.findViewById(R.id.order_radiogroup);

                mostRecentGameButton.setTypeface(tf);
                leastRecentGameButton.setTypeface(tf);
                highestWinningGameButton.setTypeface(tf);
                lowestWinningGameButton.setTypeface(tf);
                clubGameButton.setTypeface(tf);

                // Saved order captured before any button is checked, so that Cancel can write it
                // back.
                final String game_order_preference = PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getString(getString(R.string.pref_key_order_game), "1");

                // Each check writes its code to the preference at once. The list reloads only
                // after OK, or after a later onGameChanged such as the one in onResume.
                orderRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId){
                            case R.id.most_recent_game_option:
                                // Sorting from most recent
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString(getString(R.string.pref_key_order_game), "1");
                                editor.commit();
                                break;
                            case R.id.least_recent_game_option:
                                // Sorting from least recent
                                prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                editor = prefs.edit();
                                editor.putString(getString(R.string.pref_key_order_game), "2");
                                editor.commit();
                                break;
                            case R.id.highest_wining_game_option:
                                // Sorting from highest wining
                                prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                editor = prefs.edit();
                                editor.putString(getString(R.string.pref_key_order_game), "3");
                                editor.commit();
                                break;
                            case R.id.lowest_winning_game_option:
                                // Sorting from lowest wining
                                prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                editor = prefs.edit();
                                editor.putString(getString(R.string.pref_key_order_game), "4");
                                editor.commit();
                                break;
                            case R.id.club_game_option:
                                // Sorting by club
                                prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                                editor = prefs.edit();
                                editor.putString(getString(R.string.pref_key_order_game), "5");
                                editor.commit();
                        }
                    }
                });

                // The listener is already attached, so checking the saved button here writes the
                // same code back. Only codes 1 to 5 check a button, and a non-numeric value makes
                // parseInt throw NumberFormatException.
                switch (Integer.parseInt(game_order_preference)){
                    case 1:
                        mostRecentGameButton.setChecked(true);
                        break;
                    case 2:
                        leastRecentGameButton.setChecked(true);
                        break;
                    case 3:
                        highestWinningGameButton.setChecked(true);
                        break;
                    case 4:
                        lowestWinningGameButton.setChecked(true);
                        break;
                    case 5:
                        clubGameButton.setChecked(true);
                        break;
                }

                ImageButton okButton = (ImageButton) dialog.findViewById(R.id.view_order_OK_button);
                ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.view_order_cancel_button);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The dialog is dismissed and the loader restarted, so onCreateLoader
                        // reads the code chosen last.
                        onGameChanged();
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = prefs.edit();
                        // Puts back the code that was read when the dialog opened, undoing any
                        // checks made while it was showing.
                        editor.putString(getString(R.string.pref_key_order_game), game_order_preference);
                        editor.commit();
                        dialog.dismiss();
                    }
                });
                return true;
            case R.id.action_addGame:
                settingsDialog = null;
                addGameDialog = new AddGameDialog(mContext, this);
                addGameDialog.show();
                return true;
            case R.id.action_delete_games:
                // Go to delete games
                final HashSet<Long> selectedGameID = gameAdapter.getSelectedGameID();
                int numberSelected = selectedGameID.size();
                // For example, one selected game gets the single-game message and two or more get
                // the multi-game message.
                if (numberSelected != 0) {
                    String deletionMessage;
                    if (numberSelected < 2)
                        deletionMessage = getString(R.string.deletion_one_game);
                    else
                        deletionMessage = getString(R.string.deletion_multi_games);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.deletion_board_game_title)
                            .setMessage(deletionMessage)
                            .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // For each selected id, the rows at BoardEntry.buildGameID are
                                    // deleted first and then the game row at
                                    // GameEntry.buildGameUri.
                                    for (long game_ID : selectedGameID){
                                        Uri deletedUri = BridgeBoardContract
                                                .BoardEntry.buildGameID(game_ID);
                                        getActivity().getContentResolver().delete(deletedUri, null, null);
                                        deletedUri = BridgeBoardContract.GameEntry.buildGameUri(game_ID);
                                        getActivity().getContentResolver().delete(deletedUri, null, null);
                                    }
                                    // The set returned by getSelectedGameID is emptied, and then
                                    // the list is queried again.
                                    selectedGameID.clear();
                                    onGameChanged();
                                }
                            })
                            .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                    return true;
                }
            // When no game is selected, the delete case has no return and falls through to here,
            // which hands the item to the superclass.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registers the loader with this fragment as its callbacks; its first query fills the list
        // through onLoadFinished.
        getLoaderManager().initLoader(GAME_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A restart on every resume rebuilds the query with the current order preference.
        onGameChanged();
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader's data is reset.
        gameAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Hands the freshly loaded cursor to the adapter and leaves the old one to the loader.
        gameAdapter.swapCursor(data);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Defining objects
        Uri uri;
        // Stays empty when the preference holds a code outside 1 to 5. A non-numeric value throws
        // from parseInt instead.
        String sortOrder = "";

        // Checking order preference
        String orderPref = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString(getString(R.string.pref_key_order_game), "1");
        switch (Integer.parseInt(orderPref)){
            case 1:
                // Sorting from most recent
                sortOrder = fromMostRecent;
                break;
            case 2:
                // Sorting from least recent
                sortOrder = fromLeastRecent;
                break;
            case 3:
                // Sorting from highest wining
                sortOrder = fromMostWinning;
                break;
            case 4:
                // Sorting from lowest wining
                sortOrder = fromLeastWinning;
                break;
            case 5:
                // Sorting by club
                sortOrder = fromClub;
                break;
        }

        // All games are queried with no selection, so only the sort order changes between loads.
        uri = BridgeBoardContract.GameEntry.CONTENT_URI;

        return new CursorLoader(
                getActivity(),
                uri,
                GAME_COLUMNS,
                null,
                null,
                sortOrder);
    }

    /**
     * Starts a new query with the current sort order. onResume, the view order OK button, deletion
     * and afterAdding all go through here.
     */
    void onGameChanged(){
        getLoaderManager().restartLoader(GAME_LOADER, null, this);
    }


    private void checkAllGameIDs(){
        // Asks only for _id and fills one array slot per row. For example, three games give a
        // three-element array. An empty table gives a count of 0, so the loop never reads the
        // cursor and an empty array reaches setCheckAll.
        String[] projection = {"_id"};
        Cursor c = getActivity().getContentResolver()
                .query(BridgeBoardContract.GameEntry.CONTENT_URI, projection, null, null, null);
        long[] gameIDs = new long[c.getCount()];
        c.moveToFirst();
        for (int index = 0; index < gameIDs.length; index++){
            gameIDs[index] = c.getLong(0);
            c.moveToNext();
        }
        c.close();
        gameAdapter.setCheckAll(gameIDs);
    }

    /**
     * Sort clauses for codes 1 to 5 in onCreateLoader. Their column names must match those in
     * GAME_COLUMNS and the provider's table.
     */
    public final static String fromMostRecent = "DATE DESC";
    public final static String fromLeastRecent = "DATE ASC";
    public final static String fromMostWinning = "WINING_RATE DESC";
    public final static String fromLeastWinning = "WINING_RATE ASC";
    public final static String fromClub = "CLUB ASC";

    public static ClubAutoCompleteTextView.ClubAutoCompleteTextListener clubAdapter;

    @Override
    public void afterAdding() {
        onGameChanged();
    }
}
