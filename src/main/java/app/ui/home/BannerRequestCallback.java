/*
 * Handles the reply to a banner's ringback lookup. On success, if the fragment is still attached,
 * it hides the overlay and opens PreBuyActivity. It passes a ListItem built from the banner that
 * holds only the fetched tone, starting at position 0, with no transition and the original caller
 * source. A warning or a failure both go to showFailure.
 */
package app.ui.home;

import android.os.Bundle;

import app.net.callback.FullCallback;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.activities.PreBuyActivity;
import com.vallevel.rbt.baseline.model.ListItem;

import java.util.ArrayList;

public class BannerRequestCallback implements FullCallback {

    public final BannerFragment owner;

    public BannerRequestCallback(BannerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast before the isAdded check, so a reply of another type fails here even
        // for a detached fragment.
        RingBackToneDTO tone = (RingBackToneDTO) result;

        if (owner.isAdded()) {
            BannerFragment.hideLoading(owner);

            Bundle arguments = new Bundle();
            ListItem listItem = new ListItem(owner.banner);
            ArrayList<RingBackToneDTO> tones = new ArrayList<>();

            // The same one-element list is used as both the items and the bulk items.
            tones.add(tone);
            listItem.setItems(tones);
            listItem.setBulkItems(tones);

            arguments.putSerializable("key:data-list-item", listItem);
            arguments.putInt("key:data-item-position", 0);
            arguments.putBoolean("key:transition-supported", false);
            arguments.putString("key:intent-caller-source", owner.callerSource);

            owner.getHostActivity().launchActivityChecked(PreBuyActivity.class, arguments, false, false);
        }
    }

    @Override
    public void onWarning(String message) {
        BannerFragment.showFailure(owner, message);
    }

    @Override
    public void onFailure(String message) {
        BannerFragment.showFailure(owner, message);
    }
}
