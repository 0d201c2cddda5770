/*
 * Fragment that shows the tutorial layout and, when the link text is tapped, opens the address
 * held in the acbl_club_url string resource in another app.
 */
package com.cyrevex.android.bridgebuddy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewTutorialFragment extends Fragment {
    /**
     * Holds the fully qualified class name, fixed when the class loads.
     */
    public static final String name = ViewTutorialFragment.class.getName();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getArguments();

        View rootView = inflater.inflate(R.layout.activity_view_tutorial, container, false);

        TextView urlText = (TextView) rootView.findViewById(R.id.tutorial_url_textview);
        urlText.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // ACTION_VIEW lets the system choose an app for the parsed Uri; if none can handle
                // it, startActivity throws ActivityNotFoundException, which this listener does not
                // catch.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.acbl_club_url)));
                startActivity(intent);

            }
        });
        return rootView;
    }
}
