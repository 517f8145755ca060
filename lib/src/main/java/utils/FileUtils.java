/*
 * Reads a whole file into memory and reports any I/O failure as an empty array.
 */
package utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    private FileUtils() {
    }

    /** The whole file, or an empty array when it cannot be read. */
    public static byte[] readBytes(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // Sizes the buffer from the file length so most files need no regrowth; a length of 0
            // still works.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(0, file.length()));
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // A failed read gives the same result as an empty file, so callers cannot tell the two
            // apart.
            return new byte[0];
        }
    }
}
