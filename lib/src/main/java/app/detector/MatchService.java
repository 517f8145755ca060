/*
 * Sends an image match request to the backend: create() turns the input and options into a JSON
 * body, posts it to /api/match and hands the HTTP result with the original input to
 * ResponseParser. parseJson and parseError override BaseRequest hooks, checking a body for a
 * "code" key and for its "results" and "code" fields.
 */
package app.detector;

import configuration.DetectOptions;
import exception.ProcessingException;
import fb.ProcessingResult;
import fb.ProcessingResultBuilder;
import request.ImageInput;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

final class MatchService extends BaseRequest implements RequestFactory {
    private MatchService(MatchBuilder builder) {
        super(builder.key, builder.config, builder.session);
    }

    @Override
    public final ProcessingResult create(ImageInput request, DetectOptions config) {
        String body;
        try {
            body = MatchJsonBuilder.build(request, config);
        } catch (ProcessingException exception) {
            return new ProcessingResultBuilder()
                    .setError(exception)
                    .build();
        }
        HttpResult result = sendRequest("POST", baseUrl + "/api/match",
                Collections.singletonMap("Content-Type", "application/json"),
                body.getBytes(), true);
        return ResponseParser.parseResults(request, result);
    }

    /**
     * A body without "code" becomes error 7 carrying the whole body. Null means no error.
     */
    @Override
    protected final ErrorCodeException parseJson(JSONObject object) {
        if (!object.has("code"))
            return new ErrorCodeException(7, object.toString());
        return null;
    }

    @Override
    protected final Exception parseError(JSONObject object) {
        // Null, meaning no error, comes back only when "results" is an array and "code" is zero or
        // absent. For example, {"code":3} with no results gives the mapped code of 3, not 11.
        Exception error = null;
        JSONArray array = object.optJSONArray("results");
        if (array == null)
            error = new CoreException(11);
        // A nonzero code replaces the missing-results error 11 with the mapped code.
        int errorCode = object.optInt("code");
        if (errorCode != 0)
            error = new CoreException(BackendErrorMapper.toCoreCode(errorCode));

        return error;
    }

    MatchService(MatchBuilder builder, int unused) {
        this(builder);
    }
}
