/*
 * In-process view of the proof status retriever bean, returned by
 * ProofStatusRetrieverServiceLocalHome.create(). It repeats the String-reference calls of the
 * remote interface without RemoteException. It also adds methods ending in Local that take
 * ProofSet, ProofFileSet or ProofPage entity objects directly. Callers that already hold an entity
 * can pass it straight to a Local form; the other methods take the job id plus String references,
 * just as remote callers do.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Status;

import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;

import javax.ejb.EJBLocalObject;

public interface ProofStatusRetrieverServiceLocal extends EJBLocalObject {
    /**
     * Each Hashtable info method comes as a pair: an entity form ending in Local and a
     * String-reference form. getAllProofsInfo also has an overload that takes only the job id.
     */
    public Hashtable getAllProofsInfoLocal(String jobId, ProofSet proofSet) throws FastTrackException;
    public Hashtable getAllProofsInfo(String jobId, String proofSet) throws FastTrackException;
    public Hashtable getAllProofsInfo(String jobId) throws FastTrackException;

    public Collection getProofSetsForJob(String jobId) throws FastTrackException;
    public Hashtable getProofSetInfoLocal(String jobId, ProofSet proofSet) throws FastTrackException;
    public Hashtable getProofSetInfo(String jobId, String proofSet) throws FastTrackException;

    public String getProofName(String jobId , String proof) throws FastTrackException;
    public BG_TURL getProofFileSetUrl(String jobId, String proofFileSetRef) throws FastTrackException;
    public Hashtable getProofFileSetInfoLocal(String jobId, ProofFileSet proofFileSet, boolean deepSearch) throws FastTrackException;
    public Hashtable getProofFileSetInfo(String jobId, String proofFileSet, boolean deepSearch) throws FastTrackException;
    public Collection getProofFileSets(String jobId, String proofSet) throws FastTrackException;

    public Collection getProofPages(String jobId, String proofFileSet) throws FastTrackException;
    public Collection getProofPagesForProofSet(String jobId, String proofSet) throws FastTrackException;
    public Collection getProofPagesForJob(String jobId) throws FastTrackException;
    /**
     * Only this local view declares a file set status query. It takes an array of dates alongside
     * the entity, and no String-reference or remote form of it appears here.
     */
    public Status getProofFileSetStatusLocal(String jobId, ProofFileSet proofFileSet, Date [] changeDates) throws FastTrackException;

    public String getProofPageSmartId(String jobId, String proofPage) throws FastTrackException;

    public Status getProperStatus(String jobId, String jdfProofId) throws FastTrackException; 

    public Hashtable getProofPageInfoLocal(String jobId, ProofPage proofPage, boolean deepSearch) throws FastTrackException;
    public Hashtable getProofPageInfo(String jobId, String proofPage, boolean deepSearch) throws FastTrackException;
    
    public boolean isImpositionLocal(String jobId, ProofSet proofSet) throws FastTrackException;
    public boolean isImposition(String jobId, String proofSet) throws FastTrackException;

    /**
     * isContentValidLocal is overloaded for a page, a file set and a proof set. isContentValid
     * below instead takes a single String reference.
     */
    public boolean isContentValidLocal(String jobId, ProofPage proofPage)  throws FastTrackException;
    public boolean isContentValidLocal(String jobId, ProofFileSet proofFileSet)  throws FastTrackException;
    public boolean isContentValidLocal(String jobId, ProofSet proofSet)  throws FastTrackException;
    public boolean isContentValid(String jobId, String proof)  throws FastTrackException;
}
