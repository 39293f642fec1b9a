/*
 * Decides, once child info loads on the home screen, whether to offer the gift dialog. It checks a
 * stored display counter against the configured limit, the login state, and the child info held on
 * the connector rather than the argument. Then, a second later, it looks up the parent's contact
 * and shows the dialog. Failures are ignored.
 */
package app.activity.callbacks;

import android.os.Handler;

import app.image.circle.ContactLookupTask;
import app.prefs.AppPreferences;
import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetChildInfoResponseDTO;
import com.vallevel.rbt.baseline.activities.HomeActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ContactModelDTO;

/**
 * Shows the gift dialog when a pending child request exists
 */
public class HomeChildInfoCallback implements ResultCallback<GetChildInfoResponseDTO> {
    
    public final HomeActivity activity;
    
    public HomeChildInfoCallback(HomeActivity activity) {
        this.activity = activity;
    }
    
    /**
     * Child info arrived: offers the gift sheet for a pending request, within the display limit.
     */
    @Override
    public void onSuccess(GetChildInfoResponseDTO childInfo) {
        
        // Defaults to 0 when never stored; if the config or its child section is null, no limit
        // applies.
        int giftDisplayCount = AppPreferences.getInstance().sharedPreferences.getInt("gift_display_count", 0);
        if (BaselineApplication.instance.getConnector().getFriendsAndFamilyConfig() != null &&
            BaselineApplication.instance.getConnector().getFriendsAndFamilyConfig().getChild() != null &&
            giftDisplayCount >= BaselineApplication.instance.getConnector().getFriendsAndFamilyConfig().getChild().getDisplayLimit()) {
            return;
        }
        // Logged-in users never get the dialog from this path.
        if (BaselineApplication.instance.getConnector().isUserLoggedIn()) {
            return;
        }
        // Passes when child info is missing or its status is "pending" in any case, e.g.
        // "PENDING"; the inner check then drops the missing case.
        if (BaselineApplication.instance.getConnector().getChildInfo() == null ||
            BaselineApplication.instance.getConnector().getChildInfo().getStatus().equalsIgnoreCase("pending")) {
            //Show dialog if there is gift available
            if (BaselineApplication.instance.getConnector().getChildInfo() != null) {
                new Handler().postDelayed(() -> {
                    final GetChildInfoResponseDTO childDTO = BaselineApplication.instance.getConnector().getChildInfo();
                    // A null contact name falls back to the mobile number, so the dialog has a
                    // name to show.
                    new ContactLookupTask(activity.getApplicationContext(), childDTO.getParentId(), (ContactModelDTO contact) -> {
                        if (contact.getName() == null) {
                            contact.setName(contact.getMobileNumber());
                        }
                        HomeActivity.showGiftDialog(activity, childDTO, contact);
                    }).execute();
                }, 1000);
            }
        }
    }
    
    @Override
    public void onFailure(String message) { }
}
