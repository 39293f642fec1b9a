/*
 * Supplies a ViewPager with a fixed number of empty, transparent, full-size FrameLayout pages, so
 * the pager can be swiped or can drive an indicator without showing content. Each page object is
 * its own view, which ties instantiateItem, destroyItem and isViewFromObject together.
 */
package app.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

 public class TransparentPagerAdapter extends PagerAdapter {


    public Context context;
    /**
     * Page count fixed at construction; getCount returns it unchanged.
     */
    public int count;


    public TransparentPagerAdapter(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Adding the page to the container is this method's job in PagerAdapter; the container is
        // also made transparent so nothing behind the pages is hidden.
        container.addView(frameLayout);
        container.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
        return frameLayout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // Identity check works because instantiateItem returns the FrameLayout itself as the page
        // key.
        return view == object;
    }

    @Override
    public int getCount() {
        return count;
    }


}
