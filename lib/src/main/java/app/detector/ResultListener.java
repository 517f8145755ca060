/*
 * Callback that receives the InitResult of an initialisation step.
 */
package app.detector;

public interface ResultListener {
    void onResult(InitResult result);
}
