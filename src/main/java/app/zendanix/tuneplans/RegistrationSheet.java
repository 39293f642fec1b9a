package app.zendanix.tuneplans;

import android.os.Bundle;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;

/**
 * The mobile number and OTP step as a sheet page: registration before a purchase, or a change of
 * number (flow type 2 under key:data-2). It reports to resultCallback.
 */
public class RegistrationSheet extends ConsentStepFragment {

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

    @Override
    public String createPageTag() {
        return RegistrationSheet.class.getSimpleName();
    }
}
