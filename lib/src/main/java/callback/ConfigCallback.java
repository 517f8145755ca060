/*
 * Per-run hook that supplies replacement texts keyed by resource name.
 */
package callback;

/**
 * The app's texts for one run: returns the text for a string resource name, or null to keep the
 * SDK's own.
 */
public interface ConfigCallback {
    String getLocalizedString(String resourceKey);
}
