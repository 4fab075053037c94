package com.dorviza.utl.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a multipart/form-data body (RFC 7578): text fields and files, each in its own part
 * separated by the boundary, ended by the closing boundary on close().
 */
public class MultiPartFormOutputStream {

    private static final String NEWLINE = "\r\n";

    private static final String PREFIX = "--";

    private OutputStream out = null;

    private String boundary = null;

    public MultiPartFormOutputStream(OutputStream os, String boundary) {
        if (os == null) {
            throw new IllegalArgumentException("Output stream is required.");
        }
        if (boundary == null || boundary.length() == 0) {
            throw new IllegalArgumentException("Boundary stream is required.");
        }
        this.out = os;
        this.boundary = boundary;
    }

    public void writeField(String name, String value) throws IOException {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null or empty.");
        }
        // A null value is sent as an empty field.
        if (value == null) {
            value = "";
        }
        writeAscii(PREFIX + boundary + NEWLINE);
        write("Content-Disposition: form-data; name=\"" + name + "\"" + NEWLINE);
        write(NEWLINE);
        write(value);
        write(NEWLINE);
        out.flush();
    }

    /**
     * Copies the stream into one file part; the stream is read to its end and left open.
     */
    public void writeFile(String name, String mimeType, String fileName, InputStream is) throws IOException {
        if (is == null) {
            throw new IllegalArgumentException("Input stream cannot be null.");
        }
        if (fileName == null || fileName.length() == 0) {
            throw new IllegalArgumentException("File name cannot be null or empty.");
        }
        writeAscii(PREFIX + boundary + NEWLINE);
        write("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + NEWLINE);
        if (mimeType != null) {
            write("Content-Type: " + mimeType + NEWLINE);
        }
        write(NEWLINE);
        byte[] data = new byte[8192];
        int r;
        while ((r = is.read(data, 0, data.length)) != -1) {
            out.write(data, 0, r);
        }
        write(NEWLINE);
        out.flush();
    }

    public void flush() throws IOException {
        out.flush();
    }

    /**
     * Writes the closing boundary, then closes the wrapped stream.
     */
    public void close() throws IOException {
        writeAscii(PREFIX + boundary + PREFIX + NEWLINE);
        out.flush();
        out.close();
    }

    /**
     * A boundary unlikely to occur in any part, e.g. "---------------------------18c3a5f2b7d".
     */
    public static String createBoundary() {
        return "--------------------" + Long.toString(System.currentTimeMillis(), 16)
            + Long.toString(Double.doubleToLongBits(Math.random()) & 0xffffffffL, 16);
    }

    public static String getContentType(String boundary) {
        return "multipart/form-data; boundary=" + boundary;
    }

    private void write(String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    private void writeAscii(String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.US_ASCII));
    }
}
