/*
 * A settings dialog that loads and saves the player name, boards per round, club name and a
 * six-character club code kept in the default shared preferences. The constructor inflates the
 * layout, fills the fields from the stored values and wires up the listeners. The six
 * single-character club-code fields move focus from one to the next as the user types. On OK the
 * entered club is checked against the clubs content provider, by name and then by code. Depending
 * on the match, it is saved straight away, inserted as a new row, or sent to a Yes/No alert that
 * overwrites the matching row. Preferences are written only once one of those paths succeeds.
 */
package com.cyrevex.android.bridgebuddy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrevex.android.bridgebuddy.CustomWidget.ClubAutoCompleteTextView;
import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract;

public class SettingsDialog extends Dialog implements View.OnClickListener{
    private Context mContext;
    private final int club_insert_flag = 1;
    private final int club_update_flag = 2;
    private final int club_nothing_flag = 0;
    /**
     * Preference keys are resolved from string resources once in the constructor, so loading and
     * saving always use the same keys.
     */
    private String Pref_key_boards_per_round;
    private String Pref_key_club_name ;
    private String Pref_key_player_name;
    private String Pref_key_club_code ;
    /**
     * Set while club-code fields are filled in code, so their text watchers skip the focus and
     * cursor moves meant for typing.
     */
    private boolean isSettingCodeText = false;
    private final String LOG_TAG = SettingsDialog.class.getSimpleName();

    private final ImageButton cancelButton;
    private final ImageButton okButton;
    private final ImageButton showDropdownButton;
    private final EditText boardsPerRoundText;
    private final EditText nameText;
    private final ClubAutoCompleteTextView clubText;
    /**
     * Six fields, one character each; index 0 holds the first character of the code.
     */
    private final EditText[] clubCodeText;
    private final LinearLayout background;

    public SettingsDialog(Context context) {
        super(context, R.style.PauseDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;

        Pref_key_boards_per_round = mContext.getString(R.string.pref_key_boards_per_round);
        Pref_key_club_name = mContext.getString(R.string.pref_key_club_name);
        Pref_key_player_name = mContext.getString(R.string.pref_key_player_name);
        Pref_key_club_code = mContext.getString(R.string.pref_key_club_code);


        // Must come before the findViewById calls below, otherwise they would find no views in the
        // dialog.
        setContentView(R.layout.dialog_settings);
        // Make the dialog fit the contents of the dialog
        this.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        cancelButton = (ImageButton) findViewById(R.id.settings_cancel_button);
        okButton = (ImageButton) findViewById(R.id.settings_OK_button);
        boardsPerRoundText = (EditText) findViewById(R.id.dialog_rounds_per_board);
        showDropdownButton = (ImageButton) findViewById(R.id.display_frequent_club_button);
        clubText = (ClubAutoCompleteTextView) findViewById(R.id.dialog_club_editText);
        nameText = (EditText) findViewById(R.id.dialog_player_name);
        clubCodeText = new EditText[]{(EditText)findViewById(R.id.dialog_club_code_editText_1),
        (EditText)findViewById(R.id.dialog_club_code_editText_2),
        (EditText)findViewById(R.id.dialog_club_code_editText_3),
        (EditText)findViewById(R.id.dialog_club_code_editText_4),
        (EditText)findViewById(R.id.dialog_club_code_editText_5),
        (EditText)findViewById(R.id.dialog_club_code_editText_6)};
        background = (LinearLayout)findViewById(R.id.background_settings);

        final TextView tutorialTextView = (TextView) findViewById(R.id.dialog_club_howtofind);

        // run() is called directly below, so this body runs synchronously on the constructing
        // thread rather than on a new thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Initialize all the text in the dialog:
                boardsPerRoundText.setText(PreferenceManager.getDefaultSharedPreferences(
                        mContext).getString(Pref_key_boards_per_round, ""));
                clubText.setText(PreferenceManager.getDefaultSharedPreferences(
                        mContext).getString(Pref_key_club_name,""));
                nameText.setText(PreferenceManager.getDefaultSharedPreferences(
                        mContext).getString(Pref_key_player_name, ""));
                // The fallback "000000" is treated below as no stored code, leaving the code
                // fields empty.
                String clubCode = PreferenceManager.getDefaultSharedPreferences(
                        mContext).getString(Pref_key_club_code, "000000");

                // Tapping the dialog background hides the keyboard; okButton is passed only to
                // supply the window token of this dialog's window.
                background.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideSoftKeyboard(okButton);
                        }
                    }
                );

                // The context must implement AddGameDialog.goToTutorialInterface, or this tap
                // throws a ClassCastException.
                tutorialTextView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((AddGameDialog.goToTutorialInterface)mContext).goToTutorial();
                        }
                    }
                );

                // The stored code is split one character per field. This runs before any text
                // watcher is attached, so it needs no guard flag.
                if((clubCode.length() == 6) && !(clubCode.equals("000000"))) {
                    for (int i = 0; i < 6; i++) {
                        clubCodeText[i].setText("" + clubCode.substring(i, i + 1));
                    }
                }

                // Fill in the club code when a club is picked from the suggestions
                clubText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Raising the flag stops the watchers on fields 0 to 4 from jumping focus
                        // as each field is set.
                        isSettingCodeText = true;

                        ClubAutoCompleteTextView.ClubObject obj = (ClubAutoCompleteTextView.ClubObject) parent.getItemAtPosition(position);
                        String clubCode = obj.getClubCode();
                        // A suggestion without a six-character code clears all fields, so no
                        // digits from an earlier club are left behind.
                        if((clubCode != null) && (clubCode.length() == 6)) {
                            for (int i = 0; i < 6; i++) {
                                clubCodeText[i].setText("" + clubCode.substring(i, i + 1));
                            }
                        } else {
                            for(int i = 0; i < 6; i++) {
                                clubCodeText[i].setText("");
                            }
                        }

                        isSettingCodeText = false;
                    }
                });

                // Only fields 0 to 4 get this watcher, because each one moves focus to field j+1;
                // field 5 has its own watcher below.
                for(int i = 0; i < 5; i++) {
                    final int j = i;
                    clubCodeText[j].addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            // The cursor is put at position 0 before an edit, so a typed character
                            // lands in front of the old one. For example, "4" plus a typed "7"
                            // gives "74".
                            if(!isSettingCodeText) clubCodeText[j].setSelection(0);
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // count == 1 means exactly one character was inserted, so focus moves
                            // on to the next field.
                            if(!isSettingCodeText && (count == 1)) clubCodeText[j+1].requestFocus();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // Keeps only the first character, which after the cursor reset is the
                            // newly typed one ("74" becomes "7"). The setText call fires the
                            // watcher again, but with length 1 it stops there.
                            if(!isSettingCodeText && s != null && (s.length() > 1)) {
                                clubCodeText[j].setText(s.subSequence(0,1));
                                clubCodeText[j].setSelection(0);
                            }
                        }
                    });
                }

                // The last field has no next field to focus, so any change hides the keyboard
                // instead, including changes made while filling from a suggestion.
                clubCodeText[5].addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        hideSoftKeyboard(clubCodeText[5]);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Trims the field to its first character, as the other fields do, but
                        // without the guard flag or a cursor reset before the edit.
                        if(s != null && (s.length() > 1)) {
                            clubCodeText[5].setText(s.subSequence(0, 1));
                            clubCodeText[5].setSelection(0);
                        }
                    }
                });

                // Filling the suggestion list with frequent clubs is handed to the custom
                // auto-complete view.
                showDropdownButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    Log.d(LOG_TAG, "Show drop down");
                    clubText.fillWithMostFrequentClubs(mContext);
                    }
                });
            }
        });
        t.run();
    }

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        // Only OK and Cancel register this dialog as their listener, so onClick sees just those
        // two views.
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any view other than OK is Cancel, which closes the dialog without saving.
        if(view == okButton) {
            String clubCode = Utility.getClubCodeFromEditText(clubCodeText);
            String clubName = Utility.formatClubName(clubText.getText().toString());

            // Compare the entered club with the database before saving
            checkClubStatements(clubName, clubCode);
        }
        else dismiss();
    }

    /**
     * Decides how to save a club. If a row with the same name has the same code, preferences are
     * saved. If that name has a different or missing code, or another row already holds this code,
     * the user is asked whether to overwrite that row. Otherwise a new row is inserted. Only the
     * first row matched by each query is examined.
     */
    private void checkClubStatements(String clubName, String clubCode) {
        String[] projections = {"_id",
                "CLUB_NAME",
                "CLUB_CODE",
                "CLUB_FREQ"};
        String[] selectionArgs_name = {clubName};
        String[] selectionArgs_code = {clubCode};

        Cursor c = mContext.getContentResolver().
                query(BridgeBoardContract.ClubEntry.CONTENT_URI,
                        projections, "CLUBS.CLUB_NAME =? ",
                        selectionArgs_name,
                        null);

        String _ID;
        if (c.moveToFirst()) {
            _ID = c.getString(0);
            // The == test covers the case where both the stored and the entered code are null. The
            // equals test then compares real values.
            if ((c.getString(2) == clubCode) ||
                    ((c.getString(2) != null) && (c.getString(2).equals(clubCode)))) {
                c.close();
                updatePreferences(clubName, clubCode);
                dismiss();
            } else {
                // The title says whether the stored row had no code or a different one. The Yes
                // handler uses only the captured code, name and row id, so closing the cursor
                // after show() does not affect it.
                AlertDialog dialog = buildClubAlertDialog(
                        ((c.getString(2) == null) ? c.getString(1) + " doesn't have a club code before" :
                                c.getString(1) + " had a different club code before: " + c.getString(2)),
                        c, clubCode, clubName, _ID);
                dialog.show();
                c.close();
            }
        } else {
            // A null code skips the lookup by code and goes straight to insert.
            if(clubCode != null) {
                c.close();
                c = mContext.getContentResolver().
                        query(BridgeBoardContract.ClubEntry.CONTENT_URI,
                                projections,
                                "CLUBS.CLUB_CODE =? ",
                                selectionArgs_code,
                                null);
                // Another club already uses this code under a different name. Confirming will
                // rename that row rather than add a second one.
                if(c.moveToFirst()) {
                    _ID = c.getString(0);
                    AlertDialog dialog = buildClubAlertDialog(c.getString(1) + " had the same club code: " +
                                    c.getString(2),
                            c, clubCode, clubName, _ID);
                    dialog.show();
                    c.close();
                    return;
                }
            }

            // Insert the club name and clubcode in the database
            c.close();
            // New clubs start with a frequency of 0.
            ContentValues contentValues = new ContentValues();
            contentValues.put("CLUB_CODE", clubCode);
            contentValues.put("CLUB_NAME", clubName);
            contentValues.put("CLUB_FREQ", 0);
            mContext.getContentResolver().insert(BridgeBoardContract.ClubEntry.CONTENT_URI,
                    contentValues);
            updatePreferences(clubName, clubCode);
            dismiss();
        }
    }

    /**
     * Asks the input method service to hide the keyboard for the window that holds the given view.
     */
    private void hideSoftKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager)mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Builds the overwrite prompt. Yes rewrites the name and code of row _ID and saves
     * preferences, leaving CLUB_FREQ as it was. No closes only the alert, so the settings dialog
     * stays open for editing.
     */
    private AlertDialog buildClubAlertDialog(String title, Cursor c, final String clubCode,
                                             final String clubName, final String _ID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title)
                .setMessage(R.string.board_number_overwrite)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("CLUB_CODE", clubCode);
                        contentValues.put("CLUB_NAME", clubName);

                        String where = "CLUBS._id =? ";
                        String[] whereArgs = {_ID};
                        mContext.getContentResolver().update(BridgeBoardContract.ClubEntry.CONTENT_URI,
                                contentValues,
                                where,
                                whereArgs);
                        Log.d(LOG_TAG, "the club " + clubName + " with club code " + clubCode +
                                " has been updated");

                        updatePreferences(clubName, clubCode);
                        dialog.dismiss();
                        // Closes the settings dialog as well as the alert, because saving is
                        // finished.
                        dismiss();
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

    /**
     * All four values are written together. The player name and boards per round are taken
     * unchanged from their fields at save time.
     */
    private void updatePreferences(String clubName, String clubCode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(Pref_key_club_code, clubCode);
        editor.putString(Pref_key_player_name, nameText.getText().toString());
        editor.putString(Pref_key_boards_per_round, boardsPerRoundText.getText().toString());
        editor.putString(Pref_key_club_name, clubName);
        // commit() writes synchronously, so the new values are stored before the dialog is
        // dismissed.
        editor.commit();
    }
}
