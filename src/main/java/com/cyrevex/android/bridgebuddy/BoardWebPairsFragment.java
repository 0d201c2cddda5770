/*
 * Shows every pair result recorded for one board as a vertical stack of inflated rows.
 * onCreateView reads a content URI from the PAIRS_URL argument and starts AddPairsIntoView. On a
 * background thread that task queries the URI with the projection, then inflates and fills one row
 * per cursor row through ViewHolder and setUpViews. Each finished row is published so that
 * onProgressUpdate can append it to parentLayout on the UI thread. The index_* constants are
 * positions in projection, so the two must stay in the same order.
 */
package com.cyrevex.android.bridgebuddy;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrevex.android.bridgebuddy.CustomWidget.GothicTextView;

/**
 * This class deals with the display of pair results on a particular board
 */
public class BoardWebPairsFragment extends Fragment{

    /**
     * Content URI of this board's pair results. It is set only from the fragment arguments, so it
     * stays null when no arguments are given.
     */
    private Uri mUri;
    /**
     * Argument key under which a caller stores the Parcelable URI that onCreateView reads.
     */
    final static public String PAIRS_URL = "PAIRS_URL";

    /**
     * Receives each row published by AddPairsIntoView. It is assigned in onCreateView before the
     * task is started.
     */
    private LinearLayout parentLayout;
    private Context mContext;

    private static final String LOG_TAG = BoardWebPairsFragment.class.getSimpleName();
    /**
     * Column names requested from the provider. Each index_* field below gives a position in this
     * array and so in the returned cursor.
     */
    private String[] projection = {
            "PAIR_CONTRACT",
            "PAIR_BY",
            "PAIR_MADE",
            "PAIR_SCORE_NS",
            "PAIR_SCORE_EW",
            "MATCHPOINT_NS",
            "MATCHPOINT_EW",
            "PAIR_OPPONENTS"
    };
    private final int index_contract = 0;
    private final int index_by = 1;
    private final int index_made = 2;
    private final int index_score_ns = 3;
    private final int index_score_ew = 4;
    private final int index_matchpoint_ns = 5;
    private final int index_matchpoint_ew = 6;
    private final int index_opponents = 7;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initiate objects
        if (getArguments() != null) {
            // The URI must be stored before addViews runs, because doInBackground queries mUri
            // rather than the parameter passed to execute.
            mUri = getArguments().getParcelable(PAIRS_URL);
            Log.d(LOG_TAG, mUri.toString());
        }
        mContext = getActivity();
        View rootView = inflater.inflate(R.layout.fragment_acbl_pairs, container, false);
        // Looked up before addViews so that published rows have a parent to join.
        parentLayout = (LinearLayout) rootView.findViewById(R.id.acbl_pairs_background);
        addViews();
        return rootView;
    }

    // Open a task to insert pairs detail
    private void addViews(){
        AddPairsIntoView task = new AddPairsIntoView();
        task.execute(mUri);
    }

    /**
     * Queries off the UI thread and carries each filled row to the UI thread as a progress value.
     * The Boolean result is true when the cursor had at least one row and false when it was empty,
     * and onPostExecute does nothing with it.
     */
    private class AddPairsIntoView extends AsyncTask<Uri, View, Boolean>{

        @Override
        protected Boolean doInBackground(Uri... params) {
            // Initiate variables
            Cursor c = mContext.getContentResolver().query(mUri,projection, null, null, null);
            // Looping process to capture data
            if (c.moveToFirst()) {
                // Each pass inflates a fresh row with no parent, fills it from the cursor's
                // current row and publishes it, so rows appear in cursor order.
                do {
                    // Create views
                    FrameLayout parentView = (FrameLayout) LayoutInflater.from(mContext)
                            .inflate(R.layout.linearlayout_a_pair, null);
                    final ViewHolder viewHolder = new ViewHolder(parentView);
                    setUpViews(viewHolder, c);
                    // Insert pairs detail into view
                    publishProgress(parentView);
                } while (c.moveToNext());
                // The cursor is closed on both branches, once every row has been published or as
                // soon as the result is found to be empty.
                c.close();
                return true;
            }else{
                c.close();
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }

        @Override
        protected void onProgressUpdate(View... values) {
            // Check potential parentLayout dysfunction
            try {
                // Only the first value is added, which matches the single view passed to each
                // publishProgress call. An IllegalStateException, such as a view that already has
                // a parent, or a null parentLayout is swallowed, so that row is simply not shown.
                parentLayout.addView(values[0]);
            }catch (IllegalStateException e){
                // Do nothing
            }catch (NullPointerException e){
                // Do nothing
            }
        }
    }

    /**
     * Copies the cursor's current row into one row's views. The first try covers the made,
     * matchpoint, opponent and score fields. An exception in it leaves the rest of that block's
     * views as inflated, but the contract is still parsed afterwards.
     */
    private void setUpViews (ViewHolder viewHolder, Cursor c){
        // Read data
        viewHolder.pairBy.setText(c.getString(index_by));
        try {
            String made = c.getString(index_made);
            if (made != null && made.length() != 0 && made.charAt(0) == '\u2212') {
                viewHolder.pairMadeLabel.setText("Down");
                viewHolder.pairMade.setText(made.substring(1, made.length()));
            }else
                viewHolder.pairMade.setText(made);
            viewHolder.pairMatchpointsNS.setText(c.getString(index_matchpoint_ns));
            viewHolder.pairMatchpointsEW.setText(c.getString(index_matchpoint_ew));
            viewHolder.pairOpponentsNames.setText(c.getString(index_opponents));

            int score_ns = c.getInt(index_score_ns);
            int score_ew = c.getInt(index_score_ew);
            // Exactly one nonzero side decides the score. For example, NS 420 with EW 0 shows
            // "420" under the layout label, and NS 0 with EW 100 shows "100" labelled "E-W". Both
            // zero or both nonzero shows "Pass" and hides the label.
            if (score_ns != 0 && score_ew == 0)
                viewHolder.pairScore.setText(String.valueOf(score_ns));
            else if (score_ns == 0 && score_ew !=0){
                viewHolder.pairScore.setText(String.valueOf(score_ew));
                viewHolder.pairScoreLabel.setText("E-W");
            }else {
                viewHolder.pairScore.setText("Pass");
                viewHolder.pairScoreLabel.setVisibility(View.INVISIBLE);
            }
        }catch(NumberFormatException e){
            // Do nothing
        }catch (IndexOutOfBoundsException e){
            // Do nothing
        }
        String contract = c.getString(index_contract);
        if (contract != null) {
            try {
                // split the string into String[]
                String[] contractSplit = contract.split("\u2009");

                // set number
                viewHolder.pairContractNumber.setText(contractSplit[0]);

                // set suite
                String suiteChar = contractSplit[1].substring(0, 1);
                if (suiteChar.equals(mContext.getString(R.string.character_spade))) {
                    viewHolder.pairContractSuite.setImageResource(R.drawable.ic_icon_spade_chosen);
                    // Counts the characters after the one-character suit. For example, a part 1 of
                    // length 2 has one extra character and gets ic_pairs_x, and length 3 gets
                    // ic_pairs_xx.
                    if (contractSplit[1].length() > 1) {
                        viewHolder.pairContractMulti.setImageResource(
                                contractSplit[1].length() - 1 == 1 ? R.drawable.ic_pairs_x : R.drawable.ic_pairs_xx);
                    }
                } else if (suiteChar.equals(mContext.getString(R.string.character_heart))) {
                    viewHolder.pairContractSuite.setImageResource(R.drawable.ic_icon_heart_unchosen);
                    if (contractSplit[1].length() > 1) {
                        viewHolder.pairContractMulti.setImageResource(
                                contractSplit[1].length() - 1 == 1 ? R.drawable.ic_pairs_x : R.drawable.ic_pairs_xx);
                    }
                } else if (suiteChar.equals(mContext.getString(R.string.character_club))) {
                    viewHolder.pairContractSuite.setImageResource(R.drawable.ic_icon_club_chosen);
                    if (contractSplit[1].length() > 1) {
                        viewHolder.pairContractMulti.setImageResource(
                                contractSplit[1].length() - 1 == 1 ? R.drawable.ic_pairs_x : R.drawable.ic_pairs_xx);
                    }
                } else if (suiteChar.equals(mContext.getString(R.string.character_diamond))) {
                    viewHolder.pairContractSuite.setImageResource(R.drawable.ic_icon_diamond_unchosen);
                    if (contractSplit[1].length() > 1) {
                        viewHolder.pairContractMulti.setImageResource(
                                contractSplit[1].length() - 1 == 1 ? R.drawable.ic_pairs_x : R.drawable.ic_pairs_xx);
                    }
                } else if (suiteChar.equals("N")) {
                    viewHolder.pairContractSuite.setImageResource(R.drawable.ic_icon_nt_pairs);
                    // The N form counts two leading characters before any extras. So the
                    // multiplier appears only from length 3: length 3 gives ic_pairs_x, and length
                    // 4 or more gives ic_pairs_xx.
                    if (contractSplit[1].length() > 2) {
                        viewHolder.pairContractMulti.setImageResource(
                                contractSplit[1].length() - 2 == 1 ? R.drawable.ic_pairs_x : R.drawable.ic_pairs_xx);
                    }
                }
            } catch (NumberFormatException e) {
                // Do nothing
            } catch (IndexOutOfBoundsException e) {
                // Do nothing
            }catch (NullPointerException e){
                // Do nothing
            }
        }
    }

    // Wrap up the view
    class ViewHolder{

        final GothicTextView pairScoreLabel;
        final GothicTextView pairContractNumber;
        final ImageView pairContractSuite;
        final ImageView pairContractMulti;
        final GothicTextView pairMade;
        final GothicTextView pairBy;
        final GothicTextView pairScore;
        final GothicTextView pairMatchpointsNS;
        final GothicTextView pairMatchpointsEW;
        final GothicTextView pairOpponentsNames;
        final GothicTextView pairMadeLabel;

        /**
         * Looks up each child view once per inflated row. The casts assume the row layout uses
         * GothicTextView or ImageView for these ids.
         */
        ViewHolder (View v){
            pairScoreLabel = (GothicTextView) v.findViewById(R.id.board_pair_score_label);
            pairContractNumber = (GothicTextView) v.findViewById(R.id.board_pair_contract_number);
            pairContractSuite = (ImageView) v.findViewById(R.id.board_pair_contract_suite);
            pairContractMulti = (ImageView) v.findViewById(R.id.board_pair_contract_multiple);
            pairMade = (GothicTextView) v.findViewById(R.id.board_pair_made);
            pairBy = (GothicTextView) v.findViewById(R.id.board_pair_by);
            pairScore = (GothicTextView) v.findViewById(R.id.board_pair_score);
            pairMatchpointsNS = (GothicTextView) v.findViewById(R.id.board_pair_matchpoints_ns);
            pairMatchpointsEW = (GothicTextView) v.findViewById(R.id.board_pair_matchpoints_ew);
            pairOpponentsNames = (GothicTextView) v.findViewById(R.id.board_pair_name_of_opponents);
            pairMadeLabel = (GothicTextView) v.findViewById(R.id.board_pair_made_label);
        }
    }
}
