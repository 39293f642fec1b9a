/*
 * Fills a right triangle with the accent colour in the top-right of the view. Its corners are the
 * midpoint of the top edge, the top-right corner, and a point on the right edge half the width
 * down. For example, a 100 px wide view gives the points (50,0), (100,0) and (100,50).
 */
package com.vallevel.rbt.baseline.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.vallevel.rbt.du.R;

public class BannerBadgeView extends View {
    public BannerBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BannerBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerBadgeView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division drops the remainder, so a width of 101 gives 50 and the triangle ends
        // at x = 100.
        int width = this.getWidth()/2;

        Path tempPath = new Path();
        tempPath.moveTo(width, 0);
        tempPath.lineTo(2*width, 0);
        tempPath.lineTo(2*width, width);
        tempPath.lineTo(width, 0);
        tempPath.close();
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.colorAccent));
        canvas.drawPath(tempPath, paint);
    }
}
