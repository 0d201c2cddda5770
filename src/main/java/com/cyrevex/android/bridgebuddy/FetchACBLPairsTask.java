/*
 * Downloads a results page in the background and replaces the stored pair results for one board
 * with the rows of that board's score table. doInBackground picks the board's "bcst" table by its
 * 1-based number, deletes every pair row linked to the board, then inserts one row per data row of
 * the table. It reads eight or five cells per row, depending on whether the header shows contract
 * columns. The delete comes before the inserts, so running the task again for a board does not
 * duplicate its rows. onPostExecute reports the Boolean outcome to the TaskDelegate.
 */
package com.cyrevex.android.bridgebuddy;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract;

import java.io.IOException;
import java.net.MalformedURLException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FetchACBLPairsTask extends AsyncTask<String, Integer, Boolean> {

    /**
     * 1-based position of the wanted board among the page's "bcst" tables.
     */
    private final int boardNumber;
    private final String LOG_TAG = FetchACBLPairsTask.class.getSimpleName();
    private Context mContext;
    private TaskDelegate delegate;
    /**
     * Board URI; its ID both selects the rows to delete and fills BOARD_ID in every inserted row.
     */
    private Uri mURI;

    public FetchACBLPairsTask(Context context, TaskDelegate delegate, int boardNumber, Uri boardUri) {
        this.boardNumber = boardNumber;
        mContext = context;
        this.delegate = delegate;
        mURI = boardUri;
    }

    // tells host when the async task kicked off finished and whether pairs are found
    public interface TaskDelegate {
        /**
         * Called with true once the table was found and processed, even if every row was skipped,
         * and with false when the board is missing or the page could not be fetched.
         */
        void hasPairs(boolean hasResult);
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Without a URL nothing is deleted or inserted.
        if (params.length == 0) {
            return null;
        }

        String URLString = params[0];

        try {
            // Read before the fetch, so the delete and every insert share the same board ID.
            long boardID = BridgeBoardContract.BoardEntry.getIDfromUri(mURI);
            Document doc = Jsoup.connect(URLString).get();

            Elements AllTables = doc.getElementsByTag("table");
            Elements boardTable = new Elements();

            // collect only the board score tables
            for (Element e : AllTables) {
                if (e.className().equals("bcst")) {
                    boardTable.add(e);
                }
            }

            // Returns before the delete, so a board absent from the page keeps its stored pairs.
            if (boardTable.size() < boardNumber)
                return false;

            Element boardContractOverallInfor = boardTable.get(boardNumber - 1);
            // All rows, headers included; the loop below skips the headers by index.
            Elements boardContractInfor = boardContractOverallInfor.getElementsByTag("tr");

            // delete all entries of the corresponding board first
            mContext.getContentResolver().delete(BridgeBoardContract.ACBLPairsEntry.buildBoardIDPairUri(boardID), null, null);

            // Defaults to the eight-column layout; only the first header row can switch it off.
            boolean hasContract = true;
            for (int i = 0; i < boardContractInfor.size(); i++) {
                if (i == 0) {
                    // a header with only 3 cells means the table has no contract columns
                    Elements boardContractHeader = boardContractInfor.get(i).getElementsByTag("th");
                    // Example: a header of three th cells makes every data row be read as five
                    // cells: NS score, EW score, NS matchpoints, EW matchpoints, opponents.
                    if (boardContractHeader.size() == 3) {
                        hasContract = false;
                    }
                }

                // data rows start after the two header rows
                if (i > 1) {
                    // A per-row catch: a short or malformed row is logged and skipped while later
                    // rows are still inserted.
                    try {
                        Element e = boardContractInfor.get(i);
                        // New values per row, so fields from one row never carry over into the
                        // next.
                        ContentValues values = new ContentValues();

                        Elements boardContractOnePair = e.getElementsByTag("td");

                        // contract should be the first column
                        if (hasContract) {
                            // Cells 0 to 7 in order: contract, declarer, result, NS score, EW
                            // score, NS matchpoints, EW matchpoints, opponents.
                            String contract = boardContractOnePair.get(0).text();
                            String by = boardContractOnePair.get(1).text();
                            String made = boardContractOnePair.get(2).text();
                            String score_NS = boardContractOnePair.get(3).text();
                            String score_EW = boardContractOnePair.get(4).text();
                            String matchpoint_NS = boardContractOnePair.get(5).text();
                            String matchpoint_EW = boardContractOnePair.get(6).text();
                            String pair = boardContractOnePair.get(7).text();
                            values.put("PAIR_CONTRACT", contract);
                            values.put("PAIR_MADE", made);
                            values.put("PAIR_BY", by);
                            values.put("BOARD_ID", boardID);
                            values.put("PAIR_SCORE_NS", score_NS);
                            values.put("PAIR_SCORE_EW", score_EW);
                            values.put("MATCHPOINT_NS", matchpoint_NS);
                            values.put("MATCHPOINT_EW", matchpoint_EW);
                            values.put("PAIR_OPPONENTS", pair);
                        } else {
                            // Without contract columns, PAIR_CONTRACT, PAIR_MADE and PAIR_BY are
                            // left out of the insert.
                            String score_NS = boardContractOnePair.get(0).text();
                            String score_EW = boardContractOnePair.get(1).text();
                            String matchpoint_NS = boardContractOnePair.get(2).text();
                            String matchpoint_EW = boardContractOnePair.get(3).text();
                            String pair = boardContractOnePair.get(4).text();
                            values.put("BOARD_ID", boardID);
                            values.put("PAIR_SCORE_NS", score_NS);
                            values.put("PAIR_SCORE_EW", score_EW);
                            values.put("MATCHPOINT_NS", matchpoint_NS);
                            values.put("MATCHPOINT_EW", matchpoint_EW);
                            values.put("PAIR_OPPONENTS", pair);
                        }
                        // A row that throws before this line is not written.
                        mContext.getContentResolver().insert(BridgeBoardContract.ACBLPairsEntry.CONTENT_URI, values);
                    } catch(IndexOutOfBoundsException e){
                        e.printStackTrace();
                    } catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
            }

            // True once the table was processed, whatever number of rows were inserted.
            return true;

        } catch(MalformedURLException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        }

        // Reached only after a fetch failure; the delete comes after the fetch, so stored rows
        // stay intact.
        return false;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        //no pre execution needed for now
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

        // Runs on the UI thread, so the delegate may update views.
        delegate.hasPairs(aBoolean);
    }
}
