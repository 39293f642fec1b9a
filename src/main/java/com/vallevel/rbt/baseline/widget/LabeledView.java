/*
 * Builds a horizontal row in code from left to right: a label that takes the spare width, a hidden
 * red dot, a hidden value text and a switch that shows only when android:checkable is true. Every
 * report goes through one ItemListener. The row's click handler toggles a visible switch and then
 * calls onClick. The switch's change listener calls onCheckedChanged. setSwitch detaches that
 * change listener while it sets the state, so changes made from code are not reported. The other
 * listener interfaces are adapted onto ItemListener by the setListener overloads.
 */
package com.vallevel.rbt.baseline.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A settings row: a label, an optional value and, for android:checkable rows, a switch. The label
 * is android:text. Tapping the row reports a click and toggles the switch when there is one; the
 * switch reports its changes. setOn/setOff and switchOn/switchOff set the switch without reporting.
 */
public class LabeledView extends LinearLayout {

    public interface ItemListener {
        void onClick(LabeledView view);

        void onCheckedChanged(LabeledView view, boolean checked);
    }

    /**
     * This interface and the three below carry the same two callbacks under other names. The
     * matching setListener overload wraps each one in an ItemListener.
     */
    public interface OnToggleListener {
        void onToggled(LabeledView view, boolean isOn);

        void onTapped(LabeledView view);
    }

    public interface OnSwitchChangeListener {
        void onLabelClick(LabeledView view);

        void onSwitchChanged(LabeledView view, boolean checked);
    }

    public interface ChangeListener {
        void onSwitchChanged(LabeledView view, boolean checked);

        void onViewClicked(LabeledView view);
    }

    public interface SwitchChangeListener {
        void onSwitchChanged(LabeledView view, boolean checked);

        void onSwitchClicked(LabeledView view);
    }

    /**
     * initView reads these by index (0 for text, 1 for checkable), so this order must match those
     * indexes.
     */
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.checkable};

    public TextView labelTextView;
    public TextView valueTextView;
    public View badgeView;
    public SwitchCompat switchView;
    public ItemListener listener;

    /**
     * Reports only changes while it is attached to the switch. setSwitch removes it for the
     * duration of a set from code.
     */
    public CompoundButton.OnCheckedChangeListener switchListener = (button, checked) -> {
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    };

    public LabeledView(Context context) {
        super(context);
        initView(context, null);
    }

    public LabeledView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public LabeledView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public final void initView(Context context, AttributeSet attrs) {
        CharSequence label = null;
        boolean checkable = false;
        // With null attrs (the one-argument constructor) nothing is found, so the label stays null
        // and the switch stays hidden.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ATTRS);
        try {
            label = typedArray.getText(0);
            checkable = typedArray.getBoolean(1, false);
        } finally {
            typedArray.recycle();
        }
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(16);
        // Default padding (16dp at the sides, 12dp above and below) applies only when both the
        // left and top padding are zero. Padding set on either of those edges keeps its given
        // values.
        if (getPaddingLeft() == 0 && getPaddingTop() == 0) {
            setPaddingRelative(padding, dp(12), padding, dp(12));
        }

        labelTextView = new TextView(context);
        labelTextView.setText(label);
        labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Zero width with weight 1 makes the label take all the leftover width, pushing the dot,
        // value and switch to the end of the row.
        addView(labelTextView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        badgeView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        badgeView.setBackground(dot);
        badgeView.setVisibility(GONE);
        LayoutParams badgeParams = new LayoutParams(dp(8), dp(8));
        badgeParams.setMarginEnd(dp(8));
        addView(badgeView, badgeParams);

        valueTextView = new TextView(context);
        valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        valueTextView.setVisibility(GONE);
        addView(valueTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        switchView = new SwitchCompat(context);
        switchView.setVisibility(checkable ? VISIBLE : GONE);
        switchView.setOnCheckedChangeListener(switchListener);
        addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        setClickable(true);
        // Uses super's setter to install the row handler. An outside call to setOnClickListener
        // replaces it and loses both the toggle and the onClick report. On a switch row, toggle()
        // first fires onCheckedChanged, so a listener receives onCheckedChanged before onClick.
        super.setOnClickListener(v -> {
            if (switchView.getVisibility() == VISIBLE) {
                switchView.toggle();
            }
            if (listener != null) {
                listener.onClick(this);
            }
        });
    }

    public final int dp(int value) {
        // The pixel value is truncated, not rounded. For example, at density 2.625, dp(16) gives
        // 42.0 → 42 and dp(12) gives 31.5 → 31.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public TextView getLabelTextView() {
        return labelTextView;
    }

    public void setValue(String value) {
        valueTextView.setText(value);
        // A null or empty value hides the text, so the row then ends at the dot or the switch.
        valueTextView.setVisibility(TextUtils.isEmpty(value) ? GONE : VISIBLE);
    }

    /**
     * On a switch row sets the switch; on any other row shows or hides the new-item dot.
     */
    public void setChecked(boolean checked) {
        // Which case runs depends on the switch's visibility, not on the checkable attribute. A
        // switch hidden from code therefore turns this into a dot toggle.
        if (switchView.getVisibility() == VISIBLE) {
            setSwitch(checked);
        } else {
            badgeView.setVisibility(checked ? VISIBLE : GONE);
        }
    }

    public final void setSwitch(boolean on) {
        // Without the detach, setting the state from code would call onCheckedChanged as if the
        // user had flipped the switch.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(on);
        switchView.setOnCheckedChangeListener(switchListener);
    }

    public void setOn() {
        setSwitch(true);
    }

    public void setOff() {
        setSwitch(false);
    }

    public void switchOn() {
        setSwitch(true);
    }

    public void switchOff() {
        setSwitch(false);
    }

    public boolean getSwitchStatus() {
        // Returns the switch state even on rows where the switch is hidden.
        return switchView.isChecked();
    }

    /**
     * Each overload replaces the single listener field, so only the most recently set listener
     * receives reports.
     */
    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public void setListener(final OnToggleListener toggleListener) {
        this.listener = new ItemListener() {
            @Override
            public void onClick(LabeledView view) {
                toggleListener.onTapped(view);
            }

            @Override
            public void onCheckedChanged(LabeledView view, boolean checked) {
                toggleListener.onToggled(view, checked);
            }
        };
    }

    public void setListener(final OnSwitchChangeListener changeListener) {
        this.listener = new ItemListener() {
            @Override
            public void onClick(LabeledView view) {
                changeListener.onLabelClick(view);
            }

            @Override
            public void onCheckedChanged(LabeledView view, boolean checked) {
                changeListener.onSwitchChanged(view, checked);
            }
        };
    }

    public void setListener(final ChangeListener changeListener) {
        this.listener = new ItemListener() {
            @Override
            public void onClick(LabeledView view) {
                changeListener.onViewClicked(view);
            }

            @Override
            public void onCheckedChanged(LabeledView view, boolean checked) {
                changeListener.onSwitchChanged(view, checked);
            }
        };
    }

    public void setListener(final SwitchChangeListener changeListener) {
        this.listener = new ItemListener() {
            @Override
            public void onClick(LabeledView view) {
                // This callback receives taps on the whole row, not only on the switch.
                changeListener.onSwitchClicked(view);
            }

            @Override
            public void onCheckedChanged(LabeledView view, boolean checked) {
                changeListener.onSwitchChanged(view, checked);
            }
        };
    }
}
