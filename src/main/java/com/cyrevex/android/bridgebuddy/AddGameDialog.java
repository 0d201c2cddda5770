/*
 * Shows a two-tab dialog for starting a new bridge game: a club tab with the club name, a six-box
 * club code and boards per round, and a casual tab with only boards per round, plus a seat picker
 * shared by both tabs. onCreate loads defaults from shared preferences and wires listeners that
 * keep each code box to one character and move focus forward. The Add button checks that a seat is
 * set, then either inserts a casual game row directly or, on the club tab, reconciles the name and
 * code with the clubs table through checkClubStatements. That step may ask before overwriting a
 * club row, and then inserts the game row. Seat, isSettingCodeText and the saved default club name
 * and code are state shared between the listeners and the insert methods.
 */
package com.cyrevex.android.bridgebuddy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cyrevex.android.bridgebuddy.CustomWidget.ClubAutoCompleteTextView;
import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract;

public class AddGameDialog extends Dialog
{

    /**
     * Host-supplied listener. It is told after each Add attempt, whether the game was stored or
     * only a warning was shown, and again when a club overwrite is confirmed.
     */
    private final AddGameListener callBack;
    private final Context mContext;
    private boolean isClubGame = true;
    /**
     * Gothic typeface loaded in the constructor and applied to both tab titles.
     */
    private Typeface tf;
    ClubAutoCompleteTextView clubText;
    TabHost tabHost;
    /**
     * Six single-character boxes; index 0 to 5 holds the club code's digits in order, so "123456"
     * fills box 0 with '1' and box 5 with '6'.
     */
    EditText[] clubCodeText;
    EditText boardsPerRoundText_home;
    EditText boardsPerRoundText_club;
    /**
     * Saved club name read in onCreate; checkClubStatements compares it with the entered name to
     * decide whether a confirmed overwrite also updates the saved preferences.
     */
    String defaultClub;
    /**
     * Saved club code read from preferences in onCreate; it serves as the same kind of preference
     * check when a club is matched only by its code.
     */
    String defaultClubCode;
    ImageButton showDropdownButton;
    /**
     * -1 means no seat is chosen, and Add refuses to continue while it stays -1. North is 0, South
     * 1, West 2 and East 3, and the value is written to DEFAULT_SEAT.
     */
    private int Seat;
    /**
     * True while a chosen club suggestion fills the code boxes, so the box watchers skip their
     * cursor, focus and truncation handling during that fill.
     */
    private boolean isSettingCodeText = false;

    public AddGameDialog(Context context, AddGameListener callback)
    {
        // requestWindowFeature has to run before any content is set, and setContentView only
        // happens later in onCreate.
        super(context, R.style.PauseDialog);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mContext = context;
        this.callBack = callback;


        tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/GOTHIC.ttf");

    }

    /**
     * Any view attached to the dialog works here, because only its window token is used to close
     * the soft keyboard.
     */
    private void hideSoftKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    /**
     * Builds the tabs, finds the views, fills defaults and attaches every listener. The club tab
     * is added first, so index 0 is the club tab and index 1 is the casual tab, which the Add
     * handler relies on through getCurrentTab().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_game_tabbed_layout);

        // Setup the TabHost
        tabHost= (TabHost) findViewById(R.id.TabHost_add_game);
        tabHost.setup();
        TabHost.TabSpec clubspec = tabHost.newTabSpec(mContext.getString(R.string.choose_game_type_club));
        clubspec.setIndicator(mContext.getString(R.string.choose_game_type_club), mContext.getResources().getDrawable(R.drawable.ic_club_tab));
        clubspec.setContent(R.id.background_add_game_club);
        tabHost.addTab(clubspec);

        TabHost.TabSpec homespec = tabHost.newTabSpec(mContext.getString(R.string.choose_game_type_casual));
        homespec.setIndicator(mContext.getString(R.string.choose_game_type_casual), mContext.getResources().getDrawable(R.drawable.ic_home_tab));
        homespec.setContent(R.id.background_add_game_home);
        tabHost.addTab(homespec);

        TabWidget tw = tabHost.getTabWidget();
        // style the background and title of the tabs
        for (int i = 0; i < 2; ++i) {
            View tabView = tw.getChildTabViewAt(i);
            tabView.setBackgroundResource(R.drawable.order_selection_title);
            TextView tv = (TextView) tabView
                    .findViewById(android.R.id.title);
            tv.setTextSize(20);
            tv.setTypeface(tf);
        }

        // The seat is reset every time the dialog content is created, so the user must pick a seat
        // again.
        this.Seat = -1;

        final ImageButton cancelButton = (ImageButton) findViewById(R.id.add_game_cancel_button);
        final ImageButton addButton = (ImageButton) findViewById(R.id.add_game_add_button);
        boardsPerRoundText_club = (EditText)findViewById(R.id.dialog_rounds_per_board_club);
        showDropdownButton = (ImageButton)findViewById(R.id.display_frequent_club_button);
        clubText = (ClubAutoCompleteTextView)findViewById(R.id.dialog_club_editText);
        boardsPerRoundText_home = (EditText)findViewById(R.id.dialog_rounds_per_board_home);
        final RadioGroup mySeatRadioGroup = (RadioGroup) findViewById(R.id.radio_group_my_seat_add_game);
        // This looks up the same view id as tabHost, so tapping the dialog background closes the
        // keyboard.
        TabHost background = (TabHost)findViewById(R.id.TabHost_add_game);
        TextView tutorialText = (TextView)findViewById(R.id.dialog_club_howtofind);

        mySeatRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // East maps to 3 and West to 2, which is not the order the radio ids are listed
                // in.
                switch (checkedId)
                {
                    case R.id.contract_my_seat_north_add_game:
                        Seat = 0;
                        hideSoftKeyboard(group);
                        break;
                    case R.id.contract_my_seat_south_add_game:
                        Seat = 1;
                        hideSoftKeyboard(group);
                        break;
                    case R.id.contract_my_seat_east_add_game:
                        Seat = 3;
                        hideSoftKeyboard(group);
                        break;
                    case R.id.contract_my_seat_west_add_game:
                        Seat = 2;
                        hideSoftKeyboard(group);
                        break;
                    // This covers a cleared group (checkedId -1), which puts Seat back to "not
                    // chosen".
                    default:
                        Seat = -1;
                }
            }
        });

        // The cast means the dialog's context must implement goToTutorialInterface, or tapping the
        // help text throws ClassCastException.
        tutorialText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((goToTutorialInterface)mContext).goToTutorial();
            }
        });

        background.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideSoftKeyboard(mySeatRadioGroup);
            }
        });

        // Populate each EditText with the default club code.
        clubCodeText = new EditText[] {(EditText)findViewById(R.id.dialog_club_code_editText_1),
                (EditText)findViewById(R.id.dialog_club_code_editText_2),
                (EditText)findViewById(R.id.dialog_club_code_editText_3),
                (EditText)findViewById(R.id.dialog_club_code_editText_4),
                (EditText)findViewById(R.id.dialog_club_code_editText_5),
                (EditText)findViewById(R.id.dialog_club_code_editText_6)};

        // The Runnable is started with run() rather than start(), so it runs synchronously on the
        // calling UI thread, which it must do because it touches views.
        Thread setupClubCodeEditText = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // "000000" is the fallback when no code is saved and counts as "no code". A saved
                // value fills the boxes only when it has exactly six characters.
                defaultClubCode = PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.pref_key_club_code), "000000");
                if (defaultClubCode.length() == 6 && !defaultClubCode.equals("000000"))
                {
                    // Populate the EditText with the club code.
                    for (int i = 0; i < 6; i++) {
                        clubCodeText[i].setText(defaultClubCode.substring(i, i+1));
                    }
                }
                // Each of the first five digits keeps one character and moves focus to the next digit
                for (int i = 0; i < 5; i++) {
                    final int j = i;
                    clubCodeText[i].addTextChangedListener(new TextWatcher()
                    {
                        @Override
                        public void beforeTextChanged(final CharSequence s, final int start,
                                                      final int count, final int after)
                        {
                            // Before each user edit the cursor is moved to the start of the box.
                            if (isSettingCodeText == false) {
                                clubCodeText[j].setSelection(0);
                            }
                        }

                        @Override
                        public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
                        {
                            // count == 1 means one character was just inserted. Typing '4' into
                            // box 2 moves focus to box 3, while a deletion (count 0) leaves focus
                            // in place.
                            if ((isSettingCodeText == false) && (count == 1)) {
                                clubCodeText[j + 1].requestFocus();
                            }
                        }

                        @Override
                        public void afterTextChanged(final Editable s)
                        {
                            // If the box now holds two characters, such as "47", only "4" is kept.
                            // That setText triggers this watcher again, and the length check stops
                            // it at one character.
                            if ((isSettingCodeText == false) && (s != null) && (s.length() > 1)) {
                                clubCodeText[j].setText(s.subSequence(0, 1));
                                clubCodeText[j].setSelection(0);
                            }
                        }
                    });
                }

                // The last box has no next box, so it closes the keyboard on any change, including
                // deletions, and applies the same one-character cut.
                clubCodeText[5].addTextChangedListener(new TextWatcher()
                {
                    @Override
                    public void beforeTextChanged(final CharSequence s, final int start,
                                                  final int count, final int after)
                    {
                    }

                    @Override
                    public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
                    {
                        hideSoftKeyboard(clubCodeText[5]);
                    }

                    @Override
                    public void afterTextChanged(final Editable s)
                    {
                        if ((s != null) && (s.length() > 1)) {
                            clubCodeText[5].setText(s.subSequence(0, 1));
                            clubCodeText[5].setSelection(0);
                        }
                    }
                });
                // The dropdown button asks the club field to list the most frequent clubs as
                // suggestions.
                showDropdownButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        clubText.fillWithMostFrequentClubs(mContext);
                    }
                });
            }
        });
        // This call is synchronous: the boxes are filled and their watchers attached before the
        // lines below run.
        setupClubCodeEditText.run();

        defaultClub = PreferenceManager.getDefaultSharedPreferences(mContext).getString("club_name", "");
        // "3" is the fallback boards per round, and the same value fills both tabs.
        String defaultBoardsPerRound = PreferenceManager.getDefaultSharedPreferences(mContext).getString(mContext.getString(R.string.pref_key_boards_per_round), "3");
        // Set the values in the appropriate EditText
        boardsPerRoundText_home.setText(defaultBoardsPerRound);
        boardsPerRoundText_club.setText(defaultBoardsPerRound);
        clubText.setText(defaultClub);

        // Choosing a suggestion copies its six-character code into the boxes, or clears all six
        // when the code is null or not six long. The flag is set around this so the watchers do
        // not move focus or truncate.
        clubText.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                // Get the selected item's information, which would be the club name and club code
                isSettingCodeText = true;
                ClubAutoCompleteTextView.ClubObject clubObject = (ClubAutoCompleteTextView.ClubObject) parent.getItemAtPosition(position);
                String clubCode = clubObject.getClubCode();
                if (clubCode != null && clubCode.length() == 6)
                {
                    for (int i = 0; i < 6; i++) {
                        clubCodeText[i].setText(clubCode.substring(i, i+1));
                    }
                } else {
                    for (int i = 0; i < 6; i++)
                    {
                        clubCodeText[i].setText("");
                    }
                }
                isSettingCodeText = false;
            }
        });

        // The checks run in a fixed order: seat first, then the active tab decides between the
        // club path and the casual path.
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String Club = clubText.getText().toString();

                int activeTab = tabHost.getCurrentTab();
                if (Seat == -1)
                {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle("Warning")
                            .setMessage("Please select your seat")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    dialog.cancel();
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    dialog.cancel();
                                }
                            }).create();
                    alertDialog.show();
                }
                else if (activeTab == 0)
                {
                    // In this case, the current selected Tab is the club game tab!
                    if (Club == null || Club.length() == 0)
                    {
                        AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle("Warning")
                                .setMessage("Please fill out the club")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        dialog.cancel();
                                    }
                                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        dialog.cancel();
                                    }
                                }).create();
                        alertDialog.show();
                    }
                    else
                    {
                        // The finally block calls afterAdding whether a warning was shown, the
                        // club was processed, or the processing threw. The dialog itself stays
                        // open unless checkClubStatements or a confirmation closes it.
                        try
                        {
                            // The name is read again and normalised, and a name that formats to
                            // nothing is rejected even though the raw text was not empty.
                            String formatedClubName = Utility.formatClubName(clubText.getText().toString());
                            if (formatedClubName == null || formatedClubName.length() == 0)
                            {
                                AlertDialog alertDialog = new AlertDialog.Builder(mContext).setTitle("Warning")
                                        .setMessage("The club name is not valid")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int whichButton)
                                            {
                                                dialog.cancel();
                                            }
                                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int whichButton)
                                            {
                                                dialog.cancel();
                                            }
                                        }).create();
                                alertDialog.show();
                            } else
                            {
                                // We are now ready to insert into the database.
                                checkClubStatements(formatedClubName, Utility.getClubCodeFromEditText(clubCodeText));
                            }
                        } finally
                        {
                            callBack.afterAdding();
                        }
                    }
                }
                else
                {
                    // The casual game row is inserted with no club checks. The dialog is closed
                    // and the host notified even if the insert throws, for example when parseInt
                    // fails.
                    try
                    {
                        insertHomeGameContentValues();
                    } finally
                    {
                        AddGameDialog.this.cancel();
                        callBack.afterAdding();
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AddGameDialog.this.cancel();
            }
        });

    }


    /**
     * Builds the Yes/No confirmation for overwriting an existing club row. freq is the stored
     * frequency. Yes writes the new code, the new name and freq + 1 to row _ID, saves them as the
     * default club when modifyPreference is set, inserts the game, closes both dialogs and
     * notifies the host. No closes only this alert, so the add dialog stays open for edits.
     */
    private AlertDialog buildClubAlertDialog(String title, final String clubCode, final String clubName, final int freq, final String _ID, final boolean modifyPreference)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title)
                .setMessage(R.string.board_number_overwrite)
                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("CLUB_CODE", clubCode);
                        contentValues.put("CLUB_NAME", clubName);
                        // increment the frequency
                        int increment_freq = freq + 1;
                        contentValues.put("CLUB_FREQ", increment_freq);
                        //Update clubs table
                        String where = "CLUBS._id =? ";
                        String[] whereArgs = {_ID};
                        mContext.getContentResolver().update(BridgeBoardContract.ClubEntry.CONTENT_URI, contentValues, where, whereArgs);
                        Log.d("Adding board", "Add a board " + clubName + " with frequency " + increment_freq);

                        // Only a change to the club the user has saved as default rewrites the
                        // saved club code and name.
                        if (modifyPreference) {
                            SharedPreferences prefs = PreferenceManager
                                    .getDefaultSharedPreferences(mContext);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(mContext.getString(R.string.pref_key_club_code), clubCode);
                            editor.putString(mContext.getString(R.string.pref_key_club_name), clubName);
                            editor.commit();
                        }

                        // The game row is inserted from whatever the views hold when Yes is
                        // pressed, not when the alert was built.
                        insertClubGameContentValues();
                        dialog.dismiss();
                        dismiss();
                        callBack.afterAdding();
                    }
                })
                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * Reads the club name, code boxes, boards field and Seat at call time and inserts a club game
     * row with zero boards and the current time in milliseconds. IS_CLUB_GAME 1 marks it as a club
     * game.
     */
    private void insertClubGameContentValues()
    {
        Time dayTime = new Time();
        dayTime.setToNow();
        long mTime = dayTime.toMillis(true);

        String defaultName = PreferenceManager.getDefaultSharedPreferences(mContext).getString("player_name", mContext.getString(R.string.player_name_unavailable));
        ContentValues contentValues = new ContentValues();
        contentValues.put("Player", defaultName);
        contentValues.put("BOARD_TOTAL_NUMBER", 0);	// Starting out with zero boards for this game entry.
        contentValues.put("CLUB", Utility.formatClubName(clubText.getText().toString()));
        contentValues.put("DATE", mTime);
        contentValues.put("DEFAULT_SEAT", Seat);
        contentValues.put("IS_CLUB_GAME", 1);	// 1 means this is a club game
        contentValues.put("CLUB_CODE", Utility.getClubCodeFromEditText(clubCodeText));

        // Grab the number of boardsPerRound
        if (!boardsPerRoundText_club.getText().toString().equals(""))
        {
            contentValues.put("BOARDS_PER_ROUND", Integer.parseInt(boardsPerRoundText_club.getText().toString()));
        }
        else
        {
            contentValues.put("BOARDS_PER_ROUND", 99); // In case nothing was submitted.
        }

        mContext.getContentResolver().insert(BridgeBoardContract.GameEntry.CONTENT_URI, contentValues);

    }

    /**
     * Casual counterpart of the club insert: CLUB is the localized "Casual" string, IS_CLUB_GAME
     * is 0, no CLUB_CODE is stored, and the boards count comes from the casual tab.
     */
    public void insertHomeGameContentValues()
    {
        Time dayTime = new Time();
        dayTime.setToNow();
        long mTime = dayTime.toMillis(true);
        String defaultName = PreferenceManager.getDefaultSharedPreferences(mContext).getString("player_name", mContext.getString(R.string.player_name_unavailable));
        ContentValues contentValues = new ContentValues();
        contentValues.put("Player", defaultName);
        contentValues.put("BOARD_TOTAL_NUMBER", 0);	// Starting out with zero boards for this game entry.
        contentValues.put("CLUB", mContext.getString(R.string.Casual));
        contentValues.put("DATE", mTime);
        contentValues.put("DEFAULT_SEAT", Seat);
        contentValues.put("IS_CLUB_GAME", 0);	// 0 means this is not a club game.
        // Grab the number of boardsPerRound
        if (!boardsPerRoundText_home.getText().toString().equals(""))
        {
            contentValues.put("BOARDS_PER_ROUND", Integer.parseInt(boardsPerRoundText_home.getText().toString()));
        }
        else
        {
            contentValues.put("BOARDS_PER_ROUND", 99); // In case nothing was submitted.
        }

        mContext.getContentResolver().insert(BridgeBoardContract.GameEntry.CONTENT_URI,contentValues);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.commit();

    }


    /**
     * Looks up the clubs table by exact formatted name, then acts on one of four cases. A matching
     * name with the same code bumps the frequency. A matching name with a different code asks
     * before overwriting. An unknown name whose code belongs to another club asks before renaming
     * that row. A club that is new on both counts gets a new row with frequency 1. In the two
     * cases that need no question, the game is inserted and the dialog closed.
     */
    private void checkClubStatements(final String clubName, final String clubCode)
    {
        //Cursor queries
        String [] projections = {"_id", "CLUB_NAME", "CLUB_CODE", "CLUB_FREQ"};
        String [] selectionArgs_name = new String[]{clubName};
        String [] selectionArgs_code = new String[]{clubCode};
        Cursor c = mContext.getContentResolver().query(BridgeBoardContract.ClubEntry.CONTENT_URI,projections,"CLUBS.CLUB_NAME =? ",selectionArgs_name,null);


        if (c.moveToFirst())
        {
            // The row id is kept as a string because it is used directly as a selection argument.
            final String _ID = c.getString(0);

            // Codes count as equal when both are null or both hold the same text.
            if (c.getString(2) == clubCode || (c.getString(2) != null && c.getString(2).equals(clubCode)))
            {
                // A stored frequency of 2 is written back as 3.
                final int freq = c.getInt(3)+1;

                // The cursor is closed here because every value needed from it has already been
                // read.
                c.close();
                //Update clubs table
                ContentValues contentValues = new ContentValues();
                contentValues.put("CLUB_CODE", clubCode);
                contentValues.put("CLUB_NAME", clubName);
                contentValues.put("CLUB_FREQ",freq);

                insertClubGameContentValues();

                String where = "CLUBS._id =? ";
                String [] selectionArgs = {_ID};
                mContext.getContentResolver().update(BridgeBoardContract.ClubEntry.CONTENT_URI,contentValues,where,selectionArgs);
                Log.d("Adding board","Add a board "+clubName+" with frequency "+freq);
                dismiss();
            }


            //Club code mismatch
            else
            {
                // The frequency is passed unchanged, because the confirmation adds one itself. The
                // title says whether the stored code was empty or different.
                final int freq = c.getInt(3);
                AlertDialog dialog = buildClubAlertDialog(c.getString(2) == null?
                        c.getString(1)+" doesn't have a club code before":
                        c.getString(1)+" had a different club code before: "+c.getString(2), clubCode, clubName, freq, _ID, clubName.equals(defaultClub));
                dialog.show();
                // The cursor is closed only after the title has been built from its columns.
                c.close();
            }
        }
        else
        {
            //the club name was not in our database, but we might have a matching club code
            if (clubCode != null)
            {
                c.close();
                c = mContext.getContentResolver().query(BridgeBoardContract.ClubEntry.CONTENT_URI,
                        projections, "CLUBS.CLUB_CODE =? ", selectionArgs_code, null);
                // Another club already uses this code. Confirming renames that row to the entered
                // name, and the saved defaults change only if the code equals the saved default
                // code.
                if (c.moveToFirst())
                {
                    final int freq = c.getInt(3);
                    final String _ID = c.getString(0);
                    AlertDialog dialog= buildClubAlertDialog(c.getString(1)+" had the same club code: "+c.getString(2), clubCode, clubName,freq,_ID, clubCode.equals(defaultClubCode));
                    dialog.show();
                    c.close();
                    // The return keeps the new-club insert below from also running.
                    return;
                }
            }

            // A club that matches neither by name nor by code starts at frequency 1.
            final int freq = 1;
            c.close();
            ContentValues contentValues = new ContentValues();
            contentValues.put("CLUB_CODE", clubCode);
            contentValues.put("CLUB_NAME", clubName);
            contentValues.put("CLUB_FREQ", freq);
            mContext.getContentResolver().insert(BridgeBoardContract.ClubEntry.CONTENT_URI, contentValues);
            Log.d("Adding board", "Add a board " + clubName + " with frequency " + freq);

            insertClubGameContentValues();
            dismiss();
        }
    }

    /**
     * Implemented by the host to react after an Add attempt, for example by reloading its game
     * list.
     */
    public interface AddGameListener
    {
        void afterAdding();
    }
    /**
     * Implemented by the context that hosts the dialog, so that the help text can open the
     * tutorial.
     */
    public interface goToTutorialInterface
    {
        void goToTutorial();
    }
}
