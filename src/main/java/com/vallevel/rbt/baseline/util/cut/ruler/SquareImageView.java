package com.vallevel.rbt.baseline.util.cut.ruler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * <b>Description</b>       : creates a square size image view <br/>
 */
public class SquareImageView extends AppCompatImageView {

    //region Constructor

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //endregion

    //region Override Methods

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measure runs first so the width honours its spec. The height spec is then
        // ignored; for example, a 200 px width gives 200 × 200.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width); // make height as width (square height)
    }

    //endregion

}
