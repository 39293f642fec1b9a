/*
 * Appends one page of chart tones to a SimpleRecyclerFragment. On success it drops the trailing
 * null loading row, records the server total, appends the tones and advances the fragment's
 * request offset, then re-enables load-more triggering. On failure it drops the loading row and
 * reports the message in a snackbar. Both paths return early once the fragment is no longer added.
 */
package app.ui.home;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.widget.AppSnackBar;

import java.util.List;

public class ChartItemCallback implements ResultCallback<ChartItemDTO> {

  public final SimpleRecyclerFragment fragment;

  public ChartItemCallback(SimpleRecyclerFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onSuccess(ChartItemDTO response) {
    if (!fragment.isAdded()) {
      return;
    }

    if (SimpleRecyclerFragment.isLoadMoreSupported(fragment)) {
      // The null placeholder that loadMore appended must go before new tones are added, or it
      // would sit in the middle of the list.
      SimpleRecyclerFragment.removeLoadingPlaceholder(fragment);
    }
    if (response != null) {
      fragment.totalCount = response.getTotalItemCount();
      List<RingBackToneDTO> ringBackToneDTOS = response.getRingBackToneDTOS();
      int rbtSize = ringBackToneDTOS.size();
      if (rbtSize > 0) {
        SimpleRecyclerFragment.getItems(fragment).addAll(ringBackToneDTOS);
        // initialCount is the offset the next fetchChartItemByIndex call starts from; for example,
        // 20 tones held plus 10 received gives 30.
        fragment.initialCount += rbtSize;
        SimpleRecyclerFragment.getRecyclerView(fragment).post(() -> fragment.adapter.notifyItemInserted(fragment.items.size() - 1));
      }
    }

    fragment.adapter.endReached = false;
    SimpleRecyclerFragment.getRecyclerView(fragment).post(() -> fragment.adapter.notifyDataSetChanged());
  }

  @Override public void onFailure(String message) {
    if (!fragment.isAdded()) {
      return;
    }

    if (fragment.loadMoreSupported) {
      fragment.removeLoadingItem();
      SimpleRecyclerFragment.getRecyclerView(fragment).post(() -> fragment.adapter.notifyDataSetChanged());
      fragment.adapter.endReached = false;
    }
    fragment.showSecondSnackBar(AppSnackBar.Type.FAILURE, message);
  }
}
