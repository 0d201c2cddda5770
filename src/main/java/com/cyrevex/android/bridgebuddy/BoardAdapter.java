/*
 * Shows one list row per board from a cursor, and keeps a set of selected board row IDs for
 * multi-select. newView inflates each row and tags it with a ViewHolder. bindView reads that
 * holder back, fills in the number, role, contract, tricks and score, and makes the checkbox
 * switcher and background match the selection set. Rows are recycled, so each bind resets every
 * field it may have changed and attaches a new click listener for the current row's ID.
 * getSelectedBoardID, setCheckAll and setClearAll read or change that same set, and a row shows a
 * change only once it is rebound.
 */
package com.cyrevex.android.bridgebuddy;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract;

import java.util.HashSet;

public class BoardAdapter extends CursorAdapter {

    private final String LOG_TAG = BridgeBoardContract.BoardEntry.class.getSimpleName();
    private Context mContext;
    /**
     * Holds the row IDs (cursor column 0) of the checked boards. As a HashSet it keeps one entry
     * per ID however often that ID is added. Only setClearAll and unchecking a row remove entries.
     */
    private final HashSet<Long> selectedBoardID;
    /**
     * Loaded once per adapter from the app's assets and applied to the six text views on every
     * bind.
     */
    private Typeface tf;

    /**
     * Holder for list views
     */
    public static class ViewHolder {
        public final TextView boardNumView;
        public final TextView boardStatusView;
        public final TextView boardContractNumberView;
        public final ImageView boardContractSuiteView;
        public final TextView boardContractDoubleView;
        public final TextView boardTricksMadeView;
        public final TextView boardScoreView;
        public final LinearLayout background;
        /**
         * Flipped with showNext; code compares getCurrentView with iconChecked or iconUnchecked to
         * tell which icon is showing.
         */
        public final ViewSwitcher boardCheckBox;
        public final RelativeLayout iconChecked;
        public final RelativeLayout iconUnchecked;
        public final ImageView hasHandImageView;



        /**
         * Looks up every child by ID once per inflated row; a missing ID in the row layout leaves
         * that field null.
         */
        public ViewHolder(View view){

            boardNumView = (TextView) view.findViewById(R.id.board_number_display_adapter);
            boardStatusView = (TextView) view.findViewById(R.id.board_status_display_adapter);
            boardContractNumberView = (TextView) view.findViewById(R.id.contract_number_display_adapter);
            boardContractSuiteView = (ImageView) view.findViewById(R.id.contract_suite_display_adapter);
            boardContractDoubleView = (TextView) view.findViewById(R.id.contract_double_display_adpater);
            boardTricksMadeView = (TextView) view.findViewById(R.id.tricks_made_display_adapter);
            boardScoreView = (TextView) view.findViewById(R.id.board_result_display_adapter);
            background = (LinearLayout) view.findViewById(R.id.list_view_board_background);
            boardCheckBox = (ViewSwitcher) view.findViewById(R.id.checkBox_board_adapter);
            iconChecked = (RelativeLayout) view.findViewById(R.id.icon_board_list_metal_checked);
            iconUnchecked = (RelativeLayout) view.findViewById(R.id.icon_board_list_metal_unchecked);
            hasHandImageView = (ImageView) view.findViewById(R.id.has_hand_display_adapter);
        }
    }

    /**
     * Both constructors set up the same state; the second only passes the flags on to
     * CursorAdapter.
     */
    public BoardAdapter(Context context,  Cursor c) {
        super(context, c);
        mContext = context;
        selectedBoardID = new HashSet<>();
        tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/GOTHIC.ttf");
    }
    public BoardAdapter(Context context,  Cursor c, int flag) {
        super(context, c, flag);
        mContext = context;
        selectedBoardID = new HashSet<>();
        tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/GOTHIC.ttf");
    }

    
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Column 0 is taken as the row ID; it keys the selection set and is captured by the click
        // listener below.
        final long board_ID = cursor.getLong(0);
        // The tag is set in newView, so this cast relies on every row view having come from
        // newView.
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        int score = cursor.getInt(cursor.getColumnIndex("BOARD_RESULT"));
        int boardNum = cursor.getInt(cursor.getColumnIndex("BOARD_NUMBER"));

        // Board Number
        viewHolder.boardNumView.setText(String.valueOf(boardNum));

        // Is there HAND?
        int hasHand = cursor.getInt(cursor.getColumnIndex("HAND_EXIST"));
        // Zero hides the hand icon and any other value shows it; INVISIBLE keeps the icon's space,
        // so the row layout does not shift.
        if( hasHand == 0 ){
            viewHolder.hasHandImageView.setVisibility(View.INVISIBLE);
        } else{
            viewHolder.hasHandImageView.setVisibility(View.VISIBLE);
        }

        // Board Status (Declarer/Dummy/Defense)
        String me = cursor.getString(cursor.getColumnIndex("SELF_SEAT"));
        // A result of zero counts as a passed board: every contract field is blanked and the score
        // shows 0 in the dark colour, so a recycled row keeps no stale contract.
        if( score == 0 ){
            viewHolder.boardStatusView.setText("Passed");
            viewHolder.boardContractDoubleView.setText("");
            viewHolder.boardScoreView.setText("0");
            viewHolder.boardScoreView.setTextColor(mContext.getResources().getColor(R.color.text_dark));
            viewHolder.boardContractSuiteView.setImageResource(android.R.color.transparent);
            viewHolder.boardContractNumberView.setText("");
            viewHolder.boardTricksMadeView.setText("");
        } else{
            String dealer = cursor.getString(cursor.getColumnIndex("DEALER"));
            // The DEALER column is compared with the user's seat: equal means declarer, a partner
            // per ScoreUtility.isTeamByName means dummy, and anything else means defense.
            if( me.equals(dealer) ){
                viewHolder.boardStatusView.setText(R.string.player_role_declarer);
            } else if( ScoreUtility.isTeamByName(me,dealer) ) {
                viewHolder.boardStatusView.setText(R.string.player_role_dummy);
            } else{
                viewHolder.boardStatusView.setText(R.string.player_role_defense);
            }
            // Board Contract
            int contractNum = cursor.getInt(cursor.getColumnIndex("CONTRACT_NUMBER"));
            viewHolder.boardContractNumberView.setText(String.valueOf(contractNum));
            String suite = cursor.getString(cursor.getColumnIndex("CONTRACT_SUIT"));
            // Any value other than the four suit names gets the no-trump icon; a null
            // CONTRACT_SUIT throws NullPointerException here.
            if( suite.equals("SPADE") ){
                viewHolder.boardContractSuiteView.setImageResource(R.drawable.ic_icon_spade_list);
            } else if( suite.equals("DIAMOND") ){
                viewHolder.boardContractSuiteView.setImageResource(R.drawable.ic_icon_diamond_list);
            } else if( suite.equals("CLUB") ){
                viewHolder.boardContractSuiteView.setImageResource(R.drawable.ic_icon_club_list);
            } else if ( suite.equals("HEART") ){
                viewHolder.boardContractSuiteView.setImageResource(R.drawable.ic_icon_heart_list);
            } else{
                viewHolder.boardContractSuiteView.setImageResource(R.drawable.ic_icon_nt_list);
            }

            // Board Contract Doubleness
            String contractDoublity = cursor.getString(cursor.getColumnIndex("CONTRACT_MULTIPLE"));
            // PLAIN shows nothing, DOUBLE shows one multiplication sign, and any other value shows
            // two signs on separate lines.
            if( contractDoublity.equals("PLAIN") ){
                viewHolder.boardContractDoubleView.setText("");
            } else if( contractDoublity.equals("DOUBLE") ){
                viewHolder.boardContractDoubleView.setText("\u00D7");
            } else{
                viewHolder.boardContractDoubleView.setText("\u00D7\n\u00D7");
            }
            int tricks = cursor.getInt(cursor.getColumnIndex("TRICKS"));
            int contractMade;
            // Example: contract 4 with 10 tricks reaches 4+6, so contractMade = 10-6 = 4, shown as
            // "Made: 4". Contract 4 with 8 tricks gives 8-4-6 = -2, shown as "Down: 2".
            if ( tricks >= (contractNum + 6) ){
                contractMade = tricks - 6;
            } else{
                contractMade = tricks - contractNum - 6;
            }
            if( contractMade > 0 ){
                viewHolder.boardTricksMadeView.setText("Made: " + contractMade);
            } else{
                viewHolder.boardTricksMadeView.setText("Down: " + String.valueOf(contractMade * -1));
            }

            // A negative score prints a minus and its absolute value in red; any other score gets
            // an explicit plus in green, e.g. -100 shows "-100" and 420 shows "+420".
            if( score < 0 ){
                viewHolder.boardScoreView.setText("-" + String.valueOf(score * -1));
                viewHolder.boardScoreView.setTextColor(mContext.getResources().getColor(R.color.looser_red));
            } else {
                viewHolder.boardScoreView.setText("+" + String.valueOf(score));
                viewHolder.boardScoreView.setTextColor(mContext.getResources().getColor(R.color.winner_green));
            }
        }

        // The switcher still shows the state from the row's last use, so it is flipped only when
        // it disagrees with the selection set.
        if( selectedBoardID.contains(board_ID) ){
            if( viewHolder.boardCheckBox.getCurrentView() == viewHolder.iconUnchecked ){
                viewHolder.boardCheckBox.showNext();
            }
            viewHolder.background.setBackgroundResource(R.drawable.item_checked);
        } else{
            if( viewHolder.boardCheckBox.getCurrentView() == viewHolder.iconChecked ){
                viewHolder.boardCheckBox.showNext();
            }
            viewHolder.background.setBackgroundResource(R.drawable.list_item_bg);
        }
        // A new listener on each bind captures this row's ID, so a recycled view never toggles the
        // ID it showed before. A click updates the set, the background and the switcher together.
        viewHolder.boardCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( selectedBoardID.contains(board_ID) ){
                    selectedBoardID.remove(board_ID);
                    viewHolder.background.setBackgroundResource(R.drawable.list_item_bg);
                } else{
                    selectedBoardID.add(board_ID);
                    viewHolder.background.setBackgroundResource(R.drawable.item_checked);
                }
                viewHolder.boardCheckBox.showNext();
            }
        });

        setupFont(viewHolder);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Choose the layout type
        View view = LayoutInflater.from(context).inflate(R.layout.list_board_item_metal,parent,false);

        // The holder is built once here and stored as the tag that bindView casts back.
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);

        return view;
    }


    /**
     * Returns the ids of the boards the user has selected.
     * @return return Hashset containing id's of selected boards
     */
    public HashSet<Long> getSelectedBoardID(){
        // Returns the live set, not a copy, so a caller's changes alter what later binds show as
        // checked.
        return selectedBoardID;
    }


    /**
     * Marks all the given boards as selected
     * @param boardIDs ids of the boards to select
     */
    public void setCheckAll(long[] boardIDs){
        // Adds each ID, and IDs already present stay single. Rows already on screen change their
        // checkbox only when rebound.
        for(int i=0; i < boardIDs.length; i++){
            selectedBoardID.add(boardIDs[i]);
        }
    }

    /**
     * Set up the Typefaces for each text view
     */
    private void setupFont(ViewHolder holder){
        holder.boardContractNumberView.setTypeface(tf);
        holder.boardContractDoubleView.setTypeface(tf);
        holder.boardStatusView.setTypeface(tf);
        holder.boardNumView.setTypeface(tf);
        holder.boardScoreView.setTypeface(tf);
        holder.boardTricksMadeView.setTypeface(tf);

    }

    public void setClearAll(){
        // Empties the selection; like setCheckAll, it does not refresh the visible rows itself.
        selectedBoardID.clear();
    }
}
