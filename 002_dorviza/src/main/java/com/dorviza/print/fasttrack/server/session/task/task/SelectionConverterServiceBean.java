/*
 * Converts the elements selected by a ticket's input URLs into ids of the target entity type named
 * in the ticket parameters, and returns one dummy-file URL per resulting id. taskExecute reads the
 * selection, converts it through EntityConvertorLib and builds each output with createUrl. Any
 * failure is rolled back with the session context stored by setSessionContext.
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
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * This Session Bean implementation class SelectionConverter
 */
public class SelectionConverterServiceBean implements SessionBean {

    protected Logger logger = Logger.getLogger("com.dorviza.print.fasttrack.server.session.task.task.SelectionConverterService");

    protected SessionContext iSessionContext = null;

    /**
     * Builds a Uri for the context's shard with type "FT" plus the target type, makes sure its
     * dummy file exists, then returns that file's URL. Example: target "Page" gives type "FTPage".
     */
    private BG_TURL createUrl(FastTrackContext context, String id, String targetType) throws FinderException, NamingException,
            UnsupportedEncodingException, RemoteException, Exception, FastTrackException, CreateException {
        Uri uri = new Uri(context.getShardId(), "FT" + targetType, id);
        FileManagerServiceUtil.getHome().create().createDummyFileIfNotExists(context, uri);
        return uri.getDummyFileUrl(context);
    }

    /**
     * execute task
     */
	public AT_TTicket taskExecute(String jid, FastTrackContext context,
			AT_TTicket ticket, TM_TProxy taskManagerProxy)
			throws FastTrackException {
		try {
			ElementSelection input = Uri.ConvertURLs2Selection(context,
					ticket.Inputs());

			SelectionConverterTicketParameters param = new SelectionConverterTicketParameters(
					ticket.Parameters());
			Collection<String> ids = EntityConvertorLib.convert(context,
					input.getElementIds(), input.getElementType(),
					param.getTargetType(), new Hashtable<String, String>());
			// When a NormalizedFile conversion yields nothing, the selection is converted to
			// IncomingFile instead; the URLs below still carry the requested NormalizedFile type.
			if (ids.isEmpty()) {
				if (param.getTargetType().equals("NormalizedFile")) {
					ids = EntityConvertorLib.convert(context,
							input.getElementIds(), input.getElementType(),
							"IncomingFile", new Hashtable<String, String>());
				}
			}
			Vector urls = new Vector();
			// One output URL per id, in the order the converter returned them; an empty result
			// gives an empty output list with status 0.
			for (String id : ids) {
				urls.add(createUrl(context, id, param.getTargetType()));
			}
			ticket.SetOutputs(urls);
			ticket.SetExecutionStatus(0);
		} catch (Exception e) {
			// Failures roll back with the session context stored by setSessionContext.
			throw FastTrackException.rollbackAndCreateException(jid,
					"SelectionConverter task failed.", e, getSessionContext());
		}

		return ticket;
	}

	public void taskStarted(String jid, AT_TTicket ticket)
			throws FastTrackException {
		logger.info("task started in SelectionConverter");
	}

	/**
	 * Only logs, then returns lastTaskInChain unchanged.
	 */
	public boolean taskFinished(String jid, AT_TTicket ticket,
			boolean lastTaskInChain) throws FastTrackException {
		logger.info("task finished in SelectionConverter");
		if (lastTaskInChain)
			logger.info("chain finished");
		else
			logger.info("chain not finished");

		return lastTaskInChain;
	}

	public void taskInit(String jid, AT_TTicket ticket,
			TM_TProxy taskManagerProxy) throws FastTrackException {
		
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

    /**
     * Stored for getSessionContext, which taskExecute's rollback uses.
     */
    public void setSessionContext(SessionContext context) {
        iSessionContext = context;
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }
}
