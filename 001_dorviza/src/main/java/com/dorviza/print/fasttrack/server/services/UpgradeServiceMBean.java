/*
 * Lifecycle operations for the upgrade service.
 */
package com.dorviza.print.fasttrack.server.services;

import java.rmi.RemoteException;

public interface UpgradeServiceMBean {
    public void start () throws RemoteException;
    public void stop () throws RemoteException;
}
