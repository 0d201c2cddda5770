package com.cyrevex.android.bridgebuddy;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabSpec shadows keep fake tabs and find the TabWidget only in an
 * activity, not in a dialog such as AddGameDialog. These empty shadows take their place, so both
 * run their real code (robolectric.properties names them).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
