/*
 * Offers club-name suggestions from the clubs table while the user types, and opens its drop-down
 * even on empty input. Each constructor that takes attributes installs an empty adapter and a text
 * watcher. On each edit the watcher queries the content provider with the typed name and swaps in
 * a new adapter holding every row returned. fillWithMostFrequentClubs instead loads up to five
 * clubs ordered by frequency and opens the drop-down. Because performFiltering always filters with
 * an empty string, the drop-down shows the adapter's whole list, so the provider query alone
 * decides which clubs appear.
 */
package com.cyrevex.android.bridgebuddy.CustomWidget;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract;
import com.cyrevex.android.bridgebuddy.R;

import java.util.ArrayList;
import java.util.List;

public class ClubAutoCompleteTextView extends AutoCompleteTextView{
    /**
     * This constructor installs no adapter and no watcher, so a view built this way offers nothing
     * while typing until fillWithMostFrequentClubs sets an adapter.
     */
    public ClubAutoCompleteTextView(Context context) {
        super(context);
    }

    public ClubAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<ClubObject> listClub = new ArrayList<>();
        ClubAutoCompleteAdapter adapter=
                new ClubAutoCompleteAdapter(context,R.layout.autocomplete_club_item,R.id.autocomplete_club_text,listClub);
        ClubAutoCompleteTextView.this.setAdapter(adapter);
        ClubAutoCompleteTextView.this.addTextChangedListener(new ClubAutoCompleteTextListener(context, ClubAutoCompleteTextView.this));
    }

    public ClubAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        List<ClubObject> listClub = new ArrayList<>();
        ClubAutoCompleteAdapter adapter=
                new ClubAutoCompleteAdapter(context,R.layout.autocomplete_club_item,R.id.autocomplete_club_text,listClub);
        ClubAutoCompleteTextView.this.setAdapter(adapter);
        ClubAutoCompleteTextView.this.addTextChangedListener(new ClubAutoCompleteTextListener(context, ClubAutoCompleteTextView.this));
    }

    @Override
    public boolean enoughToFilter() {
        // always filter, even when the input is empty
        return true;
    }

    /**
     * Sorts by CLUB_FREQ descending and keeps the first five rows. The do-while adds a row, then
     * ++count ends the loop once it reaches 5, so a table of 8 clubs yields 5 and a table of 3
     * yields 3. With no rows the adapter is empty, but showDropDown is still called.
     */
    public void fillWithMostFrequentClubs(Context mContext){
        String order = BridgeBoardContract.ClubEntry.COLUMN_CLUB_FREQ + " DESC";
        Cursor c = mContext.getContentResolver().query(BridgeBoardContract.ClubEntry.CONTENT_URI,null,null,null,
                order);
            ArrayList<ClubObject> list = new ArrayList<>();
            int count = 0;
            if (c.moveToFirst()){
                do {
                    ClubObject clubObject = new ClubObject(c);
                    list.add(clubObject);
                } while (++count < 5 && c.moveToNext());
            }
            // The rows were already copied into ClubObjects, so the adapter does not depend on the
            // closed cursor.
            c.close();
            ClubAutoCompleteAdapter adapter =
                    new ClubAutoCompleteAdapter(mContext,R.layout.autocomplete_club_item,R.id.autocomplete_club_text,
                            list);
            ClubAutoCompleteTextView.this.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            ClubAutoCompleteTextView.this.showDropDown();
    }

    /**
     * Ignores the typed text and filters with "". ArrayAdapter's filter returns all its items for
     * an empty prefix, so the list the watcher loaded is shown whole. With enoughToFilter
     * returning true, this also happens when the field is empty.
     */
    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering("", keyCode);
    }

    @Override
    protected void replaceText(CharSequence text) {
        super.replaceText(text);
    }

    /**
     * Declared as an inner class so it can replace the adapter on the enclosing view through
     * ClubAutoCompleteTextView.this. In both constructors that is the same view passed in as tv.
     */
    public class ClubAutoCompleteTextListener implements TextWatcher {
        public String LOG_TAG = ClubAutoCompleteTextListener.class.getSimpleName();
        private Context mContext;
        private ClubAutoCompleteAdapter adapter;
        private ClubAutoCompleteTextView tv;

        public ClubAutoCompleteTextListener(Context context,ClubAutoCompleteTextView tv) {
            this.mContext = context;
            this.adapter = (ClubAutoCompleteAdapter) tv.getAdapter();
            this.tv = tv;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // isPerformingCompletion is true while a chosen suggestion is being written into the
            // field, so picking a club does not start another query that would replace the list.
            if(!tv.isPerformingCompletion()) {
                // Clearing the field leaves the current adapter in place and makes no query.
                if(s.length()==0){
                }else{
                    // Single quotes are removed before the name goes into the URI, so typing Bob's
                    // Club queries for Bobs Club.
                    String club = s.toString().replaceAll("'","");
                    // The name becomes the path segment after CLUBS. Which rows match it is up to
                    // the content provider.
                    Uri uri = BridgeBoardContract.ClubEntry.buildClubNameUri(club);
                    Cursor c = mContext.getContentResolver().query(uri,
                            null, null, null, null);
                    ArrayList<ClubObject> list = new ArrayList<>();
                    if (c.moveToFirst()) {
                        do {
                            ClubObject clubObject = new ClubObject(c);
                            list.add(clubObject);
                        } while (c.moveToNext());
                    }
                    c.close();
                    // A fresh adapter is built on every edit. All returned rows are kept, with no
                    // five-row cap as in fillWithMostFrequentClubs.
                    ClubAutoCompleteAdapter adapterAlter =
                            new ClubAutoCompleteAdapter(mContext,R.layout.autocomplete_club_item,R.id.autocomplete_club_text,
                                    list);
                    ClubAutoCompleteTextView.this.setAdapter(adapterAlter);
                    adapterAlter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Copies one club row out of a cursor positioned on it, so the object stays usable after the
     * cursor is closed.
     */
    public static class ClubObject {
        final String clubCode;
        final long _id;
        final String clubName;

        public ClubObject(Cursor c){
            this.clubCode = c.getString(c.getColumnIndex(BridgeBoardContract.ClubEntry.COLUMN_CLUB_CODE));
            this._id = c.getLong(c.getColumnIndex(BridgeBoardContract.ClubEntry._ID));
            this.clubName = c.getString(c.getColumnIndex(BridgeBoardContract.ClubEntry.COLUMN_CLUB_NAME));
        }

        /**
         * AutoCompleteTextView turns a selected item into text with toString, so choosing a
         * suggestion writes the club name into the field.
         */
        @Override
        public String toString(){
            return clubName;
        }

        public String getClubCode(){
            return clubCode;
        }
    }

    /**
     * Inflates the given layout for each row and writes the club name into the TextView whose id
     * is textViewRes.
     */
    public static class ClubAutoCompleteAdapter extends ArrayAdapter<ClubObject> {
        private final String LOG_TAG =
                ClubAutoCompleteAdapter.class.getSimpleName();
        Context mContext;
        int viewResourceId;
        int textViewRes;
        TextView clubText;

        public ClubAutoCompleteAdapter (Context mContext, int viewResourceId, int textViewRes, List<ClubObject> objects) {
            super(mContext,viewResourceId,textViewRes,objects);
            this.mContext=mContext;
            this.viewResourceId = viewResourceId;
            this.textViewRes = textViewRes;
        }

        public ClubAutoCompleteAdapter (Context mContext, int viewResourceId, List<ClubObject> data) {
            super(mContext, viewResourceId);
            this.mContext=mContext;
            this.viewResourceId = viewResourceId;
        }

        /**
         * A recycled row keeps its TextView in its tag, so findViewById runs only when a row is
         * first inflated. The clubText field just holds the view of the row bound most recently.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(viewResourceId, parent,false);
                // get the club name view
                clubText = (TextView) v.findViewById(textViewRes);
                v.setTag(clubText);
            } else {
                clubText = (TextView) v.getTag();
            }
            // getItem reads the adapter's filtered list. Because filtering always uses "", that is
            // the whole list.
            ClubObject curr = getItem(position);
            clubText.setText(curr.clubName);
            return v;
        }
    }
}
