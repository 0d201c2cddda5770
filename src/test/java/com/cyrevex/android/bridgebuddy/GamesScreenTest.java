package com.cyrevex.android.bridgebuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GamesScreenTest {

    static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addClubGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        shadowOf(activity).clickMenuItem(R.id.action_addGame);
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_club_editText)).setText("green  oak club");
        int[] boxes = {R.id.dialog_club_code_editText_1, R.id.dialog_club_code_editText_2, R.id.dialog_club_code_editText_3,
                R.id.dialog_club_code_editText_4, R.id.dialog_club_code_editText_5, R.id.dialog_club_code_editText_6};
        for (int i = 0; i < 6; i++) ((EditText) dialog.findViewById(boxes[i])).setText(String.valueOf(i + 1));
        ((RadioButton) dialog.findViewById(R.id.contract_my_seat_east_add_game)).performClick();
        dialog.findViewById(R.id.add_game_add_button).performClick();
        idle();

        Cursor c = activity.getContentResolver().query(BridgeBoardContract.GameEntry.CONTENT_URI,
                new String[]{"CLUB", "CLUB_CODE", "DEFAULT_SEAT", "IS_CLUB_GAME"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Green Oak Club", c.getString(0));
        assertEquals("123456", c.getString(1));
        assertEquals(3, c.getInt(2));
        c.close();

        ListView list = (ListView) activity.findViewById(R.id.listView_games);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Green Oak Club", ((TextView) list.getChildAt(0).findViewById(R.id.game_list_club)).getText().toString());
    }
}
