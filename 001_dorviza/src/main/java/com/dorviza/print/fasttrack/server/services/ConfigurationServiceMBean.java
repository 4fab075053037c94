/*
 * Declares the management operations of a configuration service, named by the JMX standard-MBean
 * convention, with every operation declaring RemoteException. Callers start and stop the service,
 * load, merge and refresh configuration, and read and write typed properties. They also obtain or
 * close server proxies, either generically or through typed accessors, and can clear the proxy
 * cache.
 */
package com.dorviza.print.fasttrack.server.services;

import com.barco.bg.core.color.cms.javaproxy.CMS_TProxy;
import com.barco.bg.core.server.bgmware.BGM_TProxy;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.elm.ev.EV_TProxy;
import com.barco.bg.core.server.elm.job.J_TProxy;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.log.Log_TProxy;
import com.barco.bg.core.server.logonsrv.Logon_TProxy;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TProxy;

import java.rmi.RemoteException;
import java.util.Hashtable;

public interface ConfigurationServiceMBean {
    public void start() throws RemoteException;
    public void stop() throws RemoteException;

    public void setBackStageServer(String backStageServer)  throws RemoteException;
    public String getBackStageServer()  throws RemoteException;
    public String getJBossServer()  throws RemoteException;
    public void setJBossServer() throws RemoteException;

    public void resetJBossServer() throws RemoteException;

    public void mergeConfiguration(String aOldKey, String aNewKey) throws RemoteException;
    public void loadConfiguration() throws RemoteException;
    public void refreshConfiguration() throws RemoteException;
    public void clearProxyCache()  throws RemoteException;

    //Proxies
    public Object getProxy(Class proxyClass)  throws RemoteException;
    /**
     * Looks up a proxy by name instead of by class. Both getProxy forms return a plain Object, so
     * callers must cast the result to the proxy type they expect.
     */
    public Object getProxy(String name)  throws RemoteException;
    
    /**
     * closeProxy offers the same two lookup forms as getProxy, by class or by name.
     */
    public void closeProxy(Class proxyClass)  throws RemoteException;
    public void closeProxy(String name)  throws RemoteException;

    //Properties
    public void setProperty(String key, Object value) throws RemoteException;
    /**
     * The primitive overloads let callers pass int, boolean, float and double values directly. The
     * Object overload takes every other value type.
     */
    public void setProperty(String key, int value) throws RemoteException;
    public void setProperty(String key, boolean value) throws RemoteException;
    public void setProperty(String key, float value) throws RemoteException;
    public void setProperty(String key, double value) throws RemoteException;
    
    public Object getProperty(String key) throws RemoteException;
    /**
     * Each getter comes in a pair: one form takes only the key, and the other also takes a
     * defaultValue of the same type it returns.
     */
    public Object getProperty(String key, Object defaultValue)  throws RemoteException;
    public String getPropertyString(String key)  throws RemoteException;
    public String getPropertyString(String key, String defaultValue)  throws RemoteException;
    public boolean getPropertyBoolean(String key)  throws RemoteException;
    public boolean getPropertyBoolean(String key, boolean defaultValue) throws RemoteException;
    public int getPropertyInt(String key)  throws RemoteException;
    public int getPropertyInt(String key, int defaultValue)  throws RemoteException;
    public double getPropertyDouble(String key)  throws RemoteException;
    public double getPropertyDouble(String key, double defaultValue) throws RemoteException;
    public float getPropertyFloat(String key)  throws RemoteException;
    public float getPropertyFloat(String key, float defaultValue)  throws RemoteException;

    public BG_TURL getPropertyURL(String key) throws RemoteException;
    public BG_TURL getPropertyURL(String key, BG_TURL defaultValue) throws RemoteException;

    /**
     * Unlike the other getters, the JNDI lookup has no key-only form, so callers must always
     * supply a default JNDI name.
     */
    public String getPropertyJndi(String key, String defaultJndiName) throws RemoteException;

    /**
     * Returns a raw Hashtable, so its key and value types are not checked at compile time.
     */
    public Hashtable getAllProperties()  throws RemoteException;

    //Proxy specific
    public CMS_TProxy getCMSServer()  throws RemoteException;
    public CFS_TProxy getConfigServer()  throws RemoteException;
    public TM_TProxy getTaskManager()  throws RemoteException;
    public J_TProxy getJobServer()  throws RemoteException;
    public Logon_TProxy getLogonServer()  throws RemoteException;
    public AT_TProxy getTicketServer()  throws RemoteException;
    public EV_TProxy getEventServer()  throws RemoteException;
    public FS_TProxy getFileServer()  throws RemoteException;
    public BGM_TProxy getBGMServer()  throws RemoteException;
    public int getNativeFormatMode(String nativeFormat)  throws RemoteException;
    public String getJobParameter(String job, String key)  throws RemoteException;
    public void setJobParameter(String job, String key, String value)  throws RemoteException;

    /**
     * The task logger is also returned as a proxy type, like the server accessors above.
     */
    public Log_TProxy getTaskLogger() throws RemoteException;
}
