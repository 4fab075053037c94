/*
 * Builds the layout model for PDF output: flat sets, each holding flats, where a flat is a page or
 * plate surface that places other flats, bars, texts and lines through references carrying affine
 * transforms. The two createFlatSets entry points walk either page-slot layers or plate-set sheet
 * sides, make one flat per item, place the assigned page content or a dummy, then add marks. They
 * split the flats into output flat sets by a per-file count and by changes of ink mapping, ink
 * selection or imposition layer. Source PDFs are shared through a cache keyed by file proxy id, so
 * every placement of one file adds a flat to a single LFlatSet. Slot and mark geometry arrives in
 * millimetres and is turned into PDF points with 72/25.4, and mark values are resolved against the
 * context, whose plate set and smart names are updated before each mark is added.
 */
package com.dorviza.print.fasttrack.server.lib.layout;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.BarCode;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageAssignmentUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PaperDef;
import com.dorviza.print.fasttrack.server.entity.PlateDef;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.SheetMark;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.TransformMatrix;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.ExportTicketParameters;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.RunList2PDFTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.lib.PageSet;
import com.dorviza.print.fasttrack.server.lib.PageSetSet;
import com.dorviza.print.fasttrack.server.lib.PlateSet;
import com.dorviza.print.fasttrack.server.lib.PlateSetSet;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.Barcode;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.PdfReader;

import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * An LFlatSet contains a number of flats and is associated with a URI.
 */

public class LFlatSet {

	/**
	 * For an output set, uri is the resolved output path; for a source set, it is the local path
	 * of the file proxy's URL. getReader opens it, and setUri also copies it into the plate set of
	 * every flat already held. name is the output file name, which gets a ".pdf" suffix when it
	 * has no dot.
	 */
	String uri, name;
	/**
	 * Output directory, set together with name and uri when the first flat of an output set is
	 * placed.
	 */
	BG_TURL path;
	String resolvedName;
	/**
	 * Flats in insertion order; null until the first addFlat, then grown by one slot per call, so
	 * a set with flats never holds an empty array.
	 */
	LFlat[] flats;
	/**
	 * Opened lazily from uri by getReader and reused by later calls; setReader can install one
	 * instead.
	 */
	PdfReader reader;
	String pageLabel;

	/**
	 * Side remapping for trim marks on odd page indexes: entry i is the switch case drawn for
	 * coverage bit i. Traced against that switch, it swaps 0 with 1, 2 with 7, 3 with 6 and 4 with
	 * 5, so each mark at the top edge trades places with its counterpart at the bottom edge of the
	 * same corner.
	 */
	static int leftMap[] = { 1, 0, 7, 6, 5, 4, 3, 2 };

	LFlatSet[] subSet;

	protected static Logger logger = Logger.getLogger(LFlatSet.class.getName());

	/**
	 * Produces one new plate set for each pair of a flat and one of its color-mapped flats, so an
	 * empty flats array or flats without color mappings give an empty vector. The nested loops
	 * read flats, so the set must hold at least one flat.
	 */
	public Vector getPlateSetsToRemap() throws FastTrackException {
		Vector plateSets = new Vector();
		for (int i = 0; i < flats.length; i++) {
			LFlat flat = flats[i];
			PlateSet plateSet = flat.plateSet;
			for (Iterator iterator = flat.getColorMapped().iterator(); iterator
					.hasNext();) {
				LFlat colorMapped = (LFlat) iterator.next();
				// A duplicate is changed rather than the flat's own plate set, so the source plate
				// set keeps its separations and path for other users.
				PlateSet newPlateSet = plateSet.duplicate();
				if (colorMapped.color.equals("COLORMAPPED")) {
					newPlateSet.setColorMapped();
				}
				// Separations come from mapping this plate set's ink tab through the ink table of
				// the file behind the mapped flat's set, and the path then points at that same
				// file.
				newPlateSet.setSeparations(new UnifiedInkTab(
						colorMapped.parent.getUri()).getMappedInks(plateSet
						.getInkTab()));
				newPlateSet.setPath(colorMapped.parent.getUri());
				plateSets.add(newPlateSet);
			}
		}
		return plateSets;
	}

	/**
	 * Opens the PDF at uri only on the first call and returns the cached reader afterwards; an
	 * IOException from opening leaves reader null so a later call tries again.
	 */
	public PdfReader getReader() throws IOException {
		if (reader == null) {
			System.out.println("getting reader for: " + uri);
			reader = new PdfReader(uri);
		}
		return reader;
	}

	public void setReader(PdfReader reader) {
		this.reader = reader;
	}

	/**
	 * Looks for the page slot layer that sits on the same imposition layer as the sheet slot and
	 * asks the status retriever for its approval state. The method returns normally when no layer
	 * matches, when the status is one of the two OK values, or when the status is outside the
	 * error list and chkCTPReady is false; otherwise it throws a TaskError that names the
	 * translated status and the page's folio.
	 */
	public static void checkPageApproval(String jid, SheetSlot sheetslot,
			boolean chkCTPReady) throws NoSuchFieldException,
			SecurityException, IllegalArgumentException, IllegalAccessException,
			NoSuchMethodException, InvocationTargetException,
			FastTrackException, CreateException, NamingException {

		PageSlot pageslot = sheetslot.getThePageSlot();
		Collection layers = pageslot.getThePageSlotLayer();
		for (Iterator iter = layers.iterator(); iter.hasNext();) {
			PageSlotLayer layer = (PageSlotLayer) iter.next();
			// The imposition layers are compared by reference, so only the very same object counts
			// as a match.
			if (layer.getTheImpositionLayer() == sheetslot
					.getTheImpositionLayer()) {
				// check approval
				int approvalStatus = LookupMgr.getPagelistStatusRetrieverLocal()
						.checkApproval(jid, layer.getId());
				// Either OK status ends the check at once, even under chkCTPReady; later layers
				// are not looked at.
				if (approvalStatus == FastTrackConstants.APPROVAL_STATUS_CONTENT_OK
						|| approvalStatus == FastTrackConstants.APPROVAL_STATUS_IMPOSITION_OK) {
					return;
				}
				// With chkCTPReady set, any status that is not OK fails; without it, only the
				// listed missing, empty, warning, error and invalid states fail.
				if (chkCTPReady
						|| approvalStatus == FastTrackConstants.APPROVAL_STATUS_PAGESLOT_EMPTY
						|| approvalStatus == FastTrackConstants.APPROVAL_STATUS_PAGE_MISSING
						|| approvalStatus == FastTrackConstants.APPROVAL_STATUS_CONTENT_ERROR
						|| approvalStatus == FastTrackConstants.APPROVAL_STATUS_IMPOSITION_ERROR
						|| approvalStatus == FastTrackConstants.APPROVAL_STATUS_CONTENT_WARNING
						|| approvalStatus == FastTrackConstants.APPROVAL_STATUS_IMPOSITION_WARNING || approvalStatus == FastTrackConstants.APPROVAL_STATUS_CONTENT_INVALID) {
					String strStatus = Loc.translate("FastTrack.Plugins.Status."
							+ Integer.toString(approvalStatus));
					// Prefix, folio and suffix are joined with null parts taken as empty, so a
					// slot with prefix "A" and folio "12" but no suffix reads "A12".
					String folio = (pageslot.getFolioPrefix() == null ? ""
							: pageslot.getFolioPrefix())
							+ (pageslot.getFolio() == null ? "" : pageslot
									.getFolio())
							+ (pageslot.getFolioSufix() == null ? ""
									: pageslot.getFolioSufix());
					// With no folio text at all, the 1-based page index is shown instead: index 4
					// reads "5".
					if (folio.length() == 0) {
						folio = Integer.toString(pageslot.getPageIndex() + 1);
					}
					throw new TaskError(
							"TaskError.ControlledExposureInfrigement",
							strStatus, folio);
				}
			}
		}
	}

	/**
	 * Places one page of a source PDF into a sheet slot of a plate flat. The page's incoming file
	 * proxy must exist and be available, the 1-based page number is taken from the incoming page
	 * index, and the new flat is added to the cached flat set for that file so the file is opened
	 * only once.
	 */
	private static LFlat addPage2Flat(FastTrackContext context,
			Hashtable cache, LFlat sheetFlat, SheetSlot sheetslot, Page page)
			throws Exception {
		// get the file proxy at the start of the filechain
		FileProxy incomingproxy = page.getTheLayer().getTheIncomingFile()
				.getTheFileProxy();
		if (incomingproxy == null) {
			throw new FastTrackException("No File proxy for page");
		}
		if (!incomingproxy.getAvailable()) {
			throw new TaskError("TaskError.FileNotFound",
					incomingproxy.getUrl());
		}
		// determine the file and the page number
		int pageNumber = 1;
		if (!incomingproxy.getAvailable()) {
			incomingproxy = page.getTheNormalizedFile().getTheFileProxy();
			pageNumber = page.getNormalizedPageIndex() + 1;
		} else {
			pageNumber = page.getIncomingPageIndex() + 1;
		}
		String fileProxyId = incomingproxy.getId();
		logger.debug("fileproxy id: " + fileProxyId);
		// see if the flatset is already present. if Not make it and add it
		LFlatSet flatSet = findFlatSet(context, cache, incomingproxy);
		LFlat flat = new LFlat();
		flat.setPageNumber(pageNumber);
		// The slot geometry is set on the new flat and the reference is added to sheetFlat before
		// the flat joins its source set.
		matchPageToSlot(sheetFlat, sheetslot, flat);
		flatSet.addFlat(flat);
		return flat;
	}

	/**
	 * Puts incomingFlat onto sheetFlat through a new reference: the flat gets a clip box and a
	 * trim box from the slot's transform matrix, and the reference carries the slot's general
	 * transform, its object index as order, and the slot's creep.
	 */
	private static void matchPageToSlot(LFlat sheetFlat, SheetSlot slot,
			LFlat incomingFlat) {
		TransformMatrix mtx = slot.getTheTransformMatrix();
		// handling of clippedbox
		incomingFlat.setBox(LLib.rectangleFromMM(mtx.getClipt(),
				mtx.getClipb(), mtx.getClipl(), mtx.getClipr()));
		double vtrim = mtx.getVTrim();
		double htrim = mtx.getHTrim();
		// A zero trim size in the matrix means unset and falls back to the book's trim size of the
		// slot's reader spread.
		if (vtrim == 0) {
			vtrim = slot.getThePageSlot().getTheReaderSpread().getTheBook()
					.getVTrim();
		}
		if (htrim == 0) {
			htrim = slot.getThePageSlot().getTheReaderSpread().getTheBook()
					.getHTrim();
		}
		// The trim rectangle starts at the origin with the trim size and is then moved by the trim
		// transform.
		Rectangle trimb = LLib.rectangleFromMM(vtrim, htrim);
		// trimming trafo
		AffineTransform trimtrafo = new AffineTransform(mtx.getTrima(),
				mtx.getTrimb(), mtx.getTrimc(), mtx.getTrimd(), mtx.getTrimtx() * 72 / 25.4,
				mtx.getTrimty() * 72 / 25.4);
		// general transformation
		AffineTransform trafo = new AffineTransform(mtx.getA(), mtx.getB(),
				mtx.getC(), mtx.getD(), mtx.getTx() * 72 / 25.4,
				mtx.getTy() * 72 / 25.4);
		// trimming applied to trim box
		incomingFlat.setTrimBox(LLib.transformRectangle(trimb, trimtrafo));
		String clipPath = "";
		String sourceClipPath = "";
		// The clip paths of the whole matrix chain are joined, each later matrix's path put in
		// front of the ones before it: a chain with paths "a" then "b" yields "ba". The same is
		// done for source clip paths.
		for( TransformMatrix nextMtx = mtx; nextMtx != null; nextMtx = nextMtx.getNext()) {
			if (nextMtx.getClipPath() != null) {
				clipPath = nextMtx.getClipPath() + clipPath;
			}
			if (nextMtx.getSourceClipPath() != null) {
				sourceClipPath = nextMtx.getSourceClipPath() + sourceClipPath;
			}
		}
		// An empty joined path leaves the flat's clip path unset instead of storing an empty
		// string.
		if (clipPath.length() > 0) {
			incomingFlat.setClipPath(clipPath);
		}
		if (sourceClipPath.length() > 0) {
			incomingFlat.setSourceClipPath(sourceClipPath);
		}
		LReference ref = new LReference();
		ref.setPage(incomingFlat);
		ref.setPage();
		// The slot's object index sets the drawing order of this reference among the sheet's
		// references.
		ref.setOrd(slot.getObjectIndex());
		logger.debug("applying creep:"+slot.getCreep());
		// translate concatenates onto trafo, so the creep moves the page in its own coordinates
		// before the slot transform is applied. A creep of 1 mm adds about 2.83 points along the
		// page's x axis.
		trafo.translate(slot.getCreep() * 72d / 25.4, 0);
		ref.setTrafo(trafo);
		sheetFlat.addReference(ref);
	}

	/**
	 * Fills a sheet slot with an empty dummy flat that only carries the slot geometry. It is not
	 * added to any flat set, so it is reached only through the reference on sheetFlat.
	 */
	private static LFlat addDummyPage2Flat(FastTrackContext context,
			LFlat sheetFlat, SheetSlot sheetslot) throws Exception {
		LFlat incomingFlat = new LFlat();
		incomingFlat.setDummy();

		matchPageToSlot(sheetFlat, sheetslot, incomingFlat);
		return incomingFlat;
	}

	// matches a page onto a flat
	private static void matchPage(LFlat sheetFlat, PageSlot slot,
			LFlat incomingFlat) {
		// Both media boxes are normalized first because the offsets below read their left and
		// bottom edges.
		sheetFlat.normalizeMediaBox();
		incomingFlat.normalizeMediaBox();
		// The offset lines up the trim centers given by centerTrimH and centerTrimV of both flats
		// while taking away the incoming media box origin, so the page lands centered on the sheet
		// flat whatever its own origin.
		float horizontalOffset = sheetFlat.mediaBox.getLeft()
				+ sheetFlat.centerTrimH() - incomingFlat.centerTrimH()
				- incomingFlat.mediaBox.getLeft();
		float verticalOffset = sheetFlat.mediaBox.getBottom()
				+ sheetFlat.centerTrimV() - incomingFlat.centerTrimV()
				- incomingFlat.mediaBox.getBottom();
		// handling of bleed
		Rectangle bleedBox = null;
		// A positive bleed box mode grows the sheet's trim box by the slot's four bleeds in
		// millimetres: a 3 mm left bleed moves the left edge out by about 8.5 points.
		if (slot.getBleedBoxMode() > 0) {
			Rectangle trimbox = sheetFlat.trimBox;
			double l = slot.getLeftBleed() * 72 / 25.4;
			double r = slot.getRightBleed() * 72 / 25.4;
			double t = slot.getTopBleed() * 72 / 25.4;
			double b = slot.getBottomBleed() * 72 / 25.4;
			bleedBox = new Rectangle((float) (trimbox.getLeft() - l),
					(float) (trimbox.getBottom() - b), (float) (trimbox
							.getRight() + r), (float) (trimbox.getTop() + t));
		} else {
			// Without bleed mode, the incoming page is shown over the full media box of the sheet
			// flat.
			bleedBox = sheetFlat.mediaBox;
		}
		incomingFlat.setBox(bleedBox);
		LReference ref = new LReference();
		ref.setPage(incomingFlat);
		ref.setPage();
		// Only a translation is used here, so pages placed on page slots are neither scaled nor
		// rotated.
		ref.setTrafo(AffineTransform.getTranslateInstance(horizontalOffset,
				verticalOffset));
		sheetFlat.addReference(ref);
	}

	/**
	 * Page-slot counterpart of the sheet-slot dummy: an empty flat centered and clipped by
	 * matchPage and not added to any flat set.
	 */
	private static LFlat addDummyPage2Flat(FastTrackContext context,
			LFlat sheetFlat, PageSlot slot) throws Exception {
		LFlat incomingFlat = new LFlat();
		incomingFlat.setDummy();
		matchPage(sheetFlat, slot, incomingFlat);
		return incomingFlat;
	}

	/**
	 * Places a page of a source PDF into a page flat. Preconditions and page numbering follow the
	 * sheet-slot variant, but the flat reads its boxes from the page before matchPage, because
	 * matchPage needs those boxes for centering.
	 */
	private static LFlat addPage2Flat(FastTrackContext context,
			Hashtable cache, LFlat sheetFlat, PageSlot slot, Page page)
			throws Exception {
		// get the file proxy at the start of the filechain
		FileProxy incomingproxy;
		incomingproxy = page.getTheLayer().getTheIncomingFile().getTheFileProxy();
		if (incomingproxy == null) {
			throw new FastTrackException("No File proxy for page");
		}
		if (!incomingproxy.getAvailable()) {
			throw new TaskError("TaskError.FileNotFound", incomingproxy.getUrl());
		}
		// determine the file and the page number
		int pageNumber = 1;
		if (!incomingproxy.getAvailable()) {
			incomingproxy = page.getTheNormalizedFile().getTheFileProxy();
			pageNumber = page.getNormalizedPageIndex() + 1;
		} else {
			pageNumber = page.getIncomingPageIndex() + 1;
		}
		String fileProxyId = incomingproxy.getId();
		logger.debug("fileproxy id: " + fileProxyId);
		// see if the flatset is already present. if Not make it and add it
		LFlatSet flatSet = findFlatSet(context, cache, incomingproxy);
		LFlat flat = new LFlat();
		flat.setPageNumber(pageNumber);
		logger.debug("pagenumber in addpage2flat: " + pageNumber);
		flatSet.addFlat(flat);
		flat.boxesFromFile(page);
		matchPage(sheetFlat, slot, flat);
		return flat;
	}

	/**
	 * Adds one sheet-level mark to a plate flat. Marks with part SECTION or PAGE and TRIM marks
	 * are left out here because page and section loops add them through the other overloads. A
	 * mark with no type or with type JDF places a page of the mark's own PDF; IMAGE, BARCODE,
	 * SLUGLINE and RECTANGLE build a mark flat through createMarkFlat; IMPOSITION and unknown
	 * types add nothing.
	 */
	private static void addMark2Flat(FastTrackContext context,
			Hashtable cache, LFlat sheetFlat, SheetMark mark,
			PlateDef plateDef) throws Exception {
		LReference ref = new LReference();
		int sectionNumber = 0;
		if ("SECTION".equals(mark.getPart()) || "PAGE".equals(mark.getPart() ) || "TRIM".equals(mark.getType())) {
			return;
		}
		// A null type falls through to the JDF branch, so untyped marks are placed as PDF pages.
		if (mark.getType() != null && !mark.getType().equals("JDF")) {
			if (mark.getType().equals("IMAGE")) {
                // NONE as foreground color skips the image; ref then keeps no object and the end
                // of the method only logs.
                String markColor = context.resolve(mark.getForeGroundColor(), "REGISTRATION");
                // a mark with color NONE is not created
                if (!markColor.equals("NONE")) {
                    String alignment = context.resolve(mark.getHorizontalAlignment(), "CENTER");
                    String rotation = context.resolve(mark.getOrientation(), "0");
                    FileProxy incomingproxy = mark.getTheFileProxy();
                    if (incomingproxy == null) {
                        throw new TaskError("No file specified for mark");
                    }
                    if (!incomingproxy.getAvailable()) {
                        throw new TaskError("Cound not find mark"
                                + incomingproxy.getUrl());
                    }
                    String fileProxyId = incomingproxy.getId();
                    logger.debug("fileproxy id: " + fileProxyId);
                    // see if the flatset is already present. if Not make it and add it
                    LFlatSet flatSet = findFlatSet(context, cache, incomingproxy);
                    LFlat flat = new LFlat();
                    // Mark size and margins come from the page info of the mark file; the sizes
                    // are in millimetres and are expected to be present.
                    Hashtable pageInfo = LookupMgr.getPageManagerLocal().getFtdPageInfo(incomingproxy.getJid(),
                            new BG_TURL(incomingproxy.getUrl()));
                    Double vSize = (Double) pageInfo.get("Ftd.VSize");
                    Double hSize = (Double) pageInfo.get("Ftd.HSize");
    
                    flat.setTrimBox(LLib.rectangleFromMM(vSize, hSize));
    
                    flatSet.addFlat(flat);
    
                    LFlat incomingFlat = createMarkFlat(context, sheetFlat, mark, ref,
                            alignment, rotation, flat, sectionNumber);
                    // After rotation, the translation cuts off the file's left and bottom margins,
                    // given in millimetres, and moves the content to the trim origin of the base
                    // flat.
                    AffineTransform markTrafo = calcaluateMarkTrafo(rotation, incomingFlat);
                    Double bottomMargin=(Double)pageInfo.get("Ftd.BottomMargin");
                    markTrafo.translate(-1*(Double)pageInfo.get("Ftd.LeftMargin")*72/25.4 +flat.trimBox.getLeft(),
                        -bottomMargin*72/25.4 + flat.trimBox.getBottom());
    
                    // add the mapped planes
                    UnifiedInkTab uit = sheetFlat.getColor(markColor);
                    uit.sort();
                    for (Iterator og = uit.getInks().iterator(); og.hasNext();) {
                        LFlat mappedFlat = new LFlat();
                        flatSet.addFlat(mappedFlat);
                        mappedFlat.setTrimBox(LLib
                                .rectangleFromMM(vSize, hSize));
                        String colorName = ((UnifiedInk) og.next()).getName();
                        LReference mappedRef = new LReference();
                        mappedRef.setTrafo(markTrafo);
                        mappedRef.setObject(mappedFlat);
                        incomingFlat.addReference(mappedRef);
                        mappedFlat.setColorMapped();
                        mappedFlat.setColor(colorName);
                        // The clip is set again on each pass, so the container's crop box follows
                        // clipMark even when the ink list is long; with no inks it is not set
                        // here.
                        clipMark(context, sheetFlat, mark, incomingFlat);
                        mappedFlat.setCropBox(sheetFlat.getCropBox());
                    }
                }
			} else if (mark.getType().equals("BARCODE")) {
				BarCode barCode = mark.getTheBarCode();
				String space = context.resolve(barCode.getNarrowBar(), null);
				String alignment = context.resolve(mark
						.getHorizontalAlignment(), "CENTER");
				String rotation = context.resolve(mark.getOrientation(), "0");
				// Code 128 barcode; narrow bar width, ratio, ink spreading and the start and stop
				// text flag come from the resolved mark settings, and unset settings keep the
				// barcode's own defaults.
				Barcode b = new Barcode128();
				if (space != null) {
					b.setX(context.getPDFValue(space));

				}
				String ratio = context.resolve(barCode.getRatio(), null);
				if (ratio != null) {
					b.setN((float) (context.getValue(ratio)));
				}
				//Retrieving Fontsize of barcode for setting up barcode fonts.
				String fontSize = context.resolve(mark.getFontSize(),"0");
				int fSize=(int) Math.round(context.getValue(fontSize));
				// A font size of 0 or below clears the font, so the barcode is drawn without
				// human-readable text.
				if(!(fSize>0)){
					b.setFont(null);
				}
				String narrowbar = context.resolve(barCode
						.getBarWidthReduction(), null);
				if (narrowbar != null) {
					b.setInkSpreading(context.getPDFValue(narrowbar));
				}
				String magnification = context.resolve(barCode
						.getMagnification(), null);
				String startStopText = context.resolve(barCode.getLightMarginIndicator(), "0");
				b.setStartStopText(!startStopText.equals("0"));
				// The code is set to the widest per-ink variant so the mark box built from this
				// barcode can hold every plate's version.
				b.setCode(getLongestBar(context, b, mark.getContent()));
				LBar lbar = new LBar(b);

				if (magnification != null) {
					lbar
							.setMagnification((float) context
									.getValue(magnification));
				}
				
				lbar.setColor(context.resolve(mark.getForeGroundColor(), "REGISTRATION"));
				LFlat incomingFlat = createMarkFlat(context, sheetFlat, mark,
						ref, alignment, rotation, lbar, sectionNumber);
				AffineTransform markTrafo = calcaluateMarkTrafo(
						rotation, incomingFlat);
				// Each bar returned becomes a separate reference on the container with the same
				// rotation transform; content with plate placeholders yields one colored bar per
				// ink.
				for (Iterator bars = splitBar(context, lbar, mark.getContent(), alignment).iterator(); bars.hasNext();) {
					LBar bar = (LBar) bars.next();
					LReference mappedRef = new LReference();
					mappedRef.setTrafo(markTrafo);
					mappedRef.setObject(bar);
					incomingFlat.addReference(mappedRef);
				}
				clipMark(context, sheetFlat, mark, incomingFlat);
			} else if (mark.getType().equals("SLUGLINE")) {
				String orientation = context.resolve(mark
						.getTextOrientation(), "HORIZONTAL");
				// The widest per-ink text sizes the box, as with barcodes, and splitText then
				// produces the texts actually placed.
				String textContent = getLongest(context, mark.getContent());
				String fSize = context.resolve(mark.getFontSize(), "12");
				String alignment = context.resolve(mark
						.getHorizontalAlignment(), "CENTER");
				String rotation = context.resolve(mark.getOrientation(), "0");
				int size = (int) Math.round(context.getValue(fSize));
				Boolean vertical = "VERTICAL".equals(orientation);
				LText ltext = new LText(textContent,size,vertical);
				ltext.setColor(context.resolve(mark.getForeGroundColor(), "REGISTRATION"));
				LFlat incomingFlat = createMarkFlat(context, sheetFlat, mark,
						ref, alignment, rotation, ltext, sectionNumber);
				AffineTransform markTrafo = calcaluateMarkTrafo(
						rotation, incomingFlat);
				for (Iterator texts = splitText(context, ltext, mark.getContent(), alignment, incomingFlat.getTrimBox().getHeight()).iterator(); texts.hasNext();) {
					LText text = (LText) texts.next();
					LReference mappedRef = new LReference();
					mappedRef.setTrafo(markTrafo);
					mappedRef.setObject(text);
					incomingFlat.addReference(mappedRef);
				}
				clipMark(context, sheetFlat, mark, incomingFlat);
			} else if (mark.getType().equals("IMPOSITION")) {
				return;
			} else if (mark.getType().equals("RECTANGLE")) {
				String alignment = context.resolve(mark.getHorizontalAlignment(),
						"CENTER");
				String rotation = context.resolve(mark.getOrientation(), "0");
				String height = context.resolve(mark.getVSize(), "0");
				String width = context.resolve(mark.getHSize(), "0");

				LFlat mappedFlat = new LFlat();
				// The rectangle's size is the resolved height and width of the mark, defaulting to
				// 0 each.
				mappedFlat.setBox(new Rectangle(context.getPDFValue(width),
						context.getPDFValue(height)));
				mappedFlat.setColor(context.resolve(mark
						.getForeGroundColor(),"REGISTRATION"));
				mappedFlat.setIntensity((float) (context.getValue(context.resolve(
								mark.getForeGroundIntensity(), "1"))));
				LFlat incomingFlat = createMarkFlat(context, sheetFlat, mark,
						ref, alignment, rotation, mappedFlat, sectionNumber);
				AffineTransform markTrafo = calcaluateMarkTrafo(
						rotation, incomingFlat);
				LReference mappedRef = new LReference();
				mappedRef.setTrafo(markTrafo);
				mappedRef.setObject(mappedFlat);
				incomingFlat.addReference(mappedRef);
			    // The background intensity applies to the container flat, while the foreground
			    // intensity was set on the inner rectangle.
			    incomingFlat.setIntensity((float)context.getValue(context.resolve(mark.getBackGroundIntensity(), "1")));
			    clipMark(context, sheetFlat, mark, incomingFlat);
			} else {
				// error, type unknown
				logger.error("Illegal mark type found: " + mark.getType());
				return;
			}
		} else {
		    // JDF mark: place the referenced page of the mark file
		    FileProxy incomingproxy = mark.getTheFileProxy();
		    if (incomingproxy == null) {
		        throw new FastTrackException("No File proxy for mark "+mark.getId());
		    }
		    logger.debug("Adding " + mark.getId() + " with file proxy " + incomingproxy.getId() + " to flatset.");
		    if( !incomingproxy.getAvailable()) {
		        throw new TaskError("TaskError.MarkNotFound",incomingproxy.getUrl());
		    }
		    LFlatSet flatSet = findFlatSet(context, cache, incomingproxy);
		    int pageNumber = mark.getPageIndex() + 1;
		    LFlat flat = new LFlat();
		    flat.setPageNumber(pageNumber);
		    TransformMatrix mtx = mark.getTheTransformMatrix();
		    flat.setBox(LLib.rectangleFromMM(plateDef.getHeight(), plateDef.getWidth()));
		    String clip = "";
		    String sourceclip = "";
            // The clip paths of the matrix chain are joined with later paths in front, as in
            // matchPageToSlot.
            for (TransformMatrix nextMtx = mtx; nextMtx != null; nextMtx = nextMtx.getNext()) {
                if (nextMtx.getClipPath() != null) {
                    clip = nextMtx.getClipPath() + clip;
                }
                if (nextMtx.getSourceClipPath() != null) {
                    sourceclip = nextMtx.getSourceClipPath() + sourceclip;
                }
		    }
		    if (clip.length() > 0) {
		        flat.setClipPath(clip);
		    }
		    if (sourceclip.length() > 0) {
		        flat.setSourceClipPath(sourceclip);
		    }
		    ref.setPage(flat);
		    // The reference uses the mark's own matrix with its translation turned from
		    // millimetres into points.
		    ref.setTrafo(new AffineTransform(mtx.getA(), mtx.getB(), mtx.getC(), mtx.getD(), mtx.getTx() * 72 / 25.4, mtx.getTy() * 72 / 25.4));
		    flatSet.addFlat(flat);
		}
        // ref has an object only when a branch set one, so an IMAGE mark with color NONE ends here
        // without adding anything.
        if (ref.getObject() == null) {
            logger.info("No mark created, probably color \"NONE\"");
        } else {
            ref.setOrd(mark.getObjectIndex());
            sheetFlat.addReference(ref);
        }
	}

	/**
	 * Adds a page or section mark anchored to a sheet slot. Trim sizes come from the slot's matrix
	 * with the book as fallback, the creep lifts the trim marks, and the trim transform places the
	 * mark on the sheet.
	 */
	private static void addMark2Flat(FastTrackContext context, Hashtable cache,
			LFlat sheetFlat, SheetSlot sheetslot, SheetMark mark,
			int sectionNumber) throws Exception {
		TransformMatrix mtx = sheetslot.getTheTransformMatrix();
		double vtrim = mtx.getVTrim();
		double htrim = mtx.getHTrim();
		if (vtrim == 0) {
			vtrim = sheetslot.getThePageSlot().getTheReaderSpread()
					.getTheBook().getVTrim();
		}
		if (htrim == 0) {
			htrim = sheetslot.getThePageSlot().getTheReaderSpread()
					.getTheBook().getHTrim();
		}
		double offsetMarks = sheetslot.getCreep();
		AffineTransform trimtrafo = new AffineTransform(mtx.getTrima(),
				mtx.getTrimb(), mtx.getTrimc(), mtx.getTrimd(), mtx.getTrimtx() * 72 / 25.4,
				mtx.getTrimty() * 72 / 25.4);
		int pageNumber = sheetslot.getThePageSlot().getPageIndex();
		// The context's plate set is bound to the slot's first page slot layer so the mark
		// resolves against that layer; the slot needs at least one layer.
		context.getPlateSet().setPageSlotLayer((PageSlotLayer) sheetslot.getThePageSlot().getThePageSlotLayer().iterator().next());
		addMark2Flat(context, cache, sheetFlat, mark, sectionNumber, vtrim, htrim, offsetMarks, trimtrafo, pageNumber);
	}

	/**
	 * Adds a page mark to a page flat, deriving everything from sheetFlat's trim box: its size
	 * turned back into millimetres, no creep offset, and a transform that only moves to the trim
	 * box's lower-left corner.
	 */
	private static void addMark2Flat(FastTrackContext context, Hashtable cache,
			LFlat sheetFlat, PageSlotLayer layer, SheetMark mark,
			int sectionNumber) throws Exception {
		// A 595.3-point-high trim box gives about 210 mm, since the generic overload expects
		// millimetres.
		double vtrim = sheetFlat.getTrimBox().getHeight() * 25.4 / 72;
		double htrim = sheetFlat.getTrimBox().getWidth() * 25.4 / 72;
		double offsetMarks = 0;
		AffineTransform trimtrafo = new AffineTransform(1, 0, 0, 1, sheetFlat.getTrimBox().getLeft(), sheetFlat.getTrimBox().getBottom());
		int pageNumber = layer.getThePageSlot().getPageIndex();
		context.getPlateSet().setPageSlotLayer(layer);
		addMark2Flat(context, cache, sheetFlat, mark, sectionNumber, vtrim, htrim, offsetMarks, trimtrafo, pageNumber);
	}

	/*
	 * pagenumber is used to determine if a marker is on the left or right side of the book.
	 */
	private static void addMark2Flat(FastTrackContext context, Hashtable cache,
			LFlat sheetFlat, SheetMark mark, int sectionNumber, double vtrim,
			double htrim, double offsetMarks, AffineTransform trimtrafo, int pageNumber)
			throws Exception
	{
		// Shared mark builder for page-relative marks; expects a non-null type. TRIM marks become
		// lines added straight to sheetFlat. Other types are built in slot coordinates and placed
		// by trimtrafo, and any type without a branch here leaves ref empty and throws.
		LReference ref = new LReference();
		// The section number is published as a smart name so mark content can refer to it.
		context.addSmartName("tname_mark_sectionnumber", String.valueOf(sectionNumber));
		LFlat incomingFlat = null;
		// The bit field chooses which of the eight trim-mark sides are drawn, one bit per side.
		if (mark.getType().equals("TRIM")) {
			final int coverage = mark.getBitField();
			String dynamicOffset = mark.getOffsetH();
			double offset = 0;
			// An offset expression in OffsetH is resolved through the context; otherwise the fixed
			// numeric offset is used.
			if (dynamicOffset != null
					&& !dynamicOffset.isEmpty()) {
				offset = context.getValue(dynamicOffset);
			} else {
				offset = mark.getOffset();
			}
			double length = mark.getLength();
			// The x extent here is taken from htrim and the y extent from vtrim. The bottom is
			// lifted by offsetMarks, which the sheet-slot caller fills with the slot's creep.
			double hSize = htrim;
			double left = 0;
			double vSize = vtrim;
			double bottom = offsetMarks;
			double top = bottom + vSize;
			// Bit i selects case i: coverage 5 sets bits 0 and 2, which on an even page index
			// draws case 0 and case 2.
			for (int i = 0; i < 8; ++i) {
				int mask = (1 << i);
				if ((coverage & mask) == mask) {
					LLine linePart = null;
					LReference lref = new LReference();
					int side = i;
					// take left and right pages into account
					if (pageNumber % 2 != 0) {
						side = leftMap[i];
					}
					// Cases 0 and 1 are horizontal lines right of the box at bottom and top, 4 and
					// 5 horizontal lines left of it at top and bottom, 2 and 3 vertical lines
					// above the top at the right and left edges, and 7 and 6 vertical lines below
					// the bottom. With hSize 210, offset 3 and length 5, case 0 runs from x 218 to
					// 213 at the bottom.
					switch (side) {
					case 0:
						linePart = line(hSize + offset + length, bottom, hSize
								+ offset, bottom);
						break;
					case 1:
						linePart = line(hSize + offset + length, top, hSize
								+ offset, top);
						break;
					case 2:
						linePart = line(hSize, top + offset, hSize, top
								+ offset + length);
						break;
					case 3:
						linePart = line(left, top + offset, left, top + offset
								+ length);
						break;
					case 4:
						linePart = line(left - offset, top, left - offset
								- length, top);
						break;
					case 5:
						linePart = line(left - offset, bottom, left - offset
								- length, bottom);
						break;
					case 6:
						linePart = line(left, bottom - offset - length, left,
								bottom - offset);
						break;
					case 7:
						linePart = line(hSize, bottom - offset - length, hSize,
								bottom - offset);
						break;
					}
					linePart.setColor(context.resolve(mark
							.getForeGroundColor(), "REGISTRATION"));
					// Line coordinates are in slot space; trimtrafo moves them onto the sheet.
					linePart.applyTrafo(trimtrafo);
					// Weight is given in millimetres and turned into points.
					linePart.setWeight(mark.getWeight() * 72 / 25.4);
					lref.setObject(linePart);
					lref.setOrd(mark.getObjectIndex());
					sheetFlat.addReference(lref);
				}
			}
			// Trim marks are finished here; ref is not used for them.
			return;
		} else {
			incomingFlat = new LFlat();
		}
		String alignment = context.resolve(mark.getHorizontalAlignment(), "CENTER");
		String rotation = context.resolve(mark.getOrientation(), "0");
		// The trim box is swapped for the slot-local trim size so createMarkFlat anchors the mark
		// inside the slot; it is put back after ref has been added.
		Rectangle originalRect = sheetFlat.getTrimBox(); 
		sheetFlat.setTrimBox(LLib.rectangleFromMMlbrt(0, 0, htrim, vtrim));
		if (mark.getType().equals("IMAGE")) {
			FileProxy incomingproxy = mark.getTheFileProxy();
			if (incomingproxy == null) {
				throw new TaskError("No file specified for mark");
			}
			if (!incomingproxy.getAvailable()) {
				throw new TaskError("Could not find mark"
						+ incomingproxy.getUrl());
			}
			String fileProxyId = incomingproxy.getId();
			logger.debug("fileproxy id: " + fileProxyId);
			// see if the flatset is already present. if Not make it and add it
			LFlatSet flatSet = findFlatSet(context, cache, incomingproxy);
			LFlat flat = new LFlat();
			Hashtable pageInfo = LookupMgr.getPageManagerLocal()
					.getFtdPageInfo(incomingproxy.getJid(), new BG_TURL(incomingproxy.getUrl()));
			Double vSize = (Double) pageInfo.get("Ftd.VSize");
			Double hSize = (Double) pageInfo.get("Ftd.HSize");

			flat.setTrimBox(LLib.rectangleFromMM(vSize, hSize));

			flatSet.addFlat(flat);
			incomingFlat = createMarkFlat(context, sheetFlat, mark, ref,
					alignment, rotation, flat, sectionNumber);
			AffineTransform markTrafo = calcaluateMarkTrafo(
					rotation, incomingFlat);
			Double bleedLeft = (Double) pageInfo.get("Ftd.LeftMargin");
			Double bleedBottom = (Double) pageInfo.get("Ftd.BottomMargin");
			// After rotation, the file's left and bottom margins are cut off and the content is
			// moved to the trim origin of the base flat.
			markTrafo.translate(
					-1 * bleedLeft * 72 / 25.4 + flat.trimBox.getLeft(),
					-bleedBottom * 72 / 25.4 + flat.trimBox.getBottom());

			// add the mapped planes
			UnifiedInkTab uit = sheetFlat.getColor(context.resolve(mark
					.getForeGroundColor(), "REGISTRATION"));
			uit.sort();
			for (Iterator og = uit.getInks().iterator(); og.hasNext();) {
				LFlat mappedFlat = new LFlat();
				flatSet.addFlat(mappedFlat);
				mappedFlat.setTrimBox(LLib.rectangleFromMM(vSize, hSize));
				String colorName = ((UnifiedInk) og.next()).getName();
				LReference mappedRef = new LReference();
				mappedRef.setTrafo(markTrafo);
				mappedRef.setObject(mappedFlat);
				incomingFlat.addReference(mappedRef);
				mappedFlat.setColorMapped();
				mappedFlat.setColor(colorName);

				// The sheet's crop box is carried into mark space through markTrafo and normalized
				// so each ink flat is clipped to the same area.
				Rectangle tempcropbox = LLib.transformRectangle(sheetFlat
						.getCropBox(), markTrafo);
				tempcropbox.normalize();

				mappedFlat.setCropBox(tempcropbox);
			}
		} else if (mark.getType().equals("BARCODE")) {
			BarCode barCode = mark.getTheBarCode();
			String space = context.resolve(barCode.getNarrowBar(), null);
			Barcode b = new Barcode128();
			if (space != null) {
				b.setX(context.getPDFValue(space));

			}
			String ratio = context.resolve(barCode.getRatio(), null);
			if (ratio != null) {
				b.setN((float) (context.getValue(ratio)));
			}
			//Retrieving Fontsize of barcode for setting up barcode fonts.
			String fontSize = context.resolve(mark.getFontSize(),"0");
			int fSize=(int) Math.round(context.getValue(fontSize));
			if(!(fSize>0)){
				b.setFont(null);
			}
			String narrowbar = context.resolve(barCode.getBarWidthReduction(), null);
			if (narrowbar != null) {
				b.setInkSpreading(context.getPDFValue(narrowbar));
			}
			String magnification = context.resolve(barCode.getMagnification(), null);
			String startStopText = context.resolve(barCode.getLightMarginIndicator(), "0");
			b.setStartStopText(!startStopText.equals("0"));
			b.setCode(getLongestBar(context, b, mark.getContent()));
			LBar lbar = new LBar(b);
			if (magnification != null) {
				lbar.setMagnification((float) context.getValue(magnification));
			}
			lbar.setColor(context.resolve(mark.getForeGroundColor(), "REGISTRATION"));
			incomingFlat = createMarkFlat(context, sheetFlat, mark, ref, alignment, rotation, lbar, sectionNumber);
			AffineTransform markTrafo = calcaluateMarkTrafo(
					rotation, incomingFlat);
			for (Iterator bars = splitBar(context, lbar, mark.getContent(), alignment).iterator(); bars.hasNext();) {
				LBar bar = (LBar) bars.next();
				LReference mappedRef = new LReference();
				mappedRef.setTrafo(markTrafo);
				mappedRef.setObject(bar);
				incomingFlat.addReference(mappedRef);
			}
		} else if (mark.getType().equals("SLUGLINE")) {
			String textContent = getLongest(context,mark.getContent());
			String fSize = context.resolve(mark.getFontSize(), "12");
			String orientation = context.resolve(mark.getTextOrientation(), "HORIZONTAL");
			int size = (int) Math.round(context.getValue(fSize));
			Boolean vertical = orientation.equals("VERTICAL");
			LText ltext = new LText(textContent,size,vertical);
			ltext.setColor(context.resolve(mark.getForeGroundColor(), "REGISTRATION"));
			incomingFlat = createMarkFlat(context, sheetFlat, mark, ref, alignment, rotation, ltext, sectionNumber);
			AffineTransform markTrafo = calcaluateMarkTrafo(rotation, incomingFlat);
			for (Iterator texts = splitText(context, ltext, mark.getContent(), alignment, incomingFlat.getTrimBox().getHeight()).iterator(); texts.hasNext();) {
				LText text = (LText) texts.next();
				LReference mappedRef = new LReference();
				mappedRef.setTrafo(markTrafo);
				mappedRef.setObject(text);
				incomingFlat.addReference(mappedRef);
			}
		} else if (mark.getType().equals("RECTANGLE")) {

			String height = context.resolve(mark.getVSize(), "0");
			String width = context.resolve(mark.getHSize(), "0");

			LFlat mappedFlat = new LFlat();
			mappedFlat.setBox(new Rectangle(context.getPDFValue(width),
					context.getPDFValue(height)));
			mappedFlat.setColor(context.resolve(mark
					.getForeGroundColor(),"REGISTRATION"));
			mappedFlat.setIntensity((float) (context.getValue(context.resolve(
							mark.getForeGroundIntensity(), "1"))));
			incomingFlat = createMarkFlat(context, sheetFlat, mark,
					ref, alignment, rotation, mappedFlat, sectionNumber);
			AffineTransform markTrafo = calcaluateMarkTrafo(
					rotation, incomingFlat);
			LReference mappedRef = new LReference();
			mappedRef.setTrafo(markTrafo);
			mappedRef.setObject(mappedFlat);
			incomingFlat.addReference(mappedRef);
		    incomingFlat.setIntensity((float)context.getValue(context.resolve(mark.getBackGroundIntensity(), "1")));
		}
		// ref is placed with trimtrafo, moving the mark from slot coordinates onto the sheet.
		ref.setOrd(mark.getObjectIndex());
		ref.setTrafo(trimtrafo);
		// Types with no branch in this method, such as JDF or IMPOSITION, still carry an empty ref
		// here and end in this exception.
		if (ref.getObject() == null) {
			throw new FastTrackException("Reference to null created");
		}
		sheetFlat.addReference(ref);
		// The restored trim box must be back in place before clipMark, which reads the sheet's
		// boxes.
		sheetFlat.setTrimBox(originalRect);
		String clipping = mark.getClipOn();
		if (clipping != null) {
			clipMark(context, sheetFlat, mark, incomingFlat);
			clipping = context.resolve(clipping);
			if (clipping.equals("PLATE")
					|| clipping.equals("PAPER")) {
				// clipMark sets PLATE and PAPER crop boxes in sheet coordinates, but this mark
				// lives in slot coordinates under trimtrafo, so its crop box is moved back through
				// the inverse transform. A MARK clip is already in the mark's own space.
				incomingFlat.cropBox = LLib.transformRectangle(incomingFlat
						.getCropBox(), trimtrafo.createInverse());
			}
		}
	}

	/**
	 * Sets the mark container's crop box from the resolved ClipOn value, with PLATE as the
	 * default: PLATE takes the sheet's media box, PAPER its paper box and MARK the container's own
	 * media box. Any other value throws a TaskError.
	 */
	private static void clipMark(FastTrackContext context, LFlat sheetFlat
			, SheetMark mark, LFlat incomingFlat) throws TaskError {
		String clip = "PLATE";
		if (mark.getClipOn() != null) {
			clip = context.resolve(mark.getClipOn());
		}

		if (clip.equals("PLATE"))
		{
			incomingFlat.setCropBox(sheetFlat.mediaBox);
		} else if (clip.equals("PAPER")) {
			incomingFlat.setCropBox(sheetFlat.getPaperBox());
		} else if (clip.equals("MARK")) {
			incomingFlat.setCropBox(incomingFlat.getMediaBox());
		} else {
			throw new TaskError(
					"The specified value of the parameter Clip is not valid:"
							+ clip);
		}
	}

	/**
	 * Builds the transform from mark content space into the container's media box. Rotation "90"
	 * maps to three quadrants, "270" to one and "180" to two, because getQuadrantRotateInstance
	 * turns toward positive y, which is counterclockwise in PDF space; any other text is taken as
	 * no rotation.
	 */
	private static AffineTransform calcaluateMarkTrafo(String rotation, LFlat incomingFlat) {
		Integer rotationAngle = 0;
		if (rotation.equals("90")) {
			rotationAngle = 3;
		}
		if (rotation.equals("180")) {
			rotationAngle = 2;
		}
		if (rotation.equals("270")) {
			rotationAngle = 1;
		}
		AffineTransform quadTrafo = AffineTransform
				.getQuadrantRotateInstance(rotationAngle);
		AffineTransform markTrafo = new AffineTransform();
		// Each rotation sends the content to a different side of its origin, so the transform
		// starts at the media box corner the rotated content grows from: three quadrants send
		// content down and right, so it starts at the top-left corner.
		switch (rotationAngle) {
		case 0:
			markTrafo.translate(incomingFlat.mediaBox.getLeft(), incomingFlat.mediaBox
					.getBottom());
			break;
		case 1:
			markTrafo.translate(incomingFlat.mediaBox.getRight(), incomingFlat.mediaBox
					.getBottom());
			break;
		case 2:
			markTrafo.translate(incomingFlat.mediaBox.getRight(), incomingFlat.mediaBox
					.getTop());
			break;
		case 3:
			markTrafo.translate(incomingFlat.mediaBox.getLeft(), incomingFlat.mediaBox.getTop());
			break;
		}
		// concatenate applies the rotation first and the corner translation after it, so the
		// rotated content fills the media box.
		markTrafo.concatenate(quadTrafo);
		return markTrafo;
	}

	/**
	 * Builds the container flat that holds a mark's content. Its size is the content's trim box,
	 * widened by fixed-size padding and insets and swapped for quarter turns, then positioned on
	 * sheetFlat through quad and moved by the mark offsets. As side effects it moves the content
	 * by the left and bottom padding, publishes the mark size as smart names, and sets ref to the
	 * container.
	 */
	private static LFlat createMarkFlat(FastTrackContext context, LFlat sheetFlat, SheetMark mark, LReference ref, String alignment, String rotation, LObject mappedFlat,
			int sectionNumber)
			throws TaskError {
		LFlat incomingFlat = new LFlat();
		incomingFlat.setColor(context.resolve(mark.getBackGroundColor(), "REGISTRATION"));

		Rectangle smartTrimBox = new Rectangle(mappedFlat.getTrimBox());
		float maxExtraTop = 0;
		float maxExtraBottom = 0;
		float maxExtraLeft = 0;
		float maxExtraRight = 0;

		// set the sizeModes
		String hMod = context.resolve(mark.getVSizeMode(), "AUTO");
		// A fixed height pads top and bottom evenly: a fixed height of 20 against content 12 high
		// adds 4 above and 4 below.
		if (hMod.equalsIgnoreCase("FIXED")) {
			maxExtraTop = maxExtraBottom = (context.getPDFValue(mark.getVSize()) - smartTrimBox.getHeight()) / 2;
		} else if (hMod.equalsIgnoreCase("AUTO")) {
		} else {
			throw new TaskError(
					"The specified value for the parameter Height Mode is not valid:"
							+ hMod);
		}
		String wMod = context.resolve(mark.getHSizeMode(), "AUTO");
		// A fixed width puts the spare width after LEFT content, before RIGHT content, or half on
		// each side for CENTER; other alignments throw.
		if (wMod.equalsIgnoreCase("FIXED")) {
			float extraWidth = context.getPDFValue(mark.getHSize())
					- smartTrimBox.getWidth();
			if (alignment.equals("LEFT")) {
				maxExtraRight = extraWidth;
			} else if (alignment.equals("RIGHT")) {
				maxExtraLeft = extraWidth;
			} else if (alignment.equals("CENTER")) {
				maxExtraLeft = maxExtraRight = extraWidth / 2;
			} else {
				throw new TaskError(
						"The specified value for parameter Alignment is not valid:"
								+ alignment);
			}
		} else if (wMod.equalsIgnoreCase("AUTO")) {
		} else {
			throw new TaskError(
					"The specified value for parameter Width Mode is not valid:"
							+ wMod);
		}

		// now add the insets
		maxExtraTop += context.getPDFValue(mark.getInsetTop());
		maxExtraBottom += context.getPDFValue(mark.getInsetBottom());
		maxExtraLeft += context.getPDFValue(mark.getInsetLeft());
		maxExtraRight += context.getPDFValue(mark.getInsetRight());

		// translate around the margin
		mappedFlat.move(maxExtraLeft, maxExtraBottom);

		smartTrimBox.setTop(smartTrimBox.getTop() + maxExtraTop);
		smartTrimBox.setRight(smartTrimBox.getRight() + maxExtraRight);
		smartTrimBox.setBottom(smartTrimBox.getBottom() - maxExtraBottom);
		smartTrimBox.setLeft(smartTrimBox.getLeft() - maxExtraLeft);
		// swap width and height for quarter rotations
		try {
			// For 90 and 270 the box keeps its lower-left corner but swaps width and height,
			// matching the rotated content from calcaluateMarkTrafo.
			if (rotation.equals("90") || rotation.equals("270")) {
				float theWidth = smartTrimBox.getWidth();
				float theHeight = smartTrimBox.getHeight();
				smartTrimBox.setRight(smartTrimBox.getLeft() + theHeight);
				smartTrimBox.setTop(smartTrimBox.getBottom() + theWidth);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		incomingFlat.setBox(smartTrimBox);
		// Mark width and height are published in millimetres for use in mark content.
		context.addSmartName("tname_mark_markwidth", String.valueOf(smartTrimBox.getWidth() * 25.4 / 72));
		context.addSmartName("tname_mark_markheight", String.valueOf(smartTrimBox.getHeight() * 25.4 / 72));

		// Positioning happens only when both a reference rectangle and an anchor are given;
		// otherwise the box stays where the content's trim box put it.
		if ((mark.getReferenceRectangle() != null)
				&& (mark.getAnchor() != null)) {
			incomingFlat.quad(sheetFlat, context.resolve(mark.getReferenceRectangle()),
					context.resolve(mark.getAnchor()),
					mark.getPart());
			// With a collate definition, the section number is shifted by sectionOffset before
			// quadCollate; the shifted value is only used in this call.
			if (mark.getTheCollateDefinition() != null) {
				sectionNumber = sectionNumber + incomingFlat.sectionOffset(context, sheetFlat, context.resolve(mark.getReferenceRectangle()), sectionNumber, mark.getTheCollateDefinition());
				incomingFlat.quadCollate(context, sheetFlat, context.resolve(mark.getReferenceRectangle()), sectionNumber, mark.getTheCollateDefinition());
			}
		}

		// The vertical offset is negated, so a positive OffsetV moves the mark down.
		float tx = context.getPDFValue(mark.getOffsetH());
		float ty = -context.getPDFValue(mark.getOffsetV());

		// apply the mark offsets to the media box
		incomingFlat.mediaBox.setTop(incomingFlat.mediaBox.getTop() + ty);
		incomingFlat.mediaBox.setRight(incomingFlat.mediaBox.getRight() + tx);
		incomingFlat.mediaBox.setBottom(incomingFlat.mediaBox.getBottom() + ty);
		incomingFlat.mediaBox.setLeft(incomingFlat.mediaBox.getLeft() + tx);

		ref.setObject(incomingFlat);
		return incomingFlat;
	}

	/**
	 * Resolves mark text and, when it holds the plate ink-name placeholder, returns the variant
	 * with the widest 12-point box among all ink names. The mark box is sized from that widest
	 * text so every plate's version fits; any failure falls back to plain resolution.
	 */
	private static String getLongest(FastTrackContext context, String content) {
		String textContent = "";
		try {
			if (content.contains("<tname_plate_inkname/>")) {
				// The resolved ink-name placeholder is a list of ink names joined by underscores,
				// split here into one entry per ink.
				String[] inkNames = context.resolve("<tname_plate_inkname/>").split("_");
				float length = 0;
				int index = 0;
				for (int i = 0; i < inkNames.length; i++) {
					LText ltext = new LText(context.resolve(content.replace("<tname_plate_inkname/>", inkNames[i])), Integer.valueOf(12));
					Rectangle textBox = new Rectangle(ltext.getTrimBox());
					// Only a strictly wider text replaces the pick, so on equal widths the first
					// ink wins.
					if (textBox.getWidth() > length) {
						length = textBox.getWidth();
						index = i;
					}
				}
				textContent = context.resolve(content.replace("<tname_plate_inkname/>", inkNames[index]));

			} else {
				textContent = context.resolve(content);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			textContent = context.resolve(content);
		}

		return textContent;
	}

	/**
	 * Barcode counterpart of getLongest: tries the code of each ink-name variant on the given
	 * barcode and returns the variant with the widest bar box. The barcode's code is left at the
	 * last variant tried, so the caller sets the returned code afterwards.
	 */
	private static String getLongestBar(FastTrackContext context, Barcode barcode, String content) {
		String textContent = "";
		try {
			if (content.contains("<tname_plate_inkname/>")) {
				String[] inkNames = context.resolve("<tname_plate_inkname/>").split("_");
				float length = 0;
				int index = 0;
				for (int i = 0; i < inkNames.length; i++) {
					barcode.setCode(context.resolve(content.replace("<tname_plate_inkname/>", inkNames[i])));
					LBar lbar = new LBar(barcode);
					Rectangle textBox = new Rectangle(lbar.getTrimBox());
					if (textBox.getWidth() > length) {
						length = textBox.getWidth();
						index = i;
					}
				}
				textContent = context.resolve(content.replace("<tname_plate_inkname/>", inkNames[index]));

			} else {
				textContent = context.resolve(content);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			textContent = context.resolve(content);
		}

		return textContent;
	}

	/**
	 * Turns a slugline into the texts actually placed. Content with plate id or ink name
	 * placeholders yields one text per non-empty ink name, colored with that ink, sized to its own
	 * width and aligned inside the template's box; other content returns the template alone.
	 * Vertical texts are then split by height through splitVertical.
	 */
	private static Vector splitText(FastTrackContext context, LText ltext, String content, String align, float height) throws TaskError, IOException, DocumentException
	{
		Vector list = new Vector();
		try {
			// Doubled angle brackets are reduced so placeholders written as "<<name/>>" are found
			// too.
			String textContent = content.replace("<<", "<").replace("/>>", "/>");
			if (textContent.contains("<tname_plate_plateid/>") || textContent.contains("<tname_plate_inkname/>")) {
				String[] plates = context.resolve("<tname_plate_plateid/>").split("_");
				String[] inkNames = context.resolve("<tname_plate_inkname/>").split("_");
				// Plate ids and ink names are matched by position; any non-TaskError exception,
				// such as fewer plate ids than inks, drops back to the single template text.
				for (int i = 0; i < inkNames.length; i++) {
					String inkName = inkNames[i];
					String plateId = plates[i];
					// Empty ink names, as from consecutive underscores, are skipped.
					if (inkName.length() > 0) {
						String resolvedText = context.resolve(textContent.replace("<tname_plate_inkname/>", inkName).replace("<tname_plate_plateid/>", plateId));
						LText newText = new LText(resolvedText, ltext.getPointSize(), Boolean.valueOf(ltext.getVerticalBaseline()));
						float width = newText.trimBox.getWidth();
						newText.setColor(inkName);
						newText.setBox(new Rectangle(ltext.getTrimBox()));
						// LEFT keeps the template's box. RIGHT keeps its right edge and moves the
						// left edge in: a 100-wide box with 80-wide text gets its left edge 20 to
						// the right.
						if (!align.equals("LEFT")) {
							if (align.equals("RIGHT")) {
								newText.trimBox.setLeft(newText.trimBox.getRight() - width);
							} else if (align.equals("CENTER")) {
								// CENTER shrinks or grows both sides by half the difference: a
								// 100-wide box with 80-wide text gives -10, moving left in by 10
								// and right in by 10.
								float center = (width - newText.trimBox.getWidth()) / 2;
								newText.trimBox.setLeft(newText.trimBox.getLeft() - center);
								newText.trimBox.setRight(newText.trimBox.getRight() + center);
							} else {
								throw new TaskError(
										"The specified value for the parameter Alignment is not valid:"
												+ align);
							}
						}
						list.add(newText);
					}
				}

			} else {
				list.add(ltext);
			}
		} catch (TaskError e) {
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			list = new Vector();
			list.add(ltext);
		}
		if (ltext.getVerticalBaseline()) {
			list = ltext.splitVertical(list,height);
		}
		return list;
	}

	/**
	 * Barcode counterpart of splitText: one duplicated bar per non-empty ink name with its own
	 * code, color and aligned box, or the template bar when no plate placeholder is present; there
	 * is no vertical split.
	 */
	private static Vector splitBar(FastTrackContext context, LBar lbar, String content, String align) throws TaskError
	{
		Vector list = new Vector();
		try {
			String textContent = content.replace("<<", "<").replace("/>>", "/>");
			if (textContent.contains("<tname_plate_plateid/>") || textContent.contains("<tname_plate_inkname/>")) {
				String[] plates = context.resolve("<tname_plate_plateid/>").split("_");
				String[] inkNames = context.resolve("<tname_plate_inkname/>").split("_");
				for (int i = 0; i < inkNames.length; i++) {
					String inkName = inkNames[i];
					String plateId = plates[i];
					if (inkName.length() > 0) {
						String resolvedText = context.resolve(textContent.replace("<tname_plate_inkname/>", inkName).replace("<tname_plate_plateid/>", plateId));
						// Each ink gets a duplicate so setting the code does not change the
						// template or the other bars.
						LBar newBar = lbar.duplicate();
						newBar.getBarcode().setCode(resolvedText);
						float width = newBar.trimBox.getWidth();
						newBar.setColor(inkName);
						newBar.setBox(new Rectangle(lbar.getTrimBox()));
						if (!align.equals("LEFT")) {
							if (align.equals("RIGHT")) {
								newBar.trimBox.setLeft(newBar.trimBox.getRight() - width);
							} else if (align.equals("CENTER")) {
								float center = (width - newBar.trimBox.getWidth()) / 2;
								newBar.trimBox.setLeft(newBar.trimBox.getLeft() - center);
								newBar.trimBox.setRight(newBar.trimBox.getRight() + center);
							} else {
								throw new TaskError(
										"The specified value for the parameter Alignment is not valid:"
												+ align);
							}
						}
						list.add(newBar);
					}
				}

			} else {
				list.add(lbar);
			}
		} catch (TaskError e) {
			throw e;
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			list = new Vector();
			list.add(lbar);
		}
		return list;
	}

	/**
	 * Takes millimetre coordinates and builds a line in points.
	 */
	static LLine line(double left, double bottom, double right,
			double top) {
		return new LLine(left * 72 / 25.4, bottom * 72 / 25.4, right * 72 / 25.4, top * 72 / 25.4);
	}

	/**
	 * Returns the flat set for a file proxy id from the cache, creating one with the file's local
	 * path as uri on first use. The cache is kept for one createFlatSets run, so pages and marks
	 * from the same file share one set there.
	 */
	private static LFlatSet findFlatSet(FastTrackContext context,
			Hashtable cache, FileProxy file) throws Exception {
		// see if the flatset is already present. if Not make it and add it
		LFlatSet flatSet = null;
		if (cache.containsKey(file.getId())) {
			flatSet = (LFlatSet) cache.get(file.getId());
			logger.debug("file found in cache");
		} else {
			flatSet = new LFlatSet();
			flatSet.setUri(context.url2local(FastTrackToolBox
					.createUrl(file.getUrl())));
			cache.put(file.getId(), flatSet);
			logger.debug("file stored in cache");
		}
		return flatSet;
	}

	/**
	 * Builds a page flat sized to the slot's trim. Media and crop boxes grow by the slot's margins
	 * when its margin box mode is on, otherwise by the assigned page's margins. The label is
	 * joined from folio prefix, folio and suffix. layer is read for its id at the end.
	 */
	public static LFlat createPageFlat(PageSlotLayer layer, PageSlot slot, Book issue, Page page) {
		LFlat pageFlat = new LFlat();
		Iterator iter = slot.getTheSheetSlot().iterator();
		SheetSlot ss = null;
		if( iter.hasNext() ) {
			ss = (SheetSlot) iter.next();
		}
		// default value
		double vsize = 297.0;
		if (ss != null && ss.getTheTransformMatrix().getVTrim() > 0.001) {
			vsize = ss.getTheTransformMatrix().getVTrim();
		} else if (slot.getVTrim() > 0.001) {
			vsize = slot.getVTrim();
		} else if (issue.getVTrim() > 0.001) {
			vsize = issue.getVTrim();
		} else if (page != null) {
			vsize = page.getVSize();
		}
		double hsize = 210.0;
		if (ss != null && ss.getTheTransformMatrix().getHTrim() > 0.001) {
			hsize = ss.getTheTransformMatrix().getHTrim();
		} else if (slot.getHTrim() > 0.001) {
			hsize = slot.getHTrim();
		} else if (issue.getHTrim() > 0.001) {
			hsize = issue.getHTrim();
		} else if (page != null) {
			hsize = page.getHSize();
		}
		pageFlat.setBox(new Rectangle((float) (hsize * 72 / 25.4), (float) (vsize * 72 / 25.4)));
		// With margin box mode, a 210 mm width with 3 mm left and right margins gives a media box
		// from -3 to 213 mm, and the crop box is the same.
		if (slot.getMarginBoxMode() > 0) {
			Rectangle mediaBox = LLib.rectangleFromMMlbrt(
					-slot.getLeftMargin(), -slot.getBottomMargin(), hsize + slot.getRightMargin(), vsize + slot.getTopMargin());

			pageFlat.setMediaBox(mediaBox);
			pageFlat.setCropBox(mediaBox);
		}
		else if (layer != null) {
			PageAssignment assignment = layer
					.getThePageAssignment();
			Page pg = null;
			if (assignment != null) {
				pg= assignment.getThePage();
				if( pg != null ) {
					Rectangle mediaBox = LLib.rectangleFromMMlbrt(
							-pg.getLeftMargin(), -pg.getBottomMargin(), hsize + pg.getRightMargin(), vsize + pg.getTopMargin());
					pageFlat.setMediaBox(mediaBox);
					pageFlat.setCropBox(mediaBox);
				}
			}
		}
		pageFlat.setPageSlotLayerId(layer.getId());
		pageFlat.setPageLabel((slot.getFolioPrefix() == null ? "" : slot.getFolioPrefix()) 
				+ (slot.getFolio() == null ? "" : slot.getFolio()) 
				+ (slot.getFolioSufix() == null ? "" : slot.getFolioSufix()));
		return pageFlat;
	}

    /**
     * Lays out page slot layers as page flats for a run-list PDF export. Each page set variant is
     * walked in sorted order, and each layer gets a page flat with its plate set, page content or
     * dummy and PAGE marks. Flats collect in output flat sets that close at the per-file limit, at
     * each new variant, and, when color mappings apply, when ink mapping or selection changes;
     * empty sets are never returned.
     */
    public static Vector createFlatSets(FastTrackContext context,
            PageSetSet pss, PlateSetSet psset, RunList2PDFTicketParameters ftre2PDF)
            throws Exception {
        LFlatSet mainFlatSet = new LFlatSet();
        logger.debug("created flatset: " + mainFlatSet.name);
        Vector result = new Vector();
        String jid = context.getJobId();
        Iterator variants = pss.getVariants().iterator();
        int flatNumberPerFile = ftre2PDF.getFlatsPerFile();
        // A limit of 0 means no limit and is replaced by one million.
        if (flatNumberPerFile == 0) {
            flatNumberPerFile = 1000000;
        }
        int count = 1;
        Hashtable fileCache = new Hashtable();
        logger.debug("creating flats");
        PlateSet lastUsedPS = null;
        while (variants.hasNext()) {
            PageSet spreadSet = (PageSet) variants.next();
            Book book = null;
            for (Iterator sheetSlotsIter = spreadSet.sortedValues().iterator(); sheetSlotsIter.hasNext();) {
                PageSlotLayer layer = (PageSlotLayer) sheetSlotsIter.next();
                PageSlot theSlot = layer.getThePageSlot();
                if (book == null) {
                    book = theSlot.getTheReaderSpread().getTheBook();
                }
                logger.debug("pageSlot page index" + theSlot.getPageIndex());
                Page page = null;
                PageAssignment assignment = layer.getThePageAssignment();
                if (assignment != null) {
                    page = layer.getThePageAssignment().getThePage();
                    if (page != null) {
                        logger.debug("found page" + page.getIncomingPageIndex() + page.getNormalizedPageIndex());
                    }
                }
                // count is the 1-based position of the next flat in the current output set, and 0
                // means start a new set.
                if (count > flatNumberPerFile) {
                    count = 0;
                }
                // getPlateSetForPageSlotLayer returns an empty plate set when nothing matches, so
                // plate sets without plates are common here.
                PlateSet plateSet = getPlateSetForPageSlotLayer(context, theSlot, layer, psset);
                if (plateSet == null) {
                    plateSet = new PlateSet();
                }
                // A plate set without plates gets its ink tab from the page's inks, or from the
                // normalized file's inks when the page has none.
                if (page != null && plateSet.getPlates().isEmpty()) {
                    Collection inks = page.getTheInk();
                    if (inks.isEmpty()) {
                        inks = page.getTheNormalizedFile().getTheInk();
                    }
                    plateSet.createInkTab(inks);
                }
                // When color mappings are applied, a change of ink mapping or ink selection from
                // the previous flat closes the current set, so each output file uses one mapping.
                if (count > 1 && ftre2PDF.getApplyColorMappings()
                        && !lastUsedPS.getInkMapping().equals(plateSet.getInkMapping())) {
                    count = 0;
                }
                if (count > 1 && ftre2PDF.getApplyColorMappings()
                        && !lastUsedPS.getInkSelection().equals(plateSet.getInkSelection())) {
                    count = 0;
                }
                lastUsedPS = plateSet;
                lastUsedPS.setPageSlotLayer(layer);
                context.setPlateSet(lastUsedPS);
                // The filled set is stored before being replaced, and the new one is named when
                // the first flat is placed below.
                if (count == 0) {
                    // create a new subset
                    count = 1;
                    if (mainFlatSet.flats != null && mainFlatSet.flats.length > 0) {
                        result.add(mainFlatSet);
                    }
                    mainFlatSet = new LFlatSet();
                    logger.debug("created flatset: " + mainFlatSet.name);
                }
                // create a pageflat for this pageslot
                LFlat pageFlat = createPageFlat(layer, theSlot, book, page);
                pageFlat.setPlateSet(lastUsedPS);
                // The flat's page number is its 1-based position in its output file.
                pageFlat.setPageNumber(count);
                logger.debug("setting flat pagenumber in flatset" + count);
                // A blank assignment or one without a page gets a dummy flat; with no assignment
                // at all, no content is placed.
                if (assignment != null) {
                    if (assignment.getBlank()) {
                        addDummyPage2Flat(context, pageFlat, theSlot);
                    } else if (page == null) {
                        addDummyPage2Flat(context, pageFlat, theSlot);
                    } else {
                        addPage2Flat(context, fileCache, pageFlat, theSlot, page);
                    }
                }
                // Add the pagemarks to the flat
                if (ftre2PDF.getAddMarks()) {
                    Collection pageMarks = theSlot.getTheSheetMark();
                    if (pageMarks.isEmpty()) {
                        // if no marks defined use imposition defaults
                        pageMarks = layer.getTheImpositionLayer().getTheImposition().getTheSheetMark();
                    }
                    for (Iterator iter = pageMarks.iterator(); iter.hasNext();) {
                        SheetMark mark = (SheetMark) iter.next();
                        if ("PAGE".equals(mark.getPart())) {
                            addMark2Flat(context, fileCache, pageFlat, layer, mark, 1);
                        }
                    }
                }
                // The first flat of a set names the output file; "job" becomes "job.pdf" while
                // "job.v2" stays unchanged.
                if (count == 1) {
                    String filename = ftre2PDF.getOutputNameResolved();
                    if (filename != null && !filename.contains(".")) {
                        filename = filename + ".pdf";
                    }
                    logger.debug("adding flatset: " + mainFlatSet);
                    mainFlatSet.setName(filename);
                    mainFlatSet.setPath(ftre2PDF.getBGOutputDirResolved());
                    mainFlatSet.setUri(ftre2PDF.getOutputPathResolved());
                }
                pageFlat.setPageLabel((theSlot.getFolioPrefix() == null ? "" : theSlot.getFolioPrefix())
                        + (theSlot.getFolio() == null ? "" : theSlot.getFolio())
                        + (theSlot.getFolioSufix() == null ? "" : theSlot.getFolioSufix()));
                mainFlatSet.addFlat(pageFlat);
                // With a limit of 2, the second flat raises count to 3, which resets it to 0 so
                // the next layer starts a new set.
                count = count + 1;
                if (ftre2PDF.getFlatsPerFile() > 0 && count > ftre2PDF.getFlatsPerFile()) {
                    count = 0;
                }
            }
            // Each variant starts in a new output set.
            count = 0;
        }
        if (mainFlatSet.flats != null && mainFlatSet.flats.length > 0) {
            result.add(mainFlatSet);
        }
        return result;
    }

    /**
     * Looks up the plate set by the id of the sheet side of the slot's first sheet slot joined
     * with the layer's imposition layer name. With no sheet slots or no match, it returns a new
     * empty PlateSet, never null.
     */
    private static PlateSet getPlateSetForPageSlotLayer(FastTrackContext context, PageSlot theSlot, PageSlotLayer layer, PlateSetSet psset) {
		// get the PlateSet from the sheet side
		PlateSet plateSet = new PlateSet();
		Hashtable plateSets = psset.getPlateSets();
		SheetSide side = null;
		Collection sheetslots = theSlot.getTheSheetSlot();
		if (!sheetslots.isEmpty()) {
			side = ((SheetSlot) sheetslots.iterator().next())
				.getTheSheetSide();
			String psKey = side.getId()+ layer.getTheImpositionLayer().getLayerName();
			if (plateSets.containsKey(psKey)) {
				plateSet = (PlateSet) plateSets.get(psKey);
				logger.debug("Plateset found for: " + psKey);
			}
		}
		return plateSet;
	}

    /*
     * Creates the flat sets for the sheet sides of the plate sets.
     */
    public static Vector createFlatSets(FastTrackContext context,
            PlateSetSet psset, ExportTicketParameters ftre2PDF)
            throws Exception {
        // Lays out each plate set's sheet side as a plate-sized flat for plate export. The paper
        // box sits at the paper offset, assigned pages go on sheet slots of the plate set's layer,
        // PAGE and SECTION marks are added per page, then sheet marks. Output sets split at the
        // per-file limit, on an imposition layer change, and on ink mapping or selection changes
        // when color mappings apply.
        LFlatSet mainFlatSet = new LFlatSet();
        logger.debug("created flatset: " + mainFlatSet.name);
        Vector result = new Vector();
        String jid = context.getJobId();
        Iterator sheetslots = psset.getSheetSideVariants().iterator();
        int flatNumberPerFile = ftre2PDF.getFlatsPerFile();
        if (flatNumberPerFile == 0) {
            flatNumberPerFile = 1000000;
        }
        int count = 1;
        Hashtable fileCache = new Hashtable();
        logger.debug("creating flats");
        PlateSet lastUsedPS = null;
        // ctp readiness check mode
        boolean chkCTPReady = false;
        // Pages are only checked when plates are created, and the stricter check applies only when
        // the job's plate-ready mode requires all pages approved.
        if (ftre2PDF.getCreatePlates()) {
            chkCTPReady = LookupMgr.getPlateManagerLocal().getPlateReadyMode(jid) == FastTrackConstants.PLATE_READY_ALL_APPROVED;
        }
        while (sheetslots.hasNext()) {
            context.setPlateSet(lastUsedPS);
            if (count > flatNumberPerFile) {
                count = 0;
            }
            PlateSet plateSet = (PlateSet) sheetslots.next();
            // A change of imposition layer index from the previous plate set starts a new output
            // set.
            if (count > 1
                    && lastUsedPS.getImpositionLayer().getLayerIndex() != plateSet.getImpositionLayer().getLayerIndex()) {
                count = 0;
            }
            if (count > 1 && ftre2PDF.getApplyColorMappings()
                    && !lastUsedPS.getInkMapping().equals(
                            plateSet.getInkMapping())) {
                count = 0;
            }
            if (count > 1 && ftre2PDF.getApplyColorMappings()
                    && !lastUsedPS.getInkSelection().equals(
                            plateSet.getInkSelection())) {
                count = 0;
            }
            if (count == 0) {
                // create a new subset
                count = 1;
                if (mainFlatSet.flats != null && mainFlatSet.flats.length > 0) {
                    result.add(mainFlatSet);
                }
                mainFlatSet = new LFlatSet();
                logger.debug("created flatset: " + mainFlatSet.name);
            }
            lastUsedPS = plateSet;
            context.setPlateSet(lastUsedPS);
            SheetSide theSide = plateSet.getSheetSide();
            logger.debug("Adding one sheetside " + theSide.getId());
            LFlat pageFlat = new LFlat();
            pageFlat.setPlateSet(plateSet);
            PlateDef plateDef = theSide.getTheSheet().getThePlateDef();

            // The flat covers the plate; the paper box is placed inside it at the paper
            // definition's offset, all in millimetres.
            pageFlat.setBox(LLib.rectangleFromMM(plateDef.getHeight(), plateDef
                    .getWidth()));
            PaperDef paperDef = theSide.getTheSheet().getThePaperDef();
            double tx = paperDef.getPapertx();
            double ty = paperDef.getPaperty();
            pageFlat.setPaperBox(LLib.rectangleFromMMlbrt(tx, ty, tx
                    + paperDef.getWidth(), ty + paperDef.getHeight()));
            Collection sheetSlots = theSide.getTheSheetSlot();
            Collection section = plateSet.getSheetSide().getTheSheet()
            .getThePrintGroup().getTheSection();
            Collection sectionMarks = new Vector();
            Section theSection = null;
            // Section marks come from the first section of the sheet's print group, falling back
            // to the imposition's marks when there are none.
            if (!section.isEmpty()) {
                theSection = (Section) section.iterator().next();
                sectionMarks = theSection.getTheSheetMark();
            }
            // if no marks defined use imposition defaults
            if (sectionMarks.isEmpty()) {
                sectionMarks = plateSet.getImpositionLayer()
                .getTheImposition().getTheSheetMark();
            }
            // -1 means no section; it is passed to marks as is.
            int sectionNumber = -1;
            if (theSection != null) {
                sectionNumber = theSection.getSectionNumber();
                // tname_mark_back is half the horizontal gap between the section's first and last
                // page slots, formatted with two decimals and grouping.
                double back = calculateBack(theSection, sheetSlots) / 2;
                context.addSmartName("tname_mark_back", String.format("%1$,.2f", back));
            }
            for (Iterator ssIter = sheetSlots.iterator(); ssIter.hasNext();) {
                SheetSlot theSheetSlot = (SheetSlot) ssIter.next();
                // Only slots on this plate set's imposition layer, or without a layer (on every
                // layer), are placed.
                if (theSheetSlot.getTheImpositionLayer() == null || theSheetSlot.getTheImpositionLayer().getLayerIndex() ==
                    plateSet.getImpositionLayer().getLayerIndex()) {
                    // One sheet slot can hold several page assignments, and each one is placed and
                    // given its marks in turn.
                    String[] pageAssignments = getPageAssignments(jid,
                            theSheetSlot.getId());
                    for (int i = 0; i < pageAssignments.length; i++) {
                        logger.debug("Adding one page " + pageAssignments[i]);
                        PageAssignment theAssignment = PageAssignmentUtil
                        .getLocalHome().findByPrimaryKey(
                                pageAssignments[i]);
                        LFlat incomingFlat = new LFlat();
                        // Blank assignments skip the approval check; pages are checked before they
                        // are placed, so a failing page aborts the export.
                        if (theAssignment.getBlank()) {
                            incomingFlat = addDummyPage2Flat(context, pageFlat, theSheetSlot);
                        } else {
                            Page thePage = theAssignment.getThePage();
                            if (ftre2PDF.getCreatePlates()) {
                                checkPageApproval(jid, theSheetSlot, chkCTPReady);
                            }
                            if (thePage == null) {
                                // if no page defined create dummy
                            	incomingFlat = addDummyPage2Flat(context,
                            			pageFlat, theSheetSlot);
                            } else {
                                incomingFlat = addPage2Flat(context,
                                		fileCache, pageFlat, theSheetSlot, thePage);
                            }
                        }
                        incomingFlat.setPlateSet(plateSet);
                        PageSlot slot = theSheetSlot.getThePageSlot();
                        // The page number and folio are published for the marks added just below.
                        context.addSmartName("tname_mark_pagenumber", String.valueOf(slot.getPageIndex() + 1));
                        context.addSmartName("tname_mark_folio", String.valueOf(slot.getFolio()));
                        Collection pageMarks = slot.getTheSheetMark();
                        if (pageMarks.isEmpty()) {
                            // if no marks defined use imposition defaults
                            pageMarks = plateSet.getImpositionLayer().getTheImposition().getTheSheetMark();
                        }
                        for (Iterator iter = pageMarks.iterator(); iter.hasNext();) {
                            SheetMark element = (SheetMark) iter.next();
                            if ("PAGE".equals(element.getPart())) {
                                addMark2Flat(context, fileCache, pageFlat, theSheetSlot, element, sectionNumber);
                            }
                        }
                        for (Iterator iterator = sectionMarks.iterator(); iterator.hasNext();) {
                            SheetMark mark = (SheetMark) iterator.next();
                            // Section marks are drawn only for the slot holding the section's
                            // first page.
                            if ("SECTION" .equals(mark.getPart()) && theSection != null && slot.getPageIndex() == theSection.getFirstPage() - 1) {
                                addMark2Flat(context, fileCache, pageFlat, theSheetSlot, mark, sectionNumber);
                            }
                        }
                    }
                }
            }
            // Sheet marks come from the sheet side, or from the print group's imposition when the
            // side has none, and are added after all pages.
            Collection sheetmarks = theSide.getTheSheetMark();
            if (sheetmarks.isEmpty()) {
                // if no marks defined use imposition defaults
                sheetmarks = theSide.getTheSheet().getThePrintGroup()
                .getTheImposition().getTheSheetMark();
            }
            for (Iterator i = sheetmarks.iterator(); i.hasNext();) {
                SheetMark mark = (SheetMark) i.next();
                addMark2Flat(context, fileCache, pageFlat, mark, theSide.getTheSheet().getThePlateDef());
            }

            if (count == 1) {
                String filename = ftre2PDF.getOutputNameResolved();
                if (filename != null && !filename.contains(".")) {
                    filename = filename + ".pdf";
                }
                logger.debug("adding flatset: " + mainFlatSet);
                mainFlatSet.setName(filename);
                mainFlatSet.setPath(ftre2PDF.getBGOutputDirResolved());
                mainFlatSet.setUri(ftre2PDF.getOutputPathResolved());
            }
            // Every plate flat carries the ticket's flat name as page label.
            pageFlat.setPageLabel(ftre2PDF.getFlatName());
            mainFlatSet.addFlat(pageFlat);
            count = count + 1;
        }
        if (mainFlatSet.flats != null && mainFlatSet.flats.length > 0) {
            result.add(mainFlatSet);
        }
        return result;
    }

	/**
	 * Finds the slots of this section that hold its first and last pages and returns the
	 * horizontal gap between them from LLib; when either slot is missing it logs and returns 0.
	 */
	private static double calculateBack(Section section, Collection sheetSlots) {
		SheetSlot firstSlot = null;
		SheetSlot lastSlot = null;
		for (Iterator ssIter = sheetSlots.iterator(); ssIter.hasNext();) {
			SheetSlot theSheetSlot = (SheetSlot) ssIter.next();
			Section sect = theSheetSlot.getTheSection();
			if (sect != null && sect.getId().equals(section.getId())) {
				int pageIndex = theSheetSlot.getThePageSlot().getPageIndex();
				if (pageIndex == section.getFirstPage() - 1) {
					firstSlot = theSheetSlot;
				}
				if (pageIndex == section.getLastPage() - 1) {
					lastSlot = theSheetSlot;
				}
			}
		}
		if (firstSlot != null && lastSlot != null) {
			return LLib.horizontalGap(firstSlot, lastSlot);
		} else {
			logger.info("Could not find first or last page in section " 
					+ section.getSectionNumber() + ". Setting back to 0.0.");
			return 0.0;
		}
	}

	/**
	 * Converts a sheet slot id into the ids of its PageAssignment entities through the entity
	 * convertor.
	 */
	private static String[] getPageAssignments(String jid, String id) throws Exception {
		Collection col = LookupMgr
				.getEntityConvertorLocal().convert(jid,
						id, "SheetSlot", "PageAssignment", null);
		return (String[]) col.toArray(new String[col.size()]);
	}

	/**
	 * Creates a set with one empty flat; the uri is set before the flat is added, so the new
	 * flat's plate set is not touched by setUri.
	 */
	public LFlatSet(String uri) {
		setUri(uri);
		addFlat(new LFlat());
	}

	public LFlatSet() {
		super();
	}

	public String getUri() {
		return uri;
	}

	/**
	 * Existing flats get the new uri as their plate set path, so every flat held at that point
	 * needs a plate set.
	 */
	public void setUri(String uri) {
		this.uri = uri;
		if (flats != null) {
			for (int i = 0; i < flats.length; i++) {
				flats[i].plateSet.setPath(uri);
			}
		}
	}

	public BG_TURL getPath() {
		return path;
	}

	public void setPath(BG_TURL path) {
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResolvedName() {
		return resolvedName;
	}

	public void setResolvedName(String resolvedName) {
		this.resolvedName = resolvedName;
	}

	public LFlat[] getFlats() {
		return flats;
	}

	public void setFlats(LFlat[] flats) {
		this.flats = flats;
	}

	/**
	 * Grows the array by one per call and links the flat back to this set; its index is its
	 * 1-based position, so the first flat gets 1.
	 */
	public void addFlat(LFlat flat) {
		if (flats == null) {
			flats = new LFlat[1];
			flats[0] = flat;
		} else {
			LFlat[] flats2 = new LFlat[flats.length + 1];
			System.arraycopy(flats, 0, flats2, 0, flats.length);
			flats2[flats.length] = flat;
			flats = flats2;
		}
		flat.parent = this;
		flat.index = flats.length;

	}

	public String getPageLabel() {
		return pageLabel;
	}

	public void setPageLabel(String pageLabel) {
		this.pageLabel = pageLabel;
	}
}
