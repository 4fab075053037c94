/*
 * Publishes JMS object messages about a job to one topic. Each message carries a "JID" string
 * property and a boolean type flag (UPDATE, INFO or SDB) that JMS selectors can match. The bean
 * creates an inner connection manager at ejbCreate that opens one shared topic connection, session
 * and publisher, and stops it at ejbRemove. Every send method builds its message on that shared
 * session and publishes it through the shared publisher. Failures are logged and never reach the
 * caller.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.interfaces.AbstractJmsConnectionManager;
import com.dorviza.print.fasttrack.server.interfaces.SdbMessage;
import com.dorviza.print.fasttrack.server.interfaces.UpdateMessage;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.ObjectMessage;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.InitialContext;

import org.jboss.logging.Logger;

/**
 * Implements the UpdateEventPublisherService interface.
 * 
 */
public class UpdateEventPublisherServiceBean implements SessionBean
{
	protected Logger            logger           = Logger.getLogger(UpdateEventPublisherService.class.getName());

	private UpdateEventsTopicConnectionManager  iTopicMgr	  = null;
	private ConfigurationServiceMBean           iConfiguration= null;
	protected SessionContext iSessionContext   = null;
	
	/**
	 * PRODUCT is set only when the update has a product, so for other updates that property is
	 * absent, not false. Catching Throwable means callers cannot detect a failed publish.
	 */
	public void sendUpdateMessage(String aJid, UpdateMessage aUpdate) {
		try {
			ObjectMessage message = iTopicMgr.getSession().createObjectMessage();
			message.setStringProperty("JID", aJid);
			message.setBooleanProperty("UPDATE", true);
			if (aUpdate.hasProduct()) message.setBooleanProperty("PRODUCT", true);
			message.setObject(aUpdate);
	        iTopicMgr.getPublisher().publish(message);
		} catch (Throwable ex) {
            logger.error("Unable to send UPDATE, reason:"+ex.getMessage(), ex);
        }
    }

	public void sendInfoMessage(String aJid, Hashtable aInfo) {
		try {
			ObjectMessage message = iTopicMgr.getSession().createObjectMessage();
			message.setStringProperty("JID", aJid);
			message.setBooleanProperty("INFO", true);
			// Each map key adds one boolean property, so a key "Status" yields HasStatus=true. A
			// key that is not a String fails the cast, and the error is logged, so nothing is
			// published.
			for (Iterator it= aInfo.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry= (Map.Entry) it.next();
				String key= (String) entry.getKey();
				message.setBooleanProperty("Has"+key, true);
			}

			// The whole Hashtable is the payload, so its keys and values must be serializable for
			// the object message to carry them.
			message.setObject(aInfo);
	        iTopicMgr.getPublisher().publish(message);
		} catch (Throwable ex) {
            logger.error("Unable to send INFO, reason:"+ex.getMessage(), ex);
        }
    }

	public void sendSdbMessage(String aJid, SdbMessage aUpdate) {
		try {
			ObjectMessage message = iTopicMgr.getSession().createObjectMessage();
			message.setStringProperty("JID", aJid);
			message.setBooleanProperty("SDB", true);
			message.setObject(aUpdate);
	        iTopicMgr.getPublisher().publish(message);
		} catch (Throwable ex) {
            logger.error("Unable to send SDB, reason:"+ex.getMessage(), ex);
        }
    }

	public void ejbCreate() throws CreateException {
        try {
            iConfiguration = ConfigurationService.getService();

            // The manager must exist and be started here, in ejbCreate, because every send method
            // reads its session and publisher.
            iTopicMgr = new UpdateEventsTopicConnectionManager();
            iTopicMgr.start();

        } catch (Exception e) {
            logger.error("Unable to initialize update event publisher service", e);
            throw new CreateException("Unable to initialize update event publisher service");
        }
    }

    public void ejbPostCreate() throws CreateException {
    }

    public void ejbRemove() {
        iTopicMgr.stop();
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void setSessionContext(SessionContext aContext) {
        iSessionContext = aContext;
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }

	private class UpdateEventsTopicConnectionManager extends AbstractJmsConnectionManager {

		private TopicConnection iTopicConnection= null;
		private TopicSession iTopicSession= null;
		private TopicPublisher iTopicPublisher= null;

		/**
		 * The factory and topic JNDI names come from configuration, with the given defaults. The
		 * session is non-transacted with auto-acknowledge. The three fields are set only here, so
		 * getSession and getPublisher return null until this method has run.
		 */
		protected Connection openJmsConnection() throws Exception
		{
			InitialContext initialContext = new InitialContext();
			TopicConnectionFactory connectionFactory = (TopicConnectionFactory)initialContext.lookup(iConfiguration.getPropertyJndi("UpdateEventsConnectionFactory", "XAConnectionFactory"));
            Topic topic = (Topic)initialContext.lookup(iConfiguration.getPropertyJndi("UpdateEventsTopic", "topic/updateEventsTopic"));
            iTopicConnection = connectionFactory.createTopicConnection();
            iTopicSession = iTopicConnection.createTopicSession(false, TopicSession.AUTO_ACKNOWLEDGE);
            iTopicPublisher = iTopicSession.createPublisher(topic);
            // Messages are not persisted, a time to live of 0 means they never expire, and 4 is
            // the JMS default priority.
            iTopicPublisher.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
            iTopicPublisher.setTimeToLive(0);
            iTopicPublisher.setPriority(4);
            return iTopicConnection;
		}

		public TopicSession getSession() {
			return iTopicSession;
		}
		
		public TopicPublisher getPublisher() {
			return iTopicPublisher;
		}

		/**
		 * The nested finally blocks close the publisher, then the session, then the connection,
		 * and each close still runs if an earlier one throws.
		 */
		protected void closeJmsConnection() throws Exception {
			try {
				try {
					iTopicPublisher.close();
				} finally {
					iTopicSession.close();
				}
			} finally {
				iTopicConnection.close();
			}
		}

	}
}
