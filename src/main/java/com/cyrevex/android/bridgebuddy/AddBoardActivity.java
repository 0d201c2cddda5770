/*
 * Records one bridge board for a game: its board number, the user's seat, the declarer, the
 * contract level, suit and doubling, and the tricks result, then saves it through the content
 * resolver. onCreate looks up the views, reads the game URI and the originating fragment from the
 * intent, and wires a listener onto each control. Those listeners write the activity's shared
 * fields (currBoardNum, selfSeat, contractMakerSeat, contractNumber, contractDoublity,
 * contractMadeNumber, isMade). The Add button checks that these fields are filled in, scores the
 * board with ScoreUtility, and either inserts a row or offers to overwrite an existing board with
 * the same number. Pass stores a zero-score board that needs only a board number; both paths write
 * back a changed default seat and return to BoardDisplayActivity.
 */
package com.cyrevex.android.bridgebuddy;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.cyrevex.android.bridgebuddy.CustomWidget.ToggleImageButton;
import com.cyrevex.android.bridgebuddy.CustomWidget.ToggleImageButtonGroup;
import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract.BoardEntry;
import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract.GameEntry;

public class AddBoardActivity extends ActionBarActivity{

    /* final variables */
     private final String LOG_TAG = AddBoardActivity.class.getSimpleName();
     public static final String LAST_BOARD_NUMBER = "Last_Board_Num";

    /* UI attributes */
    private TextView lastBoardNumDisplay;
    /**
     * The Add and Pass buttons sit in the custom action bar view, not in the activity layout.
     */
    private Button passButton;
    private Button addButton;

    private TextView boardVulDisplay;
    private TextView boardNumberDisplay;
    /**
     * Switches between the "My Seat" label and the seat radio group; tapping the label flips it.
     */
    private ViewSwitcher boardSelfSeatVS;
    private TextView boardSelfSeatDisplay;
     private RadioGroup boardSelfSeatGroup;
     RadioButton boardSelfSeatNorth;
     RadioButton boardSelfSeatSouth;
     RadioButton boardSelfSeatWest;
     RadioButton boardSelfSeatEast;


    private RadioGroup declarerSeatRadioGroup;
    /**
     * Seat index (0..3, same order as Seats) read from the game row; checkSeatsChanged compares it
     * with selfSeat to decide whether the row needs updating.
     */
    private int defaultSeat;
     private RadioButton declarerSeatNorth;
     private RadioButton declarerSeatSouth;
     private RadioButton declarerSeatWest;
     private RadioButton declarerSeatEast;

    private RadioGroup contractNumberRadioGroup;
    private ToggleImageButtonGroup contractSuiteButtonGroup;
     private ToggleImageButton contractDoubleCheckButton;
    private ToggleImageButton contractRedoubleCheckButton;

     private RadioButton contractMadeRadioButton;
    private RadioButton contractDownRadioButton;
    private RadioGroup contractResultGroup;
     /**
      * Holds contractResultText and contractResultNP. Which child is showing decides the branch
      * the made/down click handlers take.
      */
     private ViewSwitcher contractResultVS;
    private TextView contractResultText;
    private NumberPicker contractResultNP;

    /* Variables and Attributes */
    private Uri mUri;
    private int currBoardNum;
    /**
     * Fragment to return to on cancel; an add always returns to the round fragment instead.
     */
    private int from; // from which fragment
    /**
     * True when the result picker was last set up for "made", false after "down"; choosing a
     * contract level resets it to true.
     */
    private boolean isMade = false;
    private ScoreUtility.Suite contractSuite;
    /**
     * Starts undoubled and is changed only by the double and redouble toggles.
     */
    private ScoreUtility.Doublity contractDoublity = ScoreUtility.Doublity.Undouble;
    /**
     * Contract level 1..7, or -1 until a level is picked; the made/down handlers refuse to run
     * while it is -1.
     */
    private int contractNumber = -1;
    /**
     * Total tricks taken by declarer (0..13), or -1 until a result is chosen; Add refuses to save
     * while it is -1.
     */
    private int contractMadeNumber = -1;
    private ScoreUtility.Seat contractMakerSeat;
    /**
     * Index into Seats, or -1 when no seat radio button is checked; Add refuses to save while it
     * is -1.
     */
    private int selfSeat = -1;
    /**
     * Order matches the seat indices used by the radio switches: 0 North, 1 South, 2 West, 3 East.
     */
    private static final String[] Seats = {"North", "South", "West", "East"};
    /**
     * Matches one game row by _id; used with selectionArgs for both the default-seat query and the
     * update.
     */
    private String selection =  "_id =? ";
    /**
     * Set in onCreate from the game id in mUri; it must be set before setSelfSeatRadioButton
     * queries with it.
     */
    private String[] selectionArgs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_board);

        // Must run first: every setup step below uses the view fields it assigns.
        initialzeView();

        // Starts with the board number field focused, because that is the first value to enter.
        boardNumberDisplay.requestFocus();

        // - from: the fragment number from BoardDisplayActivity
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Because run() is called rather than start(), this body executes on the calling
                // UI thread before onCreate returns. Each runOnUiThread inside therefore runs at
                // once, and every listener is in place when the screen first shows.
                mUri = getIntent().getData();
                from = getIntent().getIntExtra(BoardDisplayActivity.fragment_TAG, BoardDisplayActivity.board_fragment);
                selectionArgs = new String[] {String.valueOf(BoardEntry.getGameIDfromUri(mUri))};
                // currBoardNum is still 0 here, so the label shows the description ScoreUtility
                // gives for board 0 until a number is typed.
                OnVulChanged();
                setBoardNumberAndSeat();
                // Runs after selectionArgs is assigned, since it queries the game row with it.
                setSelfSeatRadioButton();
                setContractMadeSeatRadioButton();
                setContractNumberRadioButton();
                setContractDoublePenaltyRadioButton();
                setContractMadeNumberRadioButton();
                // Wired last, after every field the Add and Pass handlers read has a listener
                // feeding it.
                setAddPassButton();
            }
        }).run();


    }

    /**
     * Refreshes the vulnerability label from currBoardNum. It posts to the UI thread so it can be
     * called from the text watcher as well as from setup code.
     */
    private void OnVulChanged(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                boardVulDisplay.setText("Vul: "  + ScoreUtility.findVulnerabilityDescription(currBoardNum));
            }
        });
    }

    // return to boards, called when return back for add or cancel
    public void returnToBoards(boolean isAdd)
    {
        // After an add, the round view is opened. On cancel the activity returns to the fragment
        // it came from.
        final Intent intent = new Intent(this, BoardDisplayActivity.class);
        // The game id is passed back so BoardDisplayActivity reopens the same game.
        intent.putExtra(DisplayGameFragment.GAME_ID_TAG, BoardEntry.getGameIDfromUri(mUri));
        if (isAdd){
            intent.putExtra(BoardDisplayActivity.fragment_TAG, BoardDisplayActivity.round_fragment);
        }else{
            intent.putExtra(BoardDisplayActivity.fragment_TAG, from);
        }
        // The board list this screen was opened from is closed too, so lists don't pile up.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // must be called on the UI thread to work
        runOnUiThread( new Runnable() {
            @Override
            public void run() {

                // finish() closes this screen after the board view starts, so Back does not return
                // to a stale form.
                startActivity(intent);
                finish();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            // The Home arrow is treated as a cancel, returning to the fragment this screen came
            // from.
            returnToBoards(false);
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the action bar content with a custom title bar that holds the Add and Pass buttons,
     * then caches every form view in the fields.
     */
    private void initialzeView() {
        /* initialize action bar */
        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        // disable both the icon and title
        actionBar.setDisplayShowHomeEnabled(false);
        // Home icon and title are hidden so the custom view fills the bar.
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = LayoutInflater.from(this);

        android.support.v7.app.ActionBar.LayoutParams lp = new android.support.v7.app.ActionBar.LayoutParams(
                                                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                                                    ViewGroup.LayoutParams.MATCH_PARENT);

        // Inflated with no parent, so the MATCH_PARENT layout params are supplied when the view is
        // set on the action bar.
        View mCustomView = mInflater.inflate(R.layout.titlebar_add_board, null);

        actionBar.setCustomView(mCustomView, lp);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));

        /* initialize views */
        lastBoardNumDisplay = (TextView) findViewById(R.id.add_board_last_board);
        // The title set here is cleared by hideSoftKeyboard once any other control takes focus.
        setTitle(getString(R.string.enter_board_number_title));
        // Looked up in mCustomView because these buttons are part of the custom title bar, not the
        // content layout.
        addButton = (Button) mCustomView.findViewById(R.id.add_board_add_button);
        passButton = (Button) mCustomView.findViewById(R.id.add_board_pass_button);
        boardVulDisplay = (TextView) findViewById(R.id.board_vul_display_add_board);
        // Cast to EditText, though the field is typed as TextView; the watcher and append calls
        // below rely on its editable text.
        boardNumberDisplay = (EditText) findViewById(R.id.board_number_display_add_board);

        boardSelfSeatVS = (ViewSwitcher) findViewById(R.id.viewSwitcher_seat);
        boardSelfSeatDisplay = (TextView) findViewById(R.id.my_seat_text);
        boardSelfSeatGroup = (RadioGroup) findViewById(R.id.contract_my_seat_radiogroup);
        boardSelfSeatNorth = (RadioButton) findViewById(R.id.contract_my_seat_north_add_board);
        boardSelfSeatSouth = (RadioButton) findViewById(R.id.contract_my_seat_south_add_board);
        boardSelfSeatWest = (RadioButton) findViewById(R.id.contract_my_seat_west_add_board);
        boardSelfSeatEast = (RadioButton) findViewById(R.id.contract_my_seat_east_add_board);

        declarerSeatRadioGroup = (RadioGroup) findViewById(R.id.contract_by_radiogroup_add_board);
        declarerSeatNorth = (RadioButton) findViewById(R.id.contract_by_north_add_board);
        declarerSeatSouth = (RadioButton) findViewById(R.id.contract_by_south_add_board);
        declarerSeatWest = (RadioButton) findViewById(R.id.contract_by_west_add_board);
        declarerSeatEast = (RadioButton) findViewById(R.id.contract_by_east_add_board);

        contractNumberRadioGroup = (RadioGroup) findViewById(R.id.contract_number_radio_group);

        contractSuiteButtonGroup = (ToggleImageButtonGroup) findViewById(R.id.contract_suite_group);

        contractDoubleCheckButton = (ToggleImageButton) findViewById(R.id.contract_double_d_selection);
        contractRedoubleCheckButton = (ToggleImageButton) findViewById(R.id.contract_double_r_selection);

        contractMadeRadioButton = (RadioButton) findViewById(R.id.contract_made_add_board);
        contractDownRadioButton = (RadioButton) findViewById(R.id.contract_made_down_board);
        contractResultGroup = (RadioGroup) findViewById(R.id.contract_result_group);
        contractResultText = (TextView) findViewById(R.id.contract_result_text);

        contractResultVS = (ViewSwitcher) findViewById(R.id.contract_result_vs);
        contractResultNP = (NumberPicker) findViewById(R.id.contract_result_numberPicker);

    }

    /**
     * Shows the last board entered for this game, then makes the board number field keep
     * currBoardNum in step with the text and the vulnerability label.
     */
    private void setBoardNumberAndSeat(){
        // find the last board for the team using Cursor
        final String[] LASTBOARD_COLUMNS = {"BOARD_NUMBER"};
        // Sorting by COLUMN_TIME descending puts the most recently saved board first; that time is
        // written by the two content-building methods.
        Cursor c = AddBoardActivity.this.getContentResolver().query(mUri, LASTBOARD_COLUMNS,null,null,
                "COLUMN_TIME DESC");

        // An empty cursor means no board has been saved yet for this game.
        if (c.moveToFirst()){
            final int lastBoard = c.getInt(0);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lastBoardNumDisplay.setText("Last Board: " + lastBoard);
                }
            });
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lastBoardNumDisplay.setText("First Board");
                }
            });
        }
        // Closed on both branches; only the int already read is used afterwards.
        c.close();

        // Each edit re-parses the whole field. The outcomes keep currBoardNum between 0 and 100,
        // with 0 meaning the field is empty.
        boardNumberDisplay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field sets currBoardNum to 0; the Add and Pass buttons treat 0 as "no
                // board number".
                if (boardNumberDisplay.length() == 0) {
                    currBoardNum = 0;
                    OnVulChanged();
                } else if (Integer.parseInt(boardNumberDisplay.getText().toString()) < 0) {
                    // The text is put back to the last accepted number, which fires this watcher
                    // again with that valid value.
                    Toast.makeText(AddBoardActivity.this, R.string.board_number_nonpositive, Toast.LENGTH_SHORT).show();
                    boardNumberDisplay.setText(String.valueOf(currBoardNum));
                } else if(Integer.parseInt(boardNumberDisplay.getText().toString()) > 100){
                    Toast.makeText(AddBoardActivity.this, R.string.board_number_too_large, Toast.LENGTH_SHORT).show();
                    // setText("") fires the watcher with an empty field, which sets currBoardNum
                    // to 0, so the old number is saved first. For example, with "10" accepted and
                    // a 1 typed to make 101, the field is cleared and "10" is appended, leaving
                    // the cursor after it, and currBoardNum is restored to 10.
                    int tempBoard = currBoardNum;
                    boardNumberDisplay.setText("");
                    boardNumberDisplay.append(String.valueOf(tempBoard));
                    currBoardNum = tempBoard;
                }else {
                    // A value from 0 to 100 is accepted and the vulnerability label is refreshed
                    // for it.
                    currBoardNum = Integer.parseInt(boardNumberDisplay.getText().toString());
                    OnVulChanged();
                }
            }

        });

        // Tapping the board title moves focus to the number field and asks for the soft keyboard.
        TextView boardTitleDisplay = (TextView) findViewById(R.id.board_title_display_add_board);
        boardTitleDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boardNumberDisplay.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(boardNumberDisplay, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Keeps the cursor and keyboard tied to the field's focus: shown while focused, hidden
        // once focus leaves.
        boardNumberDisplay.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideSoftKeyboard(v, hasFocus);

            }
        });
    }

    /**
     * Reads the game's stored default seat, shows it in the label, and preselects the matching
     * radio button, which also sets selfSeat.
     */
    private void setSelfSeatRadioButton() {

        String[] projection = new String[]{"DEFAULT_SEAT"};
        // One game row is matched by _id; moveToFirst is expected to find it, since DEFAULT_SEAT
        // is read without checking.
        Cursor c = AddBoardActivity.this.getContentResolver().query(GameEntry.CONTENT_URI, projection, selection, selectionArgs, null);
        c.moveToFirst();


        // Seat index (0..3) used both for the label below and for the preselection switch.
        defaultSeat = c.getInt(c.getColumnIndex("DEFAULT_SEAT"));

        c.close();


        // Tapping the label hides the keyboard and swaps the label for the seat radio group.
        boardSelfSeatDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(boardSelfSeatDisplay, false);
                boardSelfSeatVS.showNext();

            }
        });

        // Seats[defaultSeat] needs an index of 0..3; for example 2 shows "My Seat: West".
        boardSelfSeatDisplay.setText("My Seat: " + Seats[defaultSeat]);

        // Registered before the default button is checked below, so that check fires this listener
        // and fills selfSeat.
        boardSelfSeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // close the soft keyboard
                hideSoftKeyboard(boardSelfSeatGroup, false);

                switch (checkedId){
                    case R.id.contract_my_seat_north_add_board:
                        selfSeat = 0;
                        break;
                    case R.id.contract_my_seat_south_add_board:
                        selfSeat = 1;
                        break;
                    case R.id.contract_my_seat_west_add_board:
                        selfSeat = 2;
                        break;
                    case R.id.contract_my_seat_east_add_board:
                        selfSeat = 3;
                        break;
                    default:
                        selfSeat = -1;
                        break;
                }
            }
        });

        // Checking the default button here is what gives selfSeat its first value; any index
        // outside 0..3 checks nothing and selfSeat stays -1.
        switch (defaultSeat){
            case 0:
                boardSelfSeatNorth.setChecked(true);
                break;
            case 1:
                boardSelfSeatSouth.setChecked(true);
                break;
            case 2:
                boardSelfSeatWest.setChecked(true);
                break;
            case 3:
                boardSelfSeatEast.setChecked(true);
                break;
        }



    }

    /**
     * Maps the declarer radio button to a ScoreUtility.Seat. contractMakerSeat stays null until
     * one is chosen, and Add refuses to save while it is null.
     */
    private void setContractMadeSeatRadioButton(){
        declarerSeatRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // close the soft keyboard
                hideSoftKeyboard(declarerSeatRadioGroup, false);

                switch (checkedId){
                    case R.id.contract_by_north_add_board:
                        hideSoftKeyboard(group, false);
                        contractMakerSeat = ScoreUtility.Seat.North;
                        break;
                    case R.id.contract_by_south_add_board:
                        hideSoftKeyboard(group, false);
                        contractMakerSeat = ScoreUtility.Seat.South;
                        break;
                    case R.id.contract_by_east_add_board:
                        hideSoftKeyboard(group, false);
                        contractMakerSeat = ScoreUtility.Seat.East;
                        break;
                    case R.id.contract_by_west_add_board:
                        hideSoftKeyboard(group, false);
                        contractMakerSeat = ScoreUtility.Seat.West;
                        break;
                }
            }
        });
    }

    /**
     * Each level change records contractNumber and throws away any made/down result, because the
     * picker ranges and trick counts depend on the level.
     */
    private void setContractNumberRadioButton() {
        contractNumberRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.contract_number_selection_1:
                        contractNumber = 1;
                        break;
                    case R.id.contract_number_selection_2:
                        contractNumber = 2;
                        break;
                    case R.id.contract_number_selection_3:
                        contractNumber = 3;
                        break;
                    case R.id.contract_number_selection_4:
                        contractNumber = 4;
                        break;
                    case R.id.contract_number_selection_5:
                        contractNumber = 5;
                        break;
                    case R.id.contract_number_selection_6:
                        contractNumber = 6;
                        break;
                    case R.id.contract_number_selection_7:
                        contractNumber = 7;
                        break;
                }

                // always clear the Made score when changing level
                contractResultText.setText("");
                // If the picker is showing, the switcher goes back to the empty result text.
                if (contractResultVS.getCurrentView() == contractResultNP) {
                    contractResultVS.showPrevious();
                }

                // -1 forces a new made/down choice before Add will save; isMade is reset to its
                // initial value.
                contractMadeNumber = -1;
                isMade = true;
                hideSoftKeyboard(contractNumberRadioGroup, false);
            }
        });
    }

    /**
     * One listener serves both toggles, so it can keep double and redouble mutually exclusive.
     */
    private void setContractDoublePenaltyRadioButton() {
        contractDoubleSelectionListener dsl = new contractDoubleSelectionListener();
        contractDoubleCheckButton.setOnCheckedChangeListener(dsl);
        contractRedoubleCheckButton.setOnCheckedChangeListener(dsl);
    }

    /**
     * Made and down share one number picker. Each click either opens it, reconfigures it for the
     * other kind of result, or closes it, leaving its value as text. contractMadeNumber is always
     * held as total tricks.
     */
    private void setContractMadeNumberRadioButton() {

        // "made" button click response
        contractMadeRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // show warning if no contract number chosen
                if (contractNumber == -1)
                {
                    // Result ranges depend on the level, so nothing is set up until a level is
                    // picked.
                    Toast.makeText(AddBoardActivity.this, AddBoardActivity.this.getString(
                            R.string.warning_pick_contract_number_first), Toast.LENGTH_SHORT).show();
                    // Clearing the group leaves neither result button checked.
                    contractResultGroup.clearCheck();
                }
                else if(contractResultVS.getCurrentView() == contractResultText){
                    // Picker hidden: it is opened and set up for "made", counting the level
                    // reached.
                    contractResultVS.showNext();
                    // The range runs from the contract level to 7, and tricks = value + 6. For
                    // example, at 3 the picker starts at 3 for 9 tricks; moving it to 4 records
                    // 10.
                    contractResultNP.setMinValue(contractNumber);
                    Utility.setNumberPickerTextColor(contractResultNP, getResources().getColor(R.color.made_color_green), 25.0F);
                    contractResultNP.setMaxValue(7);
                    contractResultNP.setValue(contractNumber);
                    contractMadeNumber = contractNumber + 6;
                    contractResultNP.setOnScrollListener(new NumberPicker.OnScrollListener() {
                        @Override
                        public void onScrollStateChange(NumberPicker view, int scrollState) {

                                // The tricks count follows the picker through scroll-state
                                // changes.
                                contractMadeNumber = view.getValue() + 6;

                        }
                    });

                }
                // if made was already chosen (number picker is showing), show the picked value as text
                else if(isMade)
                {
                    // Picker open for "made": it closes and the chosen level is shown as green
                    // text.
                    contractResultVS.showPrevious();
                    final int made = contractResultNP.getValue();
                    contractResultText.setText(String.valueOf(made));
                    contractResultText.setTextColor(getResources().getColor(R.color.made_color_green));
                    // For example, a picked value of 5 is stored as 11 tricks.
                    contractMadeNumber = made + 6;
                }

                // previously down button is clicked
                // the constraint has to be different for made
                else
                {
                    // Picker open for "down": it stays open and its range and value are reset for
                    // "made".
                    contractResultNP.setMinValue(contractNumber);
                    Utility.setNumberPickerTextColor(contractResultNP, getResources().getColor(R.color.made_color_green), 25.0F);
                    contractResultNP.setMaxValue(7);
                    contractResultNP.setValue(contractNumber);
                    contractMadeNumber = contractNumber + 6;
                    contractResultNP.setOnScrollListener(new NumberPicker.OnScrollListener() {
                        @Override
                        public void onScrollStateChange(NumberPicker view, int scrollState) {

                            contractMadeNumber = view.getValue() + 6;

                        }
                    });
                }

                // Records that the picker now describes a made result, which steers the next
                // click.
                isMade = true;
            }
        });

        // "down" button click response
        contractDownRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (contractNumber == -1)
                {
                    Toast.makeText(AddBoardActivity.this, AddBoardActivity.this.getString(R.string.warning_pick_contract_number_first), Toast.LENGTH_SHORT).show();
                    contractResultGroup.clearCheck();
                }
                else if (contractResultVS.getCurrentView() == contractResultText) //(default case for every board)
                {
                    // Picker hidden: it is opened and set up for "down", counting undertricks.
                    contractResultVS.showNext();
                    Utility.setNumberPickerTextColor(contractResultNP, getResources().getColor(R.color.down_color_red), 25.0F);
                    // Undertricks run from 1 to level + 6, which is every trick declarer needed,
                    // so the lowest result is 0 tricks. Starting at 1 gives level + 5 tricks, e.g.
                    // 9 for a 4-level contract down 1.
                    contractResultNP.setMinValue(1);
                    contractResultNP.setMaxValue(contractNumber + 6);
                    contractResultNP.setValue(1);
                    contractMadeNumber = contractNumber + 5;
                    contractResultNP.setOnScrollListener(new NumberPicker.OnScrollListener() {
                        @Override
                        public void onScrollStateChange(NumberPicker view, int scrollState) {
                            // Tricks = level + 6 − undertricks. For example, 4-level down 3 gives
                            // 4 + 6 − 3 = 7.
                            contractMadeNumber = view.getValue() * -1 + contractNumber + 6;
                        }
                    });
                }
                else if(isMade) // if currently on made, to "down"
                {
                    // Picker open for "made": it stays open and is reconfigured for "down".
                    contractResultNP.setMinValue(1);
                    Utility.setNumberPickerTextColor(contractResultNP, getResources().getColor(R.color.down_color_red), 25.0F);
                    contractResultNP.setMaxValue(contractNumber + 6);
                    contractResultNP.setValue(1);
                    contractMadeNumber = contractNumber + 5;
                    contractResultNP.setOnScrollListener(new NumberPicker.OnScrollListener() {
                        @Override
                        public void onScrollStateChange(NumberPicker view, int scrollState) {
                            contractMadeNumber = view.getValue() * -1 + contractNumber + 6;
                        }
                    });

                } else { // (previously on down button)
                    // Picker open for "down": it closes and shows the undertricks as a negative
                    // red number.
                    contractResultVS.showPrevious();
                    final int made = contractResultNP.getValue() * -1;
                    contractResultText.setText(String.valueOf(made));
                    contractResultText.setTextColor(getResources().getColor(R.color.down_color_red));

                   // made is already negative, so 2-level down 2 stores 2 + (−2) + 6 = 6 tricks.
                   contractMadeNumber = contractNumber + made + 6;
                }

                // Records that the picker now describes a down result, which steers the next
                // click.
                isMade = false;
            }
        });
    }

    /**
     * Keeps contractDoublity in step with the two toggles; checking one unchecks the other.
     */
    class contractDoubleSelectionListener implements ToggleImageButton.OnCheckedChangeListener{

        @Override
        public void onCheckedChanged(ToggleImageButton buttonView, boolean isChecked) {
            hideSoftKeyboard(buttonView, false);


            // The toggle's view id tells which button changed.
            switch (buttonView.getId()){
                case R.id.contract_double_d_selection:
                    if (isChecked) {
                        // The other toggle is unchecked before the value is assigned. If that
                        // uncheck fires this listener and writes Undouble, the assignment that
                        // follows still decides the final value.
                        contractRedoubleCheckButton.setChecked(false);
                        contractDoublity = ScoreUtility.Doublity.Double;
                    } else {
                        contractDoublity = ScoreUtility.Doublity.Undouble;
                    }
                    break;
                case R.id.contract_double_r_selection:

                    if (isChecked) {
                        contractDoubleCheckButton.setChecked(false);
                        contractDoublity = ScoreUtility.Doublity.Redouble;
                    } else {
                        contractDoublity = ScoreUtility.Doublity.Undouble;
                    }

                    break;
            }
        }
    }

    /**
     * selfSeat is passed as an index and resolved by ScoreUtility.findSeatByIndex. The add button
     * makes sure it is not -1 before this is called.
     */
    private int findResult() {
        // The score comes entirely from the shared fields, so it is only meaningful once Add's
        // checks have passed.
        return ScoreUtility.CalculateScore(currBoardNum, ScoreUtility.findSeatByIndex(selfSeat), contractMakerSeat, contractNumber,
                                                            contractSuite, contractMadeNumber, contractDoublity);
    }

    /**
     * Builds the board row for a played contract from the shared fields. The score is computed
     * here, so the values are fixed at the moment Add is pressed.
     */
    private ContentValues retrieveBoardContent() {
        Time dayTime = new Time();
        dayTime.setToNow();
        // The save time becomes COLUMN_TIME, which setBoardNumberAndSeat sorts by to find the last
        // board.
        long mTime = dayTime.toMillis(true);

        ContentValues contentValues = new ContentValues();

        contentValues.put("BOARD_NUMBER", currBoardNum);
        contentValues.put("GAME_ID", BoardEntry.getGameIDfromUri(mUri));
        contentValues.put("TEAMMATE", "");
        // Calls findResult, so selfSeat, contractMakerSeat and contractSuite must already be set.
        contentValues.put("BOARD_RESULT", findResult());
        // Stores the total tricks (0..13), not the made or down count shown on screen.
        contentValues.put("TRICKS", contractMadeNumber);
        contentValues.put("CONTRACT_SUIT", ScoreUtility.convertSuiteToString(contractSuite));
        contentValues.put("CONTRACT_MULTIPLE", ScoreUtility.convertDoubleToString(contractDoublity));
        contentValues.put("CONTRACT_NUMBER", contractNumber);
        contentValues.put("SELF_SEAT", Seats[selfSeat]);
        // The declarer seat is stored in the DEALER column.
        contentValues.put("DEALER", ScoreUtility.converstSeatToString(contractMakerSeat));
        contentValues.put("COLUMN_TIME", mTime);
        contentValues.put("HAND_EXIST", 0); // tells that there's no hand photo

        return contentValues;
    }

    /**
     * Builds the row for a passed-out board: score, tricks and level are 0, and suit, doubling and
     * declarer hold the "none" string.
     */
    private ContentValues retirevePassedBoardContent() {
        Time dayTime = new Time();
        dayTime.setToNow();
        long mTime = dayTime.toMillis(true);

        ContentValues contentValues = new ContentValues();

        contentValues.put("BOARD_NUMBER", currBoardNum);
        contentValues.put("GAME_ID", BoardEntry.getGameIDfromUri(mUri));
        contentValues.put("TEAMMATE", "");
        // A passed board always scores 0.
        contentValues.put("BOARD_RESULT", 0);
        contentValues.put("TRICKS", 0);
        contentValues.put("CONTRACT_SUIT", getString(R.string.none));
        contentValues.put("CONTRACT_MULTIPLE", getString(R.string.none));
        contentValues.put("CONTRACT_NUMBER", 0);
        contentValues.put("SELF_SEAT", Seats[selfSeat]);
        contentValues.put("DEALER", getString(R.string.none));
        contentValues.put("COLUMN_TIME", mTime);
        contentValues.put("HAND_EXIST", 0); // tells that there's no hand photo

        return contentValues;
    }



    /**
     * True only for a number from 1 to 100 that no saved board of this game uses yet; out-of-range
     * numbers return false without any query.
     */
    private boolean isValidBoardNumber(int n) {
        boolean valid;
        if (n < 1 || n > 100) {
            valid = false;
        } else {
            // check if n belongs to one of the already existing board for the team
            long Game_ID = BoardEntry.getGameIDfromUri(mUri);
            // The URI selects one game id and board number; any row returned means that number is
            // taken.
            Uri queryUri = BoardEntry.buildGameIDAndBoardNumber(Game_ID, n);
            Cursor cursor = getContentResolver().query(queryUri, null, null, null, null);
            // The cursor is closed on both branches before returning.
            if (cursor.moveToFirst()) {
                cursor.close();
                valid = false;
            } else {
                cursor.close();
                valid = true;
            }

        }
        return valid;
    }

    // if the user changed the default seat of the game, update accordingly
    public void checkSeatsChanged()
    {
        // if the seat chosen is changed
        if (defaultSeat != selfSeat) {

            // Runs on its own started thread. It is only reached when the chosen seat differs from
            // the stored default.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // update default seat value in Game Table
                    Cursor c = getContentResolver().query(
                            GameEntry.CONTENT_URI,
                            null, selection, selectionArgs,
                            null);
                    c.moveToFirst();
                    ContentValues cv = new ContentValues();
                    // Copies every column of the game row as text, so the update resends the
                    // existing values along with the new seat.
                    for (int index = 0; index < c.getColumnCount(); index++) {
                        cv.put(c.getColumnName(index), c.getString(index));
                    }
                    // Only DEFAULT_SEAT is replaced; the next board added for this game will
                    // preselect this seat.
                    cv.remove("DEFAULT_SEAT");
                    cv.put("DEFAULT_SEAT", selfSeat);
                    // Writes back to the same single row that selection and selectionArgs matched.
                    getContentResolver().update(GameEntry.CONTENT_URI, cv, selection, selectionArgs);
                    c.close();

                }
            }).start();
        }

    }

    /**
     * Add validates and saves a played contract; Pass saves a passed board. Both insert a new row,
     * or ask before overwriting when the board number is taken.
     */
    public void setAddPassButton() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The suite is read from the toggle group only when Add is pressed, so it is null
                // when no suit is selected.
                contractSuite = ScoreUtility.findContractSuite(contractSuiteButtonGroup);

                // Checks run in order, and only the first missing value is reported: declarer,
                // suit, own seat, result, then board number.
                if (contractMakerSeat == null) {
                    Toast.makeText(AddBoardActivity.this, "Please choose contract first", Toast.LENGTH_SHORT).show();
                }

                else if (contractSuite == null) {
                    Toast.makeText(AddBoardActivity.this, "Please choose contract first", Toast.LENGTH_SHORT).show();
                }

                else if (selfSeat == -1) {
                    Toast.makeText(AddBoardActivity.this, "Please choose your own seat", Toast.LENGTH_SHORT).show();
                }

                else if (contractMadeNumber == -1) {
                    Toast.makeText(AddBoardActivity.this, "Please choose the made/down number", Toast.LENGTH_SHORT).show();
                }

                else if (currBoardNum == 0) {
                    // currBoardNum is 0 only when the number field is empty.
                    Toast.makeText(AddBoardActivity.this, R.string.board_number_null, Toast.LENGTH_SHORT).show();
                }

                else {

                    // run() executes this body directly on the UI thread, so the toasts and
                    // queries inside run there too.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final ContentValues contentValues = retrieveBoardContent();
                            // currBoardNum is already 1..100 at this point, so a false result
                            // means a board with this number exists in this game.
                            if (isValidBoardNumber(currBoardNum)) {
                                Toast.makeText(AddBoardActivity.this, "The score for this game is " + findResult(), Toast.LENGTH_SHORT).show();
                                AddBoardActivity.this.getContentResolver().insert(BoardEntry.CONTENT_URI, contentValues);
                                checkSeatsChanged();
                                returnToBoards(true);
                            } else {

                                // pop-up window
                                final AlertDialog.Builder builder = new AlertDialog.Builder(AddBoardActivity.this);
                                // The dialog offers to replace the existing board with the values
                                // just built.
                                builder.setTitle("The Following Board Already Exists: " + currBoardNum)
                                        .setMessage(R.string.board_number_overwrite)
                                        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The update targets the existing row by game id and
                                                // board number, using the same content values the
                                                // insert would have used.
                                                Uri uri = BoardEntry.buildGameIDAndBoardNumber(BoardEntry.getGameIDfromUri(mUri), currBoardNum);
                                                AddBoardActivity.this.getContentResolver().update(uri, contentValues, null, null);
                                                checkSeatsChanged();
                                                Toast.makeText(AddBoardActivity.this, "The score for this game is " + findResult(), Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                                returnToBoards(true);
                                            }
                                        })
                                        .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();

                                            }
                                        });

                                // The dialog is shown from the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        AlertDialog ad = builder.create();
                                        ad.show();
                                    }
                                });
                            }

                        }
                    }).run();
                }
            }
        });

        // set pass button
        passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pass needs only a board number; contract fields are not checked.
                if (currBoardNum == 0) {
                    Toast.makeText(AddBoardActivity.this, R.string.board_number_null, Toast.LENGTH_SHORT).show();
                } else {
                    // Seats[selfSeat] is read while building the row, so selfSeat must already
                    // hold a seat index.
                    final ContentValues cv = retirevePassedBoardContent();
                    // As with Add, false here means the board number is already taken in this
                    // game.
                    if (isValidBoardNumber(currBoardNum)) {
                        Toast.makeText(AddBoardActivity.this, "The score for this game is 0", Toast.LENGTH_SHORT).show();
                        AddBoardActivity.this.getContentResolver().insert(BoardEntry.CONTENT_URI, cv);
                        checkSeatsChanged();
                        returnToBoards(true);
                    } else {

                        // pop-up window
                        AlertDialog.Builder builder = new AlertDialog.Builder(AddBoardActivity.this);
                        // Same overwrite prompt as Add, but the passed-board values are saved.
                        builder.setTitle("The Following Board Already Exists: " + currBoardNum)
                                .setMessage(R.string.board_number_overwrite)
                                .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Uri uri = BoardEntry.buildGameIDAndBoardNumber(BoardEntry.getGameIDfromUri(mUri), currBoardNum);
                                        AddBoardActivity.this.getContentResolver().update(uri, cv, null, null);
                                        checkSeatsChanged();
                                        Toast.makeText(AddBoardActivity.this, "The score for this game is " + 0, Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                        returnToBoards(true);
                                    }
                                })
                                .setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();

                                    }
                                });

                        // This handler already runs on the UI thread, so the dialog is shown
                        // directly.
                        AlertDialog ad = builder.create();
                        ad.show();
                    }
                }


            }
        });
    }

    /**
     * Called by most controls with hasFocus false, so touching any of them hides the keyboard and
     * the board number cursor.
     */
    public void hideSoftKeyboard(View view, boolean hasFocus) {
        // The cursor in the board number field shows only while it has focus.
        boardNumberDisplay.setCursorVisible(hasFocus);

        if (!hasFocus) {
            // Clears the title set in initialzeView once focus leaves the number field.
            setTitle("");
            InputMethodManager inputMethodManager =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
