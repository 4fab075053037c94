/*
 * Converts a selection of elements, given as ticket input URLs, from its own entity type to the
 * target type named in the ticket parameters. For each resulting ID it ensures a dummy file exists
 * and returns that file's URL. taskExecute does all the work, and the other methods only log,
 * store the context or do nothing.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.SelectionConverterTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerServiceUtil;

import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class SelectionConverterServiceBean implements SessionBean{
	
	protected Logger logger = Logger.getLogger(SelectionConverterService.class.getName());
	
	protected SessionContext iSessionContext = null;
	
	/**
	 * The Uri is built from the context's shard ID, "FT" plus the type, and the target ID; for
	 * example, type "Plate" gives "FTPlate". The dummy file is created only if it is absent, and
	 * its URL is returned.
	 */
	private BG_TURL createUrl(FastTrackContext context ,String target,String type) throws FinderException, NamingException, UnsupportedEncodingException, RemoteException, Exception, FastTrackException, CreateException{
		Uri result = new Uri (context.getShardId(),"FT"+type, target);
		FileManagerServiceUtil.getHome().create().createDummyFileIfNotExists(context, result);
		return result.getDummyFileUrl(context);
	}
	
	
	public AT_TTicket taskExecute(String jobId,FastTrackContext context, AT_TTicket ticket, TM_TProxy pProxy) throws Exception {
		
		ElementSelection collection = Uri.ConvertURLs2Selection(context, ticket.Inputs());
		
		SelectionConverterTicketParameters params = new SelectionConverterTicketParameters(ticket.Parameters(),context);
		
		String targetTable = params.getTargetType();
		String sourceTable = collection.getElementType();
		
		// If a conversion to "NormalizedFile" yields nothing, the IDs are converted to
		// "IncomingFile" instead. The URLs are still built with the NormalizedFile type, because
		// createUrl receives params.getTargetType().
		Collection targetCollection = EntityConvertorLib.convert(context,collection.getElementIds(),sourceTable,targetTable,new Hashtable());
		if(targetCollection.isEmpty()&&params.getTargetType().equals("NormalizedFile")){
			targetCollection = EntityConvertorLib.convert(context,collection.getElementIds(),sourceTable,"IncomingFile",new Hashtable());	
		}
		
		
		Vector result = new Vector();
		for (Iterator iterator = targetCollection.iterator(); iterator.hasNext();) {
			String target = (String) iterator.next();
			result.add(createUrl(context,target,params.getTargetType()));
		}
		// Outputs follow the iteration order of the converted collection, and the execution status
		// is set to 0 before the ticket is returned.
		ticket.SetOutputs(result);
		ticket.SetExecutionStatus(0);
		return ticket;
	}

	public void taskStarted(String jobId, AT_TTicket ticket) throws FastTrackException {
		logger.info("task started in SelectionConverter");
	}
	public boolean taskFinished(String jobId, AT_TTicket ticket, boolean bChainFinished) throws FastTrackException {
		logger.info("task finished in SelectionConverter");
		if(bChainFinished){
			logger.info("chain finished");
		}else{
			logger.info("chain not finished");
		}
		// Only logs; the chain-finished flag is returned unchanged.
		return bChainFinished;
	}
	
	public void taskInit(String jobId, AT_TTicket ticket, TM_TProxy proxy) throws FastTrackException {
		
	}
	
	
	public void ejbCreate() throws CreateException {
		
	}
	
	public void ejbPostCreate() throws CreateException {
		
	}
	public void ejbRemove() {
		
	}
	
	public void ejbPassivate() {
		
	}
	
	public void ejbActivate() {
		
	}
	
	public void setSessionContext(SessionContext iSessionContext) {
		this.iSessionContext = iSessionContext;
	}
	protected SessionContext getSessionContext() {
		return iSessionContext;
	}
	
}
