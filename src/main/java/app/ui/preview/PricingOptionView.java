/*
 * Each setter stores its value and then rebuilds the whole label through updateText, so setters
 * can be called in any order and the last values win. The label is the primary text, a line break,
 * then the secondary text, and each part gets its own size span. Extras are kept beside the label
 * and never change it.
 */
package app.ui.preview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * A pricing choice in a RadioGroup: a primary line (the option) over a secondary line (its
 * description), each with its own size, and the pricing object it stands for as extras.
 */
public class PricingOptionView extends AppCompatRadioButton {

    public CharSequence primaryText;
    public CharSequence secondaryText;
    public int primaryTextSize;
    public int secondaryTextSize;
    public boolean primaryTextBold;
    public Object extras;

    public PricingOptionView(Context context) {
        super(context);
    }

    public void setPrimaryText(CharSequence primaryText) {
        this.primaryText = primaryText;
        updateText();
    }

    /**
     * The size is truncated to whole pixels, so 14.7f becomes 14; zero or a negative size means no
     * size span, and the button's own text size is used.
     */
    public void setPrimaryTextSize(float px) {
        this.primaryTextSize = (int) px;
        updateText();
    }

    public void setPrimaryTextBold(boolean bold) {
        this.primaryTextBold = bold;
        updateText();
    }

    public void setSecondaryText(CharSequence secondaryText) {
        this.secondaryText = secondaryText;
        updateText();
    }

    public void setSecondaryTextSize(float px) {
        this.secondaryTextSize = (int) px;
        updateText();
    }

    /**
     * setExtras does not call updateText, because the extras object never appears in the label.
     */
    public Object getExtras() {
        return extras;
    }

    public void setExtras(Object extras) {
        this.extras = extras;
    }

    /**
     * Builds a new builder each time, so spans from earlier calls never pile up on the label.
     */
    public final void updateText() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        // Bold and the primary size cover only the primary part, because these spans are set
        // before anything else is appended. For example, "Monthly" over "Renews each month" gives
        // spans 0 to 7 for the primary part and 8 to 25 for the secondary part.
        if (!TextUtils.isEmpty(primaryText)) {
            text.append(primaryText);
            if (primaryTextSize > 0) {
                text.setSpan(new AbsoluteSizeSpan(primaryTextSize), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (primaryTextBold) {
                text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (!TextUtils.isEmpty(secondaryText)) {
            // The line break is added only when a primary part exists, so a secondary text on its
            // own starts at index 0 with no blank line above it.
            if (text.length() > 0) {
                text.append('\n');
            }
            int start = text.length();
            text.append(secondaryText);
            if (secondaryTextSize > 0) {
                text.setSpan(new AbsoluteSizeSpan(secondaryTextSize), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(text);
    }
}
