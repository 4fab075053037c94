/*
 * Runs H_TPoster against a local HTTP server that records each request's method, content type and
 * body. The first test calls main twice: once with only a URL, then with a file and a named
 * parameter. It expects a GET, then a multipart POST containing the field, the file part and the
 * closing boundary, with pong printed for each call. The second test forces the buffered path by
 * setting the static sChunkedStreaming field to 0, then sends a stream.
 */
package com.dorviza.utl.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class H_TPosterTest {
    @Test
    public void getsAndPostsMultipart() throws Exception {
        List<String> seen = new ArrayList<>();
        // Port 0 picks a free port; a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            // Each entry is the method, a space, the Content-Type, a newline, then the body as
            // UTF-8; a GET has no content type, so its first line ends in null.
            seen.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Content-Type") + "\n"
                + new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] answer = "pong".getBytes();
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        server.start();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        File f = File.createTempFile("poster", ".xml");
        Files.write(f.toPath(), "<jdf/>".getBytes());
        try {
            // System.out is captured so the responses printed by main can be checked; the finally
            // block restores it and stops the server even when main throws.
            System.setOut(new PrintStream(printed, true));
            String url = "http://localhost:" + server.getAddress().getPort() + "/ap";
            H_TPoster.main(new String[] {"-p", url});
            H_TPoster.main(new String[] {"-p", url, "-paramf", f.getPath(), "-param", "jobname", "Job1"});
        } finally {
            System.setOut(out);
            server.stop(0);
            f.delete();
        }
        assertEquals(2, seen.size());
        assertTrue(seen.get(0).startsWith("GET"));
        String post = seen.get(1);
        // The boundary is read from the Content-Type line, taking the text after boundary= up to
        // the first newline, which ends that line.
        String boundary = post.substring(post.indexOf("boundary=") + 9, post.indexOf('\n'));
        assertTrue(post.startsWith("POST multipart/form-data"));
        assertTrue(post.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"jobname\"\r\n\r\nJob1\r\n"));
        assertTrue(post.contains("filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n<jdf/>\r\n"));
        assertTrue(post.endsWith("--" + boundary + "--\r\n"));
        // Carriage returns are removed so the check holds whatever line separator println uses.
        assertEquals("pong\npong\n", printed.toString().replace("\r", ""));
    }

    /** with http.chunkedstreaming=0 a posted stream is buffered in a temp file and then sent */
    @Test
    public void postsStreamBufferedWhenChunkedStreamingForbidden() throws Exception {
        List<String> seen = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", ex -> {
            seen.add(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
            // A length of -1 declares that the response has no body.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        // the property is read once when the class loads, so the test sets the field it fills
        Field chunked = H_TPoster.class.getDeclaredField("sChunkedStreaming");
        chunked.setAccessible(true);
        // The old value is kept and restored in finally so that later tests see the field as the
        // class set it.
        int old = chunked.getInt(null);
        try {
            chunked.setInt(null, 0);
            H_TPoster poster = new H_TPoster(new URL("http://localhost:" + server.getAddress().getPort() + "/ap"));
            // Send is expected to return null for this exchange, which the server answers with 200
            // and no body.
            assertNull(poster.Send(new ByteArrayInputStream("<jdf/>".getBytes()), H_TPoster.sContentTypeJDF));
        } finally {
            chunked.setInt(null, old);
            server.stop(0);
        }
        // The server must receive the stream's bytes as a single body, unchanged.
        assertEquals(List.of("<jdf/>"), seen);
    }
}
