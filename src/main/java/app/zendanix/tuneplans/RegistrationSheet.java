package app.zendanix.tuneplans;

import android.content.Context;
import android.os.Bundle;

import app.ui.Binder;
import app.ui.base3.BaseFragment;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

/**
 * The mobile number and OTP step as a sheet page: registration before a purchase, or a change of
 * number (flow type 2 under key:data-2). It reports to resultCallback, or to listener when a sheet
 * set only that.
 */
public class RegistrationSheet extends ConsentStepFragment {

    public Context context;
    public Binder<BaseFragment, RingBackToneDTO> listener;

    public static RegistrationSheet newInstance(RingBackToneDTO ringBackTone, int showcaseStep) {
        return newInstance(null, ringBackTone, showcaseStep);
    }

    public static RegistrationSheet newInstance(String callerSource, RingBackToneDTO ringBackTone, int showcaseStep) {
        RegistrationSheet fragment = new RegistrationSheet();
        Bundle bundle = new Bundle();
        bundle.putString("key:intent-caller-source", callerSource);
        bundle.putSerializable("key:data-item", ringBackTone);
        bundle.putInt("key:data-1", showcaseStep);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static void showRegistrationError(RegistrationSheet fragment, ErrorResponse error) {
        handleMobileError(fragment, error);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (resultCallback == null) {
            resultCallback = listener;
        }
    }

    @Override
    public String createPageTag() {
        return RegistrationSheet.class.getSimpleName();
    }
}
