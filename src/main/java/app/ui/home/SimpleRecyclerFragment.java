/*
 * Lists the tones of one chart, with optional paging. initArguments copies the tones from a
 * serialized ChartItemDTO. initView builds the adapter and, when load-more is on, a scroll-driven
 * listener that calls loadMore until the list reaches totalCount. loadMore appends a null
 * placeholder and requests the page at initialCount, and ChartItemCallback appends the result
 * through the static accessors here. Tapping a name-tune view opens a SetNameTuneSheet, and
 * confirming it can lead home through the rating prompt.
 */
package app.ui.home;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.image.circle.AppUtils;
import app.activity.adapter.RingbackTuneAdapter;
import app.zendanix.tuneplans.SetNameTuneSheet;
import app.player.AudioPlayer;
import app.ui.TypedSharedElementCallback;
import app.ui.base3.BaseFragment;
import app.ui.confirmation.RatingManager;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.activities.HomeActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleRecyclerFragment extends BaseFragment {

  public RecyclerView recyclerView;
  public RingbackTuneAdapter adapter;

  /**
   * Filled lazily by getMediaPlayer.
   */
  public AudioPlayer mediaPlayer;
  public List<RingBackToneDTO> items;
  public ChartItemDTO chartItemDTO;
  public boolean loadMoreSupported = false;
  /**
   * Offset of the next page request; it starts at the number of tones passed in and grows by each
   * page's size.
   */
  public int initialCount = 0;
  /**
   * -1 until ChartItemCallback records the server total.
   */
  public int totalCount = -1;

  public String searchQuery;
  public String searchLanguage;
  public TypedSharedElementCallback<RingBackToneDTO> itemClickListener = (view, extra, position, extras) -> {
    final int viewId = view.getId();
    // Only the name-tune layout and the set-name-tune text open the sheet, and only for a non-null
    // item.
    final boolean isSelectName = viewId == R.id.name_tune_parent_layout || viewId == R.id.tv_set_name_tune;
    if (isSelectName && extra != null) {
      SetNameTuneSheet dialog = AppUtils.newRingbackFragment("Name tune card"
          , extra);

      dialog.listener = new NameTuneDialogListener(this);
      dialog.showIn(getChildFragmentManager());
    }
  };

  public SimpleRecyclerFragment() {
  }

  /**
   * These static accessors give ChartItemCallback access to the fragment's state.
   */
  public static boolean isLoadMoreSupported(SimpleRecyclerFragment instance) {
    return instance.loadMoreSupported;
  }

  public static void removeLoadingPlaceholder(SimpleRecyclerFragment instance) {
    instance.removeLoadingItem();
  }

  public static List getItems(SimpleRecyclerFragment instance) {
    return instance.items;
  }

  public static RecyclerView getRecyclerView(SimpleRecyclerFragment instance) {
    return instance.recyclerView;
  }

  @Override public int getLayoutId() {
    return R.layout.simple_recycler;
  }

  @Override public String createPageTag() {
    return SimpleRecyclerFragment.class.getSimpleName();
  }

  @Override public void bindViews(@NonNull View rootView) {
    recyclerView = rootView.findViewById(R.id.recycler_simple);
  }

  @Override public void initArguments(@Nullable Bundle args) {
    if (args != null) {
      // Without "key:data-item", items stays null and initView builds no adapter.
      chartItemDTO = (ChartItemDTO) args.getSerializable("key:data-item");
      loadMoreSupported = args.getBoolean("key:load-more-supported", false);
      if (chartItemDTO != null) {
        items = new ArrayList<>(chartItemDTO.getRingBackToneDTOS());
        initialCount = items.size();
      }
      searchQuery = args.getString("key:search-query");
      searchLanguage = args.getString("key:search-language");
    }
  }

  @Override public void initData() {
  }

  @Override public void initView(View rootView) {
    if (items != null) {
      adapter = new RingbackTuneAdapter(getHostActivity(), items, R.layout.layout_name_tune_item_see_all
          , itemClickListener);

      if (adapter != null) {
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(attachedContext));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        // ADD the loadmore listener
        if (loadMoreSupported) {
          // The listener fetches while the total is unknown or not yet reached; the adapter's
          // scrollListener is what invokes it.
          adapter.loadMoreListener = () -> {
            if (totalCount == -1 || items.size() < totalCount) {
              loadMore();
            }
          };
          recyclerView.addOnScrollListener(adapter.scrollListener);
        }
      }

      // A first batch shorter than the chart total requests the next page at once; for example, 10
      // of 40 tones loads more before any scrolling.
      if (items.size() < chartItemDTO.getTotalItemCount() && loadMoreSupported) {
        loadMore();
      }
    }
  }

  public final void loadMore() {
    if (!loadMoreSupported) {
      return;
    }

    if (loadMoreSupported) {
      try {
        // The null entry is the loading placeholder that removeLoadingItem later takes out.
        items.add(null);
        int loaderPos = items.size() - 1;
        recyclerView.post(() -> adapter.notifyItemRangeInserted(loaderPos, 1));
        recyclerView.scrollToPosition(loaderPos);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    try {
      BaselineApplication.instance.getConnector()
          .fetchChartItemByIndex(initialCount, searchQuery, searchLanguage, new ChartItemCallback(this));
    } catch (Exception e) {
      e.printStackTrace();
      // pos is read before removal, so items.size() == pos holds only if the null row was actually
      // removed, and only then is the removal notified. endReached is cleared so scrolling can
      // trigger another load.
      recyclerView.post(() -> {
        int pos = items.size() - 1;
        removeLoadingItem();
        if (items.size() == pos) {
          adapter.notifyItemRemoved(pos);
        }
      });
      adapter.endReached = false;
    }
  }

  public final AudioPlayer getMediaPlayer() {
    if (mediaPlayer == null) {
      mediaPlayer = AudioPlayer.getInstance();
    }

    return mediaPlayer;
  }

  /**
   * The player is released whether or not it is playing; in the idle case any exception from
   * release is ignored.
   */
  @Override public void onPause() {
    super.onPause();
    final AudioPlayer musicPlayer = getMediaPlayer();
    if (musicPlayer.isPlaying()) {
      musicPlayer.release();
    } else {
      try {
        musicPlayer.release();
      } catch (Exception ex) {
        //ignored
      }
    }
  }

  /**
   * Drops the last entry only when it is null, and sends no adapter notification, so callers must
   * notify.
   */
  public final void removeLoadingItem() {
    if (!loadMoreSupported || items.size() < 1) {
      return;
    }
    try {
      int pos = items.size() - 1;
      if (items.get(pos) == null) {
        items.remove(pos);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs only when the flag is true and a context exists. It asks RatingManager to show its
   * prompt, with a callback that launches HomeActivity.
   */
  public final void navigateHome(boolean bypassPreferenceUpdate) {
    if (bypassPreferenceUpdate && getContext() != null) {
      new RatingManager(getHostActivity(), () -> getHostActivity()
          .launchActivityChecked(HomeActivity.class, null, true, true)).showIfEligible();
    }
  }

  /**
   * toneName is not used; only the flag decides whether navigateHome acts.
   */
  public static void onNameTuneConfirmed(@NonNull SimpleRecyclerFragment instance,
      boolean bypassPreferenceUpdate, String toneName) {
    instance.navigateHome(bypassPreferenceUpdate);
  }
}
