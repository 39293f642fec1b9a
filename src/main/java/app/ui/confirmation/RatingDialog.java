/*
 * Offers three rating choices. Each choice dismisses the dialog, stores the matching flag in
 * AppPreferences and then calls the matching RatingListener method. The header icon runs a rotate
 * animation started in onStarted, and any click cancels it first. Flags are stored only when a
 * listener is present.
 */
package app.ui.confirmation;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.prefs.AppPreferences;
import app.ui.base2.BaseDialog;

import com.vallevel.rbt.du.R;

public class RatingDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Kept for loading the animation in onStarted.
     */
    public Context appContext;
    public RatingListener listener;
    public AppCompatImageView iconView;

    public RatingDialog(Context appContext, RatingListener listener) {
        super(appContext);
        this.appContext = appContext;
        this.listener = listener;
    }

    @Override
    public void prepareWindow() {
        // prepareWindow() is not used here
    }

    @Override
    public void initViews() {
        iconView = findViewById(R.id.iv_outer_app_intro_icon_layout);
        LinearLayout rateNowLayout = findViewById(R.id.rate_now_layout);
        LinearLayout remindMeLaterLayout = findViewById(R.id.remind_me_later_layout);
        LinearLayout noThanksLayout = findViewById(R.id.no_thanks_layout);

        rateNowLayout.setOnClickListener(this);
        remindMeLaterLayout.setOnClickListener(this);
        noThanksLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // getAnimation is null when the animation has not started yet, so the resulting exception
        // is swallowed.
        try {
            iconView.getAnimation().cancel();
        } catch (Exception ignore) {
        }
        switch (view.getId()) {
            case R.id.rate_now_layout:
                dismiss();
                if (listener != null) {
                    // The preference write sits inside the null check, so a dialog without a
                    // listener records no answer.
                    AppPreferences.getInstance().setRated(true);
                    listener.onRateNow();
                }
                break;
            case R.id.remind_me_later_layout:
                dismiss();
                if (listener != null) {
                    AppPreferences.getInstance().setRemindMeLater(true);
                    listener.onRemindLater();
                }
                break;
            case R.id.no_thanks_layout:
                dismiss();
                if (listener != null) {
                    AppPreferences.getInstance().setNoThanks(true);
                    listener.onNoThanks();
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_app_rating;
    }

    @Override
    public boolean hasCustomAnimation() {
        return true;
    }

    @Override
    public int getAnimationStyle() {
        return 0;
    }

    @Override
    public void onStarted() {
        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.rotate_anim_app_rating);
        // A Handler made with no arguments posts to the current thread's message loop, so the
        // animation starts after the current onStarted work returns.
        new Handler().post(() -> iconView.startAnimation(animation));
    }

    public interface RatingListener {
        void onRateNow();

        void onRemindLater();

        void onNoThanks();
    }
}
