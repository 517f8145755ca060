package oa;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One HTTP request over HttpURLConnection. I/O failures are thrown as UncheckedIOException.
 */
public final class HttpConnection {
    private final HttpURLConnection connection;
    private final URL url;
    private final String method;

    public HttpConnection(String url, String method) {
        try {
            this.url = new URL(url);
            this.method = method;
            connection = (HttpURLConnection) this.url.openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public URL getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public void setHeaders(Map<?, ?> headers) {
        for (Map.Entry<?, ?> entry : headers.entrySet())
            connection.setRequestProperty(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
    }

    /**
     * A null body sends nothing, so a GET is never turned into a POST.
     */
    public HttpConnection send(byte[] body) {
        if (body == null)
            return this;
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    public String readBody(HttpConnection c) {
        return new String(c.getResponseBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Reads the error stream for statuses from 400 up; a missing stream gives an empty array.
     */
    public byte[] getResponseBytes() {
        try {
            InputStream in = getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) != -1; )
                        out.write(buffer, 0, n);
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getResponseCode() {
        try {
            return connection.getResponseCode();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void disconnect() {
        connection.disconnect();
    }
}
