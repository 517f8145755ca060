/*
 * Maps a numeric request kind onto a REST call for persons, groups, images or search, and sends it
 * through BaseRequest.sendRequest. executeRequest builds the HTTP method, a path under baseUrl and
 * an optional UTF-8 body from the CoreRequest fields. It appends paging when both page and size
 * are set, always sends a JSON content type, and wraps the reply in a ResponseStatus. parseError
 * turns a JSON object carrying status_code into a ServiceException.
 */
package app.detector;

import ab.ServiceException;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONObject;

final class PersonApiClient extends BaseRequest implements Marker {
    /**
     * Private; the package-level constructor below takes an extra int, which it discards.
     */
    private PersonApiClient(SessionParams params) {
        super(params.sessionId, params.tracker, params.options);
    }

    PersonApiClient(SessionParams params, int ignored) {
        this(params);
    }

    public final ResponseStatus executeRequest(CoreRequest request) {
        // The defaults are GET, no body and useBody true; each case overrides only what differs.
        String method = "GET";
        String path = baseUrl;
        boolean useBody = true;
        byte[] body = null;
        // request.id is concatenated into the path as is. The POST and PUT cases need a non-null
        // request.payload.
        switch (request.data) {
            // Kinds 0 to 8 address persons and their images, 9 to 16 address groups, and 17 is
            // search. For example, kind 3 with id "42" gives PUT baseUrl/api/persons/42 with the
            // payload as body.
            case 2:
                method = "POST";
                path += "/api/persons";
                body = request.payload.getBytes(StandardCharsets.UTF_8);
                break;
            case 1:
                path += "/api/persons/" + request.id;
                break;
            case 4:
                method = "DELETE";
                path += "/api/persons/" + request.id;
                break;
            case 3:
                method = "PUT";
                path += "/api/persons/" + request.id;
                body = request.payload.getBytes(StandardCharsets.UTF_8);
                break;
            case 11:
                path += "/api/groups/" + request.id + "/persons";
                break;
            case 16:
                method = "PUT";
                path += "/api/groups/" + request.id + "/persons";
                body = request.payload.getBytes(StandardCharsets.UTF_8);
                break;
            case 12:
                method = "POST";
                path += "/api/groups";
                body = request.payload.getBytes(StandardCharsets.UTF_8);
                break;
            case 9:
                path += "/api/persons/" + request.id + "/groups";
                break;
            case 10:
                path += "/api/groups";
                break;
            case 13:
                method = "PUT";
                path += "/api/groups/" + request.id;
                body = request.payload.getBytes(StandardCharsets.UTF_8);
                break;
            case 14:
                method = "DELETE";
                path += "/api/groups/" + request.id;
                break;
            case 15:
                path += "/api/groups/" + request.id;
                break;
            // Here id packs a person id and an image id joined by an underscore: "p1_img9" becomes
            // DELETE /api/persons/p1/images/img9. An id without an underscore makes index [1]
            // throw, and any segments after the second are ignored.
            case 8:
                method = "DELETE";
                String[] deleteParams = request.id.split("_");
                path += "/api/persons/" + deleteParams[0] + "/images/" + deleteParams[1];
                break;
            case 6:
                method = "POST";
                path += "/api/persons/" + request.id + "/images";
                body = request.payload.getBytes(StandardCharsets.UTF_8);
                break;
            case 0:
                path += "/api/persons";
                break;
            // The id format is the same as for kind 8.
            case 7:
                String[] imageParams = request.id.split("_");
                path += "/api/persons/" + imageParams[0] + "/images/" + imageParams[1];
                // This is the only case that turns useBody off.
                useBody = false;
                break;
            case 17:
                method = "POST";
                path += "/api/search";
                body = request.payload.getBytes(StandardCharsets.UTF_8);
                break;
            case 5:
                path += "/api/persons/" + request.id + "/images";
                break;
            // Unrecognized kinds send a POST to baseUrl itself with no body.
            default:
                method = "POST";
                break;
        }

        // Paging is appended only when both values are non-null. Page 2 and size 20 give
        // ?page=2&size=20.
        if (request.page != null && request.size != null)
            path += String.format("?page=%1$d&size=%2$d", request.page, request.size);
        HttpResult result = super.sendRequest(
                method,
                path, Collections.singletonMap("Content-Type", "application/json"),
                body,
                useBody);
        // The json holds the response body. The message holds the error message, or null on
        // success.
        ResponseStatus status = new ResponseStatus(result.message, result.error != null ? result.error.getMessage() : null);
        // Success depends only on whether an error is present; the HTTP code is not consulted.
        status.success = result.error == null;
        return status;
    }

    @Override
    protected final ErrorCodeException parseJson(JSONObject data) {
        return null;
    }

    @Override
    protected final Exception parseError(JSONObject data) {
        // Objects without status_code yield no error. Otherwise optInt gives 0 if the code is not
        // numeric, and optString gives an empty string if msg is missing.
        if (!data.has("status_code"))
            return null;
        int code = data.optInt("status_code");
        String message = data.optString("msg");
        return new ServiceException(code, message);
    }
}
