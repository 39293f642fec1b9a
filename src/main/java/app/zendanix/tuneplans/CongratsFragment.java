package app.zendanix.tuneplans;

import android.os.Bundle;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;

/**
 * The congratulations step of the name-tune and profile-tune sheets: the success page, previewing
 * the tune just set before reporting success to its sheet.
 */
public class CongratsFragment extends TuneSuccessBottomSheet {

    public static CongratsFragment newInstance(String callerSource, RingBackToneDTO ringBackTone) {
        CongratsFragment fragment = new CongratsFragment();
        Bundle arguments = new Bundle();
        arguments.putString("key:intent-caller-source", callerSource);
        arguments.putSerializable("key:data-item", ringBackTone);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public String createPageTag() {
        return CongratsFragment.class.getSimpleName();
    }
}
