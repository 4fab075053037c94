package com.dorviza.print.fasttrack.server.session.task.handler;

import com.barco.bg.core.server.ticket.AT_TTicket;

import java.rmi.RemoteException;
import java.util.HashSet;

/**
 * Remote interface for Enterprise Bean: IMP2WCRSplitterService
 */
public interface IMP2WCRSplitterService
   extends javax.ejb.EJBObject
{
   /**
    * A method that mus be implemented by the task handlers. It can e.g. do standard initializations
    * for the taskhandler in question.
    * @param aJobId, the id of the job the task runs in (will be used in the notifications)
    * @param aTicket, the ticket that is currently in progress
    * @param aTemplate
    */ 
	public void taskStarted(String aJobId, AT_TTicket aTicket,String aTemplate)
		throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, java.rmi.RemoteException;

	/**
	 * 
	 * @param aJobId
	 * @param aTicket
	 * @param isTaskSuccessful
	 * @return boolean
     * @throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException if something goes wrong evaluate the fact that the task was successfull or not
	 * @throws java.rmi.RemoteException
	 */
	public boolean taskFinished(String aJobId, AT_TTicket aTicket, boolean isTaskSuccessful)
		throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException, java.rmi.RemoteException;

    
	/**
	 * 
	 * @param aJobId
	 * @param aTicket
	 * @return HashSet
	 * @throws java.lang.Exception
	 * @throws java.rmi.RemoteException
	 */
    public HashSet checkTicket(String aJobId, AT_TTicket aTicket) throws Exception, RemoteException; 
}
