/*
 * Shows a translucent progress dialog that the user cannot leave with the back or search key. The
 * spinner is tinted through AppUtils, and the window uses the translucent dialog animation style
 * instead of a custom animation.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;

import androidx.core.widget.ContentLoadingProgressBar;

import app.image.circle.AppUtils;
import app.ui.base2.BaseDialog;

import com.vallevel.rbt.du.R;

public class BlockingDialog extends BaseDialog {
    public BlockingDialog(Context context) {
        super(context);
    }

    @Override
    public void prepareWindow() {
        // Returning true consumes the key, so back and search presses never reach the default
        // dialog handling and cannot cancel the dialog. Every other key returns false and is
        // handled normally.
        setOnKeyListener((DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) -> (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH));
    }

    @Override
    public void initViews() {
        ContentLoadingProgressBar progressBar = findViewById(R.id.progress_translucent_dialog);
        // The indeterminate drawable is what the spinner draws, so tinting it recolors the running
        // animation.
        Drawable progressDrawable = progressBar.getIndeterminateDrawable();
        AppUtils.tintDrawable(getContext(), progressDrawable);
    }

    @Override
    public void onStarted() {
        // onStarted() is not used here
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_progress_dialog;
    }

    @Override
    public boolean hasCustomAnimation() {
        return false;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.TranslucentDialogAnimation;
    }
}
