/*
 * Captures UserSubscriptionDTO as a Gson type token so its generic type survives erasure during
 * deserialization.
 */
package app.user;

import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;

public class UserSubscriptionTypeToken extends TypeToken<UserSubscriptionDTO>{
    public UserSubscriptionTypeToken(UserSessionManager appUtils) {
    super();
    }
}
