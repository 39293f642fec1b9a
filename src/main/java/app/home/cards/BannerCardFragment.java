/*
 * Shows a banner carousel with a blurred background, a corner badge and a next button, and
 * advances the carousel every 3 seconds. restartAutoScroll posts one delayed step rather than a
 * repeating one, so it must be called again after each page change; BannerPageListener does this
 * on selection and when scrolling goes idle. cancelAutoScroll drops the handler, and
 * restartAutoScroll creates a new one when needed. Auto scroll starts only when there is more than
 * one banner.
 */
package app.home.cards;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.activity.adapter.BannerPagerAdapter;
import app.image.circle.AppUtils;
import app.ui.Token;
import app.ui.base.BaseActivity;
import app.ui.home.ShuffleListFragment;

import com.vallevel.baseline.http.api_action.dtos.BannerDTO;
import com.vallevel.rbt.baseline.activities.HomeActivity;
import com.vallevel.rbt.baseline.activities.StoreActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.util.BannerBadgeView;
import com.vallevel.rbt.baseline.widget.EnhancedWrapContentViewPager;
import com.vallevel.rbt.baseline.widget.pageindicator.PageIndicator;
import com.vallevel.rbt.du.R;

import eightbitlab.com.blurview.BlurView;

import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.List;

public class BannerCardFragment extends BaseCardHolder<List<BannerDTO>> implements Token {
    public List<BannerDTO> banners;
    public EnhancedWrapContentViewPager viewPager;
    public PageIndicator pageIndicator;
    public ImageView bannerImage;
    public Handler handler;
    public Runnable autoScrollRunnable;
    public BlurView blurView;
    public View decorView;
    public ViewGroup blurRoot;
    public BannerBadgeView bannerBadge;
    public RelativeLayout viewpagerLayout, angleLayout;
    public TextView nextButton;
    public BannerPagerAdapter adapter;
    /**
     * The context passed to the constructor. The next button uses it to choose its target.
     */
    public Context context2;


    @Override public void findViews() {
        BaselineApplication.instance.getLocaleManager();
        if (contentView != null) {
            viewpagerLayout = contentView.findViewById(R.id.banner_viewpager_layout);
            viewPager = contentView.findViewById(R.id.banner_card_viewpager);
            bannerBadge = contentView.findViewById(R.id.banner_bandageView);
            angleLayout = contentView.findViewById(R.id.angle_text_relative);

            // In right-to-left layouts the badge rotation is reset to 0 and the angle text layout
            // is rotated 45 degrees.
            if (context.getResources().getConfiguration().getLayoutDirection() ==
                    View.LAYOUT_DIRECTION_RTL) {
                bannerBadge.setRotation(0);
                angleLayout.setRotation(45);
            }
            bannerImage = contentView.findViewById(R.id.banner_card_image);
            pageIndicator = contentView.findViewById(R.id.indicator_banner_stack_discover);
            // The window decor of the host BaseActivity. Its background is used to clear the blur
            // frames.
            decorView = ((BaseActivity) context).getWindow().getDecorView();
            blurRoot = contentView.findViewById(R.id.blur_view_root);
            blurView = contentView.findViewById(R.id.blurView);
            nextButton = contentView.findViewById(R.id.tv_button_next_discover);
            nextButton.setOnClickListener(view -> {
                // Inside HomeActivity the shuffle list fragment is shown in place. Elsewhere
                // StoreActivity opens with the caller source "Banner card".
                if (context2 instanceof HomeActivity) {
                    ((HomeActivity) context2).bindTarget(null, ShuffleListFragment.class, null);
                } else {
                    Bundle extra = new Bundle();
                    extra.putString("key:intent-caller-source", "Banner card");
                    ((BaseActivity) context2).launchActivityChecked(StoreActivity.class, extra, false,
                            false);
                }
            });
            // The empty listener makes the pager area clickable, so taps on it are consumed
            // without any action.
            viewpagerLayout.setOnClickListener(view -> {
            });
            viewPager.refreshLayout();
            if (blurView != null) {
                // The blur is configured on a later message loop pass. It uses radius 5, and auto
                // update keeps it current as the content behind it changes.
                blurView.post(() -> {
                    blurView.setupWith(blurRoot).setFrameClearDrawable(decorView.getBackground())
                            .setBlurAlgorithm(new RenderScriptBlur(context))
                            .setBlurRadius(5f)
                            .setBlurAutoUpdate(true);
                });
            }
        }
    }

    public BannerCardFragment(Context context, View contentView, View trending_title_bar, View root,
                              FragmentManager fragmentManager) {
        super(context, contentView, trending_title_bar, root);
        this.context2 = context;
        handler = new Handler();
    }

    @Override public void bindListeners() {

    }

    public final void restartAutoScroll() {
        cancelAutoScroll();
        // Auto scroll needs a pager and at least two banners. Otherwise the method only cancels.
        if((viewPager != null) && (banners != null && banners.size()>1)) {
            if (handler == null) {
                handler = new Handler();
            }
            autoScrollRunnable = () -> {
                if ((viewPager != null) && (banners != null)) {
                    int currentPosition = viewPager.getCurrentItem();
                    String desiredLocale = AppUtils.getDesiredApiLocale(BaselineApplication.instance.getApplicationContext());
                    if(desiredLocale != null && desiredLocale.contains("ar")) {
                        viewPager.setCurrentItem(currentPosition > 0 ? currentPosition - 1 : banners.size(), true);
                    } else {
                        // With 3 banners, 0 goes to 1, 1 goes to 2, and 2 wraps to 0.
                        viewPager.setCurrentItem(currentPosition < (banners.size() - 1) ?
                                currentPosition + 1 : 0, true);
                    }
                }
            };
            handler.postDelayed(autoScrollRunnable, 3000L);
        }
    }

    public final void cancelAutoScroll() {
        if (handler != null && autoScrollRunnable != null) {
            handler.removeCallbacks(autoScrollRunnable);
            autoScrollRunnable = null;
        }
        // The handler is cleared even when no step was pending; restartAutoScroll creates a new
        // one.
        this.handler = null;
    }

    public void resumeAutoScroll(){
        if(viewPager != null) {
            restartAutoScroll();
        }
    }
}
