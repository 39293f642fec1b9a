/*
 * Builds a pill-shaped label view. The constructor reads colours, corner radius and stroke from
 * ChipView attributes, with resource fallbacks. applyBackground turns those fields into a
 * GradientDrawable, and configureTextView turns chipText and textColor into a centred TextView
 * child. Attaching to a window draws the background and adds that child, while invalidate also
 * re-sizes the chip and refreshes the label. Each visual setter stores its value and redraws the
 * background at once; the tag fields are plain values kept for callers and have no effect on
 * drawing.
 */
package com.vallevel.rbt.baseline.widget.chip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ui.shared.preview.listener.ChipClickListener;

import com.vallevel.rbt.du.R;

import androidx.core.view.ViewCompat;
import androidx.core.content.ContextCompat;

public class Chip extends RelativeLayout {

    /**
     * Held for callers and never read by the drawing or layout code in this class.
     */
    public String tagLanguage;
    public long tagOrder;

    public String chipText;
    public int backgroundColor;
    public String tagType;
    public int textColor;
    public int cornerRadius;
    public int strokeSize;
    public int strokeColor;
    public TextView textView;
    public ChipClickListener onChipClickListener;

    public Chip(Context context) {
        this(context, null);
    }

    public Chip(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public Chip(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        // No default style attribute or resource is passed, so any attribute missing from the XML
        // falls back to the colour and dimension resources given below; the indices are positions
        // in R.styleable.ChipView.
        TypedArray obtainStyledAttributes = getContext().getTheme().obtainStyledAttributes(attributeSet, R.styleable.ChipView, 0, 0);
        chipText = obtainStyledAttributes.getString(31);
        backgroundColor = obtainStyledAttributes.getColor(30, ContextCompat.getColor(getContext(), R.color.colorChipBackground));
        textColor = obtainStyledAttributes.getColor(35, ContextCompat.getColor(getContext(), R.color.colorChipText));
        // The default radius is half of chip_height, so with the height that invalidate sets, the
        // ends are full semicircles; for a chip_height of 32 the radius is 16.
        cornerRadius = (int) obtainStyledAttributes.getDimension(32, getResources().getDimension(R.dimen.chip_height) / 2f);
        strokeSize = (int) obtainStyledAttributes.getDimension(34, 0);
        strokeColor = obtainStyledAttributes.getColor(33, ContextCompat.getColor(getContext(), R.color.colorChipCloseClicked));
        obtainStyledAttributes.recycle();
        // The listener field is read at click time, so a listener set later through
        // setOnChipClickListener is still used, and while it is null a click does nothing.
        setOnClickListener(view -> {
            ChipClickListener listener = onChipClickListener;
            if (listener != null) {
                listener.onChipClick(view);
            }
        });
    }

    public final void applyBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // GradientDrawable takes an x and a y radius for each of the four corners, hence eight
        // equal values for a uniform radius.
        gradientDrawable.setCornerRadii(new float[]{
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius
        });
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setStroke(strokeSize, strokeColor);
        setBackground(gradientDrawable);
        // View.setForeground is available on every view only from API 23, so older devices get no
        // ripple overlay.
        if (Build.VERSION.SDK_INT >= 23) {
            setForeground(ContextCompat.getDrawable(getContext(), R.drawable.ripple_chip));
        }
    }

    public final void configureTextView() {
        // Reusing the existing TextView stops repeated calls from invalidate and
        // onAttachedToWindow from creating a second label.
        if (textView == null) {
            textView = new TextView(getContext());
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Equal start and end margins from chip_horizontal_padding keep the label clear of the
        // rounded ends, and the chip, which invalidate sets to wrap content, grows with the text.
        layoutParams.setMargins((int) getResources().getDimension(R.dimen.chip_horizontal_padding), 0, (int) getResources().getDimension(R.dimen.chip_horizontal_padding), 0);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(textColor);
        textView.setText(chipText);
        textView.setId(364824);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getChipText() {
        return chipText;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeSize() {
        return strokeSize;
    }

    public String getTagLanguage() {
        return tagLanguage;
    }

    public long getTagOrder() {
        return tagOrder;
    }

    public String getTagType() {
        return tagType;
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // Each invalidate pins the chip to wrap-content width and chip_height height, and
        // setLayoutParams then requests a new layout; before the chip has layout params only the
        // label is refreshed.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = (int) getResources().getDimension(R.dimen.chip_height);
            setLayoutParams(layoutParams);
        }
        configureTextView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyBackground();
        if (ViewCompat.isAttachedToWindow(this)) {
            configureTextView();
            // Removing before adding keeps the label a single child when the chip is detached and
            // attached again, since addView fails for a view that already has a parent.
            removeView(textView);
            addView(textView);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        applyBackground();
    }

    public void setChipText(String chipText) {
        this.chipText = chipText;
        applyBackground();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        applyBackground();
    }

    public void setOnChipClickListener(ChipClickListener chipClickListener) {
        onChipClickListener = chipClickListener;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        applyBackground();
    }

    public void setStrokeSize(int strokeSize) {
        this.strokeSize = strokeSize;
        applyBackground();
    }

    public void setTagLanguage(String tagLanguage) {
        this.tagLanguage = tagLanguage;
    }

    public void setTagOrder(long tagOrder) {
        this.tagOrder = tagOrder;
    }

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        applyBackground();
    }
}
