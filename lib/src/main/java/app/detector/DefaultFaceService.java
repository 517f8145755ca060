/*
 * Default wiring: processing and analysis get working handlers, the fetcher does nothing, and with
 * no requester fetchAsync never calls back.
 */
package app.detector;

public final class DefaultFaceService extends BaseAsyncService {

    DefaultFaceService() {
    }

    @Override
    RequestFactory createProcessor() {
        return new JsonResponseHandler();
    }

    @Override
    CoreFactory createFetcher() {
        return new NoOpResultProcessor();
    }

    @Override
    Marker createRequester() {
        return null;
    }

    @Override
    Analyzer createAnalyzer() {
        return new NullDetector();
    }
}
