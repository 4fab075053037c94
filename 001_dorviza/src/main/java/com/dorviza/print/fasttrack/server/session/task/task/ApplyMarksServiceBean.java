/*
 * Applies the marks described by an apply-marks ticket to a print job's layout, then returns the
 * ticket with its input URLs copied to its outputs. taskExecute turns the ticket inputs into a
 * selection and the ticket parameters into mark definitions. With Imposition inputs it works per
 * imposition; otherwise it works on the SheetSides, PageSlots and Sections reached from the other
 * inputs. Unless the ticket is incremental, existing marks are first deleted by the cleanMarks
 * overloads; getSheetMark then builds one SheetMark entity per matching definition, and the page,
 * sheet and section helpers attach the marks to their element. Before marks are built for an
 * element, a PlateSet taken from that element is placed on the shared FastTrackContext, and
 * createSections supplies Sections when none exist.
 */
package com.dorviza.print.fasttrack.server.session.task.task;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.BarCode;
import com.dorviza.print.fasttrack.server.entity.CollateDefinition;
import com.dorviza.print.fasttrack.server.entity.CollateDefinitionUtil;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.SectionUtil;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetMark;
import com.dorviza.print.fasttrack.server.entity.SheetMarkUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.ApplyMarksTicketParameters;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.MarkTicketParameters;
import com.dorviza.print.fasttrack.server.jboss.CMR;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.PathFinder;
import com.dorviza.print.fasttrack.server.lib.PlateSet;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.RemoveException;
import javax.ejb.SessionBean;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Session bean driven through task callbacks (taskInit, taskStarted, taskExecute, taskFinished);
 * its only fields are the logger and the session context, so nothing about a job is kept between
 * calls.
 */
public class ApplyMarksServiceBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Logs under the name of ApplyMarksService rather than this bean class, so its messages appear
	 * under that name.
	 */
	protected Logger logger = Logger.getLogger(ApplyMarksService.class
			.getName());

	public ApplyMarksServiceBean() {
		super();
	}

	public void taskStarted(String aTicketOrd, AT_TTicket aTicket) {
		logger.info("task started in ApplyMarks");
	}

	/**
	 * Only logs whether the chain finished and hands the caller's flag back unchanged; nothing is
	 * committed or undone here.
	 */
	public boolean taskFinished(String aTicketOrd, AT_TTicket aTicket,
			boolean aFinishedOK) {
		logger.info("task finished in ApplyMarks");
		if (aFinishedOK) {
			logger.info("chain finished");
		} else {
			logger.info("chain not finished");
		}
		return aFinishedOK;
	}

	/**
	 * Nothing is prepared here; all the work happens in taskExecute.
	 */
	public void taskInit(String aTicketOrd, AT_TTicket aTicket,
			TM_TProxy theTM_TProxy) {
	}

	/**
	 * Deletes every mark held by the imposition itself, then the marks of each of its SheetSides
	 * and PageSlots, which are found through EntityConvertorLib conversions with empty options.
	 * Marks held by Sections are not touched by this overload.
	 */
	public void cleanMarks(FastTrackContext ctx, Imposition aImposition)
			throws EJBException, RemoveException, NamingException {
		Iterator it = null;
		// The marks are gathered through CMR.RWCopy before the removal loop, because removing a
		// SheetMark entity changes the relationship the marks were read from.
		Collection sheetMarks = CMR.RWCopy(aImposition.getTheSheetMark());
		it = sheetMarks.iterator();
		for (; it.hasNext();) {
			SheetMark theSheetMark = (SheetMark) it.next();
			// delete mark
			SheetMarkUtil.getLocalHome().remove(theSheetMark.getPrimaryKey());
		}
		// The imposition id is converted to SheetSide keys, which are then loaded as local
		// entities; the same two steps follow for PageSlots.
		Vector allowedConversions = com.dorviza.print.fasttrack.server.lib.EntityConvertorLib
				.convert(ctx, aImposition.getId(), "Imposition", "SheetSide",
						new Hashtable());
		Collection theSides = com.dorviza.print.fasttrack.server.lib.EntityConvertorLib
				.loadEntitiesLocal(ctx, "SheetSide", allowedConversions);
		it = theSides.iterator();
		for (; it.hasNext();) {
			cleanMarks(ctx, (SheetSide) it.next());
		}
		allowedConversions = com.dorviza.print.fasttrack.server.lib.EntityConvertorLib
				.convert(ctx, aImposition.getId(), "Imposition", "PageSlot",
						new Hashtable());
		Collection thePageSlots = com.dorviza.print.fasttrack.server.lib.EntityConvertorLib
				.loadEntitiesLocal(ctx, "PageSlot", allowedConversions);
		it = thePageSlots.iterator();
		for (; it.hasNext();) {
			cleanMarks(ctx, (PageSlot) it.next());
		}
	}

	/**
	 * Removes only the marks on this one side; the marks of its imposition and page slots stay.
	 */
	private void cleanMarks(FastTrackContext ctx, SheetSide aSheetSide)
			throws EJBException, RemoveException, NamingException {
		Iterator it;
		Collection sheetMarks = CMR.RWCopy(aSheetSide.getTheSheetMark());
		it = sheetMarks.iterator();
		for (; it.hasNext();) {
			SheetMark theSheetMark = (SheetMark) it.next();
			// delete mark
			SheetMarkUtil.getLocalHome().remove(theSheetMark.getPrimaryKey());
		}
	}

	private void cleanMarks(FastTrackContext ctx, PageSlot aPageSlot)
			throws EJBException, RemoveException, NamingException {
		Iterator it;
		Collection sheetMarks = CMR.RWCopy(aPageSlot.getTheSheetMark());
		it = sheetMarks.iterator();
		for (; it.hasNext();) {
			SheetMark theSheetMark = (SheetMark) it.next();
			// delete mark
			SheetMarkUtil.getLocalHome().remove(theSheetMark.getPrimaryKey());
		}
	}

	private void cleanMarks(FastTrackContext ctx, Section aSection)
			throws EJBException, RemoveException, NamingException {
		Iterator it;
		Collection sheetMarks = CMR.RWCopy(aSection.getTheSheetMark());
		it = sheetMarks.iterator();
		for (; it.hasNext();) {
			SheetMark theSheetMark = (SheetMark) it.next();
			// delete mark
			SheetMarkUtil.getLocalHome().remove(theSheetMark.getPrimaryKey());
		}
	}

	/**
	 * Validates one mark definition, creates its optional CollateDefinition, FileProxy or BarCode,
	 * and creates the SheetMark that holds them, with anIndex as its position. anIndex is the
	 * definition's place in the full list, not among the filtered ones: with definitions [sheet,
	 * page, sheet], the page mark gets 1 and the sheet marks get 0 and 2.
	 */
	private SheetMark getSheetMark(FastTrackContext ctx,
			MarkTicketParameters aTP, int anIndex) throws FastTrackException,
			CreateException, NamingException {
		FileProxy proxy = null;
		BarCode code = null;
		CollateDefinition aCollateDefinition = null;
		String collation = aTP.getUseCollation();
		// Each check throws a TaskError naming the bad value, so an invalid mode, clip or
		// alignment stops the run before any entity is created.
		if (!aTP.isValidVSizeMode()) {
			throw new TaskError(
					"The specified value for the parameter Height mode is not valid:"
							+ aTP.getVSizeMode());
		}
		if (!aTP.isValidHSizeMode()) {
			throw new TaskError(
					"The specified value for the parameter Width mode is not valid:"
							+ aTP.getHSizeMode());
		}
		if (!aTP.isValidClip()) {
			throw new TaskError(
					"The specified value for the parameter Clip mode is not valid:"
							+ aTP.getClipOn());
		}
		if (!aTP.isValidHorizontalAlignment()) {
			throw new TaskError(
					"The specified value for the parameter Alignment is not valid:"
							+ aTP.getHorizontalAlignment());
		}
		// Only the string "1" turns collation on. The collate definition is created after the
		// mode, clip and alignment checks above.
		if ("1".equals(collation)) {
			// Created outside the try below, so a CreateException here reaches the caller directly
			// instead of being wrapped in FastTrackException.
			aCollateDefinition = CollateDefinitionUtil.getLocalHome().create(
					ctx.getJobId(), aTP.getStep(), aTP.getDirection(),
					aTP.getOffsetTop(), aTP.getOffsetBottom(),
					aTP.getCollationPattern());
		}
		// --> get the File
		try {
			// A type other than IMAGE or BARCODE gets neither a file proxy nor a barcode; both
			// stay null in the new mark. For IMAGE, the content is resolved through the context,
			// passed through PathFinder.JDFFileSpecURL2File, and looked up as a FileProxy of this
			// job.
			if (aTP.getType().equals("IMAGE")) {
				String markURL = ctx.resolve(aTP.getContent());
				BG_TURL turlFileSpecURL = PathFinder.JDFFileSpecURL2File(markURL);
				try {
					proxy = LookupMgr.getFileManagerLocal()
							.getFileProxyLocal(ctx.getJobId(), turlFileSpecURL);
				} catch (Exception ex) {
					// Any lookup failure becomes a TaskError naming the file; the original cause
					// is not kept.
					throw new TaskError("Could not find file for mark: "
							+ turlFileSpecURL);
				}
			}
			// <--
			if (aTP.getType().equals("BARCODE")) {
				// The barcode takes its content from getContent2, not getContent, together with
				// its own ticket settings.
				code = com.dorviza.print.fasttrack.server.entity.BarCodeUtil.getLocalHome()
						.create(ctx.getJobId(), aTP.getTypeOfBarcode(),
								aTP.getContent2(), aTP.getBarWidthReduction(),
								aTP.getRatio(), aTP.getNarrowBar(), aTP
										.getLightMarginIndicator(), aTP
										.getMagnification());
			}
			// everything is OK !!!
			return (SheetMarkUtil.getLocalHome().create(ctx.getJobId(),
					anIndex, 0, aTP.getOrd(), aTP
							.getType(), aTP.getBitMask().intValue(), 0.0, aTP
							.getWeightValue().doubleValue(), aTP
							.getLengthValue().doubleValue(), aTP
							.getForeGroundColor(), aTP.getBackGroundColor(),
							aTP.getContent(), aTP.getOffsetV(), aTP
									.getOffsetH(), aTP.getAnchor(), aTP
									.getOrientation(), aTP.getReference(), aTP
									.getFontSize(), aTP.getInsetLeft(), aTP
									.getInsetBottom(), aTP.getInsetRight(), aTP
									.getInsetTop(), aTP.getVSize(),
							aTP.getHSize(),
							aTP.getVSizeMode(), aTP.getHSizeMode(), aTP
									.getHorizontalAlignment(),
							aTP.getClipOn(),
							aTP.getPart(), aTP.getForeGroundOpacity(), aTP
									.getBackGroundOpacity(),
							aTP.getTextOrientation(), proxy, null, null,
							aCollateDefinition, code));
		} catch (TaskError ex) {
			// Rethrown unchanged ahead of the general clause, so validation and file errors keep
			// their own message.
			throw ex;
		} catch (Exception ex) {
			// Every other failure is logged with its cause and replaced by a single generic
			// FastTrackException.
			logger.error(ex.getMessage(), ex);
			throw new FastTrackException("Could not create sheetmark");
		}
	}

	/**
	 * Builds the page marks from the definitions but attaches them to nothing; taskExecute adds
	 * the result to the imposition's marks.
	 */
	private Vector getPageMarks(FastTrackContext ctx,
			ApplyMarksTicketParameters aTP, Imposition aImposition)
			throws TaskError, CreateException, NamingException,
			FastTrackException {
		Vector vMarks = new Vector();
		Vector theMarkDefs = aTP.markDefinitions();
		for (int i = 0; i < theMarkDefs.size(); i++) {
			MarkTicketParameters theTP = (MarkTicketParameters) theMarkDefs
					.get(i);
			if (theTP.isPageMark()) {
				vMarks.add(getSheetMark(ctx, theTP, i));
			}
		}
		return vMarks;
	}

	/**
	 * Like the imposition-level page marks: the section marks are built but not attached here.
	 */
	private Vector getSectionMarks(FastTrackContext ctx,
			ApplyMarksTicketParameters aTP, Imposition aImposition)
			throws TaskError, CreateException, NamingException,
			FastTrackException {
		Vector vMarks = new Vector();
		Vector theMarkDefs = aTP.markDefinitions();
		for (int i = 0; i < theMarkDefs.size(); i++) {
			MarkTicketParameters theTP = (MarkTicketParameters) theMarkDefs
					.get(i);
			if (theTP.isSectionMark()) {
				vMarks.add(getSheetMark(ctx, theTP, i));
			}
		}
		return vMarks;
	}

	/**
	 * A print group's plate set comes from its first sheet's first side only. Any failure,
	 * including NoSuchElementException from next() on an empty collection, is logged and gives
	 * null, which callers store in the context as is.
	 */
	private PlateSet getPlateSet(PrintGroup aPrintGroup) {
		try {
			Sheet aSheet = (Sheet) aPrintGroup.getTheSheet().iterator().next();
			return getPlateSet(aSheet);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			logger.warn("Error while creating plates for smartname lookup");
			return null;
		}
	}

	/**
	 * Uses only the first side of the sheet.
	 */
	private PlateSet getPlateSet(Sheet aSheet) {
		try {
			SheetSide aSheetSide = (SheetSide) aSheet.getTheSheetSide()
					.iterator().next();
			return getPlateSet(aSheetSide);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			logger.warn("Error while creating plates for smartname lookup");
			return null;
		}
	}

	/**
	 * Collects every plate of the side into a new PlateSet.
	 */
	private PlateSet getPlateSet(SheetSide aSheetSide) {
		try {
			PlateSet thePlateSet = new PlateSet();
			Iterator thePlates = aSheetSide.getThePlate().iterator();
			for (; thePlates.hasNext();) {
				Plate theCurrentPlate = (Plate) thePlates.next();
				thePlateSet.addPlate(theCurrentPlate);
			}
			return thePlateSet;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			logger.warn("Error while creating plates for smartname lookup");
			return null;
		}
	}

	/**
	 * For a page slot the set holds no plates, only the slot's first PageSlotLayer.
	 */
	private PlateSet getPlateSet(PageSlot aPageSlot) {
		try {
			PlateSet thePlateSet = new PlateSet();
			thePlateSet.setPageSlotLayer((PageSlotLayer) aPageSlot
					.getThePageSlotLayer().iterator().next());
			return thePlateSet;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			logger.warn("Error while creating plates for smartname lookup");
			return null;
		}
	}

	/**
	 * Puts this slot's plate set on the context before any mark is built, creates the page marks,
	 * and adds them to the slot. It returns the same marks, so a caller may also add them
	 * elsewhere.
	 */
	private Vector getPageMarks(FastTrackContext ctx,
			ApplyMarksTicketParameters aTP, PageSlot aPageSlot)
			throws CreateException, NamingException, FastTrackException {
		Vector vMarks = new Vector();
		Vector theMarkDefs = aTP.markDefinitions();
		ctx.setPlateSet(getPlateSet(aPageSlot));
		for (int i = 0; i < theMarkDefs.size(); i++) {
			MarkTicketParameters theTP = (MarkTicketParameters) theMarkDefs
					.get(i);
			if (theTP.isPageMark()) {
				vMarks.add(getSheetMark(ctx, theTP, i));
			}
		}
		// Adding to the collection returned by getTheSheetMark links the new marks to this slot.
		Collection theMarks = aPageSlot.getTheSheetMark();
		theMarks.addAll(vMarks);
		return vMarks;
	}

	/**
	 * The plate set comes from the section's print group, through its first sheet and side.
	 */
	private Vector getSectionMarks(FastTrackContext ctx,
			ApplyMarksTicketParameters aTP, Section aSection)
			throws CreateException, NamingException, FastTrackException {
		Vector vMarks = new Vector();
		Vector theMarkDefs = aTP.markDefinitions();
		ctx.setPlateSet(getPlateSet(aSection.getThePrintGroup()));
		for (int i = 0; i < theMarkDefs.size(); i++) {
			MarkTicketParameters theTP = (MarkTicketParameters) theMarkDefs
					.get(i);
			if (theTP.isSectionMark()) {
				vMarks.add(getSheetMark(ctx, theTP, i));
			}
		}
		Collection theMarks = aSection.getTheSheetMark();
		theMarks.addAll(vMarks);
		return vMarks;
	}

	/**
	 * Sheet marks are built without being attached; taskExecute adds them to the imposition.
	 */
	private Vector getSheetMarks(FastTrackContext ctx,
			ApplyMarksTicketParameters aTP, Imposition aImposition)
			throws CreateException, NamingException, FastTrackException {
		Vector vMarks = new Vector();
		Vector theMarkDefs = aTP.markDefinitions();
		for (int i = 0; i < theMarkDefs.size(); i++) {
			MarkTicketParameters theTP = (MarkTicketParameters) theMarkDefs
					.get(i);
			if (theTP.isSheetMark()) {
				vMarks.add(getSheetMark(ctx, theTP, i));
			}
		}
		return vMarks;
	}

	/**
	 * Attaches the new marks to the side but, unlike the page slot and section overloads, does not
	 * set the plate set; callers set it first.
	 */
	private Vector getSheetMarks(FastTrackContext ctx,
			ApplyMarksTicketParameters aTP, SheetSide aSheetSide)
			throws CreateException, NamingException, FastTrackException {
		Vector vMarks = new Vector();
		Vector theMarkDefs = aTP.markDefinitions();
		for (int i = 0; i < theMarkDefs.size(); i++) {
			MarkTicketParameters theTP = (MarkTicketParameters) theMarkDefs
					.get(i);
			if (theTP.isSheetMark()) {
				vMarks.add(getSheetMark(ctx, theTP, i));
			}
		}
		Collection theMarks = aSheetSide.getTheSheetMark();
		theMarks.addAll(vMarks);
		return vMarks;
	}

	/**
	 * Runs the ticket once. With Imposition inputs, each imposition is cleaned, or in incremental
	 * mode its already-marked sides, slots and sections get more marks; the imposition itself then
	 * gets fresh page, sheet and section marks. Without impositions, marks go onto the given or
	 * derived SheetSides, PageSlots and Sections. Every run builds one mark per matching
	 * definition for each element it marks.
	 */
	public AT_TTicket taskExecute(String aTicketOrd, FastTrackContext ctx,
			AT_TTicket aTicket, TM_TProxy theTM_TProxy) throws Exception {
		logger.info("new task execute in ApplyMarks");
		// get the parameters we accept
		Vector theRawURLs = aTicket.Inputs();
		ElementSelection theSelection = com.dorviza.print.fasttrack.server.lib.Uri.ConvertURLs2Selection(
				ctx, theRawURLs);
		ApplyMarksTicketParameters theTP = new ApplyMarksTicketParameters(
				aTicket.Parameters(), ctx);
		// Starts empty, so a selection without Impositions falls through to the element-level
		// branch.
		Collection theImpositions = new Vector();
		if (theSelection.hasElementsOfType("Imposition")) {
			theImpositions = theSelection.getElementsOfType("Imposition");
		}
		if (theImpositions.isEmpty()) {
			// if there's no Imposition input
			// let's check if we have sheetmarkable elements
			// at any other level

			// --> get input elements
			Collection thePlates = theSelection.getElementsOfType("Plate");
			Collection theSheetSides = theSelection
					.getElementsOfType("SheetSide");
			Collection thePageSlots = theSelection
					.getElementsOfType("PageSlot");
			// Only PageSlots are loaded here; SheetSides and Sections are loaded further down,
			// after choosing between the given ones and the derived ones.
			thePageSlots = com.dorviza.print.fasttrack.server.lib.EntityConvertorLib
					.loadEntitiesLocal(ctx, "PageSlot", thePageSlots);
			Collection theSections = theSelection
					.getElementsOfType("Section");
			// <--
			// determine all SheetSides to mark
			Collection allSheetSides = null;
			// if we have sheetsides as input
			// we take all of them
			// else we take the sheetsides of the input plates
			if (theSheetSides.isEmpty()) {
				// Plates are used only to find SheetSides, and only when no SheetSide was given;
				// if SheetSides were given, the plates are ignored.
				allSheetSides = com.dorviza.print.fasttrack.server.lib.EntityConvertorLib.convert(
						ctx, thePlates, "Plate", "SheetSide",
						new Hashtable());
			} else {
				allSheetSides = theSheetSides;
			}
			// determine all Sections to mark
			Collection allSections = null;
			// When no Section is given, the sections of the input page slots are used.
			if (theSections.isEmpty()) {
				allSections = com.dorviza.print.fasttrack.server.lib.EntityConvertorLib.convertLocal(
						ctx, thePageSlots, "PageSlot", "Section",
						new Hashtable());
			} else {
				allSections = com.dorviza.print.fasttrack.server.lib.EntityConvertorLib
						.loadEntitiesLocal(ctx, "Section", theSections);
			}
			// If still none, new sections are built for the impositions the page slots belong to,
			// so section marks have somewhere to go.
			if (allSections.isEmpty()) {
				// if there's no sections we create sections of all
				// impositions
				Collection allImpositions = com.dorviza.print.fasttrack.server.lib.EntityConvertorLib
						.convertLocal(ctx, thePageSlots, "PageSlot",
								"Imposition", new Hashtable());
				allSections = createSections(ctx, allImpositions);
			}
			Iterator it;
			it = com.dorviza.print.fasttrack.server.lib.EntityConvertorLib
					.loadEntitiesLocal(ctx, "SheetSide", allSheetSides)
					.iterator();
			for (; it.hasNext();) {
				SheetSide theSheetSide = (SheetSide) it.next();
				// Non-incremental runs delete the side's existing marks first, so a rerun replaces
				// the marks instead of adding more.
				if (!theTP.isIncremental()) {
					cleanMarks(ctx, theSheetSide);
				}
				// Set here because getSheetMarks for a side does not set the plate set itself.
				ctx.setPlateSet(getPlateSet(theSheetSide));
				getSheetMarks(ctx, theTP, theSheetSide);
			}
			it = thePageSlots.iterator();
			for (; it.hasNext();) {
				PageSlot theSlot = (PageSlot) it.next();
				if (!theTP.isIncremental()) {
					cleanMarks(ctx, theSlot);
				}
				getPageMarks(ctx, theTP, theSlot);
			}
			it = allSections.iterator();
			for (; it.hasNext();) {
				Section theSection = (Section) it.next();
				if (!theTP.isIncremental())
					cleanMarks(ctx, theSection);
				getSectionMarks(ctx, theTP, theSection);
			}
		} else {
			// load all the imps from the db
			Collection allImpositions = com.dorviza.print.fasttrack.server.lib.EntityConvertorLib
					.loadEntitiesLocal(ctx, "Imposition", theImpositions);
			// If nothing loads, no marking happens and no sections are created.
			if (!allImpositions.isEmpty()) {
				Collection allSections = com.dorviza.print.fasttrack.server.lib.EntityConvertorLib
						.convertLocal(ctx, allImpositions,
								"Imposition", "Section",
								new Hashtable());
				// Sections are created only when none exist for any of the impositions. Creating
				// them also assigns every sheet slot of each print group to the new section.
				if (allSections.isEmpty()) {
					// nothing there to mark
					// create section
					// from begin to end
					allSections = createSections(ctx, allImpositions);
				}
				for (Iterator impositions = allImpositions.iterator(); impositions
						.hasNext();) {
					Imposition currentImp = (Imposition) impositions.next();
					Vector tempImps = new Vector();
					tempImps.add(currentImp);
					// Non-incremental: the imposition's own marks and those of its sides and slots
					// are deleted, and only imposition-level marks are created below.
					if (!theTP.isIncremental()) {
						cleanMarks(ctx, currentImp);
					} else {
						// Incremental: each side, slot and section of this imposition that already
						// carries marks gets the new matching marks, and elements without marks
						// are left alone. allSections is recomputed from this imposition only.
						Vector theSheetSides = com.dorviza.print.fasttrack.server.lib.EntityConvertorLib
								.convert(ctx, currentImp.getId(),
										"Imposition", "SheetSide",
										new Hashtable());
						Collection thePageSlots = com.dorviza.print.fasttrack.server.lib.EntityConvertorLib
								.convert(ctx, currentImp.getId(),
										"Imposition", "PageSlot",
										new Hashtable());
						allSections = com.dorviza.print.fasttrack.server.lib.EntityConvertorLib
								.convertLocal(ctx, tempImps,
										"Imposition", "Section",
										new Hashtable());
						Collection allSheetSides = com.dorviza.print.fasttrack.server.lib.EntityConvertorLib
								.loadEntitiesLocal(ctx, "SheetSide",
										theSheetSides);
						thePageSlots = com.dorviza.print.fasttrack.server.lib.EntityConvertorLib
								.loadEntitiesLocal(ctx, "PageSlot",
										thePageSlots);
						for (Iterator it = allSheetSides.iterator(); it
								.hasNext();) {
							SheetSide theSheetSide = (SheetSide) it.next();
							// The existing marks are read before getSheetMarks attaches the new
							// ones, and the combined collection is then written back with
							// setTheSheetMark, so the side ends up with both the old and the new
							// marks.
							Collection sideMarks = CMR.RWCopy(theSheetSide
									.getTheSheetMark());
							if (!sideMarks.isEmpty()) {
								ctx.setPlateSet(getPlateSet(theSheetSide));
								sideMarks.addAll(getSheetMarks(ctx, theTP,
										theSheetSide));
								theSheetSide.setTheSheetMark(sideMarks);
							}
						}
						for (Iterator it = thePageSlots.iterator(); it
								.hasNext();) {
							PageSlot thePageSlot = (PageSlot) it.next();
							Collection pageMarks = CMR.RWCopy(thePageSlot
									.getTheSheetMark());
							if (!pageMarks.isEmpty()) {
								ctx.setPlateSet(getPlateSet(thePageSlot));
								pageMarks.addAll(getPageMarks(ctx, theTP,
										thePageSlot));
								thePageSlot.setTheSheetMark(pageMarks);
							}
						}
						for (Iterator it = allSections.iterator(); it.hasNext();) {
							Section theSection = (Section) it.next();
							Collection sectionMarks = CMR.RWCopy(theSection
									.getTheSheetMark());
							if (!sectionMarks.isEmpty()) {
								ctx
										.setPlateSet(getPlateSet(theSection
												.getThePrintGroup()));
								sectionMarks.addAll(getSectionMarks(ctx, theTP,
										theSection));
								theSection.setTheSheetMark(sectionMarks);
							}
						}
					}
					// In either mode, the imposition's marks become its current marks plus fresh
					// page, sheet and section marks, in that order, each built from the full
					// definition list. After a non-incremental clean, the current marks are empty.
					Collection allSectionMarks = CMR.RWCopy(currentImp
							.getTheSheetMark());
					allSectionMarks.addAll(getPageMarks(ctx, theTP,
							currentImp));
					allSectionMarks.addAll(getSheetMarks(ctx, theTP,
							currentImp));
					allSectionMarks.addAll(getSectionMarks(ctx, theTP,
							currentImp));
					currentImp.setTheSheetMark(allSectionMarks);
				}
			}
		}
		// The input URLs become the outputs unchanged; no created entity is reported as an output.
		Vector outputs = new Vector();
		outputs.addAll(theRawURLs);
		aTicket.SetOutputs(outputs);
		return aTicket;
	}

	/**
	 * Collects the sections created for each imposition into one list. Every element must be an
	 * Imposition, and an empty collection gives an empty list.
	 */
	private Collection createSections(FastTrackContext ctx, Collection aCollet)
			throws Exception {
		Iterator it;
		Vector theSections = new Vector();
		if (!aCollet.isEmpty()) {
			it = aCollet.iterator();
			for (; it.hasNext();) {
				Collection currentSections = createSections(ctx,
						(Imposition) it.next());
				theSections.addAll(currentSections);
			}
		}
		return theSections;
	}

	/**
	 * Options for the PrintGroup-to-SheetSlot conversion in createSections. The table's only
	 * entry, under the key ForbiddenConversions, lists the four conversions into and out of
	 * Section.
	 */
	private Hashtable getConversionParameters() throws Exception {
		Hashtable theForbidden = new Hashtable(2);
		Vector v = new Vector();
		v.addElement("PrintGroup2Section");
		v.addElement("Section2SheetSlot");
		v.addElement("Section2PrintGroup");
		v.addElement("SheetSlot2Section");
		theForbidden.put("ForbiddenConversions", v);
		return theForbidden;
	}

	/**
	 * Creates one new Section per print group, numbered printGroupIndex + 1 and owned by that
	 * group. Every sheet slot reached from the group is moved to it, and the slots give the
	 * section its page range.
	 */
	private Vector createSections(FastTrackContext ctx,
			Imposition aImposition) throws Exception {
		Vector theResults = new Vector();
		Collection thePrintGroups = aImposition.getThePrintGroup();
		Iterator it = thePrintGroups.iterator();
		for (; it.hasNext();) {
			PrintGroup theParent = (PrintGroup) it.next();
			Collection allSheetSlots = com.dorviza.print.fasttrack.server.lib.EntityConvertorLib
					.loadEntitiesLocal(ctx, "SheetSlot",
							com.dorviza.print.fasttrack.server.lib.EntityConvertorLib.convert(ctx, theParent
									.getId(), "PrintGroup", "SheetSlot",
									getConversionParameters()));
			Section theSection = SectionUtil.getLocalHome().create(
					ctx.getJobId(), null,
					theParent.getPrintGroupIndex() + 1,
					null, 0, 0, theParent);
			Iterator i = allSheetSlots.iterator();
			// The range runs from the smallest to the largest pageIndex + 1 among the slots, so it
			// is 1-based: slots on page indexes 3, 4 and 7 give first page 4 and last page 8. With
			// no slots, the section keeps first page 1000000 and last page 0.
			int lowestPage = 1000000;
			int highestPage = 0;
			for (; i.hasNext();) {
				SheetSlot theSlot = (SheetSlot) i.next();
				// Replaces whatever section the slot was linked to before.
				theSlot.setTheSection(theSection);
				lowestPage = Math.min(lowestPage, theSlot.getThePageSlot()
						.getPageIndex() + 1);
				highestPage = Math.max(highestPage, theSlot.getThePageSlot()
						.getPageIndex() + 1);
			}
			theSection.setFirstPage(lowestPage);
			theSection.setLastPage(highestPage);
			theResults.add(theSection);
		}
		return theResults;
	}

	/**
	 * The lifecycle callbacks have no work to do, because the bean holds no resources.
	 */
	public void ejbCreate() throws javax.ejb.CreateException {
	}

	public void ejbPostCreate() throws javax.ejb.CreateException {
	}

	public void ejbRemove() {
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	protected javax.ejb.SessionContext iSessionContext = null;

	/**
	 * Keeps the container's context for getSessionContext.
	 */
	public void setSessionContext(javax.ejb.SessionContext sc) {
		iSessionContext = sc;
	}

	protected javax.ejb.SessionContext getSessionContext() {
		return iSessionContext;
	}
}
