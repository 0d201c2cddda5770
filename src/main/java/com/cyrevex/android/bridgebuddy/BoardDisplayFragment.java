/*
 * Shows the boards of one game as an animated, selectable list and lets the user fetch ACBL
 * results, add, delete, select and reorder boards. The game's URI comes from the fragment
 * arguments or saved state and feeds both a CursorLoader and direct content-resolver queries. The
 * loader's cursor goes into a BoardAdapter, which is wrapped by a swing-in animation adapter.
 * onBoardChanged restarts that loader and is the single refresh path used on resume, after an ACBL
 * task finishes, and after add, delete and reorder. The host activity must implement Callback,
 * because item clicks and the edit-club action cast to it.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;

import java.util.HashSet;

/**
 * Implements both task delegates so background ACBL fetches can report back and trigger a list
 * reload through onBoardChanged.
 */
public class BoardDisplayFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        FetchACBLDataTask.TaskDelegate, FetchACBLPairsTask.TaskDelegate {

    private final String LOG_TAG = BoardDisplayFragment.class.getSimpleName();

    /**
     * These six strings are used verbatim as the ORDER BY clause of the board loader. They are
     * selected by the stored preference values "1" to "6" in onCreateLoader.
     */
    public static final String mostRecentBoardOrder = "COLUMN_TIME DESC";
    public static final String leastRecentBoardOrder = "COLUMN_TIME ASC";
    public static final String highestBoardNumOrder = "BOARD_NUMBER DESC";
    public static final String lowestBoardNumOrder = "BOARD_NUMBER ASC";
    public static final String bestResultBoardOrder = "BOARD_RESULT DESC";
    public static final String worstResultBoardOrder = "BOARD_RESULT ASC";
    /**
     * Argument key under which a caller passes the game URI as a Parcelable; onCreateView reads it
     * before falling back to saved state.
     */
    public static String DETAIL_URI = "uri";

    public static String CURRENT_BOARD_NUMBER_TAG = "Current board number";

    /**
     * Loader id shared by initLoader in onActivityCreated and restartLoader in onBoardChanged, so
     * both address the same loader.
     */
    private final int BOARD_LOADER = 1;

    private ListView listView;
    /**
     * Game URI that scopes every query here. The board list, the game row lookup, the fetch and
     * delete counts, and the statistics updates all derive from it.
     */
    private Uri mUri;
    private BoardAdapter boardAdapter;
    private Context mContext;
    private Typeface tf;

    /**
     * Bundle key for the game URI as a string; written in onSaveInstanceState and parsed back in
     * onCreateView when no arguments are present.
     */
    private static String URI_KEY = "saved_uri";
    /**
     * True when the game row's IS_CLUB_GAME column is 0. It is set from queries in onCreateView
     * and setTitles and read when the options menu is built.
     */
    private boolean isHome;

    /**
     * Contract the hosting activity must fulfil. Both calls reach it through a cast of the
     * activity or context, so a host without it fails with ClassCastException.
     */
    public interface Callback {
        void onItemSelected(Uri uri);
        void showEditDialog();
    }

    /**
     * Called by the ACBL data task. A reload happens only when the task reports a hand; an
     * IllegalStateException from the reload is printed rather than propagated.
     */
    @Override
    public void taskCompletion(boolean hasHand) {
        if (hasHand) {
            try {
                onBoardChanged();
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The pairs task's completion triggers nothing here; only the data task's callback reloads the
     * list.
     */
    @Override
    public void hasPairs(boolean done) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // the statement enables onCreateOptionsMenu
        setHasOptionsMenu(true);

        mContext = getActivity();

        // import text type
        tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/GOTHIC.ttf");

        Bundle argument = getArguments();
        // Arguments take priority over saved state. If there are no arguments and
        // savedInstanceState is null, the resulting exception is swallowed and mUri stays null.
        try {
            //if a uri is passed in, get the game info
            if (argument != null) {
                mUri = argument.getParcelable(BoardDisplayFragment.DETAIL_URI);
            }
            else if (savedInstanceState.containsKey(URI_KEY)) {
                mUri = Uri.parse(savedInstanceState.getString(URI_KEY));
            }
        }
        catch (Exception e) {
        }

        // The adapter starts with no cursor; it gets data only when the loader delivers one to
        // onLoadFinished.
        View rootView = inflater.inflate(R.layout.fragment_board_display, container, false);

        boardAdapter = new BoardAdapter(getActivity(), null, 0);

        // Get a reference to the ListView, and attach this adapter to it.
        listView = (ListView) rootView.findViewById(R.id.listView_boards);

        // This runnable is invoked with run() below, not start(), so it executes synchronously on
        // the calling thread. That means the adapter, click listener and isHome are all set before
        // onCreateView returns.
        Thread animationThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The animation adapter wraps boardAdapter, so swapping cursors on boardAdapter
                // later still updates what the list shows.
                SwingRightInAnimationAdapter animationAdapter = new SwingRightInAnimationAdapter(boardAdapter);
                animationAdapter.setAbsListView(listView);
                listView.setAdapter(animationAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The clicked row's cursor is positioned at that item, and column 0 is
                        // read as the board id used to build the board URI passed to the host.
                        Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
                        //get boardID from cursor and build a uri related to the board
                        long BoardID = cursor.getLong(0);
                        if (cursor != null) {
                            ((Callback) getActivity())
                                    .onItemSelected(BridgeBoardContract.BoardEntry.buildBoardUri(BoardID));
                        }
                    }
                });

                // The board list URI also encodes the owning game, so the game id is extracted
                // from it to look up that game's club flag.
                long gameID = BridgeBoardContract.BoardEntry.getGameIDfromUri(mUri);
                String selection = "_id =?";

                String[] selectionArgs =
                        {
                                String.valueOf(gameID)
                        };

                String[] projection =
                        {
                                "IS_CLUB_GAME"
                        };

                //fetch information from GameEntry table by sending a query via content resolver
                Cursor c = getActivity().getContentResolver().query(BridgeBoardContract.GameEntry.CONTENT_URI,
                        projection,
                        selection,
                        selectionArgs,
                        null);
                // IS_CLUB_GAME equal to 0 marks a home game. When no game row matches, isHome
                // defaults to false, so the menu items stay enabled.
                if (c.moveToFirst()) {
                    isHome = c.getInt(0) == 0 ? true : false;
                }
                else {
                    isHome = false;
                }
                c.close();
            }
        });

        animationThread.run();
        // Unlike the block above, this one is started on its own thread. The total-count and
        // winning-rate updates therefore run in the background while the view is returned.
        Thread infoUpdateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Utility.updateTotalBoardCount(mContext, mUri);
                Utility.updateWinningRate(mContext, mUri);
            }
        });

        infoUpdateThread.start();

        return rootView;
    }

    /*
        Method to set the top bar of the board display fragment
     */
    private void setTitles(View view) {
        // Column order matters: DATE, CLUB and IS_CLUB_GAME are read back by index 0, 1 and 2
        // below.
        String[] projection =
                {
                        "DATE",
                        "CLUB",
                        "IS_CLUB_GAME"
                };
        String selection = "_id= ?";

        String[] selectionArgs =
                {
                        String.valueOf(BridgeBoardContract.BoardEntry.getGameIDfromUri(mUri))
                };

        Cursor cursor = getActivity().getContentResolver().query(BridgeBoardContract.GameEntry.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null);
        // DATE is stored as a long and formatted by Utility.formatTime. If no game row matches the
        // id, an IllegalArgumentException is thrown instead of leaving the header blank.
        if (cursor.moveToFirst()) {
            long time = cursor.getLong(0);
            String club = cursor.getString(1);

            TextView timeView = (TextView) view.findViewById(R.id.game_detail_time);
            TextView clubView = (TextView) view.findViewById(R.id.game_detail_club);

            timeView.setText(Utility.formatTime(time));
            clubView.setText(club);

            isHome = cursor.getInt(2) == 0 ? true : false;
            cursor.close();
        }
        else {
            throw new IllegalArgumentException("Can not get the game information with Uri " + mUri);
        }
    }

    /**
     * The loader is initialised here with this fragment as callbacks. onCreateLoader then builds
     * the cursor query from mUri, which onCreateView has already set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        //initialize the loader
        getLoaderManager().initLoader(BOARD_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reloading on every resume picks up boards added in AddBoardActivity and any order preference
     * change once the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        onBoardChanged();
        Utility.updateTotalBoardCount(getActivity(), mUri);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(URI_KEY, mUri.toString());
    }

    /**
     * The menu is cleared and re-inflated each time. For home games, the items at positions 0 and
     * 5 of the inflated menu are disabled, so this depends on the item order in the menu resource.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_board_display_fragment, menu);
        if (isHome) {
            menu.getItem(0).setEnabled(false);
            menu.getItem(5).setEnabled(false);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        //Sync with ACBL server; insert data into database
        switch (item.getItemId()) {
            case R.id.action_fetch_acbl: {
                // Only boards checked in the adapter are fetched; with no selection the action
                // ends before any query.
                HashSet<Long> selectedID = boardAdapter.getSelectedBoardID();
                if (selectedID.isEmpty()) {
                    result = true;
                    break;
                }

                // Columns are read by index: 0 club code, 1 date, 2 board number, 3 board id. The
                // board id is qualified as BOARDS._id, presumably to keep it unambiguous in the
                // provider's query.
                String[] projection =
                        {
                                "CLUB_CODE",
                                "DATE",
                                "BOARD_NUMBER",
                                "BOARDS._id"
                        };

                Cursor c = mContext.getContentResolver().query(mUri, projection, null, null, null);

                if (c.moveToFirst()) {
                    do {
                        // The ACBL URL depends only on the club code and date, so every board of
                        // the game uses the same URL. The two tasks are told apart by board number
                        // and board URI.
                        String acblURL = Utility.buildAcblQueryUrlString(c.getString(0), c.getLong(1));
                        int boardNum = c.getInt(2);
                        // Rows whose board id is not in the selection are skipped. For example,
                        // with boards 11, 12 and 13 and only 12 checked, just one pair of tasks
                        // starts.
                        if (selectedID.contains(c.getLong(3))) {
                            Uri boardURI = BridgeBoardContract.BoardEntry.buildBoardUri(c.getLong(3));
                            FetchACBLDataTask fetchACBLDataTask =
                                    new FetchACBLDataTask(getActivity(),
                                            this,
                                            boardNum,
                                            boardURI);

                            FetchACBLPairsTask fetchACBLPairsTask =
                                    new FetchACBLPairsTask(getActivity(),
                                            this,
                                            boardNum,
                                            boardURI);

                            // Each selected board gets one data task and one pairs task. A
                            // NullPointerException raised while executing them is swallowed, and
                            // the loop continues.
                            try {
                                fetchACBLDataTask.execute(acblURL);
                                fetchACBLPairsTask.execute(acblURL);
                            } catch (NullPointerException n) {
                            }
                        }
                    } while (c.moveToNext());

                }

                c.close();

                result = true;
                break;
            }
            case R.id.action_addBoard: {
                // The game URI is passed as the intent data so the new board is attached to this
                // game. FLAG_ACTIVITY_NO_HISTORY keeps AddBoardActivity out of the back stack.
                Intent intent = new Intent(getActivity(), AddBoardActivity.class);
                intent.setData(mUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra(BoardDisplayActivity.fragment_TAG, BoardDisplayActivity.board_fragment);

                startActivity(intent);

                // startActivity returns immediately, so this refresh runs before any board is
                // added; onResume refreshes again when the user comes back.
                Utility.updateTotalBoardCount(getActivity(), mUri);
                onBoardChanged();

                result = true;
                break;
            }
            case R.id.action_delete: {
                final HashSet<Long> selectedBoardID = boardAdapter.getSelectedBoardID();
                int deleteBoardNum = selectedBoardID.size();
                // The game's total board count is queried only to choose the confirmation wording.
                Cursor cursor = getActivity().getContentResolver().query(mUri, null, null, null, null);
                int count = cursor.getCount();
                cursor.close();

                //if there is no board ID selected, quit
                if (deleteBoardNum == 0) {
                    result = true;
                    break;
                }
                String deletionMessage;

                // With 8 boards in the game: selecting all 8 gives the all-boards message, 1 gives
                // the single-board message, and 3 gives the multi-board text followed by " 3
                // boards?".
                if (deleteBoardNum == count) {
                    deletionMessage = getString(R.string.deletion_all_boards);
                }
                else if (deleteBoardNum == 1) {
                    deletionMessage = getString(R.string.deletion_one_board);
                }
                else {
                    deletionMessage = getString(R.string.deletion_multi_boards) + " " + deleteBoardNum + " boards?";
                }

                //alert the dialog for the final deletion confirmation
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.deletion_board_game_title)
                        .setMessage(deletionMessage)
                        .setPositiveButton(R.string.Yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        // Each board is deleted along with its rows in the ACBL
                                        // pairs table, keyed by the same board id, so no pairs are
                                        // left for a deleted board.
                                        for (long board_ID : selectedBoardID) {
                                            Uri deletedUri = BridgeBoardContract.BoardEntry.buildBoardUri(board_ID);
                                            //delete the boards from BoardEntry table
                                            getActivity().getContentResolver().delete(deletedUri, null, null);

                                            //delete the pairs of the deleted boards from ACBLPairsEntry table
                                            Uri pairsDeletionUri = BridgeBoardContract.ACBLPairsEntry.buildBoardIDPairUri(board_ID);
                                            getActivity().getContentResolver().delete(pairsDeletionUri,
                                                    null,
                                                    null);
                                        }

                                        // The selection is cleared after deletion, and the loader
                                        // is restarted so the list drops the removed rows. Count
                                        // and winning rate are then recomputed on a background
                                        // thread.
                                        selectedBoardID.clear();

                                        onBoardChanged();

                                        Thread deletionInfo = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //update new win rate and total boards
                                                Utility.updateTotalBoardCount(getActivity(), mUri);
                                                Utility.updateWinningRate(getActivity(), mUri);
                                            }
                                        });

                                        deletionInfo.start();
                                    }
                                })
                        .setNegativeButton(R.string.No,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        dialog.dismiss();
                                    }
                                });

                AlertDialog dialog = builder.create();

                dialog.show();

                result = true;
                break;
            }
            // The helper marks every board of the game as checked. notifyDataSetChanged then
            // redraws the rows so their check state shows.
            case R.id.action_select_all : {
                //select all boards in a game
                Utility.checkAllBoardIDs(this.getActivity(), mUri, boardAdapter);
                boardAdapter.notifyDataSetChanged();
                result = true;
                break;
            }
            // After clearing the checked set and redrawing, the winning rate is recomputed from
            // the game URI.
            case R.id.action_clear_all : {
                //clear all checked boards in a game to prepare for new selections
                boardAdapter.setClearAll();
                boardAdapter.notifyDataSetChanged();
                Utility.updateWinningRate(getActivity(), mUri);
                result = true;
                break;
            }
            // Each radio choice is committed to preferences as soon as it is checked. OK keeps it
            // and reloads, while Cancel writes back the value read when the dialog opened.
            case R.id.action_view_order : {
                final Dialog dialog = new Dialog(getActivity(), R.style.PauseDialog);
                dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.view_order_board_dialog);

                dialog.show();

                final RadioButton highestBoardNumButton = (RadioButton) dialog.findViewById(R.id.highest_board_number);
                final RadioButton lowestBoardNumButton = (RadioButton) dialog.findViewById(R.id.lowest_board_number);
                final RadioButton mostRecentBoardButton = (RadioButton) dialog.findViewById(R.id.most_recent_board_option);
                final RadioButton leastRecentBoardButton = (RadioButton) dialog.findViewById(R.id.least_recent_board_option);
                final RadioButton bestResultButton = (RadioButton) dialog.findViewById(R.id.best_result_board_order);
                final RadioButton worstResultButton = (RadioButton) dialog.findViewById(R.id.worst_result_board_order);

                final RadioGroup orderRG = (RadioGroup) dialog.findViewById(R.id.order_radiogroup_board);

                // The current preference, default "2" (lowest board number first), is captured
                // here so Cancel can restore it after the radio listener has overwritten it.
                final String board_order_preference = PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .getString(getString(R.string.pref_key_order_board), "2");

                highestBoardNumButton.setTypeface(tf);
                lowestBoardNumButton.setTypeface(tf);
                mostRecentBoardButton.setTypeface(tf);
                leastRecentBoardButton.setTypeface(tf);
                bestResultButton.setTypeface(tf);
                worstResultButton.setTypeface(tf);

                // Each case writes a single-digit preference value that matches the case numbers
                // used below and in onCreateLoader. For example, checking highest board number
                // stores "1", which maps to highestBoardNumOrder.
                orderRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int id) {
                        switch (id) {
                            case R.id.highest_board_number: {
                                SharedPreferences prefs = PreferenceManager
                                        .getDefaultSharedPreferences(getActivity());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString(getString(R.string.pref_key_order_board), "1");
                                editor.commit();
                                break;
                            }
                            case R.id.lowest_board_number: {
                                SharedPreferences prefs = PreferenceManager
                                        .getDefaultSharedPreferences(getActivity());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString(getString(R.string.pref_key_order_board), "2");
                                editor.commit();
                                break;
                            }
                            case R.id.most_recent_board_option: {
                                SharedPreferences prefs = PreferenceManager
                                        .getDefaultSharedPreferences(getActivity());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString(getString(R.string.pref_key_order_board), "3");
                                editor.commit();
                                break;
                            }
                            case R.id.least_recent_board_option: {
                                SharedPreferences prefs = PreferenceManager
                                        .getDefaultSharedPreferences(getActivity());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString(getString(R.string.pref_key_order_board), "4");
                                editor.commit();
                                break;
                            }
                            case R.id.best_result_board_order: {
                                SharedPreferences prefs = PreferenceManager
                                        .getDefaultSharedPreferences(getActivity());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString(getString(R.string.pref_key_order_board), "5");
                                editor.commit();
                                break;
                            }
                            case R.id.worst_result_board_order: {
                                SharedPreferences prefs = PreferenceManager
                                        .getDefaultSharedPreferences(getActivity());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putString(getString(R.string.pref_key_order_board), "6");
                                editor.commit();
                                break;
                            }
                        }
                    }
                });

                // Checking the saved option happens after the listener is attached, so it also
                // fires the listener, which commits the same value again. A stored value that is
                // not a number makes parseInt throw.
                switch (Integer.parseInt(board_order_preference)) {
                    case 1: {
                        highestBoardNumButton.setChecked(true);
                        break;
                    }
                    case 2 : {
                        lowestBoardNumButton.setChecked(true);
                        break;
                    }
                    case 3 : {
                        mostRecentBoardButton.setChecked(true);
                        break;
                    }
                    case 4 : {
                        leastRecentBoardButton.setChecked(true);
                        break;
                    }
                    case 5 : {
                        bestResultButton.setChecked(true);
                        break;
                    }
                    case 6 : {
                        worstResultButton.setChecked(true);
                        break;
                    }
                }

                ImageButton okButton = (ImageButton) dialog.findViewById(R.id.view_order_OK_button);
                ImageButton cancelButton = (ImageButton) dialog.findViewById(R.id.view_order_cancel_button);

                // OK only dismisses and restarts the loader. onCreateLoader then re-reads the
                // preference already committed by the radio listener.
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        onBoardChanged();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SharedPreferences prefs = PreferenceManager
                                .getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(getString(R.string.pref_key_order_board),
                                        board_order_preference);
                        editor.commit();

                        dialog.dismiss();
                    }
                });

                result = true;
                break;
            }
            // Editing the club is handed to the host activity through the Callback cast of
            // mContext.
            case R.id.action_edit_club : {
                ((Callback) mContext).showEditDialog();

                result = true;
                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
                break;
            }
        }

        return result;
    }


    /**
     * The loader's cursor replaces the adapter's current one. With swapCursor, the old cursor is
     * returned rather than closed, and the loader manages its lifetime.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        boardAdapter.swapCursor(data);
    }

    /**
     * When the loader resets, the adapter is given a null cursor so the list stops referring to
     * data being released.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        boardAdapter.swapCursor(null);
    }

    /**
     * Called for initLoader and for every restartLoader, so each reload re-reads the order
     * preference. For example, "5" gives "BOARD_RESULT DESC", best result first.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String sortOrder = "";
        final String board_order_preference = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString(getString(R.string.pref_key_order_board), "2");
        // A stored value outside 1 to 6 matches no case, so sortOrder keeps its initial value.
        switch (Integer.parseInt(board_order_preference)) {
            case 1: {
                sortOrder = highestBoardNumOrder;
                break;
            }
            case 2 : {
                sortOrder = lowestBoardNumOrder;
                break;
            }
            case 3 : {
                sortOrder = mostRecentBoardOrder;
                break;
            }
            case 4 : {
                sortOrder = leastRecentBoardOrder;
                break;
            }
            case 5 : {
                sortOrder = bestResultBoardOrder;
                break;
            }
            case 6 : {
                sortOrder = worstResultBoardOrder;
                break;
            }
        }

        // With no game URI, no loader is created and null is returned, so the list stays empty.
        if (mUri != null) {
            return new CursorLoader(getActivity(),
                    mUri,
                    null,
                    null,
                    null,
                    sortOrder);
        }

        else {
            return null;
        }
    }

    /**
     * Used by this fragment's menu actions, resume and ACBL task callback. Restarting discards the
     * previous query, so new rows and a changed sort order both appear.
     */
    public void onBoardChanged() {
        getLoaderManager().restartLoader(BOARD_LOADER, null, this);
    }

}
