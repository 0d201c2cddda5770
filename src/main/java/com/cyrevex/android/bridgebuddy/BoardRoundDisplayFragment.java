/*
 * Shows the boards of one round of a game in a list, lets the user open, add, delete, select or
 * clear boards, and starts web fetches of hand and pair data for the checked boards. onCreateView
 * reads the game's boards per round, works out the round from the newest board and builds the
 * BoardAdapter. onActivityCreated then starts the cursor loader that fills the adapter, and
 * onBoardChanged restarts that loader after any change. Menu actions read the adapter's checked
 * IDs and write through the content resolver, and the fetch tasks report back through hasPairs and
 * taskCompletion. The host activity must implement OnFragmentInteractionListener, which receives
 * URI hand-offs and the edit request.
 */
package com.cyrevex.android.bridgebuddy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.TextView;

import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract;

import java.util.HashSet;

/**
 * FRAGMENT OF CLUB GAME INFORMATION TO DISPLAY BOARDS IN ROUND.
 */
public class BoardRoundDisplayFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, FetchACBLPairsTask.TaskDelegate, FetchACBLDataTask.TaskDelegate {

    /**
     * Host activity, cast in onAttach and cleared in onDetach; it receives URI hand-offs and the
     * edit-game request.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Key used both for the AddBoardActivity extra and for lastBoard in the saved-instance bundle.
     */
    public static String LAST_BOARD = "last_board";
    /**
     * URI of the game's board list, taken from the DETAIL_URI argument or the saved state; every
     * query here is based on it, so onSaveInstanceState needs it to be non-null.
     */
    private Uri mUri;
    private Context mContext; //pass this to running thread.
    /**
     * Starts at 1, so a game with no boards gives round (1 - 1) / n + 1 = 1.
     */
    private int lastBoard = 1; //have to be updated after adding or deleting the current boards.
    private TextView roundTitleDisplay;
    private TextView roundRangeDisplay;
    private int round_num, //have to be updated after adding or deleting the current boards.
            board_per_round;

    /**
     * Built only when board_per_round is not 99; onActivityCreated tests it before starting the
     * loader, and the loader callbacks write to it.
     */
    private BoardAdapter boardAdapter;
    private ImageButton roundViewAllButton;
    private String URI_KEY = "saved_uri";
    /**
     * True when the game row's IS_CLUB_GAME column is 0; onCreateOptionsMenu then disables two
     * menu items.
     */
    private boolean isHome;

    /*This is the main listView used by boardAdapter.*/
    private ListView listView;

    private String LOG_TAG = BoardRoundDisplayFragment.class.getSimpleName();

    /*Loader Callback*/
    private final int BOARD_LOADER = 1;

    public BoardRoundDisplayFragment() {
        // Required empty public constructor
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_fetch_acbl: {
                // IDs of the boards checked in the adapter; nothing is fetched when the set is
                // empty.
                final HashSet<Long> selectedID = boardAdapter.getSelectedBoardID();
                if(selectedID.isEmpty()) {
                    return true;
                }// no board is checked
                // Column indexes 0 to 3 below follow this order; the URL comes from each row's
                // club code and date, and the board number and ID identify the board.
                String[] projection = {"CLUB_CODE",
                        "DATE",
                        "BOARD_NUMBER",
                        "BOARDS._id"};
                final Cursor c = getActivity().getContentResolver().query(mUri, projection, null, null, null);
                if(c.moveToFirst()){
                    do{
                        String acblURL = Utility.buildAcblQueryUrlString(c.getString(0), c.getLong(1));
                        final int boardNum = c.getInt(2);
                        // Rows whose ID is not checked are skipped; each checked board starts one
                        // data task and one pairs task with the same URL, and they report back
                        // through taskCompletion and hasPairs.
                        if(selectedID.contains(c.getLong(3))) {
                            Uri boardURI = BridgeBoardContract.BoardEntry.buildBoardUri(c.getLong(3));
                            FetchACBLDataTask fetchACBLDataTask =
                                    new FetchACBLDataTask(getActivity(), this, boardNum, boardURI);
                            FetchACBLPairsTask fetchACBLPairsTask =
                                    new FetchACBLPairsTask(getActivity(), this, boardNum, boardURI);
                            try {
                                fetchACBLDataTask.execute(acblURL);
                                fetchACBLPairsTask.execute(acblURL);
                            } catch (NullPointerException nullPointerException){
                                //just ignore, no exception should be delegated to users.
                            }
                        }
                    }while(c.moveToNext());

                }
                c.close();
                return true;
            }
            case R.id.action_addBoard: {
                // NO_HISTORY keeps AddBoardActivity off the back stack; lastBoard and the
                // round-fragment tag travel with the intent.
                Intent intent = new Intent(getActivity(), AddBoardActivity.class);
                intent.setData(mUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra(LAST_BOARD, lastBoard);
                intent.putExtra(BoardDisplayActivity.fragment_TAG, BoardDisplayActivity.round_fragment);
                startActivity(intent);
                // These run as soon as startActivity returns, which does not wait for
                // AddBoardActivity to finish.
                Utility.updateTotalBoardCount(getActivity(), mUri);
                onBoardChanged();
                return true;
            }
            case R.id.action_delete: {
                final HashSet<Long> selectedBoardID = boardAdapter.getSelectedBoardID();
                int deleteBoardNum = selectedBoardID.size();

                // The total row count of the game is used only to choose the confirmation message.
                Cursor cursor = getActivity().getContentResolver().query(mUri, null, null, null, null);
                int total = cursor.getCount();
                cursor.close();
                if(deleteBoardNum == 0)
                    return true;// no board is checked

                String deletionMessage;
                // The all-boards test comes first, so deleting the only board of a one-board game
                // shows the all-boards message; 3 checked out of 10 gives the multi-board text
                // followed by " 3 boards?".
                if(deleteBoardNum == total)
                    deletionMessage = getString(R.string.deletion_all_boards);
                else if(deleteBoardNum ==1){
                    deletionMessage = getString(R.string.deletion_one_board);
                } else {
                    deletionMessage = getString(R.string.deletion_multi_boards) +" "+deleteBoardNum+" boards?";
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.deletion_board_game_title).setMessage(deletionMessage)
                        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each board row is deleted together with the pair rows keyed by
                                // its board ID.
                                for(long board_ID : selectedBoardID){
                                    Uri deletedUri = BridgeBoardContract.BoardEntry.buildBoardUri(board_ID);
                                    getActivity().getContentResolver().delete(deletedUri, null, null);
                                    getActivity().getContentResolver().delete(
                                            BridgeBoardContract.ACBLPairsEntry.buildBoardIDPairUri(board_ID), null, null);
                                }
                                selectedBoardID.clear();
                                onBoardChanged();

                                // Totals and the winning rate are recomputed on a separate thread
                                // after the deletes, so the click handler returns without waiting
                                // for them.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utility.updateTotalBoardCount(getActivity(), mUri);
                                        Utility.updateWinningRate(getActivity(), mUri);
                                    }
                                }).start();
                            }
                        })
                        .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }
            case R.id.action_select_all: {
                // run() executes the Runnable on the calling thread, so every board in the range
                // is checked before notifyDataSetChanged redraws the list.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Inclusive range of the current round; for example round 3 with 4 boards
                        // per round checks boards 9 through 12.
                        Utility.checkAllBoardIDs(getActivity(), mUri, boardAdapter,
                                (round_num - 1) * board_per_round + 1, round_num * board_per_round);
                    }
                }).run();
                boardAdapter.notifyDataSetChanged();
                return true;
            }
            case R.id.action_clear_all: {
                // All checks are cleared before the list is redrawn, and then the game's winning
                // rate is recomputed.
                boardAdapter.setClearAll();
                boardAdapter.notifyDataSetChanged();
                Utility.updateWinningRate(getActivity(), mUri);
                return true;
            }
            case R.id.action_edit_club:{
                mListener.showEditDialog();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        mContext = getActivity();
        // Restores the URI and last board after recreation; when arguments are present, the block
        // below replaces the URI and recomputes the last board.
        if(savedInstanceState != null && savedInstanceState.containsKey(URI_KEY)){
            mUri = Uri.parse(savedInstanceState.getString(URI_KEY));
            lastBoard = savedInstanceState.getInt(LAST_BOARD);
        }
        View rootView = inflater.inflate(R.layout.fragment_board_round_display, container, false);

        roundTitleDisplay = (TextView) rootView.findViewById(R.id.board_round_title);
        roundRangeDisplay = (TextView) rootView.findViewById(R.id.board_number_range);
        roundViewAllButton = (ImageButton) rootView.findViewById(R.id.view_all_board_button);
        listView = (ListView) rootView.findViewById(R.id.listView_boards_round);
        // Started with run(), so this body runs on the calling thread and finishes before
        // onCreateView returns; that is why onActivityCreated can test boardAdapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //only plays the role when uri is assigned from BoardDisplayFragment.
                Bundle argument = getArguments();
                if(getActivity().getIntent() != null && argument != null){
                    mUri = argument.getParcelable(BoardDisplayFragment.DETAIL_URI);
                    findLastBoard();
                }
                // The game ID is taken from the board-list URI and used to read that game's row.
                long gameID = BridgeBoardContract.BoardEntry.getGameIDfromUri(mUri);
                String selection = "_id =?";
                String[] selectionArgs = {String.valueOf(gameID)};
                String[] projection = {"BOARDS_PER_ROUND", "IS_CLUB_GAME"};
                Cursor c = getActivity().getContentResolver().query(BridgeBoardContract.GameEntry.CONTENT_URI, projection, selection, selectionArgs, null);
                if(c.moveToFirst()){
                    board_per_round = c.getInt(0);
                    isHome = (c.getInt(1) ==0);
                } else {
                    // A missing game row falls back to 99, the same value that sends the URI to
                    // the listener below instead of building the list.
                    board_per_round = 99;
                    isHome = false;
                }
                if(board_per_round == 99){
                    c.close();
                    onButtonPressed(mUri);
                } else{
                    // Round that holds the last board: lastBoard 10 with 4 per round gives 9 / 4 +
                    // 1 = 3, and lastBoard 8 gives 2.
                    round_num = (lastBoard - 1) / board_per_round + 1;
                    c.close();
                    // Created with no cursor; onLoadFinished swaps in the loaded one.
                    boardAdapter =
                            new BoardAdapter(getActivity(), null,
                                    0);
                    roundViewAllButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mListener.onFragmentInteraction(mUri);
                        }
                    });
                    listView.setAdapter(boardAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                long id) {

                            // boardAdapter and Board's round display only has single/multiple
                            // check box, and enable single click
                            long BoardID =  ((Cursor) parent.getItemAtPosition(position)).getLong(0);
                            // Opens the tapped board and passes along the game ID taken from mUri.
                            Intent intent = new Intent(getActivity(), BoardDetailDisplayActivity.class)
                                    .setData(BridgeBoardContract.BoardEntry.buildBoardUri(BoardID));
                            intent.putExtra(DisplayGameFragment.GAME_ID_TAG, BridgeBoardContract.BoardEntry.getGameIDfromUri(mUri));
                            startActivity(intent);
                        }
                    });
                    // The title views are set on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setUpTitle();
                        }
                    });
                    Utility.updateTotalBoardCount(getActivity(), mUri);
                    Utility.updateWinningRate(getActivity(), mUri);
                }
            }
        }).run();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LoaderManager manager = getLoaderManager();
        // The loader starts after onCreateView has built the adapter; onCreateLoader returns null
        // while mUri is null. With no adapter (99 boards per round) there is no list to load.
        if (boardAdapter != null) {
            manager.initLoader(BOARD_LOADER, null, this);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The string form is parsed back into mUri in onCreateView.
        outState.putString(URI_KEY, mUri.toString());
        outState.putInt(LAST_BOARD, lastBoard);
    }

    // This interface can allow activities to make communication with other fragment
    public void onButtonPressed(Uri uri) {
        // Does nothing while the fragment is detached and mListener is null.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a message naming the
            // activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /*the following two methods are the message delivery methods.*/
    public interface OnFragmentInteractionListener {

        public void onFragmentInteraction(Uri uri);

        public void showEditDialog(); //this controls edit game information.
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // clear previous menu, then inflate this new one.
        menu.clear();
        inflater.inflate(R.menu.menu_board_display_fragment, menu);
        if(isHome){
            menu.getItem(5).setEnabled(false); //editGame
            menu.getItem(0).setEnabled(false);
        }
    }

    private void setUpTitle() {
        // Shows the same inclusive range that the loader selects; round 2 with 8 per round reads
        // "Board: 9 - 16".
        roundTitleDisplay.setText("Round: " + round_num);
        String range = String.valueOf((round_num - 1) * board_per_round + 1)
                + " - " + String.valueOf(round_num * board_per_round);
        roundRangeDisplay.setText("Board: " + range);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String sortOrder = "COLUMN_TIME DESC";
        // Both bounds are exclusive and lie one beyond each end: round 2 with 8 per round gives
        // BOARD_NUMBER > 8 AND < 17, which is boards 9 to 16, newest first by COLUMN_TIME.
        String selection =  "BOARD_NUMBER >? AND BOARD_NUMBER <? ";
        String[] selectionArgs = {String.valueOf((round_num - 1) * board_per_round),
                String.valueOf(round_num * board_per_round + 1)};
        return mUri != null ? new CursorLoader(getActivity(), mUri, null, selection,
                selectionArgs, sortOrder) : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Each fresh result replaces the adapter's cursor.
        boardAdapter.swapCursor(data);
    }

    void onBoardChanged() {
        LoaderManager manager = getLoaderManager();
        // restartLoader drops the current query and calls onCreateLoader again, so the current
        // round_num and board_per_round are used for the new selection.
        manager.restartLoader(BOARD_LOADER, null, this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor when the loader is reset, so the adapter no longer refers to it.
        boardAdapter.swapCursor(null);
    }

    private void findLastBoard() {
        String[] projection = {"BOARD_NUMBER"};
        // Takes the board number of the most recent row by COLUMN_TIME, which need not be the
        // highest number; with no rows, lastBoard keeps its value.
        Cursor c = getActivity().getContentResolver().query(mUri, projection, null, null, "COLUMN_TIME DESC");
        if(c.moveToFirst()) lastBoard = c.getInt(0);
        c.close();
    }

    @Override
    public void hasPairs(boolean done) {

    }

    @Override
    public void taskCompletion(boolean hasHand) {
        // The list is reloaded only when the data task stored a hand; an IllegalStateException
        // from the restart is printed rather than passed back to the task.
        if(hasHand) {
            try{
                onBoardChanged();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }
}
