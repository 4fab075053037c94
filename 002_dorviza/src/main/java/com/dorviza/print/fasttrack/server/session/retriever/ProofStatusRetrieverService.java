/*
 * Remote business interface of the proof status retriever bean, obtained from
 * ProofStatusRetrieverServiceHome.create(). Every call takes the job id first and names proof
 * sets, file sets, pages and proofs by String references. Information comes back as Hashtable
 * tables, lists as Collection, file locations as BG_TURL and states as Status. As an EJB remote
 * interface, each method declares RemoteException beside FastTrackException, so callers must
 * handle both.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.Status;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;

import javax.ejb.EJBObject;

/**
 * This interface is used to obtain proof status info.
 */
public interface ProofStatusRetrieverService extends EJBObject {
    
    /**
     * Two overloads exist: this one scopes the result by a proof set reference, while the one
     * below takes only the job id.
     */
    public Hashtable getAllProofsInfo(String jobId, String proofSet) throws FastTrackException, RemoteException;
    public Hashtable getAllProofsInfo(String jobId) throws FastTrackException, RemoteException;
    
    public Collection getProofSetsForJob(String jobId) throws FastTrackException, RemoteException;
    public Hashtable getProofSetInfo(String jobId, String proofSet) throws FastTrackException, RemoteException;

    public String getProofName(String jobId , String proof) throws FastTrackException, RemoteException;
    public BG_TURL getProofFileSetUrl(String jobId, String proofFileSetRef) throws FastTrackException, RemoteException;
    /**
     * The deepSearch flag is passed straight through to the bean. The page info method further
     * down takes the same flag.
     */
    public Hashtable getProofFileSetInfo(String jobId, String proofFileSet, boolean deepSearch) throws FastTrackException, RemoteException;
    public Collection getProofFileSets(String jobId, String proofSet) throws FastTrackException, RemoteException;   

    public Collection getProofPages(String jobId, String proofFileSet) throws FastTrackException, RemoteException;
    public Collection getProofPagesForProofSet(String jobId, String proofSet) throws FastTrackException, RemoteException;
    public Collection getProofPagesForJob(String jobId) throws FastTrackException, RemoteException;

    public String getProofPageSmartId(String jobId, String proofPage) throws FastTrackException, RemoteException;
        
    public Status getProperStatus(String jobId, String jdfProofId) throws FastTrackException, RemoteException; 
                
    public Hashtable getProofPageInfo(String jobId, String proofPage, boolean deepSearch) throws FastTrackException, RemoteException;
    
    /**
     * Both checks below take a single String reference and return a plain boolean. The local
     * interface declares matching forms next to its entity-based variants.
     */
    public boolean isImposition(String jobId, String proofSet) throws FastTrackException, RemoteException;

    public boolean isContentValid(String jobId, String proof)  throws FastTrackException, RemoteException;

}
