/*
 * Finishes a contact view screen after a contact operation request. On success it hides the
 * loading indicator and returns the screen's contact data to the caller with RESULT_OK. On failure
 * it hides the loading indicator and shows the error in a failure snack bar, and the screen stays
 * open.
 */
package app.activity.callbacks;

import android.app.Activity;
import android.content.Intent;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.familyandfriends.ChildOperationResponseDTO;
import com.vallevel.rbt.baseline.activities.ContactViewActivity;
import com.vallevel.rbt.baseline.widget.AppSnackBar;

/**
 * Result callback for a contact operation
 */
public class ContactResultCallback implements ResultCallback {

    public final ContactViewActivity activity;

    public ContactResultCallback(ContactViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        ChildOperationResponseDTO cregResponse = (ChildOperationResponseDTO) data;
        activity.showLoading(false, null);

        Intent intent = new Intent();
        // The caller reads the contact back under the "key:contact" extra, so the receiving side
        // must use the same key.
        intent.putExtra("key:contact", activity.contactData);
        // The result is set before finish so that it is delivered to the launching activity when
        // this one closes.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onFailure(String errorMessage) {
        activity.showLoading(false, null);
        activity.showSnackBar(AppSnackBar.Type.FAILURE, errorMessage);
    }
}
