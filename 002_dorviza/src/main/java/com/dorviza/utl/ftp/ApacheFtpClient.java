/*
 * Wraps an Apache Commons Net FTPClient, choosing plain FTP, FTPS, or an FTPS variant that reuses
 * the control connection's TLS session on data connections, and keeps the parsed host,
 * credentials, timeout and start directory for it. The constructor only parses and stores.
 * connectAndLogin must run before any transfer, since it opens the connection, logs in and fixes
 * the root directory. changeWD, downloadFile and uploadFile then act on that one shared client,
 * and changeWD reconnects through connectAndLogin when the server has closed the connection. The
 * underlying client is a public field, so callers disconnect it directly.
 */
package com.dorviza.utl.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPConnectionClosedException;
import org.apache.commons.net.ftp.FTPReply;

public class ApacheFtpClient
{
    private String iHost;
    private String iUser;
    private String iPassword;
    private String iRef;
    private int iTimeout;
    private String iStartDir = null;
    private String iRootDir;
    public FTPClient iApacheFTPClient;

    public ApacheFtpClient(boolean secure, String host, String user, String password, long timeout) throws Exception
    {
        this(secure, null, false, false, host, user, password, timeout);
    }

    /**
     * When secure is false, the protocol, implicit and reuse flags are ignored; a null protocol
     * leaves the FTPS client on its default protocol.
     */
    public ApacheFtpClient(boolean secure, String protocol, boolean isImplicit, boolean SessionReuse, String host, String user, String password, long timeout)
            throws Exception
    {
        if (secure)
        {
            if (SessionReuse)
            {
                if (protocol != null)
                {
                    iApacheFTPClient = new SSLSessionReuseFTPSClient(protocol, isImplicit);
                }
                else
                {
                    iApacheFTPClient = new SSLSessionReuseFTPSClient(isImplicit);
                }
            }
            else
            {
                if (protocol != null)
                {
                    iApacheFTPClient = new org.apache.commons.net.ftp.FTPSClient(protocol, isImplicit);
                }
                else
                {
                    iApacheFTPClient = new org.apache.commons.net.ftp.FTPSClient(isImplicit);
                }
            }
        }
        else
        {
            iApacheFTPClient = new org.apache.commons.net.ftp.FTPClient();
        }
        // A host such as "myhost:2121/pub" is split at the first slash into "myhost:2121" and
        // start directory "/pub"; the port stays in iHost and is split off in connectAndLogin. A
        // slash at index 0 is not treated as a separator.
        int pos = host.indexOf('/');
        if (pos > 0)
        {
            iHost = host.substring(0, pos);
            if (host.length() > pos)
            {
                iStartDir = host.substring(pos);
            }
        }
        else
        {
            iHost = host;
        }
        iUser = user;
        iPassword = password;
        // The timeout arrives as a long but the client takes int milliseconds, so larger values
        // are clamped to Integer.MAX_VALUE.
        iTimeout = timeout > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)timeout;
        // Gives a reference such as ftp@myhost:2121@bob; any port stays in it.
        iRef = "ftp@" + iHost + "@" + iUser;
    }

    /**
     * A null or empty map leaves the client's configuration untouched.
     */
    public void configure(Map<String, String> config) throws Exception
    {
        if ((config == null) || (config.size() <= 0))
        {
            return;
        }
        String systemKey = config.get("systemKey");
        // The systemKey entry selects the server type given to the FTPClientConfig constructor;
        // every other key is applied as a setter.
        FTPClientConfig cfg = systemKey != null ? new FTPClientConfig(systemKey) : new FTPClientConfig();
        for (String k : config.keySet())
        {
            if ("systemKey".equals(k))
                continue;
            // Each key names a String setter by its suffix, so key ServerTimeZoneId calls
            // setServerTimeZoneId(value); a key with no matching public setter throws
            // NoSuchMethodException before the config reaches the client.
            cfg.getClass().getMethod("set" + k, new Class[] { String.class }).invoke(cfg, new Object[] { config.get(k) });
        }
        iApacheFTPClient.configure(cfg);
    }

    public String GetHost()
    {
        return iHost;
    }

    public String AsStrRef()
    {
        return iRef;
    }

    public String GetRootDir()
    {
        return iRootDir;
    }

    public boolean connectAndLogin() throws IOException, UnknownHostException, FTPConnectionClosedException
    {
        boolean login;
        int reply;
        // Set before connect so the socket opened by connect uses the timeout; setSoTimeout below
        // needs an open connection.
        iApacheFTPClient.setDefaultTimeout(iTimeout);
        String localhost = iHost;
        int port = -1;
        // A host of "myhost:2121" connects to myhost on port 2121; without a colon the default FTP
        // port is used. A non-numeric port throws NumberFormatException.
        int pos = iHost.lastIndexOf(":");
        if (pos > 0)
        {
            localhost = iHost.substring(0, pos);
            port = Integer.parseInt(iHost.substring(pos + 1));
        }
        if (port <= 0)
        {
            iApacheFTPClient.connect(iHost);
        }
        else
        {
            iApacheFTPClient.connect(localhost, port);
        }
       
        iApacheFTPClient.setSoTimeout(iTimeout);
        iApacheFTPClient.setDataTimeout(iTimeout);
        reply = iApacheFTPClient.getReplyCode();
        // The server greeting must be a 2xx reply; otherwise the connection is dropped and an
        // IOException carrying the reply code is thrown.
        if (FTPReply.isPositiveCompletion(reply))
        {
            login = iApacheFTPClient.login(iUser, iPassword);
            if (!login)
            {
                iApacheFTPClient.disconnect();
                throw new IOException("Login for user " + iUser + " failed.");
            }
            else if (iStartDir != null)
            {
                // A start directory from the host string takes precedence over the server's
                // working directory after login.
                iRootDir = iStartDir;
            }
            else
            {
                iRootDir = iApacheFTPClient.printWorkingDirectory();
            }
            // The root always ends with a slash, so "/home/bob" becomes "/home/bob/"; it is "/"
            // when the server reports no working directory.
            if (iRootDir == null)
            {
                iRootDir = "/";
            }
            else if (!iRootDir.endsWith("/"))
            {
                iRootDir = iRootDir + "/";
            }
        }
        else
        {
            iApacheFTPClient.disconnect();
            throw new IOException("Connecting to " + iHost + " failed. (" + reply + ")");
        }
        return login;
    }

    /**
     * retry starts at 1 and is decremented before each attempt, so after a lost connection a
     * successful reconnect allows exactly one more try. If that try also loses the connection, it
     * reconnects again and the loop ends, returning false. Otherwise it returns the server's
     * answer to the directory change.
     */
    public boolean changeWD(String wd) throws IOException
    {
        boolean loop = false;
        int retry = 1;
        do
        {
            --retry;
            try
            {
                loop = iApacheFTPClient.changeWorkingDirectory(wd);
                break;
            }
            catch (FTPConnectionClosedException ex)
            {
                try
                {
                    if (connectAndLogin())
                    {
                        continue;
                    }
                    throw ex;
                }
                catch (IOException ioEx)
                {
                    throw ioEx;
                }
            }
        } while (retry >= 0);

        return loop;
    }

    /**
     * Only FTPS clients take a trust manager; for plain FTP the call does nothing.
     */
    public void setTrustManager(X509TrustManager trustManager)
    {
        if (iApacheFTPClient instanceof org.apache.commons.net.ftp.FTPSClient)
        {
            ((org.apache.commons.net.ftp.FTPSClient)iApacheFTPClient).setTrustManager(trustManager);
        }
    }

    public void setPassiveMode(boolean bool)
    {
        if (bool)
        {
            iApacheFTPClient.enterLocalPassiveMode();
        }
        else
        {
            iApacheFTPClient.enterLocalActiveMode();
        }
    }

    public boolean ascii() throws IOException
    {
        // 0 is Commons Net's ASCII_FILE_TYPE.
        return iApacheFTPClient.setFileType(0);
    }

    public boolean binary() throws IOException
    {
        // 2 is Commons Net's BINARY_FILE_TYPE.
        return iApacheFTPClient.setFileType(2);
    }

    public void setStrictReplyParsing(boolean b) throws IOException
    {
        iApacheFTPClient.setStrictReplyParsing(b);
    }

    /**
     * The path is split at its last slash: "a/b/c.txt" changes to "a/b" and retrieves "c.txt". A
     * path with no slash, or only a leading one such as "/c.txt", first changes to "/" and
     * retrieves the whole path. A path ending in a slash gives an empty name, so nothing is
     * fetched and false is returned.
     */
    public boolean downloadFile(String path, File file) throws IOException, FTPConnectionClosedException
    {
        boolean ret = false;
        String filename = path;
        String dir = null;
        int s = path.lastIndexOf('/');
        if (s > 0)
        {
            filename = s + 1 < path.length() ? path.substring(s + 1) : "";
            dir = path.substring(0, s);
        }
        else
        {
            dir = "/";
        }
        boolean connected = true;
        if (dir != null)
        {
            connected = changeWD(dir);
        }
        if (connected && filename.length() > 0)
        {
            // The local file is created or truncated only once the directory change has succeeded;
            // the stream is closed even when the retrieval throws.
            FileOutputStream to = new FileOutputStream(file);
            BufferedOutputStream os = new BufferedOutputStream(to, 8192);
            try
            {
                ret = iApacheFTPClient.retrieveFile(filename, os);
                os.flush();
            }
            finally
            {
                os.close();
            }
        }
        return ret;
    }

    /**
     * The server resolves the remote path against the current working directory; the local stream
     * is closed whether or not the store succeeds.
     */
    public boolean uploadFile(File file, String path) throws IOException, FTPConnectionClosedException
    {
        InputStream fis = null;
        boolean b = false;
        fis = new BufferedInputStream(new FileInputStream(file));
        try
        {
            b = iApacheFTPClient.storeFile(path, fis);
        }
        finally
        {
            fis.close();
        }
        return b;
    }

    /**
     * FTPS client that lets data connections resume the control connection's TLS session instead
     * of negotiating a new one.
     */
    private static class SSLSessionReuseFTPSClient extends org.apache.commons.net.ftp.FTPSClient
    {
        SSLSessionReuseFTPSClient(boolean isImplicit)
        {
            super(isImplicit);
        }

        SSLSessionReuseFTPSClient(String protocol, boolean isImplicit)
        {
            super(protocol, isImplicit);
        }

        /**
         * FTPSClient calls this for each data socket; sockets that are not TLS pass through
         * unchanged.
         */
        protected void _prepareDataSocket_(Socket socket) throws IOException
        {
            if ((socket instanceof javax.net.ssl.SSLSocket))
            {
                // The session is taken from the control socket, not the data socket, and must
                // still be valid to be shared.
                SSLSession session = ((SSLSocket)_socket_).getSession();
                if (!session.isValid())
                {
                    throw new IOException("Invalid SSL Session");
                }
                javax.net.ssl.SSLSessionContext ctxt = session.getSessionContext();
                try
                {
                    // Reaches by reflection into the session context's private host:port cache and
                    // stores the control session there twice: once under the data socket's host
                    // name and once under its address, each as lower-case "host:port". The data
                    // connection's handshake can then find and resume that session. Any reflection
                    // failure is rethrown as an IOException.
                    Field sessionHostPortCache = ctxt.getClass().getDeclaredField("sessionHostPortCache");
                    sessionHostPortCache.setAccessible(true);
                    Object cacheObj = sessionHostPortCache.get(ctxt);
                    Method putMethod = cacheObj.getClass().getDeclaredMethod("put", new Class[] { Object.class, Object.class });
                    putMethod.setAccessible(true);
                    putMethod.invoke( 
                            cacheObj,
                            new Object[] {
                            String.format("%s:%s", new Object[] { socket.getInetAddress().getHostName(), String.valueOf(socket.getPort()) }).toLowerCase(
                            Locale.ROOT), session });
                    putMethod.invoke(
                            cacheObj,
                            new Object[] {
                            String.format("%s:%s", new Object[] { socket.getInetAddress().getHostAddress(), String.valueOf(socket.getPort()) }).toLowerCase(
                            Locale.ROOT), session });
                }
                catch (NoSuchFieldException e)
                {
                    throw new IOException(e);
                }
                catch (Exception e)
                {
                    throw new IOException(e);
                }
            }
        }
    }
}
