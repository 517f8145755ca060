/*
 * Runs one native face comparison on a request body and wraps the outcome in an HttpResult,
 * choosing an ErrorCodeException code from what came back. A null answer gives code 9 and status 5
 * gives code 8, both without a message. Status 0 is parsed as JSON and judged by the subclass's
 * parseError. Any other status gives code 9 and keeps the raw text only when that text is
 * non-empty.
 */
package app.detector;

import org.json.JSONObject;

abstract class CoreResponseHandler extends ErrorParser {

    final HttpResult parseCoreResponse(String requestBody) {
        DetectorResponse response = FaceSdkApi.compareFaces(requestBody);
        ErrorCodeException codeException = null;

        if (response == null) {
            return new HttpResult(null, new ErrorCodeException(9, "Empty core response object"));
        } else if (response.code == 5) {
            return new HttpResult(null, new ErrorCodeException(8, "something wrong with license"));
        } else if (response.code != 3 && response.code == 0) {
            String responseJson = response.response;
            if (responseJson != null && !responseJson.isEmpty()) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseJson);
                } catch (Exception e) {
                    com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
                    codeException = new ErrorCodeException(1, e.getMessage());
                    return new HttpResult(response.response, codeException);
                }

                // A non-null result from parseError becomes code 2. The original exception is kept
                // as the reason, so callers can cast it to the subclass's own type.
                Exception error = parseError(jsonObject);
                if (error != null) {
                    codeException = new ErrorCodeException(2, error.getMessage());
                    codeException.setReason(error);
                }

                return new HttpResult(response.response, codeException);
            } else {
                return new HttpResult(response.response, new ErrorCodeException(3, "Empty core response"));
            }
        } else {
            codeException = new ErrorCodeException(9, "error code from core: " + response.code + " with response: " + response.response);
            return response.response != null && !response.response.isEmpty() ? new HttpResult(response.response, codeException) : new HttpResult(null, codeException);
        }
    }

    protected CoreResponseHandler() {
    }

    protected CoreResponseHandler(int unused) {
    }
}
