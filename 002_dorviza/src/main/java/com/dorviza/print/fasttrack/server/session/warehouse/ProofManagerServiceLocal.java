/*
 * In-JVM proof manager view. It mirrors the remote status, removal, page count and naming calls
 * without RemoteException, and adds calls that take ProofSet and ProofFileSet entities directly.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface ProofManagerServiceLocal extends EJBLocalObject {

    /**
     * Only the local view can outdate a ProofFileSet, because the call takes the entity itself.
     */
    public void outdateProofFileSet(java.lang.String jid, ProofFileSet p) throws FastTrackException;

    public void changeImposeToContentProofsLocal(String sessionId,ProofSet aProofSet) throws FastTrackException;

    public void updateStatus(String anId,String aProofSetId,int aStatus,String anInspectionComment,String anInspectionBy) throws FastTrackException;

    public void updateStatus(String anId,Collection aList,int aStatus,String anInspectionComment,String anInspectionBy) throws FastTrackException;

    public void removeAllProofs(String anId) throws FastTrackException;

    /**
     * Counterpart of the remote removeProof, taking the ProofSet entity where the remote method
     * takes a proof ID string.
     */
    public void removeProofLocal(String anId,ProofSet aProofSetId) throws FastTrackException;

    public int setProofFileSetNrPages(String anId,ProofFileSet aProofFileSet,int aPageCount) throws FastTrackException;

    public void setProofName(String anId,String aProofId,String aName) throws FastTrackException;

    public void pushCacheStatusLocal(java.lang.String sessionId,ProofFileSet aID) throws FastTrackException;
}
