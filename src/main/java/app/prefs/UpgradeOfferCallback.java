/*
 * Relays the result of an upgrade offer request. A success list is forwarded unchanged as a raw
 * List, and errors become failure text. The UPG_OFFER_NOT_FOUND code is sent with the response's
 * description, while every other code goes through AppUtils.getErrorText with the connector's app
 * context.
 */
package app.prefs;

import app.callback.Callback2;
import app.net.callback.ResultCallback;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.rbt.baseline.application.RbtConnector;

import java.util.List;

public class UpgradeOfferCallback implements Callback2 {

    public final RbtConnector connector;
    public final ResultCallback listener;

    public UpgradeOfferCallback(final RbtConnector connector, final ResultCallback listener) {
        this.connector = connector;
        this.listener = listener;
    }

    @Override
    public void onSuccess(final Object o) {
        final List list = (List)o;
        this.listener.onSuccess(list);
    }

    @Override
    public void onError(final ErrorResponse errorResponse) {
        // a missing offer is reported with the server's own description
        if (errorResponse.getCode() == ErrorCode.UPG_OFFER_NOT_FOUND) {
            this.listener.onFailure(errorResponse.getDescription());
        }
        else {
            // Every other error code is mapped by AppUtils, even when the response carries a
            // description.
            final String text = AppUtils.getErrorText(this.connector.appContext, errorResponse);
            this.listener.onFailure(text);
        }
    }
}
