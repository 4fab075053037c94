package com.dorviza.print.fasttrack.server.services;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgmware.BGM_TProxy;
import com.barco.bg.core.server.bgtypes.BG_EException;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.elm.ev.EV_TProxy;
import com.barco.bg.core.server.elm.job.J_TJobParamWrapper;
import com.barco.bg.core.server.elm.job.J_TProxy;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.log.Log_TProxy;
import com.barco.bg.core.server.logonsrv.Logon_TProxy;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.jboss.logging.Logger;
import org.jboss.mx.util.MBeanProxy;

/**
 *  Default implementation of the ConfigurationServiceMBean.
 */
public class ConfigurationService implements ConfigurationServiceMBean
{
	protected final static Logger logger = Logger.getLogger(ConfigurationService.class.getName());
	private Hashtable iProxyCache;
	private static final String PROP_QUENAME = "QueName";
	private static final String PROP_JBOSS_SERVER = "JBossServer";
	/**
	 * Tree paths in the CFS. Plain properties and JNDI properties are kept in separate maps.
	 */
	private static final String CFS_PROPERTIES = "FastTrack/Configuration";
	private static final String CFS_JNDI = "FastTrack/Jndi";
	String iBackStageServer = null;
	public static ObjectName OBJECT_NAME = null;
	private Hashtable iConfiguration = new Hashtable();
	private Hashtable iJndiConfiguration = new Hashtable();
	/**
	 * Static, so refreshConfiguration() or setBackStageServer() on one instance forces a reload
	 * for every instance.
	 */
	private static boolean iConfigurationInitialized = false;

	static
	{
		try
		{
			OBJECT_NAME = new ObjectName("fasttrack:service=ConfigurationService");
		}
		catch (Exception e)
		{
			logger.error("Unable to create objec name.", e);
		}
		logger.trace("ConfigurationService - BGM_TClient.SetClientIdentification(FastTrack);");
		// Runs during class initialisation, before any constructor, so the client identification
		// is set before the first proxy connects.
		BGM_TClient.SetClientIdentification("FastTrack");
	}

	/*
	 * Class constructor.
	 */
	public ConfigurationService() throws RemoteException
	{
		iProxyCache = new Hashtable();
		// Starts from the codebase host; loadAttributes() may then replace it with the host saved
		// in the local properties file.
		iBackStageServer = getJBossServer();
		loadAttributes();
    }

	/**
	 * Clears the internal proxy cache.
	 */
	public synchronized void clearProxyCache() throws RemoteException
	{
		try
		{
			// The event proxy stops consuming before its connection is cancelled in the loop
			// below.
			if (iProxyCache.containsKey(EV_TProxy.class.getName()))
			{
				EV_TProxy lEventServer = (EV_TProxy) iProxyCache.get(EV_TProxy.class.getName());
				try
				{
					lEventServer.CancelConsuming();
					logger.debug("EV_TProxy: consuming cancelled.");
				}
				catch (Exception ex)
				{
					logger.warn("EV_TProxy: unable to cancel consuming.", ex);
				}
			}
			Iterator lIterator = iProxyCache.values().iterator();
			Object lProxy = null;
			while( lIterator.hasNext())
			{
				lProxy = lIterator.next();
				/*
				 * Closing connections is done using the Java Reflection API, since not every proxy
				 * offers CancelConnection.
				 */
				try
				{
					// A proxy without CancelConnection, or one whose call fails, is skipped so the
					// rest still get closed.
					Method lMethod = lProxy.getClass().getMethod("CancelConnection", new Class[] {});
					lMethod.invoke(lProxy, new Object[]{});
				}
				catch (Exception ex)
				{
				}
			}
			iProxyCache.clear();
		}
		catch (Exception ex)
		{
			if(ex instanceof RemoteException)
				throw (RemoteException) ex;
			else
				throw new RemoteException("Unable to clear proxy cache",ex);
		}
	}

	/*
	 * Service life cycle method for starting.
	 */
	public void start() throws RemoteException
	{
	}

	/*
	 * Service life cycle method for stopping.
	 */
	public void stop() throws RemoteException
	{
		/**
		 * Clear the proxy cache to prevent that resources are locked.
		 */
		clearProxyCache();
	}

	/**
	 * Sets the server to use for BackStage communication.
	 */
	public synchronized void setBackStageServer(String aValue) throws RemoteException
	{
		logger.info("Setting BackStage server to '" + aValue + "'");
		iBackStageServer = aValue;
		// An empty host or a loopback name is replaced by the codebase host, so the value stored
		// in the file never stays a loopback name.
		if (iBackStageServer == null || iBackStageServer.length() == 0 || iBackStageServer.equalsIgnoreCase("localhost") || iBackStageServer.equalsIgnoreCase("127.0.0.1"))
			iBackStageServer = getJBossServer();
		// Order matters. Save the host, drop proxies bound to the old host, force a reload, then
		// setJBossServer() writes through a new CFS proxy on the new host.
		saveAttributes();
		clearProxyCache();
		iConfigurationInitialized = false;
		setJBossServer();
	}

	/**
	 * Sets the JBoss server to use for communication.
	 */
	public void setJBossServer() throws RemoteException
	{
		String lJBossServer = getJBossServer();
		// When JBoss and BackStage share a host, "localhost" is stored instead of the host name.
		if (lJBossServer.equalsIgnoreCase(iBackStageServer))
			setProperty(PROP_JBOSS_SERVER, "localhost");
		else
			setProperty(PROP_JBOSS_SERVER, lJBossServer);
	}

	/**
	 * Removes the stored JBoss server, so that the next setJBossServer() stores it again.
	 */
	public void resetJBossServer() throws RemoteException
	{
		setProperty(PROP_JBOSS_SERVER, null);
	}

	/**
	 * Copies the entries of the CFS tree aOldKey that aNewKey does not have yet into aNewKey.
	 * Nothing happens when aOldKey holds no entries.
	 */
	public synchronized void mergeConfiguration(String aOldKey, String aNewKey) throws RemoteException
	{
		try
		{
			CFS_TProxy lConfigServer = getConfigServer();
			BG_TTree lOld;
			try {
				lOld = (BG_TTree) lConfigServer.Get(aOldKey);
			} catch (CFS_TProxy.CFS_EValueNotSet notSet) {
				return;
			}
			if (lOld == null || lOld.GetChildrenList().length == 0)
				return;
			BG_TTree lNew;
			try {
				lNew = (BG_TTree) lConfigServer.Get(aNewKey);
			} catch (CFS_TProxy.CFS_EValueNotSet notSet) {
				lNew = new BG_TTree();
			}
			java.util.List lExisting = java.util.Arrays.asList(lNew.GetChildrenList());
			String lKeys[] = lOld.GetChildrenList();
			for (int i = 0; i < lKeys.length; i++)
			{
				if (!lExisting.contains(lKeys[i]))
					lNew.Add(lKeys[i], lOld.GetChild(lKeys[i]));
			}
			lConfigServer.SetAt(aNewKey, lNew);
			logger.info("Merged configuration " + aOldKey + " into " + aNewKey);
		}
		catch (Exception ex)
		{
			if(ex instanceof RemoteException)
				throw (RemoteException) ex;
			else
				throw new RemoteException("Unable to merge configuration " + aOldKey + " into " + aNewKey, ex);
		}
	}

	/**
	 * Returns the JBoss server that is used for our communication.
	 */
	public synchronized String getJBossServer() throws RemoteException
	{
		try
		{
			String lCodeBase = System.getProperty("java.rmi.server.codebase");
			if (lCodeBase == null)
				return "localhost";
			BG_TURL lURL = new BG_TURL(lCodeBase);
			return lURL.GetHost();
		}
		catch (Exception ex)
		{
			if(ex instanceof RemoteException)
				throw (RemoteException) ex;
			else
				throw new RemoteException("Unable to retrieve JBoss server host",ex);
		}
	}

	/**
	 * Returns the server that is used for BackStage communication.
	 */
	public synchronized String getBackStageServer() throws RemoteException
	{
		return iBackStageServer;
	}

	/**
	 * Returns a proxy for the given class name.
	 */
	public Object getProxy(String aProxyName) throws RemoteException
	{
		try
		{
			return (getProxy(Class.forName(aProxyName)));
		}
		catch (Exception ex)
		{
			if(ex instanceof RemoteException)
				throw (RemoteException) ex;
			else
				throw new RemoteException("Unable to create proxy " + aProxyName,ex);
		}
	}

	/**
	 * Returns a proxy for the class type.
	 */
	public synchronized Object getProxy(Class aProxyClass) throws RemoteException
	{
		try
		{
			/*
			 * If a proxy is already available, we return the the existing proxy.
			 */
			if (iProxyCache.containsKey(aProxyClass.getName()))
				return iProxyCache.get(aProxyClass.getName());
			/*
			 * Create the proxy using reflection.
			 */
			Constructor lCtor = null;
			Object lInstance = null;
			/*
			 * The EV_TProxy constructor contains an extra stringvalue that needs to be set so that 
			 * dispatching of events is done for the correct queue.
			 */
			if (aProxyClass.getName().equals(EV_TProxy.class.getName()))
			{
				logger.debug("EV_TProxy: creating proxy for host '" + getBackStageServer() + "' (queueName=" + getProperty(PROP_QUENAME,"FTR") + ")");
				// Reading QueName may trigger loadConfiguration(), which creates the BGM proxy
				// first. That re-enters this synchronized method on the same thread. The queue
				// name defaults to "FTR".
				lInstance = new EV_TProxy(getBackStageServer(),getPropertyString(PROP_QUENAME,"FTR"));
				logger.debug("EV_TProxy: proxy created");
			}
			else
			{
				// Every other proxy class needs a public constructor that takes the host name as
				// its only argument.
				lCtor = aProxyClass.getConstructor(new Class[] { String.class });
				lInstance = lCtor.newInstance(new Object[] { getBackStageServer() });
			}
			/*
			 * Throw a remote exception when the proxy could not be created.
			 */
			if (lInstance == null)
				throw new RemoteException("Unable to create an instance from " + aProxyClass);
			// Must be cached before setJBossServer() runs. That call reaches getConfigServer(),
			// which would otherwise create another CFS proxy and recurse.
			iProxyCache.put(aProxyClass.getName(), lInstance);
			/*
			 * Now we update the jboss server host, if needed.
			 */
			if (lInstance instanceof CFS_TProxy)
			{
				setJBossServer();
			}
			return lInstance;
		}
		catch (Exception ex)
		{
			if(ex instanceof RemoteException)
				throw (RemoteException) ex;
			else
				throw new RemoteException("Unable to create proxy " + aProxyClass,ex);
		}
	}

	/**
	 * Closes a proxy based on its given class name.
	 */
	public void closeProxy(String aProxyName) throws RemoteException
	{
		try
		{
			closeProxy(Class.forName(aProxyName));
		}
		catch (Exception ex)
		{
			logger.warn("Unable to colse proxy " + aProxyName,ex);
		}
	}

	/**
	 * Closes a proxy based on its class type.
	 */
	public synchronized void closeProxy(Class aProxyClass) throws RemoteException
	{
		try
		{
			// Removed before cancelling, so a failed cancel still leaves the next getProxy() to
			// build a fresh proxy. An uncached class is a no-op.
			Object lProxy = iProxyCache.remove(aProxyClass.getName());
			if (lProxy == null)
				return;
			/*
			 * Closing connections is done using the Java Reflection API, since not every proxy
			 * offers CancelConnection.
			 */
			try
			{
				Method lMethod = lProxy.getClass().getMethod("CancelConnection", new Class[] {});
				lMethod.invoke(lProxy, new Object[]{});
			}
			catch (Exception ex)
			{
			}

		}
		catch (Exception ex)
		{
			logger.warn("Unable to close proxy " + aProxyClass,ex);
		}
	}

	/**
	 * Stores a property in the CFS configuration.
	 */
	public synchronized void setProperty(String aKey, Object aValue) throws RemoteException
	{
		try
		{
			CFS_TProxy lConfigServer = getConfigServer();
			// Read-modify-write of the whole tree. A null value deletes the key, and the local map
			// is updated along with the CFS.
			BG_TTree lTree = (BG_TTree) lConfigServer.Get(CFS_PROPERTIES);
			if (aValue == null)
			{
				lTree.Remove(aKey);
				iConfiguration.remove(aKey);
			}
			else
			{
				lTree.Add(aKey, new BG_TTree(aValue));
				iConfiguration.put(aKey, aValue);
			}
			/*
			 * Store the properties in CFS.
			 */
			lConfigServer.SetAt(CFS_PROPERTIES, lTree);
		}
		catch (Exception ex)
		{
			if(ex instanceof RemoteException)
				throw (RemoteException) ex;
			else
				throw new RemoteException("Unable to set property "  + aKey,ex);
		}
	}

	/**
	 * Retrieves a property from the configuration.
	 */
	public synchronized Object getProperty(String aKey) throws RemoteException
	{
		try
		{
			if (!iConfigurationInitialized)
				loadConfiguration();
			// Until a load succeeds, this answers from the current maps, which may be empty or
			// stale.
			return iConfiguration.get(aKey);
		}
		catch (Exception ex)
		{
			if(ex instanceof RemoteException)
				throw (RemoteException) ex;
			else
				throw new RemoteException("Unable to get property " + aKey,ex);
		}
	}

	/**
	 * Retrieves a property from the configuration.
	 */
	public synchronized Object getProperty(String aKey, Object aDefaultValue) throws RemoteException
	{
		try
		{
			if (!iConfigurationInitialized)
				loadConfiguration();
			Object lValue = iConfiguration.get(aKey); 
			return lValue == null ? aDefaultValue : lValue;
		}
		catch (Exception ex)
		{
			if(ex instanceof RemoteException)
				throw (RemoteException) ex;
			else
				throw new RemoteException("Unable to get property " + aKey,ex);
		}
	}

	/**
	 * Retrieves a JNDI property from the configuration.
	 */
	public synchronized String getPropertyJndi(String aKey, String aDefaultValue) throws RemoteException
	{
		try
		{
			if (!iConfigurationInitialized)
				loadConfiguration();
			String lValue = (String)iJndiConfiguration.get(aKey); 
			return lValue == null ? aDefaultValue : lValue;
		}
		catch (Exception ex)
		{
			if(ex instanceof RemoteException)
				throw (RemoteException) ex;
			else
				throw new RemoteException("Unable to get jndi property " + aKey,ex);
		}
	}

	/**
	 * Marks the configuration so that it is loaded from the CFS again on next access.
	 */
	public synchronized void refreshConfiguration() throws RemoteException
	{
		iConfigurationInitialized = false;
	}

	/**
	 * Loads the configuration from the CFS.
	 */
	public synchronized void loadConfiguration() throws RemoteException
	{
		try
		{
			// When BGMD is not ready, this returns without loading. The flag stays false, so the
			// next property access tries again.
			if( getBGMServer().IsBGMDReady()==false)
			{
				return;
			}
			logger.debug("Loading configuration...");
			// Cleared first. An exception midway leaves the maps partly filled and the flag false,
			// and the error is only logged.
			iConfiguration.clear();
			iJndiConfiguration.clear();
			CFS_TProxy lConfigServer = getConfigServer();
			BG_TTree lTree = (BG_TTree) lConfigServer.Get(CFS_PROPERTIES);
			String lKeys[] = lTree.GetChildrenList();
			Object lValue;
			for (int i = 0; i < lKeys.length; i++)
			{
				lValue = lTree.GetDataOfChild(lKeys[i], 47);
				// Children without data are skipped, so they read as absent and getters fall back
				// to their defaults.
				if(lValue!=null)
					iConfiguration.put(lKeys[i], lValue);
			}

			lTree = (BG_TTree) lConfigServer.Get(CFS_JNDI);
			lKeys = lTree.GetChildrenList();
			for (int i = 0; i < lKeys.length; i++)
			{
				lValue = lTree.GetDataOfChild(lKeys[i], 47);
				if(lValue!=null)
					iJndiConfiguration.put(lKeys[i], lValue);
			}

			iConfigurationInitialized = true;
			logger.debug("Configuration successfully loaded.");
		}
		catch (Exception ex)
		{
			logger.error("Unable to load configuration, reason:" + ex.getMessage());
		}
	}

	/**
	 * Returns a HashTable with all the available properties.
	 */
	public synchronized Hashtable getAllProperties() throws RemoteException
	{
		try
		{
			if (!iConfigurationInitialized)
				loadConfiguration();
			// The live internal table, not a copy. Changes by the caller alter the cached
			// configuration.
			return iConfiguration;
		}
		catch (Exception ex)
		{
			if(ex instanceof RemoteException)
				throw (RemoteException) ex;
			else
				throw new RemoteException("Unable to retrieve properties",ex);
		}
	}

	/**
	 * Returns a proxy to the CFS.
	 */
	public CFS_TProxy getConfigServer() throws RemoteException
	{
		return ((CFS_TProxy) getProxy(CFS_TProxy.class));
	}

	/**
	 * Returns the proxy for the J_TProxy server.
	 */
	public J_TProxy getJobServer() throws RemoteException
	{
		return ((J_TProxy) getProxy(J_TProxy.class));
	}

	/**
	 * Returns a proxy to the Logon server.
	 */
	public Logon_TProxy getLogonServer() throws RemoteException
	{
		return ((Logon_TProxy) getProxy(Logon_TProxy.class));
	}

	/**
	 * Returns the proxy for the TM_TProxy server.
	 */
	public TM_TProxy getTaskManager() throws RemoteException
	{
		return ((TM_TProxy) getProxy(TM_TProxy.class));
	}

	/**
	 * Returns the proxy for the Log_TProxy server.
	 */
	public Log_TProxy getTaskLogger() throws RemoteException
	{
		return ((Log_TProxy) getProxy(Log_TProxy.class));
	}

	/**
	 * Returns the proxy for the AT_TProxy server.
	 */
	public AT_TProxy getTicketServer() throws RemoteException
	{
		return ((AT_TProxy) getProxy(AT_TProxy.class));
	}

	/**
	 * Returns the proxy for the EV_TProxy server.
	 */
	public EV_TProxy getEventServer() throws RemoteException
	{
		return ((EV_TProxy) getProxy(EV_TProxy.class));
	}

	/**
	 * Returns the proxy for the FS_TProxy server.
	 */
	public FS_TProxy getFileServer() throws RemoteException
	{
		return ((FS_TProxy) getProxy(FS_TProxy.class));
	}

	/**
	 * Returns the proxy for the BGM_TProxy server.
	 */
	public BGM_TProxy getBGMServer() throws RemoteException
	{
		return ((BGM_TProxy) getProxy(BGM_TProxy.class));
	}

	/**
	 * Returns the proxy for the CMS_TProxy server.
	 */
	public CMS_TProxy getCMSServer() throws RemoteException
	{
		return ((CMS_TProxy) getProxy(CMS_TProxy.class));
	}

	/**
	 * Returns a property as a boolean.
	 */
	public boolean getPropertyBoolean(String aKey) throws RemoteException
	{
		Object lValue = getProperty(aKey);
		// The cast happens outside any try, so a value stored with another type throws
		// ClassCastException rather than RemoteException. The same holds for the other typed
		// getters.
		return (lValue == null ? false : ((Boolean) lValue).booleanValue());
	}

	/**
	 * Returns a property as a boolean.
	 */
	public boolean getPropertyBoolean(String aKey, boolean aDefault) throws RemoteException
	{
		Object lValue = getProperty(aKey);
		return (lValue == null ? aDefault : ((Boolean) lValue).booleanValue());
	}

	/**
	 * Returns a property as a double.
	 */
	public double getPropertyDouble(String aKey) throws RemoteException
	{
		Object lValue = getProperty(aKey);
		return (lValue == null ? 0.0 : ((Double) lValue).doubleValue());
	}

	/**
	 * Returns a property as a double.
	 */
	public double getPropertyDouble(String aKey, double aDefault) throws RemoteException
	{
		Object lValue = getProperty(aKey);
		return (lValue == null ? aDefault : ((Double) lValue).doubleValue());
	}

	/**
	 * Returns a property as a float.
	 */
	public float getPropertyFloat(String aKey) throws RemoteException
	{
		Object lValue = getProperty(aKey);
		return (lValue == null ? 0 : ((Float) lValue).floatValue());
	}

	/**
	 * Returns a property as a float.
	 */
	public float getPropertyFloat(String aKey, float aDefault) throws RemoteException
	{
		Object lValue = getProperty(aKey);
		return (lValue == null ? aDefault : ((Float) lValue).floatValue());
	}

	/**
	 * Returns a property as an integer.
	 */
	public int getPropertyInt(String aKey) throws RemoteException
	{
		Object lValue = getProperty(aKey);
		return (lValue == null ? 0 : ((Integer) lValue).intValue());
	}

	/**
	 * Returns a property as an integer.
	 */
	public int getPropertyInt(String aKey, int aDefault) throws RemoteException
	{
		Object lValue = getProperty(aKey);
		return (lValue == null ? aDefault : ((Integer) lValue).intValue());
	}

	/**
	 * Returns a property as a string.
	 */
	public String getPropertyString(String aKey) throws RemoteException
	{
		return (String) getProperty(aKey);
	}

	/**
	 * Returns a property as a string.
	 */
	public String getPropertyString(String aKey, String aDefault) throws RemoteException
	{
		Object lValue = getProperty(aKey);
		return (lValue == null ? aDefault : (String) lValue);
	}

	/**
	 * Returns a property as an URL.
	 */
	public BG_TURL getPropertyURL(String aKey) throws RemoteException
	{
		return (BG_TURL) getProperty(aKey);
	}

	/**
	 * Returns a property as an URL.
	 */
	public BG_TURL getPropertyURL(String aKey, BG_TURL aDefault) throws RemoteException
	{
		Object lValue = getProperty(aKey);
		return (lValue == null ? aDefault : (BG_TURL) lValue);
	}

	/**
	 * Sets an integer property.
	 */
	public void setProperty(String aKey, int aValue) throws RemoteException
	{
		setProperty(aKey, new Integer(aValue));
	}

	/**
	 * Sets a boolean property.
	 */
	public void setProperty(String aKey, boolean aValue) throws RemoteException
	{
		setProperty(aKey, new Boolean(aValue));
	}

	/**
	 * Sets a float property.
	 */
	public void setProperty(String aKey, float aValue) throws RemoteException
	{
		setProperty(aKey, new Float(aValue));
	}

	/**
	 * Sets a double property.
	 */
	public void setProperty(String aKey, double aValue) throws RemoteException
	{
		setProperty(aKey, new Double(aValue));
	}

	/**
	 * Returns a proxy to the ConfigurationService registered at the MBean server.
	 * 
	 * @return ProxyObject
	 * @throws RemoteException
	 */
	public static ConfigurationServiceMBean getService() throws RemoteException
	{
		try
		{
			java.util.List servers = MBeanServerFactory.findMBeanServer(null);
			MBeanServer lServer = (MBeanServer) servers.get(0);
			return ((ConfigurationServiceMBean) MBeanProxy.get(ConfigurationServiceMBean.class, OBJECT_NAME, lServer));
		}
		catch (Exception ex)
		{
			if(ex instanceof RemoteException)
				throw (RemoteException) ex;
			else
				throw new RemoteException("Unable to locate configuration service",ex);
		}
	}

	/**
	 * Returns the native format mode for the given AID.
	 */
	public int getNativeFormatMode(String aAID) throws RemoteException
	{
		try
		{
			J_TProxy lJobServer = getJobServer();
			// Returns 2 for a "PDF" scope mode and 1 for anything else, including null. Any
			// failure, such as an unknown AID, yields 0.
			if (!"PDF".equals(lJobServer.GetJob(aAID).getScopeMode()))
			{
				return 1;
			}
			else
			{
				return 2;
			}
		}
		catch (Exception ex)
		{
			logger.warn("Unable to retriew native format mode, reason:" + ex.getMessage());
			return 0;
		}
	}

	/**
	 * Returns a string value of a job parameter.
	 */
	public String getJobParameter(String aJID, String aName) throws RemoteException
	{
		try
		{
			J_TProxy lJProxy = getJobServer();
			J_TJobParamWrapper lParams[] = lJProxy.GetJobParameters(aJID);
			if (lParams == null)
				return null;
			for (int i = 0; i < lParams.length; i++)
			{
				// The first parameter with a matching name wins. A missing list, a missing name or
				// a null-pointer failure all give null.
				if (aName.equals(lParams[i].getName()))
					return lParams[i].getValue();
			}
		}
		catch (NullPointerException ex)
		{
			return null;
		}
		catch (BG_EException ex)
		{
			if (ex.getCause() != null && ex.getCause() instanceof NullPointerException)
				return null;
			else
				logger.warn("Unable to retriew a job parameter, reason:" + ex.GetMessage());
		}
		catch (Exception ex)
		{
			logger.warn("Unable to retriew a job parameter, reason:" + ex.getMessage(), ex);
		}
		/*
		 * The parameter was not found, so we return null;
		 */
		return null;
	}

	/**
	 * Sets a job parameter for a given AID and key name.
	 */
	public void setJobParameter(String aJID, String aName, String aValue) throws RemoteException
	{
		try
		{
			J_TJobParamWrapper lParamToSet = null;
			J_TProxy lJProxy = getJobServer();
			J_TJobParamWrapper lParams[] = lJProxy.GetJobParameters(aJID);
			if (lParams != null)
			{
				for (int i = 0; i < lParams.length; i++)
				{
					// No break, so with duplicate names the last match is the one updated.
					if (aName.equals(lParams[i].getName()))
						lParamToSet = lParams[i];
				}
			}

			if (lParamToSet != null)
			{
				lParamToSet.setValue(aValue);
				getJobServer().UpdJobParameters(new J_TJobParamWrapper[] { lParamToSet });
			}
			else
			{
				// No parameter of that name exists, so a new one is added with the current time as
				// creation date. Failures are only logged.
				lParamToSet = new J_TJobParamWrapper();
				lParamToSet.setJID(aJID);
				lParamToSet.setName(aName);
				lParamToSet.setValue(aValue);
				lParamToSet.setCreated(new Date());
				getJobServer().AddJobParameters(new J_TJobParamWrapper[] { lParamToSet });
			}
		}
		catch (Exception ex)
		{
			logger.warn("Unable to store a job parameter, reason:" + ex.getMessage(), ex);
		}
	}

	/**
	 * Saves the local properties so it can be used later on during a restart.
	 */
	private void saveAttributes()
	{
		try
		{
			Properties lProperties = new Properties();
			lProperties.put("HostName", iBackStageServer);
			// Writes <jboss.server.data.dir>/fasttrack/eventpooler.properties, creating the
			// directory and replacing any earlier file. If the property is unset, the failure is
			// only logged.
			File lPath = new File(System.getProperty("jboss.server.data.dir"));
			File lHome = new File(lPath, "fasttrack");
			File lConfig = new File(lHome, "eventpooler.properties");
			lHome.mkdirs();
			FileOutputStream lOutStream = new FileOutputStream(lConfig);
			try
			{
				lProperties.store(lOutStream, "Event Pooler Property File");
				lOutStream.flush();
			}
			finally
			{
				lOutStream.close();
			}
		}
		catch (Exception ex)
		{
			logger.error("Unable to save configuration", ex);
		}
	}

	/**
	 * Loads the local properties so set the local variables correctly at restart of the EventPooler.
	 */
	private void loadAttributes()
	{
		try
		{
			/*
			 * Load the properties if available. The fasttrack directory within the
			 * JBoss data directory is used to store the properties file.
			 */
			File lPath = new File(System.getProperty("jboss.server.data.dir"));
			File lHome = new File(lPath, "fasttrack");
			File lConfig = new File(lHome, "eventpooler.properties");
			// Without a saved file, the codebase host from the constructor stays in effect.
			if (!lConfig.exists())
				return;
			FileInputStream lInStream = new FileInputStream(lConfig);
			Properties lProperties = new Properties();
			try
			{
				lProperties.load(lInStream);
			}
			finally
			{
				lInStream.close();
			}
			iBackStageServer = lProperties.getProperty("HostName", iBackStageServer);
			// A saved "localhost" is resolved to the codebase host, just as setBackStageServer()
			// does.
			if ("localhost".equalsIgnoreCase(iBackStageServer))
				iBackStageServer = getJBossServer();
		}
		catch (Exception ex)
		{
			logger.error("Unable to load configuration", ex);
		}
	}
}
