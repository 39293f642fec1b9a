/*
 * Captures UserInfoDTO as a Gson type token so its generic type survives erasure.
 */
package app.user;

import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.UserInfoDTO;

public class UserInfoTypeToken extends TypeToken<UserInfoDTO> {
    public UserInfoTypeToken(UserSessionManager appUtils) {
        super();
    }
}
