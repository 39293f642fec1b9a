/*
 * Forwards a list result to a FullCallback. On success the result is cast to a raw List and handed
 * over as is; on error the ErrorResponse is converted to text with the connector's app context and
 * sent to onFailure.
 */
package app.prefs;

import app.callback.Callback2;
import app.net.callback.FullCallback;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.rbt.baseline.application.RbtConnector;

import java.util.List;

public class ListCallback implements Callback2 {
    
    public final FullCallback listener;
    public final RbtConnector connector;
    
    public ListCallback(final RbtConnector connector, final FullCallback listener) {
        this.connector = connector;
        this.listener = listener;
    }
    
    @Override
    public void onSuccess(final Object o) {
        // The cast checks only that the result is a List; the element types are not checked.
        final List list = (List)o;
        this.listener.onSuccess(list);
    }
    
    @Override
    public void onError(final ErrorResponse errorResponse) {
        final String text = AppUtils.getErrorText(this.connector.appContext, errorResponse);
        this.listener.onFailure(text);
    }
}
