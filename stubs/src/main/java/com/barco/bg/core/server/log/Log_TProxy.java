// Stand-in for the platform's log server client (Log_TProxy): task log lines kept in memory per task id, and log files of this machine read in blocks.
package com.barco.bg.core.server.log;

import com.barco.bg.core.server.bgtypes.BG_TDataBlock;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.fileserver.FS_TProxy;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Log_TProxy
{
  private static final Map<String, StringBuilder> sTaskLogs = new HashMap<String, StringBuilder>();
  private static volatile boolean sLogging = false;

  private final String iHost;
  private final Set<String> iOpen = new HashSet<String>();

  public Log_TProxy(String pHost)
  {
    iHost = pHost;
  }

  /** Appends lines to the log of task pTaskId. */
  public void writeLinesTaskId(String pTaskId, String pLines) throws Exception
  {
    synchronized (sTaskLogs)
    {
      StringBuilder aLog = sTaskLogs.get(pTaskId);
      if (aLog == null)
        sTaskLogs.put(pTaskId, aLog = new StringBuilder());
      aLog.append(pLines);
      if (!pLines.endsWith("\n"))
        aLog.append('\n');
    }
  }

  /** Whether verbose task logging is on. */
  public boolean isLoggingEnabled() throws Exception
  {
    return sLogging;
  }

  public void enableLogging(boolean pEnabled) throws Exception
  {
    sLogging = pEnabled;
  }

  /** Character set the log server reads text in. */
  public String defaultCharset() throws Exception
  {
    return Charset.defaultCharset().name();
  }

  public int SizeUrl(BG_TURL pUrl) throws Exception
  {
    File aFile = FS_TProxy.LocalFile(pUrl);
    if (!aFile.isFile())
      throw new Exception("No such log file: " + pUrl);
    iOpen.add(pUrl.toString());
    return (int) aFile.length();
  }

  /** Bytes pFrom..pTo (inclusive) of a file. */
  public BG_TDataBlock ReadBlockUrl(BG_TURL pUrl, int pFrom, int pTo) throws Exception
  {
    RandomAccessFile aFile = new RandomAccessFile(FS_TProxy.LocalFile(pUrl), "r");
    try
    {
      iOpen.add(pUrl.toString());
      int aLength = (int) Math.max(0, Math.min(pTo, aFile.length() - 1) - pFrom + 1);
      byte[] aData = new byte[aLength];
      aFile.seek(pFrom);
      aFile.readFully(aData);
      return new BG_TDataBlock(aData);
    }
    finally
    {
      aFile.close();
    }
  }

  public void CloseUrl(BG_TURL pUrl) throws Exception
  {
    if (!iOpen.remove(pUrl.toString()))
      throw new Exception("Not open: " + pUrl);
  }

  public void CancelConnection()
  {
    iOpen.clear();
  }

  public String toString()
  {
    return "Log_TProxy(" + iHost + ")";
  }
}
