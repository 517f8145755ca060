/*
 * Sends one request over the given connection and returns its status code and body in a map under
 * "statusCode" and "response".
 */
package app.detector;

import listener.Tracker;

import oa.HttpConnection;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class HttpRequestSender implements SessionOptions {
    @Override
    public final HashMap<String, Object> send(HttpConnection connection, Map requestProperties, byte[] body, Tracker listener) {
        final String url = connection.getUrl().toString();
        // Omits the payload from the log for URLs containing "/api/v2/liveness" and logs "null"
        // when there is no body.
        com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Sending " + connection.getMethod() + " request to: " + url + ", headers: " + requestProperties + ", networkInterceptorListener is null: " + (listener == null) + ", \n payload: " + (body != null ? (url.contains("/api/v2/liveness") ? "" : new String(body)) : "null"));
        // Headers are applied only for a non-empty map.
        if (requestProperties != null && !requestProperties.isEmpty())
            connection.setHeaders(requestProperties);

        // The tracker sees the connection after headers are set and before anything is sent.
        if (listener != null)
            listener.intercept(connection);

        String responseAsString;
        // GET and DELETE read the response without sending a body; every other method sends the
        // body first.
        if (Objects.equals(connection.getMethod(), "GET") || Objects.equals(connection.getMethod(), "DELETE")) {
            byte[] bodyBytes = connection.getResponseBytes();
            responseAsString = new String(bodyBytes, 0, bodyBytes.length);
        } else {
            responseAsString = connection.send(body).readBody(connection);
        }
        int responseCode = connection.getResponseCode();
        com.ralnevio.facesdk.FaceSdk.getInstance().logger.debug("Response from URL: " + url + " is code: " + responseCode + " json: " + responseAsString);
        // Disconnects after the code and body are read, so the returned map holds only plain
        // values.
        connection.disconnect();

        HashMap<String, Object> response = new HashMap<>();
        response.put("statusCode", responseCode);
        response.put("response", responseAsString);
        return response;
    }
}
