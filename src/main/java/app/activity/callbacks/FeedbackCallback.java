/*
 * Handles the result of a feedback submission: both outcomes dismiss the progress dialog and show
 * a snackbar, and success also closes the screen later through a delayed back press.
 */
package app.activity.callbacks;

import android.app.ProgressDialog;
import android.os.Handler;

import app.net.callback.ResultCallback;

import com.vallevel.rbt.baseline.activities.FeedbackActivity;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

public class FeedbackCallback implements ResultCallback {
    public final FeedbackActivity activity;
    public final ProgressDialog dialog;
    
    public FeedbackCallback(FeedbackActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
    
    @Override
    public void onSuccess(Object data) {
        String response = (String) data;
        dialog.dismiss();
        
        activity.showSnackBar(AppSnackBar.Type.SUCCESS,
                activity.getString(R.string.feedback_success));
        // The task and handler are kept in activity fields rather than locals, so the activity
        // holds the pending close; any exception from the back press is swallowed.
        activity.pendingTask = () -> {
            try {
                activity.onBackPressed();
            } catch (Exception ignored) { }
        };
        activity.handler = new Handler();
        // The 3000 ms delay leaves the success snackbar on screen for three seconds before going
        // back.
        activity.handler.postDelayed(activity.pendingTask, 3000L);
    }
    
    @Override
    public void onFailure(String error) {
        dialog.dismiss();
        activity.showSnackBar(AppSnackBar.Type.FAILURE,
                activity.getString(R.string.feedback_error));
    }
}
