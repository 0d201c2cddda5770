/*
 * Loads GOTHIC.ttf from the app's assets each time a view is built and sets it as the typeface, so
 * inflated text uses that font.
 */
package com.cyrevex.android.bridgebuddy.CustomWidget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the app's font, assets/fonts/GOTHIC.ttf.
 */
public class GothicTextView extends TextView {

    public GothicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/GOTHIC.ttf"));
    }
}
