/*
 * Interface with no members; implementing it only tags a type.
 */
package app.detector;

public interface EmptyMarker {
}
