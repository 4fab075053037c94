/*
 * Serves queries about proof sets, their proof file sets and proof pages, each scoped by the job
 * id passed as aJid. Public methods that take string ids look up the entity through its local
 * home's findByPrimaryKey and pass it to a matching Local variant, which either delegates to
 * ProofLib or walks the entity relations itself. Content validity is checked from the bottom up: a
 * page compares its stored smart id with the one the file manager reports for its source file, a
 * file set needs all of its pages valid, and a proof set needs all of its file sets valid. The
 * file-set status query combines that check with the stored status, the task-history status and
 * the imposition flag, and it may refresh a cached status. Each query method catches its failures
 * and rethrows them through FastTrackException.rollbackAndCreateException, together with the job
 * id and the session context the container stored.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetUtil;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofPageUtil;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.ProofSetUtil;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.ProofLib;

import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * Session bean retrieving proof information and statuses.
 */
public class ProofStatusRetrieverServiceBean implements SessionBean {
    protected Logger logger = Logger.getLogger(
            ProofStatusRetrieverService.class.getName());

    public ProofStatusRetrieverServiceBean() {
        super();
    }

    /**
     * Builds the all-proofs info table for one proof set that is already loaded, by passing it to
     * ProofLib.getAllProofsInfo with a ServerContext built from the job id. The string-id
     * overloads below resolve their ids and then call this method.
     */
    public Hashtable getAllProofsInfoLocal(String aJid, ProofSet aProofSet)
            throws FastTrackException {
        try {
            return ProofLib.getAllProofsInfo(new ServerContext(aJid),
                    aProofSet);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve global info.", e,
                    getSessionContext());
        }
    }

    /**
     * Resolves aProofSetId through the ProofSet local home. A missing id makes findByPrimaryKey
     * throw, and the catch wraps that with the same message the Local variant uses.
     */
    public Hashtable getAllProofsInfo(String aJid, String aProofSetId)
            throws FastTrackException {
        try {
            return getAllProofsInfoLocal(aJid,
                    ProofSetUtil
                            .getLocalHome()
                            .findByPrimaryKey(aProofSetId));
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve global info.", e,
                    getSessionContext());
        }
    }

    /**
     * Gathers the all-proofs info of every proof set found for the job into one table keyed by
     * proof set id. A job with two proof sets yields two entries, each holding that set's own
     * table. A job with none yields an empty table.
     */
    public Hashtable getAllProofsInfo(String aJid)
            throws FastTrackException {
        try {
            Hashtable ht = new Hashtable();
            for (Iterator iter = ProofSetUtil.getLocalHome().findByJid(
                    aJid).iterator(); iter.hasNext();) {
                ProofSet ps = (ProofSet) iter.next();
                Hashtable h = getAllProofsInfoLocal(aJid, ps);
                // Hashtable rejects null keys and values. A proof set with a null id, or a null
                // info table, makes put throw, and the catch turns that into this method's
                // FastTrackException.
                ht.put(ps.getId(), h);
            }
            return ht;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve global info.", e,
                    getSessionContext());
        }
    }

    /**
     * Returns only the ids of the job's proof sets, not the entities, in the order the finder's
     * collection iterates.
     */
    public Collection getProofSetsForJob(String aJid)
            throws FastTrackException {
        try {
            Vector localResult = new Vector();
            for (Iterator iter = ProofSetUtil.getLocalHome().findByJid(
                    aJid).iterator(); iter.hasNext();) {
                localResult.addElement(((ProofSet) iter.next()).getId());
            }
            return localResult;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve proof sets.", e,
                    getSessionContext());
        }
    }

    /**
     * Delegates to ProofLib.getProofSetInfo with a ServerContext for the job. getProofSetInfo
     * below is the id-based entry point to this method.
     */
    public Hashtable getProofSetInfoLocal(String aJid, ProofSet aProofSet)
            throws FastTrackException {
        try {
            return ProofLib.getProofSetInfo(new ServerContext(aJid),
                    aProofSet);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve proof set info.", e,
                    getSessionContext());
        }
    }

    public Hashtable getProofSetInfo(String aJid, String aProofSetId)
            throws FastTrackException {
        try {
            return getProofSetInfoLocal(aJid,
                    ProofSetUtil
                            .getLocalHome()
                            .findByPrimaryKey(aProofSetId));
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve proof set info.", e,
                    getSessionContext());
        }
    }

    /**
     * The id is resolved against the ProofSet local home, so aProofId must be a proof set primary
     * key. The name returned is read from that proof set.
     */
    public String getProofName(String aJid, String aProofId)
            throws FastTrackException {
        try {
            return ProofSetUtil
                    .getLocalHome()
                    .findByPrimaryKey(aProofId)
                    .getProofName();
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve proof name.", e,
                    getSessionContext());
        }
    }

    /**
     * Returns null instead of failing when the file set has no file proxy or the proxy has no URL.
     * Otherwise the URL is wrapped in a new BG_TURL.
     */
    public BG_TURL getProofFileSetUrl(String aJid, String aProofFileSetId)
            throws FastTrackException {
        try {
            ProofFileSet localFile = ProofFileSetUtil.getLocalHome()
                    .findByPrimaryKey(aProofFileSetId);
            if (localFile.getTheFileProxy() == null
                    || localFile.getTheFileProxy().getUrl() == null) {
                return null;
            } else {
                return new BG_TURL(localFile.getTheFileProxy().getUrl());
            }
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve proof file", e,
                    getSessionContext());
        }
    }

    /**
     * The considerEmbeddedStatuses flag is passed unchanged to ProofLib.getProofFileSetInfo,
     * together with a ServerContext for the job.
     */
    public Hashtable getProofFileSetInfoLocal(String aJid,
                                              ProofFileSet aProofFileSetId, boolean considerEmbeddedStatuses)
            throws FastTrackException {
        try {
            return ProofLib.getProofFileSetInfo(new ServerContext(aJid),
                    aProofFileSetId, considerEmbeddedStatuses);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve proof file set info.", e,
                    getSessionContext());
        }
    }

    /**
     * Follows the same lookup-then-delegate pattern as the other string-id methods and hands the
     * flag on to the Local variant.
     */
    public Hashtable getProofFileSetInfo(String aJid,
                                         String aProofFileSetId, boolean considerEmbeddedStatuses)
            throws FastTrackException {
        try {
            return getProofFileSetInfoLocal(aJid,
                    ProofFileSetUtil
                            .getLocalHome()
                            .findByPrimaryKey(aProofFileSetId),
                    considerEmbeddedStatuses);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve proof file set info.", e,
                    getSessionContext());
        }
    }

    /**
     * Lists the ids of the file sets directly related to the proof set. An unknown proof set id
     * ends in the wrapped FinderException. An existing set without file sets gives an empty
     * collection.
     */
    public Collection getProofFileSets(String aJid, String aProofSetId)
            throws FastTrackException {
        try {
            ProofSet localProofSet = ProofSetUtil.getLocalHome()
                    .findByPrimaryKey(aProofSetId);
            Vector localResult = new Vector();
            for (Iterator iter = localProofSet.getTheProofFileSet()
                    .iterator(); iter.hasNext();) {
                localResult
                        .addElement(((ProofFileSet) iter.next())
                                .getId());
            }
            return localResult;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve proof file sets.", e,
                    getSessionContext());
        }
    }

    /**
     * Works like getProofFileSets, but one level down: it lists the ids of the pages of one file
     * set.
     */
    public Collection getProofPages(String aJid, String aProofFileSetId)
            throws FastTrackException {
        try {
            ProofFileSet localProofFileSet = ProofFileSetUtil
                    .getLocalHome().findByPrimaryKey(aProofFileSetId);
            Vector localResult = new Vector();
            for (Iterator iter = localProofFileSet.getTheProofPage()
                    .iterator(); iter.hasNext();) {
                localResult.addElement(((ProofPage) iter.next()).getId());
            }
            return localResult;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve proof pages.", e,
                    getSessionContext());
        }
    }

    /**
     * Flattens the pages of all the proof set's file sets into one id list, ordered by file set
     * first and then by page within each. For example, file sets with 2 and 3 pages give 5 ids,
     * with the first file set's 2 ids at the front.
     */
    public Collection getProofPagesForProofSet(String aJid, String aProofSetId)
            throws FastTrackException {
        try {
            ProofSet localProofSet = ProofSetUtil.getLocalHome()
                    .findByPrimaryKey(aProofSetId);
            Vector localResult = new Vector();
            for (Iterator iterator = localProofSet.getTheProofFileSet()
                    .iterator(); iterator.hasNext();) {
                for (Iterator iter = ((ProofFileSet) iterator.next())
                        .getTheProofPage().iterator(); iter.hasNext();) {
                    localResult.addElement(((ProofPage) iter.next())
                            .getId());
                }
            }
            return localResult;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve proof pages.", e,
                    getSessionContext());
        }
    }

    /**
     * Starts from the file sets that the ProofFileSet finder returns for the job, instead of going
     * through the job's proof sets, and collects the page ids of each.
     */
    public Collection getProofPagesForJob(String aJid)
            throws FastTrackException {
        try {
            Vector localResult = new Vector();
            for (Iterator iterator = ProofFileSetUtil.getLocalHome()
                    .findByJid(aJid).iterator(); iterator.hasNext();) {
                for (Iterator iter = ((ProofFileSet) iterator.next())
                        .getTheProofPage().iterator(); iter.hasNext();) {
                    localResult.addElement(((ProofPage) iter.next())
                            .getId());
                }
            }
            return localResult;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve proof pages.", e,
                    getSessionContext());
        }
    }

    /**
     * Computes the status of one proof file set, optionally limited by aWhen. When aWhen is
     * non-null it is read at indexes 0 and 1, so it needs at least two elements. A stale file set
     * is outdated first; then the stored status, the task-history status and the imposition flag
     * are merged into one MultipleStatus.
     */
    public Status getProofFileSetStatusLocal(String aJid,
                                             ProofFileSet aProof, Date[] aWhen)
            throws FastTrackException {
        try {
            // Uses the ProofFileSet overload of isContentValidLocal. It runs before the stored
            // status fields are read below, so those reads come after the outdating call.
            if (!isContentValidLocal(aJid, aProof)) {
                LookupMgr.getProofManagerLocal()
                        .outdateProofFileSet(aJid, aProof);
            }

            // An empty MultipleStatus is chosen in two cases: the stored status is
            // STATUS_NO_STATUS, or a window is given and MultipleStatus.compareDates(aWhen[1],
            // stored status date) is zero or positive. Otherwise the stored status, date, comment
            // and user id seed the result. With aWhen null, only the STATUS_NO_STATUS test
            // applies.
            Status result =
                    aProof.getStatus() == FastTrackConstants.STATUS_NO_STATUS
                            || (aWhen != null && MultipleStatus
                            .compareDates(aWhen[1], aProof
                                    .getStatusDate()) >= 0) ? new MultipleStatus()
                            : new MultipleStatus(aProof.getStatus(),
                            aProof.getStatusDate(), aProof
                            .getStatusComment(), aProof
                            .getStatusUserId());

            // The task-history query gets its boundaries from MultipleStatus.max of the caller's
            // window and the seed status dates. The cast holds here because both branches above
            // create a MultipleStatus.
            Date[] localBoundaries = MultipleStatus.max(aWhen,
                    ((MultipleStatus) result).getDates());
            // The result becomes MultipleStatus.max of the seed and the status the task history
            // manager computes for this file set id. The casts further down require this max to
            // return a MultipleStatus; otherwise a ClassCastException reaches the catch.
            result = MultipleStatus.max(
                    result,
                    LookupMgr
                            .getTaskHistoryManagerLocal()
                            .computeStatusOnProofFileSet(aJid,
                                    aProof.getId(), localBoundaries));
            // A file set without a parent proof set keeps whatever imposition flag the
            // MultipleStatus already carries. Otherwise the flag comes from isImpositionLocal on
            // that proof set.
            ProofSet localProofSet = aProof.getTheProofSet();
            if (localProofSet != null) {
                ((MultipleStatus) result)
                        .setIsImposition(isImpositionLocal(aJid,
                                localProofSet));
            }
            // Only an unbounded status query updates the cached status
            if ((aWhen == null || (aWhen[0] == null && aWhen[1] == null))) {
                // Unbounded means aWhen is null or both of its entries are null, so a window with
                // only one bound set skips caching. The status is pushed through the proof manager
                // only when the first element of the boolean array returned by setCachedStatus is
                // true.
                if (PagelistStatusRetrieverServiceBean
                        .setCachedStatus(aJid, aProof, result)[0]) {
                    LookupMgr.getProofManagerLocal().pushCacheStatusLocal(
                            aJid, aProof);
                }
            }
            return result;
        } catch (Exception e) {
            throw FastTrackException
                    .rollbackAndCreateException(
                            aJid,
                            "Unable to retrieve proof file set status.",
                            e, getSessionContext());
        }
    }

    /**
     * Unlike the other methods, this catch takes Throwable, so Errors raised during the lookup are
     * wrapped as well.
     */
    public String getProofPageSmartId(String aJid,
                                      String aProofPageId) throws FastTrackException {
        try {
            return ProofPageUtil
                    .getLocalHome()
                    .findByPrimaryKey(aProofPageId)
                    .getSmartId();
        } catch (Throwable e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "getProofPageSmartId failed", e, getSessionContext());
        }
    }

    /**
     * Resolves the file set and asks ProofLib.getProperStatus for its status. Unlike
     * getProofFileSetStatusLocal, this path does no content check, merging or caching itself.
     */
    public Status getProperStatus(String aJid,
                                  String aProofFileSetId) throws FastTrackException {
        try {
            return ProofLib.getProperStatus(new ServerContext(aJid),
                    ProofFileSetUtil.getLocalHome().findByPrimaryKey(
                            aProofFileSetId));
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve proof file set status.", e,
                    getSessionContext());
        }
    }

    /**
     * The proof page counterpart of getProofFileSetInfoLocal; it forwards the
     * considerEmbeddedStatuses flag to ProofLib.getProofPageInfo.
     */
    public Hashtable getProofPageInfoLocal(String aJid,
                                           ProofPage aProofPage, boolean considerEmbeddedStatuses)
            throws FastTrackException {
        try {
            return ProofLib.getProofPageInfo(new ServerContext(aJid),
                    aProofPage, considerEmbeddedStatuses);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve proof page info.", e,
                    getSessionContext());
        }
    }

    public Hashtable getProofPageInfo(String aJid, String aProofPageId,
                                      boolean considerEmbeddedStatuses) throws FastTrackException {
        try {
            return getProofPageInfoLocal(aJid,
                    ProofPageUtil
                            .getLocalHome()
                            .findByPrimaryKey(aProofPageId),
                    considerEmbeddedStatuses);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve proof page info.", e,
                    getSessionContext());
        }
    }

    /**
     * Decides whether a proof set is an imposition by delegating to ProofLib.isImposition. Both
     * getProofFileSetStatusLocal and isImposition go through this method.
     */
    public boolean isImpositionLocal(String aJid,
                                     ProofSet aProofSet) throws FastTrackException {
        try {
            return ProofLib.isImposition(new ServerContext(aJid),
                    aProofSet);
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve proof type.", e,
                    getSessionContext());
        }
    }

    /**
     * Tries the three finders in order and moves on only when one throws FinderException. From the
     * entity found, it follows the parent chain up to the proof set, and a missing parent anywhere
     * on that chain gives false instead of an error.
     */
    public boolean isImposition(String aJid, String aId)
            throws FastTrackException {
        try {
            // The id may denote a proof set, a proof file set or a proof page
            try {
                return isImpositionLocal(aJid, ProofSetUtil
                        .getLocalHome().findByPrimaryKey(aId));
            } catch (FinderException e) {
                try {
                    ProofSet localProofSet = ProofFileSetUtil
                            .getLocalHome().findByPrimaryKey(aId)
                            .getTheProofSet();
                    // A proof file set with no proof set counts as not an imposition.
                    if (localProofSet == null) {
                        return false;
                    }
                    return isImpositionLocal(aJid, localProofSet);
                } catch (FinderException e1) {
                    // This is the last lookup. A FinderException here is not caught locally, so an
                    // id that matches none of the three kinds reaches the outer catch and becomes
                    // a FastTrackException.
                    ProofFileSet localFileSet = ProofPageUtil
                            .getLocalHome().findByPrimaryKey(aId)
                            .getTheProofFileSet();
                    if (localFileSet == null) {
                        return false;
                    }
                    ProofSet localProofSet2 = localFileSet
                            .getTheProofSet();
                    if (localProofSet2 == null) {
                        return false;
                    }
                    return isImpositionLocal(aJid, localProofSet2);
                }
            }
        } catch (Exception e2) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve imposition info.", e2,
                    getSessionContext());
        }
    }

    /**
     * Decides whether a proof page still matches its source content by comparing its stored smart
     * id with the one the file manager computes for the source file proxy.
     */
    public boolean isContentValidLocal(String aJid, ProofPage aProof)
            throws FastTrackException {
        try {
            // A page without a smart id has nothing to compare, so it counts as valid.
            if (aProof.getSmartId() == null) {
                return true;
            }
            FileProxy localFileProxy = null;
            // The page's own normalized file is the first candidate source.
            if (aProof.getThePage() != null
                    && aProof.getThePage().getTheNormalizedFile() != null) {
                localFileProxy = aProof.getThePage()
                        .getTheNormalizedFile()
                        .getTheFileProxy();
            }
            // When the page slot layer leads through a page assignment to a page with a normalized
            // file, that file proxy replaces the first candidate. So when both exist, the assigned
            // page's file is the one compared.
            if (aProof.getThePageSlotLayer() != null
                    && aProof.getThePageSlotLayer()
                    .getThePageAssignment() != null) {
                if (aProof.getThePageSlotLayer().getThePageAssignment()
                        .getThePage() != null
                        && aProof.getThePageSlotLayer().getThePageAssignment()
                        .getThePage().getTheNormalizedFile() != null) {
                    localFileProxy = aProof.getThePageSlotLayer()
                            .getThePageAssignment().getThePage()
                            .getTheNormalizedFile().getTheFileProxy();
                }
            }
            // Having no resolvable source file, or a proxy without a URL, also counts as valid;
            // only a comparable pair of smart ids can make the page stale.
            if (localFileProxy == null || localFileProxy.getUrl() == null) {
                return true;
            }
            // For example, a stored smart id "a1" against a reported "a1" gives true, and against
            // "b2" gives false. A null reported id also gives false, because equals is called on
            // the non-null stored id.
            return aProof.getSmartId().equals(LookupMgr
                    .getFileManagerLocal()
                    .getSmartIdLocal(aJid, localFileProxy));
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to check proof.", e,
                    getSessionContext());
        }
    }

    /**
     * A file set is valid only when every one of its pages is valid. The loop stops at the first
     * stale page, and a file set without pages is valid.
     */
    public boolean isContentValidLocal(String aJid,
                                       ProofFileSet aProofFileSet) throws FastTrackException {
        try {
            // A null file set, or one without a file proxy, is treated as valid without its pages
            // being checked.
            if (aProofFileSet == null) {
                return true;
            }
            if (aProofFileSet.getTheFileProxy() == null) {
                return true;
            }
            for (Iterator iterator = aProofFileSet.getTheProofPage()
                    .iterator(); iterator.hasNext();) {
                if (!(isContentValidLocal(aJid,
                        (ProofPage) iterator.next()))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to check proof.", e,
                    getSessionContext());
        }
    }

    /**
     * A proof set is valid only when each of its file sets passes the ProofFileSet check, and an
     * empty collection of file sets gives true. A null proof set fails with an exception that the
     * catch wraps.
     */
    public boolean isContentValidLocal(String aJid,
                                       ProofSet aProofSet) throws FastTrackException {
        try {
            for (Iterator iterator = aProofSet.getTheProofFileSet()
                    .iterator(); iterator.hasNext();) {
                if (!(isContentValidLocal(aJid,
                        (ProofFileSet) iterator.next()))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to check proof.", e,
                    getSessionContext());
        }
    }

    /**
     * This check resolves aId only as a proof page primary key, so a file set id or proof set id
     * ends in a wrapped FinderException here.
     */
    public boolean isContentValid(String aJid, String aId)
            throws FastTrackException {
        try {
            return isContentValidLocal(aJid, ProofPageUtil.getLocalHome()
                    .findByPrimaryKey(aId));
        } catch (Exception e) {
            throw FastTrackException.rollbackAndCreateException(aJid,
                    "Unable to retrieve content valid info.", e,
                    getSessionContext());
        }
    }

    /**
     * The bean keeps no per-instance resources apart from the session context, so the lifecycle
     * callbacks have nothing to do.
     */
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
     * Set through setSessionContext and handed to every rollbackAndCreateException call in this
     * bean. It stays null until setSessionContext is called.
     */
    protected SessionContext iSessionContext = null;

    public void setSessionContext(SessionContext aContext) {
        iSessionContext = aContext;
    }

    protected SessionContext getSessionContext() {
        return iSessionContext;
    }

}
