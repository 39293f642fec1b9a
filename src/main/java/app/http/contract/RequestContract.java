package app.http.contract;

import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

/**
 * Implemented by BaseApiRequest, AbstractApiRequest and DefaultErrorMapper, which all map a
 * request failure to an ErrorResponse.
 */
public interface RequestContract {
    ErrorResponse toErrorResponse(Throwable throwable);
}
