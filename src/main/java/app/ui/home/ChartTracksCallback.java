/*
 * Fills the DiscoverStackFragment slot chosen by chartType with one chart's tones. The slot shows
 * an error message instead when the reported total is zero, when applying the list throws, or when
 * the request fails. A fragment that is no longer added is left alone.
 */
package app.ui.home;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.du.R;

import java.util.List;

public class ChartTracksCallback implements ResultCallback<ChartItemDTO> {

  public final DiscoverStackFragment fragment;
  public final int chartType;

  public ChartTracksCallback(DiscoverStackFragment fragment, int chartType) {
    this.fragment = fragment;
    this.chartType = chartType;
  }

  @Override public void onSuccess(ChartItemDTO response) {
    if (!fragment.isAdded()) {
      return;
    }

    // The branch follows the reported total, not the list size, so a total of zero shows the
    // no-data message. Any exception while applying the list becomes a generic error in the same
    // slot.
    if (response.getTotalItemCount() > 0) {
      try {
        List<RingBackToneDTO> chartItemList = response.getRingBackToneDTOS();
        DiscoverStackFragment.applyItemData(fragment, chartType, chartItemList);
      } catch (Exception e) {
        DiscoverStackFragment.applyItemError(fragment, chartType, fragment.getString(R.string.something_went_wrong));
      }
    } else if (fragment.isAdded()) {
      DiscoverStackFragment.applyItemError(fragment, chartType, fragment.getString(R.string.app_error_no_data_title));
    }
  }

  @Override public void onFailure(String message) {
    if (!fragment.isAdded()) {
      return;
    }

    DiscoverStackFragment.applyItemError(fragment, chartType, message);
  }
}
