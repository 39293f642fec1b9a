package app.connector;

import app.callback.Callback2;
import app.image.circle.AppUtils;
import app.zendanix.tuneplans.AvailabilityCallback;

import com.vallevel.baseline.http.api_action.dtos.pricing.availability.AvailabilityDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.rbt.baseline.application.RbtConnector;

import java.util.List;

/**
 * Hands the availability of the callback's shuffle on to callback. A non-empty answer is kept on
 * the connector for the request it answers (see RbtConnector.handleFromCache); errors become
 * display text using the connector's appContext.
 */
public class ConnectorCallback implements Callback2<List<AvailabilityDTO>> {
    private final AvailabilityCallback callback;

    private final RbtConnector connector;

    private final List<String> key;

    public ConnectorCallback(RbtConnector connector, AvailabilityCallback callback) {
        this.connector = connector;
        this.callback = callback;
        // Taken when the request is made, so a later change of user or language does not file the
        // answer under the new one.
        this.key = connector.getAvailabilityKey(callback.fragment.ringBackTone.getId());
    }

    @Override
    public void onSuccess(List<AvailabilityDTO> availability) {
        if (availability != null && availability.size() > 0) {
            this.connector.availabilityKey = this.key;
            this.connector.availability = availability;
        }
        this.callback.onSuccess(availability);
    }

    @Override
    public void onError(ErrorResponse errorResponse) {
        this.callback.onFailure(AppUtils.getErrorText(this.connector.appContext, errorResponse));
    }
}
