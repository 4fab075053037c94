/*
 * Turns a selection of impositions, imposition layers or plates into rip tasks and then into one
 * rip ticket per merged plate group, plus single-plate preview or export tickets. getTask loads
 * the application ticket, finds its imposition and merge sub-tickets, and stores one variant per
 * plate in the task. createTickets later reads those variants back, merges compatible ones and
 * clones the task's ticket once per merged variant. The ticket names used for matching come from
 * the configuration service. That service is only bound in ejbCreate, so every method that reads
 * ticket names needs ejbCreate to have run first.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.CommonLib;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;
import com.dorviza.print.fasttrack.server.lib.FileLib;
import com.dorviza.print.fasttrack.server.lib.PlateLib;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverService;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class RipControllerServiceBean implements SessionBean {
	/**
	 * default constructor
	 */
	public RipControllerServiceBean() {
		// The logger is named after the RipControllerService class, not the bean class, so logging
		// for this bean is configured under that name.
		logger = Logger.getLogger(RipControllerService.class.getName());
	}

	/**
	 * Task name of the imposition sub-ticket, read from the "ImposeTicket" property with a fixed
	 * default; getImp2GrsTicket searches a ticket tree for this name.
	 */
	private String getImpositionTicket() throws Exception {
		return iConfiguration.getPropertyString("ImposeTicket", "batchbrix.imp2grs");
	}

	/**
	 * Task name of the merge sub-ticket, read from "MergeTicket" with "merge" as the default; the
	 * overload taking a ticket searches for this name.
	 */
	private String getMergeTicket() throws Exception {
		return iConfiguration.getPropertyString("MergeTicket", "merge");
	}

	/**
	 * Rip-with-imposition task names from the "RipImposeTickets" property; when the property is
	 * absent or holds an empty Vector, the eight default names below are appended.
	 */
	private Vector getRipImposeTickets() throws Exception {
		Vector lResult = (Vector) iConfiguration.getProperty("RipImposeTickets", new Vector());
		if (lResult.isEmpty()) {
			lResult.addElement("fripfile_u.file_uModel1.imp");
			lResult.addElement("fripfile_s.file_sModel1.imp");
			lResult.addElement("fastripb.megasetter.imp");
			lResult.addElement("flexripbi.bimodel1.imp");
			lResult.addElement("fripfile_pdf_s.imp");
			lResult.addElement("fripfile_pdf_u.imp");
			lResult.addElement("fripfile_ps_s.imp");
			lResult.addElement("fripfile_ps_u.imp");
		}
		return lResult;
	}

	/**
	 * Plain rip task names from "RipTickets", with the same empty-means-defaults rule as
	 * getRipImposeTickets.
	 */
	private Vector getRipTickets() throws Exception {
		Vector lResult = (Vector) iConfiguration.getProperty("RipTickets", new Vector());
		if (lResult.isEmpty()) {
			lResult.addElement("fripfile_u.file_uModel1.grx");
			lResult.addElement("fripfile_s.file_sModel1.grx");
			lResult.addElement("fastripb.megasetter.grx");
			lResult.addElement("flexripbi.bimodel1.grx");
			lResult.addElement("fripfile_pdf_s.grx");
			lResult.addElement("fripfile_pdf_u.grx");
			lResult.addElement("fripfile_ps_s.grx");
			lResult.addElement("fripfile_ps_u.grx");
		}
		return lResult;
	}

	/**
	 * Concatenation of both name lists, plain rip names first; duplicates are kept here and only
	 * collapse when callers put the result in a set.
	 */
	private Vector getAllRipTickets() throws Exception {
		Vector lResult = new Vector();
		lResult.addAll(getRipTickets());
		lResult.addAll(getRipImposeTickets());
		return lResult;
	}

	/*
	 * Interface Controller
	 */
	public Set getControlledTaskNames(String pJID) throws FastTrackException {
		try {
			return new HashSet(getAllRipTickets());
		} catch (Exception ex) {
			throw FastTrackException.createException(pJID, "Unable to retrieve rip task names", ex);
		}
	}

	/**
	 * Builds one TaskCategory per rip-impose name, all bound to this service's home name, so the
	 * client can offer each of those tickets for the selection.
	 */
	private HashSet ripImpose() throws Exception {
		HashSet lResult = new HashSet();
		Iterator lI = getRipImposeTickets().iterator();
		while (lI.hasNext()) {
			lResult.add(new TaskCategory((String) lI.next(),
					"com.dorviza.print.fasttrack.server.session.task.controller/RipControllerService/Home"));
		}
		return lResult;
	}

	/**
	 * The same categories are offered for Imposition, ImpositionLayer and Plate selections; any
	 * other element type falls through to the null return.
	 */
	public Collection getTaskCategories(String pJID, ElementSelection pSelection) throws FastTrackException {
		try {
			ServerContext lContext = new ServerContext(pJID);
			logger.info("Waiting for Async update");
			// Flushes pending asynchronous status updates for the job before answering, so the
			// categories reflect the current job state.
			StatusRetrieverService.getService().flush(pJID);
			logger.info("Async update done");
			if ("Imposition".equals(pSelection.getElementType())) {
				return ripImpose();
			} else if ("ImpositionLayer".equals(pSelection.getElementType())) {
				return ripImpose();
			} else if ("Plate".equals(pSelection.getElementType())) {
				return ripImpose();
			}
		} catch (Exception ex) {
			throw FastTrackException.createException(
					pJID,
					"Unable to retireve imposition proof tasks for ids " + pSelection.getElementIds() + " of type "
							+ pSelection.getElementType(), ex);
		}
		return null;
	}

	/**
	 * Returns the imposition's inks, either from the use case manager or, when pImpFile is true,
	 * straight from the imposition's IMP file.
	 */
	private Set getInks(String pJID, Imposition pImposition, boolean pImpFile) throws Exception {
		if (!pImpFile) {
			return LookupMgr.getUseCaseManagerLocal().retrieveImpositonInksLocal(pJID, pImposition);
		} else {
			if ((pImposition.getTheFileProxy() == null) || (pImposition.getTheFileProxy().getUrl() == null)) {
				throw new FastTrackException(pJID, "Imposition has no IMP file.");
			}
			Set lResult = null;
			BG_TURL lImpositionUrl = new BG_TURL(pImposition.getTheFileProxy().getUrl());

			// The page manager returns a table whose "Inks" entry is a Vector of ink tables; a
			// missing table or key leaves lResult null and ends in an exception below.
			Hashtable lInkInfo = LookupMgr.getPageManagerLocal().askFtdForInkInfo(pJID, lImpositionUrl);
			if ((lInkInfo != null) && lInkInfo.containsKey("Inks")) {
				lResult = new HashSet();
				Vector v = (Vector) lInkInfo.get("Inks");
				Iterator lI = v.iterator();
				// Inks get numbers 0, 1, 2 … in the order the file reports them, so the first ink
				// is number 0.
				int i = 0;
				while (lI.hasNext()) {
					UnifiedInk lUI = new UnifiedInk((Hashtable) lI.next(), true);
					lUI.setInkNumber(new BG_TUInt32(i++));
					lResult.add(lUI);
				}
			}

			// An "Inks" entry holding an empty Vector yields an empty set, not this exception;
			// getCreatePreviewTaskForPlateLocal checks for that case itself.
			if (lResult == null) {
				throw new FastTrackException(pJID, "Imposition " + lImpositionUrl + " has no inks.");
			} else {
				return lResult;
			}
		}
	}

	/**
	 * Updates the IMP files behind the selection before anything reads them; only the OK and
	 * WARNING finish statuses count as success, any other status is turned into an exception
	 * carrying its text.
	 */
	private void syncImpFiles(String pJID, ElementSelection pSelection) throws Exception {
		int lResult = LookupMgr.getPagelistManagerLocal().updateImpFile(pJID, pSelection.getElementType(),
				pSelection.getElementIds());
		logger.debug("Imposition updated with status " + lResult + " ("
				+ LookupMgr.getPagelistManagerLocal().debugUpdateImpFileStatusToString(pJID, lResult) + ")");
		if ((lResult != FastTrackConstants.AUTOIMP_SYNC_FINISHED_OK) && (lResult != FastTrackConstants.AUTOIMP_SYNC_FINISHED_WARNING)) {
			throw new FastTrackException(pJID, "Unable to synchronize imposition -- "
					+ LookupMgr.getPagelistManagerLocal().debugUpdateImpFileStatusToString(pJID, lResult) + ".");
		}
	}

	/**
	 * Collects every ink in pAll whose name and type both equal pInk's; a null pInk gives an empty
	 * Vector.
	 */
	private Vector getInks(Set pAll, UnifiedInk pInk) throws Exception {
		Vector lResult = new Vector();
		if (pInk == null) {
			return lResult;
		}
		Iterator lI = pAll.iterator();
		while (lI.hasNext()) {
			UnifiedInk lInk = (UnifiedInk) lI.next();
			if (FastTrackToolBox.sameObject(lInk.getName(), pInk.getName())
					&& FastTrackToolBox.sameObject(lInk.getType(), pInk.getType())) {
				lResult.add(lInk);
			}
		}
		return lResult;
	}

	/**
	 * Collects the file inks matching pInk, then adds the matches for each ink in pDone other than
	 * pInk itself, and converts the combined list to a single ink table. Example: plate ink Black
	 * with separations in Black and Cyan yields file inks Black plus Cyan.
	 */
	private Vector getInks(Set pAll, UnifiedInk pInk, Set pDone) throws Exception {
		Vector lInks = getInks(pAll, pInk);
		Iterator lI = pDone.iterator();
		while (lI.hasNext()) {
			UnifiedInk lInk = (UnifiedInk) lI.next();
			if (lInk.equals(pInk)) {
				continue;
			}
			lInks.addAll(getInks(pAll, lInk));
		}
		return CommonLib.inks2dict(lInks);
	}

	/**
	 * A ticket can be controlled when a ticket with any plain rip or rip-impose name is found in
	 * its chain.
	 */
	public boolean canControl(String pJID, AT_TTicket pTicket) throws FastTrackException {
		try {
			return FastTrackToolBox.getChainedTicket(pTicket, getAllRipTickets()) != null;
		} catch (Exception ex) {
			throw FastTrackException.createException(pJID, "Unable to check normalization controller", ex);
		}
	}

	/**
	 * Repeatedly folds variants into one another until a full pass merges nothing. Each pass takes
	 * the head variant and tries it against the remaining ones; if tryMerge absorbs it into one of
	 * them it is dropped, otherwise it is kept. Another pass is needed because a grown variant may
	 * now match others. Example: (sheet 1, R, Cyan) and (sheet 1, R, Magenta) become one variant
	 * with both inks.
	 */
	private Vector merge(Vector pVariants) {
		Vector lResult = pVariants;
		boolean lTryMore = false;
		// lTodo is drained with remove(0), so the input Vector passed in is emptied by the first
		// pass.
		do {
			Vector lTodo = lResult;
			lResult = new Vector();
			lTryMore = false;
			while (!lTodo.isEmpty()) {
				Hashtable lNew = (Hashtable) lTodo.remove(0);
				boolean lMerged = false;
				Iterator lJ = lTodo.iterator();
				while (!lMerged && lJ.hasNext()) {
					Hashtable lDone = (Hashtable) lJ.next();
					lMerged = tryMerge(lDone, lNew);
				}
				if (!lMerged) {
					lResult.add(lNew);
				} else {
					lTryMore = true;
				}
			}
		} while (lTryMore);
		return lResult;
	}

	/**
	 * Replaces pDone's value under pKey with the sorted, duplicate-free union of both Vectors.
	 * Example: sheets [3] and [1,3] become [1,3].
	 */
	private void mergeIntVector(Hashtable pDone, Hashtable pNew, String pKey) {
		HashSet lS = new HashSet((Vector) pDone.get(pKey));
		lS.addAll((Vector) pNew.get(pKey));
		Vector lV = new Vector(lS);
		Collections.sort(lV, new FastTrackToolBox.BG_TUInt32Comparator());
		pDone.put(pKey, lV);
	}

	/**
	 * Writes the union of both ink lists into pResult and reports a match only when the second
	 * list added nothing and both lists have the same size. Example: {Cyan} against {Cyan}
	 * matches; {Cyan} against {Magenta} does not and leaves {Cyan, Magenta} in pResult.
	 */
	private boolean matchInks(Vector pFirst, Vector pSecond, Vector pResult) {
		HashSet lA = new HashSet(CommonLib.dict2unified(pFirst, true));
		boolean lChanged = lA.addAll(CommonLib.dict2unified(pSecond, true));
		pResult.clear();
		pResult.addAll(CommonLib.unified2dict(new Vector(lA)));
		return !lChanged && (pSecond.size() == pFirst.size());
	}

	/**
	 * Merges pNew into pDone only when both have the same input file and layer selection and
	 * exactly one of sheet selection, side or inks differs. Variants that differ in none or in two
	 * or more of these stay apart.
	 */
	private boolean tryMerge(Hashtable pDone, Hashtable pNew) {
		if (!pDone.get("Input").equals(pNew.get("Input"))) {
			return false;
		} else if (!pDone.get("LayerSelection").equals(pNew.get("LayerSelection"))) {
			return false;
		} else {
			int lDiffering = 0;
			boolean[] lMatched = new boolean[3];
			lMatched[0] = pDone.get("SheetSelection").equals(pNew.get("SheetSelection"));
			lMatched[1] = pDone.get("RectoVerso").equals(pNew.get("RectoVerso"));
			Vector lInks = new Vector();
			lMatched[2] = matchInks((Vector) pDone.get("InkSelection"), (Vector) pNew.get("InkSelection"), lInks);
			lDiffering = (lMatched[0]?0:1)+(lMatched[1]?0:1)+(lMatched[2]?0:1);
			// Only the single differing field is widened: sheets become the union, sides become
			// "R/V", and inks become the union already computed by matchInks. The plate ids of
			// pNew are always appended.
			if (lDiffering == 1) {
				if (!lMatched[0]) {
					mergeIntVector(pDone, pNew, "SheetSelection");
				}
				if (!lMatched[1]) {
					pDone.put("RectoVerso", "R/V");
				}
				if (!lMatched[2]) {
					pDone.put("InkSelection", lInks);
				}
				((Vector) pDone.get("PlateIds")).addAll((Vector) pNew.get("PlateIds"));
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Builds one variant table per plate, describing what to rip for that plate: input IMP file,
	 * sheet, side, layers and inks, plus its plate id. Book and page selection are fixed to all,
	 * and imposition proofing is off.
	 */
	private Vector getVariantsForPlates(Collection pPlates) throws Exception {
		Vector lVariants = new Vector();
		// Caches each imposition's file inks, so the IMP file is read once per imposition rather
		// than once per plate.
		Hashtable lAllInks = new Hashtable();
		Iterator lI = pPlates.iterator();
		while (lI.hasNext()) {
			Plate lPlate = (Plate) lI.next();
			// A plate realized by another plate is described through the realizing plate.
			if (lPlate.getRealizedBy() != null) {
				lPlate = lPlate.getRealizedBy();
			}
			SheetSide lSheetSide = lPlate.getTheSheetSide();
			Sheet lSheet = lSheetSide.getTheSheet();
			Imposition lImposition = lSheet.getThePrintGroup().getTheImposition();
			Hashtable lVariant = new Hashtable();
			lVariant.put("Input", lImposition.getTheFileProxy().getUrl());
			lVariant.put("BookSelection", "*");
			lVariant.put("PageSelection", "*");
			lVariant.put("ImposeProof", Boolean.FALSE);
			lVariant.put("SheetSelection", FastTrackToolBox.createVector(new BG_TUInt32(lSheet.getSheetIndex())));
			// Side "R" is used only for front sheet sides; every other side value maps to "V".
			lVariant.put("RectoVerso", lSheetSide.getSide() == FastTrackConstants.SHEET_SIDE_FRONT ? "R" : "V");

			Vector lAllFileInks = (Vector) lAllInks.get(lImposition);
			if (lAllFileInks == null) {
				lAllFileInks = FileLib.getFileInks(new BG_TURL(lImposition.getTheFileProxy().getUrl()),
						iConfiguration.getFileServer());
				lAllInks.put(lImposition, lAllFileInks);
			}

			Vector lLayers = new Vector();
			Vector lInks = new Vector();
			// Fills lInks and lLayers for this plate from the cached file inks.
			PlateLib.getPlateInksAndLayers(lPlate, lInks, lLayers, lAllFileInks);
			// AllLayers is true when the plate uses as many layers as the imposition has;
			// createTickets then leaves layers out of the output file name.
			lVariant.put("AllLayers",
					lImposition.getTheImpositionLayer().size() == lLayers.size() ? Boolean.TRUE : Boolean.FALSE);
			lVariant.put("LayerSelection", lLayers);
			lVariant.put("InkSelection", lInks);
			lVariant.put("PlateIds", FastTrackToolBox.createVector(lPlate.getId()));
			lVariants.addElement(lVariant);
		}
		return lVariants;
	}

	/**
	 * Builds a Task for the selection from the application ticket at pDocURL. It returns null
	 * whenever the ticket, its rip root, the imposition sub-ticket or the merge sub-ticket is
	 * missing, and also when the selection resolves to no plates. Creation is done later by
	 * createTickets.
	 */
	public Task getTask(String pJID, ElementSelection pSelection, TaskCategory pCategory, String pDocURL)
			throws FastTrackException {
		try {
			logger.info("Waiting for Async update");
			StatusRetrieverService.getService().flush(pJID);
			logger.info("Async update done");

			AT_TTicket lImpositionTicket;
			AT_TTicket lRootRipTicket = null;
			AT_TTicket lMergeTicket = null;
			AT_TTicket lT = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(pJID, pDocURL);
			if (lT == null) {
				return null;
			}
			lRootRipTicket = FastTrackToolBox.getChainedTicket(lT, getAllRipTickets());
			if (lRootRipTicket == null) {
				return null;
			}
			lImpositionTicket = getImp2GrsTicket(lRootRipTicket);
			if (lImpositionTicket == null) {
				return null;
			}
			lMergeTicket = getMergeTicket(lRootRipTicket);
			if (lMergeTicket == null) {
				return null;
			}
			ServerContext lContext = new ServerContext(pJID);
			Collection lPlates = null;
			if ("Imposition".equals(pSelection.getElementType())) {
				lPlates = PlateLib.getPlatesInImpositions(lContext, pSelection.getElementsOfType("Imposition"));
			} else if ("ImpositionLayer".equals(pSelection.getElementType())) {
				lPlates = PlateLib.getPlatesInLayers(lContext, pSelection.getElementsOfType("ImpositionLayer"));
			} else if ("Plate".equals(pSelection.getElementType())) {
				lPlates = EntityConvertorLib.loadEntitiesLocal(lContext, "Plate", pSelection
						.getElementsOfType("Plate"));
			} else {
				logger.trace("incompatible selection on input: " + pSelection.getElementType());
			}
			// An unsupported element type also ends here, because lPlates stays null.
			if ((lPlates == null) || (lPlates.isEmpty())) {
				logger.trace("selection is not ready for ripping");
				return null;
			}
			// IMP files are synchronised before variants are built, because getVariantsForPlates
			// reads inks from those files.
			syncImpFiles(pJID, pSelection);
			Vector lVariants = getVariantsForPlates(lPlates);
			logger.trace("variants:" + FastTrackToolBox.toString(lVariants));
			Vector lInputs = new Vector();
			// One input URL per variant, so an imposition with several selected plates appears
			// several times.
			for (Iterator lI = lVariants.iterator(); lI.hasNext();) {
				Hashtable lVariant = (Hashtable) lI.next();
				lInputs.addElement(new BG_TURL((String) lVariant.get("Input")));
			}

			boolean lAllLayers = false;
			boolean lHasLayer1 = false;
			boolean lHasLayers = false;
			// Reads the layer selection of the ticket's imposition step. "*" means all layers,
			// including layer 1. A Vector containing 0 sets the layer-0 flag, and one containing 1
			// sets the layer-1 flag. createTickets later prepends those layers to every variant's
			// own layers.
			if (lImpositionTicket.Parameters().get("LayerSelection") != null) {
				Object lLayerSelection = lImpositionTicket.Parameters().get("LayerSelection");
				if ("*".equals(lLayerSelection)) {
					lAllLayers = true;
					lHasLayer1 = true;
				}
				if (lLayerSelection instanceof Vector) {
					lHasLayers = true;
					if (((Vector) lLayerSelection).contains(new BG_TUInt32(0))) {
						lAllLayers = true;
					}
					if (((Vector) lLayerSelection).contains(new BG_TUInt32(1))) {
						lHasLayer1 = true;
					}
				}
			}

			Hashtable lTask = new Hashtable();
			if (lHasLayer1) {
				lTask.put("HasLayer1", Boolean.TRUE);
			}
			if (lAllLayers) {
				lTask.put("HasLayer0", Boolean.TRUE);
			}
			if (lInputs.size() == 1) {
				lInputs.add(lInputs.firstElement()); // make sure we don't use
														// the single file
														// routine ...
			}

			// At task level the merge step is set to all inks; createTickets replaces this with
			// each variant's own inks.
			lMergeTicket.Parameters().remove("InkSelection");
			lMergeTicket.Parameters().put("AllInks", Boolean.TRUE);
			lMergeTicket.Parameters().put("AllInksSelected", Boolean.TRUE);
			lTask.put("Variants", lVariants);
			// An explicit layer list without layer 0 turns off the trimbox question in the
			// imposition step.
			if (!lAllLayers && lHasLayers) {
				lImpositionTicket.Parameters().put("AskWhenTrimboxesOn", Boolean.FALSE);
			}
			logger.trace("ImpTicket:" + FastTrackToolBox.toString(lImpositionTicket));
			logger.trace("MergeTicket:" + FastTrackToolBox.toString(lMergeTicket));

			return new Task(lInputs, lT,
					"com.dorviza.print.fasttrack.server.session.task.controller/RipControllerService/Home", lTask);

		} catch (Exception ex) {
			throw FastTrackException.createException(pJID, "Unable to create imposition rip task for ticket '"
					+ pDocURL + "'", ex);
		}
	}

	/**
	 * Depth-first search of the ticket and its sequence children for the first ticket named like
	 * the imposition ticket; null when none is found.
	 */
	private AT_TTicket getImp2GrsTicket(AT_TTicket pT) throws Exception {
		if (pT.TaskName().equals(getImpositionTicket())) {
			return pT;
		}
		if (pT.IsSequence()) {
			for (Iterator lI = pT.SequenceTickets().iterator(); lI.hasNext();) {
				AT_TTicket lResult = getImp2GrsTicket((AT_TTicket) lI.next());
				if (lResult != null) {
					return lResult;
				}
			}
		}
		return null;
	}

	/**
	 * Same depth-first search as getImp2GrsTicket, but for the merge ticket name.
	 */
	private AT_TTicket getMergeTicket(AT_TTicket pT) throws Exception {
		if (pT.TaskName().equals(getMergeTicket())) {
			return pT;
		}
		if (pT.IsSequence()) {
			for (Iterator lI = pT.SequenceTickets().iterator(); lI.hasNext();) {
				AT_TTicket lResult = getMergeTicket((AT_TTicket) lI.next());
				if (lResult != null) {
					return lResult;
				}
			}
		}
		return null;
	}

	/**
	 * Copies a key only when the source has it, so an absent key leaves the target's existing
	 * value in place.
	 */
	private void copyKey(Hashtable pTo, Hashtable pFrom, String pKey) {
		if (pFrom.containsKey(pKey)) {
			pTo.put(pKey, pFrom.get(pKey));
		}
	}

	/**
	 * Turns a Task built by getTask into one "Rip" FastTrackTicket per merged variant. The merge
	 * parameters of the task's template ticket decide preset inks and whether default output path
	 * and file name are written. Each created ticket gets its own input, sheet, side, layers, inks
	 * and plate list.
	 */
	public Collection createTickets(String pJID, Task pTask) throws FastTrackException {
		try {
			AT_TTicket lRootRipTicket = FastTrackToolBox.getChainedTicket(pTask.getTicket(), getRipImposeTickets());
			if (lRootRipTicket == null) {
				lRootRipTicket = pTask.getTicket();
			}
			// This assumes the template ticket contains a merge step; the result would be null
			// otherwise.
			Hashtable lMergePars = getMergeTicket(lRootRipTicket).Parameters();

			Vector lVariants = (Vector) pTask.getVariant().get("Variants");
			logger.trace("variants (unmerged):" + FastTrackToolBox.toString(lVariants));
			// The template's inputs are reset to one URL per variant, in variant order.
			pTask.getTicket().Inputs().clear();
			for (Iterator lI = lVariants.iterator(); lI.hasNext();) {
				Hashtable lV = (Hashtable) lI.next();
				pTask.getTicket().Inputs().add(new BG_TURL((String) lV.get("Input")));
			}
			// fix variant preset inks
			Object lPresetInks = lMergePars.get("InkSelection");
			if ((lPresetInks != null) && (lPresetInks.getClass() == Vector.class)) {
				Vector lInks = CommonLib.dict2unified((Vector) lPresetInks, true);
				for (Iterator lI = lVariants.iterator(); lI.hasNext();) {
					Hashtable lV = (Hashtable) lI.next();
					Vector lVars = (Vector) lV.get("InkSelection");
					assert (lVars.size() == 1); // We're in unmerge mode, so
												// there should be just one
												// here.
					int lIdx = lInks.indexOf(CommonLib.dict2unified(lVars, true).firstElement());
					if (lIdx >= 0) {
						lVars.set(0, CommonLib.inks2dict((Vector) lInks.get(lIdx)));
					} else {
						// this variant does not fit
						lI.remove();
					}
				}
			}

			// Merging happens only after the preset ink groups are applied, so plates whose inks
			// fall into the same preset group can merge.
			lVariants = merge(lVariants);
			logger.trace("variants (merged):" + FastTrackToolBox.toString(lVariants));
			boolean lWriteLayer0 = pTask.getVariant().containsKey("HasLayer0");
			boolean lWriteLayer1 = pTask.getVariant().containsKey("HasLayer1");
			logger.trace("Has Layer 0: " + lWriteLayer0);
			logger.trace("Has Layer 1: " + lWriteLayer1);

			Vector lResult = new Vector();
			Iterator lI = lVariants.iterator();
			while (lI.hasNext()) {
				Hashtable lV = (Hashtable) lI.next();
				AT_TTicket lT = pTask.createTicket();
				FastTrackTicket lFT = new FastTrackTicket("Rip");
				lFT.setTicket(lT);
				// Sub-tickets are looked up again in the fresh copy, so edits below change only
				// that copy.
				lRootRipTicket = FastTrackToolBox.getChainedTicket(lT, getRipImposeTickets());
				if (lRootRipTicket == null) {
					lRootRipTicket = lFT.getTicket();
				}
				AT_TTicket lImpositionTicket = getImp2GrsTicket(lRootRipTicket);
				AT_TTicket lMergeTicket = getMergeTicket(lRootRipTicket);

				// Defaults are written only when the template's merge step has no output path or
				// file name, or has an empty one.
				if (!lMergePars.containsKey("OutputPath") || "".equals(lMergePars.get("OutputPath"))) {
					lMergeTicket.Parameters().put("OutputPath", "<joburl/>/Rip");
				}
				if (!lMergePars.containsKey("FileName") || "".equals(lMergePars.get("FileName"))) {
					// The default file name adds the sheet selection, the side and, unless the
					// variant covers all layers, the layer selection.
					lMergeTicket
							.Parameters()
							.put(
									"FileName",
									"< file/>"
											+ FastTrackToolBox.selectionToString("_s", lV.get("SheetSelection"))
											+ FastTrackToolBox.sideSelectionToString("_", lV.get("RectoVerso"))
											+ (Boolean.TRUE.equals(lV.get("AllLayers")) ? ""
													: FastTrackToolBox.selectionToString("_l", lV.get("LayerSelection"))));
				}

				lFT.getTicket().SetInputs(FastTrackToolBox.createVector(new BG_TURL((String) lV.get("Input"))));
				copyKey(lImpositionTicket.Parameters(), lV, "SheetSelection");
				copyKey(lImpositionTicket.Parameters(), lV, "RectoVerso");

				// The variant's layer list is cloned before layer 1 and then layer 0 are put in
				// front. Example: layers [4] with both flags become [0,1,4].
				Vector lLayerSelection = (Vector) ((Vector) lV.get("LayerSelection")).clone();
				if (lWriteLayer1) {
					lLayerSelection.insertElementAt(new BG_TUInt32(1), 0);
				}
				if (lWriteLayer0) {
					lLayerSelection.insertElementAt(new BG_TUInt32(0), 0);
				}
				lImpositionTicket.Parameters().put("LayerSelection", lLayerSelection);

				copyKey(lMergeTicket.Parameters(), lV, "InkSelection");
				// Per-ticket inks replace the all-inks setting that getTask put on the merge step.
				lMergeTicket.Parameters().put("AllInks", Boolean.FALSE);
				lMergeTicket.Parameters().put("AllInksSelected", Boolean.FALSE);

				// set plate ids ...
				Vector lPlateIds = new Vector();
				Vector lInfos = new Vector();
				Iterator lJ = ((Vector) lV.get("PlateIds")).iterator();
				while (lJ.hasNext()) {
					// A planned plate (or the plate itself when it has no planner) gets a
					// generated pid if it has none, so every plate info row carries a pid.
					Plate lPlate = PlateUtil.getLocalHome().findByPrimaryKey((String) lJ.next());
					Plate lPlanned = lPlate.getPlannedBy() == null ? lPlate : lPlate.getPlannedBy();
					if (lPlanned.getPid() == null) {
						lPlanned.setPid(LookupMgr.getPlateManagerLocal().generatePlatePid(pJID));
					}
					lPlateIds.addElement(lPlate.getId());

					SheetSide lSS = lPlate.getTheSheetSide();
					Vector lInfo = new Vector();
					lInfo.addElement(lPlate.getId());
					lInfo.addElement(lPlanned.getPid());
					lInfo.addElement(new BG_TUInt32(lSS.getTheSheet().getSheetIndex()));
					lInfo.addElement(lSS.getSide() == FastTrackConstants.SHEET_SIDE_FRONT ? "R" : "V");
					lInfo.addElement(lPlate.getTheInk().getType());
					lInfo.addElement(lPlate.getTheInk().getName());
					lInfos.addElement(lInfo);
				}
				lFT.addElements("Plate", lPlateIds);
				lImpositionTicket.Parameters().put("FastTrack.Plates", lInfos); // plate id, pid, sheet, side, ink

				// The same display generation value, 2, is set here and in
				// getCreatePreviewTaskForPlateLocal.
				lImpositionTicket.Parameters().put("GenerateDisplay", new BG_TUInt32(2));
				lRootRipTicket.Parameters().put("FastTrack.PlateIds", lPlateIds);
				LookupMgr.getTaskRetrieverLocal().fillDeviceAndConfiguration(pJID, lFT.getTicket());
				lResult.addElement(lFT);
			}
			return lResult;
		} catch (Exception ex) {
			throw FastTrackException.createException(pJID, "Unable to create tickets for task " + pTask, ex);
		}
	}

	private String changeJob(String pURL, String pJID) {
		if ((pURL == null) || (pURL.length() == 0)) {
			return null;
		}
		if (!pURL.startsWith("jft://")) {
			return pURL;
		}
		return "jft://" + pJID + "/" + pURL.substring(pURL.indexOf('/', "jft://".length()) + 1);
	}

	/**
	 * Builds a preview ("Task", pOnlySeps true) or plate export ("Rip") ticket for one plate. It
	 * returns either the FastTrackTicket or an Integer status code naming why no ticket could be
	 * made. Any Throwable is logged to the job's log when a job id is known and yields the FAILED
	 * code.
	 */
	public Object getCreatePreviewTaskForPlateLocal(String pJID, Plate pPlate, boolean pOnlySeps)
			throws FastTrackException {
		try {
			Vector lIds = new Vector();
			lIds.add(pPlate.getId());
			// IMP files are synchronised before the plate's content is checked.
			syncImpFiles(pJID, new ElementSelection(pJID, lIds, "Plate"));

			if (pPlate.getRealizedBy() != null) {
				pPlate = pPlate.getRealizedBy();
			}

			if (pPlate.getTheSeparation().isEmpty()) {
				return new Integer(FastTrackConstants.CREATE_PLATE_PREVIEW_NO_CONTENT);
			}

			if (pPlate.getTheInk() == null) {
				return new Integer(FastTrackConstants.CREATE_PLATE_PREVIEW_NO_INK);
			}

			SheetSide lSide = pPlate.getTheSheetSide();
			Sheet lSheet = lSide.getTheSheet();
			Imposition lImposition = lSheet.getThePrintGroup().getTheImposition();
			FileProxy lFile = lImposition.getTheFileProxy();
			if (lFile == null || lFile.getUrl() == null) {
				return new Integer(FastTrackConstants.CREATE_PLATE_PREVIEW_NO_IMP_FILE);
			}
			BG_TURL lImpositionURL = new BG_TURL(lFile.getUrl());
			// Without a job id, the job is looked up from the imposition URL; its id is read from
			// the third element of the job server's answer.
			if (pJID == null) {
				java.util.Vector lInfo = iConfiguration.getJobServer().InsideJob(lImpositionURL, true);
				if ((lInfo != null) && (lInfo.size() > 2)) {
					pJID = (String) lInfo.elementAt(2);
				}
				if (pJID == null) {
					return new Integer(FastTrackConstants.CREATE_PLATE_PREVIEW_NO_JOB);
				}
			}
			// The ticket URL comes from a job parameter, rewritten to this job by changeJob.
			// Lookup falls back first to the imposition ticket's Default in this job, then to the
			// job-less Default; if both are missing, the NO_TICKET code is returned.
			String lURL = changeJob(LookupMgr.getJobParameterManagerLocal().getJobParameter(pJID,
					pOnlySeps ? "Plate.CreatePreviewTicket" : "Plate.ExportPlateTicket"), pJID);
			AT_TTicket lPreviewTicket = null;
			if (lURL != null) {
				lPreviewTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(pJID, lURL);
			} else {
				lPreviewTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(pJID,
						"jft://" + pJID + "/" + getImpositionTicket() + "/Default");
			}
			if (lPreviewTicket == null) {
				logger.trace("Unable to load ticket '"
						+ (lURL != null ? lURL : "jft://" + pJID + "/" + getImpositionTicket() + "/Default")
						+ "', trying the default one ...");
				lPreviewTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(pJID,
						getImpositionTicket() + "/Default");
				if (lPreviewTicket == null) {
					logger.warn("Unable to retrieve ticket '" + getImpositionTicket() + "/Default" + "'");
					return new Integer(FastTrackConstants.CREATE_PLATE_PREVIEW_NO_TICKET);
				}
			}

			FastTrackTicket lFTTicket = new FastTrackTicket(pOnlySeps ? "Task" : "Rip");
			// The loaded ticket is copied before inputs and parameters are changed.
			lFTTicket.setTicket(new AT_TTicket(lPreviewTicket, true));
			lFTTicket.getTicket().Inputs().clear();
			lFTTicket.getTicket().Inputs().addElement(lImpositionURL);
			lFTTicket.getTicket().SetJID(pJID);
			lFTTicket.addElement("Plate", pPlate.getId());
			lFTTicket.getTicket().Parameters().put("FastTrack.CreatePlatePreview", pPlate.getId());
			Vector lIDs = new Vector();
			lIDs.add(pPlate.getId());
			lFTTicket.getTicket().Parameters().put("FastTrack.PlateIds", lIDs);
			AT_TTicket lImpositionTicket = getImp2GrsTicket(lFTTicket.getTicket());

			// add the seps layers
			Vector lLayers = new Vector();
			if (pOnlySeps) {
				lLayers.add(new BG_TUInt32(0));
			}
			lLayers.add(new BG_TUInt32(1));
			for (Iterator lE = pPlate.getTheSeparation().iterator(); lE.hasNext();) {
				Separation lSeparation = (Separation) lE.next();
				if (lSeparation.getTheImpositionLayer() == null) {
					continue;
				}
				BG_TUInt32 lN = new BG_TUInt32(lSeparation.getTheImpositionLayer().getLayerIndex() + 2);
				if (!lLayers.contains(lN)) {
					lLayers.add(lN);
				}
			}
			lImpositionTicket.Parameters().put("LayerSelection", lLayers);

			// Defines sheet selection !!
			Vector lSheets = new Vector(1);
			lSheets.add(new BG_TUInt32(lSheet.getSheetIndex()));
			lImpositionTicket.Parameters().put("SheetSelection", lSheets);
			// RectoVerso here becomes "" for a side that is neither front nor back, while the
			// plate info row below still uses "V" for it.
			lImpositionTicket.Parameters().put("RectoVerso",
					lSide.getSide() == FastTrackConstants.SHEET_SIDE_FRONT ? "R" : (lSide.getSide() == FastTrackConstants.SHEET_SIDE_BACK ? "V" : ""));
			lImpositionTicket.Parameters().put("PageSelection", "*");
			lImpositionTicket.Parameters().put("BookSelection", "*");
			lImpositionTicket.Parameters().put("ImposeProof", Boolean.FALSE);
			lImpositionTicket.Parameters().put("ContinueWhenMissing", pOnlySeps ? Boolean.TRUE : Boolean.FALSE);
			lImpositionTicket.Parameters().put("GenerateDisplay", new BG_TUInt32(2));

			Vector lInfos = new Vector();
			Plate lPlanned = pPlate.getPlannedBy() == null ? pPlate : pPlate.getPlannedBy();
			if (lPlanned.getPid() == null) {
				lPlanned.setPid(LookupMgr.getPlateManagerLocal().generatePlatePid(pJID));
			}
			lInfos.addElement(pPlate.getId());
			lInfos.addElement(lPlanned.getPid());
			lInfos.addElement(new BG_TUInt32(lSheet.getSheetIndex()));
			lInfos.addElement(lSide.getSide() == FastTrackConstants.SHEET_SIDE_FRONT ? "R" : "V");
			lInfos.addElement(pPlate.getTheInk().getType());
			lInfos.addElement(pPlate.getTheInk().getName());
			Vector lInfos2 = new Vector(1);
			lInfos2.addElement(lInfos);
			// Plate info rows have the layout plate id, pid, sheet index, side, ink type, ink
			// name, the same as in createTickets.
			lImpositionTicket.Parameters().put("FastTrack.Plates", lInfos2); // plate id, pid, sheet, side, ink

			// Inks are set only when the ticket has a merge step. The effective inks are the
			// IMP-file inks matching the plate's ink and its separations' inks, passed as one ink
			// group.
			AT_TTicket lMergeTicket = getMergeTicket(lFTTicket.getTicket());
			if (lMergeTicket != null) {
				// choose effective inks
				Set lIS = getInks(pJID, lImposition, true);
				if (lIS.isEmpty()) {
					throw new FastTrackException(pJID, "Imposition has no inks.");
				}
				if (pPlate.getRealizedBy() != null) {
					pPlate = pPlate.getRealizedBy();
				}
				Set lAll = new HashSet();
				Iterator lI = pPlate.getTheSeparation().iterator();
				while (lI.hasNext()) {
					Separation lS = (Separation) lI.next();
					lAll.add(new UnifiedInk(lS.getTheInk()));
				}
				UnifiedInk lInk = new UnifiedInk(pPlate.getTheInk());
				Vector lInks = new Vector();
				lInks.addElement(getInks(lIS, lInk, lAll));
				lMergeTicket.Parameters().put("InkSelection", lInks);
				lMergeTicket.Parameters().put("AllInks", Boolean.FALSE);
				lMergeTicket.Parameters().put("AllInksSelected", Boolean.FALSE);
			}

			// Output names use the planned plate's pid, which is generated above when missing.
			lFTTicket.getTicket().SetOutputBaseName((pOnlySeps ? "preview_" : "plate_") + lPlanned.getPid());
			lFTTicket.getTicket().SetOutputName((pOnlySeps ? "preview_" : "plate_") + lPlanned.getPid());
			return lFTTicket;
		} catch (Throwable ex) {
			if (pJID != null) {
				Logger.getLogger(JobLogEvent.getLoggerName(pJID)).error("Unable to retrieve create plate preview task ",
						ex);
			}
		}
		return new Integer(FastTrackConstants.CREATE_PLATE_PREVIEW_FAILED);
	}

	/**
	 * Named after the service interface class; set in the constructor.
	 */
	protected Logger logger;
	/**
	 * Bound in ejbCreate; every configuration lookup in this bean depends on it.
	 */
	private ConfigurationServiceMBean iConfiguration = null;

	/**
	 * A failure to obtain the configuration service aborts bean creation with a CreateException.
	 */
	public void ejbCreate() throws javax.ejb.CreateException {
		try {
			iConfiguration = ConfigurationService.getService();
		} catch (Exception ex) {
			throw new CreateException(ex.getMessage());
		}
	} // ejbCreate

	public void ejbPostCreate() throws javax.ejb.CreateException {
	} // ejbPostCreate

	public void ejbRemove() {
	} // ejbRemove

	public void ejbPassivate() {
	} // ejbPassivate

	public void ejbActivate() {
	} // ejbActivate

	/**
	 * Kept for subclasses through getSessionContext; no method shown here reads it.
	 */
	protected SessionContext iSessionContext = null;

	public void setSessionContext(SessionContext context) {
		iSessionContext = context;
	} // setSessionContext

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}

}
