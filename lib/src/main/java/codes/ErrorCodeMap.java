/*
 * The core error names as enum constants; declaration order fixes their ordinals.
 */
package codes;

/**
 * Core error names that ErrorCodeMaps switches on.
 */
public enum ErrorCodeMap {
    FR_FACE_NOT_DETECTED,
    FACER_NO_LICENSE,
    FACER_IS_NOT_INITIALIZED,
    FACER_COMMAND_IS_NOT_SUPPORTED,
    FACER_COMMAND_PARAMS_READ_ERROR
}
