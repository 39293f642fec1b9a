/*
 * Creates the name-tune plan page with its arguments in a Bundle. It names the page by its simple
 * class name.
 */
package app.zendanix.tuneplans;

import android.os.Bundle;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;

/**
 * The plans step of SetNameTuneSheet: the name-tune plan page.
 */
public class TuneStepFragment extends SetNameTunePlansBottomSheet {

    /**
     * The tone is stored with putSerializable under "key:data-item", and the caller source under
     * "key:intent-caller-source".
     */
    public static TuneStepFragment newInstance(String callerSource, RingBackToneDTO ringBackTone) {
        TuneStepFragment fragment = new TuneStepFragment();
        Bundle args = new Bundle();
        args.putString("key:intent-caller-source", callerSource);
        args.putSerializable("key:data-item", ringBackTone);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String createPageTag() {
        return TuneStepFragment.class.getSimpleName();
    }
}
