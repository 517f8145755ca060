/*
 * Static holder for one SdkLogger. The field is volatile, so a crash handler on any thread sees
 * the latest attach. Attaching null detaches the logger.
 */
package logging;

/**
 * Holds the logger while a file log is open, for the crash handler.
 */
public final class LogConfigurator {
    private static volatile SdkLogger attached;

    private LogConfigurator() {
    }

    public static void attachLogger(SdkLogger logger) {
        attached = logger;
    }

    public static SdkLogger getLogger() {
        return attached;
    }
}
