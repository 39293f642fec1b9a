/*
 * Handles the result of the remove request started by HorizontalMusicAdapter's delete button. On
 * success it removes the deleted tone from the adapter's items, refreshes the list, closes the
 * blocking dialog and posts the new item count on the default EventBus as an IntHolder. On failure
 * it only closes the dialog.
 */
package app.activity.adapter;

import app.model.holder.IntHolder;
import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;

import org.greenrobot.eventbus.EventBus;

public class RingtoneDeleteCallback implements ResultCallback {

    public final HorizontalMusicAdapter owner;

    public final RingBackToneDTO dto;

    public RingtoneDeleteCallback(final HorizontalMusicAdapter owner,
        final RingBackToneDTO dto) {
        this.owner = owner;
        this.dto = dto;
    }

    @Override
    public void onSuccess(final Object data) {
        String text = (String) data;
        // remove matches with equals, so when the dto is no longer in the list, no refresh is
        // made.
        boolean removed = owner.items.remove(dto);
        if (removed) {
            owner.notifyDataSetChanged();
        }
        HorizontalMusicAdapter.dismissDialog(owner);
        EventBus bus = EventBus.getDefault();
        IntHolder holder = new IntHolder();
        holder.value = owner.getItemCount();
        bus.post(holder);

    }

    @Override
    public void onFailure(final String data) {
        if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
            owner.progressDialog.dismiss();
        }
    }
}
