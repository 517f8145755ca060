/*
 * Default uncaught-exception handler that writes the error to the attached SdkLogger, when there
 * is one, and then passes it on unchanged.
 */
package logging;

/**
 * Logs an uncaught error to the open file log, then hands it to the handler that was installed
 * before the first CrashHandler.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // If the current default is already a CrashHandler, its saved handler is taken instead.
        // Installing a second handler therefore never chains the two, and a crash is not logged
        // twice.
        previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        SdkLogger logger = LogConfigurator.getLogger();
        // The logger is null when none is attached; the error is still passed on below.
        if (logger != null) {
            logger.error(throwable);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
