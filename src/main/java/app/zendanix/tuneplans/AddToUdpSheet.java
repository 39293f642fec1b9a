/*
 * Shows the user's own playlists in a paged list and adds the given ring back tone to whichever
 * playlist is picked. loadNextPage asks the connector for a page, and UdpPlaylistCallback appends
 * the results. A null entry at the end of udpAssets stands for the loading row until
 * removeLoadingItemAt drops it. Tapping a row runs loadAssetCount, which fetches the playlist's
 * current count and passes it to addAsset; the outcome goes to listener as bind with the tone on
 * success, or update when the create button is pressed. udpAssets must already exist when initView
 * runs, since it hands the list to the adapter and starts the first load.
 */
package app.zendanix.tuneplans;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.adapter.UdpAssetAdapter;
import app.net.callback.ResultCallback;
import app.ui.base3.BaseFragment;
import app.ui.Binder;
import app.ui.TypedSharedElementCallback;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpAssetDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpDetailDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;

public class AddToUdpSheet extends BaseFragment {
    /**
     * Total playlist count reported by the server. It stays -1 until the first page arrives, and
     * that value lets the load-more check keep fetching.
     */
    public int totalCount = -1;
    /**
     * Playlist id to pick automatically once it appears in a loaded page; null or empty turns this
     * off.
     */
    public String targetUdpId;
    /**
     * Sent as the page argument of each fetch, but UdpPlaylistCallback advances it by the number
     * of items received, so it works as an item offset: after two pages of 10 it is 20.
     */
    public int currentPage = 0;
    public RingBackToneDTO ringBackTone;
    public Binder<BaseFragment, RingBackToneDTO> listener;
    /**
     * Loaded playlists in display order; a null last entry is the loading row, not a playlist.
     */
    public List<UdpAssetDTO> udpAssets;
    public RecyclerView recyclerView;
    public UdpAssetAdapter adapter;
    public AppCompatTextView titleView;
    public AppCompatTextView udpCreateButton;
    public AppCompatTextView loadingText;
    public ViewGroup loadingContainer;
    public ContentLoadingProgressBar progressBar;
    public AppCompatButton retryButton;
    /**
     * With a listener set, the create button is handed to it and nothing else runs; the retry
     * button reloads from the current offset.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == udpCreateButton.getId()) {
                if (listener != null) {
                    listener.update(AddToUdpSheet.this, "key:create_udp");
                    return;
                }
            }
            if (id == retryButton.getId()) {
                loadNextPage();
            }
        }
    };
    /**
     * Choosing a playlist row starts the count lookup and the add for that playlist.
     */
    public TypedSharedElementCallback<UdpAssetDTO> itemCallback = (v, item, position, extra) -> {
        loadAssetCount(item);
    };

    public static String getTargetUdpId(AddToUdpSheet owner) {
        return owner.targetUdpId;
    }

    /**
     * Reports through the single-argument bind that nothing could be shown; does nothing without a
     * listener.
     */
    public static void notifyFinished(AddToUdpSheet owner) {
        Binder<BaseFragment, RingBackToneDTO> listener = owner.listener;
        if (listener != null) {
            listener.bind(owner);
        }
    }

    public static void removeLoadingItem(AddToUdpSheet owner) {
        owner.removeLoadingItemAt();
    }

    public static void addAsset(AddToUdpSheet owner, UdpAssetDTO selectedAsset, int count) {
        owner.addAsset(selectedAsset, count);
    }

    /**
     * Packs the tone and the optional target playlist id into the arguments, which initArguments
     * reads back under the same keys.
     */
    public static AddToUdpSheet newInstance(RingBackToneDTO ringBackTone, String udpId) {
        AddToUdpSheet f = new AddToUdpSheet();
        Bundle b = new Bundle();
        b.putSerializable("key:data-item", ringBackTone);
        b.putString("key:data-1", udpId);
        f.setArguments(b);
        return f;
    }

    @Override
    public void initArguments(Bundle arguments) {
        if (arguments != null) {
            ringBackTone = (RingBackToneDTO) arguments.getSerializable("key:data-item");
            targetUdpId = arguments.getString("key:data-1", null);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_rbt_to_udp_child_bs;
    }

    @Override
    public void bindViews(View view) {
        udpCreateButton = view.findViewById(R.id.tv_add_to_udp_create);
        titleView = view.findViewById(R.id.tv_title_add_to_udp);
        recyclerView = view.findViewById(R.id.rv_add_to_udp);
        loadingContainer = view.findViewById(R.id.container_loading);
        progressBar = view.findViewById(R.id.progress_bar_loading);
        loadingText = view.findViewById(R.id.tv_loading);
        retryButton = view.findViewById(R.id.btn_retry_loading);

        udpCreateButton.setOnClickListener(clickListener);
        retryButton.setOnClickListener(clickListener);
    }

    @Override
    public void initView(View view) {
        showLoadingState();
        adapter = new UdpAssetAdapter(udpAssets, itemCallback);
        if (adapter != null) {
            recyclerView.setHasFixedSize(false);
            recyclerView.setLayoutManager(new LinearLayoutManager(attachedContext));
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(adapter);
            // Fires from the adapter's scroll listener and fetches again while the total is
            // unknown or the list is shorter than it: 20 of 25 loads more, 25 of 25 stops.
            adapter.loadMoreListener = () -> {
                // -1 means the total is not known yet
                if (totalCount == -1 || (udpAssets.size() < totalCount)) {
                    loadNextPage();
                }
            };
            recyclerView.addOnScrollListener(adapter.scrollListener);
        }
        // First fetch; with the list still empty it shows the full-sheet spinner instead of a
        // loading row.
        loadNextPage();
    }

    @Override
    public void initData() {
        udpAssets = new ArrayList<>();
    }

    @Override
    public String createPageTag() {
        return AddToUdpSheet.class.getSimpleName();
    }

    /**
     * Drops the last entry only when it is the null loading row, so calling it when no row was
     * added leaves real playlists alone; an empty list is a no-op. The adapter notice is posted to
     * the RecyclerView so it runs after any layout or scroll pass in progress.
     */
    public final void removeLoadingItemAt() {
        try {
            if (udpAssets.size() < 1) return;
            final int position = udpAssets.size() - 1;
            UdpAssetDTO item = udpAssets.get(position);
            if (item == null) {
                udpAssets.remove(position);
                recyclerView.post(() -> {
                    adapter
                            .notifyItemRangeRemoved(position, 1);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void loadNextPage() {
        try {
            // With nothing shown yet, the whole sheet switches to the spinner; otherwise a loading
            // row is appended and scrolled into view.
            if (udpAssets.size() < 1) {
                showLoadingState();
            } else {
                try {
                    // a null item shows the loading row at the end of the list
                    udpAssets.add(null);
                    final int position = udpAssets.size() - 1;
                    recyclerView.post(() -> {
                        adapter
                                .notifyItemRangeInserted(position, 1);
                    });
                    recyclerView.scrollToPosition(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The reply arrives in UdpPlaylistCallback, which removes the loading row and clears
            // hasTriggeredLoadMore.
            BaselineApplication.instance.getConnector().fetchUserPlaylists(currentPage, new UdpPlaylistCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
            // If the request could not be started, undo the loading row and clear the adapter flag
            // so scrolling can trigger another load.
            removeLoadingItemAt();
            adapter.hasTriggeredLoadMore = false;
        }
    }

    public final void showLoadingState() {
        // Views are only touched while the fragment is attached, so a detached sheet skips the
        // change.
        if (!isAdded()) return;

        titleView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        loadingContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
    }

    /**
     * Sends the chosen playlist's id, name and current count together with the tone's id, name,
     * language and image. On success the listener gets the two-argument bind with the tone; on
     * failure the list comes back so another playlist can be picked.
     */
    public final void addAsset(UdpAssetDTO selectedAsset, int count) {
        BaselineApplication.instance.getConnector().addContentToUdp(selectedAsset.getId(), selectedAsset.getName(), count, ringBackTone.getId(), ringBackTone.getTrackName(),
                ringBackTone.getLanguage(), ringBackTone.getPrimaryImage(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        String sid = (String) result;
                        if (isAdded()) {
                            showSnackBar(AppSnackBar.Type.SUCCESS, getString(R.string.added_to_shuffle_msg, selectedAsset.getName()));
                            if (listener != null) {
                                listener.bind(AddToUdpSheet.this, ringBackTone);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        if (!isAdded()) return;

                        showSecondSnackBar(AppSnackBar.Type.FAILURE, error);
                        showContent(AddToUdpSheet.this);
                    }
                });
    }

    public AddToUdpSheet setListener(Binder<BaseFragment, RingBackToneDTO> listener) {
        this.listener = listener;
        return this;
    }

    public static void showContent(AddToUdpSheet owner) {
        if (owner.isAdded()) {
            owner.titleView.setVisibility(View.VISIBLE);
            owner.recyclerView.setVisibility(View.VISIBLE);
            owner.loadingContainer.setVisibility(View.GONE);
        }
    }

    public static void showError(AddToUdpSheet owner, String error) {
        if (owner.isAdded()) {
            owner.titleView.setVisibility(View.GONE);
            owner.recyclerView.setVisibility(View.GONE);
            owner.loadingContainer.setVisibility(View.VISIBLE);
            owner.progressBar.setVisibility(View.GONE);
            owner.loadingText.setText(error);
            owner.loadingText.setVisibility(View.VISIBLE);
            owner.retryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a progress message for the chosen playlist, then fetches its detail to learn how many
     * items it holds. When the detail call fails, the count from the list item is parsed instead,
     * so the add still goes ahead. Both paths stop if the sheet is no longer attached, and nothing
     * happens when the tone or the playlist is null.
     */
    public final void loadAssetCount(UdpAssetDTO selectedAsset) {
        if (ringBackTone == null || selectedAsset == null) return;
        String process = getString(R.string.add_to_udp_process_msg, selectedAsset.getName());
        if (isAdded()) {
            titleView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            loadingContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            loadingText.setText(process);
        }
        BaselineApplication.instance.getConnector().fetchUdpDetail(selectedAsset.getId(), new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                UdpDetailDTO response = (UdpDetailDTO) result;
                if (isAdded()) {
                    AddToUdpSheet.addAsset(AddToUdpSheet.this, selectedAsset, response.getCount());
                }
            }

            @Override
            public void onFailure(String error) {
                if (!isAdded()) return;
                int count = Integer.parseInt(selectedAsset.getCount());
                AddToUdpSheet.addAsset(AddToUdpSheet.this, selectedAsset, count);
            }
        });
    }
}
