/*
 * Shifts each ViewPager page sideways in proportion to its position, using an offset read from a
 * dimension resource when the transformer is built.
 */
package app.image.circle;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.vallevel.rbt.du.R;

/**
 * Holds the translate offset used for the prebuy tracks.
 */
public class PrebuyPageOffsetListener implements ViewPager.PageTransformer {
    public int translateOffset;

    public ViewPager pager;

    public PrebuyPageOffsetListener(Context context) {
        translateOffset = (int) context.getResources().getDimension(R.dimen.prebuy_track_translate_offset);
    }

    @Override
    public void transformPage(View page, float position) {
        // Position 0 is the centred page; with an offset of 40 px, a page at 0.5 moves 20 px left
        // and a page at -1 moves 40 px right.
        page.setTranslationX(-position * translateOffset);
    }

}
