/*
 * Remote view of the entity convertor: the checkSelection and convert overloads take a job id plus
 * ids paired with entity type names and return a String or a Vector, and getJobIdOfElement returns
 * a String for a parent id and entity type.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.EJBObject;

/**
 * Entity convertor service
 * This service converts entity id's from one class to another
 */
public interface EntityConvertorService extends EJBObject 
{
	String checkSelection(String jobId, String[] entityIds, Collection[] entities) throws RemoteException;
	String checkSelection(String jobId, String entity, Collection entities) throws RemoteException;
	
	/**
	 * Overloads accept arrays, a single id or one collection; only convert declares
	 * FastTrackException besides RemoteException.
	 */
	Vector convert(String jobId, Collection[] entityIds, String[] entities, String optionalFilterParams, Hashtable optionalInfo) throws FastTrackException, RemoteException;
	Vector convert(String jobId, String entityId, String entities, String optionalFilterParams, Hashtable optionalInfo) throws FastTrackException, RemoteException;
	Vector convert(String jobId, Collection entityIds, String entities, String optionalFilterParams, Hashtable optionalInfo) throws FastTrackException, RemoteException;
	
	String getJobIdOfElement(String parentId, String entityType) throws RemoteException;
}
