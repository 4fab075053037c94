/*
 * Declares the in-process view of the use-case manager bean, which callers get by calling create()
 * on UseCaseManagerServiceLocalHome. It carries the same job-id and attribute-string operations as
 * the remote view, but without RemoteException. It also adds methods ending in Local that take
 * entity objects such as Imposition, SheetSide, ImpositionLayer and Ink directly.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.EJBLocalObject;

/** 
 * Local interface.
 */
public interface UseCaseManagerServiceLocal extends EJBLocalObject {
	Set getDefaultJobInks(String jobId) throws FastTrackException;

	Set retrieveJobInks(String jobId) throws FastTrackException;

	boolean canApplyUseCase(String jobID) throws FastTrackException;

	/**
	 * Ink lookups come at several levels: per imposition here, per sheet side with a background
	 * layer, and per page-layer collection. All of them return raw sets, so the compiler does not
	 * check the element type.
	 */
	Set getJobInksLocal(String jobID, Imposition imposition) throws FastTrackException;

	Set retrieveFlatInksLocal(String jobID, SheetSide sheetSide, ImpositionLayer backgroundLayer) throws FastTrackException;

	/**
	 * Unlike its neighbours, this method declares plain Exception and returns the concrete
	 * HashSet, so callers must catch Exception and can use HashSet methods without a cast.
	 */
	HashSet retrievePageInksLocal(String jobID, Collection pageLayerAttributesList) throws Exception;

	Set retrieveImpositonInksLocal(String jobID, Imposition imposition) throws FastTrackException;

	int getUseCase(String jobId) throws FastTrackException;

	/**
	 * Returns the same int use-case value that setUseCase, applyUseCaseLocal and updatePlatesLocal
	 * take as their useCase argument.
	 */
	int getUseCaseLocal(String jobID, Imposition imposition) throws FastTrackException;

	int getUseCase(String jobId, String impositionAttributes) throws FastTrackException;

	UnifiedInk getVariantInk(String jobId) throws FastTrackException;

	void setUseCase(String jobId, int useCase, UnifiedInk inks, boolean updateCurrC) throws FastTrackException;

	void applyOnExistingImps(String jobId, int useCase, UnifiedInk varInk) throws FastTrackException;

	UnifiedInk getVariantInkLocal(String jobID, Imposition imposition) throws FastTrackException;

	UnifiedInk getVariantInk(String jobId, String impositionAttributes) throws FastTrackException;

	boolean hasBackground(String jobId, int impositionAttributes) throws FastTrackException;

	boolean hasVariantInk(String jobId, int impositionAttributes) throws FastTrackException;

	boolean hasBackground(String jobId) throws FastTrackException;

	boolean hasBackgroundLocal(String jobID, Imposition imposition) throws FastTrackException;

	boolean hasBackground(String jobID, String backgroundLayerAttributes) throws FastTrackException;

	ImpositionLayer getBackgroundLayerLocal(String jobID, Imposition imposition) throws FastTrackException;

	boolean isBackgroundLayerLocal(String jobID, ImpositionLayer backgroundLayer) throws FastTrackException;

	String getBackgroundLayerId(String jobID, String itemAttributes) throws FastTrackException;

	void applyUseCaseLocal(String jobID, Imposition imposition, int useCase, UnifiedInk varInk) throws FastTrackException;

	void applyUseCaseDefaultLocal(String jobID, Imposition imposition) throws FastTrackException;

	boolean sameInks(String jobID, Ink ink0, Ink ink1) throws FastTrackException;

	void updatePlatesLocal(String jobID, SheetSide sheetSide, int useCase, UnifiedInk varInk, Set backgroundPlates) throws FastTrackException;

	/**
	 * updateDeliveredSeparations is overloaded by entity (a SheetSide with a summary layer, or an
	 * Imposition), by attribute strings and by raw Collections.
	 */
	void updateDeliveredSeparationsLocal(String jobID, SheetSide sheetSide, ImpositionLayer summaryLayer) throws FastTrackException;

	void updateDeliveredSeparations(String jobID, String jLayerAttribs, String sheetSideAttribs) throws FastTrackException;

	void updateDeliveredSeparationsLocal(String jobID, Imposition imposition) throws FastTrackException;

	void updateDeliveredSeparationsLocal(String jobID, Collection separations) throws FastTrackException;

	void updateDeliveredSeparations(String jobID, Collection jobLayerAttributesList) throws FastTrackException;

	/**
	 * Takes the same parameters as the single-Collection Local form above, so callers choose
	 * between the two by name alone; Java overloading could not tell them apart.
	 */
	void updateDeliveredSeparationsAsyncLocal(String jobID, Collection separations) throws FastTrackException;

	void updateDeliveredSeparationsLocal(String jobID, Collection separations, Collection pages) throws FastTrackException;

}
