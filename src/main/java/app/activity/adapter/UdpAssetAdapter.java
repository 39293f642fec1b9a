/*
 * Shows a paged list of UDP assets in a RecyclerView. A null entry in assets stands for a loading
 * row at the end. The public scrollListener watches downward scrolls and, once the last visible
 * item is within two of the end, calls loadMoreListener.dismiss() to ask for the next page.
 * hasTriggeredLoadMore then stops further requests, and nothing in this class clears it again.
 * Asset rows pass taps to clickListener with the tapped asset and its position.
 */
package app.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.cards.BaseViewHolder;
import app.ui.Dismisser;
import app.ui.TypedSharedElementCallback;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.udp.UdpAssetDTO;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.du.R;

import java.util.List;

public class UdpAssetAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    /**
     * Set after the first load-more request. Nothing here resets it, so later pages need it
     * cleared from outside.
     */
    public boolean hasTriggeredLoadMore;

    /**
     * dismiss() on this object is used as the load-more signal. When it is null, scrolling never
     * triggers a load.
     */
    public Dismisser loadMoreListener;

    /**
     * A null element marks the loading row. The same list is read for counting, view types,
     * binding and clicks.
     */
    public List<UdpAssetDTO> assets;

    public TypedSharedElementCallback<UdpAssetDTO> clickListener;

    public UdpAssetAdapter(List<UdpAssetDTO> assets, TypedSharedElementCallback<UdpAssetDTO> clickListener) {
        this.assets = assets;
        this.clickListener = clickListener;
    }


    /**
     * The adapter does not attach this listener itself. It acts only when the layout manager is a
     * GridLayoutManager or a LinearLayoutManager.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Upward scrolls and layout passes with dy of 0 are ignored.
            if (dy > 0) {

                if (loadMoreListener != null) {

                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                    if (layoutManager != null) {
                        int totalItemCount = layoutManager.getItemCount();

                        int lastVisibleItem = 0;
                        boolean valid = false;

                        // Any other layout manager leaves valid false, so no page is requested.
                        if (layoutManager instanceof GridLayoutManager) {
                            lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                            valid = true;
                        } else if (layoutManager instanceof LinearLayoutManager) {
                            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                            valid = true;
                        }

                        if (valid) {

                            // request the next page once the end of the list is near
                            if (!hasTriggeredLoadMore && (totalItemCount <= (lastVisibleItem + 2))) {
                                loadMoreListener.dismiss();
                                hasTriggeredLoadMore = true;
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public int getItemCount() {
        // A null list shows no rows rather than failing.
        return assets == null ? 0 : assets.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;
        UdpAssetDTO UdpAssetDTO = assets.get(position);
        viewHolder.bind(UdpAssetDTO, position);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = assets.get(position);
        // Type 1 is a real asset and type 0 is the null loading placeholder. onCreateViewHolder
        // relies on this mapping.
        return item != null ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // The inflater is created from the first parent's context and reused for every later row.
        if (inflater == null) {
            parent.getContext();
            inflater = LayoutInflater.from(parent.getContext());
        }

        return i == 1 ? new AssetViewHolder(inflater.inflate(R.layout.layout_add_to_udp_item, parent, false))
                : new LoadingViewHolder(inflater.inflate(R.layout.layout_progress_loading_item, parent, false));
    }


    public class AssetViewHolder extends BaseViewHolder implements View.OnClickListener {
        public LinearLayout container;
        public AppCompatImageView preview;
        public AppCompatTextView moodTitle, trackTitle;

        public AssetViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void attachView(View view) {
            container = view.findViewById(R.id.layout_music_shuffle_item_child);
            preview = view.findViewById(R.id.iv_preview_music_shuffle_item_child);
            moodTitle = view.findViewById(R.id.tv_mood_title_music_shuffle_item_child);
            trackTitle = view.findViewById(R.id.tv_track_title_music_shuffle_item_child);

            // The whole container is the tap target. findViews and bindListeners are left empty
            // because attachView does all the wiring.
            container.setOnClickListener(this);
        }

        @Override
        public void findViews() {

        }

        @Override
        public void bindListeners() {

        }

        @Override
        public void bind(Object object, int position) {
            // The mood title is always hidden for these assets, and extra_info is used as the
            // album-art source at the standard icon size.
            UdpAssetDTO assetDTO = (UdpAssetDTO) object;
            moodTitle.setVisibility(View.GONE);
            trackTitle.setText(assetDTO.getName());
            String image = assetDTO.getExtra_info();
            AppUtils.loadAlbumArt(preview, image, AppConstant.iconSize);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() is negative while the holder has no position, such as during
            // removal, so such taps are dropped.
            if (clickListener != null && getAdapterPosition() >= 0) {
                clickListener.onItemClick(view, assets.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }


    /**
     * Placeholder row for a null entry. Every hook is empty, so binding ignores the null object
     * and taps do nothing.
     */
    public class LoadingViewHolder extends BaseViewHolder implements View.OnClickListener {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object object, int position) {

        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public void attachView(View view) {

        }

        @Override
        public void findViews() {

        }

        @Override
        public void bindListeners() {

        }
    }
}
