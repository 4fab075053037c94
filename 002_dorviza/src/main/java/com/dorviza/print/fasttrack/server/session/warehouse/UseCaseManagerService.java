/*
 * Declares the remote client view of the use-case manager session bean, which callers get by
 * calling create() on UseCaseManagerServiceHome. Each call goes over RMI, so every method declares
 * RemoteException alongside FastTrackException. Each method addresses a job by its String id, and
 * some overloads narrow the job with an extra attributes argument.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import javax.ejb.EJBObject;

/** 
 * Remote interface.
 */
public interface UseCaseManagerService extends EJBObject {
	Set getDefaultJobInks(String jobId) throws FastTrackException, RemoteException;

	Set retrieveJobInks(String jobId) throws FastTrackException, RemoteException;

	boolean canApplyUseCase(String jobID) throws FastTrackException, RemoteException;

	/**
	 * The use case comes back as a plain int, the same form that setUseCase, applyOnExistingImps
	 * and applyUseCase accept as their useCase argument.
	 */
	int getUseCase(String jobId, String impositionAttributes) throws FastTrackException, RemoteException;

	int getUseCase(String jobId) throws FastTrackException, RemoteException;

	UnifiedInk getVariantInk(String jobId) throws FastTrackException, RemoteException;

	void setUseCase(String jobId, int useCase, UnifiedInk inks, boolean updateCurrC) throws FastTrackException, RemoteException;

	void applyOnExistingImps(String jobId, int useCase, UnifiedInk varInk) throws FastTrackException, RemoteException;

	UnifiedInk getVariantInk(String jobId, String sheetSideAttributes) throws FastTrackException, RemoteException;

	/**
	 * The int-taking hasBackground differs from the String-taking overload below only by parameter
	 * type, so the argument's static type decides which method runs.
	 */
	boolean hasBackground(String jobId, int impositionAttributes) throws FastTrackException, RemoteException;

	boolean hasVariantInk(String jobId, int impositionAttributes) throws FastTrackException, RemoteException;

	boolean hasBackground(String jobId) throws FastTrackException, RemoteException;

	boolean hasBackground(String jobId, String sheetSideAttributes) throws FastTrackException, RemoteException;

	String getBackgroundLayerId(String jobID, String itemAttributes) throws FastTrackException, RemoteException;

	void applyUseCase(String jobID, String subJobAttributes, int useCase, UnifiedInk varInk) throws FastTrackException, RemoteException;

	void updateDeliveredSeparations(String jobID, Collection jobLayerAttributesList) throws FastTrackException, RemoteException;

}
