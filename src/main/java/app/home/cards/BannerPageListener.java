/*
 * Keeps BannerCardFragment's auto scroll in step with the user's paging. A drag stops auto scroll,
 * and each idle or selection event starts a new 3-second step. When idle, the first and last
 * positions jump without animation toward the other end, so the pager appears to loop.
 */
package app.home.cards;

import androidx.viewpager.widget.ViewPager;

import app.image.circle.AppUtils;

import com.vallevel.rbt.baseline.util.AppConstant;

public class BannerPageListener implements ViewPager.OnPageChangeListener {
    public final BannerCardFragment bannerCard;

    public BannerPageListener(BannerCardFragment bannerCard) {
        this.bannerCard = bannerCard;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            bannerCard.cancelAutoScroll();
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            int position = bannerCard.viewPager.getCurrentItem();
            int count = bannerCard.banners.size();
            // With 5 banners, idle at 0 jumps to 3 and idle at 4 jumps to 1. Middle positions load
            // their banner image, sized at the screen width divided by scaleFactor.
            if (position == 0) {
                bannerCard.viewPager.setCurrentItem(count - 2, false);
            } else if (position == (count - 1)) {
                bannerCard.viewPager.setCurrentItem(1, false);
            } else {
                AppUtils.loadImageWithCrop(
                        bannerCard.bannerImage,
                        bannerCard.banners.get(position).getImageURL(),
                        (int) (app.image.circle.AppUtils.getScreenWidth(bannerCard.context) / AppConstant.scaleFactor),
                        false);
            }
            bannerCard.restartAutoScroll();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        bannerCard.restartAutoScroll();
    }
}
