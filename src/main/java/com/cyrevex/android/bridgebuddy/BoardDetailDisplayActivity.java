/*
 * Shows one board's details: a detail fragment in container, a hand panel in container2 and a
 * pairs panel in container3, all keyed by the board URI from the launching intent. onCreate reads
 * HAND_EXIST and BOARD_NUMBER from that URI to choose the hand panel and to remember the board
 * number. The fetch menu item starts two ACBL tasks with this activity as their delegate. Their
 * callbacks, taskCompletion and hasPairs, rebuild the hand and pairs panels. Up navigation goes
 * back to the game's board list when a game ID extra is present.
 */
package com.cyrevex.android.bridgebuddy;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract;

public class BoardDetailDisplayActivity extends ActionBarActivity implements FetchACBLDataTask.TaskDelegate,
        FetchACBLPairsTask.TaskDelegate {

    private static String LOG_TAG = BoardDetailDisplayActivity.class.getSimpleName();
    /**
     * Set in onCreate from the board row; the fetch tasks built in onOptionsItemSelected receive
     * this value.
     */
    private int boardNum;
    /**
     * Board content URI from the launching intent; every query here uses it, and the pairs URI is
     * derived from it.
     */
    private Uri mURI;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_detail_display);

        mURI = getIntent().getData();

        // On recreation the fragment manager restores the detail fragment itself, so it is added
        // only on a fresh start to avoid a second copy.
        if (savedInstanceState == null) {
                Bundle arguments = new Bundle();
                arguments.putParcelable(BoardDetailDisplayFragment.DETAIL_URI,mURI);
                BoardDetailDisplayFragment boardDetailDisplayFragment = new BoardDetailDisplayFragment();
                boardDetailDisplayFragment.setArguments(arguments);
                getFragmentManager().beginTransaction()
                        .add(R.id.container, boardDetailDisplayFragment)
                        .commit();
        }

        new Thread( new Runnable(){

            @Override
            public void run() {
                boolean hasHand = false;
                Cursor cursor = getContentResolver().query(mURI,
                        new String[] {"HAND_EXIST",
                                "BOARD_NUMBER"},
                        null,
                        null,
                        null);
                // Assumes the URI matches a row. Hand info counts as present only when HAND_EXIST
                // is exactly 1; any other value, including 2, counts as absent.
                cursor.moveToFirst();
                if( cursor.getInt(0) == 1 ){
                    hasHand = true;
                }
                boardNum = cursor.getInt(1);
                cursor.close();
                final boolean handExists = hasHand;

                // The two panel updates are posted through runOnUiThread, because fragment
                // transactions belong on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateHandFragment(handExists);
                        updatePairsFragment(handExists);
                    }
                });
            }
        }).run();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_board_detail_display, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Both tasks are built before the club code is checked but start only when CLUB_CODE is
        // non-null. Each gets the same URL, built from the club code and the DATE column. This
        // branch returns the result of super rather than true.
        if (id == R.id.action_fetch_acbl ){
            // User wants to fetch data from ACBL, only possible if the board has a club code
            FetchACBLDataTask fetchACBLDataTask = new FetchACBLDataTask(this,this,boardNum,mURI);
            FetchACBLPairsTask fetchACBLPairsTask = new FetchACBLPairsTask(this,this,boardNum,mURI);

            Cursor cursor = getContentResolver().query(mURI,
                    new String[] {"CLUB_CODE",
                            "DATE"},
                    null,
                    null,
                    null);
            cursor.moveToFirst();
            if( cursor.getString(0) != null ){

                String acblURL = Utility.buildAcblQueryUrlString(cursor.getString(0),
                        cursor.getLong(1));

                // Pass the URL to AsyncTask
                fetchACBLDataTask.execute(acblURL);
                fetchACBLPairsTask.execute(acblURL);

            }
            cursor.close();

        }
        if (android.R.id.home == id ){
            returnToBoards();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void returnToBoards(){
        Intent boardIntent;
        // -1 means the extra is absent, and then the back navigation does nothing. board_fragment
        // opens the board list.
        long GameID = getIntent().getLongExtra(DisplayGameFragment.GAME_ID_TAG,-1);
        if( GameID != -1){
            boardIntent = new Intent(this,BoardDisplayActivity.class);
            boardIntent.putExtra(DisplayGameFragment.GAME_ID_TAG, GameID);
            boardIntent.putExtra(BoardDisplayActivity.fragment_TAG, BoardDisplayActivity.board_fragment);
            // CLEAR_TOP brings back a board list activity already in the task and closes the
            // activities above it, instead of stacking a new copy.
            boardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(boardIntent);
        }
    }
    /**
     * A placeholder fragment containing a simple view.
     */
    public static class BoardNoWebInforFragment extends Fragment {

        /**
         * Fills container2 when the board has no hand data.
         */
        public BoardNoWebInforFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_no_web_infor, container, false);
            return rootView;
        }
    }


    /**
     * Puts the web hand fragment, given the intent's board URI, into container2 when hasHand is
     * true, and the placeholder otherwise. commitAllowingStateLoss lets a late task callback
     * commit after state was saved. If the transaction still throws IllegalStateException, the
     * exception is swallowed and the previous panel stays.
     */
    private void updateHandFragment(boolean hasHand){
        try{
            Fragment fragment;
            if( hasHand ) { // if we have web info
                fragment = new BoardWebInforDisplayFragment();
                Bundle extras = new Bundle();
                extras.putParcelable(BoardDetailDisplayFragment.DETAIL_URI, getIntent().getData());
                fragment.setArguments(extras);
                getFragmentManager().beginTransaction().replace(R.id.container2, fragment).commitAllowingStateLoss();
            } else {
                // if we don't have hand info
                fragment = new BoardNoWebInforFragment();
                getFragmentManager().beginTransaction().replace(R.id.container2,fragment).commitAllowingStateLoss();
            }
        } catch(IllegalStateException e ){

        }

    }

    /**
     * Always installs a new BoardWebPairsFragment in container3, pointed at the pairs URI built
     * from this board's row ID, so each call reloads the pairs list.
     */
    private void updatePairsFragment(boolean hasPairs){
        try{
            Fragment fragment = new BoardWebPairsFragment();
            Bundle extras = new Bundle();
            extras.putParcelable(BoardWebPairsFragment.PAIRS_URL, BridgeBoardContract.ACBLPairsEntry.buildBoardIDPairUri(
                    BridgeBoardContract.BoardEntry.getIDfromUri(mURI)));
            fragment.setArguments(extras);
            getFragmentManager().beginTransaction().replace(R.id.container3, fragment).commitAllowingStateLoss();

        } catch(IllegalStateException e){

        }

    }

    @Override
    public void taskCompletion(boolean hasHand) {
        // Called by FetchACBLDataTask; rebuilds the hand panel with the reported result.
        updateHandFragment(hasHand);
    }


    @Override
    public void hasPairs(boolean done) {
        // Called by FetchACBLPairsTask; recreates the pairs panel.
        updatePairsFragment(done);
    }
}
