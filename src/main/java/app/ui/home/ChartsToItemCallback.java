/*
 * Wraps the first group of a dynamic-charts response in a new ChartItemDTO and hands it to the
 * DiscoverStackFragment slot for chartType. A null or empty group list, or a failed request, shows
 * an error in that slot instead.
 */
package app.ui.home;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.DynamicChartsDTO;
import com.vallevel.rbt.du.R;

public class ChartsToItemCallback implements ResultCallback<DynamicChartsDTO> {

  public final DiscoverStackFragment fragment;
  public final int chartType;

  public ChartsToItemCallback(DiscoverStackFragment fragment, int chartType) {
    this.fragment = fragment;
    this.chartType = chartType;
  }

  @Override public void onSuccess(DynamicChartsDTO chartResponse) {
    if (!fragment.isAdded()) {
      return;
    }

    if (chartResponse.getItems() != null && chartResponse.getItems().size() > 0) {
      ChartItemDTO chartItemDTO = new ChartItemDTO();
      // Only the tone list is set on the new DTO, so every other field keeps the value
      // ChartItemDTO's constructor gives it.
      chartItemDTO.setRingBackToneDTOS(chartResponse.getItems().get(0).getItems());

      DiscoverStackFragment.applyItemData(fragment, chartType, chartItemDTO);
    } else {
      DiscoverStackFragment.applyItemError(fragment, chartType, fragment.getString(R.string.app_error_no_data_title));
    }
  }

  @Override public void onFailure(String message) {
    if (!fragment.isAdded()) {
      return;
    }

    // The failure target comes from chartType, as in
    // onSuccess.
    int position = chartType;
    DiscoverStackFragment.applyItemError(fragment, position, message);
  }
}
