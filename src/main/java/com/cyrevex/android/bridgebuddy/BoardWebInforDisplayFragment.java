/*
 * Shows the four hands of one board. It loads the board row from the URI passed as the DETAIL_URI
 * argument and writes each seat's four suits into sixteen text views. onCreateView reads the URI
 * and binds the views, onActivityCreated starts the cursor loader, and onLoadFinished splits each
 * hand string and fills the views. update lets a caller start the loader after a fetch, or show a
 * toast when no detail was found.
 */
package com.cyrevex.android.bridgebuddy;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class BoardWebInforDisplayFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

    public static final String LOG_TAG = BoardWebInforDisplayFragment.class.getSimpleName();
    private Uri mUri;
    private long playedTime;

    public static final String DETAIL_BOARD_NUM = "board_number";


	/*The following are the decomposition on players's hands*/

    TextView northSpadeTextview;
    TextView northHeartTextview;
    TextView northClubTextview;
    TextView northDiamondTextview;

    TextView eastSpadeTextview;
    TextView eastHeartTextview;
    TextView eastClubTextview;
    TextView eastDiamondTextview;

    TextView southSpadeTextview;
    TextView southHeartTextview;
    TextView southClubTextview;
    TextView southDiamondTextview;

    TextView westSpadeTextview;
    TextView westHeartTextview;
    TextView westClubTextview;
    TextView westDiamondTextview;

    /**
     * The projection order must match the COL_ indexes below: north, west, east and south hands,
     * then the date.
     */
    private static String[] DETAIL_COLUMNS = {
            "NORTH_HAND",
            "WEST_HAND",
            "EAST_HAND",
            "SOUTH_HAND",
            "DATE",
    };

    public static final int COL_BOARD_NORTH_HAND = 0;
    public static final int COL_BOARD_WEST_HAND = 1;
    public static final int COL_BOARD_EAST_HAND = 2;
    public static final int COL_BOARD_SOUTH_HAND = 3;
    public static final int COL_GAME_DATE = 4;


    /**
     * The same loader id is used in onActivityCreated and in update.
     */
    private int WEB_DETAIL_LOADER = 2;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The board URI comes from the DETAIL_URI argument; without it mUri stays null and no
        // loader is created.
        if(this.getArguments() != null){
            Bundle arguments = getArguments();
            mUri = arguments.getParcelable(BoardDetailDisplayFragment.DETAIL_URI);
            Log.d(LOG_TAG, mUri.toString());
        }
        View rootView = inflater.inflate(R.layout.fragment_board_web_alter, container, false);
        // Binds all sixteen suit views before onLoadFinished can write to them.
        initializeTextView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LoaderManager manager = getLoaderManager();
        // Runs after onCreateView, so mUri has already been read when onCreateLoader builds the
        // query.
        manager.initLoader(WEB_DETAIL_LOADER, null, this);
        super.onActivityCreated(savedInstanceState);
    }

    private void initializeTextView(View rootView){
        // Each seat has four views, one per suit, looked up by its layout id.
        northSpadeTextview = (TextView)rootView.findViewById(R.id.club_hand_north_spade);
        northHeartTextview = (TextView)rootView.findViewById(R.id.club_hand_north_heart);
        northClubTextview = (TextView)rootView.findViewById(R.id.club_hand_north_club);
        northDiamondTextview = (TextView)rootView.findViewById(R.id.club_hand_north_diamond);

        westSpadeTextview = (TextView)rootView.findViewById(R.id.club_hand_west_spade);
        westHeartTextview = (TextView)rootView.findViewById(R.id.club_hand_west_heart);
        westClubTextview = (TextView)rootView.findViewById(R.id.club_hand_west_club);
        westDiamondTextview = (TextView)rootView.findViewById(R.id.club_hand_west_diamond);

        eastSpadeTextview = (TextView)rootView.findViewById(R.id.club_hand_east_spade);
        eastHeartTextview = (TextView)rootView.findViewById(R.id.club_hand_east_heart);
        eastClubTextview = (TextView)rootView.findViewById(R.id.club_hand_east_club);
        eastDiamondTextview = (TextView)rootView.findViewById(R.id.club_hand_east_diamond);

        southSpadeTextview = (TextView)rootView.findViewById(R.id.club_hand_south_spade);
        southHeartTextview = (TextView)rootView.findViewById(R.id.club_hand_south_heart);
        southClubTextview = (TextView)rootView.findViewById(R.id.club_hand_south_club);
        southDiamondTextview = (TextView)rootView.findViewById(R.id.club_hand_south_diamond);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return mUri != null ? new CursorLoader(getActivity(),
                mUri,
                DETAIL_COLUMNS,
                null,
                null,
                null) : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d(LOG_TAG, "start to load");
        // Only the first row is read; when any of the four hand columns is null, every view keeps
        // its current text.
        if (data != null && data.moveToFirst()){
            if(((data.getString(BoardWebInforDisplayFragment.COL_BOARD_NORTH_HAND)) != null && (data.getString(BoardWebInforDisplayFragment.COL_BOARD_WEST_HAND) != null) && (data.getString(BoardWebInforDisplayFragment.COL_BOARD_EAST_HAND) != null) &&  (data.getString(BoardWebInforDisplayFragment.COL_BOARD_SOUTH_HAND) != null))){

                // Each hand is stored as suits joined by "--", e.g. "AKQ--J10--987--65" splits
                // into four parts. The limit -1 keeps trailing empty parts, so a hand void in its
                // last suits still gives four parts.
                String[] northhand = data.getString(COL_BOARD_NORTH_HAND).split("--", -1);
                String[] westhand = data.getString(COL_BOARD_WEST_HAND).split("--", -1);
                String[] easthand = data.getString(COL_BOARD_EAST_HAND).split("--", -1);
                String[] southhand = data.getString(COL_BOARD_SOUTH_HAND).split("--", -1);
                // Then in each string array, get the first, second, third and fourth element as
                // suits name
                if(northhand.length >=4 && westhand.length >=4 && easthand.length >=4 && southhand.length >=4){

                    northSpadeTextview.setText(northhand[0]);
                    northHeartTextview.setText(northhand[1]);
                    northDiamondTextview.setText(northhand[2]);
                    northClubTextview.setText(northhand[3]);

                    westSpadeTextview.setText(westhand[0]);
                    westHeartTextview.setText(westhand[1]);
                    westDiamondTextview.setText(westhand[2]);
                    westClubTextview.setText(westhand[3]);

                    eastSpadeTextview.setText(easthand[0]);
                    eastHeartTextview.setText(easthand[1]);
                    eastDiamondTextview.setText(easthand[2]);
                    eastClubTextview.setText(easthand[3]);

                    southSpadeTextview.setText(southhand[0]);
                    southHeartTextview.setText(southhand[1]);
                    southDiamondTextview.setText(southhand[2]);
                    southClubTextview.setText(southhand[3]);

                }else{
                    Log.d(LOG_TAG, "There is currently no information about hand");
                }
            }
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * With true, the board loader is started under the id used in onActivityCreated; with false, a
     * long toast tells the user that no detail is available for the board.
     */
    public void update(boolean done){
        if(done){
            LoaderManager manager = getLoaderManager();
            manager.initLoader(WEB_DETAIL_LOADER, null, this);
        }
        else {
            Toast.makeText(getActivity(), "CanXnot find the board detailed information, either it does not exist or hasn't been uploaded", Toast.LENGTH_LONG).show();
        }


    }
}
