/*
 * Shows one banner image and routes a tap by the banner's type. A chart banner opens
 * StoreContentActivity with the banner wrapped in a ListItem. A ringback banner shows a blocking
 * progress overlay and fetches the tone by id; BannerRequestCallback handles the reply. The banner
 * must come from the arguments before initView, which reads it for the image and the click
 * handler. The static helpers let that callback hide the overlay or report errors.
 */
package app.ui.home;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ui.base3.BaseFragment;
import app.image.circle.AppUtils;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.BannerDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EMode;
import com.vallevel.rbt.baseline.activities.StoreContentActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

public class BannerFragment extends BaseFragment {

    public BannerDTO banner;

    public ImageView imageView;

    public RelativeLayout progressLayout;

    public String callerSource;

    /**
     * Does nothing once the fragment is detached, so a late reply never touches views or shows a
     * snackbar on a removed fragment.
     */
    public static void showFailure(BannerFragment owner, String message) {
        if (owner.isAdded()) {
            owner.hideProgress();
            owner.showSecondSnackBar(AppSnackBar.Type.FAILURE, message);
        }
    }

    /**
     * Same effect as hideProgress but without an isAdded check; BannerRequestCallback checks
     * isAdded before calling it.
     */
    public static void hideLoading(BannerFragment owner) {
        owner.progressLayout.setClickable(false);
        owner.progressLayout.setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_child_banner;
    }

    @Override
    public String createPageTag() {
        return BannerFragment.class.getSimpleName();
    }

    @Override
    public void initArguments(Bundle arguments) {
        if (arguments != null) {
            // The caller source is passed unchanged to whichever activity the tap opens.
            this.callerSource = arguments.getString("key:intent-caller-source");
            this.banner = (BannerDTO) arguments.getSerializable("Tab");
        }
    }

    @Override
    public void bindViews(View view) {
        this.imageView = view.findViewById(R.id.banner_imageview);
        this.progressLayout = view.findViewById(R.id.progress_bar_layout);
    }

    @Override
    public void initData() {
        getActivity();
    }

    public final void hideProgress() {
        progressLayout.setClickable(false);
        progressLayout.setVisibility(View.GONE);
    }

    @Override
    public void initView(View view) {
        // The target width is the screen width divided by AppConstant.scaleFactor and truncated to
        // int; for example, a 1080 px screen with a factor of 2 gives 540.
        AppUtils.loadImageWithFlags(
                imageView,
                banner.getImageURL(),
                R.drawable.default_album_art_rectangle,
                R.drawable.default_album_art_rectangle,
                (int) (AppUtils.getScreenWidth(getActivity()) / AppConstant.scaleFactor),
                false
        );

        imageView.setOnClickListener(v -> {
            String bannerType = banner.getType();

            // Any banner type other than chart or ringback does nothing when tapped.
            if (bannerType.equals(EMode.CHART.value())) {
                Bundle arguments = new Bundle();

                arguments.putSerializable("key:data-item", new ListItem(banner));
                arguments.putString("key:intent-caller-source", callerSource);
                getHostActivity().launchActivityChecked(StoreContentActivity.class, arguments, false, false);
            } else if (bannerType.equals(EMode.RINGBACK.value())) {
                // A clickable, visible overlay takes the touches, so the banner cannot be tapped
                // again while the lookup runs.
                progressLayout.setClickable(true);
                progressLayout.setVisibility(View.VISIBLE);
                BaselineApplication.instance.getConnector().fetchRingbackById(banner.getID(), false, new BannerRequestCallback(this));
            }
        });
    }
}
