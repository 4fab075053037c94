package com.dorviza.utl.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
This class posts a file to an http address and waits for the resulting response
*/
public class H_TPoster {
    /**
     * 128*1024 = 131072 bytes per chunk when chunked streaming mode is used.
     */
    private static final Integer sChunkedTransferSize = 128*1024;  // chunk size used in chunked streaming mode

    private static final String sContentTypeHdr = "Content-Type";
    public static final String sContentTypeJDF = "application/vnd.cip4-jdf+xml; charset=UTF-8";
    public static final String sContentTypeJMF = "application/vnd.cip4-jmf+xml; charset=UTF-8";
    public static final String sContentTypeGeneric = "application/octet-stream";

    public static abstract class TConnectionConfigurator {
        TConnectionConfigurator iNext;

        public abstract void beforeConnecting(HttpURLConnection pConnection);
    }

    private URL iDestination;
    private boolean iEchoResponse;
    private boolean iChunkedStreaming = false; // can be set and un-set anytime before preparing the connection
    private boolean iHTTPv11 = false; // can be set and un-set anytime before preparing the connection
    private String iAuthorizationHeader;
    private TConnectionConfigurator iConnectionConfigurator;

    /**
     * http.chunkedstreaming: 0 forbids chunked streaming and buffers streamed posts in a temp
     * file, 1 (default) starts off but allows switching, 2 starts on and forbids switching off.
     */
    private static int sChunkedStreaming;
    private static int sHTTPv11;
    static {
        // If reading the properties fails, both fields keep 0, so chunked streaming is forbidden
        // and Content-Type reformatting is off.
        try {
            sChunkedStreaming = Integer.getInteger("http.chunkedstreaming", 1);
            sHTTPv11 = Integer.getInteger("http.v11", 0);
        }
        catch (Throwable t) {
        }
    }

    public H_TPoster(URL pDest) {
        this(pDest, false);
    }

    /**
     * added a callback method to the object that is called before the connection is established
     * more can be added
     * @param pCfgr
     */
    public void setConnectionConfigurator(TConnectionConfigurator pCfgr) {
        // Each configurator is pushed in front of the chain, so the one added last runs first; its
        // iNext is overwritten, so one instance belongs to one chain only.
        if (pCfgr != null) {
            pCfgr.iNext = iConnectionConfigurator;
            iConnectionConfigurator = pCfgr;
        }
    }

    public void clearConnectionConfigurator() {
        iConnectionConfigurator = null;
    }

    /**
     * @param pHTTPv11 if true the Content-Type header is stripped of whitespace
     */
    public void setHTTPv11(boolean pHTTPv11) {
       iHTTPv11 = pHTTPv11;
    }

    /**
     * Constructor
     * @param pDest the destination address
     */
    public H_TPoster(URL pDest, boolean pEchoResponse) {
        iDestination = pDest;
        iEchoResponse = pEchoResponse;
        // Only property value 2 turns chunked streaming on by default; setChunkedStreaming may
        // change it later within the property's limits.
        iChunkedStreaming = sChunkedStreaming >= 2;
        iHTTPv11 = sHTTPv11 >= 1;
    }


    /**
     * set to true after succesfully set up a resource that supports ChunkedStreaming
     * @param pChunkedStreaming if true try to stream the result directly to the socket stream
     * @return false if the system property does not allow the requested setting
     */
    public boolean setChunkedStreaming(boolean pChunkedStreaming) {
        boolean res = true;
        // the http.chunkedstreaming property may forbid switching chunked streaming on (0) or off (2)
        if (pChunkedStreaming) {
            if (sChunkedStreaming == 0)
                res = false;
        }
        else {
            if (sChunkedStreaming == 2)
                res = false;
        }
        // A refused request leaves the current setting unchanged.
        if (res)
            iChunkedStreaming = pChunkedStreaming;
        return res;
    }

    /**
     * @param pAuthorizationHeader the Authorization header to be set on the resource
     */
    public void setAuthorizationHeader(String pAuthorizationHeader) {
        this.iAuthorizationHeader = pAuthorizationHeader;
    }

    /**
     * opens a connection to the destination and sets the proxy and authorization headers
     * @return the prepared connection
     */
    public HttpURLConnection PrepareConnect() throws IOException {
        // openConnection does not connect yet, so every header below must be set before connect()
        // or getOutputStream().
        HttpURLConnection res = (HttpURLConnection) iDestination.openConnection();
        res.setUseCaches(false);
        res.setDoInput(true);
        // Proxy credentials come from system properties: user "u" and password "p" give "u:p",
        // encoded "dTpw", sent as "Basic dTpw"; a custom http.proxyAuth prefix must carry its own
        // trailing space.
        String pu = System.getProperty("http.proxyUser");
        if (pu != null && pu.length() > 0) {
            String token = pu;
            String pp = System.getProperty("http.proxyPassword");
            if (pp != null && pp.length() > 0) {
                token += ":" + pp;
            }
            token = base64Encode(token);
            res.setRequestProperty("Proxy-Authorization", System.getProperty("http.proxyAuth", "Basic ") + token);
        }

        // Configurators run after this, so one that sets Authorization with setRequestProperty
        // replaces this value.
        if (iAuthorizationHeader != null) {
            res.setRequestProperty("Authorization", iAuthorizationHeader);
        }
        TConnectionConfigurator cfg = iConnectionConfigurator;
        while (cfg != null) {
            cfg.beforeConnecting(res);
            cfg = cfg.iNext;
        }
        return res;
    }

    /**
     * @param pByteArray the byte array to be send to the site
     * @param pContentType the contents of the Contenttype header
     * @return the response from the receiving http site
     */
    public String Send(byte[] pByteArray, String pContentType) throws IOException {
        // The whole array is sent; a null array throws NullPointerException here.
        return Send(pByteArray, pByteArray.length, pContentType);
    }

    /**
     * @param pByteArray the byte array to be send to the site
     * @param pNrofBytes only send the number of bytes in the array
     * @param pContentType the contents of the Contenttype header
     * @return the response from the receiving http site
     */
    public String Send(byte[] pByteArray, int pNrofBytes, String pContentType) throws IOException {
        // Not connected yet, so Content-Length can still be set; pNrofBytes must not exceed the
        // array length.
        HttpURLConnection conn = GetConnForPost(false, pContentType);
        conn.setRequestProperty("Content-Length", "" + pNrofBytes);
        conn.connect();
        return DoSend(conn, pByteArray, pNrofBytes, null);
    }

    /**
     * @param pIs the inputstream to be posted
     * @param pContentType the contents of the Contenttype header
     * @return the response from the receiving http site
     */
    public String Send(InputStream pIs, String pContentType) throws IOException {
        // Not connected yet, so a post buffered in a temp file can still set Content-Length.
        HttpURLConnection conn = GetConnForPost(false, pContentType);
        return DoSend(conn, null, 0, pIs); // we have an inputstream
    }

    /**
     * post a number of text fields and file fields
     * @param pFields the fieldnames to be posted ... may be null
     * @param pFiles the files to be posted ... may be null
     * @return the conn to retrieve parameters
     */
    public HttpURLConnection Send(Hashtable<String, String> pFields, ArrayList<File> pFiles) throws Exception {
        // The same boundary string goes into the Content-Type header and the body, so both must
        // come from this one value.
        String bStr = MultiPartFormOutputStream.createBoundary();
        String ct = MultiPartFormOutputStream.getContentType(bStr);
        HttpURLConnection conn = GetConnForPost(true, ct);
        MultiPartFormOutputStream mpos = new MultiPartFormOutputStream(conn.getOutputStream(), bStr);
        if (pFields != null) {
            // Hashtable enumeration order is unspecified, so the field order in the body may
            // differ from insertion order.
            for (Enumeration<String> en = pFields.keys(); en.hasMoreElements();) {
                String key = en.nextElement();
                mpos.writeField(key, pFields.get(key));
            }
        }
        if (pFiles != null) {
            Iterator<File> iter = pFiles.iterator();
            while (iter.hasNext()) {
                File f = iter.next();
                String fn = f.getName();
                FileInputStream fis = new FileInputStream(f);
                try {
                    mpos.writeFile(fn, "application/octet-stream", fn, new BufferedInputStream(fis));
                }
                catch (Exception e) {
                    conn.disconnect();
                    throw e;
                }
                finally {
                    fis.close();
                }
            }
        }
        // The response is not read here; the caller reads it from the returned connection and
        // disconnects it.
        mpos.flush();
        mpos.close();
        return conn;
    }

    /**
     * @param pDoInput if true the connection is opened immediately
     * @param pContentType the value of the Content-Type header.
     * @return the connection that is prepared for the post message
     */
    public HttpURLConnection GetConnForPost(boolean pDoInput, String pContentType) throws IOException {
        HttpURLConnection conn = PrepareConnect();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        // A null content type sends no Content-Type header from here.
        if (pContentType != null) {
            conn.addRequestProperty(sContentTypeHdr, iHTTPv11 ? reformatHeader(pContentType) : pContentType);
        }
        // Chunked streaming mode has to be set before the connection is opened.
        if (iChunkedStreaming) {
            conn.setChunkedStreamingMode(sChunkedTransferSize);
        }
        if (pDoInput)
            conn.connect();
        return conn;
    }


    /**
     * Reformat an HTTP header by stripping all carriage returns, line feeds,
     * tabs and spaces.
     */
    private static String reformatHeader(String header) {
        // Example: "application/vnd.cip4-jdf+xml; charset=UTF-8" becomes
        // "application/vnd.cip4-jdf+xml;charset=UTF-8".
        String nh = header.replace("\r", "");
        nh = nh.replace("\n", "");
        nh = nh.replace("\t", "");
        nh = nh.replace(" ", "");
        return nh;
    }

    /**
     * @param pDoInput if true the connection is opened immediately
     * @return the connection that is prepared for the get message
     */
    public HttpURLConnection GetConnForGet(boolean pDoInput) throws IOException {
        HttpURLConnection conn = PrepareConnect();
        conn.setRequestMethod("GET");
        if (pDoInput)
            conn.connect();
        return conn;
    }

    /**
     * @param pConn the connection to be sent and along which the data subsequently is read
     * @param pByteArray the byte array to be send to the site
     * @param pNrofBytes only send the number of bytes in the array
     * @param pIs the inputstream to be posted. will be null if the content is in pByteArray
     * @return the response from the receiving http site
     */
    private String DoSend(HttpURLConnection pConn, byte[] pByteArray, int pNrofBytes, InputStream pIs) throws IOException {
        // Returns null on success or an error description; the connection is always disconnected,
        // also when sending or reading throws.
        String err = null;
        try {
            int responseCode = SendData(pConn, pByteArray, pNrofBytes, pIs);
            err = ReadResp(pConn, responseCode);
        }
        finally {
            if (pConn != null) {
                pConn.disconnect();
            }
        }
        return err;
    }

    /**
     * @param pConn the connection to read the response from
     * @param pResponseCode the response code of the connection
     * @return null on success, otherwise an error description
     */
    private String ReadResp(HttpURLConnection pConn, int pResponseCode) throws IOException {
        String err = null;
        // Only 200 counts as success; 201 or 204 are reported as errors too.
        if (pResponseCode == HttpURLConnection.HTTP_OK) {
            String resp = null;
            // The body is always drained but printed only when echoing is on; failures while
            // reading it are printed and do not turn the result into an error.
            try {
                byte[] b = ReadResponse(pConn.getInputStream(), iEchoResponse);
                if (b != null) {
                    resp = new String(b);
                }
            }
            catch (Throwable t) {
                t.printStackTrace();
            }
            if (resp != null)
                System.out.println(resp);
        }
        else {
            // Example: status 500 without X-AE-ERR and with reason phrase "Internal Server Error"
            // yields "Http response:500:Internal Server Error".
            err = "Http response:" + pResponseCode;
            // read the extra error header if available
            String xae = pConn.getHeaderField("X-AE-ERR");
            if (xae == null) {
                xae = pConn.getResponseMessage(); // take the Http response message if the error header is missing
            }
            if (xae != null)
                err += ":" + xae;
        }
        return err;
    }

    /**
     * @param pConn the connection to be sent and along which the data subsequently is read
     * @param pByteArray the byte array to be send to the site
     * @param pNrofBytes only send the number of bytes in the array
     * @param pIs the inputstream to be posted
     * @return the connections responsecode
     */
    private int SendData(HttpURLConnection pConn, byte[] pByteArray, int pNrofBytes, InputStream pIs) throws IOException {
        OutputStream os = null;
        // Only the first pNrofBytes bytes of the array are written.
        if (pByteArray != null) {
            // the source was a byte array
            os = pConn.getOutputStream();
            os.write(pByteArray, 0, pNrofBytes);
        }
        else {
            byte[] b = new byte[512];
            // rd starts at 1 so the loop is entered; read returns -1 at end of stream, and a read
            // of 0 bytes writes nothing.
            int rd = 1;
            if (sChunkedStreaming == 0) { // buffer the stream in a temporary file first
                File f = File.createTempFile("hposter_", ".post");
                try {
                    FileOutputStream fos = new FileOutputStream(f);
                    try {
                        while (rd >= 0) {
                            rd = pIs.read(b);
                            if (rd > 0)
                                fos.write(b, 0, rd);
                        }
                        fos.flush();
                    }
                    finally {
                        fos.close();
                    }
                    pConn.setRequestProperty("Content-Length", "" + f.length());
                    os = pConn.getOutputStream();
                    Pump(f, os);
                }
                finally {
                    f.delete();
                }
            }
            else { // copy the stream directly to the connection
                os = pConn.getOutputStream();
                while (rd >= 0) {
                    rd = pIs.read(b);
                    if (rd > 0)
                        os.write(b, 0, rd);
                }
            }
        }
        os.flush();
        // pIs is not closed here, the caller owns it; getResponseCode completes the request and
        // reads the status line.
        return pConn.getResponseCode();
    }

    /**
     * Reads a result from the input stream of the connection
     * 
     * @param pConn the connection to be read
     *   
     * @return the response as read from the stream
     * 
     * @throws IOException
     */
    public byte[] ReadResponse(HttpURLConnection pConn) throws IOException {
        // Always collects the bytes, so the whole body is held in memory.
        return ReadResponse(pConn.getInputStream(), true);
    }

    /**
     * Reads a result from the error stream of the connection
     * 
     * @param pConn the connection to be read
     *   
     * @return the error response as read from the stream
     * 
     * @throws IOException
     */
    public byte[] ReadErrorResponse(HttpURLConnection pConn) throws IOException {
        return ReadResponse(pConn.getErrorStream(), true);
    }
    /**
     * Reads a result from the input stream
     * 
     * @param pRespon the inputstream to be be read
     * @param pEchoResponse if true the read bytes are collected and returned
     *   
     * @return null or the (status) response as read from the stream 
     * 
     * @throws IOException
     */
    private static byte[] ReadResponse(InputStream pRespon, boolean pEchoResponse) throws IOException {
        byte[] b = null;
        ByteArrayOutputStream baos = pEchoResponse ? new ByteArrayOutputStream(1024) : null;
        // The stream is closed in all cases, also when the bytes are only drained and discarded.
        try (BufferedInputStream bis = new BufferedInputStream(pRespon)) {
            int i = 0;
            while (true) {
                i = bis.read();
                if (i < 0)
                    break;
                if (baos != null)
                    baos.write(i);
            }
        }
        if (baos != null) {
            b = baos.toByteArray();
        }
        return b;
    }

    /**
     * Reads the response from the input stream and writes the result to pF
     * @param pConn The HttpUrlConnection to read the response from
     * @param pF the file the response is written to
     * @return true if the post was done ok
     * @throws IOException
     */
    public boolean ReadResponse(HttpURLConnection pConn, File pF) throws IOException {
        // Always returns true; failures surface as IOException. An existing pF is overwritten.
        boolean res = true;
        InputStream respon = pConn.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(respon);
        try {
            FileOutputStream fos = new FileOutputStream(pF);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            try {
                while (true) {
                    int i = bis.read();
                    if (i >= 0)
                        bos.write(i);
                    else {
                        break;
                    }
                }
                bos.flush();
                fos.flush();
            }
            finally {
                bos.close();
            }
        }
        finally {
            bis.close();
            respon.close();
        }
        return res;
    }

    /** 
     * Pump the contents of a file into an output stream
     * @param pInFile the file that is read 
     * @param pOS the outputStream that is filled. Will not be closed ... is assumed to be part of e.g. an httpUrlConnection
     */
    public static  void Pump(File pInFile, OutputStream pOS) throws IOException {
        // pOS is left open; copy errors are passed to the caller.
        Files.copy(pInFile.toPath(), pOS) ;
    }

    /**
     * encode in base 64
     *  
     * @param pString
     * @return
     */
    private static String base64Encode(String pString) {
        Base64.Encoder encoder = Base64.getEncoder();
        // Base64 output is ASCII, so decoding it as UTF-8 gives the same characters.
        byte[] encBytes = encoder.encode(pString.getBytes(StandardCharsets.UTF_8));
        return new String(encBytes, StandardCharsets.UTF_8);
    }


    // prints the command line usage and exits
    private static void PrintUsage() {
        System.out.println("Usage: options");
        System.out.println("options:");
        System.out.println("  -p  httpadres");
        System.out.println("  -f  file          (Content-Type=application/octet-stream)");
        System.out.println("  -paramf file      (Content-Type=multipart/related)");
        System.out.println("  -param key value  (only valid in case of using -paramf)");
        System.out.println("  -http1.1    ");
        System.out.println("  -help       ");
        System.out.println("  ");
        System.out.println("Example:");
        System.out.println("interfacing to an AE-AccessPoint, specifying a jobcontext");
        System.out.println("-p http://master:4415/ws/AccessPoint -paramf c:\\temp\\myxml.xml -param jobname TestJob1 >answer.txt");
        // Exits the process, so the argument checks in main never go on to read past args.
        System.exit(0);
    }

    public static void main(String[] args) {
        String postFile = null, paramFile = null, address = null, result = null;
        int http11 = 0;
        Hashtable<String, String> params = null;
        // Without -f, -param or -paramf the address is fetched with GET.
        String method = "get";
        int i = 0;
        // Unrecognized arguments are skipped without notice.
        while (i < args.length) {
            String arg = args[i++];
            if ("-help".equals(arg))
                PrintUsage();
            else if ("-f".equals(arg)) {
                if (i >= args.length)
                    PrintUsage();
                postFile = args[i++];
                method = "post";
            }
            else if ("-param".equals(arg)) {
                // -param needs both a key and a value after it.
                if (i + 1 >= args.length)
                    PrintUsage();
                String key = args[i++];
                method = "post";
                String val = args[i++];
                if (params == null) {
                    params = new Hashtable<String, String>(10);
                }
                params.put(key, val);
            }
            else if ("-paramf".equals(arg)) {
                if (i >= args.length)
                    PrintUsage();
                paramFile = args[i++];
                method = "post";
            }
            else if ("-p".equals(arg)) {
                if (i >= args.length)
                    PrintUsage();
                address = args[i++];
            }
            else if ("-http1.1".equals(arg)) {
                // Only changes how the Content-Type header is formatted.
                http11 = 1;
            }
        }
        if (address == null)
            PrintUsage();
        try {
            URL u = new URI(address).toURL();
            H_TPoster poster = new H_TPoster(u, true);
            if (http11 != 0) {
                poster.setHTTPv11(true);
            }
            if ("post".equals(method)) {
                InputStream is = null;
                // -f wins over -param and -paramf when both are given.
                if (postFile != null) {
                    is = new FileInputStream(postFile);
                    result = poster.Send(is, "application/octet-stream");
                    is.close();
                }
                else if (paramFile != null || params != null) {
                    ArrayList<File> files = new ArrayList<File>(5);
                    if (paramFile != null)
                        files.add(new File(paramFile));
                    // The connection comes back open so ReadResp can read the status and body
                    // before it is disconnected.
                    HttpURLConnection conn = poster.Send(params, files);
                    result = poster.ReadResp(conn, conn.getResponseCode());
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
            else if ("get".equals(method)) {
                HttpURLConnection conn = poster.GetConnForGet(true);
                result = poster.ReadResp(conn, conn.getResponseCode());
                conn.disconnect();
            }
            if (result != null)
                System.out.println(result);
        }
        catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

}
