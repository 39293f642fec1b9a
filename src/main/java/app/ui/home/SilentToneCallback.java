package app.ui.home;

import app.net.callback.FullCallback;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;

import java.util.ArrayList;

/**
 * Fills a DiscoverStackFragment section with a single silent tone. Warnings and failures pass null
 * as the list.
 */
public class SilentToneCallback implements FullCallback<RingBackToneDTO> {

  public final DiscoverStackFragment fragment;
  public final int chartType;

  public SilentToneCallback(DiscoverStackFragment fragment, int chartType) {
    this.fragment = fragment;
    this.chartType = chartType;
  }

  @Override public void onSuccess(RingBackToneDTO silentRingback) {
    if (!fragment.isAdded()) {
      return;
    }

    // The display name is always set to "Silent", whatever the server sent.
    silentRingback.setName("Silent");

    // Double-brace initialisation makes an anonymous ArrayList subclass that holds a reference to
    // this callback.
    DiscoverStackFragment.requestChartTones(fragment, chartType, new ArrayList<RingBackToneDTO>() {
      {
        add(silentRingback);
      }
    });
  }

  @Override public void onWarning(String message) {
    if (!fragment.isAdded()) {
      return;
    }

    DiscoverStackFragment.requestChartTones(fragment, chartType, null);
  }

  @Override public void onFailure(String message) {
    if (!fragment.isAdded()) {
      return;
    }

    DiscoverStackFragment.requestChartTones(fragment, chartType, null);
  }
}
