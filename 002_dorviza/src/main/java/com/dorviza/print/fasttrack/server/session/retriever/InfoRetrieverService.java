/*
 * Declares the remote business calls of the info retriever session bean. Each call takes a
 * clientId first and may throw FastTrackException or RemoteException. getInfo comes in two
 * overloads, one for a single pid and one for a Collection of pids, and both return a raw
 * Hashtable.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Status;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;

import javax.ejb.EJBObject;

public interface InfoRetrieverService extends EJBObject {
  public abstract Hashtable getInfo(String clientId, String pid, String what, boolean recurse) throws FastTrackException, RemoteException;

  public abstract Hashtable getInfo(String clientId, Collection pids, String what, boolean recurse) throws FastTrackException, RemoteException;

  public abstract Status getStatus(String clientId, String abstractPageId, String jobRef) throws FastTrackException, RemoteException;

  /**
   * Returns a bare Object, while getStatus with the same arguments returns a Status.
   */
  public abstract Object getStatusBG(String clientId, String abstractPageId, String jobRef) throws FastTrackException, RemoteException;

  public abstract String resolveSmartName(String clientId, String abstractPageId, String name, String jobRef) throws FastTrackException, RemoteException;
}
