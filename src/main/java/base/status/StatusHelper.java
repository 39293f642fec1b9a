package base.status;

import android.content.Context;

import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.UserStatusActionDataModel;

import java.util.Map;

/**
 * What the app does for each subscription status (block the user, allow setting tunes, the
 * message to show), as the app config lists them by status name, without regard to case.
 */
public class StatusHelper {

    public static Context appContext;

    /**
     * @return the action for status, or null when status is null or has none.
     */
    public static UserStatusActionDataModel getUserStatusAction(String status) {
        Map<String, UserStatusActionDataModel> actions = AppConfigDataManipulator.getUserStatusActions();
        if (status == null || actions == null) {
            return null;
        }
        for (Map.Entry<String, UserStatusActionDataModel> entry : actions.entrySet()) {
            if (status.equalsIgnoreCase(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }
}
