/*
 * Handles the combo purchase reply for ZendaNixTuneFragment, reached through the
 * ComboPurchaseHandler that also holds the tune being bought. A non-null reply marks the
 * fragment's profile as tuned and records the tune id against the reply's play rule id in an
 * AutoTuneRepository. It then takes one of three consent paths: SMS consent through
 * fetchConsentUrl and ConsentCallback, a consent web page started for result on the fragment, or,
 * with no consent block, completion that hides progress, notifies the listener and may start the
 * meeting profile. Failures hide progress and show a snackbar.
 */
package app.zendanix.tuneplans;

import android.content.Intent;

import app.image.circle.AppState;
import app.net.callback.ResultCallback;
import app.autodetect.repo.AutoTuneRepository;

import com.vallevel.autoprofiledetection.AutoDetectConstants$PROFILE_TUNES;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.Meeting;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.NonNetworkCGDTO;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.CG_REQUEST;
import com.vallevel.rbt.baseline.activities.CGWebViewActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.widget.AppSnackBar;

public class PurchaseComboCallback2 implements ResultCallback {
    public final ComboPurchaseHandler fragmentHolder;

    public PurchaseComboCallback2(ComboPurchaseHandler holderImpl) {
        this.fragmentHolder = holderImpl;
    }

    @Override
    public void onSuccess(Object response) {
        PurchaseComboResponseDTO dto = (PurchaseComboResponseDTO) response;
        ZendaNixTuneFragment fragment = fragmentHolder.fragment;
        if(fragment.isAdded()) {
            // A null reply does nothing further, and progress is left as it is.
            if(dto != null) {
                AutoTuneRepository repository = new AutoTuneRepository(fragmentHolder.fragment.getAttachedContext());
                // The tuned flag and the play rule reference are saved before the consent outcome
                // is known.
                repository.setTuned(fragmentHolder.fragment.profileTag, true);
                repository.setTuneWithReference(fragmentHolder.ringBackTone.getId(), true, dto.getPlayrule().getId());
                String s = "ref "+ repository.getReferenceId(AutoDetectConstants$PROFILE_TUNES.MEETING.value());
                AppState.ensureInstance();

                // Third party CG logic goes here [start]

                PurchaseComboResponseDTO.Thirdpartyconsent thirdpartyconsent = dto.getThirdpartyconsent();
                Intent intent = new Intent();
                // A consent block with a null or empty third-party URL means SMS consent: the
                // return URL goes to fetchConsentUrl, and ConsentCallback hides progress and shows
                // the offline message.
                if( thirdpartyconsent != null && (thirdpartyconsent.getThird_party_url() == null || thirdpartyconsent.getThird_party_url().isEmpty())) {
                    NonNetworkCGDTO cgData = BaselineApplication.instance.getConnector().getOfflineCgConsent();
                    // it's SMS CG. send the return url to confirmation api.
                    BaselineApplication.instance.getConnector().fetchConsentUrl(
                            new ConsentCallback(this, cgData),
                            thirdpartyconsent.getReturn_url(),
                            CG_REQUEST.NO
                    );
                } else if( thirdpartyconsent != null ) {
                    // The page is started from the fragment with request code 0, so the fragment
                    // receives the result; progress stays shown.
                    intent.setClass(fragmentHolder.fragment.getHostActivity(), CGWebViewActivity.class);
                    intent.putExtra("third_party_url", thirdpartyconsent.getThird_party_url());
                    intent.putExtra("return_url", thirdpartyconsent.getReturn_url());
                    fragmentHolder.fragment.startActivityForResult(intent, 0);
                } else {
                    fragment.showProgress(false);
                    // The listener is optional and is told about the current tune only when it is
                    // set.
                    if(fragment.listener != null) {
                        fragment.listener.refresh(fragment, fragment.currentTune);
                    }
                    Meeting info = AppConfigDataManipulator.getZendaNixAppConfig().getMeeting();
                    // The meeting profile starts only when the fragment's profile tag matches the
                    // configured meeting tag, ignoring case, and the fragment is enabled; it gets
                    // the play rule id, the tune id and false.
                    if (fragmentHolder.fragment.profileTag.equalsIgnoreCase(info.getTag())
                            && fragment.enabled) {
                        fragment.meetingManager.startProfile(dto.getPlayrule().getId(), fragmentHolder.ringBackTone.getId(), false);
                    }
                }

                // Third party CG logic goes here [end]


            }
        }
    }

    @Override
    public void onFailure(String message) {
        ZendaNixTuneFragment fragment = fragmentHolder.fragment;
        if(!fragment.isAdded())
            return;
        fragment.showProgress(false);
        fragment.showSecondSnackBar(AppSnackBar.Type.FAILURE, message);
    }
}
