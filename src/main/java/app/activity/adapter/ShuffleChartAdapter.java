/*
 * Lists shuffle charts, followed by one footer row. Each chart row shows a title, up to three
 * entries in a nested ShuffleAdapter list and a see-all button. The footer is counted in addition
 * to the items and is shown only while expanded is true. Each chart holder owns a chartItems list
 * that its inner adapter shares, so bind refills that list and then tells the inner adapter to
 * redraw. See all opens MusicShuffleSeeAllActivity with the chart's title and shuffle flags.
 */
package app.activity.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.rbt.activity.pager.BaseRecyclerAdapter;
import app.home.cards.BaseViewHolder;
import app.ui.TypedSharedElementCallback;
import app.ui.base.BaseActivity;

import com.vallevel.rbt.baseline.activities.MusicShuffleSeeAllActivity;
import com.vallevel.rbt.baseline.model.SimpleAdapterItem;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class ShuffleChartAdapter extends BaseRecyclerAdapter<BaseViewHolder, SimpleAdapterItem> {

    /**
     * This adapter does not use it directly. It is passed to every inner ShuffleAdapter.
     */
    public FragmentManager imageRequests;

    /**
     * Read when the footer is bound: true shows the footer, and false hides it with GONE.
     */
    public boolean expanded = false;

    /**
     * Holds the ItemCallback passed as the constructor's listener argument and is given to each
     * inner ShuffleAdapter. The constructor's listener2 argument goes to the base class instead.
     */
    public ItemCallback listener2;

    public ShuffleChartAdapter(final FragmentManager imageRequests,
        final List<SimpleAdapterItem> items, final ItemCallback listener,
        final TypedSharedElementCallback<SimpleAdapterItem> listener2) {
        super(items, listener2);
        this.imageRequests = imageRequests;
        this.listener2 = listener;
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    @Override
    public int getItemCount() {
        // One slot is always added for the footer. For example, 4 charts give a count of 5 with
        // the footer at position 4, and a null list gives 1, the footer alone.
        return items != null ? items.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(final int position) {
        // Only the last position gets type 1 (the footer); every other position is type 0.
        // createItemHolder and bindItem both rely on these two values.
        if (position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public BaseViewHolder createItemHolder(final ViewGroup parent, final int viewType) {
        final View view;
        if (viewType == 1) {
            view = inflater
                .inflate(R.layout.layout_progress_loading_item, parent, false);
            return new LoadingViewHolder(view);
        }
        view = inflater.inflate(R.layout.layout_dynamic_shuffle_chart_view_item, parent, false);
        return new ShuffleChartViewHolder(view);
    }

    @Override
    public void bindItem(final BaseViewHolder item, final int position) {
        // The footer slot has no entry in items, so it is bound with null instead of being read
        // from the list.
        if (getItemViewType(position) == 1) {
            item.bind(null, position);
        } else {
            item.bind(items.get(position), position);
        }
    }

    public class ShuffleChartViewHolder extends BaseViewHolder implements View.OnClickListener {

        public List<Object> chartItems;

        public ShuffleAdapter innerAdapter;

        public AppCompatTextView titleView;

        public AppCompatTextView seeAllButton;

        public RecyclerView chartList;

        public SimpleAdapterItem item;

        public ShuffleChartViewHolder(final View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final Object item, final int position) {
            final SimpleAdapterItem item1 = (SimpleAdapterItem) item;
            // A null item leaves the holder showing its previous content.
            if (item1 != null) {
                this.item = item1;
                titleView.setText(item1.getTitle());
                // The holder is recycled and innerAdapter shares this list, so the previous
                // chart's entries are removed before refilling, and for a chart with none.
                chartItems.clear();
                if (item1.getItems() != null && item1.getItems().size() > 0) {
                    // See all shows only for charts with more than three entries. INVISIBLE keeps
                    // its space in the row.
                    seeAllButton.setVisibility(item1.getItems().size() > 3 ? View.VISIBLE
                        : View.INVISIBLE);
                    if (item1.getItems() != null) {
                        // Only the first three entries are shown in the preview list.
                        for (final Object item2 : item1.getItems()) {
                            chartItems.add(item2);
                            if (chartItems.size() == 3) {
                                break;
                            }
                        }
                    }
                } else {
                    seeAllButton.setVisibility(View.INVISIBLE);
                }

                // The refresh is posted to the inner RecyclerView's message queue, so it runs
                // after this bind call returns.
                chartList.post(new Runnable() {
                    @Override
                    public void run() {
                        innerAdapter.notifyDataSetChanged();
                    }
                });

            }
        }

        @Override
        public void onClick(final View view) {
            if (view.getId() == seeAllButton.getId()) {
                if (item != null) {
                    final Bundle bundle = new Bundle();
                    // Type 2 adds the chart id and marks the chart a system shuffle. Type 1 marks
                    // it not a system shuffle and adds no id. Other types add neither key. The
                    // title is always added.
                    if (item.getItemType() == 2) {
                        bundle.putString("key:data-chart-id", item.getId());
                        bundle.putBoolean("key:is-system-shuffle", true);
                    } else if (item.getItemType() == 1) {
                        bundle.putBoolean("key:is-system-shuffle", false);
                    }
                    // The context must be a BaseActivity, because it is cast to one to launch the
                    // screen.
                    bundle.putString("key:title-extra", item.getTitle());
                    ((BaseActivity) context)
                        .launchActivityChecked(MusicShuffleSeeAllActivity.class, bundle, false,
                            false);
                }
            }
        }

        @Override
        public void attachView(final View itemView) {
            titleView = (AppCompatTextView) itemView.findViewById(R.id.tv_item_title);
            seeAllButton = (AppCompatTextView) itemView.findViewById(R.id.btn_item_see_all);
            chartList = (RecyclerView) itemView
                .findViewById(R.id.recycler_shuffle_chart);
            // The holder handles see-all clicks itself, and no other view in the row gets a
            // listener here.
            seeAllButton.setOnClickListener(this);

        }

        @Override
        public void findViews() {
            // The list is created once per holder and passed to the inner adapter, which keeps
            // reading it across rebinds.
            chartItems = new ArrayList<>();
            innerAdapter = new ShuffleAdapter(imageRequests, chartItems, listener2, null);
        }

        @Override
        public void bindListeners() {
            // The inner list gets a vertical LinearLayoutManager and no item animator.
            chartList.setHasFixedSize(false);
            chartList
                .setLayoutManager(new LinearLayoutManager(context));
            chartList.setItemAnimator(null);
            chartList.setAdapter(innerAdapter);
        }

    }

    public class LoadingViewHolder extends BaseViewHolder {

        public LinearLayout layout;

        public LoadingViewHolder(final View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final Object item, final int position) {
            if (expanded) {
                layout.setVisibility(View.VISIBLE);
            } else {
                layout.setVisibility(View.GONE);
            }
        }

        @Override
        public void attachView(final View itemView) {
            layout = (LinearLayout) itemView.findViewById(R.id.layout_store_item_child);
        }

        @Override
        public void findViews() {
        }

        @Override
        public void bindListeners() {
        }
    }
}
