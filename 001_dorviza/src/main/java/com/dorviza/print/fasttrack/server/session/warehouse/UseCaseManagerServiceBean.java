/*
 * Serves as a session EJB for a print job's use case, the job's inks and how separations map onto
 * plates. Most methods build a ServerContext from the job id and delegate to UseCaseLib or
 * UseCaseManager. Any exception becomes a FastTrackException through rollbackAndCreateException,
 * which is given the job id, a message and this bean's session context. Overloads that take String
 * ids look up the entities by primary key and forward to the matching Local variants that take
 * entity objects. Delivered-separation updates can also be queued through the status retriever,
 * whose callback element later calls back into a fresh instance of this bean.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.InkUtil;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SeparationUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSideUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.UseCaseLib;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverService;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverServiceMBean;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class UseCaseManagerServiceBean implements SessionBean {

	/**
	 * The queued callback element logs under this same UseCaseManagerService name through its own
	 * logger.
	 */
	protected Logger logger = Logger
			.getLogger(UseCaseManagerService.class.getName());
	/**
	 * Set only in ejbCreate and used only by updateDeliveredSeparationsAsyncLocal, so it stays
	 * null until the container has created the bean.
	 */
	private StatusRetrieverServiceMBean iStatusRetriever = null;

	/**
	 * Stored by the container through setSessionContext and handed to every
	 * rollbackAndCreateException call in this bean.
	 */
	protected SessionContext iSessionContext = null;

	/*
	 * Session EJB methods
	 */

	public Set getDefaultJobInks(String iJobId) throws FastTrackException {
		// The context is built inside the try, so a failure while constructing it is wrapped like
		// any failure inside UseCaseLib.
		ServerContext anEnv = null;

		try {
			anEnv = new ServerContext(iJobId);
			return UseCaseLib.getDefaultJobInks(anEnv);
		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to retrieve default job inks.", anExc,
					getSessionContext());
		}
	}

	public Set retrieveJobInks(String iJobId) throws FastTrackException {
		ServerContext anEnv = null;

		try {

			anEnv = new ServerContext(iJobId);

			return UseCaseLib.retrieveJobInks(anEnv);

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to retrieve job inks.", anExc, getSessionContext());
		}
	}

	public boolean canApplyUseCase(String iJobId) throws FastTrackException {
		ServerContext anEnv = null;
		try {
			anEnv = new ServerContext(iJobId);
			return UseCaseLib.canApplyUseCase(anEnv);
		} catch (Exception anExc) {

			throw FastTrackException
					.rollbackAndCreateException(iJobId,
							"Unable to check whether a use case can be applied.",
							anExc, getSessionContext());
		}

	}

	/**
	 * Takes an already loaded Imposition entity, so it is meant for in-process callers; String-id
	 * callers go through the public overloads.
	 */
	public Set getJobInksLocal(String iJobId, Imposition iImposition)
			throws FastTrackException {
		ServerContext anEnv = null;

		try {
			anEnv = new ServerContext(iJobId);
			return UseCaseLib.getJobInks(anEnv, iImposition);
		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to retrieve job inks.", anExc, getSessionContext());
		}
	}

	public Set retrieveFlatInksLocal(String iJobId, SheetSide iSheetSide,
			ImpositionLayer iLayer) throws FastTrackException {

		try {

			// Selects the pages that sit on this sheet side and belong to this imposition layer;
			// merging their inks is left to retrievePageInksLocal.
			Collection aPageList = PageUtil.getLocalHome()
					.findBySheetSideIdImpositionLayerId(iSheetSide.getId(),
							iLayer.getId());
			return this.retrievePageInksLocal(iJobId, aPageList);

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to retrieve flat inks.", anExc, getSessionContext());
		}
	}

	/**
	 * Unlike most methods here it throws raw exceptions, and callers such as retrieveFlatInksLocal
	 * and retrieveImpositonInksLocal do the wrapping. It returns a set of UnifiedInk objects
	 * alongside a parallel set of their simpleHashCode values, which is used to detect inks not
	 * seen before.
	 */
	public HashSet retrievePageInksLocal(String iJobId, Collection iPageList)
			throws Exception {

		HashSet aUnifiedInkSet = new HashSet();
		HashSet anFileUnifiedInkSet = new HashSet();
		HashSet aFileKeySet = new HashSet();
		HashSet aUnifiedInkHashSet = new HashSet();
		HashSet anfileUnifiedInkHashSet = new HashSet();

		// An empty page list returns an empty set without touching any file.
		if (iPageList.isEmpty()) {
			return aUnifiedInkSet;
		}

		// Holds the primary keys of normalized files whose own inks were already merged for a page
		// without inks, so later such pages of the same file are skipped.
		HashSet alreadyBuiltFileKeys = new HashSet();

		for (Iterator it = iPageList.iterator(); it.hasNext();) {
			Page aPage = (Page) it.next();
			NormalizedFile aNormalizedFile = aPage.getTheNormalizedFile();
			// Pages with no normalized file add no inks.
			if (aNormalizedFile == null) {
				continue;
			}
			// Example: two pages of file F, neither with its own inks, and F holding Cyan and
			// Black; the first page adds Cyan and Black and records F, and the second page stops
			// here.
			if (aPage.getTheInk().isEmpty()
					&& alreadyBuiltFileKeys.contains(aNormalizedFile.getPrimaryKey())) {
				continue;
			}
			Collection anInkCollection = aPage.getTheInk();
			// A page's own inks take precedence, and the file's inks are used only when the page
			// has none.
			if (anInkCollection.isEmpty()) {
				anInkCollection = aNormalizedFile.getTheInk();
			}
			for (Iterator itInk = anInkCollection.iterator(); itInk.hasNext();) {
				Ink anInk = (Ink) itInk.next();
				UnifiedInk aUnifiedInk = new UnifiedInk(anInk);
				anFileUnifiedInkSet.add(aUnifiedInk);
				anfileUnifiedInkHashSet.add(aUnifiedInk.simpleHashCode());

			}
			// A file flagged with used inks is trusted as it stands, and only an unflagged file is
			// checked for unseen inks.
			if (aNormalizedFile.getUsedInks() != null
					&& aNormalizedFile.getUsedInks()) {
				// do nothing
			} else {
				// If every simple hash of this file's inks is already among the collected hashes,
				// nothing new would be added and the table is left alone.
				if (aUnifiedInkHashSet.containsAll(anfileUnifiedInkHashSet)) {
					// do nothing
				} else {
					// reset the file ink sets
					anFileUnifiedInkSet = new HashSet();
					// The per-file sets carry over between pages and are only cleared on this
					// branch; they are unioned into the result sets at the end of each page either
					// way.
					anfileUnifiedInkHashSet = new HashSet();
					// update usedinktable
					PageManagerServiceUtil
							.getLocalHome()
							.create()
							.updateUsedInkTable(iJobId,
									aNormalizedFile.getId());
					// The inks are read again after updateUsedInkTable, so any change that update
					// makes to the page or file inks is picked up.
					anInkCollection = aPage.getTheInk();
					if (anInkCollection.isEmpty()) {
						anInkCollection = aNormalizedFile.getTheInk();
					}
					for (Iterator itInk = anInkCollection.iterator(); itInk
							.hasNext();) {
						Ink anInk = (Ink) itInk.next();
						UnifiedInk aUnifiedInk = new UnifiedInk(anInk);
						anFileUnifiedInkSet.add(aUnifiedInk);
						anfileUnifiedInkHashSet.add(aUnifiedInk
								.simpleHashCode());

					}
				}
			}
			// A file is recorded only when its inks were the fallback actually used, meaning the
			// page had none and the file had some.
			if (aPage.getTheInk().isEmpty()
					&& !aNormalizedFile.getTheInk().isEmpty())
			{
				alreadyBuiltFileKeys.add(aNormalizedFile.getPrimaryKey());
			}
			aUnifiedInkSet.addAll(anFileUnifiedInkSet);
			aUnifiedInkHashSet.addAll(anfileUnifiedInkHashSet);
		}

		return aUnifiedInkSet;
	}

	public Set retrieveImpositonInksLocal(String iJobId, Imposition iImposition)
			throws FastTrackException {

		try {

			// Expands the imposition into its pages through the entity convertor, then merges
			// their inks with retrievePageInksLocal.
			Collection aPageList = LookupMgr.getEntityConvertorLocal()
					.convertLocal(iJobId, iImposition, "Imposition", "Page",
							null);
			return this.retrievePageInksLocal(iJobId, aPageList);

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to retrieve imposition inks.", anExc,
					getSessionContext());
		}
	}

	public int getUseCase(String iJobId) throws FastTrackException {

		ServerContext anEnv = null;

		try {
			anEnv = new ServerContext(iJobId);
			return UseCaseLib.getUseCase(anEnv);

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to retrieve the use case.", anExc,
					getSessionContext());
		}
	}

	public int getUseCaseLocal(String iJobId, Imposition iImposition)
			throws FastTrackException {

		ServerContext anEnv = null;

		try {
			anEnv = new ServerContext(iJobId);
			return UseCaseLib.getUseCase(anEnv, iImposition);

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to retrieve the use case.", anExc,
					getSessionContext());
		}
	}

	public int getUseCase(String iJobId, String iImposition)
			throws FastTrackException {

		// The -1 is never returned, because both branches either assign a use case or throw.
		int anUseCase = -1;

		try {

			// A null imposition id asks for the job-level use case, and otherwise the imposition
			// is loaded by primary key and its own use case is returned.
			if (iImposition == null)
				anUseCase = getUseCase(iJobId);
			else
				anUseCase = getUseCaseLocal(
						iJobId,
						ImpositionUtil.getLocalHome().findByPrimaryKey(
								iImposition));

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to retrieve the use case.", anExc,
					getSessionContext());
		}

		return anUseCase;
	}

	public UnifiedInk getVariantInk(String iJobId) throws FastTrackException {

		ServerContext anEnv = null;

		try {
			anEnv = new ServerContext(iJobId);

			// A null job id skips the parameter lookup and yields the same default K process ink
			// as a job with no stored variant ink.
			if (iJobId == null)
				return new UnifiedInk("K", "process", "", 150, 45,
						"Transparent", UseCaseLib.getInkPreview(anEnv, "K",
								"process"));

			else {
				// Reads back the two parameters written by setUseCase.
				String lName = LookupMgr.getJobParameterManagerLocal()
						.getJobParameter(iJobId, "VariantInk.Name");
				String lType = LookupMgr.getJobParameterManagerLocal()
						.getJobParameter(iJobId, "VariantInk.Type");
				// Both name and type must be present, and a missing one of either falls back to
				// the default ink.
				if (lName != null && lType != null) {
					// A stored variant ink gets 0 for the two numeric fields that the default sets
					// to 150 and 45.
					UnifiedInk aUnifiedInk = new UnifiedInk(lName, lType, "", 0, 0, "Transparent",
							UseCaseLib.getInkPreview(anEnv, lName, lType));
					return aUnifiedInk;
					
				} else {
					return new UnifiedInk("K", "process", "", 150, 45, "Transparent",
							UseCaseLib.getInkPreview(anEnv, "K", "process"));
				}

			}

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to retrieve the variant ink.", anExc,
					getSessionContext());
		}
	}

	/**
	 * Persists the use case and the variant ink's name and type as three job parameters. A null
	 * ink passes null for both, and getVariantInk(String) then returns the default ink whenever
	 * either reads back as null. The copy onto existing impositions runs only after the parameters
	 * are set, inside the same try, so its failure is wrapped like theirs.
	 */
	public void setUseCase(String iJobId, int iUseCase, UnifiedInk iInk,
			boolean iCopyToExistingImps) throws FastTrackException {

		try {
			LookupMgr.getJobParameterManagerLocal().setJobParameter(iJobId,
					"UseCase", String.valueOf(iUseCase));
			LookupMgr.getJobParameterManagerLocal().setJobParameter(iJobId,
					"VariantInk.Name", iInk == null ? null : iInk.getName());
			LookupMgr.getJobParameterManagerLocal().setJobParameter(iJobId,
					"VariantInk.Type", iInk == null ? null : iInk.getType());

			if (iCopyToExistingImps)
				UseCaseManager.applyOnExistingImps(iJobId, iUseCase, iInk);

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to store the use case.", anExc,
					getSessionContext());
		}
	}

	public void applyOnExistingImps(String iJobId, int iUseCase, UnifiedInk iInk)
			throws FastTrackException {

		try {

			UseCaseManager.applyOnExistingImps(iJobId, iUseCase, iInk);

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to apply use case.", anExc, getSessionContext());
		}
	}


	public UnifiedInk getVariantInkLocal(String iJobId, Imposition iImposition)
			throws FastTrackException {
		ServerContext anEnv = null;

		try {

			anEnv = new ServerContext(iJobId);
			return UseCaseLib.getVariantInk(anEnv, iImposition);

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to retrieve the variant ink.", anExc,
					getSessionContext());
		}
	}

	public UnifiedInk getVariantInk(String iJobId, String iImposition)
			throws FastTrackException {

		UnifiedInk anInk = null;

		try {

			// Same dispatch as getUseCase(String, String): a null imposition id gives the
			// job-level variant ink, and otherwise the imposition's own ink is returned.
			if (iImposition == null)
				anInk = getVariantInk(iJobId);
			else
				anInk = getVariantInkLocal(iJobId, ImpositionUtil
						.getLocalHome().findByPrimaryKey(iImposition));

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to retrieve the variant ink.", anExc,
					getSessionContext());
		}

		return anInk;
	}

	public boolean hasBackground(String iJobId, int iUseCase)
			throws FastTrackException {
		ServerContext anEnv = null;

		try {
			anEnv = new ServerContext(iJobId);
			return UseCaseLib.hasBackground(anEnv, iUseCase);
		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to check the use case.", anExc,
					getSessionContext());
		}
	}

	/**
	 * Decided only from the use case number, and the job id is not read: use case 1 gives false
	 * and every other value, including unknown ones, gives true.
	 */
	public boolean hasVariantInk(String iJobId, int iUseCase)
			throws FastTrackException {

		if (iUseCase != 1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean hasBackground(String iJobId) throws FastTrackException {
		ServerContext anEnv = null;

		try {

			anEnv = new ServerContext(iJobId);
			return UseCaseLib.hasBackground(anEnv);

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to check the use case.", anExc,
					getSessionContext());
		}
	}

	public boolean hasBackgroundLocal(String iJobId, Imposition iImposition)
			throws FastTrackException {
		ServerContext anEnv = null;

		try {

			anEnv = new ServerContext(iJobId);
			return UseCaseLib.hasBackground(anEnv, iImposition);

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to check the use case.", anExc,
					getSessionContext());
		}
	}

	public boolean hasBackground(String iJobId, String iImposition)
			throws FastTrackException {

		try {

			// Resolves the use case for the job or for the given imposition first, so a null
			// imposition id checks the job-level use case.
			return hasBackground(iJobId, getUseCase(iJobId, iImposition));

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to check the use case.", anExc,
					getSessionContext());
		}
	}

	public ImpositionLayer getBackgroundLayerLocal(String iJobId,
			Imposition iImposition) throws FastTrackException {
		ServerContext anEnv = null;

		try {

			anEnv = new ServerContext(iJobId);
			return UseCaseLib.getBackgroundLayer(anEnv, iImposition);

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to retrieve background layer.", anExc,
					getSessionContext());
		}
	}

	public boolean isBackgroundLayerLocal(String iJobId,
			ImpositionLayer iLayer) throws FastTrackException {
		ServerContext anEnv = null;

		try {
			anEnv = new ServerContext(iJobId);
			return UseCaseLib.isBackgroundLayer(anEnv, iLayer);
		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to check background layer.", anExc,
					getSessionContext());
		}
	}

	public String getBackgroundLayerId(String iJobId, String iImposition)
			throws FastTrackException {

		ImpositionLayer aLayer = null;

		try {

			// Unlike the other String overloads, a null imposition id is not treated as job level
			// here; it goes straight to findByPrimaryKey.
			aLayer = getBackgroundLayerLocal(iJobId, ImpositionUtil
					.getLocalHome().findByPrimaryKey(iImposition));
			// An imposition without a background layer yields a null id rather than an exception.
			return aLayer == null ? null : aLayer.getId();
		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to retrieve background layer.", anExc,
					getSessionContext());
		}
	}

	public void applyUseCaseLocal(String iJobId, Imposition iImposition,
			int iUseCase, UnifiedInk iInk) throws FastTrackException {
		try {

			UseCaseManager.applyUseCase(iJobId, iImposition, iUseCase, iInk);

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to apply the use case.", anExc,
					getSessionContext());
		}
	}

	public void applyUseCase(String iJobId, String iImposition, int iUseCase,
			UnifiedInk iInk) throws FastTrackException {

		try {
			// A null ink is only logged at debug level and is still passed on to applyUseCase.
			if (iInk == null) {
				logger.debug("Variant ink should not be null!");
			}
			UseCaseManager.applyUseCase(iJobId, ImpositionUtil.getLocalHome()
					.findByPrimaryKey(iImposition), iUseCase, iInk);

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to apply the use case.", anExc,
					getSessionContext());
		}
	}

	public void applyUseCaseDefaultLocal(String iJobId, Imposition iImposition)
			throws FastTrackException {

		ServerContext anEnv = null;

		try {
			anEnv = new ServerContext(iJobId);

			// Applies the job-level use case and variant ink to a single imposition.
			UseCaseManager.applyUseCase(iJobId, iImposition, UseCaseLib
					.getUseCase(anEnv), UseCaseLib.getVariantInk(anEnv));

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to apply the use case.", anExc,
					getSessionContext());
		}
	}

	/**
	 * Never throws: a failed comparison is logged as a warning and counts as different inks, which
	 * in updatePlatesLocal means no background match and no plate reuse.
	 */
	public boolean sameInks(String iJobId, Ink iObj, Ink iRef)
			throws FastTrackException {

		try {
			ServerContext anEnv = new ServerContext(iJobId);
			return UseCaseLib.sameInks(anEnv, iObj, iRef);
		} catch (Exception anExc) {

			logger.warn("Unable to compare inks " + iObj + ", " + iRef
					+ ". Reason:" + anExc.getMessage(), anExc);
		}

		return false;
	}

	/**
	 * Walks the sheet side's separations and, per the rule for iUseCase, gives each its own plate,
	 * a plate shared with a background separation, hides it behind a background separation or
	 * leaves it as is. Plates that end up unused are handed to UseCaseManager for removal. The
	 * background layer is chosen from the imposition's stored use case, while the per-separation
	 * rule follows the iUseCase argument.
	 */
	public void updatePlatesLocal(String iJobId, SheetSide iSheetSide,
			int iUseCase, UnifiedInk iUnifiedInk, Set iSeparedInks)
			throws FastTrackException {

		try {

			Imposition anImp = iSheetSide.getTheSheet().getThePrintGroup()
					.getTheImposition();

			ImpositionLayer aBackGroundLayer = null;
			// Use case 2 treats the last layer as the background. For the others, a null
			// background layer means no separation counts as on the background and no background
			// match is searched.
			if (anImp.getUseCase() == 2) {
				aBackGroundLayer = UseCaseLib.getLastLayer(new ServerContext(
						iJobId), anImp);
			} else {
				aBackGroundLayer = UseCaseLib.getBackgroundLayer(
						new ServerContext(iJobId), anImp);
			}

			// A working copy of the sheet side's plates: each reused plate is taken out of it, and
			// what remains is removed at the end. Plates created in this call are never in it.
			Vector anUnsedPlates = new Vector(iSheetSide.getThePlate());

			for (Iterator itSep = iSheetSide.getTheSeparation().iterator(); itSep
					.hasNext();) {

				Separation aSep = (Separation) itSep.next();
				Ink aSepInk = aSep.getTheInk();

				// A non-empty iSeparedInks limits the work to separations whose ink it contains,
				// which skips separations without an ink. An empty set processes every separation.
				if ((!iSeparedInks.isEmpty())
						&& (aSepInk == null || !iSeparedInks
								.contains(new UnifiedInk(aSepInk)))) {
					continue;
				}

				boolean aSepisPlacedOnBackgroundLayer = aBackGroundLayer != null
						&& aBackGroundLayer.equals(aSep
								.getTheImpositionLayer());
				// The variant test relies on UnifiedInk.equals being given the separation's Ink
				// entity.
				boolean aSepHasVariantInk = iUnifiedInk != null
						&& iUnifiedInk.equals(aSepInk);

				Separation aBackgroundSep = aSepisPlacedOnBackgroundLayer ? aSep
						: null;

				// For a separation off the background layer, the first background-layer separation
				// on this sheet side with the same ink becomes its background partner. It stays
				// null when none matches.
				if ((!aSepisPlacedOnBackgroundLayer)
						&& (aBackGroundLayer != null)) {
					Collection anSepList = SeparationUtil.getLocalHome()
							.findBySheetSideIdImpositionLayerId(
									iSheetSide.getId(),
									aBackGroundLayer.getId());

					for (Iterator it = anSepList.iterator(); it.hasNext();) {
						Separation aRef = (Separation) it.next();

						if (sameInks(iJobId, aSepInk, aRef.getTheInk())) {
							aBackgroundSep = aRef;
							break;
						}
					}
				}

				int aDoWhat = 0;
				/*
				 * 0 : nothing to do 1 : create a separate plate for me, my mate
				 * 2 : hide me and use background instead
				 */
				Separation aHideeBg = null;
				Separation anAcquisitionBg = null;

				// Any use case other than 1 to 4 leaves aDoWhat at 0, so the separation is
				// untouched and its plates stay in the unused list.
				switch (iUseCase) {
				/*
				 * All separations get their own plate.
				 */
				case 1:
					aDoWhat = 1;
					break;

				/*
				 * Separations on the background layer and variant ink
				 * separations get their own plate, the others are hidden
				 * behind the matching background separation.
				 */
				case 2:
				case 4:

					if (aSepisPlacedOnBackgroundLayer) {
						aDoWhat = 1;
					} else if (aSepHasVariantInk) {
						aDoWhat = 1;
					} else {
						aDoWhat = 2;
						aHideeBg = aBackgroundSep;
					}
					break;

				/*
				 * A variant ink on the background layer gets no plate, a
				 * variant ink on another layer shares its plate with the
				 * matching background separation.
				 */
				case 3:

					// Example for use case 3: a variant-ink separation on the background layer
					// gets action 0, so its plates are not reused and fall to the cleanup below.
					if (aSepisPlacedOnBackgroundLayer) {
						aDoWhat = aSepHasVariantInk ? 0 : 1;
					} else if (aSepHasVariantInk) {
						aDoWhat = 1;
						// The matching background separation is to share a plate with this
						// variant-ink separation; if none matched, the separation gets a single
						// plate as in use case 1.
						anAcquisitionBg = aBackgroundSep;
					} else {
						aDoWhat = 2;
						aHideeBg = aBackgroundSep;
					}
					break;
				}

				Plate aPlateToUse = null;

				if (aDoWhat == 1) {
					/*
					 * Find whether we have an existing plate that we can use
					 */
					Iterator itPlate = aSep.getThePlate().iterator();
					while (itPlate.hasNext()) {
						Plate aPlate = (Plate) itPlate.next();
						if (anAcquisitionBg == null) {
							if (aPlate.getTheSeparation().size() == 1
									&& sameInks(iJobId, aPlate.getTheInk(),
											aSepInk)) {
								aPlateToUse = aPlate;
								break;
							}
						} else {
							if (aPlate.getTheSeparation().size() == 2
									&& aPlate.getTheSeparation().contains(
											anAcquisitionBg)
									&& sameInks(iJobId, aPlate.getTheInk(),
											aSepInk)) {
								aPlateToUse = aPlate;
								break;
							}
						}
					}

					if (aPlateToUse == null) {
						// The new plate gets an ink entity of its own, copied field by field from
						// the separation's ink.
						Ink aNewInk = InkUtil.getLocalHome().create(iJobId,
								aSepInk.getName(), aSepInk.getType(),
								aSepInk.getAngle(), aSepInk.getLineature(),
								aSepInk.getDotshape(), aSepInk.getAttribute(),
								aSepInk.getR(), aSepInk.getG(), aSepInk.getB(),
								aSepInk.getOriginalName());
						Plate aNewPlate = PlateUtil.getLocalHome().create(
								iJobId,
								LookupMgr.getPlateManagerLocal()
										.generatePlatePid(iJobId), null, 0,
								aNewInk, iSheetSide, null, null, null, null,
								null);

						// Sized for the separation alone or for the separation plus its background
						// partner.
						Vector aSeps = new Vector(anAcquisitionBg == null ? 1
								: 2);
						aSeps.addElement(aSep);
						aSep.setVisible(true);
						aSep.setReplacedBy(null);

						if (anAcquisitionBg != null) {
							aSeps.addElement(anAcquisitionBg);
							anAcquisitionBg.setVisible(true);
							anAcquisitionBg.setReplacedBy(null);
						}

						aNewPlate.setTheSeparation(aSeps);
						// Plate mapping is requested only after the plate's separations are set.
						LookupMgr
								.getPlateMappingManagerLocal()
								.doRealizationVsPlanningPlateMappingLocal(
										iJobId, aNewPlate);

					} else {
						// A reused plate is kept out of the final cleanup.
						anUnsedPlates.remove(aPlateToUse);
					}
					// Repeated here so that a reused plate also leaves its separations visible and
					// not replaced, which the new-plate branch had already set.
					aSep.setReplacedBy(null);
					aSep.setVisible(true);

					if (anAcquisitionBg != null) {
						anAcquisitionBg.setReplacedBy(null);
						anAcquisitionBg.setVisible(true);
					}

				} else if (aDoWhat == 2) {
					// hide this separation behind the background separation
					aSep.setVisible(false);
					// The hidden separation points at its background partner, which is null when
					// no background-layer separation with the same ink was found.
					aSep.setReplacedBy(aHideeBg);
				}
			}

			// Now cleanup plates that are left unused.
			UseCaseManager.removeUnrippedPlates(iJobId, anUnsedPlates);

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to update separations.", anExc,
					getSessionContext());
		}
	}

	public void updateDeliveredSeparationsLocal(String iJobId,
			SheetSide iSheetSide, ImpositionLayer iLayer)
			throws FastTrackException {
		try {

			// Delegates for one sheet side and one imposition layer.
			UseCaseManager.updateDeliveredSeparations(new ServerContext(iJobId),
					iSheetSide, iLayer, true);
		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to update separations.", anExc,
					getSessionContext());
		}
	}

	public void updateDeliveredSeparations(String iJobId,
			String iSheetSide, String iImpositionLayer)
			throws FastTrackException {

		try {

			// Resolves both ids by primary key, so an unknown id fails the whole call.
			updateDeliveredSeparationsLocal(iJobId, SheetSideUtil
					.getLocalHome().findByPrimaryKey(iSheetSide),
					ImpositionLayerUtil.getLocalHome().findByPrimaryKey(
							iImpositionLayer));

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to update separations.", anExc,
					getSessionContext());
		}
	}

	public void updateDeliveredSeparationsLocal(String iJobId,
			Imposition iImposition) throws FastTrackException {
		try {
			UseCaseManager.updateDeliveredSeparations(iJobId, iImposition,
					new FlatInfo(iJobId), true);
		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to update separations.", anExc,
					getSessionContext());
		}
	}

	/**
	 * Collects the distinct sheet sides reached through each page slot's sheet slots and the
	 * distinct imposition layers of the given page slot layers. It then updates them through the
	 * three-argument overload, skipping null sheet sides and null layers.
	 */
	public void updateDeliveredSeparationsLocal(String iJobId,
			Collection iPageSlotLayerList) throws FastTrackException {
		try {

			HashSet aSheetSideSet = new HashSet();
			HashSet aImpLayerSet = new HashSet();

			for (Iterator it = iPageSlotLayerList.iterator(); it.hasNext();) {

				PageSlotLayer aPageSlotLayer = (PageSlotLayer) it.next();

				Collection aSlotPageSlotList = aPageSlotLayer.getThePageSlot()
						.getTheSheetSlot();

				for (Iterator it2 = aSlotPageSlotList.iterator(); it2.hasNext();) {

					SheetSlot aSlotPageSlot = (SheetSlot) it2.next();
					if (aSlotPageSlot.getTheSheetSide() != null)
						aSheetSideSet.add(aSlotPageSlot.getTheSheetSide());
				}

				if (aPageSlotLayer.getTheImpositionLayer() != null)
					aImpLayerSet.add(aPageSlotLayer.getTheImpositionLayer());
			}

			updateDeliveredSeparationsLocal(iJobId, aSheetSideSet,
					aImpLayerSet);

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to update separations.", anExc,
					getSessionContext());
		}
	}

	/**
	 * Same as the entity overload but takes page slot layer ids, skipping any id whose lookup
	 * throws FinderException. This is the overload the queued callback calls.
	 */
	public void updateDeliveredSeparations(String iJobId, Collection iPageSlotLayerList)
			throws FastTrackException {
		try {

			HashSet aSheetSideSet = new HashSet();
			HashSet aImpLayerSet = new HashSet();

			for (Iterator it = iPageSlotLayerList.iterator(); it.hasNext();) {

				PageSlotLayer aPageSlotLayer = null;

				try {
					aPageSlotLayer = PageSlotLayerUtil.getLocalHome()
							.findByPrimaryKey((String) it.next());
				} catch (FinderException anExc) {
					aPageSlotLayer = null;
				}

				if (aPageSlotLayer == null) {
					continue;
				}

				Collection aSlotPageSlotList = aPageSlotLayer.getThePageSlot()
						.getTheSheetSlot();

				for (Iterator it2 = aSlotPageSlotList.iterator(); it2.hasNext();) {
					SheetSlot aSlotPageSlot = (SheetSlot) it2.next();
					if (aSlotPageSlot.getTheSheetSide() != null)
						aSheetSideSet.add(aSlotPageSlot.getTheSheetSide());
				}

				if (aPageSlotLayer.getTheImpositionLayer() != null)
					aImpLayerSet.add(aPageSlotLayer.getTheImpositionLayer());
			}

			updateDeliveredSeparationsLocal(iJobId, aSheetSideSet,
					aImpLayerSet);

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to update separations.", anExc,
					getSessionContext());
		}
	}

	/**
	 * Converts the page slot layers to their ids and queues them, so the update runs later in
	 * UpdateDeliveredSeparationsCQE.proceed instead of in this call. Needs iStatusRetriever from
	 * ejbCreate.
	 */
	public void updateDeliveredSeparationsAsyncLocal(String iJobId,
			Collection iPageSlotLayerList) throws FastTrackException {
		try {

			HashSet aPageSlotLayerIdSet = new HashSet();
			for (Iterator it = iPageSlotLayerList.iterator(); it.hasNext();) {
				PageSlotLayer aPageSlotLayer = (PageSlotLayer) it.next();
				aPageSlotLayerIdSet.add(aPageSlotLayer.getId());
			}

			iStatusRetriever.askCallback(iJobId,
					new UpdateDeliveredSeparationsCQE(iJobId,
							aPageSlotLayerIdSet));

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to update separations.", anExc,
					getSessionContext());
		}
	}

	public void updateDeliveredSeparationsLocal(String iJobId,
			Collection iSheetSideIdCollection, Collection iImpLayerIdCollection)
			throws FastTrackException {

		try {

			// The sheet side and layer collections are passed as received, together with a fresh
			// FlatInfo for the job.
			UseCaseManager.updateDeliveredSeparations(iJobId,
					iSheetSideIdCollection, iImpLayerIdCollection,
					new FlatInfo(iJobId), true);

		} catch (Exception anExc) {

			throw FastTrackException.rollbackAndCreateException(iJobId,
					"Unable to update separations.", anExc,
					getSessionContext());
		}
	}

	/**
	 * Any failure to reach the status retriever becomes a CreateException carrying only its
	 * message.
	 */
	public void ejbCreate() throws CreateException {
		try {

			iStatusRetriever = StatusRetrieverService.getService();
		} catch (Exception anExc) {

			throw new CreateException(anExc.getMessage());
		}
	}

	/**
	 * The remaining container callbacks are left empty.
	 */
	public void ejbPostCreate() throws CreateException {
	}

	public void ejbRemove() {
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	public void setSessionContext(SessionContext iContext) {
		iSessionContext = iContext;
	}

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}

	/**
	 * Queue element that carries a job id and a set of page slot layer ids until the status
	 * retriever calls proceed.
	 */
	public static class UpdateDeliveredSeparationsCQE implements
			StatusRetrieverService.CallbackQueueElement {

		private String iJobId = null;
		private Set iPageSlotLayerIds = null;

		public UpdateDeliveredSeparationsCQE(String iJobId,
				Set iPageSlotLayerIds) {
			this.iJobId = iJobId;
			this.iPageSlotLayerIds = iPageSlotLayerIds;
		}

		public void proceed() {
			try {
				// Runs through a newly created local bean, so the update gets that bean's
				// exception handling.
				UseCaseManagerServiceUtil.getLocalHome().create()
						.updateDeliveredSeparations(iJobId, iPageSlotLayerIds);
			} catch (Exception anExc) {

				// A failure is only logged at error level and not rethrown, so that request is
				// dropped.
				Logger.getLogger(UseCaseManagerService.class.getName()).error(
						"Unable to process callback, reason:" + anExc.getMessage());
			}
		}

		/**
		 * Two elements are equal when they have the same job id and equal id sets, so repeated
		 * requests for the same work compare equal. Both fields must be non-null, since equals and
		 * hashCode dereference them.
		 */
		public boolean equals(Object iObj) {
			if (iObj == null | !(iObj instanceof UpdateDeliveredSeparationsCQE))
				return false;

			UpdateDeliveredSeparationsCQE aComp = (UpdateDeliveredSeparationsCQE) iObj;

			return iJobId.equals(aComp.iJobId)
					&& iPageSlotLayerIds.equals(aComp.iPageSlotLayerIds);
		}

		public int hashCode() {
			// Kept in step with equals by summing the hashes of the same two fields.
			return iJobId.hashCode() + iPageSlotLayerIds.hashCode();
		}
	}
}
