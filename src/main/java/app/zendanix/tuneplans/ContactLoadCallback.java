/*
 * Reloads the fragment's plans on every flag change; when the enabled flag changes, it first sets
 * up gifting to the parent account from the connector's child info.
 */
package app.zendanix.tuneplans;

import app.ui.FlagListener;
import app.image.circle.ContactListener;
import app.image.circle.ContactLookupTask;

import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ContactModelDTO;

public class ContactLoadCallback implements FlagListener {

    public final ProfileTunePlansFragment fragment;

    public ContactLoadCallback(ProfileTunePlansFragment f) {
        fragment = f;
    }

    @Override
    public void onEnabledChanged(boolean needsRefresh) {
        fragment.giftAvailable = true;
        fragment.childInfo = BaselineApplication.instance.getConnector().getChildInfo();
        // The parent id stands in for both name and number until the contact lookup supplies a
        // display name.
        fragment.contact = new ContactModelDTO();
        fragment.contact.setName(fragment.childInfo.getParentId());
        fragment.contact.setMobileNumber(fragment.childInfo.getParentId());

        new ContactLookupTask(fragment.getHostActivity(), fragment.childInfo.getParentId(), new ContactListener() {
            @Override
            public void onContactSelected(ContactModelDTO c) {
                // A contact without a name falls back to its mobile number, so the displayed name
                // uses the number rather than null.
                if (c.getName() == null) {
                    c.setName(c.getMobileNumber());
                }
                fragment.contact.setName(c.getName());
            }
        }).execute();
        fragment.reloadPlans();
    }

    @Override
    public void onSelectionChanged(boolean s) {
        fragment.reloadPlans();
    }

    @Override
    public void onVisibilityChanged(boolean s) {
        fragment.reloadPlans();
    }

}
