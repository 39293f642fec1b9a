/*
 * Shows a list of shuffle items loaded through one of three connector requests, chosen by chartId
 * and systemShuffle. items backs the adapter, itemCount is the offset sent with paged requests,
 * and totalItemCount is the server total, or -1 while unknown. With load-more enabled, loadMore
 * appends a null placeholder row before fetching, and the result handlers remove it. onStart
 * clears the list and reloads whenever the fragment starts. The result helpers then switch between
 * the list and the loading/error panel.
 */
package app.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.circle.AppUtils;
import app.activity.adapter.ShuffleAdapter;
import app.image.circle.AppState;
import app.net.callback.ResultCallback;
import app.ui.base3.BaseFragment;

import com.vallevel.baseline.http.api_action.dtos.DynamicChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.ListOfUserDefinedPlaylistDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpAssetDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpDetailDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.exception.IllegalFragmentBindingException;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;

public class ShuffleFragment extends BaseFragment {
  /**
   * Selects the request loadItems makes; null or empty means no chart-specific request.
   */
  public String chartId;
  /**
   * Source of the initial entries; initData replaces a null value with new ListItem(null).
   */
  public ListItem listItem;

  public List<Object> items;
  public ShuffleAdapter adapter;

  public boolean loadMoreSupported;
  public boolean systemShuffle;
  /**
   * Offset passed to fetchUserPlaylists and fetchDynamicItems; it grows by the number of rows each
   * page adds.
   */
  public int itemCount = 0;
  /**
   * -1 until a response sets it, and the load-more guard treats -1 as meaning more rows may
   * follow.
   */
  public int totalItemCount = -1;

  public RecyclerView recyclerView;
  public ViewGroup loadingContainer;
  public ContentLoadingProgressBar progressBar;
  public AppCompatTextView loadingText;
  public AppCompatButton retryButton;

  /**
   * Retry repeats loadItems at the current offset rather than resetting the list.
   */
  public View.OnClickListener retryClickListener = view -> loadItems();

  public ShuffleFragment() {
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_shuffle;
  }

  @Override public String createPageTag() {
    return ShuffleFragment.class.getSimpleName();
  }

  @Override public void initArguments(@Nullable Bundle args) {
    if (args != null) {
      // Missing keys default to false and null, so a fragment given no arguments takes the
      // user-playlist path.
      loadMoreSupported = args.getBoolean("key:load-more-supported", false);
      systemShuffle = args.getBoolean("key:is-system-shuffle", false);
      chartId = args.getString("key:data-chart-id", null);
    }
  }

  @Override public void bindViews(@NonNull View rootView) {
    recyclerView = rootView.findViewById(R.id.recycler_shuffle);
    loadingContainer = rootView.findViewById(R.id.container_loading);
    progressBar = rootView.findViewById(R.id.progress_bar_loading);
    loadingText = rootView.findViewById(R.id.tv_loading);
    retryButton = rootView.findViewById(R.id.btn_retry_loading);

    retryButton.setOnClickListener(retryClickListener);
  }

  @Override public void initData() {
    if (listItem == null) {
      listItem = new ListItem(null);
    }

    // A system shuffle starts with a copy of the listItem entries, and any other mode starts
    // empty. itemCount is taken from listItem in both cases.
    if (systemShuffle) {
      items = new ArrayList<>(listItem.getItems());
    } else {
      items = new ArrayList<>();
    }

    itemCount = listItem.getItems().size();
  }

  @Override public void initView(View rootView) {
    if (items != null) {
      // The adapter receives reload as its callback for a full refresh.
      adapter = new ShuffleAdapter(getChildFragmentManager(), items, this::reload, null);
      adapter.registerBus();
      if (adapter != null) {
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(attachedContext));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        // ADD the loadmore listener
        if (loadMoreSupported) {
          adapter.setLoadMoreListener(recyclerView, () -> {
            // Paging stops once the list reaches the total; for example, with a total of 25 and 25
            // rows nothing is fetched, while a total of -1 always fetches.
            if (totalItemCount == -1 || items.size() < totalItemCount) {
              loadMore();
            }
          });
        }
      }
    }
  }

  /**
   * The host context must implement ItemBinder, otherwise attaching throws
   * IllegalFragmentBindingException; the result of the cast itself is not used.
   */
  @Override public void onAttach(@NonNull Context context) {
    super.onAttach(context);

    try {
      // the host has to implement the binder callback
      ItemBinder binder = (ItemBinder) context;
    } catch (final ClassCastException e) {
      getPageTag();
      e.getMessage();
      AppState.ensureInstance();
      throw new IllegalFragmentBindingException("Must implement AdapterInternalCallback");
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (adapter != null) {
      adapter.registerBus();
    }

    // Each start discards the rows already shown and resets both counters, so content is fetched
    // again from offset zero.
    if (items != null && items.size() > 0) {
      items.clear();
      itemCount = 0;
      totalItemCount = -1;
      recyclerView.post(() -> adapter.notifyDataSetChanged());
    }

    // Load-more fragments go through loadMore so the placeholder row is added first; other
    // fragments call loadItems directly.
    if (items.size() < 1 && loadMoreSupported) {
      loadMore();
    } else if (items.size() < 1) {
      loadItems();
    } else {
      showContent();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (adapter != null) {
      adapter.unregisterBus();
    }
  }

  public final void loadItems() {
    // The full-screen spinner appears only while the list is empty; later pages rely on the
    // placeholder row instead.
    if (items.size() < 1) {
      recyclerView.setVisibility(View.GONE);
      loadingContainer.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.VISIBLE);
      loadingText.setVisibility(View.GONE);
      retryButton.setVisibility(View.GONE);
    }

    // With no chartId, a system shuffle has nothing to request and shows the connector's generic
    // error text, while a user shuffle fetches a page of its playlists.
    if (TextUtils.isEmpty(chartId)) {
      if (systemShuffle) {
        String message = AppUtils.getErrorText(BaselineApplication.instance.getConnector().appContext, (ErrorResponse) null);
        if (isAdded()) {
          showResultError(ShuffleFragment.this, message);
        }
      } else {
        BaselineApplication.instance.getConnector().fetchUserPlaylists(itemCount, new ResultCallback<ListOfUserDefinedPlaylistDTO>() {
          @Override
          public void onSuccess(ListOfUserDefinedPlaylistDTO response) {
            if (!isAdded()) {
              return;
            }

            if (loadMoreSupported) {
              removeLoadingPlaceholder();
            }

            if (response != null) {
              // totalresults is a numeric string from the pager.
              totalItemCount = Integer.parseInt(response.getPager().getTotalresults());

              // Populate from here
              List<UdpAssetDTO> assets = response.getAssets();
              int assetSize = assets.size();
              if (assetSize > 0) {
                // insertStart is captured before addAll, so the posted notification covers exactly
                // the new rows; for example, 10 existing rows plus 5 assets notifies the range
                // starting at 10 with length 5.
                int insertStart = items.size();
                items.addAll(assets);
                itemCount = itemCount + assetSize;
                recyclerView.post(() -> {
                  adapter.notifyItemRangeInserted(insertStart, assetSize);
                  recyclerView.scrollToPosition(0);
                });
              }
            }

            showResult(ShuffleFragment.this);
          }

          @Override
          public void onFailure(String message) {
            if (!isAdded()) {
              return;
            }

            showResultError(ShuffleFragment.this, message);
          }
        });
      }
      return;
    }

    // With a chartId, a system shuffle pages through dynamic chart items from itemCount, and any
    // other mode fetches a single playlist detail.
    if (systemShuffle) {
      BaselineApplication.instance.getConnector()
          .fetchDynamicItems(itemCount, chartId, new ResultCallback<DynamicChartItemDTO>() {
            @Override
            public void onSuccess(DynamicChartItemDTO response) {
              if (!isAdded()) {
                return;
              }

              if (loadMoreSupported) {
                removeLoadingPlaceholder();
              }

              if (response != null) {
                totalItemCount = Integer.parseInt(response.getTotal_item_count());
                List<RingBackToneDTO> ringBackToneDTOS = response.getItems();
                int rbtSize = ringBackToneDTOS.size();
                if (rbtSize > 0) {
                  int insertStart = items.size();
                  items.addAll(ringBackToneDTOS);

                  itemCount = itemCount + rbtSize;
                  recyclerView.post(() -> adapter.notifyItemRangeInserted(insertStart, rbtSize));
                }
              }

              showResult(ShuffleFragment.this);
            }

            @Override
            public void onFailure(String message) {
              if (!isAdded()) {
                return;
              }

              showResultError(ShuffleFragment.this, message);
            }
          });
    } else {
      BaselineApplication.instance.getConnector()
          .fetchUdpDetail(chartId, new ResultCallback<UdpDetailDTO>() {
            @Override
            public void onSuccess(UdpDetailDTO response) {
              if (!isAdded()) {
                return;
              }

              if (loadMoreSupported) {
                removeLoadingPlaceholder();
              }

              if(response != null) {
                // The detail request yields a single item, so the total is fixed at 1; once that
                // row is in, the load-more guard's check of 1 < 1 fails and paging stops.
                totalItemCount = 1;
                // The detail is copied into a UdpAssetDTO, the same row type the playlist path
                // adds; count and id are turned into strings.
                UdpAssetDTO responseItem = new UdpAssetDTO();
                responseItem.setCount(response.getCount()+"");
                responseItem.setExtra_info(response.getExtraInfo());
                responseItem.setId(response.getId()+"");
                responseItem.setName(response.getName());
                responseItem.setType(response.getType());

                List<UdpAssetDTO> tempList = new ArrayList<>();
                tempList.add(responseItem);

                int rbtSize = tempList.size();
                if (rbtSize > 0) {
                  int insertStart = items.size();
                  items.addAll(tempList);

                  itemCount = itemCount + rbtSize;
                  recyclerView.post(() -> adapter.notifyItemInserted(insertStart));
                }
              }

              showResult(ShuffleFragment.this);
            }

            @Override
            public void onFailure(String message) {
              if (!isAdded()) {
                return;
              }

              showResultError(ShuffleFragment.this, message);
            }
          });
    }
  }

  /**
   * Appends a null placeholder row, scrolls to it, then fetches the next page. If loadItems throws
   * synchronously, the placeholder is removed and the adapter's load trigger is reset so a later
   * scroll can try again.
   */
  public final void loadMore() {
    if (!loadMoreSupported) {
      return;
    }

    if (loadMoreSupported) {
      try {
        items.add(null);
        int loaderPos = items.size() - 1;
        recyclerView.post(() -> adapter.notifyItemInserted(loaderPos));
        recyclerView.scrollToPosition(loaderPos);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    try {
      loadItems();
    } catch (Exception e) {
      e.printStackTrace();
      removeLoadingPlaceholder();
      adapter.resetLoadTrigger();
    }
  }

  /**
   * Removes the last row only when it is the null placeholder, so a real item at the end is never
   * dropped. The posted notification uses the index captured before removal.
   */
  public final void removeLoadingPlaceholder() {
    if (!loadMoreSupported || items.size() < 1) {
      return;
    }
    try {
      int pos = items.size() - 1;
      if (items.get(pos) == null) {
        items.remove(pos);
        recyclerView.post(() -> adapter.notifyItemRemoved(pos));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Clears everything, resets both counters and the adapter's trigger, then restarts loading from
   * offset zero.
   */
  public final void reload() {
    items.clear();
    recyclerView.post(() -> adapter.notifyDataSetChanged());
    itemCount = 0;
    totalItemCount = -1;
    adapter.resetLoadTrigger();
    loadItems();
  }

  /**
   * Hides the list and shows the message and the retry button inside the loading panel, with the
   * spinner hidden.
   */
  public final void showErrorState(String errorMessage) {
    recyclerView.setVisibility(View.GONE);
    loadingContainer.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
    loadingText.setText(errorMessage);
    loadingText.setVisibility(View.VISIBLE);
    retryButton.setVisibility(View.VISIBLE);
  }

  public final void showContent() {
    recyclerView.setVisibility(View.VISIBLE);
    loadingContainer.setVisibility(View.GONE);
  }

  /**
   * The placeholder is removed first so it is not counted as a row. If real rows remain, they stay
   * visible and the failure goes to a snackbar; otherwise the error panel replaces the list.
   */
  public static void showResultError(@NonNull ShuffleFragment instance, String message) {
    if (instance.loadMoreSupported) {
      instance.removeLoadingPlaceholder();
      instance.adapter.resetLoadTrigger();
    }
    if (instance.items.size() > 0) {
      instance.showContent();
      instance.showSecondSnackBar(AppSnackBar.Type.FAILURE, message);
    } else {
      instance.showErrorState(message);
    }
  }

  public static void showResult(@NonNull ShuffleFragment instance) {
    // Re-arms the adapter's load trigger after each response; an empty list shows the
    // empty-playlist message instead of content.
    instance.adapter.resetLoadTrigger();
    if (instance.items.size() > 0) {
      instance.showContent();
    } else {
      instance.showErrorState(instance.getString(R.string.empty_udp_error_message));
    }
  }
}
