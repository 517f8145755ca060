package app.liveness;

/**
 * Enclosing activity must implement this interface, to interact with
 * {@link BaseUiFragment} sub-classes working inside
 */
interface UiListener {

    /**
     * Reached from the base trigger view through notifyListener.
     */
    void onCloseRequested();

}
