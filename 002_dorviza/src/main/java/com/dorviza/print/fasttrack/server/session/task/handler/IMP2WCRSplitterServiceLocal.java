/*
 * Declares the in-container view of the splitter session bean, which also takes on TaskHandler.
 * Callers in the same container call these methods directly, with no RemoteException to handle.
 * The remote interface declares only taskStarted, taskFinished and checkTicket, so slot and URL
 * lookup, init and the execute variants exist only on this view.
 */
package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Local interface for Enterprise Bean: IMP2WCRSplitterService
 */
public interface IMP2WCRSplitterServiceLocal
   extends javax.ejb.EJBLocalObject, TaskHandler
{
    /**
     * The template string travels with the job id and ticket. Checked failures surface as
     * FastTrackException alone.
     */
    public void taskStarted(String aJobId, AT_TTicket aTicket,String aTemplate)
    	throws FastTrackException;
    
    public boolean taskFinished(String aJobId, AT_TTicket aTicket, boolean isTaskSuccessful) 
    	throws FastTrackException;

    /**
     * Gets the task manager proxy, which the execute methods also receive.
     */
    public void taskInit(String aJobId, AT_TTicket aTicket, TM_TProxy aTMProxy)
    	throws FastTrackException;
    
    /**
     * returns the slot names of the new files
     * @param aJobId
     * @param existingSlotName
     * @return
     * @throws Exception
     */
    public String[] getSlots(String aJobId, String existingSlotName) throws Exception;
    
    /**
     * returns the urls of the new files
     * @param aJobId
     * @param existingUrls
     * @return
     * @throws Exception
     */
    public String[] getUrls(String aJobId, String[] existingUrls) throws Exception;

    /**
     * Has the same parameter list as taskExecute, so the caller chooses between the two by name.
     * Each returns a ticket.
     */
    public AT_TTicket taskExecuteNew(String aJobId, com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext aContext,
	AT_TTicket aTicket, TM_TProxy aTMProxy) throws FastTrackException;

    public com.barco.bg.core.server.ticket.AT_TTicket taskExecute(String aJobId, com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext aContext,
	AT_TTicket aTicket, TM_TProxy aTMProxy) throws FastTrackException;

	/**
	 * Declares throws Exception, so callers must catch the general Exception type, not just
	 * FastTrackException.
	 */
	public HashSet checkTicket(String aJobId, AT_TTicket aTicket) throws Exception; 

	/**
	 * Takes a raw Hashtable and Collection, so the compiler does not check the element types of
	 * idsMap or uniqueFlatJobIds.
	 */
	public AT_TTicket taskExecuteWithIds(String aJobId, AT_TTicket aTicket, TM_TProxy aTMProxy, Hashtable idsMap, boolean original, String imp2wcrOutputHandler, Collection uniqueFlatJobIds) 
    	throws FastTrackException;
    

}
