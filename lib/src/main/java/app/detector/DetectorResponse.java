/*
 * Plain holder for a status code, a response string and raw bytes.
 */
package app.detector;

public final class DetectorResponse {
    public int code;
    public String response;
    public byte[] data;

    @Override
    public final String toString() {
        // The byte array is summarised by its length, or -1 when null, so dumps stay short.
        return "DetectorResponse{" +
                "code=" + code +
                ", data length=" + (data != null ? data.length : -1) +
                ", response='" + response + '\'' +
                '}';
    }
}
