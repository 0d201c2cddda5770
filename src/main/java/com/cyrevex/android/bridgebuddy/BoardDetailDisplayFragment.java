/*
 * Displays one board's detail: number, vulnerability, dealer, declarer, contract, tricks made or
 * down, and score. onCreateView inflates the layout and keeps references to its views.
 * onActivityCreated starts a CursorLoader on the host activity's intent URI. onLoadFinished fills
 * the views from the first row and puts the club name and date into a custom action bar. The
 * column index constants must stay in step with DETAIL_COLUMNS.
 */
package com.cyrevex.android.bridgebuddy;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class BoardDetailDisplayFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String LOG_TAG = BoardDetailDisplayFragment.class.getSimpleName();
    /**
     * Argument key for the board URI; BoardDetailDisplayActivity passes its own intent data under
     * this key.
     */
    public static final String DETAIL_URI = "uri";
    public static final int DETAIL_LOADER = 0;
    private Uri mUri;
    private Context mContext;

    /**
     * Define which columns from SQL Database table are needed
     */
    private static String[] DETAIL_COLUMNS ={
            "BOARD_NUMBER",
            "DATE",
            "CLUB",
            "Player",
            "SELF_SEAT",
            "TEAMMATE",
            "DEALER",
            "CONTRACT_NUMBER",
            "CONTRACT_MULTIPLE",
            "CONTRACT_SUIT",
            "TRICKS",
            "BOARD_RESULT",
            "HAND_EXIST"

    };

    // These indices are tied to DETAIL_COLUMNS.  If DETAIL_COLUMNS changes
    // then these might change too.
    public static final int COL_BOARD_NUMBER = 0;
    public static final int COL_DATE = 1;
    public static final int COL_CLUB = 2;
    public static final int COL_PLAYER = 3;
    public static final int COL_SELF_SEAT = 4;
    public static final int COL_TEAMMATE = 5;
    public static final int COL_DEALER = 6;
    public static final int COL_CONTRACT_NUMBER = 7;
    public static final int COL_CONTRACT_MULTI = 8;
    public static final int COL_CONTRACT_SUIT = 9;
    public static final int COL_TRICKS = 10;
    public static final int COL_RESULT = 11;
    public static final int COL_HAND_EXIST = 12;

    // Define Layout
    private TextView mBoardNumberView;
    private TextView mBoardVulnerView;
    private TextView mBoardDealerView;
    private TextView mBoardDeclarerView;
    private TextView mBoardContractNumberView;
    private ImageView mBoardContractSuiteView;
    private TextView mBoardContractMultiView;
    private TextView mBoardContractMadeView;
    private TextView mBoardScoreView;
    private TextView mBoardContractMadeTitle;
    /**
     * Loaded in onCreateView from the assets and applied only to the action bar's time and club
     * views.
     */
    private Typeface tf;

    public BoardDetailDisplayFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        // A fragment created without arguments throws here. mUri is stored, but the loader reads
        // the activity's intent instead.
        mUri = arguments.getParcelable(DETAIL_URI);
        // Holds the host activity; onLoadFinished later casts it to BoardDetailDisplayActivity to
        // reach its action bar.
        mContext = getActivity();
        tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/GOTHIC.ttf");


        View rootView = inflater.inflate(R.layout.fragment_board_detail, container, false);
        mBoardNumberView = (TextView) rootView.findViewById(R.id.board_number_board_detail);
        mBoardVulnerView = (TextView) rootView.findViewById(R.id.vul_board_detail);
        mBoardDealerView = (TextView) rootView.findViewById(R.id.dealer_board_detail);
        mBoardDeclarerView = (TextView) rootView.findViewById(R.id.declarer_board_detail);
        mBoardContractNumberView = (TextView) rootView.findViewById(R.id.contract_number_board_detail);
        mBoardContractSuiteView = (ImageView) rootView.findViewById(R.id.contract_suite_image_detail);
        mBoardContractMultiView = (TextView) rootView.findViewById(R.id.contract_double_board_detail);
        mBoardContractMadeView = (TextView) rootView.findViewById(R.id.contract_made_board_detail);
        mBoardScoreView = (TextView) rootView.findViewById(R.id.score_board_detail);
        mBoardContractMadeTitle = (TextView) rootView.findViewById(R.id.contract_made_board_detail_title);

        return rootView;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
          // The loader starts only after onCreateView has found the views that onLoadFinished
          // fills.
          getLoaderManager().initLoader(DETAIL_LOADER, null, this);
          super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query URI comes from the host activity's intent, not from mUri; with no intent data,
        // this returns null instead of creating a loader.
        Intent intent = getActivity().getIntent();
        if (intent == null || intent.getData() == null){
            return null;
        }
        return new CursorLoader(getActivity(),
                intent.getData(),
                DETAIL_COLUMNS,
                null,
                null,
                null);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor data) {
        // A null or empty cursor leaves every view unchanged.
        if (data != null && data.moveToFirst()) {

            // READ FROM CURSOR
            int boardNum = data.getInt(COL_BOARD_NUMBER); // Board Number
            mBoardNumberView.setText("Board " + String.valueOf(boardNum));
            // Vulnerability and dealer are both worked out by ScoreUtility from the board number
            // alone, not from stored columns.
            mBoardVulnerView.setText(ScoreUtility.findVulnerabilityDescription(data.getInt(COL_BOARD_NUMBER)));
            mBoardDealerView.setText(ScoreUtility.findDealerDescription(data.getInt(COL_BOARD_NUMBER)));

            /**
             * Add club name and time to action bar
             */
            final ActionBar actionBar = ((BoardDetailDisplayActivity) mContext).getSupportActionBar();

            Thread thread = new Thread(new Runnable(){
                @Override
                public void run() {
                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setDisplayShowTitleEnabled(false);

                    View mCustomView = LayoutInflater.from(mContext).inflate(R.layout.titlebar_board_display, null);
                    TextView timeView = (TextView) mCustomView.findViewById(R.id.game_detail_time);
                    TextView clubView = (TextView) mCustomView.findViewById(R.id.game_detail_club);

                    timeView.setTypeface(tf);
                    clubView.setTypeface(tf);

                    timeView.setText(Utility.formatTime(data.getLong(COL_DATE)));
                    timeView.setTextColor(getResources().getColor(R.color.white));
                    clubView.setText(data.getString(COL_CLUB));
                    clubView.setTextColor(getResources().getColor(R.color.club_name_title));

                    actionBar.setCustomView(mCustomView);
                    actionBar.setDisplayShowCustomEnabled(true);
                    actionBar.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.actionbar_bg));
                }
            });
            thread.run();

            // Was the board played?
            int score = data.getInt(COL_RESULT);
            // A zero result is treated as a passed board, as in the board list.
            if (score != 0) {
                // Game Result
                mBoardDeclarerView.setText(data.getString(COL_DEALER));// Declarer

                int tricks = data.getInt(COL_TRICKS);
                int contractNum = data.getInt(COL_CONTRACT_NUMBER);
                mBoardContractNumberView.setText(String.valueOf(contractNum)); //Contract Number

                mBoardContractSuiteView.setImageResource(Utility.findSuiteImage(data.getString(COL_CONTRACT_SUIT)));

                mBoardContractMultiView.setText(Utility.findDoubleRepresentation(data.getString(COL_CONTRACT_MULTI)));

                // Made shows the tricks above six, e.g. 10 tricks shows 4. Down shows the
                // shortfall from contract plus six, e.g. contract 3 with 7 tricks gives (3+6)-7 =
                // 2, so the value is already positive.
                if( tricks >= contractNum + 6){
                    mBoardContractMadeView.setText(String.valueOf(tricks - 6));
                    mBoardContractMadeTitle.setText("Made");
                } else{
                    mBoardContractMadeView.setText( String.valueOf( ( (contractNum + 6) - tricks )));
                    mBoardContractMadeTitle.setText("Down");
                }
                // The score is shown without the sign or colour that the board list adds.
                mBoardScoreView.setText(String.valueOf(score));



            } else{
                // Passed Board
                mBoardDeclarerView.setText("None");
                mBoardContractNumberView.setText("None");
                // Shrinks the contract number text so "None" fits.
                mBoardContractNumberView.setTextSize(16);
                mBoardContractSuiteView.setImageResource(android.R.color.transparent);
                mBoardContractMultiView.setText("");
                mBoardContractMadeView.setText("None");
                mBoardScoreView.setText("0");
            }

        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
