/*
 * Home screen dialog listener that hands tagged results, with itself, to DialogHelper.dispatch;
 * the accept/input variants and the show event do nothing, and the constructor keeps no activity.
 */
package app.activity.callbacks;

import android.content.DialogInterface;

import app.ui.DialogCallback;
import app.ui.DialogHelper;

import com.vallevel.rbt.baseline.activities.HomeActivity;

/**
 * Handles dialog action selections from the Home screen
 */
public class HomeDialogListener implements DialogCallback {
    
    public HomeDialogListener(HomeActivity activity) { }
    
    @Override
    public void onResult(DialogInterface dialog, Object tag) {
        DialogHelper.dispatch(this, dialog, tag);
    }
    
    @Override
    public void onResult(DialogInterface dialog, boolean accepted, String input) {
    }
    
    @Override
    public void onResult(DialogInterface dialog, boolean accepted, String input,
            Object requestTag) {
    }
    
    @Override
    public void onShow(DialogInterface dialog) { }
    
}
