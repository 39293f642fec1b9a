/*
 * Delivers a chart lookup to ZendaNixTuneFragment: a ChartItemDTO from a successful call goes to
 * loadTunes, a failure message is shown in the plan layout, and both are ignored once the fragment
 * is detached.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;

public class ChartItemCallback implements ResultCallback {
    public final ZendaNixTuneFragment fragment;

    public ChartItemCallback(ZendaNixTuneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object response) {
        ChartItemDTO dto = (ChartItemDTO) response;
        if(fragment.isAdded()) {
            fragment.loadTunes(dto);
        }
    }

    @Override
    public void onFailure(String message) {
        if(!fragment.isAdded())
            return;
        fragment.planLayout.showMessage(message);
    }
}
