/*
 * Shows recommendations and routes clicks to other screens. findViews runs from the base
 * constructor and wires the see-more button to either a fragment switch inside HomeActivity or a
 * StoreActivity launch. The item listener sends chart items to StoreContentActivity and ringback
 * items to PreBuyActivity. For ringback items it builds the list from the recommendation field,
 * which must be set before such a click. refresh re-registers the track adapter on its event bus,
 * and stopPlayback releases the player only if it is playing.
 */
package app.home.cards;

import app.player.AudioPlayer;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.activity.adapter.StoreTrackAdapter;
import app.ui.Token;
import app.ui.TypedSharedElementCallback;
import app.ui.base.BaseActivity;
import app.ui.home.ShuffleListFragment;

import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.rbt.baseline.activities.HomeActivity;
import com.vallevel.rbt.baseline.activities.PreBuyActivity;
import com.vallevel.rbt.baseline.activities.StoreActivity;
import com.vallevel.rbt.baseline.activities.StoreContentActivity;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import androidx.core.util.Pair;

/**
 * Card that lists recommendations and opens the store or pre-buy screen for a clicked item.
 */

public class RecommendationHolder extends BaseCardHolder<RecommendationDTO> implements Token {
    public StoreTrackAdapter recommendationsHelper;
    public List<RingBackToneDTO> recommendations;
    public RecyclerView recyclerView;

    public long timestamp;

    /**
     * @param context         the context in which the holder is created.
     * @param rootView        the root view of the card layout.
     * @param loadingView     the view shown while loading.
     * @param contentView     the view shown once data is loaded.
     * @param fragmentManager the fragment manager passed by the caller.
     */
    public RecommendationHolder(Context context, View rootView, View loadingView, View contentView, FragmentManager fragmentManager) {
        super(context, rootView, loadingView, contentView);
        // Set after the base constructor has already run findViews. The see-more lambda reads
        // hostContext only when it is clicked, so it sees this value.
        hostContext = context;
        this.fragmentManager = fragmentManager;
        recommendations = new ArrayList<>();

    }

    /**
     * Read at click time by the ringback branch of itemListener, to build the list handed to
     * PreBuyActivity.
     */
    public RecommendationDTO recommendation;

    public Context hostContext;
    public FragmentManager fragmentManager;


    @Override
    public void findViews() {
        if (contentView != null) {
            recyclerView = contentView.findViewById(R.id.recommendations_recycler_view);
            // Looked up inside the content view, unlike the base class's button with the same id,
            // which is found in the button layout.
            TextView seeMore = contentView.findViewById(R.id.tv_button_next_discover);
            seeMore.setOnClickListener(v -> {
                // Inside HomeActivity the shuffle list is shown in place. From any other host,
                // StoreActivity is launched with the caller source.
                if (hostContext instanceof HomeActivity) {
                    ((HomeActivity) hostContext).bindTarget(null, ShuffleListFragment.class, null);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("key:intent-caller-source", "Recommendation card");
                    ((BaseActivity) hostContext).launchActivityChecked(StoreActivity.class, bundle, false, false);

                }
            });
        }
    }

    public TypedSharedElementCallback<RingBackToneDTO> itemListener = new TypedSharedElementCallback<RingBackToneDTO>() {
        @Override
        public void onItemClick(View view, RingBackToneDTO item, int position, Pair[] sharedElements) {
            // getType must be non-null here. Item types other than chart and ringback are ignored.
            if (item.getType().equals(APIRequestParameters.EMode.CHART.value())) {
                Bundle bundle = new Bundle();
                ListItem listItem = new ListItem(item);
                bundle.putSerializable("key:data-item", listItem);
                bundle.putString("key:intent-caller-source", "Recommendation card");
                ((BaseActivity) hostContext).launchActivityChecked(StoreContentActivity.class, bundle, false, false);


            } else if (item.getType().equals(APIRequestParameters.EMode.RINGBACK.value())) {
                // The whole recommendation is wrapped so that the next screen gets all its items.
                // The position passed comes from getBulkPosition, applied to the clicked position
                // and item.
                final ListItem data = new ListItem(recommendation);
                data.setItems(recommendation.getItems());
                data.setBulkItems(recommendation.getItems());
                final Bundle bundle = new Bundle();
                bundle.putSerializable("key:data-list-item", data);
                bundle.putInt("key:data-item-position", data.getBulkPosition(position, item));
                // Shared elements only decide whether the launch uses a transition. Both branches
                // still put transition-supported as false and the same caller source.
                if (sharedElements != null && sharedElements.length >= 1) {
                    bundle.putBoolean("key:transition-supported", false);
                    bundle.putString("key:intent-caller-source", "Recommendation card");
                    ((BaseActivity) hostContext).launchActivityWithTransition(PreBuyActivity.class, bundle, false, false, sharedElements);
                } else {
                    bundle.putBoolean("key:transition-supported", false);
                    bundle.putString("key:intent-caller-source", "Recommendation card");
                    ((BaseActivity) hostContext).launchActivityChecked(PreBuyActivity.class, bundle, false, false);
                }
            }
        }
    };


    @Override
    public void bindListeners() {

    }


    /**
     * Does nothing until recommendationsHelper is assigned.
     */
    public void refresh() {
        if (recommendationsHelper != null) {
            recommendationsHelper.registerEventBus();

        }

    }





    /**
     * Releases the player only while it is playing and leaves an idle player untouched.
     */
    public void stopPlayback() {
        AudioPlayer player = AudioPlayer.getInstance();
        if (player.isPlaying()) {
            player.release();
        }
    }
}
