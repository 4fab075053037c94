/*
 * Keeps one PagelistApprovalService per remote host and port, started when the first site on that
 * address asks for it. The static table is shared by all calls: addListener fills it, list and
 * test read it, and unsubscribe and stop tear it down. stop empties the table, so a later
 * addListener starts new services. Each service is started under the name of this server followed
 * by "_FastTrack".
 */
package com.dorviza.print.fasttrack.server.session.io;

import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.PagelistApprovalService;
import com.dorviza.wcrwf.WebCenterNamingProviderInfo;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.jboss.logging.Logger;

public class WebListener
{
    private static Logger logger = Logger.getLogger(WebListener.class.getName());
    
    /**
     * Host name joined with port, with no separator, mapped to its WebListener.
     */
    private static Hashtable instances = new Hashtable();

    private PagelistApprovalService listener;

    private String connectionID;
    private String connectionName;

    private WebCenterNamingProviderInfo info;

    /**
     * Returns the listener for the host and port in info, creating and starting it on the first
     * call; e.g. host "srv" and port 8080 give the key "srv8080".
     */
    public static WebListener  addListener(WebCenterNamingProviderInfo info) throws Exception
    {
        Integer intPort = info.getPort();
        String port = intPort.toString();
        String hostname = info.getHost();
        String key = hostname + port;

        // Later calls for an existing key return the stored listener and do not use their own
        // info.
        if(!instances.containsKey(key))
        {
          logger.info("Adding listener for "+key);
          WebListener listener = new WebListener(info);
          instances.put(key, listener);
        }
        return (WebListener)instances.get(key);
    }

    /**
     * Starting the service happens in the constructor, so a failure to start it means no listener
     * is stored.
     */
    public WebListener(WebCenterNamingProviderInfo info) throws Exception
    {
        this.info = info;
        connectionName = getServerName() + "_FastTrack";
        connectionID = connectionName;
        listener = new PagelistApprovalService();
        listener.start(connectionID, connectionName, this.info);
    }

    private static String getServerName() throws Exception
    {
       return ConfigurationService.getService().getBackStageServer();
    }

    /**
     * Unsubscribes every listener, logging failures without stopping the loop, and then stops and
     * forgets all of them.
     */
    public static void unsubscribe()
    {
        Iterator iter = instances.keySet().iterator();
        while (iter.hasNext())
        {
            String key = (String)iter.next();
            WebListener listener = (WebListener)instances.get(key);
            try
            {
            	listener.listener.unsubscribeDo();
            } catch (Throwable e)
            {
              logger.warn("failed to unsubscribe listener for "+listener.info.getHost());
              logger.warn(e.getMessage(), e);
            }
        }
        stop();
    }

    /**
     * Returns every key followed by ";", e.g. "srv8080;other9090;", or "" when there are none; the
     * order follows the Hashtable.
     */
    public static String list()
   	{
   		String ret = "";
   		Iterator iter = instances.keySet().iterator();
            	while (iter.hasNext()) 
                {
            		String key = (String)iter.next();
            		ret = ret + key + ";";
            	}
            	return ret;
   	}
    
    /**
     * Sends a test event through each listener and returns the keys in the same form as list; a
     * RemoteException ends the loop and reaches the caller.
     */
    public static String test() throws RemoteException
    {
		String ret = "";
           
            Set keySet = instances.keySet();
            for (Object element : keySet)
            {
                 String site = (String) element;
                 WebListener listener = (WebListener)instances.get(site);
                 ret = ret + site + ";";
                 listener.listener.sendTestEvent(site);
            }
            return ret;	
    }

     /**
      * Stops each service, logging failures, then replaces the table so later calls to addListener
      * start new services.
      */
     public static void stop()
    {
        Iterator iter = instances.keySet().iterator();
        while (iter.hasNext())
        {
            String key = (String)iter.next();
            WebListener listener = (WebListener)instances.get(key);
            try
            {
              listener.listener.stopDo();
            } catch (Throwable e)
            {
              logger.warn("failed to stop listener for "+listener.info.getHost());
              logger.warn(e.getMessage(), e);
            }
        }
        instances = new Hashtable();
    }
}
