package com.dorviza.wcrwf;

import java.rmi.RemoteException;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.jms.TopicSubscriber;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;

import org.jboss.logging.Logger;

/**
 * Listens to the approval messages of a WebCenter server: a durable subscription, named after the
 * connection's user, to the approval topic found through the server's naming provider. Messages go
 * to the given listener and are acknowledged by it (client acknowledge); messages published while
 * the listener is stopped wait at the broker until it is started again or unsubscribed.
 */
public class ApprovalListener
{
	protected static final Logger logger = Logger.getLogger(ApprovalListener.class.getName());

	/** the text of a test approval: the file set approved */
	public static final String sTestApproval = "<approval_overview><approval_succes>true</approval_succes></approval_overview>";

	private ConnectionConfig iConfig;
	private MessageListener iListener;
	private TopicConnection iConnection = null;
	private TopicSession iSession = null;
	private TopicSubscriber iSubscriber = null;
	private Topic iTopic = null;

	public ApprovalListener(ConnectionConfig aConfig, MessageListener aListener)
	{
		iConfig = aConfig;
		iListener = aListener;
	}

	private void connect() throws Exception
	{
		InitialContext ctx = iConfig.createInitialContext();
		try
		{
			TopicConnectionFactory factory = (TopicConnectionFactory) ctx.lookup(iConfig.getConnectionFactoryName());
			iConnection = factory.createTopicConnection(iConfig.getUser(), iConfig.getPassword());
			// the client id keeps the durable subscription of this user
			iConnection.setClientID(iConfig.getUser());
			iSession = iConnection.createTopicSession(false, Session.CLIENT_ACKNOWLEDGE);
			try
			{
				iTopic = (Topic) ctx.lookup(iConfig.getTopicName());
			} catch (NameNotFoundException e)
			{
				String name = iConfig.getTopicName();
				logger.info(name + " not bound at " + iConfig.getNamingProvider() + ", using the broker's topic of that name");
				iTopic = iSession.createTopic(name.substring(name.lastIndexOf('/') + 1));
			}
		} catch (Exception e)
		{
			stop();
			throw e;
		} finally
		{
			ctx.close();
		}
	}

	public void start() throws Exception
	{
		if (iConnection == null)
			connect();
		iSubscriber = iSession.createDurableSubscriber(iTopic, iConfig.getUser());
		iSubscriber.setMessageListener(iListener);
		iConnection.start();
		logger.info("Listening to " + iTopic + " at " + iConfig.getNamingProvider() + " as " + iConfig.getUser());
	}

	/**
	 * Closes the connection; the subscription stays.
	 */
	public void stop()
	{
		try
		{
			if (iConnection != null)
				iConnection.close();
		} catch (JMSException e)
		{
			logger.warn("Unable to close the connection to " + iConfig.getNamingProvider(), e);
		}
		iConnection = null;
		iSession = null;
		iSubscriber = null;
	}

	/**
	 * Removes the durable subscription, so approvals are no longer kept for this user.
	 */
	public void unsubscribe()
	{
		try
		{
			if (iConnection == null)
				connect();
			if (iSubscriber != null)
				iSubscriber.close();
			iSubscriber = null;
			iSession.unsubscribe(iConfig.getUser());
			logger.info("Unsubscribed " + iConfig.getUser() + " from " + iTopic);
		} catch (Exception e)
		{
			logger.warn("Unable to unsubscribe " + iConfig.getUser() + " at " + iConfig.getNamingProvider(), e);
		}
	}

	/**
	 * Publishes a test approval of the file set aFID to the approval topic.
	 */
	public void sendTestEvent(String aFID) throws RemoteException
	{
		try
		{
			if (iConnection == null)
				connect();
			TopicSession session = iConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
			try
			{
				TopicPublisher publisher = session.createPublisher(iTopic);
				TextMessage message = session.createTextMessage(sTestApproval);
				message.setStringProperty("FID", aFID);
				publisher.publish(message);
				logger.info("Test approval sent for " + aFID);
			} finally
			{
				session.close();
			}
		} catch (Exception e)
		{
			throw new RemoteException("Unable to send test approval for " + aFID, e);
		}
	}
}
