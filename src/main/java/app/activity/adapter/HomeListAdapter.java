/*
 * Builds the home screen's vertical list: a banner carousel at position 0, section rows backed by
 * StoreSectionHolder, and a loading row after the last item. getItemViewType picks each row's type
 * from its index or from its parent RingBackToneDTO's child type. onCreateViewHolder turns that
 * type back into a child-type string and a player flag, and onBindViewHolder hands each holder its
 * ListItem or null. The banner row adds copies at both ends of its list so the pager can loop, and
 * auto-scroll is a runnable on the shared handler that is cancelled on drag and posted again after
 * each page change. scrollListener asks for more pages near the end and reports top and bottom to
 * the fragment.
 */
package app.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.home.cards.BaseViewHolder;
import app.home.cards.StoreSectionHolder;
import app.prefs.LocaleManager;
import app.image.circle.AppUtils;
import app.ui.home.ShuffleListFragment;
import app.ui.Dismisser;
import app.ui.Holder;
import app.ui.Token;

import com.vallevel.baseline.http.api_action.dtos.BannerDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.baseline.widget.EnhancedWrapContentViewPager;
import com.vallevel.rbt.baseline.widget.pageindicator.PageIndicator;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter implements Token {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; rows 1
     * and 2 use the bare codes 1 and 2, which none of these constants take.
     */
    private static final int VIEW_BANNERS = 0;
    private static final int VIEW_TRACK_HORIZONTAL_RECTANGLE_SMALL = 7;
    private static final int VIEW_TRACK_CIRCLE_MEDIUM = 6;
    private static final int BULK_STORE = 3;
    private static final int VIEW_REST_STORE = 4;
    private static final int VIEW_LOADING = 5;
    private static final int VIEW_TRACK_VERTICAL_RECTANGLE_MEDIUM = 8;
    public Context context;
    public LayoutInflater inflater;
    public String screenName;
    /**
     * Indexed with the adapter position itself, so items.get(p) is the data for row p, and one
     * extra row past the end is the loading row.
     */
    public List<ListItem> items;
    /**
     * Kept by reference; the first multi-banner bind adds wrap copies to this same list.
     */
    public List<BannerDTO> banners;
    public ShuffleListFragment.LoadMoreListener listener;
    public Holder pagerListener;
    /**
     * Static, so the last selected banner page is shared by every adapter instance and survives
     * re-creating the adapter.
     */
    public static int lastBannerPage = -1;
    public ArrayList<RingBackToneDTO> bulkItems;
    /**
     * Set true by scrollListener when a page is requested; nothing in this class sets it back to
     * false, so the owner must clear it before another load can start.
     */
    public boolean loadingMore;
    public FragmentManager requestManager;
    public Handler handler;
    public Runnable autoScrollRunnable;
    /**
     * Created once on the first bind with banners; later binds reuse it and skip the pager setup.
     */
    public BannerPagerAdapter bannerAdapter;
    public BannerViewHolder bannerHolder;
    /**
     * Point to the most recently created banner and section holders, since onCreateViewHolder
     * overwrites them each time, and refreshBanners acts only on those two.
     */
    public StoreSectionHolder listHolder;

    public HomeListAdapter(String screenName, List<ListItem> items, FragmentManager requestManager) {
        this.screenName = screenName;
        this.items = items;
        this.requestManager = requestManager;
        // The handler belongs to the thread that builds the adapter, and the auto-scroll runnable
        // runs there.
        handler = new Handler();
    }

    /**
     * Replaces the contents of the list passed to the constructor rather than the reference, so
     * whoever shares that list sees the change; no change notification is sent here.
     */
    public void setItems(List<ListItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setBanners(List<BannerDTO> banners) {
        this.banners = banners;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Every holder made by onCreateViewHolder extends BaseViewHolder, so this cast holds for
        // rows from this adapter.
        BaseViewHolder baseViewHolder = (BaseViewHolder) holder;

        if (getItemViewType(position) == VIEW_LOADING)
            baseViewHolder.bind(null, position);
        else if (getItemViewType(position) == VIEW_BANNERS)
            baseViewHolder.bind(null, position);
        else if (getItemViewType(position) == BULK_STORE) {
            // The bulk row gets a parent ListItem wrapping bulkItems only when there are at least
            // two; with null, empty or a single bulk item, or a holder not yet at a valid
            // position, it is bound with null.
            if (bulkItems != null) {
                if (bulkItems.size() > 1) {
                    ListItem parent = new ListItem(null, bulkItems);
                    parent.setBulkItems(bulkItems);
                    if (baseViewHolder.getAdapterPosition() >= 0) {
                        baseViewHolder.bind(parent, position);
                    } else {
                        baseViewHolder.bind(null, position);
                    }
                } else {
                    baseViewHolder.bind(null, position);
                }
            } else {
                baseViewHolder.bind(null, position);
            }
        } else {
            // Items are fetched by adapter position; any exception here, such as a list shorter
            // than the row count, falls back to binding null instead of crashing the bind.
            try {
                ListItem item = items.get(position);
                if (item != null && baseViewHolder.getAdapterPosition() >= 0) {
                    baseViewHolder.bind(item, position);
                } else {
                    baseViewHolder.bind(null, position);
                }

                // Section holders also get a caller source from the screen name and the item's
                // parent, passed on to their inner adapter when it exists.
                if (baseViewHolder instanceof StoreSectionHolder && item != null) {
                    ((StoreSectionHolder) baseViewHolder).callerSource = AppUtils.resolveStoreName(screenName, item.getParent());

                    if (((StoreSectionHolder) baseViewHolder).adapter != null)
                        ((StoreSectionHolder) baseViewHolder).adapter.setStoreName(((StoreSectionHolder) baseViewHolder).callerSource);
                }

            } catch (Exception e) {
                baseViewHolder.bind(null, position);
            }
        }
    }

    public int getBannerCount() {
        if (banners == null)
            return 0;
        return banners.size();
    }

    /**
     * Re-registers the latest section adapter's event bus and restarts banner auto-scroll, for
     * example when the screen becomes visible again.
     */
    public void refreshBanners() {
        if (listHolder != null && listHolder.adapter != null) {
            listHolder.adapter.registerEventBus();
        }

        if (bannerHolder != null) {
            bannerHolder.startAutoScroll();
        }
    }

    /**
     * Cancels only the pending auto-scroll post; a runnable that has already run is not undone.
     */
    public void stopAutoScroll() {
        if (handler != null && autoScrollRunnable != null) {
            handler.removeCallbacks(autoScrollRunnable);
        }
    }


    @Override
    public int getItemCount() {
        // One row more than the item count for the trailing loading row; with null items the list
        // shows only that row.
        return items != null ? items.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {

        // The loading check comes first, so with an empty items list position 0 is the loading
        // row, not the banner row.
        if (position == getItemCount() - 1) {
            return VIEW_LOADING;
        } else if (position == 0) {
            return VIEW_BANNERS;
        } else if (position == 1) {
            // the second and third rows have view types of their own
            return 1;
        } else if (position == 2) {
            return 2;
        }else if (position == 3) {
            return BULK_STORE;
        }
        else {
            // From position 4 on, the parent RingBackToneDTO's child type picks the track layout,
            // for example circle_medium gives VIEW_TRACK_CIRCLE_MEDIUM (6).
            ListItem item = items.get(position);
            if (item != null && item.getParent() != null) {
                RingBackToneDTO tune = (RingBackToneDTO) item.getParent();
                if (tune.getChildType() != null && tune.getChildType().equals("circle_medium")) {
                    return VIEW_TRACK_CIRCLE_MEDIUM;
                } else if (tune.getChildType() != null && tune.getChildType().equals("vertical_rectangle_medium")) {
                    return VIEW_TRACK_VERTICAL_RECTANGLE_MEDIUM;
                } else if (tune.getChildType() != null && tune.getChildType().equals("horizontal_rectangle_small")) {
                    return VIEW_TRACK_HORIZONTAL_RECTANGLE_SMALL;
                }
            }
        }

        // Items without a parent, or with an unknown or null child type, use the generic store
        // row.
        return VIEW_REST_STORE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The inflater and context come from the first parent seen and are reused for every later
        // holder, including banner margins and locale lookups.
        if (inflater == null) {
            this.context = parent.getContext();
            inflater = LayoutInflater.from(parent.getContext());
        }

        BaseViewHolder baseViewHolder = null;

        if (viewType == VIEW_BANNERS) {
            bannerHolder = new BannerViewHolder(inflater.inflate(R.layout.banner_parent_layout, parent, false));
            baseViewHolder = bannerHolder;
        }
        else if (viewType == VIEW_LOADING) {
            baseViewHolder = new ProgressViewHolder(inflater.inflate(R.layout.layout_progress_loading_item, parent, false));
        } else {
            // Maps the track view types back to the child-type strings used in getItemViewType;
            // other types leave childType null.
            String childType = null;
            if (viewType == VIEW_TRACK_CIRCLE_MEDIUM) {
                childType = "circle_medium";
            } else if (viewType == VIEW_TRACK_HORIZONTAL_RECTANGLE_SMALL) {
                childType = "horizontal_rectangle_small";
            } else if (viewType == VIEW_TRACK_VERTICAL_RECTANGLE_MEDIUM) {
                childType = "vertical_rectangle_medium";
            }

            boolean playerEnable = false;

            // Player controls are enabled for track rows, the bulk row and rows 1 and 2, but not
            // for the generic store row (VIEW_REST_STORE).
            if (viewType == VIEW_TRACK_CIRCLE_MEDIUM || viewType == VIEW_TRACK_HORIZONTAL_RECTANGLE_SMALL || viewType == VIEW_TRACK_VERTICAL_RECTANGLE_MEDIUM || viewType == BULK_STORE
                    || viewType == 1 || viewType == 2) {
                playerEnable = true;
            }

            // Every type other than banners and loading, including rows 1 and 2 and the bulk row,
            // shares the same StoreSectionHolder layout and differs only by childType and
            // playerEnable.
            listHolder = new StoreSectionHolder(screenName, context, inflater.inflate(R.layout.layout_simple_recycler_view, parent, false), requestManager, playerEnable, childType);
            listHolder.refresh();
            baseViewHolder = listHolder;
        }
        return baseViewHolder;
    }

    /**
     * Shows the banner carousel; it is inner to the adapter, so it reads and sets the adapter's
     * banners, bannerAdapter, handler and autoScrollRunnable.
     */
    public class BannerViewHolder extends BaseViewHolder implements View.OnClickListener {

        public RelativeLayout layout;
        public EnhancedWrapContentViewPager viewPager;
        public PageIndicator indicator;

        public BannerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void findViews() {

        }

        @Override
        public void attachView(View view) {

            new LocaleManager(context);
            layout = (RelativeLayout) view.findViewById(R.id.banner_viewpager_layout);
            viewPager = (EnhancedWrapContentViewPager) view.findViewById(R.id.banner_viewpager);
            indicator = (PageIndicator) view.findViewById(R.id.indicator_banner_home_store);

            // Half the child margin is used as side padding and twice that as negative page
            // margin: with a 16px dimension, padding is 8px each side and the page margin is
            // -16px, and with clipping off, neighbouring pages can draw into the padding.
            int margin = (int) context.getResources().getDimension(R.dimen.track_child_item_margin) / 2;
            viewPager.setPaddingRelative(margin, 0, margin, 0);
            viewPager.setPageMargin(-(margin * 2));
            viewPager.setClipToPadding(false);
            viewPager.setClipChildren(false);
            viewPager.refreshLayout();
        }

        @Override
        public void bindListeners() {
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public void bind(Object object, int position) {

            // With no banners the whole carousel is hidden, and nothing below runs.
            if (banners == null || banners.size() == 0) {
                layout.setVisibility(View.GONE);
                return;
            }

            // Setup runs only on the first bind with banners; later binds only make the layout
            // visible, so changes to banners after that do not rebuild the pager.
            if (bannerAdapter == null) {
                int index;

                // A single banner gets no wrap copies, no page listener and no auto-scroll, since
                // startAutoScroll needs more than one banner.
                if (banners.size() == 1) {
                    bannerAdapter = new BannerPagerAdapter("Banner store", requestManager, banners);
                    viewPager.setAdapter(bannerAdapter);
                    indicator.attachToPager(viewPager);
                    index = 0;
                } else {

                    // The start index is taken before the copies are added: with three banners,
                    // Arabic starts at 3, the last real banner once padded, and other locales
                    // start at 1, the first real one.
                    String lang = AppUtils.getDesiredApiLocale(context);
                    if (lang != null && lang.contains("ar"))
                        index = banners.size();
                    else
                        index = 1;

                    // copies at both ends let the pager wrap around
                    banners.add(banners.get(0));
                    // With [A,B,C], adding A at the end gives [A,B,C,A], and inserting the item at
                    // size-2 (C) at the front gives [C,A,B,C,A].
                    banners.add(0, banners.get(banners.size() - 2));
                    bannerAdapter = new BannerPagerAdapter("Banner store", requestManager, banners);
                    // Set before the adapter: with an adapter it adds the pages' fragments at once, and a row
                    // bound before it is attached has no container for them yet.
                    viewPager.setOffscreenPageLimit(banners.size() + 1);
                    viewPager.setAdapter(bannerAdapter);

                    // The visible dot count is half the padded list, kept within 5 to 9 and made
                    // odd: 5 padded banners give 2, raised to 5; 12 give 6, bumped to 7; 20 give
                    // 10, capped at 9.
                    int size = banners.size() / 2;
                    if (size < 5)
                        size = 5;
                    if (size > 9)
                        size = 9;

                    if (size % 2 == 0)
                        size += 1;

                    indicator.setVisibleDotCount(size);
                    indicator.attachToPager(viewPager);
                    indicator.setLooped(true);

                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Each newly selected page restarts the 3-second timer, which keeps
                            // auto-scroll going: the runnable posts only once, and the page change
                            // it causes schedules the next one.
                            if (position != lastBannerPage) {
                                lastBannerPage = position;
                                startAutoScroll();
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            // A user drag cancels the pending auto-scroll; it starts again once
                            // the pager settles.
                            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                                stopAutoScroll();
                            } else if (state == ViewPager.SCROLL_STATE_IDLE) {

                                // on a copy at either end, jump to the matching real banner
                                int currentIndex = viewPager.getCurrentItem();
                                // With [C,A,B,C,A], settling on index 0 jumps to 3, the real C,
                                // and settling on index 4 jumps to 1, the real A; the jump has no
                                // animation.
                                int size = banners.size();
                                if (currentIndex == 0)
                                    viewPager.setCurrentItem(size - 2, false);
                                else if (currentIndex == size - 1)
                                    viewPager.setCurrentItem(1, false);

                                startAutoScroll();
                            }
                        }
                    });
                }
                // Shown and positioned on the start index without animation before the first
                // auto-scroll is posted.
                layout.setVisibility(View.VISIBLE);
                viewPager.setCurrentItem(index, false);
                startAutoScroll();
            }

            layout.setVisibility(View.VISIBLE);
        }

        /**
         * Always cancels the previous post first, so at most one auto-scroll runnable is pending
         * at a time.
         */
        public void startAutoScroll() {

            stopAutoScroll();

            // Needs an attached layout and at least two banners; the handler is recreated if it
            // was cleared.
            if (layout != null && banners != null && banners.size() > 1) {
                if (handler == null)
                    handler = new Handler();

                // Each run moves one page and does not post itself again; the page-change listener
                // schedules the next run.
                autoScrollRunnable = () -> {
                    if (viewPager != null && banners != null) {
                        int index = viewPager.getCurrentItem();
                        String lang = AppUtils.getDesiredApiLocale(context);
                        if (lang != null && lang.contains("ar"))
                            viewPager.setCurrentItem(index > 0 ? index - 1 : banners.size(), true);
                        else
                            viewPager.setCurrentItem(index < banners.size() - 1 ? index + 1 : 0, true);
                    }
                };
                // Auto-scroll fires 3000 ms after the last page change or settle.
                handler.postDelayed(autoScrollRunnable, 3000);
            }
        }

    }

    /**
     * The trailing loading row; its spinner shows only while the adapter's loadingMore flag is set
     * at bind time.
     */
    public class ProgressViewHolder extends BaseViewHolder implements View.OnClickListener {

        public ContentLoadingProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);

        }

        @Override
        public void findViews() {

        }

        @Override
        public void attachView(View view) {
            progressBar = view.findViewById(R.id.progress_bar);
        }

        @Override
        public void bindListeners() {
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public void bind(Object object, int position) {

            if (loadingMore) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Attach this to the RecyclerView; it drives both paging and the fragment's top and bottom
     * callbacks.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {


            // Load-more is checked only on downward scrolls, and only with grid or linear layout
            // managers, since only those report the last visible position.
            if (dy > 0) {
                if (listener != null) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        int count = layoutManager.getItemCount();
                        int position = 0;
                        boolean enable = false;
                        if (layoutManager instanceof GridLayoutManager) {
                            position = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                            enable = true;
                        } else if (layoutManager instanceof LinearLayoutManager) {
                            position = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                            enable = true;
                        }

                        if (enable) {

                            // close to the end: ask for the next page
                            if (!loadingMore) {
                                // Asks for more when the last visible row is within two of the
                                // end: with 20 rows and row 18 visible, 20 <= 20 triggers it, and
                                // loadingMore blocks repeats until it is cleared.
                                if (count <= position + 2) {
                                    loadingMore = true;
                                    listener.onLoadMore();
                                }
                            }
                        }
                    }
                }
            }

            // pagerListener is assumed to be a ShuffleListFragment.Callback; at the very top the
            // fragment gets onTop, and at the very bottom onBottom.
            if (pagerListener != null) {
                if (!recyclerView.canScrollVertically(-1) && ((ShuffleListFragment.Callback) pagerListener).getFragment().scrollCallback != null) {
                    ((ShuffleListFragment.Callback) pagerListener).getFragment().scrollCallback.onTop();
                } else if (!recyclerView.canScrollVertically(1) && ((ShuffleListFragment.Callback) pagerListener).getFragment().scrollCallback != null) {
                    ((ShuffleListFragment.Callback) pagerListener).getFragment().scrollCallback.onBottom();
                }

                // Direction also reports: scrolling up sends onTop and down sends onBottom, so a
                // single scroll event can send both an edge call and a direction call.
                if (dy < 0 && ((ShuffleListFragment.Callback) pagerListener).getFragment().scrollCallback != null) {
                    ((ShuffleListFragment.Callback) pagerListener).getFragment().scrollCallback.onTop();
                } else if (dy > 0 && ((ShuffleListFragment.Callback) pagerListener).getFragment().scrollCallback != null) {
                    ((ShuffleListFragment.Callback) pagerListener).getFragment().scrollCallback.onBottom();
                }
            }
        }
    };
}
