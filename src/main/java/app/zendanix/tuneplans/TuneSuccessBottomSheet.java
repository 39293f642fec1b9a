/*
 * Success screen shown by the caller tune sheet after a purchase. It reads the source and tone
 * from its arguments, picks a preview type from the tone's sub type or type, and plays the tone in
 * a preview sheet inside the showcase frame. The success text may be replaced by the pricing's
 * post-buy description. On the first resume it schedules one call to callback.bind after 8000 ms,
 * and the preview stops whenever the screen stops.
 */
package app.zendanix.tuneplans;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.tone.client.core.config.AppFeatureConfig;
import app.ui.Binder;
import app.ui.base3.BaseFragment;
import app.ui.preview.PreviewSheet;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.rbt.du.R;

public class TuneSuccessBottomSheet extends BaseFragment {

    public String callerSource;
    public RingBackToneDTO ringBackTone;

    /**
     * Receives the delayed bind call; if it is null, the timer fires and does nothing.
     */
    public Binder<BaseFragment, RingBackToneDTO> callback;

    public FrameLayout showcaseLayout;
    public AppCompatTextView successText;

    public PreviewSheet showcase;
    /**
     * Created only on the first onResume, so later resumes do not schedule a second timer.
     */
    public Handler handler;

    @Override
    public String createPageTag() {
        return TuneSuccessBottomSheet.class.getSimpleName();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_tune_success_bs;
    }

    @Override
    public void initArguments(Bundle arguments) {
        if (arguments != null) {
            callerSource = arguments.getString("key:intent-caller-source");
            ringBackTone = (RingBackToneDTO) arguments.getSerializable("key:data-item");
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View view) {
        // Preview type: 1 normal, 2 profile, 3 name tune, 4 station
        int durationType = 1;
        // Example: a tone whose sub type equals RINGBACK_NAMETUNE, ignoring case, gives 3; a tone
        // with no sub type but type RINGBACK_STATION gives 4; a null tone or any other value keeps
        // 1.
        if (ringBackTone != null) {
            APIRequestParameters.EModeSubType subType = ringBackTone.getSubType();
            if (subType != null) {
                if (APIRequestParameters.EModeSubType.RINGBACK_PROFILE.value().equalsIgnoreCase(subType.value())) {
                    durationType = 2;
                } else if (APIRequestParameters.EModeSubType.RINGBACK_NAMETUNE.value().equalsIgnoreCase(subType.value())) {
                    durationType = 3;
                }
            } else if (APIRequestParameters.EMode.RINGBACK_STATION.value().equalsIgnoreCase(ringBackTone.getType())) {
                durationType = 4;
            }
        }
        // showcaseLayout is assigned in bindViews; if initView runs first, the preview gets a null
        // container.
        showcase = new PreviewSheet(callerSource, durationType, attachedContext, showcaseLayout);
        showcase.updateTrack(false, ringBackTone);
        successText = view.findViewById(R.id.plan_success_text_id);
        // The default success text stays unless the feature flag is on and the pricing has a
        // non-empty post-buy description.
        if(AppFeatureConfig.isShowPurchaseSuccessPrice2() &&
                ringBackTone.getPricingDTO() != null &&
                !TextUtils.isEmpty(ringBackTone.getPricingDTO().getPostBuyShortDescription())) {
            successText.setText(ringBackTone.getPricingDTO().getPostBuyShortDescription());
        }
    }

    @Override
    public void bindViews(View view) {

        showcaseLayout = view.findViewById(R.id.showcase_congratulations);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Setup is skipped when the fragment is no longer attached.
        if (!isAdded() || isDetached()) return;
        if (handler == null) {
            // Without an explicit looper, the handler uses the looper of the thread calling
            // onResume, which is the main thread.
            handler = new Handler();
            // Finish the flow once the success screen has been shown for a while
            handler.postDelayed(() -> {
                // Checked again when the delay ends, since the screen may have been removed or
                // lost its callback during those 8000 ms.
                if (isAdded() && !isDetached() && callback != null) {
                    callback.bind(this, ringBackTone);
                }
            }, 8000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback stops on every stop; showcase is null if initView never ran.
        if (showcase != null) {
            showcase.stopPreview();
        }
    }

    /**
     * Stores both values under the keys initArguments reads back.
     */
    public static TuneSuccessBottomSheet newInstance(String callerSource, RingBackToneDTO ringBackTone) {
        TuneSuccessBottomSheet fragment = new TuneSuccessBottomSheet();
        Bundle arguments = new Bundle();
        arguments.putString("key:intent-caller-source", callerSource);
        arguments.putSerializable("key:data-item", ringBackTone);
        fragment.setArguments(arguments);
        return fragment;
    }
}
