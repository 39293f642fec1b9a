/*
 * Maps a throwable to an ErrorResponse that carries one of two fixed sets of code, subcode and
 * description.
 */
package api.request;

import app.http.contract.RequestContract;

import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.errormodule.ErrorSubCode;

import java.io.IOException;

public class DefaultErrorMapper extends BaseApi implements RequestContract {
    @Override
    public ErrorResponse toErrorResponse(Throwable throwable) {
        ErrorResponse errorResponse = new ErrorResponse();
        //network info
        if (throwable instanceof IOException) {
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
