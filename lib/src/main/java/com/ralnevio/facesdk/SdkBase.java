/*
 * Holds the state shared by the SDK singleton and the steps that start and end its runs. doInit
 * checks its inputs, then runs core initialization on a worker thread, records success and the
 * result, and posts the callback to the caller's looper. launchCapture opens the permission
 * activity with the configuration and target activity, marks detecting and starts file logging.
 * notifyCompletion delivers a liveness result, clears the pending callbacks and detecting, and
 * calls clear, which stops logging. startLogging and stopLogging attach and detach a size-limited
 * file handler on the root java.util.logging logger.
 */
package com.ralnevio.facesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.ralnevio.common.CameraPermissionsActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import base.SdkCore;

import callback.CaptureCallback;
import callback.ConfigCallback;
import callback.LicenseCallback;
import callback.LivenessCallback;
import callback.LivenessProgressCallback;

import configuration.BaseConfiguration;
import configuration.License;
import configuration.SdkSettings;

import app.detector.InitResult;
import app.detector.FaceSdkApi;

import enums.LicenseErrorCode;

import exception.LicenseError;

import listener.ProgressListener;

import logging.LogFormatter;
import logging.CrashHandler;
import logging.LogConfigurator;

import response.LivenessResult;
import response.SessionResult;

abstract class SdkBase extends SdkCore {
    protected WeakReference<ProgressListener> progressRef;
    protected View.OnClickListener buttonListener;
    protected SdkSettings settings;
    protected String serviceUrl = null;
    protected String logDir;
    protected boolean initialized;
    protected SessionResult lastResult;
    /**
     * True from launchCapture until finishActivity or notifyCompletion; the public start calls
     * refuse a new run while it is set.
     */
    protected boolean detecting;
    protected CaptureCallback pendingCompletion;
    protected ConfigCallback pendingConfig;
    protected LivenessCallback pendingCallback;
    protected LivenessProgressCallback pendingLivenessCallback;
    /**
     * Set once by the first doInit that gets past its checks; startLogging writes nothing while it
     * is null.
     */
    private String storageDir;
    private File logFile;
    private FileHandler logFileHandler;

    private void initInner(Context context, License license, Handler mainHandler, LicenseCallback callback) {
        FaceSdkApi.initialize(context, license, result -> onInitResult(mainHandler, callback, result));
    }

    private void onInitResult(Handler mainHandler, LicenseCallback callback, InitResult result) {
        // A failure leaves initialized as it was, but lastResult is replaced by every result.
        if (result.success)
            initialized = true;
        lastResult = result.result;
        // Posting moves the client callback from the worker thread to the looper captured in
        // doInit.
        mainHandler.post(() -> deliverInitResult(callback, result));
    }

    private static void deliverInitResult(LicenseCallback callback, InitResult result) {
        callback.onInitCompleted(result.success, result.error);
    }

    /**
     * The texts hook of the current run, or null when the run has none.
     */
    public Reference<ConfigCallback> getCaptureSession() {
        return pendingConfig == null ? null : new WeakReference<>(pendingConfig);
    }

    /**
     * Ends what a run left behind: the button listener and the run's file log.
     */
    final void clear() {
        buttonListener = null;
        logDir = null;
        stopLogging();
    }

    protected final void stopLogging() {
        if (logFileHandler == null) {
            return;
        }
        // Loggers are detached before the handler is removed from the root logger and closed;
        // clearing logFile lets the next unnamed startLogging pick the default file name.
        logger.setLogger(null);
        LogConfigurator.attachLogger(null);
        LogManager.getLogManager().getLogger("").removeHandler(logFileHandler);
        logFileHandler.close();
        logFile = null;
    }

    final void finishActivity(Context context) {
        // detecting is cleared before the broadcast, and setPackage limits delivery to receivers
        // in this app.
        detecting = false;

        Intent intent = new Intent("finishActivity");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    final void launchCapture(Context context, BaseConfiguration configuration, Class clazz) {
        // The permission activity opens first, carrying the target activity class as
        // camActivityType.
        Intent intent = new Intent(context, CameraPermissionsActivity.class);
        intent.putExtra("configuration", configuration);
        intent.putExtra("camActivityType", clazz);
        // A null serviceUrl means the default endpoint, which the next line passes.
        intent.putExtra("DoRecordLiveness",
                serviceUrl == null
                        || serviceUrl.equals("https://faceapi.example"));
        // Always non-null: the default endpoint is substituted for a missing URL.
        intent.putExtra("serviceUrl", serviceUrl != null ? serviceUrl : "https://faceapi.example");
        // Needed because the given context need not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        detecting = true;

        // Logging starts unnamed, which picks the face_log.txt file name when no file is recorded.
        FaceSdk.getInstance().startLogging(null);
    }

    protected final void doInit(Context context, License license, LicenseCallback callback) {
        if (callback == null) {
            return;
        }

        if (context == null) {
            callback.onInitCompleted(false, new LicenseError(LicenseErrorCode.CONTEXT_IS_NULL));
            return;
        }

        // An initialized SDK reports success at once; a core already initializing reports
        // IN_PROGRESS_ALREADY.
        if (initialized) {
            callback.onInitCompleted(true, null);
            return;
        }
        if (FaceSdkApi.processing) {
            callback.onInitCompleted(false, new LicenseError(LicenseErrorCode.IN_PROGRESS_ALREADY));
            return;
        }
        // The callback's handler uses the calling thread's looper, or the main looper when the
        // caller has none, such as a plain worker thread.
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        Handler mainHandler = new Handler(looper);
        logger.debug("initApplicationPath");
        if (storageDir == null)
            storageDir = new File(context.getExternalFilesDir(null), "FaceSdk").getPath();

        // Initialization runs on its own thread; shutting the executor down right away lets the
        // queued task finish and then ends the thread.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> initInner(context, license, mainHandler, callback));
        executor.shutdown();
    }

    final void notifyCompletion(LivenessResult result) {
        logger.debug("Notify client with completion: status=" + result.getStatus() + " exception=" + result.getError() + " tag=" + result.getTag() + " transactionId=" + result.getTransactionId());
        // The pending fields are cleared whether or not a callback was set.
        if (pendingCallback != null)
            pendingCallback.onLivenessCompleted(result);

        pendingCallback = null;
        pendingLivenessCallback = null;
        pendingConfig = null;

        detecting = false;
        clear();
    }

    protected final void startLogging(String name) {
        stopLogging();
        if (storageDir != null && FaceSdk.getInstance().logger.fileLoggingEnabled) {
            // logDir is built from the yyyy-MM-dd_HH-mm-ss time of the first call and cleared by
            // clear, so a run ended through clear gets a fresh directory next time.
            if (logDir == null) {
                SimpleDateFormat sdfLogDate = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
                String strLogDate = sdfLogDate.format(new Date(System.currentTimeMillis()));
                logDir = storageDir + "/face/face_log_" + strLogDate + "/";
                File logDirFile = new File(logDir);
                if (!logDirFile.exists())
                    logDirFile.mkdirs();
            }

            // A name gives face_<name>.txt, for example face_x.txt for x; without one, an existing
            // file is kept, else face_log.txt is used.
            if (name != null)
                logFile = new File(logDir, "face_" + name + ".txt");
            else if (logFile == null)
                logFile = new File(logDir, "face_" + "log.txt");
            try {
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
                Logger rootLogger = LogManager.getLogManager().getLogger("");

                // Appends to one file capped at 15 * 1024 * 1024 = 15,728,640 bytes.
                logFileHandler = new FileHandler(logFile.getAbsolutePath(), 15 * 1024 * 1024, 1, true);
                logFileHandler.setFormatter(new LogFormatter());
                rootLogger.addHandler(logFileHandler);

                logger.setLogger(rootLogger);
                LogConfigurator.attachLogger(logger);
                // Console output is turned off once file logging is set up.
                logger.consoleEnabled = false;
            } catch (IOException e) {
                // On failure the error is logged and no new handler is attached.
                logger.error(e);
            }
        }
    }
}
