/*
 * Binds a home-screen card for a chart of free tunes and turns taps into screen launches. A tapped
 * tone opens the store content screen or the pre-buy screen, depending on its type. The discover
 * button opens the store content screen for the whole chart. Both paths read chartItem and cast
 * activityContext to BaseActivity, so chartItem must be set and the context must be a BaseActivity
 * before any tap.
 */
package app.home.cards;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseActivity;
import app.activity.adapter.StoreTrackAdapter;
import app.ui.TypedSharedElementCallback;

import com.vallevel.baseline.http.api_action.dtos.DynamicChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.rbt.baseline.activities.PreBuyActivity;
import com.vallevel.rbt.baseline.activities.StoreContentActivity;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import androidx.core.util.Pair;

public class FreeTunesCard extends BaseCardHolder<DynamicChartItemDTO> {
    public Context activityContext;
    public RecyclerView recyclerView;
    public StoreTrackAdapter adapter;
    public FragmentManager fragmentManager;
    public List<RingBackToneDTO> tunes;
    public DynamicChartItemDTO chartItem;

    public TypedSharedElementCallback<RingBackToneDTO> itemListener = new TypedSharedElementCallback<RingBackToneDTO>() {
        @Override
        @SafeVarargs
        public final void onItemClick(View v, RingBackToneDTO t, int position, Pair<View, String>... sharedElements) {
            // Types other than chart and ringback match neither branch, so such a click does
            // nothing. A chart-type tap passes only the tapped tone, wrapped as a ListItem.
            if (t.getType().equals(APIRequestParameters.EMode.CHART.value())) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("key:data-item", new ListItem(t));
                bundle.putString("key:intent-caller-source", "Free card");
                ((BaseActivity) activityContext).launchActivityChecked(StoreContentActivity.class, bundle, false, false);
            } else if (t.getType().equals(APIRequestParameters.EMode.RINGBACK.value())) {
                // The pre-buy screen receives the whole chart rather than the tapped tone, with
                // the chart's items set as both the plain and the bulk item list.
                ListItem listItem = new ListItem(chartItem);
                listItem.setItems(chartItem.getItems());
                listItem.setBulkItems(chartItem.getItems());
                Bundle bundle = new Bundle();
                bundle.putSerializable("key:data-list-item", listItem);
                // The adapter row is not stored directly; the list item's getBulkPosition converts
                // it, using the tapped tone as well.
                bundle.putInt("key:data-item-position", listItem.getBulkPosition(position, t));
                // Shared elements only decide between a transition launch and a plain launch; both
                // branches still store transition-supported as false and the same caller source.
                if (sharedElements != null && sharedElements.length >= 1) {
                    bundle.putBoolean("key:transition-supported", false);
                    bundle.putString("key:intent-caller-source", "Free card");
                    ((BaseActivity) activityContext).launchActivityWithTransition(PreBuyActivity.class, bundle, false, false, sharedElements);
                } else {
                    bundle.putBoolean("key:transition-supported", false);
                    bundle.putString("key:intent-caller-source", "Free card");
                    ((BaseActivity) activityContext).launchActivityChecked(PreBuyActivity.class, bundle, false, false);
                }
            }
        }
    };

    public FreeTunesCard(Context context, View container, View loading, View card, FragmentManager fragmentManager) {
        super(context, container, loading, card);
        this.activityContext = context;
        this.fragmentManager = fragmentManager;
        this.tunes = new ArrayList<>();
    }

    @Override
    public void findViews() {
        // Without an inflated content view nothing is looked up, and the discover button gets no
        // listener.
        if (contentView != null) {
            recyclerView = contentView.findViewById(R.id.free_tunes_recycler_view);
            TextView nextDiscover = contentView.findViewById(R.id.tv_button_next_discover);
            nextDiscover.setOnClickListener(view -> {
                Bundle bundle = new Bundle();
                ListItem listItem = new ListItem(chartItem);
                listItem.setItems(chartItem.getItems());
                listItem.setBulkItems(chartItem.getItems());

                // Uses the same key as a chart-type tap, but the value here is the full chart with
                // its items rather than a single tone.
                bundle.putSerializable("key:data-item", listItem);
                ((BaseActivity) activityContext).launchActivityChecked(StoreContentActivity.class, bundle, false, false);
            });
        }
    }

    @Override
    public void bindListeners() {

    }
}
