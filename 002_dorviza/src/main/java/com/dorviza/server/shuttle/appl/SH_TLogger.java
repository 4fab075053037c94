/*
 * Sets up log4j2 logging for the application, then routes System.out and System.err into it so
 * that later console output becomes log entries. initialize must run initializeLog4j before
 * redirectStdOutToLog4j, because the redirect streams wrap the logger that the first step stores
 * in sLogger. The log file path is passed on through the log.file system property and the chosen
 * configuration through log4j.configurationFile, and both are set before LogManager is first asked
 * for a logger. After the redirect, println calls log directly through LogPrintStream, while other
 * writes go byte by byte through LogOutputStream, which buffers them until a line separator.
 */
package com.dorviza.server.shuttle.appl;

import com.barco.bg.core.server.bgtypes.BG_TUtils;
import com.barco.bg.core.server.ui.general.BG_TSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SH_TLogger
{
  /**
   * Shared logger filled in by initializeLog4j and handed to both redirect streams; it stays null
   * until LogManager returns a logger.
   */
  private static Logger sLogger = null;

  public static void initialize()
  {
    initializeLog4j();
    redirectStdOutToLog4j();

    // This runs after the redirect, so the message becomes an INFO log entry rather than console
    // text.
    System.out.println("Logging to: " + System.getProperty("log.file"));
  }

  private static void initializeLog4j()
  {
    // A log.file value that is already set wins, so one given on the command line is kept; a
    // default is set only when none exists.
    if (System.getProperty("log.file") == null)
    {
      if (BG_TSystem.MAC_OS_X)
      {
        System.setProperty("log.file", System.getProperty("user.home") + "/Library/Logs/Esko/" + "Automation Engine Shuttle.log");
      }
      else
      {
        System.setProperty("log.file", System.getProperty("java.io.tmpdir") + File.separator + "Automation Engine Shuttle.log");
      }
    }

    try
    {
      String configFileName = "com_win/log4j_shuttle.xml";
      
      // An explicit log4j.configurationFile skips the search below; a plain path is turned into a
      // file: URI, e.g. "/opt/x.xml" becomes "file:/opt/x.xml".
      String configFile = System.getProperty("log4j.configurationFile");

      if (configFile != null)
      {
        if (!configFile.startsWith("file:"))
        {
          configFile = new File(configFile).toURI().toASCIIString();
        }
      }
      else
      {
        // Search order: the bare file name (with "com_win/" stripped) in a folder under user.home,
        // then in com_win under the root from BG_TUtils.CalcRoot, then the full resource path on
        // SH_TApplication's class loader, and finally on the system class loader. The first hit
        // wins; if nothing is found, configFile stays null.
        String tmpFileName = configFileName;
        if (tmpFileName.contains("/"))
          tmpFileName = tmpFileName.substring(tmpFileName.lastIndexOf("/") + 1);
        
        File dir = new File(System.getProperty("user.home"), "Esko");
        File file = new File(dir, tmpFileName);
        if (file.exists())
        {
          configFile = file.toURI().toASCIIString();
        }
        else
        {
          File root = new File(BG_TUtils.CalcRoot(null), "com_win");
          file = new File(root, tmpFileName);
          if (file.exists())
          {
            configFile = file.toURI().toASCIIString();
          }
          else
          {
            URL url = SH_TApplication.class.getClassLoader().getResource(configFileName);
            if (url != null)
            {
              configFile = url.toURI().toASCIIString();
            }
            else
            {
              url = ClassLoader.getSystemResource(configFileName);
              if (url != null)
              {
                configFile = url.toURI().toASCIIString();
              }
            }
          }
        }
      }

      
      // The properties are set only when a configuration was found; otherwise log4j keeps its own
      // default lookup.
      if (configFile != null)
      {
        System.out.println("log4j: using " + configFile);

        Properties props = System.getProperties();
        props.put("log4j.configurationFile", configFile);
        props.put("log4j.ignoreTCL", "true");
      }

      // ok now that we have configured log4j -> get the log4j Logger
      sLogger = LogManager.getLogger(SH_TApplication.class);
    }
    catch (Exception e)
    {
      // This still reaches the real console, because the redirect has not happened yet.
      System.out.println("Problem initializing log4j:" + e.getMessage());
    }
  }

  private static void redirectStdOutToLog4j()
  {
    // Both streams share one logger and differ only in level, so stdout becomes INFO entries and
    // stderr becomes ERROR entries.
    LogPrintStream infoStream = new LogPrintStream(sLogger, Level.INFO);
    LogPrintStream errorStream = new LogPrintStream(sLogger, Level.ERROR);

    System.setOut(infoStream);
    System.setErr(errorStream);

    System.out.println("System.out and System.err are redirected to log4j2 logger");
  }

  /**
   * println(Object) and println(String) skip the byte path and log the value as one entry; every
   * other print or write goes to the LogOutputStream passed to super.
   */
  private static class LogPrintStream extends PrintStream
  {
    private Logger mLogger;
    private Level mLevel;

    public LogPrintStream(Logger aLogger, Level aLevel)
    {
      super(new LogOutputStream(aLogger, aLevel));
      mLogger = aLogger;
      mLevel = aLevel;
    }

    public void println(Object anObject)
    {
      mLogger.log(mLevel, anObject);
    }

    public void println(String aString)
    {
      mLogger.log(mLevel, aString);
    }
  }

  private static class LogOutputStream extends OutputStream
  {
    private Logger mLogger;
    private Level  mLevel;
    private String mBuffer = "";
    private ByteArrayOutputStream mBytes = new ByteArrayOutputStream();
    private String mLineSeparator = System.getProperty("line.separator");

    public LogOutputStream(Logger aLogger, Level aLevel)
    {
      super();
      mLogger = aLogger;
      mLevel = aLevel;
    }

    /**
     * Appends the byte, then decodes the whole buffer again with the platform charset; when the
     * text ends with the line separator, the separator is cut off and flush logs the line. E.g.
     * with "\r\n", writing 'o','k','\r','\n' logs "ok" on the fourth byte.
     */
    public void write(int byteVal)
    {
      byte[] data = new byte[1];
      data[0] = (byte)(byteVal & 0xFF);
      mBytes.write(data, 0, 1);
      mBuffer = new String(mBytes.toByteArray());

      if (mBuffer.endsWith(mLineSeparator))
      {
        mBuffer = mBuffer.substring(0, mBuffer.length() - mLineSeparator.length());
        this.flush(); // write the log entry
      }
    }

    /**
     * Logs whatever is buffered, even an empty string, then resets both buffers; a flush of the
     * outer PrintStream also reaches here, so a partial line is logged as it stands.
     */
    public void flush()
    {
      // write the log entry
      mLogger.log(mLevel, mBuffer);

      // empty the buffer;
      mBuffer = "";
      mBytes.reset();
    }
  }

  /**
   * Private constructor: the class is used only through its static methods.
   */
  private SH_TLogger()
  {
    super();
  }
}
