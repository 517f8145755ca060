/*
 * Wraps a QualityWarning as a checked exception. The message is String.valueOf(warning), which is
 * "null" for a null warning.
 */
package ab;

import za.QualityWarning;

/**
 * A liveness answer refused for the given reason.
 */
public final class QualityWarningException extends Exception {
    private final QualityWarning warning;

    public QualityWarningException(QualityWarning warning) {
        super(String.valueOf(warning));
        this.warning = warning;
    }

    public QualityWarning getWarning() {
        return warning;
    }
}
