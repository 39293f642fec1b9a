/*
 * Turns a dynamic chart response into content or an error for one slot of a DiscoverStackFragment,
 * the slot named by requestCode. A positive item count hands the DTO to applyItemData. A zero or
 * negative count, an exception from applyItemData, or a request failure each route to
 * applyItemError with its own message. Nothing is applied once the fragment is detached.
 */
package app.ui.home;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.DynamicChartItemDTO;
import com.vallevel.rbt.du.R;

public class DynamicChartCallback implements ResultCallback {
    public final DiscoverStackFragment owner;
    public final int requestCode;

    public DynamicChartCallback(final DiscoverStackFragment f, int c) {
        owner = f;
        requestCode = c;
    }

    @Override
    public void onSuccess(Object data) {
        DynamicChartItemDTO resultDTO = (DynamicChartItemDTO) data;
        if (!owner.isAdded()) return;
        int item_count = Integer.parseInt(resultDTO.getItem_count());
        if (item_count > 0) {
            try {
                DiscoverStackFragment.applyItemData(owner, requestCode, resultDTO);
            } catch (Exception exception) {
                DiscoverStackFragment.applyItemError(owner, requestCode, owner.getString(R.string.something_went_wrong));
            }
        } else {
            if (owner.isAdded()) {
                DiscoverStackFragment.applyItemError(owner, requestCode, owner.getString(R.string.app_error_no_data_title));
            }
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        if (!owner.isAdded()) return;
        DiscoverStackFragment.applyItemError(owner, requestCode, errorMessage);
    }
}
