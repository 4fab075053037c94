/*
 * Lifecycle operations, start and stop, that AETaskService implements.
 */
package com.dorviza.print.fasttrack.server.services;

import java.rmi.RemoteException;

/** Interface of {@link com.dorviza.print.fasttrack.server.services.AETaskService} */
public interface AETaskServiceMBean
{
  void start() throws RemoteException;
  void stop() throws RemoteException;
}
