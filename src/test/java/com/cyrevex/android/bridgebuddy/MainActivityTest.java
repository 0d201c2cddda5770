/*
 * Checks that the app's launcher entry opens MainActivity and that a game written through the
 * content resolver appears in its games list. The steps run in order: insert the game, resolve and
 * check the launch intent, build the activity from that intent, drain the main looper so the list
 * gets its data, then lay the list out so its rows exist as child views.
 */
package com.cyrevex.android.bridgebuddy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;



import com.cyrevex.android.bridgebuddy.Data.BridgeBoardContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensTheGamesList() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        ContentValues game = new ContentValues();
        game.put("CLUB", "Oak Club");
        game.put("BOARD_TOTAL_NUMBER", 3);
        game.put("DATE", 1700000000000L);
        game.put("BOARDS_PER_ROUND", 3);
        game.put("DEFAULT_SEAT", 0);
        game.put("WINING_RATE", 0.5);
        // The row goes in before the activity starts, so the list's first load already sees it.
        context.getContentResolver().insert(BridgeBoardContract.GameEntry.CONTENT_URI, game);

        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Idling the main looper runs posted work, so the adapter is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.listView_games);
        list.measure(0, 0);
        // A ListView creates no child views until it is measured and laid out, so without these
        // two calls getChildAt(0) would return null.
        list.layout(0, 0, 1000, 2000);
        assertEquals(1, list.getAdapter().getCount());
        TextView club = (TextView) list.getChildAt(0).findViewById(R.id.game_list_club);
        assertEquals("Oak Club", club.getText().toString());
    }
}
