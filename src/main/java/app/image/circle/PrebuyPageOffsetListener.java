package app.image.circle;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import com.vallevel.rbt.du.R;

/**
 * Holds the translate offset used for the prebuy tracks.
 */
public class PrebuyPageOffsetListener implements ViewPager.k {
    public int translateOffset;

    public ViewPager pager;

    public PrebuyPageOffsetListener(Context context) {
        // getDimension returns pixels for the current density; the cast truncates any fraction.
        translateOffset = (int) context.getResources().getDimension(R.dimen.prebuy_track_translate_offset);
    }

}
