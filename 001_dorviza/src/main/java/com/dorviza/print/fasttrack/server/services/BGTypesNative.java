/*
 * Exposes BG_TUtils helpers and BG_TURL path conversions as a JMX service, wrapping URL conversion
 * failures in RemoteException. start loads the bgtypesjbltin native library with bounded retries.
 * getService gives other code a proxy to this service through the fixed OBJECT_NAME on the first
 * MBean server found.
 */
package com.dorviza.print.fasttrack.server.services;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.bgtypes.BG_TUtils;

import java.io.File;
import java.rmi.RemoteException;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.jboss.logging.Logger;
import org.jboss.mx.util.MBeanProxy;

public class BGTypesNative implements BGTypesNativeMBean {


    /**
     * Set in the static initializer below; it stays null if creating the ObjectName fails, and
     * getService then passes null to the proxy.
     */
    public static ObjectName OBJECT_NAME = null;
    /**
     * Number of retries after the first failed load, so at most six load attempts are made.
     */
    public static final int MAX_LOADDLL_RETRY = 5;
    protected static final Logger logger = Logger.getLogger(BGTypesNative.class.getName());
    static {
        try {
            OBJECT_NAME = new ObjectName("fasttrack.bgtypes:service=BGTypesNative");
        }
        catch (Exception e) {
            logger.error("Unable to create an object name.", e);
        }
    }

	public String copyFile(File sourcefile, File targetfile, boolean overwrite) throws RemoteException {
		return BG_TUtils.CopyFile(sourcefile, targetfile, overwrite);
	}

	public int getProcessId() throws RemoteException {
		return BG_TUtils.ProcessID();
	}

	public String getUniqueId() throws RemoteException {
		return BG_TUtils.UniqueID();
	}

	public String getProductTreeName() throws RemoteException {
		return BG_TUtils.ProductTreeName();
	}

	public boolean getFlexInfo(String featureCode) throws RemoteException {
		return BG_TUtils.FlexInfo(featureCode);
	}

	public String getBuildNumber() throws RemoteException {
		return BG_TUtils.BuildNumber();
	}

	/**
	 * Tries the strict BG_TURL constructor first and, on any exception, falls back to FromString2
	 * for names that are not correctly encoded. A failure in the fallback or in LocalName becomes
	 * a RemoteException.
	 */
	public String url2local(String urlName) throws RemoteException{
        try {
            BG_TURL url;
            try {
                url = new BG_TURL(urlName);
            }
            catch (Exception urle1) {
                logger.warn("url not encoded correctly: " + urlName);
                logger.warn("will try to decode anyway");
                url = BG_TURL.FromString2(urlName);
            }
            return url.LocalName();
        } catch (Exception e) {
            logger.error("error converting url ###" + urlName+"### to local");
            throw new RemoteException("Unable to call BG_TURL.LocalName, reason:"+e.getMessage(), e);
        }
	}

	/**
	 * Unlike the one-argument form there is no decoding fallback; unc is passed through to
	 * LocalName and otherwise only changes the log message.
	 */
	public String url2local(String urlName, boolean unc) throws RemoteException {
        try {
            return new BG_TURL(urlName).LocalName(unc);
        } catch (Exception e) {
        	if (unc) {
				logger.error("error converting url ###" + urlName+"### to local UNC");
        	}
        	else {
				logger.error("error converting url ###" + urlName+"### to local NON UNC");
        	}
            throw new RemoteException("Unable to call BG_TURL.LocalName, reason:"+e.getMessage(), e);
        }
	}
	
	/**
	 * Converts a local path to its BG URL string form, and any failure becomes a RemoteException.
	 */
	public String local2url(String localName) throws RemoteException{
        try {
            return BG_TURL.LocalToBG_TURL(localName).toString();
        } catch (Exception e) {
            throw new RemoteException("Unable to call BG_TURL.LocalToBG_TURL, reason:"+e.getMessage(), e);
        }
	}
	
	public void start() {
		loadDll();
	}

    public static BGTypesNativeMBean getService() throws RemoteException {
        try {
            MBeanServer server = MBeanServerFactory.findMBeanServer(null).get(0);
            return (BGTypesNativeMBean)MBeanProxy.get(BGTypesNativeMBean.class, OBJECT_NAME, server);
        } catch (Exception e) {
            logger.warn("Unable to locate bgtypes native service, reason:'"+e.getMessage()+"'");
            if(e instanceof RemoteException)
                throw (RemoteException)e;
            else
                throw new RemoteException("Unable to locate bgtypes native service", e);
        }
    }
    
    /**
     * Sleeps 1000 ms times the attempt count between tries and calls System.gc first. Failures 1
     * to 5 wait 1, 2, 3, 4 and 5 s (15 s total), and the sixth failure breaks out. A final failure
     * is only logged, never thrown, and an interrupt just cuts the current wait short.
     */
    public static void loadDll() {
        logger.info("Trying to load bgtypesjbltin library...");
        int attempt = 0;
        boolean success = false;
        while (!success) {
            try {
                System.loadLibrary("bgtypesjbltin");
                success = true;
            }
            catch(Throwable t){
                logger.warn(t.getMessage(), t);
                attempt++;
                if (attempt > MAX_LOADDLL_RETRY) {
                    break;
                }
                System.gc();
                try {
                    Thread.sleep(1000 * attempt);
                }
                catch (InterruptedException e) {
                    // retry right away
                }
            }            
        }
        if (success){
            logger.info("Native library bgtypesjbltin loaded successfully");
        }
        else {
            logger.error("Native library bgtypesjbltin couldn't be loaded");
        }
    }    
}
