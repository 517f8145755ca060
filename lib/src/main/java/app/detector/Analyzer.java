/*
 * Defines a single synchronous step that turns a detection request into a detection result.
 */
package app.detector;

import detection.DetectRequest;
import result.DetectionResult;

interface Analyzer {
    DetectionResult analyze(DetectRequest request);
}
