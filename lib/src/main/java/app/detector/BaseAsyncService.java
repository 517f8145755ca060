/*
 * Moves five kinds of work off the calling thread: image processing, core requests, session start,
 * image submission and analysis. Subclasses supply the worker objects through the four abstract
 * factory methods. Each public method builds a fresh worker, runs it on a new single-thread
 * executor, and posts the outcome to a Handler. Results from processAsync, fetchAsync and
 * analyzeAsync go to the callback passed in. startSession and submitImage report to the
 * resultCallback and livenessCallback fields instead, which are read only when the posted delivery
 * runs.
 */
package app.detector;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.ralnevio.facesdk.FaceSdk;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import callback.DetectionCallback;
import configuration.DetectOptions;
import detection.DetectRequest;
import fb.ProcessingResult;
import request.ImageInput;
import result.DetectionResult;

/**
 * Runs each request on a single-thread executor and posts the result back through a handler.
 */
abstract class BaseAsyncService implements ApiService {
    /**
     * Receives startSession results; if this is still null when delivery runs, the response is
     * dropped silently.
     */
    protected ResultCallback resultCallback;

    /**
     * Receives submitImage results; if this is null when delivery runs, an error is logged and the
     * result is dropped.
     */
    protected EventHandler livenessCallback;

    /**
     * These hooks are called once per request, so every call works with its own worker instance.
     */
    abstract RequestFactory createProcessor();

    abstract CoreFactory createFetcher();

    abstract Marker createRequester();

    abstract Analyzer createAnalyzer();

    @Override
    public void processAsync(ImageInput image, DetectOptions options, ResponseCallback callback) {
        RequestFactory processor = createProcessor();

        // Looper.myLooper() is null on threads without a looper, so delivery then falls back to
        // the main thread; otherwise the callback runs on the caller's looper thread.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        Handler handler = new Handler(looper);

        // A new executor per call means concurrent calls run in parallel rather than queueing
        // behind one another.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ProcessingResult result = processor.create(image, options);
            handler.post(() -> notifyResponseCallback(callback, result));
        });
        // shutdown() only refuses new tasks; the task already submitted still runs, and the thread
        // ends afterwards.
        executor.shutdown();
    }

    @Override
    public void fetchAsync(CoreRequest request, ResultHandler resultHandler) {
        Marker requester = createRequester();
        // With no requester, as in DefaultFaceService, the call returns without ever invoking
        // resultHandler.
        if (requester == null) {
            return;
        }

        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        Handler handler = new Handler(looper);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // The cast requires that any non-null value returned by createRequester is a
            // PersonApiClient.
            ResponseStatus response = ((PersonApiClient) requester).executeRequest(request);
            handler.post(() -> notifyApiCallback(resultHandler, response));
        });
        executor.shutdown();
    }

    public void startSession(final Context context, final SessionRequest config) {
        final CoreFactory fetcher = createFetcher();
        // Unlike the other methods, this always delivers on the main thread, whatever thread
        // called it.
        Handler handler = new Handler(Looper.getMainLooper());

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            ApiResponse response = fetcher.createDetector(context, config);
            handler.post(() -> deliverResult(response));
        });
        executor.shutdown();
    }

    public void submitImage(final Context context, final MediaData media) {
        CoreFactory fetcher = createFetcher();

        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        Handler handler = new Handler(looper);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // media.name is read as a Base64 image; when it is null, or no bitmap comes back, the
            // result gets a null image array rather than an empty one.
            Bitmap faceImage = null;
            if (media.name != null)
                faceImage = ImageDecoder.decodeBase64Bitmap(media.name);

            AgeResult result = fetcher.createLivenessSession(media);

            LivenessResult livenessResult = new LivenessResult(media, result, faceImage != null ? new Bitmap[]{faceImage} : null, result.getAge());
            handler.post(() -> deliverLiveness(livenessResult));
        });
        executor.shutdown();
    }

    private void deliverResult(ApiResponse response) {
        if (this.resultCallback == null)
            return;
        this.resultCallback.onResult(response);
    }

    public void analyzeAsync(DetectRequest request, DetectionCallback resultHandler) {
        Analyzer processor = createAnalyzer();

        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        Handler handler = new Handler(looper);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            DetectionResult component = processor.analyze(request);
            handler.post(() -> notifyLivenessCallback(resultHandler, component));
        });
        executor.shutdown();
    }

    /**
     * The static notifiers tolerate a null callback by discarding the output.
     */
    private static void notifyLivenessCallback(DetectionCallback callback, DetectionResult output) {
        if (callback != null) {
            callback.onDetectionCompleted(output);
        }
    }

    private static void notifyResponseCallback(ResponseCallback callback, ProcessingResult output) {
        if (callback != null) {
            callback.onResult(output);
        }
    }

    /**
     * This is the only delivery path that logs when its target is missing.
     */
    private void deliverLiveness(LivenessResult output) {
        if (this.livenessCallback == null) {
            FaceSdk.getInstance().logger.error("Cannot return livenessApiCallback to null");
            return;
        }
        this.livenessCallback.onEvent(output);
    }

    private static void notifyApiCallback(ResultHandler callback, ResponseStatus output) {
        if (callback != null) {
            callback.onResult(output);
        }
    }
}
