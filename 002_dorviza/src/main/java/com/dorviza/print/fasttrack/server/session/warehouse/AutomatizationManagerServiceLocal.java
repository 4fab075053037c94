/*
 * Local business view of per-job automation: seven boolean checks report whether an automation
 * step is enabled for a given job id, and four methods take a job id with a collection of
 * references or variant ids and return a collection.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface AutomatizationManagerServiceLocal extends EJBLocalObject
{
	/**
	 * Being a local interface, its methods declare only FastTrackException and never
	 * RemoteException.
	 */
	boolean isPageDeliveredAutomationEnabled(String jobId) throws FastTrackException;
	
	boolean isPlateDeliveredAutomationEnabled(String jobId) throws FastTrackException;
	
	boolean isPlateReadyAutomationEnabled(String jobId) throws FastTrackException;
	
	boolean isVariantDeliveredAutomationEnabled(String jobId) throws FastTrackException;
	
	boolean isVariantReadyAutomationEnabled(String jobId) throws FastTrackException;
	
	boolean isImpositionDeliveredAutomationEnabled(String jobId) throws FastTrackException;
	
	boolean isImpositionReadyAutomationEnabled(String jobId) throws FastTrackException;
	
	/**
	 * Raw collections in and out, so callers must cast the elements; the interface does not
	 * type-check them.
	 */
	Collection pagesDelivered(String jobId, Collection pageReferences) throws FastTrackException;
	Collection filesDelivered(String jobId, Collection fileReferences) throws FastTrackException;
	Collection separationsComplete(String jobId, Collection variantIds) throws FastTrackException;
	Collection separationsReady(String jobId, Collection variantIds) throws FastTrackException;
}
