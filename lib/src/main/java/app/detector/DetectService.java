/*
 * Face detection service that builds a JSON body from a detect request, POSTs it to the detect
 * endpoint and parses the HTTP result into a detection result. A request that cannot be serialised
 * is never sent: it comes back at once as an error result. The error hooks let the base request
 * class spot replies without a "code" key and pull errors out of a reply through the result
 * parser.
 */
package app.detector;

import exception.RequestException;
import com.ralnevio.facesdk.FaceSdk;
import detection.DetectRequest;
import result.DetectionResult;

import java.util.Collections;

import org.json.JSONObject;

final class DetectService extends BaseRequest implements Analyzer {
    private DetectService(DetectBuilder builder) {
        super(builder.key, builder.config, builder.session);
    }

    @Override
    public final DetectionResult analyze(DetectRequest request) {
        String body;
        try {
            body = DetectRequestBuilder.toRequestJson(request);
        } catch (RequestException exception) {
            // The serialisation error is wrapped in the returned result instead of being thrown to
            // the caller.
            return new DetectionResult.Builder().setError(exception).build();
        }

        HttpResult result = sendRequest("POST", baseUrl + "/api/detect",
                Collections.singletonMap("Content-Type", "application/json"), body.getBytes(), true);

        FaceSdk.getInstance().logger.debug("serviceResponse = " + result.message);

        return DetectionResultParser.parse(result);
    }

    @Override
    protected final ErrorCodeException parseJson(JSONObject object) {
        // Any reply object that lacks a "code" key is reported as error code 7, with the whole
        // object as the message.
        if (!object.has("code"))
            return new ErrorCodeException(7, object.toString());
        return null;
    }

    @Override
    protected final Exception parseError(JSONObject object) {
        return DetectionResultParser.findError(object);
    }

    /**
     * Package-level entry point that simply delegates to the private constructor; the int argument
     * is ignored.
     */
    DetectService(DetectBuilder builder, int unused) {
        this(builder);
    }
}
