package com.cyrevex.android.bridgebuddy.CustomWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Holds ToggleImageButtons like a RadioGroup holds radio buttons: checking one unchecks the one
 * checked before, so at most one is checked.
 */
public class ToggleImageButtonGroup extends LinearLayout implements ToggleImageButton.OnCheckedChangeListener {
    private int checkedId = -1;

    public ToggleImageButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof ToggleImageButton) {
            ((ToggleImageButton) child).setOnCheckedChangeListener(this);
        }
        super.addView(child, index, params);
    }

    @Override
    public void onCheckedChanged(ToggleImageButton buttonView, boolean isChecked) {
        if (isChecked) {
            int previous = checkedId;
            checkedId = buttonView.getId();
            if (previous != -1 && previous != checkedId) {
                ((ToggleImageButton) findViewById(previous)).setChecked(false);
            }
        } else if (buttonView.getId() == checkedId) {
            checkedId = -1;
        }
    }

    /**
     * The id of the checked button, or -1 when none is checked.
     */
    public int getCheckedRadioButtonId() {
        return checkedId;
    }
}
