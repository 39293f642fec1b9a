package com.vallevel.rbt.baseline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A SwitchCompat that can be set from code without telling its listener and without animating.
 */
public class CustomSwitchCompact extends SwitchCompat {

    public CompoundButton.OnCheckedChangeListener listener;

    public CustomSwitchCompact(Context context) {
        super(context);
    }

    public CustomSwitchCompact(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSwitchCompact(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /**
     * Sets the state quietly; with animate false the thumb jumps to its place.
     */
    public void setChecked(boolean checked, boolean animate) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
        if (!animate) {
            jumpDrawablesToCurrentState();
        }
    }
}
