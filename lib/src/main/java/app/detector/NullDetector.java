/*
 * Stands in as an analyzer whose analyze and parseError always return null, so callers get neither
 * a result nor an error.
 */
package app.detector;

import org.json.JSONObject;

import detection.DetectRequest;
import result.DetectionResult;

final class NullDetector extends CoreResponseHandler implements Analyzer {
   NullDetector() {
      super(0);
   }

   @Override
   protected final Exception parseError(JSONObject json) {
      return null;
   }

   @Override
   public final DetectionResult analyze(final DetectRequest request) {
      return null;
   }
}
