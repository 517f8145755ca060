/*
 * Package-private interface that declares no members.
 */
package app.detector;

interface Marker {
}
