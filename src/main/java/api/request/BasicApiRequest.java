package api.request;

import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.errormodule.ErrorSubCode;

import java.io.IOException;

/**
 * A request outside the catalog and store clients, with the same mapping of failures to errors.
 */
public class BasicApiRequest extends BaseApi {

    public ErrorResponse toErrorResponse(Throwable t) {
        ErrorResponse errorResponse = new ErrorResponse();
        if (t instanceof IOException) {
            errorResponse.setCode(ErrorCode.NO_CONNECTION_ERROR);
            errorResponse.setSubCode(ErrorSubCode.CONNECTION_ERROR);
            errorResponse.setDescription(ErrorSubCode.CONNECTION_ERROR_DESC);
        } else {
            errorResponse.setCode(ErrorCode.GENERAL_ERROR);
            errorResponse.setSubCode(ErrorSubCode.GENERAL_ERROR);
            errorResponse.setDescription(ErrorSubCode.GENERAL_ERROR_DESC);
        }
        return errorResponse;
    }
}
