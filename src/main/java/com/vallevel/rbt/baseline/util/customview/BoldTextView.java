/*
 * Text view that loads its typeface from the app assets under fonts/, taking the file name from
 * the string resource font_bold, and turns off extra font padding. It does this in every
 * constructor, so XML and code creation both get the font.
 */
package com.vallevel.rbt.baseline.util.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.vallevel.rbt.du.R;

/**
 * <b>Description</b>       : handles the app bold text view  <br/>
 */
public class BoldTextView extends AppCompatTextView {

    //region Constructor

    public BoldTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context);
    }

    //endregion

    //region Custom Methods

    public final void applyFont(Context context) {
        setIncludeFontPadding(false);
        // Typeface.createFromAsset reads the file again for each new view, and it throws if the
        // named file is not under assets/fonts.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + getContext().getString(R.string.font_bold)));
        setIncludeFontPadding(false);

    }

    //endregion
}
