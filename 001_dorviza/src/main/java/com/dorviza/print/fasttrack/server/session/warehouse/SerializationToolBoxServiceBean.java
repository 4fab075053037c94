/*
 * Session bean that keeps a per-thread blocking flag and offers small helpers: unique id creation,
 * sync requests forwarded to the update dispatcher, and running a task. block sets the calling
 * thread's flag once and registers a status retriever callback that later calls unblock through
 * the local bean lookup. unblock and unblockEx clear the flag of the thread they run on.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverService;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverServiceMBean;
import com.dorviza.print.fasttrack.server.services.UpdateDispatcherService;

import java.rmi.server.UID;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/** The implementation of a session bean */
public class SerializationToolBoxServiceBean implements SessionBean {

    /** Logger */
    protected static Logger logger = Logger.getLogger(SerializationToolBoxServiceBean.class.getName());

    private StatusRetrieverServiceMBean iStatusRetriever = null;

    /**
     * Per-thread flag, false for each thread until doBlock sets it.
     */
    private static ThreadLocal sBlocking = new ThreadLocal() {
        protected synchronized Object initialValue() {
            return new Boolean(false);
        }
    };

    /** The instance of the session context */
    protected SessionContext iSessionContext = null;  

    /**
     * Returns true only for the call that sets the flag; a call on an already blocked thread
     * returns false and registers no callback. A failure to register the callback is only logged,
     * and true is still returned.
     */
    public boolean block(String jid)
    throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
        if (doBlock()) {
            try {
                iStatusRetriever.askCallback(jid,new StatusRetrieverService.CallbackQueueElement() {
                    public void proceed() {
                        try {
                            LookupMgr.getSerializationToolBoxLocal().unblock(jid);
                        } catch (Exception e) {
                            logger.error(e.getMessage());
                        }
                    }
                });
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            return true;
        }
        return false;
    }
    public void unblock(String jid)
    throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
        doUnblock();
    }

    public Object createUID() {
        return new UID();
    }

    /**
     * Always reports that nothing was cancelled.
     */
    public boolean cancel(  Object jid) {
        return false;
    }

    /**
     * Forwards to the update dispatcher; any failure is wrapped with createException, without the
     * session context.
     */
    public void sync(String jid, Object aId)
    throws com.dorviza.print.fasttrack.server.interfaces.FastTrackException {
        try {
            UpdateDispatcherService.getService().sync(jid, aId);
        } catch (Exception e) {
            throw FastTrackException.createException(jid, "Sync request failed", e);
        }
    }

    /**
     * Runs the task synchronously on the calling thread; the job id is not used.
     */
    public void executeReentrant(final String jobId, final Runnable runnable) {
        runnable.run();
    }

    public static boolean isBlocking() {
        return ((Boolean) sBlocking.get()).booleanValue();
    }

    /**
     * Check and set both act on the current thread's own value, so other threads cannot
     * interleave; returns whether this call changed the flag.
     */
    private boolean doBlock() {
        boolean blocking = isBlocking();
        if (!blocking) {
            sBlocking.set(new Boolean(true));
            logger.trace("blocking: threadId="+Thread.currentThread().getId());
        } else {
            logger.trace("blocking: flag already set for threadId="+Thread.currentThread().getId());
        }

        return !blocking;
    }
    private static void doUnblock() {
        if (isBlocking()) {
            logger.trace("unblocking: threadId="+Thread.currentThread().getId());
            sBlocking.set(new Boolean(false));
        }
    }
    /**
     * Static fallback: unblocks through the bean, and if the lookup or call throws, clears the
     * flag directly on this thread.
     */
    public static void unblockEx(String jid) {
        try {
            LookupMgr.getSerializationToolBoxLocal().unblock(jid);
        } catch (Exception e) {
            doUnblock();
        }
    }

    public void ejbCreate()
    throws CreateException {
        try {
            iStatusRetriever = StatusRetrieverService.getService();
        } catch (Exception ex) {
            throw new CreateException(ex.getMessage());
        }

    }

    public void ejbPostCreate()
    throws CreateException {}
    
    /** Implements the EJB callback. */
    public void ejbRemove() {}

    public void ejbPassivate() {}

    public void ejbActivate() {}

    public void setSessionContext(SessionContext aContext) {
        this.iSessionContext = aContext;
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }
}
