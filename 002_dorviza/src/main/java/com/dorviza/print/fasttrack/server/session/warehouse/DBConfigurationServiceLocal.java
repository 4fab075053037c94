/*
 * Local view with the same four operations as the remote interface, declaring no checked
 * exceptions.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import javax.ejb.EJBLocalObject;

public interface DBConfigurationServiceLocal extends EJBLocalObject
{
	void applyCFSDBSettings();
	void adaptXMLDataSource();
	void DBfromEGAppServer(String storageDir);
	void fromEgAppServer();
}
