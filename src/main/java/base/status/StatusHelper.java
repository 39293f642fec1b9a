package base.status;

import android.content.Context;

import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.UserStatusActionDataModel;

import java.util.HashMap;
import java.util.Map;

/**
 * What the app does for each subscription status (block the user, allow setting tunes, the
 * message to show), keyed by status name without regard to case.
 */
public class StatusHelper {

    public static Context appContext;

    public static final Map<String, UserStatusActionDataModel> statusActions = new HashMap<>();

    public static void setStatusActions(Map<String, UserStatusActionDataModel> actions) {
        statusActions.clear();
        if (actions != null) {
            for (Map.Entry<String, UserStatusActionDataModel> entry : actions.entrySet()) {
                if (entry.getKey() != null) {
                    statusActions.put(entry.getKey().toLowerCase(), entry.getValue());
                }
            }
        }
    }

    /**
     * @return the action for status, or null when status is null or has none.
     */
    public static UserStatusActionDataModel getUserStatusAction(String status) {
        if (status == null) {
            return null;
        }
        return statusActions.get(status.toLowerCase());
    }
}
