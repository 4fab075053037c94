package com.dorviza.print.fasttrack.server.interfaces;

import javax.jms.Connection;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;

import org.jboss.logging.Logger;

/**
 * Keeps one JMS connection open and listens for its failures. On a failure the connection is
 * closed and opened again.
 */
public abstract class AbstractJmsConnectionManager implements ExceptionListener {
    protected Logger logger = Logger.getLogger(AbstractJmsConnectionManager.class.getName());

    protected Connection iConnection = null;

    // The retry thread that may still open a connection; null when none should.
    private ConnectionThread iRetryThread = null;

    public AbstractJmsConnectionManager() {
    }

    // The derived classes need to implement the following two methods.

    protected abstract Connection openJmsConnection() throws Exception;

    protected abstract void closeJmsConnection() throws Exception;

    /**
     * Never throws. If opening fails, a background thread retries until a connection is open.
     */
    public synchronized void start() {
        try {
            iConnection = openJmsConnection();
            iConnection.setExceptionListener(this);
        } catch (Exception e) {
            logger.warn("Unable to open new connection, reason:" + e.getMessage());
            // start another thread that tries to reopen the connection
            iRetryThread = new ConnectionThread();
            iRetryThread.start();
        }
    }

    public synchronized void stop() {
        iRetryThread = null;
        try {
            if (iConnection != null) {
                // The listener is detached before closing so the closed connection no longer
                // reports to this manager.
                iConnection.setExceptionListener(null);
                closeJmsConnection();
            }
            iConnection = null;
        } catch (Exception ee) {
            logger.debug("Unable to close existing connection, reason:" + ee.getMessage());
        }
    }

    @Override
    public synchronized void onException(JMSException exception) {
        logger.error(exception.getMessage(), exception);
        try {
            if (iConnection != null) {
                iConnection.setExceptionListener(null);
                closeJmsConnection();
            }
            iConnection = null;
        } catch (Exception ee) {
            logger.debug("Unable to close existing connection, reason:" + ee.getMessage());
        }
        try {
            iConnection = openJmsConnection();
            iConnection.setExceptionListener(this);
        } catch (Exception e) {
            logger.warn("Unable to open new connection, reason:" + e.getMessage());
            // start another thread that tries to reopen the connection
            iRetryThread = new ConnectionThread();
            iRetryThread.start();
        }
    }

    private class ConnectionThread extends Thread {
        public ConnectionThread() {
        }

        public void run() {
            // The loop ends on a successful open or once this thread is no longer the current
            // retry thread. Interruptions are ignored, and tries are 5000 ms (5 s) apart.
            while (true) {
                synchronized (AbstractJmsConnectionManager.this) {
                    if (iRetryThread != this) {
                        break; // end thread, no longer wanted
                    }
                    try {

                        // Set up the queue connection 
                        iConnection = openJmsConnection();

                        // Add exception Listener to be called when during connection
                        iConnection.setExceptionListener(AbstractJmsConnectionManager.this);
                        iRetryThread = null;
                        break; // end thread, connection reopened
                    } catch (Exception ee) {
                        logger.warn("Unable to open new connection, reason:" + ee.getMessage());
                    }
                }
                // wait for a while before trying again
                try {
                    sleep(5000);
                } catch (InterruptedException ie) {
                }
            }
        }
    }
}
