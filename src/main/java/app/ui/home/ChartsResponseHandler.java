/*
 * Handles a dynamic-charts response for one DiscoverStackFragment slot by showing the tones of the
 * first chart group. When the connector holds no recent songs, it seeds that history from those
 * tones and then requests recommendations for the given position. A zero item count, an exception
 * or a failed request becomes an error in the slot chosen by chartType.
 */
package app.ui.home;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.DynamicChartsDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import java.util.List;

public class ChartsResponseHandler implements ResultCallback<DynamicChartsDTO> {

  public final DiscoverStackFragment fragment;
  public final int chartType;
  public final int position;

  public ChartsResponseHandler(DiscoverStackFragment fragment, int chartType, int position) {
    this.fragment = fragment;
    this.chartType = chartType;
    this.position = position;
  }

  @Override public void onSuccess(DynamicChartsDTO response) {
    if (!fragment.isAdded()) {
      return;
    }

    // item_count arrives as a string and is parsed here. Only the first entry of getItems() is
    // read after this.
    if (Integer.parseInt(response.getItem_count()) > 0) {
      try {
        List<RingBackToneDTO> chartItemList = response.getItems().get(0).getItems();
        DiscoverStackFragment.applyItemData(fragment, chartType, chartItemList);

        // Seeding needs all of these: no recent-song history, a non-empty list and a position
        // above zero. For example, a five-tone list adds the first three ids and then requests
        // recommendations once.
        if (!BaselineApplication.instance.getConnector().hasRecentSongs() && chartItemList != null && chartItemList.size() > 0 && position > 0) {
          // seed with at most the first three tones
          int ctr = 0;
          for (final RingBackToneDTO ringBackToneDTO : chartItemList) {
            BaselineApplication.instance.getConnector().addRecentSong(ringBackToneDTO.getId());
            ctr += 1;
            if (ctr >= 3) {
              break;
            }
          }
          DiscoverStackFragment.requestRecommendations(fragment, position);
        }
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
