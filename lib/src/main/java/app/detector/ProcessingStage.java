/*
 * Two processing stages, named normal and near, carrying no data.
 */
package app.detector;

public enum ProcessingStage {

    eFL_ProcessingStage_Normal,

    eFL_ProcessingStage_Near,
}
