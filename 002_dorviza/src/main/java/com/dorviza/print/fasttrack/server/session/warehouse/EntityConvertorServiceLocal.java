/*
 * Local view of the convertor: it repeats the remote operations without RemoteException and adds
 * Local-suffixed variants returning Collections or Sets, plus methods to get convertors, load
 * entities, read entity ids and sort.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.ejb.EJBLocalObject;

/**
 * Convertor service for converting entities
 */
public interface EntityConvertorServiceLocal extends EJBLocalObject 
{
	/**
	 * Returns a raw Vector for the given job, result type and entity type; callers cast its
	 * elements.
	 */
	Vector getConvertorsLocal(String jobId, String resultType, String entityType, Hashtable optionalInfo);
	Set loadEntitiesLocal(String jobId, String entityType, Collection entities)throws FastTrackException;
	Vector getEntityIdsLocal(String jobId, Collection entityIds)throws FastTrackException;
	String checkSelection(String jobId, String[] entityIds, Collection[] entities);
	String checkSelection(String jobId, String entity, Collection entities);
	/**
	 * The convert overloads return a Vector, while convertLocal returns a Collection for the same
	 * argument shapes, except that its single-id form takes an Object rather than a String.
	 */
	Vector convert(String jobId, Collection[] entityIds, String[] entities, String optionalFilterParams, Hashtable optionalInfo)throws FastTrackException;
	Vector convert(String jobId, String entityId, String entities, String optionalFilterParams, Hashtable optionalInfo)throws FastTrackException;
	Vector convert(String jobId, Collection entityIds, String entities, String optionalFilterParams, Hashtable optionalInfo)throws FastTrackException;
	Collection convertLocal(String jobId, Collection[] entities, String[] entity, String optionalFilterParams, Hashtable optionalInfo)throws FastTrackException;
	Collection convertLocal(String jobId, Object entityId, String entity, String optionalFilterParams, Hashtable optionalInfo)throws FastTrackException;
	Collection convertLocal(String jobId, Collection entityIds, String entities, String optionalFilterParams, Hashtable optionalInfo)throws FastTrackException;
	/**
	 * Declared to return a Set rather than convertLocal's Collection, so the result holds no
	 * duplicates.
	 */
	Set convertNoSortLocal(String jobId, Collection entityIds, String entities, String optionalFilterParams, Hashtable optionalInfo)throws FastTrackException;
	
	Collection sortLocal(String jobId, Collection entityIds, String optionalFilterParams, Hashtable optionalInfo)throws FastTrackException;
	String getJobIdOfElement(String parentId, String entityType);
}
