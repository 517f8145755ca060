/*
 * Immutable request to find faces in one image. It carries a scenario name or explicit processing
 * parameters, plus a caller tag. All four values are stored as given, without checks, so null is
 * accepted for any of them.
 */
package detection;

import request.ProcessParams;

/**
 * One image (unwrapped base64) to detect faces in, by a named scenario or by explicit parameters.
 */
public final class DetectRequest {
    private final String image;
    private final String scenario;
    private final ProcessParams processParams;
    private final String tag;

    public DetectRequest(String image, String scenario, ProcessParams processParams, String tag) {
        this.image = image;
        this.scenario = scenario;
        this.processParams = processParams;
        this.tag = tag;
    }

    public String getImage() {
        return image;
    }

    public String getScenario() {
        return scenario;
    }

    public ProcessParams getProcessParams() {
        return processParams;
    }

    public String getTag() {
        return tag;
    }
}
