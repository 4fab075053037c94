/*
 * Management operations the BGMD server service exposes through JMX: lifecycle plus text commands.
 */
package com.dorviza.print.fasttrack.server.services;

import java.rmi.RemoteException;

public interface BGMDServerNativeServiceMBean {    
    public void start() throws RemoteException;
    public void stop() throws RemoteException;
    public void Shutdown() throws RemoteException;
    public void sendCommand(String command) throws RemoteException;
}
