/*
 * Plain holder for a media item's bytes, path, MIME type, format and name.
 */
package app.detector;

public final class MediaData {
    public byte[] data;
    public String path;
    public String mimeType;
    public String format;
    public String name;
}
