/*
 * Builds a match request from the image input and options, passes it through parseCoreResponse and
 * turns the reply into a ProcessingResult; a failed build becomes an error-only result.
 */
package app.detector;

import exception.ProcessingException;

import fb.ProcessingResult;
import fb.ProcessingResultBuilder;

import request.ImageInput;

import org.json.JSONArray;
import org.json.JSONObject;

import configuration.DetectOptions;

final class JsonResponseHandler extends CoreResponseHandler implements RequestFactory {
    @Override
    public final ProcessingResult create(ImageInput request, DetectOptions configuration) {
        String data;
        try {
            data = MatchJsonBuilder.build(request, configuration);
        } catch (ProcessingException e) {
            return new ProcessingResultBuilder()
                    .setError(e)
                    .build();
        }

        return ResponseParser.parseResults(request, parseCoreResponse(data));
    }

    @Override
    protected final Exception parseError(JSONObject object) {
        // Stays null when the response has a results array and a zero or absent code.
        Exception exception = null;
        JSONArray items = object.optJSONArray("results");

        if (items == null)
            exception = new CoreException(11);

        int code = object.optInt("code");
        // A nonzero code replaces the missing-results error, so a response lacking both reports
        // the mapped code rather than 11.
        if (code != 0)
            exception = new CoreException(BackendErrorMapper.toCoreCode(code));

        return exception;
    }
}
