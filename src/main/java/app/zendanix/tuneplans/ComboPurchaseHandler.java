package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;

/**
 * Receives the app utility a profile-tune purchase waits for, keeping the fragment and the tone
 * being bought for the purchase reply (PurchaseComboCallback2).
 */
public abstract class ComboPurchaseHandler implements ResultCallback<AppUtilityDTO> {

    public final ZendaNixTuneFragment fragment;
    public final RingBackToneDTO ringBackTone;

    public ComboPurchaseHandler(ZendaNixTuneFragment fragment, RingBackToneDTO ringBackTone) {
        this.fragment = fragment;
        this.ringBackTone = ringBackTone;
    }
}
