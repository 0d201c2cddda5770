package com.cyrevex.android.bridgebuddy;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * The games list. The add-game and settings dialogs open the tutorial through goToTutorial.
 */
public class MainActivity extends ActionBarActivity implements AddGameDialog.goToTutorialInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new DisplayGameFragment())
                    .commit();
        }
    }

    /**
     * The dialog that asked is hidden, not dismissed, so it keeps its entries. Back pops the
     * tutorial, and DisplayGameFragment shows the dialog again when it rebuilds its view.
     */
    @Override
    public void goToTutorial() {
        DisplayGameFragment games = (DisplayGameFragment) getSupportFragmentManager()
                .findFragmentById(R.id.container);
        if (games.addGameDialog != null) {
            games.addGameDialog.hide();
        } else if (games.settingsDialog != null) {
            games.settingsDialog.hide();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new ViewTutorialFragment())
                .addToBackStack(ViewTutorialFragment.name)
                .commit();
    }
}
