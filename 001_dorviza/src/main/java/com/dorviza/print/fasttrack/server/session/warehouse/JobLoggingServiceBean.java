package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.JobLog;
import com.dorviza.print.fasttrack.server.entity.JobLogUtil;
import com.dorviza.print.fasttrack.server.interfaces.AbstractJmsConnectionManager;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.Connection;
import javax.jms.DeliveryMode;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.jboss.logging.Logger;

/**
 * The generic way of adding/jobId logging at workflow level.
 */

public class JobLoggingServiceBean implements SessionBean {
    /**
     * The logger is named after the service interface, not this bean.
     */
    protected Logger logger = Logger.getLogger(JobLoggingService.class.getName());

    private ConfigurationServiceMBean iConfiguration = null;

    /**
     * Replaced in ejbCreate by JobLogMaxTraceLines. It only sets the initial capacity of the
     * Vector in unpack, so longer trace logs are still read in full.
     */
    private int MAX_TRACE_LINES = 50;

    /** JMS objects required for posting the job log messages to the topic. */
    private JobLogTopicConnectionManager iTopicConnectionMgr = null;

    protected SessionContext iSessionContext = null;

    /**
     * Unarchive the trace log passed as byte streem.
     *
     * @param packed The deflate-compressed trace log to be unarchived
     * @return A vector containing all the trace log lines
     * @throws Exception If any problems occur
     */
    private Vector unpack(byte[] packed) throws Exception {
        // A job log without a trace yields null, not an empty Vector, so events may carry a null
        // trace.
        if (packed == null) {
            return null;
        }
        ByteArrayInputStream zippedInputStream = new ByteArrayInputStream(packed);
        // InflaterInputStream with its default Inflater expects zlib-wrapped deflate data, not
        // gzip or raw deflate.
        InflaterInputStream uncompressedInputStream = new InflaterInputStream(zippedInputStream);
        // No charset is given, so the platform default decodes the trace text.
        BufferedReader reader = new BufferedReader(new InputStreamReader(uncompressedInputStream));
        Vector entries = new Vector(MAX_TRACE_LINES);
        String line = null;
        while ((line = reader.readLine()) != null) {
            entries.addElement(line);
        }
        reader.close();
        return entries;
    }

    /**
     * Publish a job log event to the job log topic.
     *
     * @param jid The job id
     * @param logEvent Job log event to be added to the job log
     */
    public void addLogEvent(String jid, JobLogEvent logEvent) throws FastTrackException {
        // Publishing failures are only logged and never thrown, so the event is dropped and the
        // caller is not told.
        try {
            ObjectMessage message = iTopicConnectionMgr.getSession().createObjectMessage();
            // Subscribers can match this string property with a message selector to receive one
            // job's events.
            message.setStringProperty("JID", jid);
            message.setObject(logEvent);
            iTopicConnectionMgr.getPublisher().publish(message);
        }
        catch (Exception e) {
            logger.error("Unable to add a job-related log event", e);
        }
    }

    /**
     * Retrieve all the job log events associated with a given job.
     *
     * @throws FastTrackException
     *             if any problems occur
     */
    public Collection getLog(String jid) throws FastTrackException {
        // An unpack failure in any single entry aborts the whole retrieval and reaches the catch
        // below.
        try {
            Vector log = new Vector();

            // Retrieve all the JobLog objects associated with a given job and
            // return the Collection of JobLogEntries to the caller

            Collection logs = JobLogUtil.getLocalHome().findByJid(jid);
            Iterator iLog = logs.iterator();
            while (iLog.hasNext()) {
                JobLog l = (JobLog) iLog.next();

                // Unpack the trace log contents

                Vector traceLog = unpack(l.getTraceLog());

                // Create entry

                log.addElement(new JobLogEvent(l.getLevel(), l.getTimeStamp(), l.getText(), l.getSourceClass(), l.getSourceMethod(), l.getSourceLine(), traceLog));
            }

            // Sort the entires by time

            Collections.sort(log);

            // Return the log

            return log;
        }
        catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve job-related event log for job '" + jid + "'", e, getSessionContext());
        }
    }

    /**
     * Remove job-related event log
     *
     * @throws FastTrackException
     *             if any problems occur
     */
    public void removeLog(String jid) throws FastTrackException {
        try {
            // Copied to an array first, so entities are not removed while the finder's collection
            // is being iterated.
            Object[] logs = JobLogUtil.getLocalHome().findByJid(jid).toArray();
            for (int i = 0; i < logs.length; i++) {
                ((JobLog) logs[i]).remove();
            }
        }
        catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jid, "Unable to remove job-related event log for job '" + jid + "'", e, getSessionContext());
        }
    }

    public void ejbCreate() throws CreateException {
        logger.debug("An instance of " + "JobLoggingService" + " created.");
        try {
            // The configuration must be set before the connection manager starts, because
            // openJmsConnection looks up its JNDI names through it.
            iConfiguration = ConfigurationService.getService();

            // Read the trace log configuration properties

            MAX_TRACE_LINES = iConfiguration.getPropertyInt("JobLogMaxTraceLines", 50);

            // Init JMS objects

            iTopicConnectionMgr = new JobLogTopicConnectionManager();
            iTopicConnectionMgr.start();
        }
        catch (Exception e) {
            logger.error("Unable to job logging service", e);
            // The cause is only logged; the CreateException carries just the message.
            throw new CreateException("Unable to initialize job logging service");
        }
    }

    public void ejbPostCreate() throws CreateException {
    }

    public void ejbRemove() {
        // Release the JMS objects
        iTopicConnectionMgr.stop();
    }

    public void ejbPassivate() {
    }

    public void ejbActivate() {
    }

    public void setSessionContext(SessionContext sessionContext) {
        iSessionContext = sessionContext;
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }

    private class JobLogTopicConnectionManager extends AbstractJmsConnectionManager {

        private TopicConnection iTopicConnection = null;

        private TopicSession iTopicSession = null;

        private TopicPublisher iTopicPublisher = null;

        protected Connection openJmsConnection() throws Exception {
            Context ctx = new InitialContext();

            // Each JNDI name falls back to the given default when the property is absent.
            TopicConnectionFactory tcf = (TopicConnectionFactory) ctx.lookup(iConfiguration.getPropertyJndi("JobLogConnectionFactory", "XAConnectionFactory"));
            Topic topic = (Topic) ctx.lookup(iConfiguration.getPropertyJndi("JobLogTopic", "topic/jobLogEventsTopic"));

            iTopicConnection = tcf.createTopicConnection();
            // The session is not transacted, so each message is sent on publish rather than on
            // commit.
            iTopicSession = iTopicConnection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            iTopicPublisher = iTopicSession.createPublisher(topic);

            // Non-persistent delivery with time-to-live 0, which in JMS means the message never
            // expires.
            iTopicPublisher.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
            iTopicPublisher.setTimeToLive(0);
            iTopicPublisher.setPriority(Message.DEFAULT_PRIORITY);

            return iTopicConnection;
        }

        public TopicSession getSession() {
            return iTopicSession;
        }

        public TopicPublisher getPublisher() {
            return iTopicPublisher;
        }

        protected void closeJmsConnection() throws Exception {
            // Closed in reverse order of creation: publisher, session, then connection.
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
