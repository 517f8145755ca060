/*
 * Holds one detection outcome behind getters only, and its Builder is the one way to fill it.
 */
package result;

import java.util.ArrayList;
import java.util.List;

import fb.Face;

/**
 * The faces found in one image, the scenario used and the raw answer (attributes and quality are
 * read from it), or the error.
 */
public final class DetectionResult {
    private Exception error;
    /**
     * Starts as an empty list, but setFaces(null) replaces it with null.
     */
    private List<Face> faces = new ArrayList<>();
    private String scenario;
    private String json;

    private DetectionResult() {
    }

    public Exception getError() {
        return error;
    }

    public List<Face> getFaces() {
        return faces;
    }

    public String getScenario() {
        return scenario;
    }

    public String getJson() {
        return json;
    }

    public static final class Builder {
        /**
         * The builder fills one instance and build returns that same object without a copy.
         * Setters called after build therefore change a result already handed out, and calling
         * build twice returns the same object.
         */
        private final DetectionResult result = new DetectionResult();

        public Builder setError(Exception error) {
            result.error = error;
            return this;
        }

        public Builder setFaces(List<Face> faces) {
            result.faces = faces;
            return this;
        }

        public Builder setScenario(String scenario) {
            result.scenario = scenario;
            return this;
        }

        public Builder setJson(String json) {
            result.json = json;
            return this;
        }

        public DetectionResult build() {
            return result;
        }
    }
}
