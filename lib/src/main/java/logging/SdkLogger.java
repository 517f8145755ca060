/*
 * Sends each message to two outputs. Android logcat gets it under one tag while consoleEnabled is
 * true. A java.util.logging Logger gets it while setLogger has installed one. debug and info map
 * to INFO, warn to WARNING and error to SEVERE. Setting the sink to null turns console output back
 * on, so clearing the file sink never leaves both outputs off.
 */
package logging;

import android.util.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes to logcat while consoleEnabled, and to the java.util.logging sink while one is set.
 */
public final class SdkLogger {
    private static final String TAG = "FaceSdk";

    public boolean consoleEnabled = true;
    public boolean fileLoggingEnabled;
    private Logger sink;

    public void setLogger(Logger logger) {
        sink = logger;
        if (logger == null) {
            consoleEnabled = true;
        }
    }

    public void debug(String message) {
        // String.valueOf turns a null message into "null" before it reaches logcat.
        if (consoleEnabled) Log.d(TAG, String.valueOf(message));
        // The root logger passes INFO and above, so debug lines go to the file as INFO.
        write(Level.INFO, message, null);
    }

    public void info(String message) {
        if (consoleEnabled) Log.i(TAG, String.valueOf(message));
        write(Level.INFO, message, null);
    }

    public void warn(String message) {
        if (consoleEnabled) Log.w(TAG, String.valueOf(message));
        write(Level.WARNING, message, null);
    }

    public void error(String message) {
        if (consoleEnabled) Log.e(TAG, String.valueOf(message));
        write(Level.SEVERE, message, null);
    }

    public void error(Throwable throwable) {
        // The throwable is passed so logcat also prints its stack trace; the file gets the same
        // trace through write.
        if (consoleEnabled) Log.e(TAG, String.valueOf(throwable), throwable);
        write(Level.SEVERE, String.valueOf(throwable), throwable);
    }

    private void write(Level level, String message, Throwable throwable) {
        // The field is read once into a local, so a concurrent setLogger(null) cannot clear it
        // between the null check and the log call.
        Logger logger = sink;
        if (logger == null) {
            return;
        }
        if (throwable != null) {
            logger.log(level, message, throwable);
        } else {
            logger.log(level, message);
        }
    }
}
