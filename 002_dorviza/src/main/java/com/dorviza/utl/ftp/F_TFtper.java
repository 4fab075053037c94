/*
 * Copies a single file between a local File and an ftp URI over plain FTP. Each call parses the
 * URI into host, port, user, password and remote path, opens a fresh connection with a 10 second
 * timeout, transfers in binary mode and disconnects. Any failure, including an unusable URI, is
 * printed and reported as false.
 */
package com.dorviza.utl.ftp;

import java.io.File;
import java.net.URI;

public abstract class F_TFtper
{
    public static final String sFtpProto = "ftp";

    private F_TFtper()
    {
    }

    public static boolean FtpURI2File(URI url, File localFile)
    {
        boolean ret = false;
        try
        {
            TConn cnn = new TConn(url);
            if ((!cnn.iValid) || (cnn.iRemoteFil == null))
            {
                throw new Exception("FTP GET:Invalid url:" + url);
            }
            ret = cnn.Download(localFile);
        }
        catch (Throwable th)
        {
            th.printStackTrace();
        }
        return ret;
    }

    public static boolean File2FtpURI(File localFile, URI url)
    {
        boolean ret = false;
        try
        {
            TConn cnn = new TConn(url);
            if (!cnn.iValid)
            {
                throw new Exception("FTP PUT:Invalid ftp url:" + url);
            }
            String remoteFil = cnn.iRemoteFil;
            if (remoteFil == null)
            {
                remoteFil = localFile.getName();
            }
            ret = cnn.Upload(localFile, remoteFil);
        }
        catch (Throwable th)
        {
            th.printStackTrace();
        }
        return ret;
    }

    /**
     * Connection data parsed from an ftp URI or string; iValid is false when the scheme does not
     * start with "ftp", and iPort 0 means the default port.
     */
    private static class TConn
    {
        boolean iValid = true;
        String iHost;
        int iPort = 0;
        String iUsr;
        String iPw;
        String iRemoteFil;

        TConn(URI url)
        {
            String proto = url.getScheme();
            if ((proto == null) || (!proto.startsWith("ftp")))
            {
                iValid = false;
            }
            else
            {
                int port = url.getPort();
                String path = url.getPath();
                iHost = url.getHost();
                iUsr = url.getUserInfo();
                if (port > 0)
                {
                    iPort = port;
                }
                // The leading slash is dropped, so "/dir/f.txt" becomes the relative "dir/f.txt";
                // a path of "/" or an empty path leaves iRemoteFil null.
                if (path != null && path.length() > 1)
                {
                    iRemoteFil = path.substring(1);
                }
                // User info "bob:pw" splits at the first colon into user bob and password pw;
                // without a colon the password stays null.
                if (iUsr != null)
                {
                    int s = iUsr.indexOf(':');
                    if (s > 0)
                    {
                        iPw = iUsr.substring(s + 1);
                        iUsr = iUsr.substring(0, s);
                    }
                }
            }
        }

        TConn(String url)
        {
            if ((url == null) || (!url.startsWith("ftp")))
            {
                iValid = false;
            }
            else
            {
                int s2 = url.indexOf('/', 6);
                if (s2 > 0)
                {
                    iHost = url.substring(6, s2);    
                    iRemoteFil = url.substring(s2 + 1);
                }
                else
                {
                    iHost = url.substring(6);
                }
                int s = iHost.indexOf('@');
                if (s > 0)
                {
                    iUsr = iHost.substring(0, s);
                    iHost = iHost.substring(s + 1);
                    int s1 = iUsr.indexOf(':');
                    if (s1 > 0)
                    {
                        iPw = iUsr.substring(s1 + 1);
                        iUsr = iUsr.substring(0, s1);
                    }
                }
                s = iHost.indexOf(':');
                if (s > 0)
                {
                    if (s + 1 < iHost.length())
                    {
                        try
                        {
                            iPort = Integer.parseInt(iHost.substring(s + 1));
                        }
                        catch (Throwable th)
                        {
                            th.printStackTrace();
                        }
                    }
                    iHost = iHost.substring(0, s);
                }
            }
        }

        boolean Download(File localFile)
                throws Exception
        {
            boolean ret = false;
            // The port is folded back into the host string because ApacheFtpClient splits it off
            // again in connectAndLogin.
            ApacheFtpClient ftp = new ApacheFtpClient(false, iPort > 0 ? iHost + ":" + iPort : iHost, iUsr, iPw, 10000L);

            if (ftp.connectAndLogin())
            {
                try
                {
                    ftp.binary();
                    // A bare name such as "f.txt" has no slash, so downloadFile changes to "/"
                    // before fetching it; "dir/f.txt" changes to dir relative to the login
                    // directory.
                    ret = ftp.downloadFile(iRemoteFil, localFile);
                }
                finally
                {
                    // connectAndLogin either returns true or throws, so once connected the session
                    // is always closed here.
                    ftp.iApacheFTPClient.disconnect();
                }
            }
            return ret;
        }

        boolean Upload(File userData, String downLoadName) throws Exception
        {
            boolean ret = false;
            ApacheFtpClient ftp = new ApacheFtpClient(false, iPort > 0 ? iHost + ":" + iPort : iHost, iUsr, iPw, 10000L);

            if (ftp.connectAndLogin())
            {
                try
                {
                    ftp.binary();
                    // The remote name is passed unchanged, so it resolves against the login
                    // directory.
                    ret = ftp.uploadFile(userData, downLoadName);
                }
                finally
                {
                    ftp.iApacheFTPClient.disconnect();
                }
            }
            return ret;
        }
    }
}
