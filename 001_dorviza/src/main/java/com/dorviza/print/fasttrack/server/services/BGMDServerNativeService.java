/*
 * JMX service that creates the BGMD server on start, drops its binding on stop, and forwards
 * Shutdown and text commands to it. getService looks up a proxy under a fixed object name on the
 * first MBean server found, so other code calls these operations through the MBean interface.
 */
package com.dorviza.print.fasttrack.server.services;

import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.jboss.logging.Logger;
import org.jboss.mx.util.MBeanProxy;

public class BGMDServerNativeService implements BGMDServerNativeServiceMBean {

    private BGMDServerNative server;

    protected static final Logger logger = Logger.getLogger(BGMDServerNativeService.class.getName());

    public void stop() throws RemoteException {
        if (server != null) {
            // Unbinds without exiting the JVM, and clears the field so that a repeated stop does
            // nothing.
            server.UnBind();
            server = null;
        }
    }

    public void Shutdown() {
        // Requires a prior start, and the server's Shutdown also schedules a JVM exit.
        server.Shutdown();
    }

    public void start() {
        server = new BGMDServerNative();
        server.SetTimeOut(-1);
    }

    public void sendCommand(String command) throws RemoteException {
        try {
            // The parameter map is empty, so commands that read P1 to P4 get null values; the
            // command's result is discarded.
            server.Process(command, new Hashtable());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            throw new RemoteException("Command processing failed", e);
        }
    }

    public String getName() {
        return "BGMDServerNativeService";
    }

    public static BGMDServerNativeServiceMBean getService() throws RemoteException {
        try {            
            // Uses the first MBean server found, and a failure here, including an empty list, is
            // wrapped into RemoteException below.
            MBeanServer server = MBeanServerFactory.findMBeanServer(null).get(0);
            ObjectName bgmdServerNativeService = new ObjectName("fasttrack.bgmd:service=BGMDServerNativeService");
            return (BGMDServerNativeServiceMBean)MBeanProxy.get(BGMDServerNativeServiceMBean.class, bgmdServerNativeService, server);
        } catch (Exception e) {
            if(e instanceof RemoteException)
                throw (RemoteException)e;
            else
                throw new RemoteException("Unable to locate BGMD MBean service", e);
        }
    }
}
