/*
 * Combo purchase request variant that passes its four constructor arguments unchanged to
 * PurchaseComboTask2 and overrides buildSchedule so that a play-range schedule is produced.
 */
package api.purchase.combo;

import app.callback.Callback2;

import com.vallevel.baseline.http.Configuration;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiBillingInfoDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboRequestParameters;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ScheduleDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;

import java.util.Map;

public class PlayRangeComboRequest extends PurchaseComboTask2 {

    public PlayRangeComboRequest(PurchaseComboRequestParameters requestParams, Callback2<PurchaseComboResponseDTO> callback, Map<String, String> map, ComboApiBillingInfoDto billingInfo) {
        super(requestParams, callback, map, billingInfo);
    }

    @Override
    public ScheduleDTO buildSchedule() {
        // The schedule kind is fixed to PLAYRANGE, while the second argument and the id come from
        // static Configuration values, so every instance shares them for as long as they stay
        // unchanged.
        ScheduleDTO scheduleDTO = new ScheduleDTO(APIRequestParameters.ScheduleType.PLAYRANGE, Configuration.scheduleType);
        scheduleDTO.setId(String.valueOf(Configuration.scheduleID));
        // The play duration is the profile range of the request parameters held by the superclass,
        // so requestParams must be non-null when this runs.
        scheduleDTO.setPlayDuration(requestParams.getProfile_range());
        return scheduleDTO;
    }
}
