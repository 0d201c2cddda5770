/*
 * Fetches one board's four hands from a results web page in the background and writes them into
 * that board's database row. doInBackground downloads and parses the page with Jsoup, picks the
 * board's table by its 1-based number, joins each seat's suit cells into one string and updates
 * the row named by the board URI. onPostExecute then hands the outcome to the TaskDelegate on the
 * UI thread.
 */
package com.cyrevex.android.bridgebuddy;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract;

import java.io.IOException;
import java.net.MalformedURLException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FetchACBLDataTask extends AsyncTask<String, Integer,Boolean> {

    private final int boardNumber;
    private final String LOG_TAG = FetchACBLDataTask.class.getSimpleName();
    private Context mContext;
    /**
     * Board row URI; the ID taken from it selects the one BOARDS row to update.
     */
    private Uri mURI;
    private TaskDelegate delegate; // callback invoked when the task finishes

    public FetchACBLDataTask(Context context, TaskDelegate delegate, int boardNumber, Uri boardUri){
        this.boardNumber = boardNumber;
        this.delegate = delegate;
        mContext = context;
        mURI = boardUri;
    }

    // tells host when the async task kicked off finished and whether a hand is found
    public interface TaskDelegate {
        /**
         * Receives true once the hands were parsed and the update issued, and false for a missing
         * board, a fetch failure or too few hand tables or cells.
         */
        void taskCompletion(boolean hasResult);
    }

    @Override
    protected void onPostExecute(Boolean result){
        delegate.taskCompletion(result);
    }

    @Override
    protected Boolean doInBackground(String... params){

        if (params.length == 0)
            return null;

        String URLString = params[0];

        try {
            // Blocking fetch and parse, which is why it runs in doInBackground; network errors
            // land in the IOException handler below.
            Document doc = Jsoup.connect(URLString).get();
            Elements AllTables = doc.getElementsByTag("table");
            // collect only the board detail tables
            Elements boardTable = new Elements();
            for (Element e : AllTables){
                if (e.className().equals("bchd"))
                    boardTable.add(e);
            }

            // Example: with 12 "bchd" tables and boardNumber 14 the board is not on the page, so
            // false comes back with no database write.
            if (boardTable.size() < boardNumber)
                return false;

            Element boardOverallInfor = boardTable.get(boardNumber - 1);

            // grab board infor which is stored in tables with className "bchand"
            Elements boardNumberInfor = new Elements();
            // getElementsByTag searches this table and every nested one, so the class filter is
            // what narrows the list to the hand tables.
            Elements AllSubTables = boardOverallInfor.getElementsByTag("table");
            for (Element e : AllSubTables){
                if (e.className().equals("bchand"))
                    boardNumberInfor.add(e);
            }

            // each element found is a table dealing with one direction
            Elements boardInforNorth = boardNumberInfor.get(0).getElementsByTag("td");
            // The index-to-seat mapping is fixed: 0 North, 1 West, 2 East, 3 South.
            Elements boardInforWest = boardNumberInfor.get(1).getElementsByTag("td");
            Elements boardInforEast = boardNumberInfor.get(2).getElementsByTag("td");
            Elements boardInforSouth = boardNumberInfor.get(3).getElementsByTag("td");


            // the suit holdings are in the odd cells of each direction's table
            String northHand = boardInforNorth.get(1).text() + "--" + boardInforNorth.get(3).text() + "--"
                    + boardInforNorth.get(5).text() + "--" + boardInforNorth.get(7).text();
            // Example: cells "AKQ", "J10", "987", "65432" give "AKQ--J10--987--65432".
            String westHand = boardInforWest.get(1).text() + "--" + boardInforWest.get(3).text() + "--"
                    + boardInforWest.get(5).text() + "--" + boardInforWest.get(7).text();
            String eastHand = boardInforEast.get(1).text() + "--" + boardInforEast.get(3).text() + "--"
                    + boardInforEast.get(5).text() + "--" + boardInforEast.get(7).text();
            String southHand = boardInforSouth.get(1).text() + "--" + boardInforSouth.get(3).text() + "--"
                    + boardInforSouth.get(5).text() + "--" + boardInforSouth.get(7).text();

            ContentValues contentValue = new ContentValues();
            long board_ID = BridgeBoardContract.BoardEntry.getIDfromUri(mURI);
            // Matches only the row whose _id came from the board URI; the ID is passed as a bound
            // argument, not spliced into the SQL.
            String selection = "BOARDS._id =? ";
            String[] selectionArgs = {String.valueOf(board_ID)};

            contentValue.put("NORTH_HAND", northHand);
            contentValue.put("SOUTH_HAND", southHand);
            contentValue.put("EAST_HAND", eastHand);
            contentValue.put("WEST_HAND", westHand);
            contentValue.put("HAND_EXIST", 1);
            // The update relies on the selection alone to pick the row, and its row count is not
            // checked, so true follows even when nothing matched.
            mContext.getContentResolver().update(BridgeBoardContract.BoardEntry.CONTENT_URI, contentValue, selection, selectionArgs);

            return true;

        } catch(MalformedURLException e) {
            // A failed connection, parse or hand lookup is logged and ends in the final return false.
            Log.e(LOG_TAG, e.getMessage(), e);
        }catch(IOException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }catch(IndexOutOfBoundsException e) {
            // The board table lacks the four hand tables or their cells.
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        // Reached only after one of the three handled exceptions; any other runtime exception
        // escapes doInBackground.
        return false;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
    }
}
