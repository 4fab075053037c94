/*
 * Checks that F_TFtper uploads and downloads over the port written in an ftp URL. The test runs a
 * minimal FTP server on a free local port in a daemon thread and shares an in-memory map from file
 * name to bytes with it. A file is sent with File2FtpURI and checked in the map, then fetched back
 * into a second file with FtpURI2File.
 */
package com.dorviza.utl.ftp;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

public class F_TFtperTest
{
    /** a file sent to and fetched from an ftp url with a port of its own goes to that port */
    @Test
    public void transfersOnThePortOfTheUrl() throws Exception
    {
        Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
        // Port 0 asks the system for a free port, which the URL then carries; try-with-resources
        // closes the socket, which ends the server loop.
        try (ServerSocket server = new ServerSocket(0))
        {
            Thread thread = new Thread(() -> serve(server, files));
            // As a daemon, the server thread cannot keep the JVM alive while it is still blocked
            // in accept.
            thread.setDaemon(true);
            thread.start();
            // The URL carries user u and password p; the server accepts any credentials.
            String url = "ftp://u:p@127.0.0.1:" + server.getLocalPort() + "/report.txt";
            File dir = Files.createTempDirectory("ftp").toFile();
            File local = new File(dir, "report.txt");
            Files.write(local.toPath(), "page 1".getBytes());
            assertTrue(F_TFtper.File2FtpURI(local, new URI(url)));
            assertEquals("page 1", new String(files.get("report.txt")));
            File back = new File(dir, "back.txt");
            assertTrue(F_TFtper.FtpURI2File(new URI(url), back));
            assertEquals("page 1", new String(Files.readAllBytes(back.toPath())));
        }
    }

    /** a plain ftp server keeping its files in memory, one client at a time, active mode */
    private static void serve(ServerSocket server, Map<String, byte[]> files)
    {
        // Serves one connection at a time until the socket closes; any failure, including accept
        // failing after close, lands in the catch and the loop condition is checked again.
        while (!server.isClosed())
        {
            try (Socket client = server.accept())
            {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                PrintWriter out = new PrintWriter(client.getOutputStream(), true);
                // Each reply ends in CRLF and is flushed at once, because the PrintWriter
                // autoflushes only on println.
                out.print("220 ready\r\n");
                out.flush();
                String host = null;
                int port = 0;
                for (String line = in.readLine(); line != null; line = in.readLine())
                {
                    // The argument is everything after the first space, or empty when there is
                    // none; for STOR and RETR it is the file name used as the map key.
                    String arg = line.indexOf(' ') > 0 ? line.substring(line.indexOf(' ') + 1) : "";
                    // Any command not handled below gets the default reply 200 ok.
                    String reply = "200 ok";
                    if (line.startsWith("USER"))
                        reply = "331 password";
                    else if (line.startsWith("PASS"))
                        reply = "230 in";
                    else if (line.startsWith("PWD"))
                        reply = "257 \"/\"";
                    else if (line.startsWith("CWD"))
                        reply = "250 ok";
                    else if (line.startsWith("PORT"))
                    {
                        String[] p = arg.split(",");
                        host = p[0] + "." + p[1] + "." + p[2] + "." + p[3];
                        // PORT h1,h2,h3,h4,p1,p2 gives the client's data address; the port is
                        // p1*256+p2, so 4,1 means 1025.
                        port = Integer.parseInt(p[4]) * 256 + Integer.parseInt(p[5]);
                    }
                    else if (line.startsWith("STOR") || line.startsWith("RETR"))
                    {
                        out.print("150 data\r\n");
                        out.flush();
                        // In active mode the server connects back to the address from the last
                        // PORT command.
                        try (Socket data = new Socket(host, port))
                        {
                            if (line.startsWith("STOR"))
                                files.put(arg, data.getInputStream().readAllBytes());
                            else
                                data.getOutputStream().write(files.get(arg));
                        }
                        // The 226 reply is sent only after leaving the try has closed the data
                        // socket, so the client sees the transfer end first.
                        reply = "226 done";
                    }
                    else if (line.startsWith("QUIT"))
                        reply = "221 bye";
                    out.print(reply + "\r\n");
                    out.flush();
                }
            }
            catch (Exception ex)
            {
                // the next client
            }
        }
    }
}
