package com.dorviza.print.fasttrack.server.services;

import java.rmi.RemoteException;
import java.util.HashSet;

/** FastTrack service, queueing automation events as triggered by job update events.
 **/
public interface AutomatizationServiceMBean
{
  void start() throws RemoteException;
  void stop() throws RemoteException;
  /**
   * aAutomations is indexed by stage 0 to 5, and a null entry is skipped.
   */
  void addAutomations(String aJobId, HashSet[] aAutomations) throws RemoteException;
}
