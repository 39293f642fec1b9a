/*
 * Builds the same play-range schedule as PlayRangeComboRequest, but for the PurchaseComboTask
 * hierarchy, by overriding createSchedule; the constructor passes its parameters, callback, map
 * and billing info straight to the superclass.
 */
package api.purchase.combo;

import com.vallevel.baseline.http.Configuration;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiBillingInfoDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboRequestParameters;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ScheduleDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;

import java.util.Map;

import app.callback.Callback2;

public class PlayRangeComboRequestV2 extends PurchaseComboTask {

    public PlayRangeComboRequestV2(PurchaseComboRequestParameters parameters,
            Callback2<PurchaseComboResponseDTO> callback,
            Map<String, String> map,
            ComboApiBillingInfoDto infoDto) {
        super(parameters, callback, map, infoDto);
    }

    @Override
    public ScheduleDTO createSchedule() {
        ScheduleDTO scheduleDTO = new ScheduleDTO(
                APIRequestParameters.ScheduleType.PLAYRANGE,
                Configuration.scheduleType
        );
        // The id is the static Configuration.scheduleID turned into a string, so all schedules
        // built while it holds the same value get the same id.
        scheduleDTO.setId(String.valueOf(Configuration.scheduleID));
        // The duration comes from the profile range of the parameters kept by the superclass,
        // which must be non-null here.
        scheduleDTO.setPlayDuration(parameters.getProfile_range());
        return scheduleDTO;
    }
}
