/*
 * Remote serialization toolbox. createUID returns an Object that the caller later hands back to
 * cancel, or to sync together with a job ID.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface SerializationToolBoxService extends EJBObject {

    public Object createUID() throws java.rmi.RemoteException;

    public boolean cancel(Object anUID) throws java.rmi.RemoteException;

    public void sync(String jid, Object anUID) throws FastTrackException, java.rmi.RemoteException;
}
