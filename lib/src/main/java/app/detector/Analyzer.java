package app.detector;

import xa.DetectRequest;
import ya.DetectionResult;

/**
 * Called on a worker thread by analyzeAsync, so it may block.
 */
interface Analyzer {
    DetectionResult analyze(DetectRequest request);
}
