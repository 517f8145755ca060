/*
 * Lazily creates and caches the one shared detector client.
 */
package app.detector;

abstract class ServiceHolder {
    static DetectorClient instance;

    static DetectorClient getInstance(){
        // If the constructor throws NullPointerException, null is returned and the field stays
        // null, so the next call tries again.
        if (instance != null) return instance;
        try {
            instance = new DetectorClient();
            return instance;
        } catch (NullPointerException e){
            return null;
        }
    }
}
