/*
 * Registers this process as a named BGM_TServer that handles its own requests, and turns each
 * incoming hashtable into work. If the "M" entry names a known command (stop, sanity check,
 * reindex or smart-name resolution), that command runs directly. Otherwise the "BeanName",
 * "MethodName", "Args" and "ArgClasses" entries drive a JNDI lookup of the bean's home, a
 * reflective create() and a reflective method call. A daemon thread started by the constructor
 * polls the BGMD proxy and exits the JVM when it stops answering, and every stop path ends the
 * process through System.exit on its own daemon thread.
 */
package com.dorviza.print.fasttrack.server.services;

import com.barco.bg.core.server.bgmware.BGM_IHandler;
import com.barco.bg.core.server.bgmware.BGM_TProxy;
import com.barco.bg.core.server.bgmware.BGM_TServer;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TUtils;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;

import java.lang.reflect.InvocationTargetException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.naming.CommunicationException;
import javax.naming.InitialContext;

import org.apache.log4j.Logger;

class BGMDServerNative extends BGM_TServer implements BGM_IHandler {

	public static final String SERVER_NAME = "ApplicationServer";
    protected static final Logger logger = Logger.getLogger(BGMDServerNative.class.getName());
    public BGMDServerNative() {
        // The server is identified by the OS process id, wrapped as an unsigned 32-bit value.
        super(SERVER_NAME, new BG_TUInt32(BG_TUtils.ProcessID()));
        logger.debug("Starting BGMD Application Server.");
        logger.debug("ApplicationServerPID:" + new BG_TUInt32((BG_TUtils.ProcessID())));            
        logger.info("Registered Application Server to BGMD");
        // Routes incoming requests to Process(BGM_TServer, Hashtable) on this instance.
        SetHandler(this);
        // The liveness checker is passed in as a Runnable, and the new thread is a daemon so it
        // never keeps the JVM alive by itself.
        Thread tLive = new Thread(new TBGMDLiveCheck());
        tLive.setDaemon(true);
        tLive.start();
    }	
	 
	protected boolean AllowExit() {
		return true;
	}
	
    /**
     * Unbinds from the server first, then calls System.exit on a separate daemon thread so that
     * the calling thread returns without waiting for the exit.
     */
    private void Stop() {            
        logger.debug("Stop received.");
        UnBind();
        Thread tStopper = new Thread(new TStopper());
        tStopper.setDaemon(true);
        tStopper.start();
    }
    
	/**
	 * Stop only schedules the exit asynchronously, so the base Shutdown still runs and its result
	 * is returned.
	 */
	public BGM_TServer Shutdown() {
	    logger.info("ShutDown received.");
	    Stop();
	    return super.Shutdown();
	}
	
	/**
	 * Looks up the name through JNDI and retries the lookup exactly once when the
	 * CommunicationException's root cause is NoSuchObjectException; any other failure is rethrown.
	 * The context is closed on every path, and the lookup result's public no-arg create() is then
	 * invoked reflectively, so "home" actually holds the created object.
	 */
	private Object createBean(String name) throws Exception {
		InitialContext initial = new InitialContext();
        Object objref = null; 
        Object home = null; 
        try
        {  
			objref = initial.lookup(name);
        }
        catch (CommunicationException e)
        {  
            if (e.getRootCause() instanceof NoSuchObjectException)
            {  
                objref = initial.lookup(name);
            }
            else
            {
                throw e;
            }
        }
        finally
        {
            initial.close();
        }
        home = objref.getClass().getMethod("create").invoke(objref);
		return home;
	}
	
	/**
	 * Args and ArgClasses must have the same order and length, because the class names select the
	 * overload and the args are passed positionally. Example: ArgClasses
	 * ["java.lang.String","int"] with Args ["x", 5] resolves getMethod(name, String.class,
	 * int.class), and reflection unboxes the Integer.
	 */
	private Object Process(Hashtable hSend) throws Exception {
		try {
			String sBean = (String)hSend.get("BeanName");
			String sMethod = (String)hSend.get("MethodName");
            logger.debug("Calling Bean:" + sBean + ":" + sMethod);			
			Vector vArgs = (Vector)hSend.get("Args");
			Vector vTypes = (Vector)hSend.get("ArgClasses");
			// The JNDI name is the bean name plus "/Home", so "Foo" is looked up as "Foo/Home".
			Object home = createBean(sBean + "/Home");
			Class[] classes = new Class[vTypes.size()];
			for (int ii = 0; ii < vTypes.size(); ii++) {
				classes[ii] = classForName((String)vTypes.elementAt(ii));
			}
			// The method is resolved on the runtime class of the object returned by create(), not
			// on the looked-up home.
			return home.getClass().getMethod(sMethod, classes).invoke(home, vArgs.toArray());
		}
		catch (Exception ex) {
			ex.printStackTrace();
			// Unwraps InvocationTargetException so the caller sees the bean method's own
			// exception; a cause that is an Error leaves the wrapper to be rethrown instead.
			if((ex instanceof InvocationTargetException) && (ex.getCause() != null) && (ex.getCause() instanceof Exception)){
				throw (Exception)ex.getCause();
			}
			throw ex;
		}
	}

	/**
	 * Falls back to the primitive classes only for boolean, double, int and float; other primitive
	 * names such as "long" still throw ClassNotFoundException.
	 */
	public static Class classForName(String sName) throws Exception {
		try {
			return Class.forName(sName);
		}
		catch (ClassNotFoundException cnf) {
			// Primitive type names cannot be loaded through Class.forName.
			if ("boolean".equals(sName)) {
				return boolean.class;
			}
			else if ("double".equals(sName)) {
				return double.class;
			}
			else if ("int".equals(sName)) {
				return int.class;
			}
			else if ("float".equals(sName)) {
				return float.class;
			}
			throw cnf;
		}
	}
	
	public Object Process(BGM_TServer server, Hashtable params) throws Exception {
		Object result;

		String method = (String)params.get("M");
		if(method != null){
			result = Process(method, params);
			//If it equals to true - do not call standard processing
			if(!result.equals(true) && !result.getClass().equals(String.class)) {//either true, either string is returned
				result = Process(params);
			}
		} else {//call standard processing
			result = Process(params);
		}

		return result;
	}
	
	/**
	 * Commands are matched case-insensitively.
	 */
	Object Process(String method, Hashtable params) throws Exception {
		logger.info("Processing command:" + method);
		if("stopIt".equalsIgnoreCase(method)){
			// Event polling is turned off before the server unbinds and exits.
			EventPollerService.getService().disablePolling();
            Stop();
            return true;
		}

		// checkDB runs first; a one-minute start timeout is only logged, and sanityCheck still
		// runs afterwards.
		if("sanitycheck".equalsIgnoreCase(method) || "sanity".equalsIgnoreCase(method)){
			SanityServiceMBean sanityService = SanityService.getService();
			sanityService.checkDB();
			if(!sanityService.waitUntilStarted(1, TimeUnit.MINUTES))
				logger.fatal("SanityService is not started within the specified amount of time");
			sanityService.sanityCheck();
			return true;
		}

		if("reindex".equalsIgnoreCase(method) || "index".equalsIgnoreCase(method)){
			String name = "fasttrack-reindex.sql";
			try {
				// Any Throwable, including Errors, is wrapped into a RemoteException for the
				// caller.
				PreDeploy.runScript(this.getClass(), name);
			} catch (Throwable t) {
				throw new RemoteException("Unable to perform post-deploy procedure.", t);
			}
			return true;
		}

        if("resolvesmartname".equalsIgnoreCase(method)){
            // Arguments are positional: P1 queue URL, P2 name, P3 smart flag, P4 artwork flag.
            String queueUrl = (String)params.get("P1");
            String name = (String)params.get("P2");
            String smartFlag = (String)params.get("P3");
            String artworkFlag = (String)params.get("P4");

            try
            {
                String result = LookupMgr.getInfoRetrieverLocal().resolveSmartName(queueUrl, name, smartFlag, artworkFlag);
                logger.debug("Resolved "+name +" on "+queueUrl+" to "+result);
                return result;
            } catch (Exception e)
            {
                e.printStackTrace();
                logger.error("could not resolve smartname "+name+" on "+queueUrl);
                // On failure the unresolved name is returned, so the caller still receives a
                // String and the bean call is skipped.
                return name;
            }

        }
		return false;
	}
	
    /**
     * Unlike Stop, this exits without unbinding from the server first.
     */
    private static void stopNoBGMD() {
		logger.error("Application server will be stopped, BGMD is not ready.");
		Thread tStopper = new Thread(new TStopper());
		tStopper.setDaemon(true);
		tStopper.start();
    }
    
    private static class TStopper implements Runnable
    {
        public void run()
        {
			try {
				System.exit(0);
			} catch (Throwable t) {
				t.printStackTrace();
			}
        }
    }
    
    /**
     * Waits 60 s before fetching the proxy, then checks readiness every 30 s. A failed check is
     * repeated after 1 s, and a second failure exits, while a pass on the recheck only logs
     * instability. Because stopNoBGMD is asynchronous, the loop keeps running until the exit takes
     * effect.
     */
    private static class TBGMDLiveCheck extends Thread
    {
        public void run() {
           BGM_TProxy proxy = null;
           try {
               sleep(60*1000);
               proxy = ConfigurationService.getService().getBGMServer();
            } catch (Exception e) {
                logger.fatal("Unable to get configuration bgmd service, reason:" + e.getMessage());
                stopNoBGMD();
            }
            while (true) {
               try {
					sleep(30*1000);
                    if (!proxy.IsBGMDReady()) {
						sleep(1000);
						if(!proxy.IsBGMDReady()){
	                        stopNoBGMD();
						}
						else
							logger.fatal("BGMD service connection from application server is unstable.");	
                    }
                } catch (Exception e) {
                    logger.fatal("Unable to check if bgmd alive, reason:" + e.getMessage());
                    stopNoBGMD();
                }
                logger.debug("BGMD service connection from application server is working");                    
            }
        }
    }
}
