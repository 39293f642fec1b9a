package app.zendanix.tuneplans;

import android.os.Bundle;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;

/**
 * The plans step of SetNameTuneSheet: the name-tune plan page, with whether the user was already
 * subscribed when a set replaces the current tune.
 */
public class TuneStepFragment extends SetNameTunePlansBottomSheet {

    public boolean subscribed;

    public static TuneStepFragment newInstance(String callerSource, RingBackToneDTO ringBackTone) {
        TuneStepFragment fragment = new TuneStepFragment();
        Bundle args = new Bundle();
        args.putString("key:intent-caller-source", callerSource);
        args.putSerializable("key:data-item", ringBackTone);
        fragment.setArguments(args);
        return fragment;
    }

    public static void refreshPlans(TuneStepFragment fragment) {
        refreshPlanAndSubscribe(fragment);
    }

    @Override
    public String createPageTag() {
        return TuneStepFragment.class.getSimpleName();
    }
}
