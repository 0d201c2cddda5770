/*
 * Collects static helpers for a card-game score keeper: turning play times into display labels and
 * results-page addresses, mapping suit and double names to icons and symbols, restyling a
 * NumberPicker, and reading and writing game, board and club rows through the ContentResolver. The
 * board helpers take the game id from a board Uri via
 * BridgeBoardContract.BoardEntry.getGameIDfromUri, so callers pass a board Uri for one game.
 * updateTotalBoardCount and updateWinningRate each reread the boards, so the stored summary
 * reflects only the rows present at the time of the call. checkClubStatements and
 * buildClubAlertDialog together decide whether a club row is inserted, left alone or overwritten
 * after the user confirms.
 */
package com.cyrevex.android.bridgebuddy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract;

import java.lang.reflect.Field;

/**
 * Has no instance state and every member is static, so no object or call order is needed beyond
 * what each method notes.
 */
public class Utility {
    /*
      This is to convert from the raw milisecond time to a more readable format, i.e. with month,
      year, and morning, afternoon or night.
     */
    public static String formatTime(long milisecs) {
        // new Time() uses the device's current time zone, so the same milliseconds can give a
        // different day or band on another device.
        Time time = new Time();

        time.set(milisecs);
        // Time.month counts from 0, hence the +1; the result has no zero padding, so hour 14 on
        // day 5 of month index 2 reads "Afternoon, 5/3/" followed by the four-digit year.
        int numOfMonth = time.month + 1;
        int numOfDay = time.monthDay;
        int numOfYear = time.year;
        int numOfHour = time.hour;

        String timeSection;
        /*
         0-12 stands for Morning, 12-18 stands for afternoon and 18-24 stands for Night
         */
        if(numOfHour>=0 && numOfHour <12) {
            timeSection = "Morning";
        }else if (numOfHour>= 12 && numOfHour < 18) {
            timeSection = "Afternoon";
        } else{
            timeSection = "Night";
        }

        return timeSection + ", " + numOfDay + "/" + numOfMonth + "/" + numOfYear;
    }

    /**
     * The keys are raw column names and must match the board table for an insert to succeed; the
     * teammate is always the same fixed sample string.
     */
    public static ContentValues createBoardEventContentValues(long gameRowId, int TEST_BOARD_NUMBER){
        ContentValues testValues = new ContentValues();
        testValues.put("GAME_ID", gameRowId);
        testValues.put("BOARD_NUMBER", TEST_BOARD_NUMBER);
        testValues.put("TEAMMATE", "Jordan_Sample");
        return testValues;
    }

    /**
     * Reads from the cursor's current position, so the caller must move it onto a row first; every
     * column is logged as a string.
     */
    public static void displayCursorValues(Cursor valueCursor, String LOG_TAG){

        int count = valueCursor.getColumnCount();
        Log.d(LOG_TAG,"The cursor has "+ count + " columns");
        for (int i = 0; i<count;i++){
            Log.d(LOG_TAG,"COLUMN " + i + ": " + valueCursor.getColumnName(i) + ", value = " + valueCursor.getString(i) );
        }

    }

    /**
     * A null selection matches every row, so all games go first and then all boards; no row count
     * is returned.
     */
    static public void deleteAll(Context context){
        ContentResolver contentResolver = context.getContentResolver();

        contentResolver.delete(
                BridgeBoardContract.GameEntry.CONTENT_URI,
                null,
                null
        );

        contentResolver.delete(
                BridgeBoardContract.BoardEntry.CONTENT_URI,
                null,
                null
        );
    }

    /**
     * Matching is exact and case-sensitive, so "spade" or a trailing space reaches the exception,
     * and a null suite fails at the first equals call; the result is a drawable resource id.
     */
    static public int findSuiteImage(String suite){
        int thumbnailSuite;

        if(suite.equals("SPADE")){
            thumbnailSuite = R.drawable.ic_icon_spade_unchosen;
        } else if (suite.equals("NO TRUMP")){
            thumbnailSuite = R.drawable.ic_icon_nt_list;
        } else if (suite.equals("CLUB")){
            thumbnailSuite = R.drawable.ic_icon_club_unchosen;
        } else if (suite.equals("HEART")){
            thumbnailSuite = R.drawable.ic_icon_heart_unchosen;
        } else if (suite.equals("DIAMOND")){
            thumbnailSuite = R.drawable.ic_icon_diamond_unchosen;
        } else{
            throw new IllegalArgumentException("The following suite is not found: " + suite);
        }
        return thumbnailSuite;
    }

    /**
     * PLAIN gives null rather than an empty string, so callers must handle null; DOUBLE gives one
     * multiplication sign and REDOUBLE gives two.
     */
    static public String findDoubleRepresentation(String doublity){
        String representation;

        if(doublity.equals("PLAIN")){
            representation = null;
        } else if(doublity.equals("DOUBLE")){
            representation = "\u00D7";
        } else if(doublity.equals("REDOUBLE")){
            representation = "\u00D7\u00D7";
        } else {
            throw new IllegalArgumentException("The following multi is not found: " + doublity);
        }

        return representation;
    }

    /*
    Builds a URL of the form
    "http://clubresults.acbl.org/Results/<club code>/<year>/<month>/<yy><mm><dd><section>.HTM"

    This is used to get the board results from ACBL. The base address is the system property
    "acbl.results.url" when set (e.g. the stand-in stubs/acbl/AcblResultsServer on 127.0.0.1).
     */

    static public String buildAcblQueryUrlString(String clubCode, long timePlayed){
        String basicURL = System.getProperty("acbl.results.url", "http://clubresults.acbl.org/Results");
        Time time = new Time();

        time.set(timePlayed);
        int year = time.year;
        int yearLastTwoDigits = year % 1000;
        int monthbyInt = time.month + 1;
        int daybyInt = time.monthDay;
        int hour = time.hour;

        String month;
        // Month and day are zero-padded to two digits so the last path segment has a fixed layout:
        // month 3 and day 5 become "03" and "05".
        if(monthbyInt>=10){
            month = String.valueOf(monthbyInt);
        }else{
            month = "0"+String.valueOf(monthbyInt);
        }

        String day;
        if(daybyInt>=10){
            day = String.valueOf(daybyInt);
        }else{
            day = "0"+String.valueOf(daybyInt);
        }


        String timeSection;
        /*
         0-12 stands for Morning, 12-18 stands for afternoon and 18-24 stands for Evening
         */
        if(hour>=0 && hour <12){
            timeSection = "M";
        }else if (hour>= 12 && hour < 18){
            timeSection = "A";
        } else{
            timeSection = "E";
        }

        // appendPath percent-encodes each segment, so a club code holding spaces or slashes stays
        // one segment; ".HTM" is added to the finished string and so is never encoded.
        Uri queryUri = Uri.parse(basicURL).buildUpon()
                .appendPath(clubCode)
                .appendPath(String.valueOf(year))
                .appendPath(String.valueOf(month))
                .appendPath(yearLastTwoDigits+month+day+timeSection)
                .build();

        return queryUri.toString() + ".HTM";
    }

    /*
    Recolors the picker's text and selector wheel, reaching the wheel paint through reflection.
     */
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, final int color, final float fontSize)
    {
        // Returns true right after the first EditText child is restyled; if the reflection fails
        // for one child the loop moves on to later children, and false means no child could be
        // restyled.
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    // getDeclaredField looks only at the runtime class itself, so a NumberPicker
                    // subclass throws NoSuchFieldException here; since the paint is set before the
                    // EditText, a failed lookup leaves both unchanged.
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    ((EditText)child).setTextSize(fontSize);
                    // invalidate forces a redraw so the wheel shows the new paint color at once;
                    // setTextSize reads fontSize as scaled sp units.
                    numberPicker.invalidate();
                    return true;
                }
                catch(NoSuchFieldException e){
                    Log.w("setNumberPickerColor", e);
                }
                catch(IllegalAccessException e){
                    Log.w("setNumberPickerColor", e);
                }
                catch(IllegalArgumentException e){
                    Log.w("setNumberPickerColor", e);
                }
            }
        }
        return false;
    }

    /**
     * Counts every row mUri returns and stores that as the game's board total, so mUri must both
     * list the boards and carry the game id; the cursor is closed before the write.
     */
    static public void updateTotalBoardCount(Context context, Uri mUri){
        Cursor cursor = context.getContentResolver().query(mUri,
                null,
                null,
                null,
                null
        );

        int count = cursor.getCount();
        cursor.close();

        String selection = "_id =?";
        // The game row is the one whose _id equals the game id parsed from mUri.
        String[] selectionArgs = {String.valueOf(BridgeBoardContract.BoardEntry.getGameIDfromUri(mUri))};

        // Only the board total is written. Writing back a copy of the whole game row would undo a
        // winning rate another thread stored after the copy was read.
        ContentValues contentValues = new ContentValues();
        contentValues.put("BOARD_TOTAL_NUMBER", count);

        //Update the info into database
        context.getContentResolver().update(BridgeBoardContract.GameEntry.CONTENT_URI,
                contentValues,
                selection,
                selectionArgs);
    }

    /*
     * Recompute the winning rate of a game from its boards and store it in the game entry.
     */
    static public void updateWinningRate(Context context, Uri uri){
        String[] projection = new String[]{"BOARD_RESULT"};
        Cursor cursor = context.getContentResolver().query(uri,
                projection,
                null,
                null,
                null
        );
        /*
         In case all board information of one particular game is deleted,
         the following code would crash.
         The else branch below takes care of this, as it updates the winning rate
         to null value in database.
         */
        if (cursor.getCount() != 0){
            cursor.moveToFirst();
            int winNum = 0;
            do {
                // Any positive BOARD_RESULT counts as a win, zero or negative as a loss: results
                // 2, 0, -1, 5 give winNum 2.
                int result = cursor.getInt(0);

                if (result > 0){winNum++;}



            } while (cursor.moveToNext());

            // Multiplying by 1.0 forces floating division, so 2 wins of 4 boards give 0.5 rather
            // than integer 0.
            double winningRate = 1.0*winNum/cursor.getCount();

            String selection = "_id =?";
            String[] selectionArgs = {String.valueOf(BridgeBoardContract.BoardEntry.getGameIDfromUri(uri))};
            // The whole game row is read and each column, _id included, is copied into cv as a
            // string, then written back with only WINING_RATE replaced; moveToFirst is unchecked,
            // so the game row must exist.
            Cursor c = context.getContentResolver().query(BridgeBoardContract.GameEntry.CONTENT_URI,
                    null,
                    selection,
                    selectionArgs,
                    null
            );
            c.moveToFirst();

            ContentValues cv = new ContentValues();
            for(int index = 0 ; index < c.getColumnCount(); index++){

                cv.put(c.getColumnName(index),
                        c.getString(index));
            }

            c.close();

            cv.remove("WINING_RATE");
            cv.put("WINING_RATE", winningRate);

            context.getContentResolver().update(BridgeBoardContract.GameEntry.CONTENT_URI,
                    cv,
                    selection,
                    selectionArgs);
        } else {
            // With no boards the rate is stored as SQL NULL instead of dividing by zero; the row
            // is copied and written back the same way.
            String selection = "_id =?";
            String[] selectionArgs = {String.valueOf(BridgeBoardContract.BoardEntry.getGameIDfromUri(uri))};
            Cursor c = context.getContentResolver().query(BridgeBoardContract.GameEntry.CONTENT_URI,
                    null,
                    selection,
                    selectionArgs,
                    null
            );
            c.moveToFirst();

            ContentValues cv = new ContentValues();
            for(int index = 0 ; index < c.getColumnCount(); index++){

                cv.put(c.getColumnName(index),
                        c.getString(index));
            }

            c.close();

            cv.remove("WINING_RATE");
            cv.putNull("WINING_RATE");

            context.getContentResolver().update(BridgeBoardContract.GameEntry.CONTENT_URI,
                    cv,
                    selection,
                    selectionArgs);
        }
        // The board cursor is closed only after either branch, so it stays open through the game
        // query and update.
        cursor.close();

    }

    /**
     * Collects the ids of this game's boards in a board-number range and hands them to the adapter
     * to mark all of them checked.
     */
    static public void checkAllBoardIDs(Context context, Uri mUri, BoardAdapter boardAdapter, int lowerBoardNum, int upperBoardNum){
        String[] projection = new String[]{"_id"};
        String selection = "GAME_ID =? AND "
                + "BOARD_NUMBER"
                + " >? AND " +
                "BOARD_NUMBER"
                + " <? ";

        // Strict comparisons with lower-1 and upper+1 make the range inclusive: lower 3 and upper
        // 7 give BOARD_NUMBER > 2 AND < 8, matching boards 3 to 7.
        String[] selectionArgs = new String[]{ String.valueOf(BridgeBoardContract.BoardEntry.getGameIDfromUri(mUri)),String.valueOf(lowerBoardNum-1), String.valueOf(upperBoardNum+1)};

        Cursor c = context.getContentResolver().query(BridgeBoardContract.BoardEntry.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null);

        // The array is sized from the row count and filled by stepping the cursor once per slot;
        // with no matches setCheckAll gets a zero-length array.
        long[] boardIDs = new long[c.getCount()];
        c.moveToFirst();
        for (int index = 0 ; index < boardIDs.length; index++){
            boardIDs[index] = c.getLong(0);//Column _id
            c.moveToNext();
        }
        c.close();

        boardAdapter.setCheckAll(boardIDs);
    }

    /**
     * Same as the ranged overload but takes every board of the game, with no board-number limit.
     */
    static public void checkAllBoardIDs(Context context, Uri mUri, BoardAdapter boardAdapter){
        String[] projection = new String[]{"_id"};
        String[] selectionArgs = new String[] {String.valueOf(BridgeBoardContract.BoardEntry.getGameIDfromUri(mUri))};
        String selection = "GAME_ID =?";

        Cursor c = context.getContentResolver().query(BridgeBoardContract.BoardEntry.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null);

        long[] boardIDs = new long[c.getCount()];
        c.moveToFirst();
        for (int index = 0 ; index < boardIDs.length; index++){
            boardIDs[index] = c.getLong(0);//Column _id
            c.moveToNext();
        }
        c.close();

        boardAdapter.setCheckAll(boardIDs);
    }

    /*
     * Join the texts of all fields into one club code, or null if any field is empty.
     */
    static public String getClubCodeFromEditText(EditText[] ets){
        // Starting from an empty string lets each field's text be appended in order: fields "12"
        // and "34" give "1234"; an empty array returns "", not null.
        String clubCode = "";

        for(EditText et:ets){
            if(et.getText().length() == 0){
                clubCode = null;
                break;
            } else{
                clubCode = clubCode + et.getText().toString();
            }

        }

        return clubCode;
    }

    /*
     * See if there are duplicates in the database, and if so if it require an update in any certain way.
     */
    static public void checkClubStatements(Context mContext, Dialog thisDialog, String clubName, String clubCode){

        String[] projections = new String[]{"_id",
                "CLUB_NAME",
                "CLUB_CODE"};
        String[] selectionArgs_name = new String[] {clubName};
        String[] selectionArgs_code = new String[] {clubCode};

        // The name is checked first: same name with same code needs no change, so the calling
        // dialog just closes; same name with another code asks whether to overwrite that row.
        Cursor c = mContext.getContentResolver().query(
                BridgeBoardContract.ClubEntry.CONTENT_URI,
                projections,
                "CLUBS.CLUB_NAME =? ",
                selectionArgs_name,
                null
        );

        if(c.moveToFirst()){
            // The row id and the alert title are read from c before it is closed, and the alert's
            // buttons use only these strings.
            String _ID = c.getString(0);
            if(c.getString(2).equals(clubCode)){
                c.close();
                thisDialog.dismiss();
            }else{
                AlertDialog dialog = buildClubAlertDialog(mContext, thisDialog, c.getString(1) + " had a different club code before: "
                        + c.getString(2), c, clubCode, clubName, _ID);
                dialog.show();
                c.close();
            }
        } else {
            // The code is checked only when no club has this name, so a name match wins over a
            // code match; a code already used under another name also asks before overwriting.
            c = mContext.getContentResolver().query(
                    BridgeBoardContract.ClubEntry.CONTENT_URI,
                    projections,
                    "CLUBS.CLUB_CODE =? ",
                    selectionArgs_code,
                    null
            );

            if(c.moveToFirst()){
                String _ID = c.getString(0);
                AlertDialog dialog = buildClubAlertDialog(mContext, thisDialog, c.getString(1) + " had the same club code: "
                        + c.getString(2), c, clubCode, clubName, _ID);
                dialog.show();
                c.close();
            } else {
                /*
                Now both club name and code are new, therefore directly insert them into the database.
                 */
                c.close();
                // Name and code are both new, so the row is inserted without asking the user.
                ContentValues contentValues = new ContentValues();
                contentValues.put("CLUB_CODE", clubCode);
                contentValues.put("CLUB_NAME", clubName);

                mContext.getContentResolver().insert(BridgeBoardContract.ClubEntry.CONTENT_URI,
                        contentValues);
            }
        }
    }

    /**
     * Builds without showing a confirm dialog: Yes rewrites the club row with id _ID to the new
     * code and name and closes both the alert and thisDialog, while No closes only the alert and
     * leaves thisDialog open.
     */
    static public AlertDialog buildClubAlertDialog(final Context mContext, final Dialog thisDialog,
                                                   String title, Cursor c, final String clubCode,
                                                   final String clubName, final String _ID){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title)
                .setMessage(R.string.board_number_overwrite)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("CLUB_CODE", clubCode);
                        contentValues.put("CLUB_NAME", clubName);

                        // Keying the update on the matched row's _id replaces that row's name and
                        // code in place instead of adding a row.
                        String where = "CLUBS._id =? ";
                        String[] whereArgs = {_ID};

                        mContext.getContentResolver().update(
                                BridgeBoardContract.ClubEntry.CONTENT_URI,
                                contentValues,
                                where,
                                whereArgs
                        );

                        dialog.dismiss();
                        thisDialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /*
     * This is a function to format the club names a bit so it is better looking.
     */
    static public String formatClubName(String clubName) {

        /*
         * First use space to split the words.
         */
        String[] separatedNames = clubName.split(" ");
        // split(" ") leaves empty strings between repeated spaces, which the length check skips;
        // each kept word gets its first letter upper-cased and the rest lower-cased, then one
        // space, so "  north  SIDE club" gives "North Side Club".
        StringBuilder formatedName = new StringBuilder();

        for (String word : separatedNames) {

            /*
             * Delete all the white spaces if multiple exists.
             */
            if (word != null && word.length() != 0) {
                /*
                 * First two cases not to bother and return null directly.
                 *
                 * 1, No Letter at the beginning of each established word.
                 *
                 * 2, Name only contains spaces, no further formatting needed.
                 */
                if (!Character.isLetter(word.charAt(0))) {

                    // One word that does not start with a letter makes the whole result null, so
                    // "3rd street" returns null.
                    return null;

                }
                int i = 0;
                while (i < word.length() && word.charAt(i) == ' ') {
                    i++;
                }
                if (i < word.length()) {
                    /*
                     * Capitalize the first letter.
                     */
                    formatedName.append(Character.toUpperCase(word.charAt(i)));
                    /*
                     * Then make all the rest letters to be in lowercase format.
                     */
                    formatedName.append(word.substring(i+1, word.length()).toLowerCase());
                    formatedName.append(' ');
                }
            }
        }
        // Empty input or input of only spaces yields no kept words, so null is returned here.
        if (formatedName.length() == 0) {
            return null;
        }
        // Drops the single space added after the last word.
        if(formatedName.charAt(formatedName.length()-1)==' '){
            formatedName.deleteCharAt(formatedName.length()-1);
        }
        return formatedName.toString();
    }

    /**
     * Upper-cases only the first character of each word, keeps the rest as typed and has no letter
     * check: "north SIDE" gives "North SIDE " with a trailing space that is not trimmed, and empty
     * input gives "".
     */
    static public String formateClubNametoTextField(String clubName){
        String[] separatedNames = clubName.split(" ");
        StringBuilder formatedName = new StringBuilder();
        for (String word : separatedNames) {

            /*
             * Delete all the white spaces if multiple exists.
             */
            if (word != null && word.length() != 0) {

                /*
                 * Capitalize the first letter.
                 */
                formatedName.append(Character.toUpperCase(word.charAt(0)));
               formatedName.append(word.substring(1, word.length()));
               formatedName.append(' ');

            }
        }

        return formatedName.toString();
    }
}
