/*
 * Shows the boards of one bridge game in a single container. The container holds either the board
 * list fragment or the round fragment. loadActivity takes the game ID from the launching intent
 * and builds the game's board Uri. It then picks the first fragment from an intent extra, or lets
 * the fragment manager restore one, and setTitles reads the game's date and club into a custom
 * action bar. The fragments call back into this activity to open a board's detail screen, to
 * switch back to the board list, or to open EditClubDialog. The dialog writes club settings to the
 * game row and then calls refreshActivity, which rebuilds the shown fragment and the title so they
 * reread the stored data.
 */
package com.cyrevex.android.bridgebuddy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrevex.android.bridgebuddy.CustomWidget.ClubAutoCompleteTextView;
import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract;

/**
 * Must be started with a DisplayGameFragment.GAME_ID_TAG extra; without it the container stays
 * empty and no title is set.
 */
public class BoardDisplayActivity extends ActionBarActivity
        implements BoardDisplayFragment.Callback, BoardRoundDisplayFragment.OnFragmentInteractionListener {

    /**
     * Board Uri of the game, built from game_ID by BoardEntry.buildGameID. It is passed to every
     * fragment as DETAIL_URI and kept across recreation under URI_KEY.
     */
    private Uri mUri;
    /**
     * Always taken from the intent, not the saved bundle; setTitles and EditClubDialog use it to
     * find the game row.
     */
    private long game_ID;
    private static final String URI_KEY = "uri_key";
    private static final String LOG_TAG = BoardDisplayActivity.class.getSimpleName();
    /**
     * Intent extra key that chooses the first fragment; any value other than board_fragment opens
     * the round view.
     */
    public static final String fragment_TAG = "FRAG_TAG";
    public static final int board_fragment  = 0;
    public static final int round_fragment  = 1;

    @Override
    public void onBackPressed(){
        // return to home screen
        Intent intent = new Intent(this, MainActivity.class);
        // Back does not return to the previous screen; it starts MainActivity as a new activity
        // every time.
        startActivity(intent);
    }
    /**
     * Operations performed when the activity is created
     * @param savedInstanceState Bundle instance containing the stored state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_display);
        // The content view must be set first, because loadActivity's fragment transactions target
        // R.id.container in that layout.
        loadActivity(savedInstanceState);
    }

    /**
     * This method refreshes the current activity
     */
    private void refreshActivity() {
        // Replaces the shown fragment with a new one of the same class so it reloads data after a
        // club edit. A round fragment stays a round view; anything else, including an empty
        // container, becomes the board list.
        Bundle argument = new Bundle();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        argument.putParcelable(BoardDisplayFragment.DETAIL_URI, mUri);
        if (currentFragment instanceof BoardRoundDisplayFragment)
        {
            BoardRoundDisplayFragment boardRoundDisplayFragment = new BoardRoundDisplayFragment();
            boardRoundDisplayFragment.setArguments(argument);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, boardRoundDisplayFragment).commit();
        }
        else
        {
            BoardDisplayFragment boardDisplayFragment = new BoardDisplayFragment();
            boardDisplayFragment.setArguments(argument);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, boardDisplayFragment).commit();
        }
        // Rebuilds the action bar so an edited club name shows at once.
        setTitles();
    }

    /**
     * Load activity using stored instance if possible
     * @param savedInstanceState Bundle instance containing the stored state
     */
    private void loadActivity(Bundle savedInstanceState) {
        // Without the game ID extra, neither mUri nor game_ID is set.
        if (getIntent().hasExtra(DisplayGameFragment.GAME_ID_TAG)) {
            if (savedInstanceState == null) {
                Bundle argument = new Bundle();
                // -1 is only the default for a missing extra, which the hasExtra check above rules
                // out.
                game_ID = getIntent().getLongExtra(DisplayGameFragment.GAME_ID_TAG, -1);
                mUri = BridgeBoardContract.BoardEntry.
                        buildGameID(game_ID);
                argument.putParcelable(BoardDisplayFragment.DETAIL_URI, mUri);
                // Example: an intent with fragment_TAG set to round_fragment (1) takes the else
                // branch, while an intent without the extra defaults to board_fragment (0).
                int tag = getIntent().getIntExtra(fragment_TAG,board_fragment);
                if( tag == board_fragment) {
                    BoardDisplayFragment boardDisplayFragment = new BoardDisplayFragment();
                    boardDisplayFragment.setArguments(argument);
                    getSupportFragmentManager().beginTransaction().
                            add(R.id.container, boardDisplayFragment).commit();
                } else {
                    BoardRoundDisplayFragment boardRoundDisplayFragment = new BoardRoundDisplayFragment();
                    boardRoundDisplayFragment.setArguments(argument);
                    getSupportFragmentManager().beginTransaction().
                            add(R.id.container, boardRoundDisplayFragment).commit();
                }
            }
            else if (savedInstanceState != null) {
                Bundle argument = new Bundle();
                // game_ID is not in the saved bundle, so it is read again from the intent, which
                // the activity keeps across recreation.
                game_ID = getIntent().getLongExtra(DisplayGameFragment.GAME_ID_TAG, -1);
                // Parsed from the string that onSaveInstanceState stored, rather than rebuilt from
                // game_ID.
                mUri = Uri.parse(savedInstanceState.getString(URI_KEY));
                argument.putParcelable(BoardDisplayFragment.DETAIL_URI, mUri);
                // The fragment manager restores the fragment that was shown, board list or round
                // view; the board list is added only when none was restored.
                if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
                    BoardDisplayFragment boardDisplayFragment = new BoardDisplayFragment();
                    boardDisplayFragment.setArguments(argument);
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, boardDisplayFragment).commit();
                }
            }
            // Runs on both fresh and restored starts and needs game_ID set above.
            setTitles();
        }
        else {
            Log.d(LOG_TAG,"No intent or bundle is found");
        }
    }

    /**
     * save Uri information in a Bundle
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved as a string; loadActivity turns it back into a Uri with Uri.parse.
        savedInstanceState.putString(URI_KEY, mUri.toString());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * No options menu is shown for this activity.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * Handle the selection of action bar item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The settings item is consumed without any action.
            case R.id.action_settings:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This method listens to BoardDisplayFragment.Callback interface and starts a new Activity
     * @param boardUri Uri of Board at POSITION
     */
    @Override
    public void onItemSelected(Uri boardUri) {
        // The detail activity gets the board Uri as its data, and the game ID parsed back out of
        // mUri rather than the game_ID field.
        Intent intent = new Intent(this,BoardDetailDisplayActivity.class).setData(boardUri);
        intent.putExtra(DisplayGameFragment.GAME_ID_TAG, BridgeBoardContract.BoardEntry.getGameIDfromUri(mUri));
        startActivity(intent);
    }

    /**
     * Show pop-up window to edit club information
     */
    @Override
    public void showEditDialog() {
        // A new dialog is built on each call, so it reads the current values of the game row every
        // time it opens.
        EditClubDialog editClubDialog = new EditClubDialog(this);
        editClubDialog.show();
    }

    /**
     * Show board display
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
        // Swaps the round view back to the board list for the given Uri; the transaction is not
        // added to a back stack.
        Bundle argument = new Bundle();
        argument.putParcelable(BoardDisplayFragment.DETAIL_URI, uri);
        BoardDisplayFragment boardDisplayFragment = new BoardDisplayFragment();
        boardDisplayFragment.setArguments(argument);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, boardDisplayFragment).commit();
    }

    /**
     * Pop-up window to edit club information of the current game
     */
    class EditClubDialog extends Dialog
            implements android.view.View.OnClickListener {
        private final String LOG_TAG                = EditClubDialog.class.getSimpleName();
        private Context mContext;
        private ImageButton cancelButton;
        private ImageButton okButton;
        private EditText boardsPerRoundText;
        private ImageButton showDropdownButton;
        private ClubAutoCompleteTextView clubText;
        private EditText[] clubCodeText;
        private LinearLayout background;
        /**
         * Game-row Uri, separate from the activity's board Uri of the same name; the read in
         * onCreate and the update on OK both use it.
         */
        private Uri mUri;
        /**
         * True only while onItemClick fills the code boxes, so the box watchers skip cursor and
         * focus moves for those changes.
         */
        private boolean isSettingCodeText = false;


        public EditClubDialog(Context context) {
            super(context);

            // Remove the title of dialog fragment
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            mContext = context;
            // Built from the activity's game_ID, so the dialog has to be created after
            // loadActivity has set it.
            mUri = BridgeBoardContract.GameEntry.buildGameUri(game_ID);
        }

        /**
         * Initialize a pop-up window with settings related to a club
         * @param savedInstanceState Bundle instance containing the stored state
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_edit_club);
            // Column order matters, because the cursor below is read by index 0, 1 and 2.
            String[] projection = {"BOARDS_PER_ROUND",
                    "CLUB",
                    "CLUB_CODE"};
            cancelButton            = (ImageButton)findViewById(R.id.settings_cancel_button);
            okButton                = (ImageButton)findViewById(R.id.settings_OK_button);
            boardsPerRoundText      = (EditText)findViewById(R.id.dialog_rounds_per_board);
            showDropdownButton      = (ImageButton)findViewById(R.id.display_frequent_club_button);
            clubText                = (ClubAutoCompleteTextView)findViewById(R.id.dialog_club_editText);
            // Six one-character boxes, one per character of the club code, in left-to-right order.
            clubCodeText            = new EditText[]{(EditText)findViewById(R.id.dialog_club_code_editText_1),
                    (EditText)findViewById(R.id.dialog_club_code_editText_2),
                    (EditText)findViewById(R.id.dialog_club_code_editText_3),
                    (EditText)findViewById(R.id.dialog_club_code_editText_4),
                    (EditText)findViewById(R.id.dialog_club_code_editText_5),
                    (EditText)findViewById(R.id.dialog_club_code_editText_6)};
            background          = (LinearLayout)findViewById(R.id.background_edit_boards);
            Cursor cursor = mContext.getContentResolver().query(mUri, projection,null,null,null);
            if (cursor.moveToFirst()) {
                // 99 marks an unknown boards-per-round count, the same value onClick writes for a
                // blank field, so the field is left empty instead of showing 99.
                if (cursor.getInt(0) != 99) {
                    boardsPerRoundText.setText(cursor.getString(0));
                }
                clubText.setText(cursor.getString(1));
                String clubCode = cursor.getString(2);
                // The code is split across the boxes only when it has exactly six characters and
                // is not "000000"; for example, "123456" puts "1" in the first box and "6" in the
                // last. These setText calls run before any watcher is attached, so they move no
                // focus and trigger no trimming.
                if(clubCode != null && clubCode.length() == 6 && ! clubCode.equals("000000")) {
                    for ( int i = 0; i < 6 ; i++ ){
                        clubCodeText[i].setText(clubCode.substring(i,i+1));
                    }
                }
            }
            cursor.close();

            background.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping outside the fields closes the keyboard; okButton only supplies a
                    // window token belonging to this dialog.
                    hideSoftKeyboard(okButton);
                }
            });

            /**
             * When a club is picked from the dropdown, update the club code edit texts
             */
            clubText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    isSettingCodeText = true;
                    ClubAutoCompleteTextView.ClubObject object = (ClubAutoCompleteTextView.ClubObject)parent.getItemAtPosition(position);
                    String clubCode = object.getClubCode();
                    // A picked club whose code is not six characters long clears all boxes, so no
                    // earlier code stays paired with the new club.
                    if(clubCode != null && clubCode.length() == 6) {
                        for ( int i = 0; i < 6 ; i++ ){
                            clubCodeText[i].setText(clubCode.substring(i, i + 1));
                        }
                    }
                    else
                    {
                        for ( int i = 0; i < 6 ; i++ ){
                            clubCodeText[i].setText("");
                        }
                    }
                    isSettingCodeText = false;
                }
            });

            // Only boxes 0 to 4 get this watcher, because it moves focus to box i+1; the last box
            // has its own watcher below.
            for (int j = 0; j < 5; j++) {
                final int i = j;
                // Set up a listener to limit the edit text of club_code to 1 digit
                clubCodeText[j].addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Skipped while the text is being set programmatically
                        if( ! isSettingCodeText) {
                            // Putting the cursor at the start makes a newly typed character land
                            // before the old one, so afterTextChanged can keep just the first
                            // character.
                            clubCodeText[i].setSelection(0);
                        }
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Move to the next box only when the user types a single character
                        if( ! isSettingCodeText && count==1) {
                            clubCodeText[i+1].requestFocus();
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Example: the box holds "3" and the user types "7" at position 0. The
                        // text becomes "73", focus moves on, and this trims it to "7". The setText
                        // call re-enters the watcher with length 1, so the trimming stops there. A
                        // deletion has count 0, so focus stays put.
                        if ( ! isSettingCodeText && s != null && s.length() > 1) {
                            clubCodeText[i].setText(s.subSequence(0, 1));
                            clubCodeText[i].setSelection(0);
                        }
                    }
                });
            }

            // Set up a listener to limit the edit text of club_code to 1 digit
            clubCodeText[5].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Hide keyboard at the last edit text
                    hideSoftKeyboard(clubCodeText[5]);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if ( s != null && s.length() > 1) {
                        // Keeps only the first character in the box; for example, "39" becomes
                        // "3".
                        clubCodeText[5].setText(s.subSequence(0, 1));
                        clubCodeText[5].setSelection(0);
                    }
                }
            });

            showDropdownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Fills the club field's dropdown with the most frequently used clubs.
                    clubText.fillWithMostFrequentClubs(mContext);
                }
            });

            okButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);

        }

        /**
         * onClick functions that will be implemented when the buttons are hit
         * @param view View that is clicked
         */
        @Override
        public void onClick(View view) {
            if( view == okButton) {
                // Store club or club_code into database
                String new_club = clubText.getText().toString();
                // Nothing is saved unless the club field has text; the boards-per-round and code
                // fields may be left blank.
                if (new_club != null && new_club.length() != 0) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("CLUB",
                            Utility.formatClubName(new_club));
                    // Utility builds the stored code from the six boxes.
                    contentValues.put("CLUB_CODE",
                            Utility.getClubCodeFromEditText(clubCodeText));
                    // Saving through this dialog always marks the game as a club game.
                    contentValues.put("IS_CLUB_GAME",
                            1);

                    // Set boardsPerRound to 99 if that's unknown
                    if ( boardsPerRoundText.getText().toString().length() == 0 ) {
                        contentValues.put("BOARDS_PER_ROUND",
                                99);
                    }
                    else {
                        contentValues.put("BOARDS_PER_ROUND",
                                Integer.parseInt(boardsPerRoundText.getText().toString()));
                    }

                    // Writes all four columns to the game row at the dialog's game Uri.
                    mContext.getContentResolver().update(mUri, contentValues, null, null);
                } else {
                    // Both buttons of the warning only close the warning.
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                            .setTitle("Warning")
                            .setMessage("Please fill out the club")
                            .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .create();
                    alertDialog.show();
                    // The edit dialog stays open with the user's input.
                    return;
                }
                // Refreshes before dismissing so the rebuilt fragment and title read the updated
                // row.
                refreshActivity();
                dismiss();
            } else {
                // The only other listened view is the cancel button, which closes the dialog
                // without writing anything.
                dismiss();
            }
        }

        /**
         * Hide a soft keyboard on a given view
         * @param view View to hide a soft keyboard
         */
        private void hideSoftKeyboard(View view) {
            // Any view in the dialog works here, since only its window token is needed to hide the
            // keyboard.
            InputMethodManager mgr = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Set titles of the action bar
     */
    private void setTitles() {
        // Replaces the default icon and title with a custom view that shows the game's date and
        // club.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflator = LayoutInflater.from(this);
        View mCustomView = inflator.inflate(R.layout.titlebar_board_display, null);
        String[] projection = {"DATE",
                "CLUB",
                "IS_CLUB_GAME"};
        // Looks up the game by its _id, which equals game_ID.
        String mSelectionClause = "_id= ?";
        String[] mSelectionArgs = {String.valueOf(game_ID)};
        Cursor cursor = getContentResolver().query(BridgeBoardContract.GameEntry.CONTENT_URI,
                projection,mSelectionClause,mSelectionArgs,null);
        // A game ID with no matching row throws IllegalArgumentException, and the title is not
        // set.
        if (cursor.moveToFirst()) {

            // DATE is read as a long and formatted for display by Utility.formatTime.
            long date       = cursor.getLong(0);
            String club     = cursor.getString(1);
            TextView time   = (TextView) mCustomView.findViewById(R.id.game_detail_time);
            TextView game   = (TextView) mCustomView.findViewById(R.id.game_detail_club);
            time.setText(Utility.formatTime(date));
            game.setText(club);
        }
        else
            throw new IllegalArgumentException("Can not get the game information with Uri " + mUri);
        cursor.close();
        // The custom view is installed only after it is filled, and then switched on for display.
        actionBar.setCustomView(mCustomView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
    }
}
