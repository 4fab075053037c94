/*
 * Connects to an approval source and turns its messages into approval handling. start with user,
 * password and a URL or naming info builds an ApprovalListener that is given this service, a JMS
 * MessageListener; onMessage parses each text message into an Approval and hands it with its FID
 * to the approval handler. Failed approvals are kept and retried after the next success, and a
 * message is acknowledged only when none is left failed. approve and reject pass a string straight
 * to the approval handler session bean.
 */
package com.dorviza.print.fasttrack.server.services;

import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.lib.Approval;
import com.dorviza.print.fasttrack.server.session.io.WebConnection;
import com.dorviza.print.fasttrack.server.session.io.WebListener;
import com.dorviza.print.fasttrack.server.session.task.handler.ApprovalHandlerServiceUtil;
import com.dorviza.wcrwf.ApprovalListener;
import com.dorviza.wcrwf.ConnectionConfig;
import com.dorviza.wcrwf.ConnectionConfigUtil;
import com.dorviza.wcrwf.WebCenterNamingProviderInfo;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.TextMessage;
import javax.management.ObjectName;

import org.jboss.logging.Logger;

public class PagelistApprovalService implements PagelistApprovalServiceMBean, MessageListener
{

	//////////////////////////// Static fields /////////////////////////////////////

	protected static final Logger logger = Logger.getLogger(PagelistApprovalService.class.getName());

	/**
	 * Reassigned by every constructor call, so it holds the name built by the latest instance.
	 */
	public static ObjectName OBJECT_NAME = null;

	///////////////////////////// Private fields ////////////////////////////////////

	private ApprovalListener iManager = null;
	// approvals whose handling failed, keyed by FID;
	// they are retried after the next message has been handled
	private Hashtable failed = new Hashtable();


	///////////////////////////// Public operations ////////////////////////////////////////

	public void unsubscribe() throws RemoteException
	{
		// Acts through the static WebListener, not through this instance's iManager; unsubscribeDo
		// and stopDo act on iManager.
		WebListener.unsubscribe();
	}

	public void unsubscribeDo()
	{

		logger.info("Unsubscribing service to listen on WCR ");

		if (iManager != null)
		{
			iManager.unsubscribe();
		}
	}

	public void stopDo()
	{

		logger.info("Stopping service to listen on WCR ");

		if (iManager != null)
		{
			iManager.stop();
		}
	}

	public String list() throws RemoteException
	{
		return WebListener.list();
	}

	public String test() throws RemoteException
	{
		return WebListener.test();
	}

	public void sendTestEvent(String aFileName) throws RemoteException
	{

		// Before a credentialed start has assigned iManager, this throws NullPointerException.
		iManager.sendTestEvent(aFileName);
	}

	public PagelistApprovalService()
	{
		try
		{
			OBJECT_NAME = new ObjectName("fasttrack:service=PagelistApprovalService");
		} catch (Exception e)
		{
			logger.error("Unable to create object name.", e);
		}
	}

	public void start()
	{
		WebConnection.createWebConnections();
	}

	public void stop()
	{
		try
		{
			WebListener.stop();
			logger.info("Pagelist approval services stopped.");
		} catch (Exception e)
		{
			logger.error("Unable to stop status retriever.", e);
		}
	}

	/**
	 * Errors are logged, not thrown, so a failed start shows only in the log; if iManager.start
	 * fails, iManager still refers to the new listener.
	 */
	public void start(String aUserName, String aPassword, WebCenterNamingProviderInfo aINPI) throws RemoteException
	{

		try
		{
			Integer port = aINPI.getPort();

			logger.debug(aUserName + " " + "****" + " " + aINPI.getHost() + " " + port.toString());

			ConnectionConfig config = ConnectionConfigUtil.createDefaultLANConfig(aUserName, aPassword, aINPI);

			iManager = new ApprovalListener(config, this);

			iManager.start();

			logger.info("Pagelist approval service started for WCR: " + aINPI.getHost());

		} catch (Exception e)
		{
			logger.error(
					"Unable to start pagelist approval service for WCR: " + aINPI.getHost() + " , reason: ",
					e
			);
		}
	}

	public void start(String aUserName, String aPassword, String aURL) throws RemoteException
	{

		try
		{
			logger.info("Starting service to listen on WCR: " + aURL);

			// The URL is parsed into naming info first; a malformed URL ends in the catch below.
			WebCenterNamingProviderInfo info = WebCenterNamingProviderInfo.create(aURL);

			Integer port = info.getPort();

			ConnectionConfig config = ConnectionConfigUtil.createDefaultLANConfig(aUserName, aPassword, info);

			logger.debug(aUserName + " " + "****" + " " + info.getHost() + " " + port.toString());

			iManager = new ApprovalListener(config, this);

			iManager.start();

			logger.info("Pagelist approval service started for WCR: " + aURL);

		} catch (Exception e)
		{
			logger.error(
					"Unable to start pagelist approval service for WCR: " + aURL + " , reason: ",
					e
			);
		}
	}

	public void approve(String aFileName)
	{

		try
		{
			logger.debug("testing approve for :" + aFileName);

			// Text containing '<' is parsed as an Approval message; anything else is treated as a
			// file name and handled with code 0, where reject uses 3.
			if (aFileName.contains("<"))
			{
				//parse approval message
				parseMessage(aFileName);
			} else
			{
				// A new approval handler bean is created from the home on every call.
				ApprovalHandlerServiceUtil.getHome().create().handleApprovalItem(
						aFileName,
						0
				);
			}
		} catch (Throwable e)
		{
			logger.error("Unable to approve", e);
		}
	}

	public void reject(String aFileName)
	{

		try
		{
			logger.debug("testing reject for :" + aFileName);

			ApprovalHandlerServiceUtil.getHome().create().handleApprovalItem(
					aFileName,
					3
			);
		} catch (Exception e)
		{
			logger.error("Unable to reject", e);
		}
	}

	private Approval parseMessage(String aString) throws Throwable
	{
		return new Approval(aString);
	}

    /**
     * NoSuchElementException is logged and treated as handled; any other exception is rethrown so
     * onMessage keeps the approval for retry.
     */
    private void handleApproval(String aFID, Approval approval)
    throws Exception
    {
	    try {
	        LookupMgr.getApprovalHandlerLocal().handlePagelistApproval(aFID, approval);
	    }
	    catch(NoSuchElementException e) {
	        logger.warn("Unable to handle message " + approval.toString(), e);
	    }
	    catch(Exception e) {
	        logger.warn("Unable to handle message " + approval.toString(), e);
	        throw e;
	    }
    }

	public void onMessage(Message aMessage)
	{
		try {
	        // A message that is not a TextMessage fails this cast and lands in the outer catch,
	        // unacknowledged.
	        TextMessage txtMsg = (TextMessage)aMessage;
	        logger.debug("handling message: " + txtMsg.getText());

	        String fid = aMessage.getStringProperty("FID");
	        // A message without FID is logged and never acknowledged.
	        if(fid == null) {
	            logger.warn("no fid found in JMS Message");
	        }
	        else {
		        Approval approval = new Approval(txtMsg.getText());
		        try {
				    handleApproval(fid, approval);

		            // Retries run only after the current message succeeded. Example: M1 fails and
		            // is stored under its FID; M2 succeeds, M1 is retried and, if it now succeeds,
		            // is removed and M2 is acknowledged. If M1 fails again, the stored map is
		            // discarded and M2 stays unacknowledged.
		            if(!failed.isEmpty()) {
						// retry previously failed messages
			            for(Enumeration keys = failed.keys(); keys.hasMoreElements(); ) {
			                String key = (String)keys.nextElement();
			                Approval first = (Approval)failed.get(key);
			                try {
			                	handleApproval(key, first);
			                	failed.remove(key);
			                	logger.debug("successfull retry of approval message handling " + first);
			                }
			                catch (Exception e) {
			                	logger.error("Failed to handle approval message (2)", e);
			                	logger.error("Message will be ignored when a new message is successfully handled before restart");
			                }
			            }
		            }

		            if(failed.isEmpty()) {
		            	// all is well, no failed messages left
	                    aMessage.acknowledge();
	                    logger.debug("Message acknowledged " + aMessage);
		            }
		            else {
		            	failed = new Hashtable();
		            	logger.debug("Previously failed messages are ignored for the moment");
		            }
		        }
		        catch (Exception e) {
		        	logger.warn("Message stored for retry:" + aMessage, e);
		        	// Stored by FID, so a later failure with the same FID replaces the earlier
		        	// approval.
		        	failed.put(fid, approval);
		        }
	        }
		} catch (Throwable e) {
			logger.error("Unable to handle message:" + aMessage, e);
		}
	}
}
