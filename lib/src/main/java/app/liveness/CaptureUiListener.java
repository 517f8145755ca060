package app.liveness;

/**
 * Enclosing activity must implement this interface, to interact with
 * {@link BaseResultFragment} sub-classes working inside
 */
public interface CaptureUiListener extends UiListener {
}
