/*
 * Remote proof manager view, created through ProofManagerServiceHome. Every method takes an ID
 * string first and declares both FastTrackException and RemoteException.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.EJBObject;

/**
 * This class is responsible to update the inspection status of all proof pages.
 *
 */
public interface ProofManagerService extends EJBObject {

    public void updateStatus(String anId,String aProofSetId,int aStatus,String anInspectionComment,String anInspectionBy) throws FastTrackException, java.rmi.RemoteException;

    /**
     * Batch form of updateStatus: a Collection replaces the single proof set ID, while the status,
     * comment and inspector apply to the whole call.
     */
    public void updateStatus(String anId,Collection aList,int aStatus,String anInspectionComment,String anInspectionBy) throws FastTrackException, java.rmi.RemoteException;

    public void removeAllProofs(String anId) throws FastTrackException, java.rmi.RemoteException;

    public void removeProof(String anId,String aProofId) throws FastTrackException, java.rmi.RemoteException;

    /**
     * The only method here that returns a result, and it takes a ProofFileSet object rather than
     * an ID.
     */
    public int setProofFileSetNrPages(String anId,ProofFileSet aProofFileSet,int aPageCount) throws FastTrackException, java.rmi.RemoteException;

    public void setProofName(String anId,String aProofId,String aName) throws FastTrackException, java.rmi.RemoteException;
}
