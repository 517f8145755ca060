/*
 * Which camera to use: front or back.
 */
package hardware;

public enum CameraFacing {
    FRONT,
    BACK
}
