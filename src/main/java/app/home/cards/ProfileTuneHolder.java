package app.home.cards;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.zendanix.tuneplans.SetProfileTuneSheet;
import app.prefs.AppPreferences;
import app.ui.TypedSharedElementCallback;
import app.ui.base.BaseActivity;
import app.ui.confirmation.RatingManager;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.activities.HomeActivity;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import androidx.core.util.Pair;

/**
 * Card that lists profile tunes.
 */
public class ProfileTuneHolder extends BaseCardHolder<List<RingBackToneDTO>> {

    /** The list showing the profile tunes. */
    public RecyclerView recyclerView;

    /** The list of profile tunes. */
    public List<RingBackToneDTO> profileTunes;

    /** Used to show the set-tune sheet. */
    public FragmentManager fragmentManager;



    /** The callback for item clicks. */
    public TypedSharedElementCallback<RingBackToneDTO> itemListener = new TypedSharedElementCallback<RingBackToneDTO>() {
        @Override
        public void onItemClick(View v, RingBackToneDTO item, int position, Pair[] sharedElements) {
            // Only clicks on the row root or on its set button open the sheet; results come back
            // through ProfileTuneDialogListener.
            final int id = v.getId();
            if (id == R.id.rl_root_profile_tune || id == R.id.tv_set_profile_tune) {
                SetProfileTuneSheet fragment = AppUtils.newManualSetFragment("Profile tune card", item);
                fragment.listener = new ProfileTuneDialogListener(ProfileTuneHolder.this);
                fragment.showIn(fragmentManager);
            }
        }
    };


    /**
     * @param context         the context in which the holder is created.
     * @param rootView        the root view of the card layout.
     * @param loadingView     the view shown while loading.
     * @param contentView     the view shown once data is loaded.
     * @param fragmentManager used to show the set-tune sheet.
     */

    public ProfileTuneHolder(Context context, View rootView, View loadingView, View contentView, FragmentManager fragmentManager) {
        super(context, rootView, loadingView, contentView);
        this.fragmentManager = fragmentManager;
        // Set after findViews has already run from the base constructor.
        profileTunes = new ArrayList<>();
    }

    @Override
    public void findViews() {
        // Runs from the BaseCardHolder constructor, before fragmentManager and profileTunes are
        // assigned. recyclerView has no initializer, so the value set here survives.
        if (contentView != null) {
            recyclerView = contentView.findViewById(R.id.profile_tune_recycler_view);
        }
    }

    @Override
    public void bindListeners() {

    }



    /**
     * Handles the result of the set-tune sheet: on success shows the rating prompt,
     * otherwise may redirect to the home screen.
     *
     * @param profileTuneHolder The current instance of the ProfileTuneHolder.
     * @param status            Whether the action succeeded.
     * @param message           The result message.
     */
    public static void handleLoginResult(ProfileTuneHolder profileTuneHolder, boolean status, String message) {
        // Success shows the rating prompt with redirectToHome(true) as its callback, and that
        // opens home even with the redirect preference off. On failure outside HomeActivity, home
        // opens only when that preference is on.
        if (status) {
            new RatingManager(profileTuneHolder.context, () -> profileTuneHolder.redirectToHome(status)).showIfEligible();
        } else {
            if (!(profileTuneHolder.context instanceof HomeActivity)) {
                if (status && profileTuneHolder.context != null) {
                    ((BaseActivity) profileTuneHolder.context).launchActivityChecked(HomeActivity.class, null, true, true);
                } else if (AppPreferences.getInstance().isHomeRedirectEnabled()) {
                    ((BaseActivity) profileTuneHolder.context).launchActivityChecked(HomeActivity.class, null, true, true);

                }
            }
        }
    }


    /**
     * Opens the home screen unless it is already shown.
     *
     * @param status Whether the action succeeded.
     */
    public void redirectToHome(boolean status) {
        // Inside HomeActivity nothing happens. Otherwise status true opens home, and status false
        // opens it only with the redirect preference on; false with the preference off leaves the
        // screen as is.
        if (!(context instanceof HomeActivity)) {
            if (status && context != null) {
                ((BaseActivity) context).launchActivityChecked(HomeActivity.class, null, true, true);
            } else if (AppPreferences.getInstance().isHomeRedirectEnabled()) {
                ((BaseActivity) context).launchActivityChecked(HomeActivity.class, null, true, true);

            }
        }
    }






}
