package com.solbetro.roprocam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch of the settings rows. setChecked also reports to the listener, like any
 * CompoundButton.
 */
public class CheckSwitchButton extends Switch {

    public CheckSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
