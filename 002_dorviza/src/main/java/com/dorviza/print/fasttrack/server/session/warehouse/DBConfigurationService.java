/*
 * Remote view of a database configuration bean exposing four void operations; callers get no
 * result back, only a possible RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

public interface DBConfigurationService extends EJBObject
{
	void applyCFSDBSettings() throws RemoteException;
	void adaptXMLDataSource() throws RemoteException;
	void DBfromEGAppServer(String storageDir) throws RemoteException;
	void fromEgAppServer() throws RemoteException; 
}
