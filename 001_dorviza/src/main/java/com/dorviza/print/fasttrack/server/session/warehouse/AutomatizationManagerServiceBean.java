/*
 * Session bean that answers whether each kind of delivery or readiness automation is enabled for a
 * job and runs the matching automation through AutomatizationManager. Each public method builds a
 * fresh ServerContext from the job uuid, delegates, and turns any exception into a
 * FastTrackException through rollbackAndCreateException with the container-supplied session
 * context. Delivered pages or files go to a normalize launch gated by a job parameter. Completed
 * or ready separations are first loaded from their ids, then handed to the first enabled plate,
 * variant or imposition handler.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.SeparationUtil;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class AutomatizationManagerServiceBean implements SessionBean {
    /**
     * The logger category is AutomatizationManagerService's class name rather than this bean's, so
     * messages from here are filed under that name.
     */
    protected Logger logger = Logger.getLogger(AutomatizationManagerService.class.getName());
    /**
     * Stays null until the container calls setSessionContext; every error path passes it to
     * rollbackAndCreateException.
     */
    protected SessionContext iSessionContext = null;

    public AutomatizationManagerServiceBean() {
        super();
    }

    private String getNormalizeTicketPath() throws Exception {
        return "batchbrix.psin";
    }

    public boolean isPageDeliveredAutomationEnabled(String uuid) throws FastTrackException {
        try {
            // A new context is built per call, so no state is carried between checks; the six
            // methods below follow the same pattern for the other automation kinds.
            return AutomatizationManager.isPageDeliveredAutomationEnabled(new ServerContext(uuid));
        } catch (Exception e) {
            // Unlike the launch methods, the original exception message is passed through rather
            // than a fixed text.
            throw FastTrackException.rollbackAndCreateException(uuid, e.getMessage(), e, getSessionContext());
        }
    }

    public boolean isPlateDeliveredAutomationEnabled(String uuid) throws FastTrackException {
        try {
            return AutomatizationManager.isPlateDeliveredAutomationEnabled(new ServerContext(uuid));
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(uuid, e.getMessage(), e, getSessionContext());
        }
    }

    public boolean isPlateReadyAutomationEnabled(String uuid) throws FastTrackException {
        try {
            return AutomatizationManager.isPlateReadyAutomationEnabled(new ServerContext(uuid));
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(uuid, e.getMessage(), e, getSessionContext());
        }
    }

    public boolean isVariantDeliveredAutomationEnabled(String uuid) throws FastTrackException {
        try {
            return AutomatizationManager.isVariantDeliveredAutomationEnabled(new ServerContext(uuid));
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(uuid, e.getMessage(), e, getSessionContext());
        }
    }

    public boolean isVariantReadyAutomationEnabled(String uuid) throws FastTrackException {
        try {
            return AutomatizationManager.isVariantReadyAutomationEnabled(new ServerContext(uuid));
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(uuid, e.getMessage(), e, getSessionContext());
        }
    }

    public boolean isImpositionDeliveredAutomationEnabled(String uuid) throws FastTrackException {
        try {
            return AutomatizationManager.isImpositionDeliveredAutomationEnabled(new ServerContext(uuid));
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(uuid, e.getMessage(), e, getSessionContext());
        }
    }

    public boolean isImpositionReadyAutomationEnabled(String uuid) throws FastTrackException {
        try {
            return AutomatizationManager.isImpositionReadyAutomationEnabled(new ServerContext(uuid));
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(uuid, e.getMessage(), e, getSessionContext());
        }
    }

    public Collection pagesDelivered(String jobUuid, Collection paramOidList) throws FastTrackException {
        try {
            logger.debug("Pages delivered " + paramOidList);
            // equalsIgnoreCase returns false for a null argument, so a missing parameter disables
            // the launch the same as "false" does, while "TRUE" or "True" enable it.
            if (!"true".equalsIgnoreCase(LookupMgr.getJobParameterManagerLocal().getJobParameter(jobUuid, "Auto.PageDelivered"))) {
                logger.debug("  automatic normalization disabled :-(");
                // norm disabled
                return null;
            }
            // Passes the "/Default" ticket path together with the key Auto.PageDeliveredTicket and
            // the oid list, and tags the items as "Page"; the launcher's result is returned as is.
            return AutomatizationManager.launch(new ServerContext(jobUuid), LookupMgr.getNormalizeControllerLocal(),
                    getNormalizeTicketPath() + "/Default",
                    "Auto.PageDeliveredTicket", paramOidList, "Page");
        } catch (Exception e) {
            // Any failure, including one from the parameter lookup, rolls back and reports the
            // fixed message "Automatization failed." with the cause attached.
            throw FastTrackException.rollbackAndCreateException(jobUuid, "Automatization failed.", e, getSessionContext());
        }
    }

    public Collection filesDelivered(String jobUuid, Collection paramOidList) throws FastTrackException {
        try {
            logger.debug("Files delivered " + paramOidList);
            // Gated by the same Auto.PageDelivered parameter as pagesDelivered, so both launches
            // turn on and off together.
            if (!"true".equalsIgnoreCase(LookupMgr.getJobParameterManagerLocal().getJobParameter(jobUuid, "Auto.PageDelivered"))) {
                logger.debug("  automatic normalization disabled :-(");
                // norm disabled
                return null;
            }
            // Identical to the page launch except that the items are tagged "IncomingFile".
            return AutomatizationManager.launch(new ServerContext(jobUuid), LookupMgr.getNormalizeControllerLocal(),
                    getNormalizeTicketPath() + "/Default",
                    "Auto.PageDeliveredTicket", paramOidList, "IncomingFile");
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jobUuid, "Automatization failed.", e, getSessionContext());
        }
    }

    /**
     * Turns separation ids into entities; an empty list gives an empty set, and a null list throws
     * a NullPointerException that the calling method's catch turns into a FastTrackException.
     */
    private Collection loadSeparations(Collection oidList) {
        Collection res = new HashSet();
        for (Iterator iter = oidList.iterator(); iter.hasNext();) {
            String oid = (String) iter.next();
            // separations removed in the meantime are skipped
            try {
                // Any lookup failure is swallowed here, so one missing id never aborts the batch;
                // for three ids with one deleted, the set holds two entities.
                res.add(SeparationUtil.getLocalHome().findByPrimaryKey(oid));
            } catch (Exception e) {
                logger.trace("separation " + oid + " doesn't exist anymore");
            }
        }
        return res;
    }

    public Collection separationsComplete(String jobUuid, Collection paramOidList) throws FastTrackException {
        try {
            ServerContext context = new ServerContext(jobUuid);
            // The context gets dirty mode 2 before the enable checks, so both the checks and the
            // proofing call below share that setting.
            context.setDirtyMode(2);
            // Only the first enabled kind runs, checked in order plate, variant, imposition; if
            // plate and variant are both enabled, only makeProofsForPlates is called.
            if (AutomatizationManager.isPlateDeliveredAutomationEnabled(context)) {
                logger.debug("Plate complete automation running");
                // Separations are loaded only after a kind is known to be enabled, so no entity
                // lookups happen when automation is off.
                return AutomatizationManager.makeProofsForPlates(context, loadSeparations(paramOidList));
            }
            if (AutomatizationManager.isVariantDeliveredAutomationEnabled(context)) {
                logger.debug("Variant complete automation running");
                return AutomatizationManager.makeProofsForVariants(context, loadSeparations(paramOidList));
            }
            if (AutomatizationManager.isImpositionDeliveredAutomationEnabled(context)) {
                logger.debug("Imposition complete automation running");
                return AutomatizationManager.makeProofsForImpositions(context, loadSeparations(paramOidList));
            }
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(jobUuid, "Proofing automation failed.", e, getSessionContext());
        }
        // Reached when none of the three kinds is enabled; callers get null, not an empty
        // collection.
        return null;
    }

    public Collection separationsReady(String jobUuid, Collection paramOidList) throws FastTrackException {
        try {
            ServerContext context = new ServerContext(jobUuid);
            context.setDirtyMode(2);
            // Mirrors separationsComplete but uses the Ready flags and the expose handlers, with
            // the same plate, variant, imposition precedence.
            if (AutomatizationManager.isPlateReadyAutomationEnabled(context)) {
                logger.debug("Plate ready automation running");
                return AutomatizationManager.exposeForPlates(context, loadSeparations(paramOidList));
            }
            if (AutomatizationManager.isVariantReadyAutomationEnabled(context)) {
                logger.debug("Variant ready automation running");
                return AutomatizationManager.exposeForVariants(context, loadSeparations(paramOidList));
            }
            if (AutomatizationManager.isImpositionReadyAutomationEnabled(context)) {
                logger.debug("Imposition ready automation running");
                return AutomatizationManager.exposeForImpositions(context, loadSeparations(paramOidList));
            }
        } catch (Exception e) {
            // Failures in the checks, the loading or the expose call are all reported with the
            // fixed message "Expose automation failed."
            throw FastTrackException.rollbackAndCreateException(jobUuid, "Expose automation failed.", e, getSessionContext());
        }
        // As with separationsComplete, null here means no ready automation was enabled.
        return null;
    }

    /**
     * The bean keeps no state besides the session context, so creation and the lifecycle callbacks
     * below have nothing to set up or release.
     */
    public void ejbCreate() throws CreateException {
    }

    public void ejbPostCreate() throws CreateException {
    }

    @Override
    public void ejbRemove() {
    }

    @Override
    public void ejbPassivate() {
    }

    @Override
    public void ejbActivate() {
    }

    @Override
    public void setSessionContext(SessionContext sessionContext) {
        iSessionContext = sessionContext;
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }
}
