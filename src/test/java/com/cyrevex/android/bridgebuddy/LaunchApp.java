package com.cyrevex.android.bridgebuddy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host: launches the activity the manifest's MAIN/LAUNCHER intent resolves
 * to and prints the rows of the games list. Run it by name (README); surefire's default run skips
 * it, as its name does not end in Test.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launched = Class.forName(launcher.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launched.asSubclass(Activity.class), launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView games = (ListView) activity.findViewById(R.id.listView_games);
        games.measure(0, 0);
        games.layout(0, 0, 1080, 1920);
        System.out.println("Launched " + activity.getClass().getSimpleName() + ": "
                + games.getAdapter().getCount() + " games");
        for (int i = 0; i < games.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(games.getChildAt(i), row);
            System.out.println(row);
        }
    }

    private static void texts(View view, StringBuilder row) {
        if (view instanceof TextView) {
            row.append(" | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
