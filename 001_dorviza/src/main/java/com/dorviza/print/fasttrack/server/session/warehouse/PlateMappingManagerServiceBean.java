/*
 * An EJB session bean that links plates, page slot layers and books of a planning imposition with
 * their counterparts in a realization (unplanned) imposition. Almost every public method wraps its
 * work in a try/catch. The catch turns any exception into a FastTrackException through
 * rollbackAndCreateException, using the session context, so one failure inside a batch loop aborts
 * the whole call. Plate matching first narrows candidates to sheets with the same JDF sheet and
 * signature name from the opposite imposition type. It then keeps only the same side, then plates
 * whose planned-copy count and existing link fit, and finally checks ink and part version. Linking
 * a pair always outdates the planning of both plates first and then sets the link. The status
 * retriever fetched in ejbCreate lets page slot mapping be queued and run later through a callback
 * element.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.BookUtil;
import com.dorviza.print.fasttrack.server.entity.Flat;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetUtil;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.PlateLib;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverService;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverServiceMBean;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

/**
 * This class is the central class for plate mapping managing. It handles mapping of a plate from planning job with a plate from actual job.
 *
 */
public class PlateMappingManagerServiceBean implements SessionBean {

	/**
	 * Logs under the PlateMappingManagerService class name, the same name the callback element
	 * uses, so trace output from the plate finders and callback errors share one category.
	 */
	protected Logger logger = Logger.getLogger(PlateMappingManagerService.class.getName());
	/**
	 * Filled in ejbCreate and null before that; only mapPageSlotLayersImpositionAsync uses it, to
	 * queue callback elements.
	 */
	private StatusRetrieverServiceMBean iStatusRetriever = null;

	/**
	 * Handed to every rollbackAndCreateException call, which needs it to mark the current
	 * transaction for rollback.
	 */
	protected SessionContext iSessionContext = null;		// context required by EJB specs

	/**
	 * Queued request to map page slot layers for one job and one unplanned imposition. The
	 * imposition id may be null. Two elements with the same job id and the same (or both null)
	 * imposition id compare equal and hash alike.
	 */
	public static class MapPageSlotLayersCQE implements StatusRetrieverService.CallbackQueueElement {
		private String iJobId = null;
		private String iImpositionId = null;
		public MapPageSlotLayersCQE (String jobId, String impositionId) { iJobId=jobId; iImpositionId = impositionId; }
		public boolean equals (Object o) {
			if (o==null | !(o instanceof MapPageSlotLayersCQE)) { return false; }
			MapPageSlotLayersCQE cqe = (MapPageSlotLayersCQE)o;
			// jobId is compared with equals, so every element needs a non-null job id. The
			// imposition id goes through FastTrackToolBox.sameObject because it can be null.
			return iJobId.equals (cqe.iJobId) && FastTrackToolBox.sameObject (iImpositionId, cqe.iImpositionId);
		}
		public int hashCode() {
			// Sums both hashes so elements that are equal by equals always get the same hash. A
			// null imposition id contributes nothing.
			if (iImpositionId != null) { return iJobId.hashCode() + iImpositionId.hashCode(); }
			else { return iJobId.hashCode(); }
		}
		/**
		 * Runs when the status retriever calls back. It obtains a fresh local bean from the home
		 * and calls mapPageSlotLayersImposition, so the work goes through the container rather
		 * than this element. Any exception is only logged with its message and is not rethrown to
		 * whoever invoked proceed.
		 */
		public void proceed() {
			try {
				PlateMappingManagerServiceLocal pmSvs = PlateMappingManagerServiceUtil.getLocalHome().create();
				pmSvs.mapPageSlotLayersImposition (iJobId, iImpositionId);
			} 
			catch (Exception e) {
				Logger.getLogger(PlateMappingManagerService.class.getName()).error ("Unable to process callback, reason:" + e.getMessage());
			}
		}
	}


	/**
	 * A new FlatInfo for the job is built on each call and passed to PlateMapping.
	 */
	public void unmapPageSlotLayerLocal (String jobId, PageSlotLayer unplannedPageSlotLayer) throws FastTrackException {
		try {
			PlateMapping.unmapPageSlotLayer (jobId, unplannedPageSlotLayer, new FlatInfo(jobId));
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to unmap planned vs. unplanned page slots.", e, getSessionContext());
		}
	}

	/**
	 * Unlike the other map variants, this one passes the caller's create flag through. The book
	 * and imposition variants below always pass true.
	 */
	public void mapPageSlotLayersLocal (String jobId, PageSlotLayer plannedPageSlotLayer, PageSlotLayer unplannedPageSlotLayer, boolean create) throws FastTrackException {
		try {
			PlateMapping.mapPageSlotLayers (jobId, plannedPageSlotLayer, unplannedPageSlotLayer, create, new FlatInfo(jobId));
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to map planned and unplanned page slots.", e, getSessionContext());
		}
	}

	/**
	 * No FlatInfo is passed here, unlike the other PlateMapping calls in this bean.
	 */
	public void unmapBookLayerLocal (String jobId, Book unplannedBook, ImpositionLayer unplannedImpositionLayer) throws FastTrackException {
		try {
			PlateMapping.unmapBookLayerLocal (jobId, unplannedBook, unplannedImpositionLayer);
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to unmap planned vs. unplanned books.", e, getSessionContext());
		}
	}

	public void mapBookLayersLocal (String jobId, Book plannedBook, ImpositionLayer plannedLayer, Book unplannedBook, ImpositionLayer unplannedLayer) throws FastTrackException {
		try {
			PlateMapping.mapBookLayers (jobId, plannedBook, plannedLayer, unplannedBook, unplannedLayer, true, new FlatInfo(jobId));
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to map planned and unplanned books.", e, getSessionContext());
		}
	}

	public void mapPageSlotLayersLocal (String jobId, Imposition plannedImposition, Imposition unplannedImposition) throws FastTrackException {
		try {
			PlateMapping.mapPageSlotLayers (jobId, plannedImposition, unplannedImposition, true, new FlatInfo(jobId));
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to map planned and unplanned books.", e, getSessionContext());
		}
	}

	/**
	 * Maps page slot layers for the whole job, with no imposition given.
	 */
	public void mapPageSlotLayers (String jobId) throws FastTrackException {
		try {
			PlateMapping.mapPageSlotLayers (jobId, true, new FlatInfo(jobId));
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to map planned and unplanned books.", e, getSessionContext());
		}
	}

	/**
	 * Either id may be null. If both resolve, the layer's imposition wins because it is assigned
	 * second. Example: bookId "b1" with imposition I1 and layerId "l7" with imposition I2 map
	 * against I2. If neither id is given, a null imposition is passed on.
	 */
	public void mapPageSlotLayers (String jobId, String unplannedBookId, String unplannedImpositionLayerId) throws FastTrackException {
		try {
			Book unplannedBook = unplannedBookId==null ? null : BookUtil.getLocalHome().findByPrimaryKey (unplannedBookId);
			ImpositionLayer unplannedImpositionLayer = unplannedImpositionLayerId==null ? null : ImpositionLayerUtil.getLocalHome().findByPrimaryKey (unplannedImpositionLayerId); 
			Imposition unplannedImposition = null;
			if (unplannedBook!=null) { unplannedImposition = unplannedBook.getTheImposition(); }
			if (unplannedImpositionLayer!=null) { unplannedImposition = unplannedImpositionLayer.getTheImposition(); }
			mapPageSlotLayersImpositionLocal (jobId, unplannedImposition);
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to map planned and unplanned books.", e, getSessionContext());
		}
	}

	/**
	 * A null id gives a null imposition, which mapPageSlotLayersImpositionLocal hands unchanged to
	 * PlateMapping.
	 */
	public void mapPageSlotLayersImposition (String jobId, String unplannedImpositionId) throws FastTrackException {
		try {
			Imposition unplannedImposition = unplannedImpositionId==null ? null : ImpositionUtil.getLocalHome().findByPrimaryKey(unplannedImpositionId);
			mapPageSlotLayersImpositionLocal (jobId, unplannedImposition);
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to map planned and unplanned books.", e, getSessionContext());
		}
	}

	/**
	 * Does not map anything itself. It queues a MapPageSlotLayersCQE with the status retriever,
	 * which later calls proceed.
	 */
	public void mapPageSlotLayersImpositionAsync (String jobId, String unplannedImpositionId) throws FastTrackException {
		try {
			// Only a non-null job id exactly 36 characters long is queued. Any other id, including
			// null, returns without queuing and without an error.
			if (jobId!=null && jobId.length()==36) {
				// the mapping is done later by the status retriever calling back this service
				iStatusRetriever.askCallback (jobId, new MapPageSlotLayersCQE (jobId, unplannedImpositionId));
			}
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to map planned and unplanned books.", e, getSessionContext());
		}
	}

	/**
	 * Common end point of the synchronous id-based entry points and of the queued callback, which
	 * arrives through mapPageSlotLayersImposition.
	 */
	public void mapPageSlotLayersImpositionLocal (String jobId, Imposition unplannedImposition) throws FastTrackException {
		try {
			PlateMapping.mapPageSlotLayersImposition (jobId, unplannedImposition, true, new FlatInfo(jobId));
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to map planned and unplanned books.", e, getSessionContext());
		}
	}
	
	/**
	 * findByJid returns both planned and unplanned plates of the job. Unplanned ones end up
	 * unmapped because findUnplannedPlateLocal returns null for a plate with zero planned copies.
	 * An exception on any plate rolls back the mappings made for the earlier ones.
	 */
	public void doPlanningVsRealizationPlateMapping (String jobId) throws FastTrackException {
		try {
			Collection c = PlateUtil.getLocalHome().findByJid(jobId);
			for (Iterator iter=c.iterator(); iter.hasNext();) {
				Plate plannedPlate = (Plate) iter.next();
				doPlanningVsRealizationPlateMappingLocal (jobId, plannedPlate);
			}
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to map planned and unplanned plates.", e, getSessionContext());
		}
	}

	/**
	 * Returns false and changes nothing when no free unplanned plate matches. On a match, both
	 * plates are outdated before the unplanned plate is linked to the planned one through
	 * setPlannedBy.
	 */
	public boolean doPlanningVsRealizationPlateMappingLocal (String jobId, Plate plannedPlate) throws FastTrackException {
		try {
			Plate unplannedPlate = findUnplannedPlateLocal (jobId, plannedPlate);
			if (unplannedPlate == null) { return false; }
			LookupMgr.getPlateManagerLocal().outdatePlatePlanningLocal (jobId, plannedPlate);
			LookupMgr.getPlateManagerLocal().outdatePlatePlanningLocal (jobId, unplannedPlate);
			unplannedPlate.setPlannedBy(plannedPlate);
			return true;
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to map planned and unplanned plates.", e, getSessionContext());
		}
	}

	/**
	 * Resolves the plate id first, so an unknown id ends in the wrapped exception rather than a
	 * false result.
	 */
	public boolean doPlanningVsRealizationPlateMapping (String jobId, String plateId) throws FastTrackException {
		try {
			return doPlanningVsRealizationPlateMappingLocal (jobId, PlateUtil.getLocalHome().findByPrimaryKey(plateId));
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to map planned and unplanned plates.", e, getSessionContext());
		}
	}

	/**
	 * Mirror of doPlanningVsRealizationPlateMappingLocal, starting from an unplanned plate. Here
	 * the link is stored on the planned side through setRealizedBy.
	 */
	public boolean doRealizationVsPlanningPlateMappingLocal (String jobId, Plate unplannedPlate) throws FastTrackException {
		try {
			Plate plannedPlate = findPlannedPlateLocal (jobId, unplannedPlate);
			if (plannedPlate == null) { return false; }
			LookupMgr.getPlateManagerLocal().outdatePlatePlanningLocal (jobId, plannedPlate);
			LookupMgr.getPlateManagerLocal().outdatePlatePlanningLocal (jobId, unplannedPlate);
			plannedPlate.setRealizedBy (unplannedPlate);
			return true;
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to map planned and unplanned plates.", e, getSessionContext());
		}
	}

	public boolean doRealizationVsPlanningPlateMapping (String jobId, String plateId) throws FastTrackException {
		try {
			return doRealizationVsPlanningPlateMappingLocal (jobId, PlateUtil.getLocalHome().findByPrimaryKey(plateId));
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to map planned and unplanned plates.", e, getSessionContext());
		}
	}
	
	/**
	 * Returns the first free planned plate, in finder iteration order, that shares the JDF sheet
	 * and signature names and the side with the unplanned plate, and that passes the ink and
	 * part-version checks. It returns null when the given plate has planned copies, is already
	 * linked, or lacks a sheet side or sheet.
	 */
	public Plate findPlannedPlateLocal (String jobId, Plate unplannedPlate) throws FastTrackException {
		try {
			logger.trace ("looking for planned plate matching with unplanned plate "+unplannedPlate.getPid());
			// perform necessary checks
			if (unplannedPlate.getNrPlannedCopies() > 0) { logger.trace ("  -- given plate is planned"); return null; }
			if (unplannedPlate.getPlannedBy() != null) { 
				logger.trace ("  -- given plate is already mapped with planned plate "+unplannedPlate.getPlannedBy().getPid());
				return null; 
			}
			
			// get the sheet side and sheet, if missing not much to compare
			SheetSide unplannedSheetSide = unplannedPlate.getTheSheetSide();
			if (unplannedSheetSide == null) { return null; }
			Sheet unplannedSheet = unplannedSheetSide.getTheSheet();
			if (unplannedSheet == null) { return null; }

			// get the variant layer of the unplanned plate, it is compared with the part versions
			// of the planned plates (no part version means Pages)
			ImpositionLayer unplannedImpositionLayer = LookupMgr.getPlateStatusRetrieverLocal().getVariantLayerLocal (jobId, unplannedPlate);
			if (unplannedImpositionLayer!=null) { 
				logger.trace ("  -- given plate is of variant "+unplannedImpositionLayer.getLayerName());
			} else {
				logger.trace ("  -- given plate is background");
			}

			logger.trace ("  -- looking for sheets with jdfSheetName='"+unplannedSheet.getJdfSheetName()+"' and jdfSignatureName='"+unplannedSheet.getJdfSignatureName()+"' ...");
			Iterator iter = SheetUtil.getLocalHome().findByJidJdfSheetNameJdfSignatureName (jobId, unplannedSheet.getJdfSheetName(), unplannedSheet.getJdfSignatureName()).iterator();
			while (iter.hasNext()) {
				Sheet plannedSheet = (Sheet) iter.next();
				// The finder returns sheets of every imposition type; only sheets belonging to a
				// planning imposition are candidates.
				if (plannedSheet.getThePrintGroup().getTheImposition().getType()!=FastTrackConstants.IMP_TYPE_PLANNING) { continue; }
				logger.trace ("    -- sheet "+plannedSheet.getSheetName()+" (idx="+plannedSheet.getSheetIndex()+") of imposition "+plannedSheet.getThePrintGroup().getTheImposition().getImpositionName()+" found.");
				Iterator iter2 = plannedSheet.getTheSheetSide().iterator();
				while (iter2.hasNext()) {
					SheetSide plannedSheetSide = (SheetSide) iter2.next();
					if (plannedSheetSide.getSide() != unplannedSheetSide.getSide()) { continue; }
					logger.trace ("      -- side "+plannedSheetSide.getSide()+" found.");
					Iterator iter3 = plannedSheetSide.getThePlate().iterator();
					while (iter3.hasNext()) {
						Plate plannedPlate = (Plate) iter3.next();
						logger.trace ("        -- checking plate "+plannedPlate.getPid());
						// A planned candidate needs at least one planned copy and no existing
						// realization link. A plate already taken by another unplanned plate is
						// never returned twice.
						if (plannedPlate.getNrPlannedCopies() == 0) { logger.trace ("          --  plate is not planned."); continue; }
						if (plannedPlate.getRealizedBy() != null) { logger.trace ("          --  plate is already mapped with a realized plate."); continue; }

						// match inks
						if (!matchInksLocal (jobId, plannedPlate.getJdfSeparationName(), unplannedPlate.getTheInk())) { continue; }
						
						// check part version
						if (unplannedImpositionLayer != null) {
							// The loop stops at the first flat that matches. Example: planned
							// flats with part versions "" and "A", unplanned layer "A". The first
							// flat gives false because "A" is neither Pages nor Layer1, and the
							// second gives true, so the plate matches.
							boolean matched = false;
							Iterator iterPart = plannedPlate.getTheFlat().iterator();
							while (!matched && iterPart.hasNext()) {
								Flat ifo = (Flat) iterPart.next();
								logger.trace ("          --  checking with part version "+ifo.getJdfPartVersion());
								if (ifo.getJdfPartVersion()==null || ifo.getJdfPartVersion().length() == 0) {
									// there's no part version for plan => it matches an unplanned plate of layer "Pages",
									// also a special case, unplanned is Layer1 and planned is layer Pages, which is a synonym for Layer1 too
									matched = "Pages".equals(unplannedImpositionLayer.getLayerName()) || "Layer1".equals(unplannedImpositionLayer.getLayerName());
								} else {
									matched = ifo.getJdfPartVersion().equals (unplannedImpositionLayer.getLayerName());
								}
							}
							if (!matched) { logger.trace ("          -- no match"); continue; }
						} 
						
						// match!
						logger.trace ("          ** plate "+plannedPlate.getPid()+" matched");
						return plannedPlate;
					}
				}
			}
			return null;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to find a plate.", e, getSessionContext());		
		}
	}
	
	/**
	 * Mirror of findPlannedPlateLocal. Starting from a planned plate with at least one copy and no
	 * realization link, it returns the first free unplanned plate on a sheet with the same JDF
	 * sheet and signature names, the same side, a matching ink and a compatible variant layer.
	 * Otherwise it returns null.
	 */
	public Plate findUnplannedPlateLocal (String jobId, Plate plannedPlate) throws FastTrackException {
		try {
			logger.trace ("looking for unplanned plate matching with planned plate "+plannedPlate.getPid());
			// perform necessary checks
			if (plannedPlate.getNrPlannedCopies() == 0) { logger.trace ("  -- given plate is unplanned"); return null; }
			if (plannedPlate.getRealizedBy() != null) { 
				logger.trace ("  -- given plate is already mapped with unplanned plate "+plannedPlate.getRealizedBy().getPid());
				return null; 
			}
			
			// get the sheet side and sheet, if missing not much to compare
			SheetSide plannedSheetSide = plannedPlate.getTheSheetSide();
			if (plannedSheetSide == null) { return null; }
			Sheet plannedSheet = plannedSheetSide.getTheSheet();
			if (plannedSheet == null) { return null; }

			// get the flat info, especially part versions. One must have same part versions 
			// as other plate, or one plate must not have part versions (then we use Pages)
			HashSet partVersions = new HashSet();
			for (Iterator i1=plannedPlate.getTheFlat().iterator(); i1.hasNext(); ) {
				Flat ifo1 = (Flat)i1.next();
				if (ifo1.getJdfPartVersion()==null || ifo1.getJdfPartVersion().length() == 0) {
					partVersions.add ("Pages");
				} else {
					partVersions.add (ifo1.getJdfPartVersion());
				}
			}
			logger.trace ("  -- part versions: "+partVersions);

			logger.trace ("  -- looking for sheets with jdfSheetName='"+plannedSheet.getJdfSheetName()+"' and jdfSignatureName='"+plannedSheet.getJdfSignatureName()+"' ...");
			Iterator iter = SheetUtil.getLocalHome().findByJidJdfSheetNameJdfSignatureName (jobId, plannedSheet.getJdfSheetName(), plannedSheet.getJdfSignatureName()).iterator();
			while (iter.hasNext()) {
				Sheet unplannedSheet = (Sheet) iter.next();
				// Skips sheets of the planning imposition, so only realization sheets are
				// searched.
				if (unplannedSheet.getThePrintGroup().getTheImposition().getType()==FastTrackConstants.IMP_TYPE_PLANNING) { continue; }
				logger.trace ("    -- sheet "+unplannedSheet.getSheetName()+" (idx="+unplannedSheet.getSheetIndex()+") of imposition "+unplannedSheet.getThePrintGroup().getTheImposition().getImpositionName()+" found.");
				Iterator iter2 = unplannedSheet.getTheSheetSide().iterator();
				while (iter2.hasNext()) {
					SheetSide unplannedSheetSide = (SheetSide) iter2.next();
					if (unplannedSheetSide.getSide() != plannedSheetSide.getSide()) { continue; }
					logger.trace ("      -- side "+unplannedSheetSide.getSide()+" found.");
					Iterator iter3 = unplannedSheetSide.getThePlate().iterator();
					while (iter3.hasNext()) {
						Plate unplannedPlate = (Plate) iter3.next();
						logger.trace ("        -- checking plate "+unplannedPlate.getPid());
						// A candidate must have no planned copies and no planned-by link yet.
						if (unplannedPlate.getNrPlannedCopies() > 0) { logger.trace ("          --  plate is planned."); continue; }
						if (unplannedPlate.getPlannedBy() != null) { logger.trace ("          --  plate is already mapped with a planned plate."); continue; }

						// match inks
						if (!matchInksLocal (jobId, plannedPlate.getJdfSeparationName(), unplannedPlate.getTheInk())) { continue; }
						
						// check part version
						ImpositionLayer unplannedLayer = LookupMgr.getPlateStatusRetrieverLocal().getVariantLayerLocal (jobId, unplannedPlate);
						// A background plate (no variant layer) matches only when the planned
						// plate has no flats at all. A planned plate with even one flat of empty
						// version has {"Pages"} and so rejects a background plate.
						if (unplannedLayer == null && !partVersions.isEmpty()) { 
							logger.trace ("          --  plate has variant layer.");
							continue;
						}
						if (unplannedLayer != null && !partVersions.contains (unplannedLayer.getLayerName())) { 
							logger.trace ("          -- layer "+unplannedLayer.getLayerName()+" not match"); 
							continue; 
						}
												
						// match!
						logger.trace ("          ** plate "+unplannedPlate.getPid()+" matched");
						return unplannedPlate;
					}
				}
			}
			return null;
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to find a plate.", e, getSessionContext());		
		}
	}

	/**
	 * A plate without an ink never matches. Otherwise the ink's name and type go to matchInks.
	 */
	public boolean matchInksLocal (String jobId, String separationName, Ink unplannedInk) throws FastTrackException {
		try {
			if (unplannedInk == null) return false;
			logger.trace ("          -- matching ink "+unplannedInk.getType()+" "+unplannedInk.getName()+ " with "+separationName);
			boolean match = matchInks (jobId, separationName, unplannedInk.getName(), unplannedInk.getType());
			if (match) {logger.trace ("          -- match"); }
			return match;
		}
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to mach an ink with jdf separation name.", e, getSessionContext());		
		}	
	}

	/**
	 * Tries the rules in order and stops at the first hit, with every comparison ignoring case.
	 * Example: name "Black", type "Process" matches "black", "Black Process" or "Process Black".
	 * Example: name "185", type "PMS1000C" matches "PANTONE 185 C" or "PMS1000C 185 C" through the
	 * prefix rules. The prefix ends in a space, so "PANTONE 185" alone fails those two rules.
	 */
	public boolean matchInks (String jobId, String separationName, String unplannedInkName, String unplannedInkType) throws FastTrackException {
		try {
			// matching strings listed from least to most expensive
			if (unplannedInkName==null || separationName==null) { return false; }
			if (unplannedInkName.equalsIgnoreCase(separationName)) { return true; }
			if (unplannedInkType==null) { return false; }
			
			// name followed by type
			if ((unplannedInkName + " " + unplannedInkType).equalsIgnoreCase (separationName)) { return true; }

			// same as above but type/name switched
			if ((unplannedInkType + " " + unplannedInkName).equalsIgnoreCase (separationName)) { return true; }
			
			// exceptions for PMS
			if (unplannedInkType.equalsIgnoreCase("pms1000c") && separationName.toUpperCase().startsWith (unplannedInkType.toUpperCase() + " " + unplannedInkName.toUpperCase() + " ")) { return true; }
			if (unplannedInkType.equalsIgnoreCase("pms1000c") && separationName.toUpperCase().startsWith ("PANTONE" + " " + unplannedInkName.toUpperCase() + " ")) { return true; }
			return false;
		}
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to mach an ink with jdf separation name.", e, getSessionContext());		
		}
	}

	/**
	 * Always outdates the plate's planning, even with outdateOnly true. wasMapped must be read
	 * before the links are cleared below; read afterwards it would always be false and the related
	 * plates would be left linked.
	 */
	public void unmapPlate (String jobId, String plateId, boolean outdateOnly) throws FastTrackException {
		try {
			Plate plate = PlateUtil.getLocalHome().findByPrimaryKey(plateId);
			LookupMgr.getPlateManagerLocal().outdatePlatePlanningLocal (jobId, plate);
			boolean wasMapped = plate.getRealizedBy()!=null || plate.getPlannedBy()!=null;
			if (!outdateOnly) {
				if (plate.getRealizedBy()!=null) { plate.setRealizedBy (null); }
				if (plate.getPlannedBy()!=null) { plate.setPlannedBy (null); }
			}
			// now what about the other plates, i.e. those that were mapped with this one but not anymore
			// so we must scan all the same plates
			// this scan is very expensive, make it short
			if (!wasMapped) { return; }
			// Clears both links on every plate getTheSamePlatesLocal returns. This happens also
			// when outdateOnly is true, in which case the plate's own links stay set.
			for (Iterator iter=LookupMgr.getPlateStatusRetrieverLocal().getTheSamePlatesLocal (jobId, plate, true).iterator(); iter.hasNext(); ) {
				Plate p = (Plate)iter.next();
				if (p.getRealizedBy()!=null) { p.setRealizedBy (null); }
				if (p.getPlannedBy()!=null) { p.setPlannedBy (null); }
			}
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to unmap a plate.", e, getSessionContext());		
		}
	}
	
	/**
	 * Each element must be a plate id String. Plates are unmapped one by one, and a failure on any
	 * id rolls back the work done for the earlier ones.
	 */
	public void unmapPlates (String jobId, Collection plateIds, boolean outdateOnly) throws FastTrackException {
		try {
			Iterator iter = plateIds.iterator();
			while (iter.hasNext()) {
				unmapPlate (jobId, (String)iter.next(), outdateOnly);
			}
		}
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to unmap plates.", e, getSessionContext());
		}
	}

	/**
	 * Given an existing pair (plannedPlate linked to unplannedPlateOriginLink), finds the planned
	 * plate that stands to unplannedPlate as plannedPlate stands to the origin link. The candidate
	 * must be on the same side of a planning sheet with the same JDF names, have the same
	 * separation name, and have the same set of part versions. unplannedPlate needs a sheet side
	 * and a sheet; a missing one ends in the wrapped exception.
	 */
	public Plate findPlannedPlateByExample (String jobId, Plate plannedPlate, Plate unplannedPlateOriginLink, Plate unplannedPlate) throws FastTrackException {
		// plannedPlate is mapped with unplannedPlateOriginLink; look for the planned plate
		// that corresponds in the same way to the given unplannedPlate
		try {
			if ( unplannedPlateOriginLink.equals(unplannedPlate) ) { 
				// given plate is the origin link itself, its planned plate is known
				return plannedPlate; 
			}

			// otherwise search for planned plate by key
			SheetSide unplannedSheetSide = unplannedPlate.getTheSheetSide();
			Sheet unplannedSheet = unplannedSheetSide.getTheSheet();

			// get part versions
			HashSet partVersions = new HashSet();
			// Unlike the finders above, null versions are dropped and empty strings are kept as
			// they are, not turned into "Pages". Both sets are built the same way, so they stay
			// comparable.
			for (Iterator i1=plannedPlate.getTheFlat().iterator(); i1.hasNext(); ) {
				Flat ifo1 = (Flat)i1.next();
				if (ifo1.getJdfPartVersion()!=null) {
					partVersions.add (ifo1.getJdfPartVersion());
				}
			}
			
			Iterator iter = SheetUtil.getLocalHome().findByJidJdfSheetNameJdfSignatureName (jobId, unplannedSheet.getJdfSheetName(), unplannedSheet.getJdfSignatureName()).iterator();
			while (iter.hasNext()) {
				Sheet plannedSheet = (Sheet) iter.next();
				if (plannedSheet.getThePrintGroup().getTheImposition().getType()!=FastTrackConstants.IMP_TYPE_PLANNING) { continue; }
				Iterator iter2 = plannedSheet.getTheSheetSide().iterator();
				while (iter2.hasNext()) {
					SheetSide plannedSheetSide = (SheetSide) iter2.next();
					if (plannedSheetSide.getSide() != unplannedSheetSide.getSide()) { continue; }
					Iterator iter3 = plannedSheetSide.getThePlate().iterator();
					while (iter3.hasNext()) {
						Plate candidatePlannedPlate = (Plate) iter3.next();
						// Only planned plates that are still free and have copies are candidates.
						// Ink is not checked here; only the JDF separation name is compared with
						// that of plannedPlate.
						if (candidatePlannedPlate.getRealizedBy()!=null) { continue; }
						if (candidatePlannedPlate.getNrPlannedCopies() == 0) { continue; }

						// separations must be equal
						if (!FastTrackToolBox.sameObject (candidatePlannedPlate.getJdfSeparationName(), plannedPlate.getJdfSeparationName())) { continue; }
						// part versions must be equal - supposing sheet side is ok, only check versions
						HashSet candidatePartVersions = new HashSet();
						for (Iterator i1=candidatePlannedPlate.getTheFlat().iterator(); i1.hasNext(); ) {
							Flat ifo1 = (Flat)i1.next();
							if (ifo1.getJdfPartVersion()!=null) {
								candidatePartVersions.add (ifo1.getJdfPartVersion());
							}
						}
						// The sets must be equal, not overlapping. Example: plannedPlate has
						// {"A","B"}, and a candidate with {"A"} or {"A","B","C"} is skipped.
						if (!candidatePartVersions.equals(partVersions)) { continue; }
			
						// match!
						return candidatePlannedPlate;
					}
				}
			}
			return null;
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to find a planned plate.", e, getSessionContext());
		}
	}

	/**
	 * Links a planned plate to an unplanned one, and with recursive also the plates related to the
	 * unplanned one. The two ids may be given in either order.
	 */
	public void mapPlates (String jobId, String plannedPlateId, String unplannedPlateOriginLinkId, boolean recursive) throws FastTrackException {
		try {
			Plate plannedPlate = PlateUtil.getLocalHome().findByPrimaryKey(plannedPlateId);
			Plate unplannedPlateOriginLink = PlateUtil.getLocalHome().findByPrimaryKey(unplannedPlateOriginLinkId);
			
			// plates may be given in any order, make the planned one first
			if (plannedPlate.getNrPlannedCopies() == 0 && unplannedPlateOriginLink.getNrPlannedCopies() > 0) { 
				Plate temp = plannedPlate;
				plannedPlate = unplannedPlateOriginLink;
				unplannedPlateOriginLink = temp;
			}
			
			// After the swap, a pair that is not one planned and one unplanned plate returns
			// silently without any change.
			if (plannedPlate.getNrPlannedCopies() == 0 || unplannedPlateOriginLink.getNrPlannedCopies() > 0) { return; }
			
			if (!recursive) {
				LookupMgr.getPlateManagerLocal().outdatePlatePlanningLocal (jobId, plannedPlate);
				LookupMgr.getPlateManagerLocal().outdatePlatePlanningLocal (jobId, unplannedPlateOriginLink);
				unplannedPlateOriginLink.setPlannedBy(plannedPlate);
			} 
			else {
				// use getTheSamePlatesLocal to find all unplanned plates which are related with unplannedPlateOriginLink
				Collection c = LookupMgr.getPlateStatusRetrieverLocal().getTheSamePlatesLocal(jobId, unplannedPlateOriginLink, true);
				Iterator iter = c.iterator();
				while (iter.hasNext()) {
					Plate linkedUnplannedPlate = (Plate) iter.next();
					Plate matchedPlannedPlate = findPlannedPlateByExample (jobId, plannedPlate, unplannedPlateOriginLink, linkedUnplannedPlate);
					if (matchedPlannedPlate != null) {
						LookupMgr.getPlateManagerLocal().outdatePlatePlanningLocal (jobId, matchedPlannedPlate);
						LookupMgr.getPlateManagerLocal().outdatePlatePlanningLocal (jobId, linkedUnplannedPlate);
						linkedUnplannedPlate.setPlannedBy(matchedPlannedPlate);						
					}					
				}
			}
		} 
		catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to map planning plate with realization plate.", e, getSessionContext());		
		}
	}
	
	/**
	 * Both ids must resolve to plates; the comparison itself is done by PlateLib within a
	 * ServerContext for the job.
	 */
	public boolean arePlatesOfSameSheet (String jobId, String plate1Id, String plate2Id) throws FastTrackException {
		try {
			Plate plate1 = PlateUtil.getLocalHome().findByPrimaryKey(plate1Id);
			Plate plate2 = PlateUtil.getLocalHome().findByPrimaryKey(plate2Id);
			return PlateLib.arePlatesOfSameSheet (new ServerContext(jobId), plate1, plate2);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jobId, "Unable to check plates.", e, getSessionContext());
		}
	}

	/**
	 * An exception while fetching the status retriever is turned into a CreateException carrying
	 * only its message, so the bean instance is not created.
	 */
	public void ejbCreate() throws CreateException {
		try {
			iStatusRetriever = StatusRetrieverService.getService();
		} catch (Exception e) {
			throw new CreateException (e.getMessage());
		}
	}

	/**
	 * The remaining lifecycle callbacks do nothing. The only instance state is the status
	 * retriever reference and the session context.
	 */
	public void ejbPostCreate() throws CreateException {
	}

	public void ejbRemove() {
	}
	public void ejbPassivate() {
	}
	public void ejbActivate() {
	}

	/**
	 * Under EJB rules the container calls this before ejbCreate, so the context is set before any
	 * business method runs.
	 */
	public void setSessionContext(SessionContext sessionCtx) {
		iSessionContext = sessionCtx;
	}
	
	/**
	 * Read by every catch block in this bean to roll back the current transaction.
	 */
	protected SessionContext getSessionContext() {
		return iSessionContext;
	}

}
