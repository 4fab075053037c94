/*
 * Manages the print-layout and plate entities of a job: print groups, sheets, sheet sides, marks,
 * flats, separations, plates, ripped and exposed plates, and plate barcodes. Public methods look
 * up entities by primary key through the *Util local homes, change their fields or relations, and
 * build new relation collections before passing them to the setters. Most methods catch any
 * exception and rethrow it through FastTrackException.rollbackAndCreateException with this bean's
 * session context, and the *Local helpers nest the same way. Removals run top-down: print group,
 * then sheets, then sides, then separations and flats, then plates, then ripped and exposed
 * plates. Changes that make ripped output stale are recorded by OR-ing a change bit into each
 * affected ripped plate through outdatePlateLocal.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Comment;
import com.dorviza.print.fasttrack.server.entity.CommentUtil;
import com.dorviza.print.fasttrack.server.entity.ExposedPlate;
import com.dorviza.print.fasttrack.server.entity.ExposedPlateUtil;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Flat;
import com.dorviza.print.fasttrack.server.entity.FlatUtil;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.InkUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotUtil;
import com.dorviza.print.fasttrack.server.entity.PaperDef;
import com.dorviza.print.fasttrack.server.entity.PaperDefUtil;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateBarCode;
import com.dorviza.print.fasttrack.server.entity.PlateBarCodeUtil;
import com.dorviza.print.fasttrack.server.entity.PlateDef;
import com.dorviza.print.fasttrack.server.entity.PlateDefUtil;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.PrintGroupUtil;
import com.dorviza.print.fasttrack.server.entity.RippedPlate;
import com.dorviza.print.fasttrack.server.entity.RippedPlateUtil;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.SectionUtil;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SeparationUtil;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetMark;
import com.dorviza.print.fasttrack.server.entity.SheetMarkUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSideUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.SheetUtil;
import com.dorviza.print.fasttrack.server.entity.Signature;
import com.dorviza.print.fasttrack.server.entity.SignatureUtil;
import com.dorviza.print.fasttrack.server.entity.TransformMatrixUtil;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.jboss.CMR;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.PlateLib;
import com.dorviza.print.fasttrack.server.lib.UseCaseLib;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.SequenceGeneratorService;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverService;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverServiceMBean;
import com.dorviza.print.fasttrack.server.session.retriever.PlateStatusRetrieverService;
import com.dorviza.print.fasttrack.server.session.retriever.PlateStatusRetrieverServiceLocal;
import com.dorviza.print.fasttrack.server.session.retriever.PlateStatusRetrieverServiceUtil;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public class PlateManagerServiceBean implements javax.ejb.SessionBean {

	/**
	 * Bound to the PlateManagerService class name, so log output from this bean and from the
	 * callback class below shares one category.
	 */
	protected Logger logger = org.jboss.logging.Logger.getLogger(PlateManagerService.class.getName());
	/**
	 * Set in ejbCreate and used by pushCacheStatusLocal and updateSeparationReadyStatusAsync; it
	 * stays null if ejbCreate has not run.
	 */
	private StatusRetrieverServiceMBean iStatusRetriever = null;

	/**
	 * The imposition's current print group count becomes the new group's index, so groups get 0,
	 * 1, 2… as long as none is removed in between. Creating the group with the imposition is what
	 * links it; nothing else is set here.
	 */
	public java.lang.String createPrintGroup(java.lang.String pJid, java.lang.String pImpositionId, java.lang.String pPid, int pRepeat, java.lang.String pDescription) throws FastTrackException {
		try {
			Imposition anImposition = ImpositionUtil.getLocalHome().findByPrimaryKey(pImpositionId);
			PrintGroup aPrintGroup = PrintGroupUtil.getLocalHome().create(pJid, anImposition.getThePrintGroup().size(), pPid, pRepeat, pDescription, anImposition);
			return aPrintGroup.getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to create a printgroup.", e, getSessionContext());
		}
	}

	/**
	 * Treats the array as a sparse, index-addressed list of comments: slot i matches the existing
	 * comment whose idx equals i. Example: existing idx 0,1,2 and input {"a", null} give comment 0
	 * text "a", comment 1 removed, comment 2 removed because 2 >= length 2, and the relation set
	 * to [comment 0]. A null or empty array removes every comment.
	 */
	public void setComments(java.lang.String pJid, java.lang.String pPrintGroupId, java.lang.String[] pComments) throws FastTrackException {
		try {
			PrintGroup aPrintGroup = PrintGroupUtil.getLocalHome().findByPrimaryKey(pPrintGroupId);
			Vector aNew = new Vector();
			int aSize = pComments == null ? 0 : pComments.length;
			boolean aChange = false;
			if (aSize > 0) {
				for (int i = 0; i < pComments.length; i++) {
					Comment aC = null;
					Comment aComment = null;
					// Linear search per slot; the group's comment relation is read again on each
					// pass, so removals made earlier in the loop are already reflected.
					for (Iterator aI = aPrintGroup.getTheComment().iterator(); aI.hasNext();) {
						aC = (Comment) aI.next();
						if (aC.getIdx() == i) {
							aComment = aC;
							break;
						}
					}
					if (pComments[i] == null) {
						if (aComment != null) {
							aComment.remove();
							aChange = true;
						}
					} else {
						// A new comment or a removal changes membership and forces the relation
						// reset below; editing the text of an existing comment changes the entity
						// in place and needs no reset.
						if (aComment == null) {
							aComment = CommentUtil.getLocalHome().create(pJid, i, pComments[i]);
							aChange = true;
						} else {
							aComment.setText(pComments[i]);
						}
						aNew.addElement(aComment);
					}
				}
			}
			// Iterates a copy because removing an entity alters the live relation collection being
			// walked.
			for (Iterator aI = CMR.RWCopy(aPrintGroup.getTheComment()).iterator(); aI.hasNext();) {
				Comment aC = (Comment) aI.next();
				if (aC.getIdx() >= aSize) {
					aC.remove();
					aChange = true;
				}
			}
			if (aChange) {
				aPrintGroup.setTheComment(aNew);
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to set printgroup's comments.", e, getSessionContext());
		}
	}

	/**
	 * Creates the sheet's plate definition on first call and overwrites it in place afterwards, so
	 * a sheet holds at most one. The URL is stored in its string form; a null pUrl fails in
	 * toString and is rethrown as a FastTrackException.
	 */
	public void setPlateDef(java.lang.String pJid, java.lang.String pSheetId, java.lang.String pPid, com.barco.bg.core.server.bgtypes.BG_TURL pUrl, double pWidth, double pHeight) throws FastTrackException {
		try {
			Sheet aSheet = SheetUtil.getLocalHome().findByPrimaryKey(pSheetId);
			PlateDef aPD = aSheet.getThePlateDef();
			if (aPD == null) {
				aSheet.setThePlateDef(PlateDefUtil.getLocalHome().create(pJid, pPid, pUrl.toString(), pWidth, pHeight));
			} else {
				aPD.setPid(pPid);
				aPD.setUrl(pUrl.toString());
				aPD.setWidth(pWidth);
				aPD.setHeight(pHeight);
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to define a plate.", e, getSessionContext());
		}
	}

	/**
	 * The relation setter replaces the whole collection, so the current signatures are copied into
	 * a new Vector and the new one appended before setting it back.
	 */
	public void createSignature(java.lang.String pJid, java.lang.String pPrintGroupId, java.lang.String pPid, com.barco.bg.core.server.bgtypes.BG_TURL pUrl) throws FastTrackException {
		try {
			PrintGroup aPG = PrintGroupUtil.getLocalHome().findByPrimaryKey(pPrintGroupId);
			Signature aSig = SignatureUtil.getLocalHome().create(pJid, pPid, pUrl.toString());
			java.util.Vector aV = new java.util.Vector(aPG.getTheSignature());
			aV.addElement(aSig);
			aPG.setTheSignature(aV);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to create a signature.", e, getSessionContext());
		}
	}

	/**
	 * Wraps each stored URL string in a BG_TURL so the match uses BG_TURL.equals rather than plain
	 * string equality. Only the first match is removed; returns false when no signature matches.
	 */
	public boolean removeSignatureByUrl(java.lang.String pJid, java.lang.String pPrintGroupId, com.barco.bg.core.server.bgtypes.BG_TURL pUrl) throws FastTrackException {
		try {
			PrintGroup aPG = PrintGroupUtil.getLocalHome().findByPrimaryKey(pPrintGroupId);
			Signature aSig = null;
			for (Iterator aI = aPG.getTheSignature().iterator(); aI.hasNext();) {
				Signature aS = (Signature) aI.next();
				if (pUrl.equals(new BG_TURL(aS.getUrl()))) {
					aSig = aS;
					break;
				}
			}
			if (aSig != null) {
				aSig.remove();
				return true;
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a signature.", e, getSessionContext());
		}
		return false;
	}

	public void removeSignature(java.lang.String pJid, java.lang.String pId) throws FastTrackException {
		try {
			SignatureUtil.getLocalHome().findByPrimaryKey(pId).remove();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a signature.", e, getSessionContext());
		}
	}

	public boolean updateSignature(java.lang.String pJid, java.lang.String pId, com.barco.bg.core.server.bgtypes.BG_TURL pUrl, java.lang.String pPid) throws FastTrackException {
		try {
			Signature aSig = SignatureUtil.getLocalHome().findByPrimaryKey(pId);
			aSig.setUrl(pUrl.toString());
			aSig.setPid(pPid);
			return true;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update a signature.", e, getSessionContext());
		}
	}

	/**
	 * Same as the seven-argument overload with sleeve and pFeldersize both passed as 0.
	 */
	public void createSection(java.lang.String pJid, java.lang.String pPrintGroupId, java.lang.String pPid, int pSectionNumber, java.lang.String pSectionId) throws FastTrackException {
		try {
			SectionUtil.getLocalHome().create(pJid, pPid, pSectionNumber, pSectionId, 0, 0, PrintGroupUtil.getLocalHome().findByPrimaryKey(pPrintGroupId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to create a section.", e, getSessionContext());
		}
	}

	public void createSection(java.lang.String pJid, java.lang.String pPrintGroupId, java.lang.String pPid, int pSectionNumber, java.lang.String pSectionId, int pSleeve, int pFeldersize) throws FastTrackException {
		try {
			SectionUtil.getLocalHome().create(pJid, pPid, pSectionNumber, pSectionId, pSleeve, pFeldersize, PrintGroupUtil.getLocalHome().findByPrimaryKey(pPrintGroupId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to create a section.", e, getSessionContext());
		}
	}

	/**
	 * Removes only the first section in the print group whose number matches and returns whether
	 * one was found.
	 */
	public boolean removeSectionBySectionNumber(java.lang.String pJid, java.lang.String pPrintGroupId, int pSectionNumber) throws FastTrackException {
		try {
			PrintGroup aPG = PrintGroupUtil.getLocalHome().findByPrimaryKey(pPrintGroupId);
			Section aSection = null;
			for (Iterator aI = aPG.getTheSection().iterator(); aI.hasNext();) {
				Section aS = (Section) aI.next();
				if (pSectionNumber == aS.getSectionNumber()) {
					aSection = aS;
					break;
				}
			}
			if (aSection != null) {
				aSection.remove();
				return true;
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a signature.", e, getSessionContext());
		}
		return false;
	}

	/**
	 * Matches by pSectionId.equals, so a null pSectionId throws and is rethrown; only the first
	 * match is removed.
	 */
	public boolean removeSectionBySectionId(java.lang.String pJid, java.lang.String pPrintGroupId, java.lang.String pSectionId) throws FastTrackException {
		try {
			PrintGroup aPG = PrintGroupUtil.getLocalHome().findByPrimaryKey(pPrintGroupId);
			Section aSection = null;
			for (Iterator aI = aPG.getTheSection().iterator(); aI.hasNext();) {
				Section aS = (Section) aI.next();
				if (pSectionId.equals(aS.getSectionId())) {
					aSection = aS;
					break;
				}
			}
			if (aSection != null) {
				aSection.remove();
				return true;
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a signature.", e, getSessionContext());
		}
		return false;
	}

	public void removeSection(java.lang.String pJid, java.lang.String pId) throws FastTrackException {
		try {
			SectionUtil.getLocalHome().findByPrimaryKey(pId).remove();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a signature.", e, getSessionContext());
		}
	}

	public void updateSection(java.lang.String pJid, java.lang.String pId, java.lang.String pPid, int pSectionNumber, java.lang.String pSectionId) throws FastTrackException {
		try {
			Section aSection = SectionUtil.getLocalHome().findByPrimaryKey(pId);
			aSection.setSectionNumber(pSectionNumber);
			aSection.setSectionId(pSectionId);
			aSection.setPid(pPid);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update a signature.", e, getSessionContext());
		}
	}

	/**
	 * Same create-or-update pattern as setPlateDef; on creation the three extra numeric fields are
	 * passed as 0 and the sheet is given to create directly, and an existing definition keeps its
	 * other fields untouched.
	 */
	public void setPaperDef(java.lang.String pJid, java.lang.String pSheetId, java.lang.String pPid, double pWidth, double pHeight) throws FastTrackException {
		try {
			Sheet aSheet = SheetUtil.getLocalHome().findByPrimaryKey(pSheetId);
			PaperDef aPD = aSheet.getThePaperDef();
			if (aPD == null) {
				aSheet.setThePaperDef(PaperDefUtil.getLocalHome().create(pJid, pPid, pWidth, pHeight, 0, 0, 0, aSheet));
			} else {
				aPD.setPid(pPid);
				aPD.setWidth(pWidth);
				aPD.setHeight(pHeight);
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to define a paper.", e, getSessionContext());
		}
	}

	/**
	 * Uses the print group's current sheet count as the new sheet's index, then links the sheet to
	 * the group through setThePrintGroup.
	 */
	public java.lang.String createSheet(java.lang.String pJid, java.lang.String pPrintGroupId, java.lang.String pPid, java.lang.String pFormat, java.lang.String pDescription, int pRepeat) throws FastTrackException {
		try {
			PrintGroup aPrintGroup = PrintGroupUtil.getLocalHome().findByPrimaryKey(pPrintGroupId);
			Sheet aSheet = SheetUtil.getLocalHome().create(pJid, aPrintGroup.getTheSheet().size(), pPid, pFormat, pDescription, pRepeat);
			aSheet.setThePrintGroup(aPrintGroup);
			return aSheet.getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to create a sheet.", e, getSessionContext());
		}
	}

	/**
	 * Delegates the actual construction to PlateManager.createSheetSide with a fresh FlatInfo for
	 * the job and returns only the new side's id.
	 */
	public java.lang.String createSheetSide(java.lang.String pJid, java.lang.String pSheetId, int pSide, boolean pRepeat) throws FastTrackException {
		try {
			Sheet aSheet = SheetUtil.getLocalHome().findByPrimaryKey(pSheetId);
			return PlateManager.createSheetSide(pJid, aSheet, pSide, pRepeat, new FlatInfo(pJid)).getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to create a sheet side.", e, getSessionContext());
		}
	}

	/**
	 * Looks a side up by its side number within the sheet; only the first match is removed,
	 * through removeSheetSideLocal so its separations, flats, plates, marks and slots go with it.
	 */
	public boolean removeSheetSide(java.lang.String pJid, java.lang.String pSheetId, int pSide) throws FastTrackException {
		try {
			Sheet aSheet = SheetUtil.getLocalHome().findByPrimaryKey(pSheetId);
			SheetSide aSS = null;
			for (Iterator aI = aSheet.getTheSheetSide().iterator(); aI.hasNext();) {
				SheetSide aS = (SheetSide) aI.next();
				if (aS.getSide() == pSide) {
					aSS = aS;
					break;
				}
			}
			if (aSS != null) {
				removeSheetSideLocal(pJid, aSS);
				return true;
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a sheet side.", e, getSessionContext());
		}
		return false;
	}

	/**
	 * The new mark's index is the side's current mark count. A file proxy is attached only when
	 * pUrl is given, and a transform matrix only when pMatrix holds exactly six values, taken in
	 * order as its first six arguments; any other length is silently ignored.
	 */
	public java.lang.String createSheetMark(java.lang.String pJid, java.lang.String pSheetSideId, com.barco.bg.core.server.bgtypes.BG_TURL pUrl, int pTypeOfMark, double pMatrix[], int pMarkRotation) throws FastTrackException {
		try {
			SheetSide aSS = SheetSideUtil.getLocalHome().findByPrimaryKey(pSheetSideId);
			SheetMark aMark = SheetMarkUtil.getLocalHome().create(pJid, pMarkRotation, pTypeOfMark, aSS.getTheSheetMark().size(), "JDF", 0, 0, 0, 0, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
			if (pUrl != null) {
				aMark.setTheFileProxy(LookupMgr.getFileManagerLocal().getFileProxyLocal(pJid, pUrl));
			}
			if (pMatrix != null && pMatrix.length == 6) {
				aMark.setTheTransformMatrix(TransformMatrixUtil.getLocalHome().create(pJid, pMatrix[0], pMatrix[1], pMatrix[2], pMatrix[3], pMatrix[4], pMatrix[5], null, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
			}
			return aMark.getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to create a sheet mark.", e, getSessionContext());
		}
	}

	/**
	 * A page slot may be placed on several sides through sheet slots; only those whose sheet side
	 * equals pSheetSideId are removed, each together with its transform matrix. Returns true if at
	 * least one was removed.
	 */
	public boolean removePageSlotFromSheetSide(java.lang.String pJid, java.lang.String pSheetSideId, java.lang.String pSlotId) throws FastTrackException {
		try {
			SheetSide aSide = SheetSideUtil.getLocalHome().findByPrimaryKey(pSheetSideId);
			PageSlot aSlot = PageSlotUtil.getLocalHome().findByPrimaryKey(pSlotId);
			boolean aResult = false;
			// Copy needed because removing a sheet slot changes the page slot's relation while it
			// is being iterated.
			for (Iterator aI = CMR.RWCopy(aSlot.getTheSheetSlot()).iterator(); aI.hasNext();) {
				SheetSlot aSS = (SheetSlot) aI.next();
				if (aSide.equals(aSS.getTheSheetSide())) {
					if (aSS.getTheTransformMatrix() != null)
						aSS.getTheTransformMatrix().remove();
					aSS.remove();
					aResult = true;
				}
			}
			return aResult;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a page slot from a sheet side.", e, getSessionContext());
		}
	}

	/**
	 * Returns false when the side had no sheet slots, true otherwise.
	 */
	public boolean removeAllPageSlotsFromSheetSide(java.lang.String pJid, java.lang.String pSheetSideId) throws FastTrackException {
		try {
			SheetSide aSide = SheetSideUtil.getLocalHome().findByPrimaryKey(pSheetSideId);
			boolean aResult = false;
			for (Iterator aI = CMR.RWCopy(aSide.getTheSheetSlot()).iterator(); aI.hasNext();) {
				SheetSlot aS = (SheetSlot) aI.next();
				if (aS.getTheTransformMatrix() != null)
					aS.getTheTransformMatrix().remove();
				aS.remove();
				aResult = true;
			}
			return aResult;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove all page slots from a sheet side.", e, getSessionContext());
		}
	}

	/**
	 * The imposition layer is optional: a null id leaves the flat unbound, which updateFlatsLocal
	 * can later bind by matching its part version against the layer name.
	 */
	public String createFlat(java.lang.String pJid, java.lang.String pSheetSideId, String pImpositionLayerId, java.lang.String pJdfPartVersion) throws FastTrackException {
		try {
			ImpositionLayer aLayer = pImpositionLayerId == null ? null : ImpositionLayerUtil.getLocalHome().findByPrimaryKey(pImpositionLayerId);
			SheetSide aSheetSide = SheetSideUtil.getLocalHome().findByPrimaryKey(pSheetSideId);
			Flat aFlat = FlatUtil.getLocalHome().create(pJid, pJdfPartVersion);
			if (aLayer != null) {
				aFlat.setTheImpositionLayer(aLayer);
			}
			aFlat.setTheSheetSide(aSheetSide);
			return aFlat.getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to create a flat.", e, getSessionContext());
		}
	}

	public void updateFlat(java.lang.String pJid, java.lang.String pFlatId, java.lang.String pJdfPartVersion) throws FastTrackException {
		try {
			FlatUtil.getLocalHome().findByPrimaryKey(pFlatId).setJdfPartVersion(pJdfPartVersion);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update a signature.", e, getSessionContext());
		}
	}

	/**
	 * For every non-background layer and every sheet side in the imposition, ensures one flat on
	 * that side is bound to the layer, creating one named after the layer when none qualifies.
	 * Running it twice changes nothing more, since the second run finds the bound flats.
	 */
	public void updateFlatsLocal(java.lang.String pJid, Imposition pImposition) throws FastTrackException {
		try {
			Imposition anImposition = pImposition;
			for (Iterator aII = anImposition.getTheImpositionLayer().iterator(); aII.hasNext();) {
				ImpositionLayer aLayer = (ImpositionLayer) aII.next();
				if (LookupMgr.getUseCaseManagerLocal().isBackgroundLayerLocal(pJid, aLayer))
					continue;
				for (Iterator aPrGIt = anImposition.getThePrintGroup().iterator(); aPrGIt.hasNext();) {
					PrintGroup aPrG = (PrintGroup) aPrGIt.next();
					for (Iterator aSheIt = aPrG.getTheSheet().iterator(); aSheIt.hasNext();) {
						Sheet aSheet = (Sheet) aSheIt.next();
						for (Iterator aSidIt = aSheet.getTheSheetSide().iterator(); aSidIt.hasNext();) {
							SheetSide aSide = (SheetSide) aSidIt.next();
							Flat aFlat = null;
							// The first flat that qualifies in iteration order wins: an unbound
							// flat whose part version is null or equals the layer name is bound to
							// this layer, or a flat already bound to it is reused. Example:
							// unbound flat with version "Back" and layer "Back" gets bound; with
							// layer "Front" it is skipped.
							for (Iterator aFIt = aSide.getTheFlat().iterator(); aFIt.hasNext();) {
								Flat aF = (Flat) aFIt.next();
								if (aF.getTheImpositionLayer() == null && (aF.getJdfPartVersion() == null || aF.getJdfPartVersion().equals(aLayer.getLayerName()))) {
									aF.setTheImpositionLayer(aLayer);
									aFlat = aF;
									break;
								} else if (aF.getTheImpositionLayer() != null && aF.getTheImpositionLayer().equals(aLayer)) {
									aFlat = aF;
									break;
								}
							}
							if (aFlat == null) {
								FlatUtil.getLocalHome().create(pJid, aLayer.getLayerName(), aSide, aLayer);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update flats.", e, getSessionContext());
		}
	}

	public void updateFlats(String pJid, String pImpositionId) throws FastTrackException {
		try {
			updateFlatsLocal(pJid, ImpositionUtil.getLocalHome().findByPrimaryKey(pImpositionId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update flats.", e, getSessionContext());
		}
	}

	/**
	 * Unlike updateFlatsLocal this creates a flat for every non-background layer of the side's
	 * imposition without checking for existing ones, so calling it twice duplicates flats. The
	 * side's sheet, print group and imposition must all be set or the navigation throws.
	 */
	public Collection createAllFlatsForSheetSide(java.lang.String pJid, java.lang.String pSheetSideId) throws FastTrackException {
		try {
			Vector aResult = new Vector();
			SheetSide aSS = SheetSideUtil.getLocalHome().findByPrimaryKey(pSheetSideId);
			for (Iterator aLayIt = aSS.getTheSheet().getThePrintGroup().getTheImposition().getTheImpositionLayer().iterator(); aLayIt.hasNext();) {
				ImpositionLayer aLay = (ImpositionLayer) aLayIt.next();
				if (LookupMgr.getUseCaseManagerLocal().isBackgroundLayerLocal(pJid, aLay))
					continue;
				Flat aF = FlatUtil.getLocalHome().create(pJid, aLay.getLayerName(), aSS, aLay);
				aResult.addElement(aF.getId());
			}
			return aResult;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to create flats.", e, getSessionContext());
		}
	}

	/**
	 * Splits a free-form ink name into {type, name} at the first space. "Pantone 185 C" gives type
	 * "pms1000c" and name "185" after dropping " c"; "185 CV" under that type drops " cv". A
	 * single word is treated as the name: "Black" becomes {"process", "Black"} and "Spot1" becomes
	 * {"designer", "Spot1"}.
	 */
	private String[] guessInkTypeAndName(String pName) {
		String anInkType = null;
		String anInkName = null;
		int aIdx = pName.indexOf(' ');
		if (aIdx < 0) {
			anInkName = pName;
		} else {
			anInkType = pName.substring(0, aIdx);
			anInkName = pName.substring(aIdx + 1);
		}
		if ((anInkType != null) && (anInkType.equalsIgnoreCase("pantone"))) {
			anInkType = "pms1000c";
		}
		if ("pms1000c".equalsIgnoreCase(anInkType)) {
			// The lowercase copy is taken once, so each suffix test runs against the untrimmed
			// name; at most one suffix can match because the three end differently.
			String anL = anInkName.toLowerCase();
			if (anL.endsWith(" c"))
				anInkName = anInkName.substring(0, anInkName.length() - 2);
			if (anL.endsWith(" cv"))
				anInkName = anInkName.substring(0, anInkName.length() - 3);
			if (anL.endsWith(" cvc"))
				anInkName = anInkName.substring(0, anInkName.length() - 4);
		}
		if ("pms1000u".equalsIgnoreCase(anInkType)) {
			String anL = anInkName.toLowerCase();
			if (anL.endsWith(" u"))
				anInkName = anInkName.substring(0, anInkName.length() - 2);
		}
		// Handles input written name-first: "Cyan process" splits into type "Cyan" and name
		// "process" and is swapped to {"process", "Cyan"}. A bare "process" swaps to type
		// "process" and a null name.
		if ("process".equalsIgnoreCase(anInkName) || "pms1000c".equalsIgnoreCase(anInkName) || "pms1000u".equalsIgnoreCase(anInkName) || "designer".equalsIgnoreCase(anInkName)) {
			String aH = anInkName;
			anInkName = anInkType;
			anInkType = aH;
		}
		if (anInkType == null) {
			if ("cyan".equalsIgnoreCase(anInkName) || "c".equalsIgnoreCase(anInkName) || "magenta".equalsIgnoreCase(anInkName) || "m".equalsIgnoreCase(anInkName) || "yellow".equalsIgnoreCase(anInkName)
					|| "y".equalsIgnoreCase(anInkName) || "black".equalsIgnoreCase(anInkName) || "k".equalsIgnoreCase(anInkName)) {
				anInkType = "process";
			} else {
				anInkType = "designer";
			}
		}
		return new String[] { anInkType, anInkName };
	}

	/**
	 * The plate's sheet side comes from the first flat in the collection's iteration order. When
	 * pInk is given it is parsed by guessInkTypeAndName and a new ink is created with RGB from
	 * UseCaseLib.getInkPreview, each component -1 when no preview exists; pInk is also passed as
	 * the plate's marking string.
	 */
	public String createPlateOfFlats(java.lang.String pJid, java.util.Collection pFlatIds, java.lang.String pPid, String pInk, int pNrOfCopies) throws FastTrackException {
		try {
			if (pFlatIds == null || pFlatIds.isEmpty())
				throw new FastTrackException(pJid, "A plate has to contain at least one flat.");
			Vector anInvolvedFlats = new Vector();
			SheetSide aSheetSide = null;
			for (Iterator aFIt = pFlatIds.iterator(); aFIt.hasNext();) {
				Flat aFlat = FlatUtil.getLocalHome().findByPrimaryKey((String) aFIt.next());
				anInvolvedFlats.addElement(aFlat);
				if (aSheetSide == null)
					aSheetSide = aFlat.getTheSheetSide();
			}
			Ink aInk = null;
			if (pInk != null) {
				String[] aII = guessInkTypeAndName(pInk);
				double[] aRgb = UseCaseLib.getInkPreview(new ServerContext(pJid), aII[1], aII[0]);
				aInk = InkUtil.getLocalHome().create(pJid, aII[1], aII[0], 0, 0, null, null, aRgb == null ? -1 : aRgb[0], aRgb == null ? -1 : aRgb[1], aRgb == null ? -1 : aRgb[2], aII[1]);
			}
			Plate aPlate = PlateUtil.getLocalHome().create(pJid, pPid, pInk, pNrOfCopies, aInk, aSheetSide, null, null, null, null, null);
			aPlate.setTheFlat(anInvolvedFlats);
			return aPlate.getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to create a plate.", e, getSessionContext());
		}
	}

	/**
	 * A null pid is replaced by the next generated plate pid. Each separation is made visible and
	 * cleared of its replacement, since a plated separation can't stay hidden or replaced. Sheet
	 * side and ink come from the first separation in iteration order that has them.
	 */
	public java.lang.String createPlateOfSeparations(java.lang.String pJid, java.util.Collection pSeparations, java.lang.String pPid, java.lang.String pMarkingString, int pNrOfCopies) throws FastTrackException {
		try {
			if (pSeparations == null || pSeparations.isEmpty())
				throw new FastTrackException(pJid, "A plate has to contain at least one separation.");
			if (pPid == null)
				pPid = generatePlatePid(pJid);
			Plate aPlate = PlateUtil.getLocalHome().create(pJid, pPid, pMarkingString, pNrOfCopies);
			Vector anInvolvedSeparations = new Vector();
			SheetSide aSheetSide = null;
			Ink aInk = null;
			for (Iterator aSIt = pSeparations.iterator(); aSIt.hasNext();) {
				Separation aSep = SeparationUtil.getLocalHome().findByPrimaryKey((String) aSIt.next());
				aSep.setVisible(true);
				if (aSep.getReplacedBy() != null) {
					aSep.setReplacedBy(null);
				}
				anInvolvedSeparations.addElement(aSep);
				if (aSheetSide == null)
					aSheetSide = aSep.getTheSheetSide();
				if (aInk == null)
					aInk = aSep.getTheInk();
			}
			// The plate gets its own copy of the separation's ink because removePlateLocal removes
			// the plate's ink entity; a shared ink would take the separation's ink with it.
			if (aInk != null) {
				aPlate.setTheInk(InkUtil.getLocalHome().create(pJid, aInk.getName(), aInk.getType(), aInk.getAngle(), aInk.getLineature(), aInk.getDotshape(), aInk.getAttribute(), aInk.getR(), aInk.getG(),
						aInk.getB(), aInk.getOriginalName()));
			}
			aPlate.setTheSeparation(anInvolvedSeparations);
			aPlate.setTheSheetSide(aSheetSide);
			// A marking string, when given, is applied last, so the ink parsed from it takes
			// precedence over the copied separation ink.
			if (pMarkingString != null) {
				String[] aII = guessInkTypeAndName(pMarkingString);
				double[] aRgb = UseCaseLib.getInkPreview(new ServerContext(pJid), aII[1], aII[0]);
				aPlate.setTheInk(InkUtil.getLocalHome().create(pJid, aII[1], aII[0], 0, 0, null, null, aRgb == null ? -1 : aRgb[0], aRgb == null ? -1 : aRgb[1], aRgb == null ? -1 : aRgb[2], aII[1]));
			}
			return aPlate.getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to create a plate.", e, getSessionContext());
		}
	}

	/**
	 * Builds a one-separation plate with a generated pid, no marking string and 0 copies, copying
	 * the separation's ink for the same reason as in createPlateOfSeparations.
	 */
	public java.lang.String createPlateOfSeparation(java.lang.String pJid, java.lang.String pSeparationId) throws FastTrackException {
		try {
			Separation aSep = SeparationUtil.getLocalHome().findByPrimaryKey(pSeparationId);
			Plate aPlate = PlateUtil.getLocalHome().create(pJid, generatePlatePid(pJid), null, 0);
			Vector anInvolvedSeparations = new Vector();
			anInvolvedSeparations.add(aSep);
			aPlate.setTheSeparation(anInvolvedSeparations);
			aPlate.setTheSheetSide(aSep.getTheSheetSide());
			Ink aInk = aSep.getTheInk();
			if (aInk != null) {
				aPlate.setTheInk(InkUtil.getLocalHome().create(pJid, aInk.getName(), aInk.getType(), aInk.getAngle(), aInk.getLineature(), aInk.getDotshape(), aInk.getAttribute(), aInk.getR(), aInk.getG(),
						aInk.getB(), aInk.getOriginalName()));
			}
			aSep.setVisible(true);
			aSep.setReplacedBy(null);
			return aPlate.getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to create a plate.", e, getSessionContext());
		}
	}

	/**
	 * With pIncludeSameSeparations false the result is a one-element collection from the
	 * two-argument overload. Otherwise every separation the status retriever reports as the same
	 * gets its own plate, and the plate ids are returned in that order; null is returned when the
	 * retriever has none.
	 */
	public Collection createPlateOfSeparation(String pJid, String pSeparationId, boolean pIncludeSameSeparations) throws FastTrackException {
		try {
			if (!pIncludeSameSeparations) {
				String aRes = createPlateOfSeparation(pJid, pSeparationId);
				Vector aV = new Vector();
				aV.add(aRes);
				return aV;
			}
			Separation aTheInitialSeparation = SeparationUtil.getLocalHome().findByPrimaryKey(pSeparationId);
			Vector aSSeps = LookupMgr.getPlateStatusRetrieverLocal().getTheSameSeparationsLocal(pJid, aTheInitialSeparation, true);
			if (aSSeps == null)
				return null;
			Vector anInvolvedSeparations;
			Vector oResults = new Vector();
			for (Iterator aI = aSSeps.iterator(); aI.hasNext();) {
				Separation aTheSeparation = (Separation) aI.next();
				Plate aPlate = PlateUtil.getLocalHome().create(pJid, generatePlatePid(pJid), null, 0);
				anInvolvedSeparations = new Vector();
				anInvolvedSeparations.add(aTheSeparation);
				aPlate.setTheSeparation(anInvolvedSeparations);
				aPlate.setTheSheetSide(aTheSeparation.getTheSheetSide());
				Ink aInk = aTheSeparation.getTheInk();
				if (aInk != null) {
					aPlate.setTheInk(InkUtil.getLocalHome().create(pJid, aInk.getName(), aInk.getType(), aInk.getAngle(), aInk.getLineature(), aInk.getDotshape(), aInk.getAttribute(), aInk.getR(), aInk.getG(),
							aInk.getB(), aInk.getOriginalName()));
				}
				oResults.add(aPlate.getId());
				aTheSeparation.setVisible(true);
				aTheSeparation.setReplacedBy(null);
			}
			return oResults;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to create a plate.", e, getSessionContext());
		}
	}

	/**
	 * When the plate has planned copies, work moves to the plate in its realizedBy relation, and
	 * the call does nothing if there is none. Each given separation is made visible and
	 * unreplaced, then added once. With pIncludeSamePlates each same plate receives the
	 * counterpart of each separation, and a separation with no counterpart is skipped.
	 */
	public void joinSeparationsToPlate(String pJid, String pPlateId, Collection pSeparations, boolean pIncludeSamePlates) throws FastTrackException {
		try {
			Plate aPlate = PlateUtil.getLocalHome().findByPrimaryKey(pPlateId);
			if (aPlate.getNrPlannedCopies() > 0) {
				if (aPlate.getRealizedBy() == null)
					return;
				aPlate = aPlate.getRealizedBy();
			}
			if (pIncludeSamePlates) {
				Vector aPlates = LookupMgr.getPlateStatusRetrieverLocal().getTheSamePlatesLocal(pJid, aPlate, true);
				if (aPlates == null)
					return;
				for (Iterator aI = aPlates.iterator(); aI.hasNext();) {
					Plate aSPlate = (Plate) aI.next();
					Vector aSPSeps = new Vector(aSPlate.getTheSeparation());
					for (Iterator aI2 = pSeparations.iterator(); aI2.hasNext();) {
						String aTheId = (String) aI2.next();
						Separation aSeparation = SeparationUtil.getLocalHome().findByPrimaryKey(aTheId);
						aSeparation.setVisible(true);
						aSeparation.setReplacedBy(null);
						Separation aTheSep = LookupMgr.getPlateStatusRetrieverLocal().getTheSameSeparationLocal(pJid, aPlate, aSeparation, aSPlate);
						if (aTheSep != null)
							if (!aSPSeps.contains(aTheSep))
								aSPSeps.add(aTheSep);
					}
					// Flags the plate's ripped output with change bit 8 before its separation set
					// is replaced.
					outdateSeparation2PlateMappingLocal(pJid, aSPlate);
					aSPlate.setTheSeparation(aSPSeps);
				}
			} else {
				Vector aSeps = new Vector(aPlate.getTheSeparation());
				for (Iterator aI = pSeparations.iterator(); aI.hasNext();) {
					String aTheId = (String) aI.next();
					Separation aSeparation = SeparationUtil.getLocalHome().findByPrimaryKey(aTheId);
					aSeparation.setVisible(true);
					aSeparation.setReplacedBy(null); // no longer replaced, it's a real visible separation
					if (!aSeps.contains(aSeparation))
						aSeps.add(aSeparation);
				}
				outdateSeparation2PlateMappingLocal(pJid, aPlate);
				aPlate.setTheSeparation(aSeps);
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to join separation(s) to a plate.", e, getSessionContext());
		}
	}

	/**
	 * Mirror of joinSeparationsToPlate: the same redirect to the realizing plate, then the given
	 * separations, or their counterparts on same plates, are taken off. Any plate left with no
	 * separations is removed through removePlateLocal instead of being kept empty.
	 */
	public void splitSeparationsOfPlate(String pJid, String pPlateId, Collection pSeparations, boolean pIncludeSamePlates) throws FastTrackException {
		try {
			Plate aPlate = PlateUtil.getLocalHome().findByPrimaryKey(pPlateId);
			if (aPlate.getNrPlannedCopies() > 0) {
				if (aPlate.getRealizedBy() == null)
					return;
				aPlate = aPlate.getRealizedBy();
			}
			if (pIncludeSamePlates) {
				// Same plates are requested with false here and the starting plate is then handled
				// separately after the loop.
				Vector aPlates = LookupMgr.getPlateStatusRetrieverLocal().getTheSamePlatesLocal(pJid, aPlate, false);
				if (aPlates == null)
					return;
				for (Iterator aI = aPlates.iterator(); aI.hasNext();) {
					Plate aSPlate = (Plate) aI.next();
					Vector aSeps = new Vector(aSPlate.getTheSeparation());
					for (Iterator aI2 = pSeparations.iterator(); aI2.hasNext();) {
						String aTheId = (String) aI2.next();
						Separation aSeparation = SeparationUtil.getLocalHome().findByPrimaryKey(aTheId);
						Separation aTheSep = LookupMgr.getPlateStatusRetrieverLocal().getTheSameSeparationLocal(pJid, aPlate, aSeparation, aSPlate);
						if (aTheSep != null)
							if (aSeps.contains(aTheSep)) {
								aSeps.remove(aTheSep);
							}
					}
					outdateSeparation2PlateMappingLocal(pJid, aSPlate);
					if (aSeps.isEmpty()) {
						removePlateLocal(pJid, aSPlate);
					} else {
						aSPlate.setTheSeparation(aSeps);
					}
				}
				Vector aSeps = new Vector(aPlate.getTheSeparation());
				for (Iterator aI2 = pSeparations.iterator(); aI2.hasNext();) {
					String aTheId = (String) aI2.next();
					Separation aSeparation = SeparationUtil.getLocalHome().findByPrimaryKey(aTheId);
					if (aSeps.contains(aSeparation)) {
						aSeps.remove(aSeparation);
					}
				}
				outdateSeparation2PlateMappingLocal(pJid, aPlate);
				if (aSeps.isEmpty()) {
					removePlateLocal(pJid, aPlate);
				} else {
					aPlate.setTheSeparation(aSeps);
				}
			} else {
				Vector aSeps = new Vector(aPlate.getTheSeparation());
				for (Iterator aI = pSeparations.iterator(); aI.hasNext();) {
					String aTheId = (String) aI.next();
					Separation aSeparation = SeparationUtil.getLocalHome().findByPrimaryKey(aTheId);
					if (aSeps.contains(aSeparation)) {
						aSeps.remove(aSeparation);
					}
				}
				outdateSeparation2PlateMappingLocal(pJid, aPlate);
				if (aSeps.isEmpty()) {
					removePlateLocal(pJid, aPlate);
				} else {
					aPlate.setTheSeparation(aSeps);
				}
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to split separation(s) from a plate.", e, getSessionContext());
		}
	}

	/**
	 * Creates the separation's ink on first call, otherwise overwrites every field in place. A
	 * null pRgb stores -1 for each component; a non-null array must hold at least three values.
	 * Every plate that holds the separation then gets change bit 8.
	 */
	public void updateInkOfSeparation(java.lang.String pJid, java.lang.String pSeparationId, java.lang.String pName, java.lang.String pType, double pAngle, double pNradius, java.lang.String pShape,
			java.lang.String pKind, double[] pRgb) throws FastTrackException {
		try {
			Separation aSep = SeparationUtil.getLocalHome().findByPrimaryKey(pSeparationId);
			Ink aInk = aSep.getTheInk();
			if (aInk == null) {
				aSep.setTheInk(InkUtil.getLocalHome().create(pJid, pName, pType, pAngle, pNradius, pShape, pKind, pRgb == null ? -1 : pRgb[0], pRgb == null ? -1 : pRgb[1], pRgb == null ? -1 : pRgb[2], pName));
			} else {
				aInk.setName(pName);
				aInk.setType(pType);
				aInk.setLineature(pNradius);
				aInk.setAngle(pAngle);
				aInk.setDotshape(pShape);
				aInk.setAttribute(pKind);
				aInk.setR(pRgb == null ? -1 : pRgb[0]);
				aInk.setG(pRgb == null ? -1 : pRgb[1]);
				aInk.setB(pRgb == null ? -1 : pRgb[2]);
			}
			outdateSeparation2PlateMappingLocal(pJid, aSep);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to upate a separation.", e, getSessionContext());
		}
	}

	/**
	 * Same create-or-overwrite as updateInkOfSeparation but on the plate's own ink, which then
	 * gets change bit 4 through outdatePlateInkLocal.
	 */
	public void updateInkOfPlate(java.lang.String pJid, java.lang.String pPlateId, java.lang.String pName, java.lang.String pType, double pAngle, double pNradius, java.lang.String pShape, java.lang.String pKind,
			double[] pRgb) throws FastTrackException {
		try {
			Plate aPlate = PlateUtil.getLocalHome().findByPrimaryKey(pPlateId);
			Ink aInk = aPlate.getTheInk();
			if (aInk == null) {
				aPlate.setTheInk(InkUtil.getLocalHome().create(pJid, pName, pType, pAngle, pNradius, pShape, pKind, pRgb == null ? -1 : pRgb[0], pRgb == null ? -1 : pRgb[1], pRgb == null ? -1 : pRgb[2], pName));
			} else {
				aInk.setName(pName);
				aInk.setType(pType);
				aInk.setLineature(pNradius);
				aInk.setAngle(pAngle);
				aInk.setDotshape(pShape);
				aInk.setAttribute(pKind);
				aInk.setR(pRgb == null ? -1 : pRgb[0]);
				aInk.setG(pRgb == null ? -1 : pRgb[1]);
				aInk.setB(pRgb == null ? -1 : pRgb[2]);
			}
			outdatePlateInkLocal(pJid, aPlate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update a plate.", e, getSessionContext());
		}
	}

	/**
	 * Keeps visibility and replacement consistent: a separation is visible exactly when no window
	 * replaces it, and a null pWindowId clears the replacement and shows it.
	 */
	public void setSeparationReplacedBy(String pJid, String pSeparationId, String pWindowId) throws FastTrackException {
		try {
			Separation aSep = SeparationUtil.getLocalHome().findByPrimaryKey(pSeparationId);
			Separation aWindow = pWindowId == null ? null : SeparationUtil.getLocalHome().findByPrimaryKey(pWindowId);
			aSep.setReplacedBy(aWindow);
			aSep.setVisible(aWindow == null);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update a separation.", e, getSessionContext());
		}
	}

	/**
	 * Enforces the rule that a replaced separation is hidden: a request to show it is turned into
	 * false, while a request to hide is always applied.
	 */
	public void updateSeparation(java.lang.String pJid, java.lang.String pSeparationId, boolean pSeparationVisible) throws FastTrackException {
		try {
			Separation aSep = SeparationUtil.getLocalHome().findByPrimaryKey(pSeparationId);
			if (pSeparationVisible && aSep.getReplacedBy() != null) {
				pSeparationVisible = false; // a replaced separation can't be visible
			}
			aSep.setVisible(pSeparationVisible);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update a separation.", e, getSessionContext());
		}
	}

	/**
	 * Replaces the plate's flats wholesale and resets its sheet side to that of the first flat in
	 * iteration order; an empty or null collection is rejected because a plate must keep at least
	 * one flat.
	 */
	public void updatePlateSetFlats(java.lang.String pJid, java.lang.String pPlateId, java.util.Collection pFlatIds) throws FastTrackException {
		try {
			if (pFlatIds == null || pFlatIds.isEmpty())
				throw new FastTrackException(pJid, "A plate has to contain at least one flat.");
			Plate aPlate = PlateUtil.getLocalHome().findByPrimaryKey(pPlateId);
			Vector anInvolvedFlats = new Vector();
			SheetSide aSheetSide = null;
			for (Iterator aFIt = pFlatIds.iterator(); aFIt.hasNext();) {
				Flat aFlat = FlatUtil.getLocalHome().findByPrimaryKey((String) aFIt.next());
				anInvolvedFlats.addElement(aFlat);
				if (aSheetSide == null)
					aSheetSide = aFlat.getTheSheetSide();
			}
			aPlate.setTheFlat(anInvolvedFlats);
			aPlate.setTheSheetSide(aSheetSide);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update a plate.", e, getSessionContext());
		}
	}

	/**
	 * Adds the flat only if it is not already present, so repeated calls don't duplicate it; the
	 * plate's sheet side is filled from the flat only when the plate has none yet.
	 */
	public void updatePlateAddFlat(java.lang.String pJid, java.lang.String pPlateId, java.lang.String pFlatId) throws FastTrackException {
		try {
			Plate aPlate = PlateUtil.getLocalHome().findByPrimaryKey(pPlateId);
			Flat aF = FlatUtil.getLocalHome().findByPrimaryKey(pFlatId);
			Vector aFlats = new Vector(aPlate.getTheFlat());
			if (!aFlats.contains(aF)) {
				aFlats.addElement(aF);
				aPlate.setTheFlat(aFlats);
			}
			if (aPlate.getTheSheetSide() == null) {
				aPlate.setTheSheetSide(aF.getTheSheetSide());
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update a plate.", e, getSessionContext());
		}
	}

	/**
	 * Removing the last flat leaves the plate with an empty flat set; unlike
	 * splitSeparationsOfPlate this doesn't remove the plate.
	 */
	public void updatePlateRemoveFlat(java.lang.String pJid, java.lang.String pPlateId, java.lang.String pFlatId) throws FastTrackException {
		try {
			Plate aPlate = PlateUtil.getLocalHome().findByPrimaryKey(pPlateId);
			Flat aF = FlatUtil.getLocalHome().findByPrimaryKey(pFlatId);
			Vector aFlats = new Vector(aPlate.getTheFlat());
			if (aFlats.contains(aF)) {
				aFlats.removeElement(aF);
				aPlate.setTheFlat(aFlats);
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update a plate.", e, getSessionContext());
		}
	}

	/**
	 * Replaces the separation set and sheet side like updatePlateSetFlats, also making each
	 * separation visible and clearing its replacement.
	 */
	public void updatePlateSetSeparations(java.lang.String pJid, java.lang.String pPlateId, java.util.Collection pSeparationIds) throws FastTrackException {
		try {
			if (pSeparationIds == null || pSeparationIds.isEmpty())
				throw new FastTrackException(pJid, "A plate has to contain at least one separation.");
			Plate aPlate = PlateUtil.getLocalHome().findByPrimaryKey(pPlateId);
			Vector anInvolvedSeparations = new Vector();
			SheetSide aSheetSide = null;
			for (Iterator aSIt = pSeparationIds.iterator(); aSIt.hasNext();) {
				Separation aSep = SeparationUtil.getLocalHome().findByPrimaryKey((String) aSIt.next());
				aSep.setVisible(true);
				aSep.setReplacedBy(null);
				anInvolvedSeparations.addElement(aSep);
				if (aSheetSide == null)
					aSheetSide = aSep.getTheSheetSide();
			}
			aPlate.setTheSeparation(anInvolvedSeparations);
			aPlate.setTheSheetSide(aSheetSide);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update a plate.", e, getSessionContext());
		}
	}

	/**
	 * The separation is made visible and unreplaced even when it is already on the plate; the
	 * relation is only rewritten when it is new.
	 */
	public void updatePlateAddSeparation(java.lang.String pJid, java.lang.String pPlateId, java.lang.String pSeparationId) throws FastTrackException {
		try {
			Plate aPlate = PlateUtil.getLocalHome().findByPrimaryKey(pPlateId);
			Separation aSeparation = SeparationUtil.getLocalHome().findByPrimaryKey(pSeparationId);
			Vector aSerations = new Vector(aPlate.getTheSeparation());
			aSeparation.setVisible(true);
			aSeparation.setReplacedBy(null);
			if (!aSerations.contains(aSeparation)) {
				aSerations.addElement(aSeparation);
				aSeparation.setVisible(true);
				aSeparation.setReplacedBy(null);
				aPlate.setTheSeparation(aSerations);
			}
			if (aPlate.getTheSheetSide() == null) {
				aPlate.setTheSheetSide(aSeparation.getTheSheetSide());
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update a plate.", e, getSessionContext());
		}
	}

	/**
	 * Removing the last separation leaves the plate without separations; it is not removed here.
	 */
	public void updatePlateRemoveSeparation(java.lang.String pJid, java.lang.String pPlateId, java.lang.String pSeparationId) throws FastTrackException {
		try {
			Plate aPlate = PlateUtil.getLocalHome().findByPrimaryKey(pPlateId);
			Separation aSeparation = SeparationUtil.getLocalHome().findByPrimaryKey(pSeparationId);
			Vector aSerations = new Vector(aPlate.getTheSeparation());
			if (aSerations.contains(aSeparation)) {
				aSerations.removeElement(aSeparation);
				aPlate.setTheSeparation(aSerations);
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update a plate.", e, getSessionContext());
		}
	}

	/**
	 * pId may name a plate, a ripped plate or an exposed plate, tried in that order, with each
	 * FinderException swallowed so the next kind is tried. A plate id resolves to its last ripped
	 * plate; an exposed plate id resolves to its own ripped plate. Returns false when no ripped
	 * plate is reached, for example a plate never ripped.
	 */
	public boolean updateStatus(java.lang.String pJid, java.lang.String pId, int pStatus, java.lang.String pReason, java.lang.String pUserId, boolean pNewExposure) throws FastTrackException {
		try {
			Plate aPlate = null;
			RippedPlate aRippedPlate = null;
			ExposedPlate aExposedPlate = null;
			// the id may denote a plate, a ripped plate or an exposed plate
			try {
				aPlate = PlateUtil.getLocalHome().findByPrimaryKey(pId);
				aRippedPlate = LookupMgr.getPlateStatusRetrieverLocal().getLastRippedPlateLocal(pJid, aPlate);
			} catch (FinderException e) {
			}
			if (aRippedPlate == null) {
				try {
					aRippedPlate = RippedPlateUtil.getLocalHome().findByPrimaryKey(pId);
				} catch (FinderException e) {
				}
			}
			if (aRippedPlate == null) {
				try {
					aExposedPlate = ExposedPlateUtil.getLocalHome().findByPrimaryKey(pId);
					aRippedPlate = aExposedPlate.getTheRippedPlate();
				} catch (FinderException e) {
				}
			}
			if (aRippedPlate == null) {
				return false;
			} else {
				if (aPlate == null)
					aPlate = aRippedPlate.getThePlate();
				// Unless a new exposure is asked for, the last exposed plate of the ripped plate
				// is updated in place; a new record is created when pNewExposure is true or no
				// exposure exists yet.
				if (!pNewExposure && aExposedPlate == null) {
					aExposedPlate = LookupMgr.getPlateStatusRetrieverLocal().getLastExposedPlateLocal(pJid, aRippedPlate);
				}
				if (pNewExposure || aExposedPlate == null) {
					ExposedPlate aExplo = ExposedPlateUtil.getLocalHome().create(pJid, pStatus, pReason, new Date(), pUserId);
					aExplo.setTheRippedPlate(aRippedPlate);
				} else {
					aExposedPlate.setStatus(pStatus);
					aExposedPlate.setComment(pReason);
					aExposedPlate.setDate(new Date());
					aExposedPlate.setUserId(pUserId);
				}
			}
			// Only plate listeners are notified; the exposed plate itself carries the new status,
			// date and user.
			plateNotifyUpdate(aPlate);
			return true;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update a plate.", e, getSessionContext());
		}
	}

	/**
	 * Notifies the plate and, when present, the plate that realizes it and the plate that plans
	 * it, so views of linked plates refresh together.
	 */
	private void plateNotifyUpdate(Plate pPlate) {
		if (pPlate != null) {
			pPlate.notifyUpdate();
			if (pPlate.getRealizedBy() != null)
				pPlate.getRealizedBy().notifyUpdate();
			if (pPlate.getPlannedBy() != null)
				pPlate.getPlannedBy().notifyUpdate();
		}
	}

	/**
	 * Calls the single-id overload in turn; its boolean result is ignored, so ids that resolve to
	 * nothing are skipped, but any failure rolls back the whole batch.
	 */
	public void updateStatus(java.lang.String pJid, java.util.Collection pIds, int pStatus, java.lang.String pReason, java.lang.String pUserId, boolean pNewExposure) throws FastTrackException {
		try {
			for (Iterator aI = pIds.iterator(); aI.hasNext();) {
				String aPlateId = (String) aI.next();
				updateStatus(pJid, aPlateId, pStatus, pReason, pUserId, pNewExposure);
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update a plate.", e, getSessionContext());
		}
	}

	/**
	 * The separation's ink goes first. Plates whose only content is this separation, with no
	 * flats, are removed; plates with other separations or flats keep existing and lose this
	 * separation when it is removed.
	 */
	public void removeSeparationLocal(String pJid, Separation pSeparation) throws FastTrackException {
		try {
			if (pSeparation.getTheInk() != null)
				pSeparation.getTheInk().remove();
			// now, remove separation and plates which has only this separation
			Collection aPls = CMR.RWCopy(pSeparation.getThePlate()); // source collection is modified
			for (Iterator aPlI = aPls.iterator(); aPlI.hasNext();) {
				Plate aPlate = (Plate) aPlI.next();
				if (aPlate.getTheSeparation().size() == 1 && aPlate.getTheFlat().isEmpty()) {
					removePlateLocal(pJid, aPlate);
				}
			}
			pSeparation.remove();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a separation.", e, getSessionContext());
		}
	}

	public void removeSeparation(java.lang.String pJid, java.lang.String pSeparationId) throws FastTrackException {
		try {
			Separation aSep = SeparationUtil.getLocalHome().findByPrimaryKey(pSeparationId);
			removeSeparationLocal(pJid, aSep);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a separation.", e, getSessionContext());
		}
	}

	/**
	 * Order matters: the plate's ripped output is flagged with bit 8 while the plate still links
	 * to it, then its ink is removed. Its preview ripped plate is removed only when that preview
	 * is not attached to a plate through getThePlate. A plate with a planning plate flags bit 16
	 * and hands its ripped plates to the planning plate, so they survive the removal.
	 */
	public void removePlateLocal(String pJid, Plate pPlate) throws FastTrackException {
		try {
			outdateSeparation2PlateMappingLocal(pJid, pPlate);
			if (pPlate.getTheInk() != null) {
				pPlate.getTheInk().remove();
			}
			if (pPlate.getPreview() != null && pPlate.getPreview().getThePlate() == null) {
				removeRippedPlateLocal(pJid, pPlate.getPreview());
			}
			if (pPlate.getPlannedBy() != null) {
				outdatePlatePlanningLocal(pJid, pPlate);
				for (Iterator aII = CMR.RWCopy(pPlate.getTheRippedPlate()).iterator(); aII.hasNext();) {
					RippedPlate aR = (RippedPlate) aII.next();
					aR.setThePlate(pPlate.getPlannedBy());
				}
			}
			pPlate.remove();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a plate.", e, getSessionContext());
		}
	}

	/**
	 * Each separation id goes to createPlateOfSeparation with pIncludeSamePlates as its
	 * include-same-separations flag; the created ids are discarded.
	 */
	public void createPlatesOfSeparations(String pJid, java.util.Collection pSeparations, boolean pIncludeSamePlates) throws FastTrackException {
		try {
			for (Iterator aSI = pSeparations.iterator(); aSI.hasNext();) {
				String aSepId = (String) aSI.next();
				createPlateOfSeparation(pJid, aSepId, pIncludeSamePlates);
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to create plates out of separations.", e, getSessionContext());
		}
	}

	/**
	 * Checks each id through the status retriever's home interface and skips plates that can't be
	 * removed; removePlate repeats that check per plate it actually touches.
	 */
	public void removePlates(java.lang.String pJid, java.util.Collection pIds, boolean pAlsoSamePlates, boolean pEnsureNotExposedOrUploaded, boolean pEnsureNotUploaded) throws FastTrackException {
		try {
			PlateStatusRetrieverService aPSR = PlateStatusRetrieverServiceUtil.getHome().create();
			for (Iterator aI = pIds.iterator(); aI.hasNext();) {
				String aPlateId = (String) aI.next();
				boolean canRemove = aPSR.canRemovePlate(pJid, aPlateId, pEnsureNotExposedOrUploaded, pEnsureNotUploaded);
				if (canRemove) {
					removePlate(pJid, aPlateId, pAlsoSamePlates, pEnsureNotExposedOrUploaded, pEnsureNotUploaded);
				}
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove plates.", e, getSessionContext());
		}
	}

	public void removePlate(java.lang.String pJid, java.lang.String pPlateId) throws FastTrackException {
		try {
			Plate aPlate = PlateUtil.getLocalHome().findByPrimaryKey(pPlateId);
			removePlateLocal(pJid, aPlate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a plate.", e, getSessionContext());
		}
	}

	/**
	 * Applies the same redirect as joinSeparationsToPlate: a plate with planned copies is replaced
	 * by its realizing plate, or the call ends when there is none. Each candidate, alone or all
	 * same plates, is removed only if canRemovePlateLocal allows it under the two flags.
	 */
	public void removePlate(java.lang.String pJid, java.lang.String pPlateId, boolean pAlsoSamePlates, boolean pEnsureNotExposedOrUploaded, boolean pEnsureNotUploaded) throws FastTrackException {
		try {
			Plate aPlate = PlateUtil.getLocalHome().findByPrimaryKey(pPlateId);
			if (aPlate.getNrPlannedCopies() > 0) {
				if (aPlate.getRealizedBy() == null)
					return;
				aPlate = aPlate.getRealizedBy();
			}
			if (!pAlsoSamePlates) {
				if (LookupMgr.getPlateStatusRetrieverLocal().canRemovePlateLocal(pJid, aPlate, pEnsureNotExposedOrUploaded, pEnsureNotUploaded)) {
					removePlateLocal(pJid, aPlate);
				}
			} else {
				Vector aSS = LookupMgr.getPlateStatusRetrieverLocal().getTheSamePlatesLocal(pJid, aPlate, true);
				if (aSS != null) {
					for (Iterator aI = aSS.iterator(); aI.hasNext();) {
						Plate aSSPlate = (Plate) aI.next();
						if (LookupMgr.getPlateStatusRetrieverLocal().canRemovePlateLocal(pJid, aSSPlate, pEnsureNotExposedOrUploaded, pEnsureNotUploaded)) {
							removePlateLocal(pJid, aSSPlate);
						}
					}
				}
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a plate.", e, getSessionContext());
		}
	}

	/**
	 * Removes the file's thumbnail and file proxy first, then every exposed plate, through a copy
	 * of the relation since removal changes it, and finally the ripped plate.
	 */
	public void removeRippedPlateLocal(java.lang.String pJid, RippedPlate pRippedPlate) throws FastTrackException {
		try {
			if (pRippedPlate.getTheFileProxy() != null) {
				LookupMgr.getThumbnailProxyLocal().removeThumbnail(pRippedPlate.getTheFileProxy().getJid(), pRippedPlate.getTheFileProxy().getUrl(), -1);
				pRippedPlate.getTheFileProxy().remove();
			}
			for (Iterator aI = CMR.RWCopy(pRippedPlate.getTheExposedPlate()).iterator(); aI.hasNext();) {
				ExposedPlate aExposedPlate = (ExposedPlate) aI.next();
				aExposedPlate.remove();
			}
			pRippedPlate.remove();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a plate.", e, getSessionContext());
		}
	}

	public void removeRippedPlate(String pJid, String pRippedPlateId) throws FastTrackException {
		try {
			RippedPlate aPlate = RippedPlateUtil.getLocalHome().findByPrimaryKey(pRippedPlateId);
			removeRippedPlateLocal(pJid, aPlate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a plate.", e, getSessionContext());
		}
	}

	/**
	 * Removes every ripped plate found for the job, each with its file proxy and exposures.
	 */
	public void removeRippedPlates(java.lang.String pJid) throws FastTrackException {
		try {
			for (Iterator aI = RippedPlateUtil.getLocalHome().findByJid(pJid).iterator(); aI.hasNext();) {
				RippedPlate aPlate = (RippedPlate) aI.next();
				removeRippedPlateLocal(pJid, aPlate);
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a plate.", e, getSessionContext());
		}
	}

	/**
	 * Mirror of removeSeparationLocal for flats: a plate whose only content is this flat, with no
	 * separations, is removed.
	 */
	public void removeFlatLocal(java.lang.String pJid, Flat pFlat) throws FastTrackException {
		try {
			for (Iterator aI = CMR.RWCopy(pFlat.getThePlate()).iterator(); aI.hasNext();) {
				Plate aPlate = (Plate) aI.next();
				if (aPlate.getTheFlat().size() == 1 && aPlate.getTheSeparation().isEmpty()) {
					removePlateLocal(pJid, aPlate);
				}
			}
			pFlat.remove();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a flat.", e, getSessionContext());
		}
	}

	public void removeFlat(java.lang.String pJid, java.lang.String pFlatId) throws FastTrackException {
		try {
			Flat aFlat = FlatUtil.getLocalHome().findByPrimaryKey(pFlatId);
			removeFlatLocal(pJid, aFlat);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a flat.", e, getSessionContext());
		}
	}

	/**
	 * Separations and flats are removed before plates, so plates that held only those are already
	 * gone; the plate loop then removes plates without flats and moves the rest to the side of
	 * their first flat. Marks lose thumbnail and matrix, their file proxy only when its URL
	 * contains "tmpgrs"; sheet slots lose their matrix.
	 */
	public void removeSheetSideLocal(String pJid, SheetSide pSheetSide) throws FastTrackException {
		try {
			for (Iterator aI = CMR.RWCopy(pSheetSide.getTheSeparation()).iterator(); aI.hasNext();) {
				Separation aSep = (Separation) aI.next();
				removeSeparationLocal(pJid, aSep);
			}
			for (Iterator aI = CMR.RWCopy(pSheetSide.getTheFlat()).iterator(); aI.hasNext();) {
				Flat aFlat = (Flat) aI.next();
				removeFlatLocal(pJid, aFlat);
			}
			for (Iterator aI = CMR.RWCopy(pSheetSide.getThePlate()).iterator(); aI.hasNext();) {
				Plate aPlate = (Plate) aI.next();
				if (aPlate.getTheFlat().isEmpty()) {
					removePlateLocal(pJid, aPlate);
				} else {
					aPlate.setTheSheetSide(((Flat) aPlate.getTheFlat().iterator().next()).getTheSheetSide());
				}
			}
			for (Iterator aI = CMR.RWCopy(pSheetSide.getTheSheetMark()).iterator(); aI.hasNext();) {
				SheetMark aSheetMark = (SheetMark) aI.next();
				FileProxy aFileProxy = aSheetMark.getTheFileProxy();
				if (aFileProxy != null) {
					LookupMgr.getThumbnailProxyLocal().removeThumbnail(aFileProxy.getJid(), aSheetMark.getTheFileProxy().getUrl(), -1);
					if (aFileProxy.getUrl().contains("tmpgrs"))
						aSheetMark.getTheFileProxy().remove();
				}
				if (aSheetMark.getTheTransformMatrix() != null) {
					aSheetMark.getTheTransformMatrix().remove();
				}
				aSheetMark.remove();
			}
			for (Iterator aI = CMR.RWCopy(pSheetSide.getTheSheetSlot()).iterator(); aI.hasNext();) {
				SheetSlot aSheetSlot = (SheetSlot) aI.next();
				if (aSheetSlot.getTheTransformMatrix() != null)
					aSheetSlot.getTheTransformMatrix().remove();
				aSheetSlot.remove();
			}
			pSheetSide.remove();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a sheet side.", e, getSessionContext());
		}
	}

	public void removeSheetSide(java.lang.String pJid, java.lang.String pSheetSideId) throws FastTrackException {
		try {
			SheetSide aSS = SheetSideUtil.getLocalHome().findByPrimaryKey(pSheetSideId);
			removeSheetSideLocal(pJid, aSS);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a sheet side.", e, getSessionContext());
		}
	}

	/**
	 * Takes an array snapshot of the sides because each removeSheetSideLocal call shrinks the
	 * sheet's side relation during the loop.
	 */
	public void removeSheetLocal(java.lang.String pJid, Sheet pSheet) throws FastTrackException {
		try {
			if (pSheet.getThePaperDef() != null)
				pSheet.getThePaperDef().remove();
			if (pSheet.getThePlateDef() != null)
				pSheet.getThePlateDef().remove();
			Object[] anS = pSheet.getTheSheetSide().toArray();
			for (int i = 0; i < anS.length; i++) {
				SheetSide aS = (SheetSide) anS[i];
				removeSheetSideLocal(pJid, aS);
			}
			pSheet.remove();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a sheet.", e, getSessionContext());
		}
	}

	public void removeSheet(java.lang.String pJid, java.lang.String pSheetId) throws FastTrackException {
		try {
			Sheet aSheet = SheetUtil.getLocalHome().findByPrimaryKey(pSheetId);
			removeSheetLocal(pJid, aSheet);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a sheet.", e, getSessionContext());
		}
	}

	/**
	 * Removes all sheets, with their full subtrees, before the group's sections and signatures,
	 * each from an array snapshot, and then the group itself.
	 */
	public void removePrintGroupLocal(java.lang.String pJid, PrintGroup pPrintGroup) throws FastTrackException {
		try {
			Object[] aS = pPrintGroup.getTheSheet().toArray();
			for (int i = 0; i < aS.length; i++) {
				Sheet aSh = (Sheet) aS[i];
				removeSheetLocal(pJid, aSh);
			}
			Object[] aSS = pPrintGroup.getTheSection().toArray();
			for (int i = 0; i < aSS.length; i++) {
				Section aSect = (Section) aSS[i];
				aSect.remove();
			}
			Object[] aSig = pPrintGroup.getTheSignature().toArray();
			for (int i = 0; i < aSig.length; i++) {
				Signature aSign = (Signature) aSig[i];
				aSign.remove();
			}
			pPrintGroup.remove();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a print group.", e, getSessionContext());
		}
	}

	public void removePrintGroup(java.lang.String pJid, java.lang.String pPrintGroupId) throws FastTrackException {
		try {
			PrintGroup aPrintGroup = PrintGroupUtil.getLocalHome().findByPrimaryKey(pPrintGroupId);
			removePrintGroupLocal(pJid, aPrintGroup);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to remove a print group.", e, getSessionContext());
		}
	}

	/**
	 * The entity convertor maps the imposition to every plate derived from it, and each gets
	 * change bit 1.
	 */
	public void outdateImpositionLocal(java.lang.String pJid, Imposition pImp) throws FastTrackException {
		try {
			for (Iterator aI = LookupMgr.getEntityConvertorLocal().convertLocal(pJid, pImp, "Imposition", "Plate", null).iterator(); aI.hasNext();) {
				Plate aPlate = (Plate) aI.next();
				outdatePlateLocal(pJid, aPlate, 1);
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to outdate an imposition.", e, getSessionContext());
		}
	}

	/**
	 * Does nothing for a null or empty assignment. Otherwise plates reached from the page-slot
	 * layers get change bit 2, and the impositions reached from them are marked not up to date
	 * through the pagelist manager.
	 */
	public void outdateAssignmentLocal(String pJid, Collection pAssignment) throws FastTrackException {
		try {
			if (pAssignment == null || pAssignment.isEmpty())
				return;
			for (Iterator aI = LookupMgr.getEntityConvertorLocal().convertLocal(pJid, pAssignment, "PageSlotLayer", "Plate", null).iterator(); aI.hasNext();) {
				Plate aPlate = (Plate) aI.next();
				outdatePlateLocal(pJid, aPlate, 2);
			}
			for (Iterator aI = LookupMgr.getEntityConvertorLocal().convertLocal(pJid, pAssignment, "PageSlotLayer", "Imposition", null).iterator(); aI.hasNext();) {
				Imposition aImp = (Imposition) aI.next();
				LookupMgr.getPagelistManagerLocal().setImpositionUpToDateLocal(pJid, aImp, false);
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to outdate an imposition.", e, getSessionContext());
		}
	}

	/**
	 * Same as outdateAssignmentLocal but with change bit 32 for the plates.
	 */
	public void outdatePageContentLocal(String pJid, Collection pNewPages) throws FastTrackException {
		try {
			if (pNewPages == null || pNewPages.isEmpty())
				return;
			for (Iterator aI = LookupMgr.getEntityConvertorLocal().convertLocal(pJid, pNewPages, "PageSlotLayer", "Plate", null).iterator(); aI.hasNext();) {
				Plate aPlate = (Plate) aI.next();
				outdatePlateLocal(pJid, aPlate, 32);
			}
			for (Iterator aI = LookupMgr.getEntityConvertorLocal().convertLocal(pJid, pNewPages, "PageSlotLayer", "Imposition", null).iterator(); aI.hasNext();) {
				Imposition aImp = (Imposition) aI.next();
				LookupMgr.getPagelistManagerLocal().setImpositionUpToDateLocal(pJid, aImp, false);
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to outdate an imposition.", e, getSessionContext());
		}
	}

	public void outdatePlateInkLocal(String pJid, Plate pPlate) throws FastTrackException {
		try {
			outdatePlateLocal(pJid, pPlate, 4);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to outdate a plate.", e, getSessionContext());
		}
	}

	public void outdatePlatePlanningLocal(String pJid, Plate pPlate) throws FastTrackException {
		try {
			outdatePlateLocal(pJid, pPlate, 16);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to outdate a plate.", e, getSessionContext());
		}
	}

	/**
	 * Passes change bit 8 to every plate holding the separation; a separation on no plate has no
	 * effect.
	 */
	public void outdateSeparation2PlateMappingLocal(String pJid, Separation pSeparation) throws FastTrackException {
		try {
			Collection aPlates = pSeparation.getThePlate();
			for (Iterator aI = aPlates.iterator(); aI.hasNext();) {
				Plate aPlate = (Plate) aI.next();
				outdatePlateLocal(pJid, aPlate, 8);
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to outdate a separation.", e, getSessionContext());
		}
	}

	public void outdateSeparation2PlateMappingLocal(String pJid, Plate pPlate) throws FastTrackException {
		try {
			outdatePlateLocal(pJid, pPlate, 8);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to outdate a separation.", e, getSessionContext());
		}
	}

	/**
	 * Sets pTypeOfChange on the preview and ripped plates of the plate, of its realizing plate and
	 * of its planning plate. A bit already set is skipped, so only the first flagging notifies:
	 * changed 1 with type 8 gives 1&8 = 0 and becomes 9, while a repeat sees 9&8 = 8 and does
	 * nothing.
	 */
	public void outdatePlateLocal(String pJid, Plate pPlate, int pTypeOfChange) throws FastTrackException {
		try {
			boolean aChange = false;
			if (pPlate.getPreview() != null) {
				if ((pPlate.getPreview().getChanged() & pTypeOfChange) == 0) {
					setRippedPlateChanged(pJid, pPlate.getPreview(), pTypeOfChange);
					aChange = true;
				}
			}
			for (Iterator aI = pPlate.getTheRippedPlate().iterator(); aI.hasNext();) {
				RippedPlate aRip = (RippedPlate) aI.next();
				if ((aRip.getChanged() & pTypeOfChange) == 0) {
					setRippedPlateChanged(pJid, aRip, pTypeOfChange);
					aChange = true;
				}
			}
			if (pPlate.getRealizedBy() != null) {
				if (pPlate.getRealizedBy().getPreview() != null) {
					RippedPlate aPlPreview = pPlate.getRealizedBy().getPreview();
					if ((aPlPreview.getChanged() & pTypeOfChange) == 0) {
						setRippedPlateChanged(pJid, aPlPreview, pTypeOfChange);
						aChange = true;
					}
				}
				for (Iterator aI = pPlate.getRealizedBy().getTheRippedPlate().iterator(); aI.hasNext();) {
					RippedPlate aRip = (RippedPlate) aI.next();
					if ((aRip.getChanged() & pTypeOfChange) == 0) {
						setRippedPlateChanged(pJid, aRip, pTypeOfChange);
						aChange = true;
					}
				}
			}
			if (pPlate.getPlannedBy() != null) {
				if (pPlate.getPlannedBy().getPreview() != null) {
					RippedPlate aPlPreview = pPlate.getPlannedBy().getPreview();
					if ((aPlPreview.getChanged() & pTypeOfChange) == 0) {
						setRippedPlateChanged(pJid, aPlPreview, pTypeOfChange);
						aChange = true;
					}
				}
				for (Iterator aI = pPlate.getPlannedBy().getTheRippedPlate().iterator(); aI.hasNext();) {
					RippedPlate aRip = (RippedPlate) aI.next();
					if ((aRip.getChanged() & pTypeOfChange) == 0) {
						setRippedPlateChanged(pJid, aRip, pTypeOfChange);
						aChange = true;
					}
				}
			}
			// Notifications go out only when at least one ripped plate actually changed, avoiding
			// repeated updates for repeated outdates.
			if (aChange) {
				pPlate.notifyUpdate();
				if (pPlate.getPlannedBy() != null) {
					pPlate.getPlannedBy().notifyUpdate();
				}
				if (pPlate.getRealizedBy() != null) {
					pPlate.getRealizedBy().notifyUpdate();
				}
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to outdate a plate.", e, getSessionContext());
		}
	}

	public void outdatePlate(String pJid, String pPlateId, int pTypeOfChange) throws FastTrackException {
		try {
			Plate aPlate = PlateUtil.getLocalHome().findByPrimaryKey(pPlateId);
			outdatePlateLocal(pJid, aPlate, pTypeOfChange);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to outdate a plate.", e, getSessionContext());
		}
	}

	/**
	 * ORs the change bit into the ripped plate. When it belongs to a plate, every exposure
	 * approved with STATUS_PLATE_APPROVAL_OK is turned into STATUS_PLATE_APPROVAL_ERROR with
	 * comment and user cleared and the date reset, so stale output loses its approval, and the
	 * plate and its linked plates are notified.
	 */
	private void setRippedPlateChanged(String pJid, RippedPlate pRippedPlate, int pTypeOfChange) throws Exception {
		pRippedPlate.setChanged(pRippedPlate.getChanged() | pTypeOfChange);
		if (pRippedPlate != null && pRippedPlate.getThePlate() != null) {
			for (Iterator aI = pRippedPlate.getTheExposedPlate().iterator(); aI.hasNext();) {
				ExposedPlate aEx = (ExposedPlate) aI.next();
				if (aEx != null && aEx.getStatus() == FastTrackConstants.STATUS_PLATE_APPROVAL_OK) {
					aEx.setStatus(FastTrackConstants.STATUS_PLATE_APPROVAL_ERROR);
					aEx.setComment(null);
					aEx.setDate(new Date());
					aEx.setUserId(null);
				}
			}
			plateNotifyUpdate(pRippedPlate.getThePlate());
		}
	}

	/**
	 * Pids come from the sequence generator service keyed by job id.
	 */
	public String generatePlatePid(String pJid) throws FastTrackException {
		try {
			return SequenceGeneratorService.getService().nextPlatePid(pJid);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to generate a plate pid.", e, getSessionContext());
		}
	}

	/**
	 * Builds the searched ink from type and name, then asks the task's parent tasks for the ink
	 * group it was merged in. With no group found the search uses just this ink as the plate's
	 * separation set; otherwise every ink of the group is used.
	 */
	public String retrievePlatePid(String pJid, String pImpositionId, BG_TUInt32 pSheetIndex, String pSheetSide, Vector pImpositionLayers, String pSeparationType, String pSeparationName, String pGrsTaskId,
			boolean pNoInk) throws FastTrackException {
		try {
			UnifiedInk aSeparation = new UnifiedInk(pSeparationType, pSeparationName);
			Set anInks = getSeparationInksFromImp2GrsTask(pJid, pGrsTaskId, aSeparation);
			final Vector aSeparations = new Vector();
			if (anInks == null || anInks.isEmpty()) {
				aSeparations.add(aSeparation.toDict());
			} else {
				for (Iterator aI = anInks.iterator(); aI.hasNext();) {
					UnifiedInk aSep = (UnifiedInk) aI.next();
					aSeparations.add(aSep.toDict());
				}
			}
			return retrievePlatePid(pJid, pImpositionId, pSheetIndex, pSheetSide, pImpositionLayers, aSeparation.toDict(), aSeparations);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to retrieve a plate pid.", e, getSessionContext());
		}
	}

	/**
	 * Depth-first search for a ticket whose task name is "merge", descending only into sequence
	 * tickets; the first found in order is returned, or null.
	 */
	private AT_TTicket getMergeTicket(AT_TTicket pTicket) throws Exception {
		if ("merge".equals(pTicket.TaskName())) {
			return pTicket;
		} else if (pTicket.IsSequence()) {
			for (Iterator aI = pTicket.SequenceTickets().iterator(); aI.hasNext();) {
				AT_TTicket aTicket = (AT_TTicket) aI.next();
				AT_TTicket aR = getMergeTicket(aTicket);
				if (aR != null)
					return aR;
			}
		}
		return null;
	}

	/**
	 * Returns null unless the task has a non-empty "Parents" list; the first parent whose ticket
	 * yields a non-null ink set wins, so later parents are never consulted.
	 */
	private Set getSeparationInksFromImp2GrsTask(String pJid, String pTaskId, UnifiedInk pForSeparation) throws Exception {
		if ((pTaskId == null) || (pTaskId.length() == 0)) {
			return null;
		}
		Hashtable aTaskInfo = ConfigurationService.getService().getTaskManager().GetTaskInfo(pTaskId);
		if ((aTaskInfo == null) || aTaskInfo.isEmpty()) {
			return null;
		}
		BG_TList aList = (BG_TList) aTaskInfo.get("Parents");
		if ((aList == null) || aList.isEmpty()) {
			return null;
		} else {
			for (Enumeration anE = aList.elements(); anE.hasMoreElements();) {
				Set aResult = getSeparationInksFromRipTask(pJid, (String) anE.nextElement(), pForSeparation);
				if (aResult != null) {
					return aResult;
				}
			}
		}
		return null;
	}

	/**
	 * Reads "InkSelection" from the merge ticket's parameters. If it is missing or not a Vector,
	 * the searched ink is returned alone. Otherwise each entry is a group whose first element is
	 * its head ink: with [[A,B],[C]], searching A gives {A,B}, C gives {C}, and D gives null.
	 */
	private Set getSeparationInksFromRipTask(String pJid, String pTaskId, UnifiedInk pForSeparation) throws Exception {
		if ((pTaskId == null) || (pTaskId.length() == 0)) {
			return null;
		}
		AT_TTicket aTicket = ConfigurationService.getService().getTaskManager().GetTaskTicket(pTaskId);
		if (aTicket == null) {
			return null;
		}
		AT_TTicket aMerge = getMergeTicket(aTicket);
		if (aMerge == null) {
			return null;
		}
		Hashtable aParams = aMerge.Parameters();
		if ((aParams == null) || aParams.isEmpty()) {
			return null;
		}
		Object anInkSelection = aParams.get("InkSelection");
		if ((anInkSelection == null) || !(anInkSelection instanceof Vector)) {
			Set aR = new HashSet();
			aR.add(pForSeparation);
			return aR;
		}
		Vector anInkSelection2 = (Vector) anInkSelection;
		for (Enumeration anE = anInkSelection2.elements(); anE.hasMoreElements();) {
			Vector aVector = (Vector) anE.nextElement();
			if ((aVector == null) || aVector.isEmpty()) {
				continue;
			}
			Hashtable aTab = (Hashtable) aVector.firstElement();
			UnifiedInk aSep = new UnifiedInk(aTab);
			if (!pForSeparation.equals(aSep)) {
				continue;
			}
			Set aR = new HashSet();
			for (Enumeration anE2 = aVector.elements(); anE2.hasMoreElements();) {
				Hashtable aT = (Hashtable) anE2.nextElement();
				aR.add(new UnifiedInk(aT));
			}
			return aR;
		}
		return null;
	}

	/**
	 * pSheetSide must be exactly "R" or "V"; anything else makes both flags equal and returns
	 * null. The first side matching the sheet index and front or back is used, and a plate matches
	 * only if its ink equals the searched ink, its separations' layer indices equal the requested
	 * layers, and its separation inks equal pSeparations.
	 */
	public String retrievePlatePid(String pJid, String pImpositionId, BG_TUInt32 pSheetIndex, String pSheetSide, Vector pImpositionLayers, Hashtable pSearchedSeparation, Vector pSeparations)
			throws FastTrackException {
		try {
			logger.debug("retrievePlatePid(impositionId=" + pImpositionId + ", sheet=" + pSheetIndex + ", side=" + pSheetSide + ", layers=" + pImpositionLayers + ", ink=" + pSearchedSeparation
					+ ", separationInks=" + pSeparations + ")");
			boolean sheetSideRecto = "R".equals(pSheetSide);
			boolean sheetSideVerso = "V".equals(pSheetSide);
			if (sheetSideRecto == sheetSideVerso)
				return null;
			Imposition anImp = ImpositionUtil.getLocalHome().findByPrimaryKey(pImpositionId);
			SheetSide aSS = null;
			// The extra aSS == null conditions stop all three loops as soon as a side is found.
			for (Iterator aI = anImp.getThePrintGroup().iterator(); aI.hasNext() && aSS == null;) {
				PrintGroup aPG = (PrintGroup) aI.next();
				for (Iterator aI2 = aPG.getTheSheet().iterator(); aI2.hasNext() && aSS == null;) {
					Sheet aSheet = (Sheet) aI2.next();
					if (aSheet.getSheetIndex() != pSheetIndex.intValue())
						continue;
					for (Iterator aI3 = aSheet.getTheSheetSide().iterator(); aI3.hasNext() && aSS == null;) {
						SheetSide aSide = (SheetSide) aI3.next();
						if (sheetSideVerso && aSide.getSide() != FastTrackConstants.SHEET_SIDE_BACK)
							continue;
						if (sheetSideRecto && aSide.getSide() != FastTrackConstants.SHEET_SIDE_FRONT)
							continue;
						aSS = aSide;
					}
				}
			}
			if (aSS == null)
				return null;
			UnifiedInk aSeparation = new UnifiedInk(pSearchedSeparation);
			Set aSeps = new HashSet();
			for (Iterator anI = pSeparations.iterator(); anI.hasNext();) {
				Hashtable aS = (Hashtable) anI.next();
				aSeps.add(new UnifiedInk(aS));
			}
			// Incoming layer indices are offset by 2 from the stored layer indices: values below 2
			// are dropped and the rest shifted, so 2 and 3 become {0, 1}. The set comparison means
			// order and duplicates don't matter.
			Set aVilaIntLayers = new HashSet();
			for (Iterator anI = pImpositionLayers.iterator(); anI.hasNext();) {
				BG_TUInt32 aLayerIdx = (BG_TUInt32) anI.next();
				int aL = aLayerIdx.intValue();
				if (aL < 2)
					continue;
				aL -= 2;
				aVilaIntLayers.add(new Integer(aL));
			}
			for (Iterator anI = aSS.getThePlate().iterator(); anI.hasNext();) {
				Plate aPlate = (Plate) anI.next();
				if (!aSeparation.equals(aPlate.getTheInk()))
					continue;
				Set aLayerIdx = new HashSet();
				Set aSeparations = new HashSet();
				for (Iterator anIt2 = aPlate.getTheSeparation().iterator(); anIt2.hasNext();) {
					Separation aS2 = (Separation) anIt2.next();
					// Each separation on a candidate plate must have an imposition layer; a
					// missing one throws and is rethrown as a FastTrackException.
					ImpositionLayer aL = aS2.getTheImpositionLayer();
					aLayerIdx.add(new Integer(aL.getLayerIndex()));
					aSeparations.add(new UnifiedInk(aS2.getTheInk()));
				}
				if (!aVilaIntLayers.equals(aLayerIdx))
					continue;
				if (!aSeps.equals(aSeparations))
					continue;
				// A plate with a planning plate reports the planning plate's pid. A pid is
				// generated and stored on first request, so later calls for the same plate return
				// the same value.
				if (aPlate.getPlannedBy() != null)
					aPlate = aPlate.getPlannedBy();
				if (aPlate.getPid() == null) {
					aPlate.setPid(generatePlatePid(pJid));
				}
				logger.trace(" -- return pid=" + aPlate.getPid());
				return aPlate.getPid();
			}
			return null;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to retrieve a plate pid.", e, getSessionContext());
		}
	}

	/**
	 * Queues a status query for the planning plate only; a plate without one triggers nothing.
	 */
	public void pushCacheStatusLocal(String pJid, Plate pPlate) throws FastTrackException {
		try {
			if (pPlate.getPlannedBy() != null) {
				iStatusRetriever.askStatus(pJid, "Plate", pPlate.getPlannedBy().getId());
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update a proof status.", e, getSessionContext());
		}
	}

	public void updateSeparationReadyStatusLocal(String pJid, ImpositionLayer pLayer, SheetSide pSide) throws FastTrackException {
		try {
			PlateManager.updateSeparationReadyStatus(new ServerContext(pJid), pLayer, pSide);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update separation ready status (for a flat).", e, getSessionContext());
		}
	}

	public void updateSeparationReadyStatus(String pJid, String pLayer, String pSide) throws FastTrackException {
		try {
			updateSeparationReadyStatusLocal(pJid, ImpositionLayerUtil.getLocalHome().findByPrimaryKey(pLayer), SheetSideUtil.getLocalHome().findByPrimaryKey(pSide));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to compute separation status.", e, getSessionContext());
		}
	}

	/**
	 * A separation on any plate can't be hidden and an already hidden one is left as is; both
	 * cases return quietly. A null pIdReplacedBy hides it without setting a replacement.
	 */
	public void hideSeparation(String pJid, String pId, String pIdReplacedBy) throws FastTrackException {
		try {
			Separation aSep = SeparationUtil.getLocalHome().findByPrimaryKey(pId);
			if (!aSep.getThePlate().isEmpty())
				return; // not possible to hide it
			if (!aSep.getVisible())
				return; // already hidden
			aSep.setVisible(false);
			if (pIdReplacedBy != null) {
				aSep.setReplacedBy(SeparationUtil.getLocalHome().findByPrimaryKey(pIdReplacedBy));
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to hide a separation.", e, getSessionContext());
		}
	}

	/**
	 * With pAlsoSameSeparations each same separation is hidden under the same rules, skipping
	 * plated or hidden ones. The replacement window is mapped to that separation's own
	 * counterpart, and none is set when no counterpart exists.
	 */
	public void hideSeparation(java.lang.String pJid, java.lang.String pId, java.lang.String pIdReplacedBy, boolean pAlsoSameSeparations) throws FastTrackException {
		try {
			if (!pAlsoSameSeparations) {
				hideSeparation(pJid, pId, pIdReplacedBy);
			} else {
				Separation aSep = SeparationUtil.getLocalHome().findByPrimaryKey(pId);
				Separation aWindow = pIdReplacedBy == null ? null : SeparationUtil.getLocalHome().findByPrimaryKey(pIdReplacedBy);
				Vector aSeparations = LookupMgr.getPlateStatusRetrieverLocal().getTheSameSeparationsLocal(pJid, aSep, true);
				if (aSeparations == null)
					return;
				for (Iterator aI = aSeparations.iterator(); aI.hasNext();) {
					Separation anoSep = (Separation) aI.next();
					if (!anoSep.getThePlate().isEmpty())
						continue; // there is no possibility to hide it
					if (!anoSep.getVisible())
						continue; // already hidden
					anoSep.setVisible(false);
					if (aWindow != null) {
						Separation aSW = LookupMgr.getPlateStatusRetrieverLocal().getTheSameSeparationLocal(pJid, aWindow, anoSep);
						if (aSW != null)
							anoSep.setReplacedBy(aSW);
					}
				}
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to hide a separation.", e, getSessionContext());
		}
	}

	/**
	 * Skips ids that canHideSeparation rejects and hides the rest without a replacement window.
	 */
	public void hideSeparations(String pJid, Collection pIds, boolean pAlsoSameSeparations) throws FastTrackException {
		try {
			PlateStatusRetrieverServiceLocal aPSR = PlateStatusRetrieverServiceUtil.getLocalHome().create();
			for (Iterator aI = pIds.iterator(); aI.hasNext();) {
				String aId = (String) aI.next();
				boolean canRemove = aPSR.canHideSeparation(pJid, aId);
				if (canRemove) {
					hideSeparation(pJid, aId, null, pAlsoSameSeparations);
				}
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to hide separations.", e, getSessionContext());
		}
	}

	/**
	 * Only separations the status retriever reports as not visible are shown, optionally with
	 * their same separations.
	 */
	public void showSeparations(String pJid, Collection pIds, boolean pAlsoSameSeparations) throws FastTrackException {
		try {
			PlateStatusRetrieverServiceLocal aPSR = PlateStatusRetrieverServiceUtil.getLocalHome().create();
			for (Iterator aI = pIds.iterator(); aI.hasNext();) {
				String aId = (String) aI.next();
				boolean aVisible = aPSR.isSeparationVisible(pJid, aId);
				if (!aVisible) {
					showSeparation(pJid, aId, pAlsoSameSeparations);
				}
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to show separations.", e, getSessionContext());
		}
	}

	/**
	 * Showing clears the replacement, so a later hide has to supply the window again.
	 */
	public void showSeparation(String pJid, String pId) throws FastTrackException {
		try {
			Separation aSep = SeparationUtil.getLocalHome().findByPrimaryKey(pId);
			if (aSep.getVisible())
				return; // already shown
			aSep.setVisible(true);
			aSep.setReplacedBy(null); // Note, we lose the info that this
										// separation was replaced
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to show a separation.", e, getSessionContext());
		}
	}

	public void showSeparation(java.lang.String pJid, java.lang.String pId, boolean pAlsoSameSeparations) throws FastTrackException {
		try {
			if (!pAlsoSameSeparations) {
				showSeparation(pJid, pId);
			} else {
				Separation aSep = SeparationUtil.getLocalHome().findByPrimaryKey(pId);
				Vector aSeparations = LookupMgr.getPlateStatusRetrieverLocal().getTheSameSeparationsLocal(pJid, aSep, true);
				if (aSeparations == null)
					return;
				for (Iterator aI = aSeparations.iterator(); aI.hasNext();) {
					Separation anoSep = (Separation) aI.next();
					if (!anoSep.getVisible()) {
						anoSep.setVisible(true);
						anoSep.setReplacedBy(null); // Note, we lose the info that
													// this separation was
													// replaced
					}
				}
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to show a separation.", e, getSessionContext());
		}
	}

	/**
	 * Returns 0 once a preview ticket is launched. Unless pAlwaysForward is set, it returns 6 when
	 * isPlateReadyLocal is false and 7 when isPlateDeliveredLocal is false. From the rip
	 * controller, null gives 10 and an Integer result is returned as the code; any other result
	 * must be a FastTrackTicket.
	 */
	public int createPlatePreview(String pJid, String pId, boolean pAlwaysForward) throws FastTrackException {
		try {
			Plate aPlate = PlateUtil.getLocalHome().findByPrimaryKey(pId);
			if (!pAlwaysForward) {
				if (!LookupMgr.getPlateStatusRetrieverLocal().isPlateReadyLocal(pJid, aPlate))
					return 6;
				if (!LookupMgr.getPlateStatusRetrieverLocal().isPlateDeliveredLocal(pJid, aPlate))
					return 7;
			}
			Object aCreatePreviewTicket = LookupMgr.getRipControllerLocal().getCreatePreviewTaskForPlateLocal(pJid, aPlate, pAlwaysForward);
			if (aCreatePreviewTicket == null)
				return 10;
			if (aCreatePreviewTicket instanceof Integer)
				return ((Integer) aCreatePreviewTicket).intValue();
			FastTrackTicket aFastTrackTicket = (FastTrackTicket) aCreatePreviewTicket;
			Vector anV = new Vector(1);
			anV.add(aFastTrackTicket);
			LookupMgr.getTaskLauncherLocal().launchTickets(pJid, anV, null);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to create a preview for plate.", e, getSessionContext());
		}
		return 0;
	}

	/**
	 * Reuses the barcode already stored for the plate and task; otherwise draws the next number
	 * from the sequence service, stores it as a PlateBarCode and returns its formatted form.
	 */
	public String getBarCodeForPlate(java.lang.String pJid, java.lang.String pPlateId, java.lang.String pTaskId) throws FastTrackException {
		try {
			String aResult = PlateLib.getBarCodeForPlate(new ServerContext(pJid), pPlateId, pTaskId);
			if (aResult == null) {
				int aBarcode = SequenceGeneratorService.getService().nextBarCode();
				PlateBarCodeUtil.getLocalHome().create(pJid, pPlateId, pTaskId, aBarcode);
				aResult = PlateLib.formatBarCode(aBarcode);
			}
			return aResult;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to retrieve a barcode for a plate.", e, getSessionContext());
		}
	}

	/**
	 * A non-numeric string makes parseInt throw; like the int overload, errors are logged and null
	 * returned instead of being rethrown with a rollback.
	 */
	public Vector getPlateForBarCode(String pBarCode) throws FastTrackException {
		try {
			int aBarCode = Integer.parseInt(pBarCode);
			return getPlateForBarCode(aBarCode);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Returns {jid, plate id, task id} from the first barcode record found, or null when none
	 * matches.
	 */
	public Vector getPlateForBarCode(int pBarCode) throws FastTrackException {
		try {
			Iterator aI = PlateBarCodeUtil.getLocalHome().findByBarcode(pBarCode).iterator();
			if (!aI.hasNext())
				return null;
			PlateBarCode aPlateBarCode = (PlateBarCode) aI.next();
			Vector oResult = new Vector();
			oResult.add(aPlateBarCode.getJid());
			oResult.add(aPlateBarCode.getPlateId());
			oResult.add(aPlateBarCode.getTaskId());
			return oResult;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Returns the first ripped plate found for the job, plate id and task id of any record with
	 * this barcode; lookup errors are only logged and give null.
	 */
	public RippedPlate getRippedPlateForBarCodeLocal(int pBarCode) throws FastTrackException {
		try {
			RippedPlate aRip = null;
			for (Iterator aI = PlateBarCodeUtil.getLocalHome().findByBarcode(pBarCode).iterator(); aI.hasNext();) {
				PlateBarCode aPlateBarCode = (PlateBarCode) aI.next();
				for (Iterator aRI = RippedPlateUtil.getLocalHome().findByJidPidTaskId(aPlateBarCode.getJid(), aPlateBarCode.getPlateId(), aPlateBarCode.getTaskId()).iterator(); aRI.hasNext();) {
					aRip = (RippedPlate) aRI.next();
					return aRip;
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	public String getRippedPlateForBarCode(int pBarCode) throws FastTrackException {
		try {
			RippedPlate aRip = getRippedPlateForBarCodeLocal(pBarCode);
			return aRip == null ? null : aRip.getId();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Unlike most methods here, failures are logged instead of going through
	 * rollbackAndCreateException, so a partial removal isn't reported to the caller.
	 */
	public void removeAllPlateBarCodes(java.lang.String pJid) throws FastTrackException {
		try {
			for (Iterator aI = PlateBarCodeUtil.getLocalHome().findByJid(pJid).iterator(); aI.hasNext();) {
				PlateBarCode aPlateBarCode = (PlateBarCode) aI.next();
				aPlateBarCode.remove();
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Queues an UpdateSeparationReadyStatusCQE on the status retriever instead of computing now;
	 * the element runs later in its own bean call.
	 */
	public void updateSeparationReadyStatusAsync(String pJid, String pLayer, String pSide) throws FastTrackException {
		try {
			iStatusRetriever.askCallback(pJid, new UpdateSeparationReadyStatusCQE(pJid, pLayer, pSide));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to asynchronously update separation ready status.", e, getSessionContext());
		}
	}

	public int getPlateReadyMode(String pJid) throws FastTrackException {
		try {
			return PlateLib.getPlateReadyMode(new ServerContext(pJid));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to retrieve plate ready mode.", e, getSessionContext());
		}
	}

	/**
	 * Returns at once when the mode is unchanged. Otherwise it stores the new mode as a job
	 * parameter and recomputes the ready status for every pair PlateManager.separations2flats
	 * derives from the job's separations, calling through the local plate manager interface.
	 */
	public void setPlateReadyMode(String pJid, int pMode) throws FastTrackException {
		try {
			int aCurrentMode = getPlateReadyMode(pJid);
			if (aCurrentMode == pMode)
				return;
			LookupMgr.getJobParameterManagerLocal().setJobParameter(pJid, "Plare.Ready", String.valueOf(pMode));
			Collection aI = PlateManager.separations2flats(new ServerContext(pJid), SeparationUtil.getLocalHome().findByJid(pJid));
			for (Iterator aIt = aI.iterator(); aIt.hasNext();) {
				Object aTheActualObject = aIt.next();
				// each element is { sheet side, imposition layer }
				Object[] anArray = (Object[]) aTheActualObject;
				LookupMgr.getPlateManagerLocal().updateSeparationReadyStatusLocal(pJid, (ImpositionLayer) anArray[1], (SheetSide) anArray[0]);
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(pJid, "Unable to update plate ready mode.", e, getSessionContext());
		}
	}
	
	// /////////////////////
	// EJB methods
	// /////////////////////

	public void ejbCreate() throws javax.ejb.CreateException {
		// Any failure to reach the status retriever service aborts bean creation with a
		// CreateException carrying only the message.
		try {
			iStatusRetriever = StatusRetrieverService.getService();
		} catch (Exception e) {
			throw new javax.ejb.CreateException(e.getMessage());
		}
	}

	public void ejbPostCreate() throws javax.ejb.CreateException {
	}

	public void ejbRemove() {
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	/**
	 * Passed to every rollbackAndCreateException call in this bean; it is null until the container
	 * calls setSessionContext.
	 */
	protected javax.ejb.SessionContext iSessionContext = null;

	public void setSessionContext(javax.ejb.SessionContext sc) {
		iSessionContext = sc;
	}

	protected javax.ejb.SessionContext getSessionContext() {
		return iSessionContext;
	}
	
	/**
	 * The callback to update the separation ready status.
	 */
	public static class UpdateSeparationReadyStatusCQE implements StatusRetrieverService.CallbackQueueElement {

		/**
		 * The three ids are stored as strings rather than entities so the element can be processed
		 * later in a separate call; all three take part in equals and hashCode.
		 */
		private String iJobId = null;
		private String iImpositionLayerId = null;
		private String iSheetSideId = null;
		
				
		public UpdateSeparationReadyStatusCQE(String pJid, String pImpositionLayerId, String pSheetSideId) {
			iJobId = pJid;
			iImpositionLayerId = pImpositionLayerId;
			iSheetSideId = pSheetSideId;
		}

		/**
		 * Creates a new local plate manager and runs the synchronous update. Errors are logged
		 * with their message only and not rethrown, since nothing can receive them at this point.
		 */
		public void proceed() {
			try {
				PlateManagerServiceLocal aPlateManager = PlateManagerServiceUtil.getLocalHome().create();
				aPlateManager.updateSeparationReadyStatus(iJobId, iImpositionLayerId, iSheetSideId);
			} catch (Exception e) {
				Logger.getLogger(PlateManagerService.class.getName()).error("Unable to process callback, reason:" + e.getMessage());
			}
		}
		/**
		 * Equal when job, layer and side ids all match, so two callbacks for the same job, layer
		 * and side compare equal; null ids make equals and hashCode throw.
		 */
		public boolean equals(Object pO) {
			if (pO == null | !(pO instanceof UpdateSeparationReadyStatusCQE))
				return false;
			UpdateSeparationReadyStatusCQE aO = (UpdateSeparationReadyStatusCQE) pO;
			return iJobId.equals(aO.iJobId) && iImpositionLayerId.equals(aO.iImpositionLayerId) && iSheetSideId.equals(aO.iSheetSideId);
		}
		public int hashCode() {
			return iJobId.hashCode() + iImpositionLayerId.hashCode() + iSheetSideId.hashCode();
		}
			
		
	}

}
