/*
 * Binds game rows from a cursor to list items and tracks which games the user has checked. newView
 * inflates one layout, attaches a ViewHolder and records whether the row's position is odd or
 * even. bindView fills in the text, font and background and lines the ViewSwitcher checkbox up
 * with the selection set. That set of selected game IDs is shared state: checkbox clicks,
 * setCheckAll and setClearAll change it, getSelectedGameID exposes it, and every bind reads it, so
 * recycled views show the right state.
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
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract;

import java.text.DecimalFormat;
import java.util.HashSet;

public class GameAdapter extends CursorAdapter {

    // store multiple selected gameIDs for selection and "select all"
    private HashSet<Long> selectedGameID;
    private boolean isMetal;
    /**
     * Loaded once per adapter from the app assets and applied to the four text views on every
     * bind.
     */
    private Typeface tf;
    private static final String LOG_TAG = GameAdapter.class.getSimpleName();
    /**
     * Odd positions get 0 and even positions 1; both must stay below getViewTypeCount(), which is
     * 2.
     */
    private final int VIEW_TYPE_ODD = 0;
    private final int VIEW_TYPE_EVEN = 1;
    private final Context mContext;

    public GameAdapter(Context context, Cursor c, int flags, boolean isMetal) {
        super(context, c, flags);
        mContext = context;
        this.isMetal = isMetal;
        selectedGameID = new HashSet<>();
        tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/GOTHIC.ttf");
    }

    @Override
    public int getItemViewType(int position){
        // Example: position 0 gets VIEW_TYPE_EVEN, position 1 VIEW_TYPE_ODD. The list recycles a
        // view only into a row of the same type, so the viewType fixed in newView stays valid for
        // that view.
        return position % 2 == 1 ? VIEW_TYPE_ODD : VIEW_TYPE_EVEN;
    }

    @Override
    public int getViewTypeCount(){
        // Must match the two distinct values getItemViewType returns.
        return 2;
    }

    // ViewHolder caches the row's views
    public static class ViewHolder {
        public final TextView winningRateTextView;
        public final TextView clubTextView;
        public final TextView dateTextView;
        public final TextView numberTextView;
        public final ViewSwitcher checkBox;
        public final ImageView imageIconUnchecked;
        public final ImageView imageIconChecked;
        public final LinearLayout background;
        /**
         * Set once in newView and read by setupBackgroundColor to choose the stripe colour.
         */
        public int viewType;

        public ViewHolder (View layout){
            clubTextView = (TextView) layout.findViewById(R.id.game_list_club);
            dateTextView = (TextView) layout.findViewById(R.id.game_list_time);
            numberTextView = (TextView) layout.findViewById(R.id.game_list_number_board);
            winningRateTextView = (TextView) layout.findViewById(R.id.game_list_winning_rate);
            checkBox = (ViewSwitcher) layout.findViewById(R.id.checkBox_game_adapter);
            imageIconUnchecked = (ImageView) layout.findViewById(R.id.game_list_icon_unchecked);
            imageIconChecked = (ImageView) layout.findViewById(R.id.game_list_icon_checked);
            background = (LinearLayout) layout.findViewById(R.id.list_view_game_background);
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // inflate layout
        int layout = R.layout.list_game_item_metal;
        View layoutView = LayoutInflater.from(context).inflate(layout, parent, false);

        // viewHolder pattern
        ViewHolder viewHolder = new ViewHolder(layoutView);
        // Keeping the holder in the tag lets bindView skip findViewById on every bind.
        layoutView.setTag(viewHolder);

        // configure the view type
        int position = cursor.getPosition();
        int viewType = getItemViewType(position);
        viewHolder.viewType = viewType;

        return layoutView;
    }

    // bindView sets the data in a view after newView has inflated it
    // be cautious of the user scroll and view recycle issue
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Column indexes follow DisplayGameFragment's GAME_COLUMNS projection.
        final long _id = cursor.getLong(DisplayGameFragment.COL_GAME_ID);
        String Club = cursor.getString(DisplayGameFragment.COL_GAME_CLUB);

        int Board_Total_Number = cursor.getInt(DisplayGameFragment.COL_GAME_BOARD_NUMBER);
        long Date = cursor.getLong(DisplayGameFragment.COL_GAME_DATE);

        double winningRate = cursor.getDouble(DisplayGameFragment.COL_WINNING_RATE);

        // views to plug in
        final ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Example: a stored rate of 0.5432 shows as "54.32%"; the pattern forces two integer
        // digits, so 0.05 shows as "05.00%".
        String winningRateText = new DecimalFormat("00.00").format(winningRate * 100)+"%";

        viewHolder.winningRateTextView.setText(winningRateText);
        viewHolder.clubTextView.setText(Club);
        viewHolder.dateTextView.setText(Utility.formatTime(Date));
        viewHolder.numberTextView.setText(Board_Total_Number + "  BOARDS");

        //setup font and color
        setupFont(viewHolder);
        // Resets the stripe first, because a recycled view may still carry the chosen colour from
        // an earlier row.
        setupBackgroundColor(viewHolder);

        // mark the game as chosen if it is currently selected
        if (selectedGameID.contains(_id)){
            // showNext is called only when the unchecked icon is showing, so binding a view that
            // is already checked leaves it as is.
            if (viewHolder.checkBox.getCurrentView() == viewHolder.imageIconUnchecked)
                viewHolder.checkBox.showNext();

            // this changes the background color
            viewHolder.background.setBackgroundResource(R.color.list_metal_chosen);
        } else {
            // only set the switch to unchecked if it is currently at "checked" position
            if (viewHolder.checkBox.getCurrentView() == viewHolder.imageIconChecked)
                viewHolder.checkBox.showNext();
        }

        // A new listener on each bind captures this row's _id and holder and replaces the one left
        // from the row the view showed before.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The set decides the state: the click toggles membership, sets the matching
                // background, then flips the switcher once.
                if (selectedGameID.contains(_id)) {
                    selectedGameID.remove(_id);

                    // restore the background color
                    setupBackgroundColor(viewHolder);
                } else {
                    selectedGameID.add(_id);

                    // change the background color
                    viewHolder.background.setBackgroundResource(R.color.list_metal_chosen);
                }

                viewHolder.checkBox.showNext();

            }
        });

    }

    /**
     * Builds a short label from the first word of each distinct TEAMMATE value on the game's
     * boards, or returns null when the game has no boards. Example: "Smith A", "Lee B", "Smith C"
     * give " Smith Lee". A word is added only while the buffer length plus the word's length stays
     * under 15, and each added word brings a leading space.
     */
    private String findTeammateAndWinning(long gameID){
        String projection[] = {
                "TEAMMATE",
                "BOARD_RESULT"
        };
        String teammateName = null;
        StringBuffer tempTeammateName = new StringBuffer();

        Cursor boardCursor = mContext.getContentResolver().query(BridgeBoardContract.BoardEntry.buildGameID(gameID), projection, null, null, null);
        if (boardCursor.getCount() != 0) {
            boardCursor.moveToFirst();
            HashSet<String> noDuplicateList = new HashSet<>();
            do {
                // take the first word of each teammate name
                String tempName = boardCursor.getString(0);
                // A name without a space yields itself as the only element.
                String[] tempNameArray = tempName.split(" ");
                String teammateLastName = tempNameArray[0];
                if (!noDuplicateList.contains(teammateLastName) && tempTeammateName.length() + teammateLastName.length() < 15) {
                    noDuplicateList.add(teammateLastName);
                    tempTeammateName.append(" ").append(teammateLastName);
                }

            } while (boardCursor.moveToNext());

            teammateName = tempTeammateName.toString();
        }
        // Closed in both the empty and non-empty cases.
        boardCursor.close();
        return teammateName;
    }

    /**
     * Returns the live set, not a copy, so callers see and can change the adapter's selection.
     */
    public HashSet<Long> getSelectedGameID() {
        return selectedGameID;
    }

    /**
     * Adds to the current selection, and the set absorbs IDs that are already present. Views are
     * not refreshed here; rows show the change when they are next bound.
     */
    public void setCheckAll(long gameIDs[]){
        for (int i = 0; i < gameIDs.length; i++){
            selectedGameID.add(gameIDs[i]);
        }
    }

    /**
     * As with setCheckAll, visible rows change only on their next bind.
     */
    public void setClearAll(){
        selectedGameID.clear();
    }

    /**
     * Even positions (0, 2, ...) get deep grey and odd ones shallow grey; also used to restore the
     * stripe after a row is unchecked.
     */
    private void setupBackgroundColor(ViewHolder viewHolder){
        if (viewHolder.viewType == VIEW_TYPE_EVEN)
            viewHolder.background.setBackgroundResource(R.color.list_metal_grey_deep);
        else
            viewHolder.background.setBackgroundResource(R.color.list_metal_grey_shallow);
    }

    // setup proper font
    private void setupFont (ViewHolder viewHolder){
        viewHolder.winningRateTextView.setTypeface(tf);
        viewHolder.clubTextView.setTypeface(tf);
        viewHolder.dateTextView.setTypeface(tf);
        viewHolder.numberTextView.setTypeface(tf);
    }
}
