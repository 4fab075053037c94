/*
 * Writes name/value pairs to a wrapped stream as an application/x-www-form-urlencoded body,
 * URL-encoding each name and value as UTF-8 and joining the pairs with "&". Each writeField call
 * writes and flushes its pair at once, and close flushes and closes the wrapped stream.
 */
package com.dorviza.utl.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;

public class UrlEncodedFormOutputStream {

    private static final String NEWLINE = "\r\n";
    
    private static final String SEPARATOR = "&";
    
    private static final String EQUALS = "=";
    
    private static final String UTF8 = "UTF-8";

    private OutputStream out = null;

    /**
     * True until the first field is written, so no "&" comes before the first pair: writing a=1
     * then b=2 gives "a=1&b=2".
     */
    private boolean first = true;

    public UrlEncodedFormOutputStream(OutputStream out) {
        if (out == null) {
            throw new IllegalArgumentException("Output stream is required.");
        }
        this.out = out;
    }


    public void writeField(String name, Object value) throws IOException {
        writeField(name, value == null ? (String) null : value.toString());
	}
    
	public void writeField(String name, String value) throws IOException {
		if (name == null) {
			throw new IllegalArgumentException("Name cannot be null or empty.");
		}
		// A null value is written as an empty string, giving "name=".
		if (value == null) {
			value = "";
		}
        StringBuffer buf = new StringBuffer(80);
        if (first) {
        	first = false;
        }
        else {
        	buf.append(SEPARATOR);
        }
        buf.append(URLEncoder.encode(name, UTF8));
        buf.append(EQUALS);
        buf.append(URLEncoder.encode(value, UTF8));
		out.write(buf.toString().getBytes(UTF8));
		out.flush();
	}
    

    public void flush() throws IOException {
        // every field is flushed when written
    }


    public void close() throws IOException {
        out.flush();
        out.close();
    }
    
    public static String getContentType() {
        return "application/x-www-form-urlencoded";
    }
}
