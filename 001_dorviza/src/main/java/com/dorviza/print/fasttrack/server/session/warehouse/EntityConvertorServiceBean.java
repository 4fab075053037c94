/*
 * Exposes entity loading, conversion, sorting and selection checks as session bean methods. Each
 * one wraps a single EntityConvertorLib call in a new ServerContext built from the job id.
 * Failures from loading and from most conversions are rethrown through
 * FastTrackException.rollbackAndCreateException together with the bean's session context. The
 * single-type convertLocal, convertNoSortLocal and sortLocal use createException without the
 * context instead, and the firstElement convertLocal lets exceptions pass unchanged. The
 * checkSelection pair reports problems as returned strings rather than exceptions.
 * getJobIdOfElement maps a type name and primary key to the owning job by querying the matching
 * entity home.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.BookUtil;
import com.dorviza.print.fasttrack.server.entity.ExposedPlateUtil;
import com.dorviza.print.fasttrack.server.entity.FlatUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.IncomingFileUtil;
import com.dorviza.print.fasttrack.server.entity.LayerUtil;
import com.dorviza.print.fasttrack.server.entity.NormalizedFileUtil;
import com.dorviza.print.fasttrack.server.entity.PageAssignmentUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotUtil;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.PrintGroupUtil;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetUtil;
import com.dorviza.print.fasttrack.server.entity.ProofPageUtil;
import com.dorviza.print.fasttrack.server.entity.ProofSetUtil;
import com.dorviza.print.fasttrack.server.entity.ReaderSpreadUtil;
import com.dorviza.print.fasttrack.server.entity.RippedPlateUtil;
import com.dorviza.print.fasttrack.server.entity.SeparationUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSideUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSlotUtil;
import com.dorviza.print.fasttrack.server.entity.SheetUtil;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * The only state is the container-supplied session context; every call builds its own
 * ServerContext, so no job data is kept between calls.
 */
public class EntityConvertorServiceBean implements SessionBean
{
	/**
	 * Named after EntityConvertorService rather than this bean class, and used only by
	 * getJobIdOfElement for its warnings.
	 */
	protected Logger logger = Logger.getLogger(EntityConvertorService.class.getName());
	/**
	 * Set by the container through setSessionContext and passed to rollbackAndCreateException; it
	 * stays null until then.
	 */
	protected SessionContext iSessionContext = null;
    
	public EntityConvertorServiceBean() {}
	
	/**
	 * No exception handling here, so anything thrown by getConvertors reaches the caller as is.
	 */
	public Vector getConvertorsLocal(String jobId, String sourceType, String targetType, Hashtable aParams) {
		return EntityConvertorLib.getConvertors(new ServerContext(jobId), sourceType, targetType, aParams);
	}
	
	/**
	 * Any checked or runtime failure is wrapped into a FastTrackException whose message carries
	 * the cause's message, with the session context passed along.
	 */
	public Set loadEntitiesLocal(String jobId, String sourceType, Collection sourceIds)
		throws FastTrackException 
	{
		try
		{
			return EntityConvertorLib.loadEntitiesLocal(new ServerContext(jobId), sourceType, sourceIds);
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(jobId, "Unable to load entity, reason:" + e.getMessage(), e,
                    getSessionContext());
		}
	}
	
	public Vector getEntityIdsLocal(String jobId, Collection entities)
		throws FastTrackException
	{
		try
		{
			return EntityConvertorLib.getEntityIdsLocal(new ServerContext(jobId), entities);
		}
		catch (Exception e)
		{
			throw FastTrackException.rollbackAndCreateException(jobId, 
					"Unable to get entity id, reason: " + e.getMessage(), e, getSessionContext());
		}
	}
	
	/**
	 * Checks the pairs in order and returns null when every pair loads; otherwise it returns a
	 * message. A single null array, or arrays of different lengths such as two types with three id
	 * collections, yields the mismatch text without loading anything. The loop stops at the first
	 * failing pair: with types Page and Sheet, a failing Page load means Sheet is never checked.
	 */
	public String checkSelection(String jobId, String[] sourceTypes, Collection[] sourceIds){
		// null, null allowed
		// o.w. equal length arrays are necessary
        		
		boolean isNullTypes = (sourceTypes == null);
		boolean isNullIds = (sourceIds == null);
		// Because of the null checks before it, length is read only when both arrays exist.
		boolean requestedLengthMismatch = !isNullTypes && !isNullIds && (sourceTypes.length != sourceIds.length); 
		
		try
		{						
			if (isNullIds && isNullTypes)
			{
				return null; // null, null allowed
			}
					
			if (isNullIds || isNullTypes || requestedLengthMismatch)
			{
				return "Selected types and ids do not match.";
			}
						
			// The lengths are known to be equal here, so indexing sourceTypes by the ids length
			// stays in range.
			for (int i = 0; i < sourceIds.length; i++)
			{
				String message = checkSelection(jobId, sourceTypes[i], sourceIds[i]);
				if (message != null) {
					return message;
				}
			}
			return null;
		}
		catch (Exception e)
		{
			// An unexpected runtime failure is logged to the job's logger and returned as a
			// message instead of propagating; a null exception message becomes the fixed fallback
			// text.
			Logger.getLogger(JobLogEvent.getLoggerName(jobId)).warn(e.getMessage(),e);
			return (e.getMessage() == null) ? 
					"Unknown reason." 
				: 
					e.getMessage();
		}
	}
	
	/**
	 * The selection is validated by loading its entities, and the loaded set is discarded. A load
	 * failure does not mark the transaction for rollback; it only becomes a returned message.
	 */
	public String checkSelection(String jobId, String sourceType, Collection sourceEntities)
	{
		try
		{
			EntityConvertorLib.loadEntitiesLocal(new ServerContext(jobId), sourceType, sourceEntities);
			return null;
		}
		catch (Exception e)
		{
			Logger.getLogger(JobLogEvent.getLoggerName(jobId)).warn(e.getMessage(),e);
			return (e.getMessage() == null) ? 
					"Unknown reason." 
				: 
					e.getMessage();
		}
	}	
	
	public Vector convert(String jobId, Collection sourceIds[], String sourceTypes[], String destType, Hashtable aParams)
			throws FastTrackException
	{
		try {
			return EntityConvertorLib.convert(new ServerContext(jobId), sourceIds, sourceTypes, destType, aParams);
		} catch (Exception e) {
			// The generic message leaves out the types; the attached cause carries the detail.
			throw FastTrackException.rollbackAndCreateException(jobId, "Unable to convert", e, getSessionContext());
		}
	}

	/**
	 * Both source strings are echoed into the error message. For example, converting Page with
	 * list x to Sheet fails with Unable to convert Page (x) to Sheet.
	 */
	public Vector convert(String jobId, String srcNdxStr, String srcNdxLst, String destType, Hashtable aParams)
			throws FastTrackException
	{
		try {
			return EntityConvertorLib.convert(new ServerContext(jobId), srcNdxStr, srcNdxLst, destType, aParams);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jobId, "Unable to convert " + srcNdxStr + " (" + srcNdxLst
					+ ") to " + destType, e, getSessionContext());
		}
	}

	
	// Convenience method (similar to convertLocal, but a Vector is returned instead of a Collection)
	public Vector convert(String jobId, Collection srcNdxs, String srcNdxStr, String destType, Hashtable aParams)
			throws FastTrackException
	{
		try {
			return EntityConvertorLib.convert(new ServerContext(jobId), srcNdxs, srcNdxStr, destType, aParams);
		} catch (Exception e) {
			// The message includes the collection size, for example Unable to convert Page[3] to
			// Sheet. for three sources.
			throw FastTrackException.rollbackAndCreateException(jobId, "Unable to convert " + srcNdxStr + "[" + srcNdxs.size()
					+ "] to " + destType + ".", e, getSessionContext());
		}
	}

	
	/**
	 * Takes the same inputs as the array form of convert but returns the library's Collection
	 * rather than a Vector.
	 */
	public Collection convertLocal(String jobId, Collection sourceIds[], String sourceTypes[], String destType, Hashtable aParams)
			throws FastTrackException
	{
		try {
			return EntityConvertorLib.convertLocal(new ServerContext(jobId), sourceIds, sourceTypes, destType, aParams);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jobId, "Unable to convert", e, getSessionContext());
		}
	}
	
	/**
	 * There is no try block, so a FastTrackException or runtime exception from the library reaches
	 * the caller directly, with no message wrapping and no session context.
	 */
	public Collection convertLocal(String jobId, Object firstElement, String srcType, String destType, Hashtable aParams)
			throws FastTrackException{
		return EntityConvertorLib.convertLocal(new ServerContext(jobId), firstElement, srcType, destType, aParams);
	}

	
	public Collection convertLocal(String jobId, Collection srcNdxs, String srcNdxStr, String destType, Hashtable aParams)
			throws FastTrackException
	{
		try {
			return EntityConvertorLib.convertLocal(new ServerContext(jobId), srcNdxs, srcNdxStr, destType, aParams);
		} catch (Throwable e) {
			// Catches Throwable, so Errors from the library are wrapped too; createException
			// receives no session context, unlike the convert methods.
			throw FastTrackException.createException(jobId, "Unable to convert " + srcNdxStr + "[" + srcNdxs.size() + "] to "
					+ destType + ".", e);
		}
	}
	
	
	/**
	 * Returns the library's unsorted conversion as a Set; only Exceptions are wrapped here, and
	 * Errors propagate.
	 */
	public Set convertNoSortLocal(String jobId, Collection srcNdxs, String srcNdxStr, String destType, Hashtable aParams)
			throws FastTrackException
	{
		try {
			return EntityConvertorLib
					.convertNoSortLocal(new ServerContext(jobId), srcNdxs, srcNdxStr, destType, aParams);
		} catch (Exception e) {
			throw FastTrackException.createException(jobId, "Unable to convert " + srcNdxStr + "[" + srcNdxs.size() + "] to "
					+ destType + ".", e);
		}
	}
	
	
	/**
	 * Orders an existing collection of the given type through the library; like convertLocal, it
	 * wraps every Throwable without passing the session context.
	 */
	public Collection sortLocal(String jobId, Collection srcNdxs, String srcNdxStr, Hashtable aParams)
			throws FastTrackException 
	{
		try {
			return EntityConvertorLib.sortLocal(new ServerContext(jobId), srcNdxs, srcNdxStr, aParams);
		} catch (Throwable e) {
			throw FastTrackException.createException(jobId, "Unable to sourt " + srcNdxStr + "[" + srcNdxs.size() + "].", e);
		}
	}
	
	
	/**
	 * Finds the job owning one entity by comparing type against each supported entity name with
	 * exact, case-sensitive equals, then calling getJid on the entity found by primary key. It
	 * returns null in three cases the caller cannot tell apart: an unknown type such as page, a
	 * failed lookup such as a missing id, and a null type, whose equals call throws inside the try
	 * and ends in the catch.
	 */
	public String getJobIdOfElement(String id, String type){
		try {
			String jobID;
			if (type.equals("IncomingFile")) {
				jobID = IncomingFileUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("Layer")) {
				jobID = LayerUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("Page")) {
				jobID = PageUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("NormalizedFile")) {
				jobID = NormalizedFileUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("Imposition")) {
				jobID = ImpositionUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("Book")) {
				jobID = BookUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("ImpositionLayer")) {
				jobID = ImpositionLayerUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("ReaderSpread")) {
				jobID = ReaderSpreadUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("PageSlot")) {
				jobID = PageSlotUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("SheetSlot")) {
				jobID = SheetSlotUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("PageSlotLayer")) {
				jobID = PageSlotLayerUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("PageAssignment")) {
				jobID = PageAssignmentUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("ProofSet")) {
				jobID = ProofSetUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("ProofFileSet")) {
				jobID = ProofFileSetUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}			
			if (type.equals("ProofPage")) {
				jobID = ProofPageUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}			
			if (type.equals("PrintGroup")) {
				jobID = PrintGroupUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("Sheet")) {
				jobID = SheetUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("SheetSide")) {
				jobID = SheetSideUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("Flat")) {
				jobID = FlatUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("Separation")) {
				jobID = SeparationUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("Plate")) {
				jobID = PlateUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("RippedPlate")) {
				jobID = RippedPlateUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			if (type.equals("ExposedPlate")) {
				jobID = ExposedPlateUtil.getLocalHome().findByPrimaryKey(id).getJid();
				return jobID;
			}
			// Reached only when no branch matched; the type is logged and no lookup is made.
			logger.warn("Unsupported element " + type);
			return null;
		}
		catch (Exception e) {
			logger.warn("Unable to retrieve job id from " + type + " with id " + id, e);
			return null;
		}
	}
	
	/**
	 * The lifecycle hooks are empty because the bean holds nothing beyond the session context.
	 */
	public void ejbCreate() throws CreateException {}

	public void ejbPostCreate() throws CreateException {}

	public void ejbRemove() {}

	public void ejbPassivate() {}

	public void ejbActivate() {}

	public void setSessionContext(SessionContext aSessionContext) {
		iSessionContext = aSessionContext;
	}

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}
}
