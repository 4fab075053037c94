package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.interfaces.SdbMessage;
import com.dorviza.print.fasttrack.server.interfaces.UpdateMessage;

import java.util.Hashtable;

import javax.ejb.EJBLocalObject;

/** 
 * Local interface.
 */
public interface UpdateEventPublisherServiceLocal extends EJBLocalObject {
	/**
	 * API used to send an update to all clients to update their workspace
	 * 
	 * @param jobID
	 *            ID of the workspace
	 * @param messageType
	 *            type of the message
	 */
	void sendUpdateMessage(String jobID, UpdateMessage messageType);

	/**
	 * Method to send an infoMsg to all clients
	 * 
	 * @param jobID
	 *            ID of the workspace
	 * @param infoMsg
	 *            infoObject
	 */
	void sendInfoMessage(String jobID, Hashtable infoMsg);

	/**
	 * API used to send an update to all clients to update their workspace
	 * 
	 * @param jobID
	 *            ID of the workspace
	 * @param sdbMessage
	 *            type of the message
	 */
	void sendSdbMessage(String jobID, SdbMessage sdbMessage);

}
