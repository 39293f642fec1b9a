/*
 * Fills the pre-buy screen's recommendation area from a recommendation request. When the preview
 * is ready and the reply holds items, a ListItem is stored on the activity and a horizontal music
 * fragment built from it replaces the recommendation container's content. The recommendation root
 * is then shown, sliding up if it was hidden, but only when a stored ListItem exists, which may
 * come from an earlier reply. A failure only syncs the root's visibility with that stored
 * ListItem.
 */
package app.activity.callbacks;

import android.view.View;
import android.view.animation.AnimationUtils;

import app.net.callback.ResultCallback;
import app.ui.home.HorizontalMusicFragment;

import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.activities.PreBuyActivity;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * Result callback for fetching prebuy recommendations
 */
public class PreBuyRecommendationCallback implements ResultCallback {
    public final PreBuyActivity activity;
    public final String source;

    public PreBuyRecommendationCallback(PreBuyActivity activity, String source) {
        this.activity = activity;
        this.source = source;
    }

    @Override
    public void onSuccess(Object data) {
        RecommendationDTO response = (RecommendationDTO) data;
        // If the preview is not ready, the reply is ignored and nothing on screen changes.
        if (PreBuyActivity.isPreviewReady(activity)) {
            List<RingBackToneDTO> dtos = response.getItems();
            // A null or empty item list keeps any earlier recommendationListItem and fragment
            // unchanged.
            if (dtos != null && dtos.size() > 0) {
                activity.recommendationListItem = new ListItem(response, dtos);
                // The 3 and the two booleans are passed to newInstance as they are, and source is
                // the value given to this callback's constructor.
                HorizontalMusicFragment fragment = HorizontalMusicFragment.newInstance(PreBuyActivity.getCallerSource(activity), 3, activity.recommendationListItem, false, true, source);
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                // replace swaps out any fragment already in the container, so a second reply does
                // not stack fragments on top of each other.
                transaction.replace(activity.recommendationContainer.getId(), fragment, null);
                transaction.commit();
            }
            // The slide-up animation plays only when the root goes from hidden to visible; an
            // already visible root is not animated again.
            if (activity.recommendationListItem != null && activity.recommendationRoot.getVisibility() == View.GONE) {
                activity.recommendationRoot.startAnimation(AnimationUtils.loadAnimation(activity.getContext(), R.anim.dialog_bottom_up));
            }
            activity.recommendationRoot.setVisibility(activity.recommendationListItem != null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        // Failure uses isPreviewReadyFor, which is a different check from the isPreviewReady used
        // on success.
        if (!PreBuyActivity.isPreviewReadyFor(activity)) {
            return;
        }
        // A failure never removes recommendations already shown: with a stored ListItem the root
        // stays visible, and without one it is hidden.
        activity.recommendationRoot.setVisibility(activity.recommendationListItem != null ? View.VISIBLE : View.GONE);
    }
}
