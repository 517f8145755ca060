/*
 * Base for web requests. sendRequest sends through the SessionOptions sender and returns an
 * HttpResult holding the body text, an ErrorCodeException or null, and the status. Subclasses
 * supply parseJson for structural checks, and parseError from ErrorParser finds a domain error
 * inside a well-formed body. The checks run in a fixed order, so the first one that fails decides
 * the code.
 */
package app.detector;

import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import listener.Tracker;
import oa.HttpConnection;

/**
 * Sends a web request and classifies the answer like CoreResponseHandler does for the core: 1 not
 * JSON, 2 a domain error (kept as reason), 3 empty, 4 I/O failure, 5 HTTP status not 2xx, 6 bad URL,
 * 7 body lacks its required key (from parseJson).
 */
abstract class BaseRequest extends ErrorParser {
    protected final String baseUrl;
    private final Tracker tracker;
    /**
     * Does the actual sending, and the tracker is passed to it on every request.
     */
    private final SessionOptions sender;

    BaseRequest(String baseUrl, Tracker tracker, SessionOptions sender) {
        this.baseUrl = baseUrl;
        this.tracker = tracker;
        this.sender = sender;
    }

    /**
     * Checks the structure of a JSON answer; null means it is fine.
     */
    protected abstract ErrorCodeException parseJson(JSONObject body);

    /**
     * parseBody false takes the answer as raw text and checks only the HTTP status.
     */
    final HttpResult sendRequest(String method, String url, Map<String, String> headers, byte[] body, boolean parseBody) {
        Map<String, Object> response;
        try {
            response = sender.send(new HttpConnection(url, method), headers, body, tracker);
        } catch (UncheckedIOException e) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
            // The IOException inside is unwrapped: a MalformedURLException gives code 6 and any
            // other cause gives 4. Status 0 marks that no answer arrived.
            return new HttpResult(null, new ErrorCodeException(e.getCause() instanceof MalformedURLException ? 6 : 4, e.getCause().getMessage()), 0);
        } catch (Exception e) {
            com.ralnevio.facesdk.FaceSdk.getInstance().logger.error(e);
            return new HttpResult(null, new ErrorCodeException(4, e.getMessage()), 0);
        }
        // A missing statusCode counts as 0, which lies outside 2xx and is never ok.
        Integer statusCode = (Integer) response.get("statusCode");
        int status = statusCode != null ? statusCode : 0;
        String text = (String) response.get("response");
        boolean ok = status >= 200 && status < 300;

        if (!parseBody)
            return new HttpResult(text, ok ? null : new ErrorCodeException(5, "HTTP " + status), status);
        if (text == null || text.isEmpty())
            return new HttpResult(text, new ErrorCodeException(3, "Empty response"), status);
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            return new HttpResult(text, new ErrorCodeException(1, e.getMessage()), status);
        }
        // parseJson's error wins over a domain error, and a domain error wins over a bad status.
        // For example, a 404 whose body carries a domain error gives code 2, not 5.
        ErrorCodeException error = parseJson(json);
        if (error == null) {
            Exception reason = parseError(json);
            if (reason != null) {
                error = new ErrorCodeException(2, reason.getMessage());
                error.setReason(reason);
            } else if (!ok) {
                error = new ErrorCodeException(5, "HTTP " + status + ": " + text);
            }
        }
        return new HttpResult(text, error, status);
    }
}
