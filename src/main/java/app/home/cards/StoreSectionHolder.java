/*
 * Binds one ListItem into a titled horizontal grid row of ring back tones and routes clicks to
 * other screens. attachView must run before bind, because bind writes to the title, button, layout
 * and list views that attachView looks up. bind picks the title from the parent DTO's type and
 * shows "see all" once the bulk list reaches Constants.defaultSize. It then builds a new
 * StoreTrackAdapter wired to childClickListener. The two listeners read the listItem stored by the
 * last successful bind and launch StoreContentActivity, ArtistActivity or PreBuyActivity through
 * the hosting BaseActivity.
 */
package app.home.cards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.adapter.StoreTrackAdapter;
import app.ui.base.BaseActivity;
import app.ui.Token;
import app.ui.TypedSharedElementCallback;
import app.prefs.Constants;
import app.image.circle.AppUtils;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.DynamicChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.rbt.baseline.activities.ArtistActivity;
import com.vallevel.rbt.baseline.activities.PreBuyActivity;
import com.vallevel.rbt.baseline.activities.StoreContentActivity;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;

public class StoreSectionHolder extends BaseViewHolder implements Token {

    public Context context;
    public StoreTrackAdapter adapter;
    public AppCompatTextView titleView;
    public AppCompatTextView seeAllButton;
    public RecyclerView recyclerView;
    public int itemWidth;
    public int columnCount;
    public ListItem listItem;
    public String sourceTag;
    public String callerSource;
    public LinearLayout parentLayout;
    public FragmentManager fragmentManager;

    public StoreSectionHolder(String callerSource, Context context, View itemView, FragmentManager fragmentManager, boolean isSingleColumn, String sourceTag) {
        super(itemView);
        this.callerSource = callerSource;
        this.context = context;
        this.sourceTag = sourceTag;
        this.fragmentManager = fragmentManager;

        // A single-column request forces 1; otherwise the column count comes from the Activity, so
        // the context passed in must be an Activity.
        this.columnCount = isSingleColumn ? 1 : AppUtils.getColumnCount((Activity) context);
        // A count of 1 or less divides by 2 rather than 1, so single-column items still take about
        // half the screen. For example, on a 1080 width: 1 column gives 1080 / 2 * 0.9 = 486, and
        // 3 columns give 1080 / 3 * 0.9 = 324.
        this.itemWidth = (int) ((AppUtils.getScreenWidth(context) / (this.columnCount <= 1 ? 2 : this.columnCount)) * 0.9);
    }

    @Override
    public void bindListeners() {
        // no-op
    }

    @Override
    public void findViews() {
        // no-op
    }

    @Override
    public void bind(Object object, int position) {
        ListItem item = (ListItem) object;
        // A null item, a null child list or an empty one collapses the whole row with GONE and
        // leaves listItem and the adapter from any earlier bind in place.
        if (item != null && item.getItems() != null && item.getItems().size() > 0) {
            parentLayout.setVisibility(View.VISIBLE);
            listItem = item;
            String title = null;
            // With no parent the title stays null. Parents that are not one of the three chart
            // types are cast to RingBackToneDTO.
            if (listItem.getParent() != null) {
                if (listItem.getParent() instanceof DynamicChartItemDTO) {
                    title = ((DynamicChartItemDTO) listItem.getParent()).getChart_name();
                } else if (listItem.getParent() instanceof ChartItemDTO) {
                    title = ((ChartItemDTO) listItem.getParent()).getChartName();
                } else if (listItem.getParent() instanceof RecommendationDTO) {
                    title = ((RecommendationDTO) listItem.getParent()).getChartName();
                } else {
                    RingBackToneDTO ringbackItem = (RingBackToneDTO) listItem.getParent();
                    // The chart name is preferred; an empty or null chart name falls back to the
                    // tone's plain name.
                    if(!TextUtils.isEmpty(ringbackItem.getChartName())) {
                        title = ringbackItem.getChartName();
                    } else {
                        title = ringbackItem.getName();
                    }
                }
            }

            titleView.setText(title);
            // The adapter gets its own copy of the bulk items rather than the ListItem's list.
            List<RingBackToneDTO> objects = new ArrayList<RingBackToneDTO>(item.getBulkItems());

            // With fewer items than Constants.defaultSize, INVISIBLE hides the button but keeps
            // its space, so the title row keeps its layout.
            if (objects.size() >= Constants.defaultSize) {
                seeAllButton.setVisibility(View.VISIBLE);
                seeAllButton.setOnClickListener(seeAllClickListener);
            } else {
                seeAllButton.setVisibility(View.INVISIBLE);
            }

            // Each bind creates and registers a fresh adapter; refresh() later re-registers only
            // this latest one.
            adapter = new StoreTrackAdapter(callerSource, fragmentManager, objects, itemWidth, columnCount, childClickListener, sourceTag);
            adapter.registerEventBus();

            recyclerView.setHasFixedSize(true);
            // In a HORIZONTAL GridLayoutManager the span count sets the number of rows, so
            // columnCount here stacks that many items vertically and the row scrolls sideways.
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount, GridLayoutManager.HORIZONTAL, false));
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(adapter);
        } else {
            parentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens StoreContentActivity for the whole section. It passes a new ListItem wrapping only the
     * parent, plus the caller source and, for a RingBackToneDTO parent, its child type.
     */
    public View.OnClickListener seeAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // listItem is null until a bind with a non-empty list has run, so taps before that do
            // nothing.
            if (listItem != null) {
                Bundle data = new Bundle();
                data.putSerializable("key:data-item", new ListItem(listItem.getParent()));
                data.putString("key:intent-caller-source", callerSource);
                if (listItem.getParent() instanceof RingBackToneDTO) {
                    RingBackToneDTO itemDTO = (RingBackToneDTO) listItem.getParent();
                    if (itemDTO != null && itemDTO.getChildType() != null) {
                        data.putString("key:intent-content-other", itemDTO.getChildType());
                    }
                }
                ((BaseActivity) context).launchActivityChecked(StoreContentActivity.class, data, false, false);
            }
        }
    };

    /**
     * Routes a tapped tile by its DTO. Tiles with a child type open ArtistActivity only for the
     * three listed shapes; any other child type does nothing. Tiles without a child type go by
     * type: CHART opens StoreContentActivity for that tile, and RINGBACK opens PreBuyActivity for
     * the whole section.
     */
    public TypedSharedElementCallback<RingBackToneDTO> childClickListener = new TypedSharedElementCallback<RingBackToneDTO>() {
        @Override
        public void onItemClick(View target, RingBackToneDTO child, int position, Pair[] transitions) {
            if (child.getChildType() != null) {
                if (child.getChildType().equals("circle_medium") || child.getChildType().equals("vertical_rectangle_medium") || child.getChildType().equals("horizontal_rectangle_small")) {
                    Bundle data = new Bundle();
                    data.putSerializable("key:data-item", new ListItem(child));
                    data.putString("key:intent-caller-source", callerSource);
                    ((BaseActivity) context).launchActivityChecked(ArtistActivity.class, data, false, false);
                }
            } else if (child.getType().equals(APIRequestParameters.EMode.CHART.value())) {
                Bundle data = new Bundle();
                data.putSerializable("key:data-item", new ListItem(child));
                data.putString("key:intent-caller-source", callerSource);
                ((BaseActivity) context).launchActivityChecked(StoreContentActivity.class, data, false, false);
            } else if (child.getType().equals(APIRequestParameters.EMode.RINGBACK.value())) {
                Bundle data = new Bundle();
                data.putSerializable("key:data-list-item", listItem);
                // PreBuyActivity receives the full section list plus the index getBulkPosition
                // derives from the adapter position and the child, rather than the raw adapter
                // position.
                data.putInt("key:data-item-position", listItem.getBulkPosition(position, child));
                // Shared-element transitions are used only when at least one pair was supplied;
                // both paths still put transition-supported as false.
                if (transitions != null && transitions.length >= 1) {
                    data.putBoolean("key:transition-supported", false);
                    data.putString("key:intent-caller-source", callerSource);
                    ((BaseActivity) context).launchActivityWithTransition(PreBuyActivity.class, data, false, false, transitions);
                } else {
                    data.putBoolean("key:transition-supported", false);
                    data.putString("key:intent-caller-source", callerSource);
                    ((BaseActivity) context).launchActivityChecked(PreBuyActivity.class, data, false, false);
                }
            }
        }
    };

    /**
     * Does nothing before the first successful bind, since the adapter is created there.
     */
    public void refresh() {
        if(adapter != null) {
            adapter.registerEventBus();
        }
    }

    /**
     * Looks up the four child views that bind and the listeners depend on; the ids must exist in
     * itemView's layout or the fields stay null.
     */
    @Override
    public void attachView(View itemView) {
        titleView = (AppCompatTextView) itemView.findViewById(R.id.tv_item_title_store_main);
        seeAllButton = (AppCompatTextView) itemView.findViewById(R.id.btn_item_see_all_store_main);
        parentLayout = (LinearLayout) itemView.findViewById(R.id.parent_layout);
        recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view_frag_store_item_child);
    }
}
