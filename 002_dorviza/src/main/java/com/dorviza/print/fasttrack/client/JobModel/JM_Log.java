/*
 * Static logging facade around log4j. Loading the class runs the static initializer, which
 * configures log4j once. It reads a properties file located under the root computed from the
 * plugin jar. If that file cannot be loaded, it falls back to a console setup whose level depends
 * on the bg.debug system property. Every public method then resolves a logger named after the
 * caller's simple class name and forwards to it.
 */
package com.dorviza.print.fasttrack.client.JobModel;

import com.barco.bg.core.server.bgtypes.BG_TUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class JM_Log extends Logger {
 private static final String sMyJarFile = "cpplugins.jar";
    private static final String sLo4jPropFileRelPath = "\\dat\\log4j\\log4j_fasttrackClient.properties";
    
    // Initialize log4j when the class is loaded.
    static {
        initLog4j();
    }

    private JM_Log() {
        super("com.dorviza.print.fasttrack.client");
    }

    private static void initLog4j() {
        String root = BG_TUtils.CalcRoot(sMyJarFile);
        boolean bgDebug = "true".equalsIgnoreCase(System.getProperty("bg.debug"));
        File propFile = null;
        try {
            Properties props = new Properties();
            // The relative path is appended to the root by plain concatenation, so the root is
            // expected to have no trailing separator.
            String propFileName = root + sLo4jPropFileRelPath;
            propFile = new File(propFileName);
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(propFile));
            try {
                props.load(in);
            } finally {
                in.close();
            }
            PropertyConfigurator.configure(props);
        } catch(Exception e) {
            // Cleared so the report below describes the fallback setup instead of naming a file
            // that failed to load.
            propFile = null;

            // Properties file not available or cannot be read - Configure log4j here.
            Properties props = new Properties();
            // Only the exact value true, ignoring case, turns on debug; any other value or no
            // property gives info.
            props.setProperty("log4j.rootLogger", bgDebug? "debug, stdout" : "info, stdout");
            props.setProperty("log4j.appender.stdout", "org.apache.log4j.ConsoleAppender");
            props.setProperty("log4j.appender.stdout.layout", "org.apache.log4j.PatternLayout");
            // Each line shows the date, the level padded to five characters, the last
            // dot-separated part of the logger name, and the message.
            props.setProperty("log4j.appender.stdout.layout.ConversionPattern", "%d %-5p [%c{1}] %m%n");

            PropertyConfigurator.configure(props);
        }
        
        // Send information to log.
        if (propFile != null) {
            info("Log4J configured from the " + propFile.getPath() + " configuration file.");
        } else if (!bgDebug) {
                info("Log4J configured.");
                info("Use option -Dbg.debug=true to enable debug messages.");
        } else {
            info("Log4J configured.");
            debug("Debug messages enabled.");
        }
    }
    // Get the simple class name of the caller.
    private static String getLoggerName() {
        // Frame 0 is getStackTrace, 1 is this method, 2 is the public wrapper and 3 is its caller.
        // This holds only when a wrapper calls this method directly.
        String caller = Thread.currentThread().getStackTrace()[3].getClassName();
        // com.x.Foo gives Foo; a name with no package gives lastIndexOf of -1, so the whole name
        // is kept.
        return caller.substring(caller.lastIndexOf('.') + 1);
    }

 
    /**
     * Each wrapper looks up the logger again per call, so callers need no logger field of their
     * own.
     */
    public static void debug(String message, Throwable t) 
    {
    	getLogger(getLoggerName()).debug(message, t);
    }

    public static void debug(String message)
    {
    	getLogger(getLoggerName()).debug(message);
    }
    
    public static void error(String message, Throwable t) 
    {
    	getLogger(getLoggerName()).error(message, t);
    }

    public static void error(String message) 
    {
    	getLogger(getLoggerName()).error(message);
    }
    
    public static void info(String message, Throwable t) 
    {
    	getLogger(getLoggerName()).info(message, t);
    }

    public static void info(String message) 
    {
    	getLogger(getLoggerName()).info(message);
    }
    
    public static void fatal(String message, Throwable t) 
    {
    	getLogger(getLoggerName()).fatal(message, t);
    }

    public static void fatal(String message) 
    {
    	getLogger(getLoggerName()).fatal(message);
    }
    
    public static void warn(String message, Throwable t) 
    {
    	getLogger(getLoggerName()).warn(message, t);
    }

    public static void warn(String message) 
    {
    	getLogger(getLoggerName()).warn(message);
    }
    
    /**
     * Reports the level of the caller's own named logger, letting callers skip building costly
     * messages.
     */
    public static boolean isDebug() {
		return getLogger(getLoggerName()).isDebugEnabled();
	}

    public static boolean isInfo() {
		return getLogger(getLoggerName()).isInfoEnabled();
	}
}
