/*
 * Renders layout flats into PDF files with iText, one page per flat. exportPDF writes a PDF for
 * each flat set at the set's URI, while exportTopMarks and exportBottomMarks write only the marks
 * of one side to a temporary file and delete it when nothing was drawn. All three build their
 * pages through addImposition, which walks a flat's references and hands lines, text, barcodes,
 * filled rectangles and imported source pages to the draw helpers and placePage. Imported pages
 * and open readers are cached in two hashtables that live for one output document, and the callers
 * close the readers. Each page reports the highest PDF version character it needs, and the caller
 * writes that version into the file.
 */
package com.dorviza.print.fasttrack.server.session.io;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TBuildInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.PlateSet;
import com.dorviza.print.fasttrack.server.lib.Progress;
import com.dorviza.print.fasttrack.server.lib.layout.LBar;
import com.dorviza.print.fasttrack.server.lib.layout.LFlat;
import com.dorviza.print.fasttrack.server.lib.layout.LFlatSet;
import com.dorviza.print.fasttrack.server.lib.layout.LLine;
import com.dorviza.print.fasttrack.server.lib.layout.LObject;
import com.dorviza.print.fasttrack.server.lib.layout.LReference;
import com.dorviza.print.fasttrack.server.lib.layout.LText;
import com.dorviza.print.fasttrack.server.lib.layout.UnifiedInkTab;
import com.dorviza.print.fasttrack.server.services.EventPollerService;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.Barcode;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.CMYKColor;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.ExtendedColor;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfGState;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfPageLabels;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSpotColor;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.lowagie.text.pdf.SpotColor;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.jboss.logging.Logger;

public class PDFOut {

	/**
	 * Shared by all instances; debug output traces each flat, chunk and cache lookup.
	 */
	private static Logger logger = Logger.getLogger(PDFOut.class.getName());

	public static final int INCLUDE_PLACEHOLDER_NEVER = 0;
	public static final int INCLUDE_PLACEHOLDER_WHEN_MISSING = 1;
	public static final int INCLUDE_PLAGEHOLDER_ALWAYS = 2;

	public static final int INCLUDE_NONE = 0;
	public static final int INCLUDE_THUMBNAIL = 1;
	public static final int INCLUDE_PREVIEW = 2;
	public static final int INCLUDE_CONTENT = 3;

	public static final int CONTINUE_WHEN_MISSING = 0;
	public static final int WARNING_WHEN_MISSING = 1;
	public static final int ERROR_WHEN_MISSING = 2;
	public static final int EXCEPTION_WHEN_MISSING = 2;

	/**
	 * Classpath resource of the Courier metrics bundled with iText; drawText(Rectangle) loads it
	 * with Cp1252 encoding and without embedding.
	 */
	public final static String FONT = "com/lowagie/text/pdf/fonts/Courier.afm";

	/**
	 * Lowest and highest heap use seen by printFreeMem on this instance, in bytes; 0 marks that no
	 * sample has been taken yet.
	 */
	private long iMemAllocMin = 0;
	private long iMemAllocMax = 0;
	/**
	 * Formatter for megabyte figures with US symbols, at least two integer digits, two decimals
	 * and thousands grouping, so 5.5 prints as 05.50 and 1234.5 as 1,234.50.
	 */
	private static NumberFormat sNumberFormat = new DecimalFormat("###,#00.00",
			new DecimalFormatSymbols(Locale.US));

	/**
	 * Writes a centred message in 144 pt Courier inside the rectangle, through a ColumnText column
	 * bounded by its four edges and filled by a single go() call. Any failure, including font
	 * loading, is logged and rethrown as a TaskError carrying the message.
	 */
	private void drawText(PdfContentByte iCb, Rectangle iR,
			String iMsg) throws TaskError {
		try {
			BaseFont bf = BaseFont.createFont(FONT, "Cp1252", false);
			Font f = new Font(bf, 144);
			// The colour is a fixed CMYK value and does not depend on any ink table.
			f.setColor(new com.lowagie.text.pdf.CMYKColor(1f, .5f, 0f, .467f));
			ColumnText iCt = new ColumnText(iCb);
			Paragraph iPagraph = new Paragraph(iMsg, f);
			iPagraph.setAlignment(Paragraph.ALIGN_CENTER);
			iCt.addElement(iPagraph);
			iCt.setSimpleColumn(iR.getLeft(), iR.getBottom(), iR.getRight(),
					iR.getTop());
			iCt.go();
		} catch (Exception exc) {
			logger.error(exc.getMessage(), exc);
			throw new TaskError("Error while setting text mark: "
					+ exc.getMessage());
		}
	}

	/**
	 * Strokes the rectangle outline and both diagonals with a 0.1 unit line; the outline and the
	 * top-left to bottom-right diagonal form one path, and the other diagonal is stroked as a
	 * second path.
	 */
	private void drawEnvelope(PdfContentByte iCb, Rectangle iR) {
		iCb.setLineWidth(.1f);
		float t = iR.getTop();
		float bot = iR.getBottom();
		float l = iR.getLeft();
		float r = iR.getRight();
		iCb.moveTo(l, t);
		iCb.lineTo(r, t);
		iCb.lineTo(r, bot);
		iCb.lineTo(l, bot);
		iCb.lineTo(l, t);
		iCb.lineTo(r, bot);
		iCb.stroke();
		iCb.moveTo(r, t);
		iCb.lineTo(l, bot);
		iCb.stroke();
	}

	/**
	 * Draws a barcode in the ink named by its colour. A null colour or NONE draws nothing.
	 * KNOCKOUT draws it once in CMYK 0,0,0,0 with overprint off, so it clears what lies beneath.
	 * Any other name is looked up in the ink flat and drawn once in its CMYK mix, if it has one,
	 * and once more for each spot ink, all with overprint on so each pass overprints the ones
	 * below.
	 */
	private void drawBar(PdfContentByte iCb, LBar iBar, LFlat iInkFlat)
			throws Exception {
		if (iBar.getColor() == null || iBar.getColor().equals("NONE"))
			return;
		iCb.saveState();
		try {
			// Magnification scales both axes about the current origin, so the trim-box offsets
			// used in drawColoredBar are scaled as well.
			iCb.transform(AffineTransform.getScaleInstance(iBar
					.getMagnification(), iBar.getMagnification()));
			PdfGState gs1 = new PdfGState();
			if (iBar.getColor().equals("KNOCKOUT")) {
				gs1.setStrokeOpacity(1);
				gs1.setOverPrintMode(0);
				gs1.setOverPrintStroking(false);
				gs1.setOverPrintNonStroking(false);
				iCb.setGState(gs1);
				iCb.setColorStroke(new CMYKColor(0f, 0f, 0f, 0f));
				iCb.setColorFill(new CMYKColor(0f, 0f, 0f, 0f));
				drawColoredBar(iCb, iBar, new CMYKColor(0f, 0f, 0f, 0f));
			} else {
				gs1.setStrokeOpacity(1);
				gs1.setOverPrintStroking(true);
				gs1.setOverPrintNonStroking(true);
				// Overprint mode 1 makes zero CMYK components leave the underlying colorants
				// untouched instead of clearing them.
				gs1.setOverPrintMode(1);
				iCb.setGState(gs1);
				UnifiedInkTab iInk = iInkFlat.getColor(iBar.getColor());
				if (iInk.hasCMYK()) {
					drawColoredBar(iCb, iBar, iInk.getCMYKColor());
				}
				// Each spot ink gets its own pass, in the order of the vector returned for the
				// spot part of the ink.
				iInk = iInk.getPantoneInks();
				Vector<UnifiedInk> iVector = iInk.getInks();
				for (Iterator<UnifiedInk> iIter = iVector.iterator(); iIter
						.hasNext();) {
					UnifiedInk iSpot = iIter.next();
					drawColoredBar(iCb, iBar, new SpotColor(iInk
							.getPdfSpotColor(iSpot)));
				}
			}
		} catch (Exception exc) {
			// State is restored before rethrowing so the caller's save and restore stack stays
			// balanced.
			iCb.restoreState();
			throw exc;
		}
		iCb.restoreState();
	}

	/**
	 * Renders the bar's text as a barcode into a template in the given colour, with a null text
	 * colour that iText treats as the bar colour. The template is placed at the trim box's left
	 * edge and at the negated bottom edge. The barcode object comes from the bar and has its code
	 * overwritten on each call.
	 */
	private void drawColoredBar(PdfContentByte iCb, LBar iBar,
			ExtendedColor iColor) throws DocumentException, IOException {
		Barcode iBarcode = iBar.getBarcode();
		iBarcode.setCode(iBar.getText());
		PdfTemplate iTemplate = iBarcode.createTemplateWithBarcode(iCb, iColor,
				null);
		Rectangle iRectangle = iBar.getTrimBox();
		iCb.addTemplate(iTemplate, iRectangle.getLeft(), -iRectangle.getBottom());
	}

	/**
	 * Follows the same colour scheme as drawBar: nothing for null or NONE, white with overprint
	 * off for KNOCKOUT, otherwise one pass in the CMYK mix and one per spot ink at full tint.
	 * Stroke and fill are both set before each drawBlackText call because that helper draws with
	 * whatever colour is current.
	 */
	private void drawText(PdfContentByte iCb, LText iText, LFlat iInkFlat)
			throws Exception {
		if (iText.getColor() == null || iText.getColor().equals("NONE"))
			return;
		iCb.saveState();
		try {
			PdfGState gs1 = new PdfGState();
			if (iText.getColor().equals("KNOCKOUT")) {
				gs1.setStrokeOpacity(1);
				gs1.setOverPrintMode(0);
				gs1.setOverPrintStroking(false);
				gs1.setOverPrintNonStroking(false);
				iCb.setGState(gs1);
				iCb.setColorStroke(new CMYKColor(0f, 0f, 0f, 0f));
				iCb.setColorFill(new CMYKColor(0f, 0f, 0f, 0f));
				drawBlackText(iCb, iText);
			} else {
				UnifiedInkTab iInk = iInkFlat.getColor(iText.getColor());

				gs1.setStrokeOpacity(1);
				gs1.setOverPrintStroking(true);
				gs1.setOverPrintNonStroking(true);
				gs1.setOverPrintMode(1);
				iCb.setGState(gs1);
				if (iInk.hasCMYK()) {
					iCb.setColorStroke(iInk.getCMYKColor());
					iCb.setColorFill(iInk.getCMYKColor());
					drawBlackText(iCb, iText);
				}
				iInk = iInk.getPantoneInks();
				Vector<UnifiedInk> iVector = iInk.getInks();
				for (Iterator<UnifiedInk> iIter = iVector.iterator(); iIter
						.hasNext();) {
					UnifiedInk iSpot = iIter.next();
					PdfSpotColor iPdfSpotColor = iInk.getPdfSpotColor(iSpot);
					iCb.setColorStroke(iPdfSpotColor, 1);
					iCb.setColorFill(iPdfSpotColor, 1);
					drawBlackText(iCb, iText);
				}
			}
		} catch (Exception exc) {
			iCb.restoreState();
			throw exc;
		}
		iCb.restoreState();
	}

	/**
	 * Shifts every character by 8720 - 32, so a space becomes 8720 and 'A' (65) becomes 8753, and
	 * each newline becomes 0xff00; the length is unchanged. Values above 56847 wrap around in the
	 * cast to char, and a null string throws NullPointerException.
	 */
	public static String convertCIDs(String iStr) {
		char[] iChars = iStr.toCharArray();
		for (int i = 0; i < iChars.length; ++i) {
			if (iChars[i] == '\n') {
				iChars[i] = (char) (0xff00);
			} else {
				iChars[i] = (char) (iChars[i] - 32 + 8720);
			}
		}
		return new String(iChars);
	}

	/**
	 * Shows the text's chunks in one text object that starts at the trim box's left edge and
	 * negated bottom edge. Colour is not set here, so the caller's current stroke and fill apply.
	 * Each chunk gets the font that LText.getFont derives from the chunk font at the text's point
	 * size, and the chunks follow each other without repositioning.
	 */
	private void drawBlackText(PdfContentByte iCb, LText iText)
			throws Exception {

		// The full text is read only for the debug log; drawing uses the chunks.
		String iTextToDraw = iText.getText();
		logger.debug("selecting font for " + iTextToDraw);

		ArrayList iChunks = iText.getChunks();
		iCb.beginText();

		iCb.moveText(iText.getTrimBox().getLeft(), -iText
				.getTrimBox().getBottom());
		for (int i = 0; i < iChunks.size(); i++) {
			Chunk iChunk = (Chunk) iChunks.get(i);
			logger.debug("Showing " + iChunk.getContent() + " in "
					+ iChunk.getFont().getFamilyname());
			Font iFont = LText.getFont(iChunk.getFont(), iText.getPointSize());
			iCb.setFontAndSize(iFont.getBaseFont(), iText.getPointSize()
					.floatValue());
			iCb.showText(iChunk.getContent());
		}
		iCb.endText();
	}

	/**
	 * Fills the flat's media box with its ink, using the same null, NONE, KNOCKOUT and ink scheme
	 * as the other helpers. Only the fill is set, and the flat's intensity is passed as the tint
	 * to the CMYK colour and to each spot colour. A knockout ignores intensity and fills with full
	 * white.
	 */
	private void drawRectangle(PdfContentByte iCb, LFlat iFlat, LFlat iInkFlat)
			throws Exception {
		if (iFlat.getColor() == null || iFlat.getColor().equals("NONE"))
			return;
		iCb.saveState();
		try {
			// Despite the variable's name, the box used for position and size is the media box.
			Rectangle iTrimBox = iFlat.getMediaBox();
			AffineTransform iTrafo = AffineTransform.getTranslateInstance(
					iTrimBox.getLeft(), iTrimBox.getBottom());
			// Translating to the box corner lets every fill below use origin 0,0 with the box's
			// width and height.
			iCb.transform(iTrafo);
			if (iFlat.getColor().equals("KNOCKOUT")) {
				PdfGState gs1 = new PdfGState();
				gs1.setOverPrintNonStroking(false);
				gs1.setOverPrintMode(0);
				iCb.setGState(gs1);
				iCb.setColorFill(new CMYKColor(0f, 0f, 0f, 0f));

				iCb.rectangle(0, 0, iTrimBox.getWidth(), iTrimBox.getHeight());
				iCb.fill();
			} else {
				UnifiedInkTab iInk = iInkFlat.getColor(iFlat.getColor());
				PdfGState gs1 = new PdfGState();
				gs1.setOverPrintNonStroking(true);
				gs1.setOverPrintMode(1);
				gs1.setFillOpacity(1);
				iCb.setGState(gs1);
				if (iInk.hasCMYK()) {
					iCb.setColorFill(iInk.getCMYKColor(iFlat.getIntensity()));
					iCb.rectangle(0, 0, iTrimBox.getWidth(), iTrimBox
							.getHeight());
					iCb.fill();
				}
				iInk = iInk.getPantoneInks();
				Vector<UnifiedInk> iVector = iInk.getInks();
				for (Iterator<UnifiedInk> iIter = iVector.iterator(); iIter
						.hasNext();) {
					UnifiedInk iSpot = iIter.next();
					iCb.setColorFill(iInk.getPdfSpotColor(iSpot), iFlat
							.getIntensity());
					iCb.rectangle(0, 0, iTrimBox.getWidth(), iTrimBox
							.getHeight());
					iCb.fill();
				}
			}
		} catch (Exception exc) {
			iCb.restoreState();
			throw exc;
		}
		iCb.restoreState();
	}

	/**
	 * Strokes a line in the named ink with the same scheme as drawBar; only the stroke colour and
	 * stroke overprint are set, because drawBlackLine only strokes.
	 */
	private void drawLine(PdfContentByte iCb, LLine iLine, LFlat iInkFlat)
			throws Exception {
		if (iLine.getColor() == null || iLine.getColor().equals("NONE"))
			return;
		iCb.saveState();
		try {
			PdfGState gs1 = new PdfGState();
			if (iLine.getColor().equals("KNOCKOUT")) {
				gs1.setStrokeOpacity(1f);
				gs1.setOverPrintMode(0);
				gs1.setOverPrintStroking(false);
				iCb.setGState(gs1);
				iCb.setColorStroke(new CMYKColor(0f, 0f, 0f, 0f));
				drawBlackLine(iCb, iLine);
			} else {
				UnifiedInkTab iInk = iInkFlat.getColor(iLine.getColor());
				gs1.setStrokeOpacity(1f);
				gs1.setOverPrintMode(1);
				gs1.setOverPrintStroking(true);

				iCb.setGState(gs1);

				if (iInk.hasCMYK()) {
					iCb.setColorStroke(iInk.getCMYKColor());
					drawBlackLine(iCb, iLine);
				}
				iInk = iInk.getPantoneInks();
				Vector<UnifiedInk> iVector = iInk.getInks();
				for (Iterator<UnifiedInk> iIter = iVector.iterator(); iIter
						.hasNext();) {
					UnifiedInk iSpot = iIter.next();
					iCb.setColorStroke(iInk.getPdfSpotColor(iSpot), 1f);
					drawBlackLine(iCb, iLine);
				}
			}
		} catch (Exception exc) {
			iCb.restoreState();
			throw exc;
		}
		iCb.restoreState();
	}

	/**
	 * Strokes from (H1,V1) to (H2,V2) with the line's weight as width, using the current stroke
	 * colour; the double values are narrowed to float.
	 */
	private void drawBlackLine(PdfContentByte iCb, LLine iLine) {
		iCb.setLineWidth((float) iLine.getWeight());
		iCb.moveTo((float) iLine.getH1(), (float) iLine.getV1());
		iCb.lineTo((float) iLine.getH2(), (float) iLine.getV2());
		iCb.stroke();
	}

	/**
	 * Print the allocated memory.
	 */
	private void printFreeMem() {
		// Allocated heap is total minus free memory; each logged figure is divided by 2^20, so
		// 52,428,800 bytes prints as 50.00M.
		Runtime iRuntime = Runtime.getRuntime();
		long iTotal = iRuntime.totalMemory();
		long i = iTotal - iRuntime.freeMemory(); // allocated now

		// A zero minimum means no earlier sample, so the first call seeds both bounds with the
		// current value.
		if (iMemAllocMin == 0) {
			iMemAllocMax = i;
			iMemAllocMin = i;
		} else {
			iMemAllocMin = Math.min(iMemAllocMin, i);
			iMemAllocMax = Math.max(iMemAllocMax, i);
		}

		logger.info("Allocated memory: "
				+ PDFOut.sNumberFormat
						.format(((double) i) / ((long) 1 << 20))
				+ "M of "
				+ PDFOut.sNumberFormat.format(((double) iTotal)
						/ ((long) 1 << 20)) + "M  (min:"
				+ PDFOut.sNumberFormat
						.format(((double) iMemAllocMin) / ((long) 1 << 20))
				+ "M, max:"
				+ PDFOut.sNumberFormat
						.format(((double) iMemAllocMax) / ((long) 1 << 20))
				+ "M)");
	}

	/**
	 * Writes the marks whose reference ord is positive, because direction 1 accepts only those.
	 */
	public File exportTopMarks(ServerContext iContext, LFlatSet iFlatSet)
			throws Exception {
		return exportNonJDFMarks(iContext, iFlatSet, 1);
	}

	/**
	 * Writes the marks whose reference ord is zero or negative, because direction -1 accepts those
	 * where ord > 0 is false.
	 */
	public File exportBottomMarks(ServerContext iContext, LFlatSet iFlatSet)
			throws Exception {
		return exportNonJDFMarks(iContext, iFlatSet, -1);
	}

	/**
	 * Export the marks of the flat set to a temporary PDF file.
	 * 
	 * @return the written file, or null when no marks were drawn
	 */
	public File exportNonJDFMarks(ServerContext iContext, LFlatSet iFlatSet,
			int iDirection)
			throws Exception {
		PdfWriter iPdfWriter = null;
		PdfContentByte iCb = null;
		// This is only the initial page size; each flat's media box replaces it before that flat's
		// page is started.
		Rectangle iR = new Rectangle(1000, 1000);
		printFreeMem();
		LFlat[] iFlats = iFlatSet.getFlats();
		File iFile = null;
		Document iDoc = new Document(iR);
		Hashtable<String, PdfImportedPage> iImportedPages = new Hashtable<String, PdfImportedPage>();
		Hashtable<String, PdfReader> iReaders = new Hashtable<String, PdfReader>();
		// '0' remains only if addImposition drew nothing on any page; digit characters compare in
		// order, so the largest one is the highest version.
		char iVersion = '0';
		try {
		for (int i = 0; i < iFlats.length; i++) {
			logger.debug("Creating flat:" + i);
			LFlat iFlat = iFlats[i];
			Rectangle iMediaBox = iFlat.getMediaBox();
			Rectangle iTrimBox = iFlat.getTrimBox();
			iDoc.setPageSize(iMediaBox);
			// The writer and file are created lazily on the first flat, so a set with no flats
			// opens no file and returns null.
			if (iPdfWriter == null) {
				iFlatSet.getUri();
				// The temporary file goes into the flat set's folder, which is created if needed,
				// and its path is stored back as the set's URI.
				File iDir = new File(iFlatSet.getPath().GetPath());
				iDir.mkdirs();
				iFile = File.createTempFile("Marks", ".pdf", iDir);
				String iUri = iFile.getAbsolutePath();
				iFlatSet.setUri(iUri);
				iPdfWriter = PdfWriter.getInstance(iDoc, new FileOutputStream(
						iUri));
				iPdfWriter.setPageEmpty(true);
				// Set before open() or newPage() so the box belongs to the page that those calls
				// start.
				iPdfWriter.setBoxSize("trim", iTrimBox);
				iDoc.open();
				iDoc.addCreator("Esko Automation Engine "
						+ BG_TBuildInfo.GetMajorVersion()
						+ BG_TBuildInfo.GetReleaseStage() + " Build: "
						+ BG_TBuildInfo.GetBuildNumber());
				iImportedPages = new Hashtable<String, PdfImportedPage>();
			} else {
				iPdfWriter.setBoxSize("trim", iTrimBox);
				iDoc.newPage();
			}

			// Direction 1 or -1 limits drawing to one side's marks and leaves imported pages out.
			char v = addImposition(iContext, iPdfWriter, iImportedPages,
					iReaders, iFlat, iDirection);

			if (v > iVersion) {
				iVersion = v;
			}
		}

		logger.debug("Setting version");

		if (iPdfWriter == null)
			return null;
		// Nothing was drawn, so a short stroke gives the document content to close; the file is
		// then deleted and null returned, and a failed deletion is only logged.
		if (iVersion == '0') {
			iCb = iPdfWriter.getDirectContentUnder();
			iCb.moveTo(0, 0);
			iCb.lineTo(100, 100);
			iCb.stroke();

			iDoc.close();

			if (iFile != null) {
				try {
					iFile.delete();
				} catch (Exception iExc) {
					logger.warn("Could not remove empty marks file: "
							+ iFile.getAbsolutePath());
				}
			}

			return null;
		}

		// A version character such as '4' sets the file header to PDF 1.4.
		iPdfWriter.setPdfVersion(iVersion);

		iDoc.close();

		return iFile;
		} finally {
			// Readers opened by placePage are closed here on every exit path, and the document is
			// closed if an exception left it open.
			Enumeration<PdfReader> e = iReaders.elements();
			while (e.hasMoreElements()) {
				e.nextElement().close();
			}
			if (iDoc.isOpen())
				iDoc.close();
		}
	}

	/**
	 * Writes one PDF per flat set at the set's URI, one page per flat, with direction 0 so
	 * imported source pages are included, and announces each finished file with a file event.
	 * Readers and imported pages are cached for one flat set only, so a source used by two sets is
	 * read twice.
	 */
	public void exportPDF(String iPath, FastTrackContext iContext,
			Vector iFlatSets, Progress iProgress) throws Exception {
		Rectangle iR = new Rectangle(1000, 1000);

		long iStart = System.currentTimeMillis();

		HashSet usedUris = new HashSet(iFlatSets.size());

		char iVersion = '2'; // we always write at least 1.2
		Vector iProgresses = new Vector();

		// Each set gets an equal share of the progress, 100 divided by the number of sets in
		// integer division, so three sets get 33 each; an empty vector skips the loop and avoids
		// dividing by zero.
		for (int i = 0; i < iFlatSets.size(); i++) {
			iProgresses.add(new Progress(iProgress, 100 / iFlatSets.size()));
		}

		// This process-wide iText flag makes later RandomAccessFileOrArray instances read through
		// plain random access rather than memory mapping.
		Document.plainRandomAccess = true;
		Iterator iterator = iProgresses.iterator();
		for (int i = 0; i < iFlatSets.size(); i++) {
			PdfPageLabels labels = new PdfPageLabels(); // page labels in PDF
			LFlatSet iFlatSet = (LFlatSet) iFlatSets.elementAt(i);
			printFreeMem();
			LFlat[] iFlats = iFlatSet.getFlats();

			Progress iSubProgress = (Progress) iterator.next();
			// Within a set, 20 parts tick once per flat while pages are built, and 79 parts tick
			// once after the file is closed.
			Progress iTop = new Progress(iSubProgress, 20);
			iTop.setTotalTicks(iFlats.length);
			Progress iCenter = new Progress(iSubProgress, 79);
			PdfWriter iPdfWriter = null;
			Document iDoc = new Document(iR);
			Hashtable<String, PdfImportedPage> iImportedPages = new Hashtable<String, PdfImportedPage>();
			Hashtable<String, PdfReader> iReaders = new Hashtable<String, PdfReader>();

			iProgress.setStage(Loc.translate("Reading"));

			try {

				for (int i2 = 0; i2 < iFlats.length; i2++) {
					logger.debug("Creating flat:" + i2);
					LFlat iFlat = iFlats[i2];
					Rectangle iMediaBox = iFlat.getMediaBox();
					Rectangle iTrimBox = iFlat.getTrimBox();
					iDoc.setPageSize(iMediaBox);
					if (iPdfWriter == null) {
						String iUri = iFlatSet.getUri();

						// Make sure the file is created in an existing folder
						(new File(iUri)).getParentFile().mkdirs();

						// Make the file name unique within this export
						while (usedUris.contains(iUri)) {
							// Each clash replaces .pdf with _n, where n is how many URIs are
							// already taken, and then appends .pdf. With one URI used, a second
							// a.pdf becomes a_1.pdf, and the loop retries while the result is
							// still taken.
							int numPrevOnes = usedUris.size();
							iUri = iUri.replace(".pdf", "_" + numPrevOnes);
							iUri += ".pdf";
						}

						usedUris.add(iUri);
						// The final URI is stored on both the flat set and the flat's plate set,
						// so later steps find the file that was written.
						iFlatSet.setUri(iUri);
						iFlat.getPlateSet().setPath(iUri);

						iPdfWriter = PdfWriter.getInstance(iDoc,
								new FileOutputStream(iUri));
						iPdfWriter.setPageEmpty(true);
						iPdfWriter.setBoxSize("trim", iTrimBox);
						// The art box records the flat's paper box and is set only when the writer
						// is created.
						iPdfWriter.setBoxSize("art", iFlat.getPaperBox());

						iDoc.open();
						iDoc
								.addCreator("Esko Automation Engine "
										+ BG_TBuildInfo.GetMajorVersion()
										+ BG_TBuildInfo.GetReleaseStage()
										+ " Build: "
										+ BG_TBuildInfo.GetBuildNumber());
						iImportedPages = new Hashtable<String, PdfImportedPage>();
					} else {
						iPdfWriter.setBoxSize("trim", iTrimBox);
						iDoc.newPage();
					}

					// Page numbers are 1-based, and each page gets the flat's label as a prefix
					// with no numbering style.
					labels.addPageLabel((i2 + 1), PdfPageLabels.EMPTY, iFlat
							.getPageLabel());

					char v = addImposition(iContext, iPdfWriter, iImportedPages,
							iReaders, iFlat, 0);

					// The version is kept across flat sets, so a later file is written with at
					// least the highest version any earlier set needed.
					if (v > iVersion) {
						iVersion = v;
					}

					iTop.tick();
				}
				if (iVersion == '0')
					iVersion = '2'; // we always write at least 1.2
				logger.debug("Setting version");

				iPdfWriter.setPdfVersion(iVersion);

				logger.debug("Setting pagelabels");
				iPdfWriter.setPageLabels(labels);

				logger.debug("Closing documents");
				iProgress.setStage(Loc.translate("Writing"));

			} catch (Exception exc) {
				// On failure the readers are closed, and the document is closed if open, before
				// the exception is rethrown.
				Enumeration<PdfReader> e = iReaders.elements();
				while (e.hasMoreElements()) {
					PdfReader iExcReader = e.nextElement();
					iExcReader.close();
				}

				if (iDoc.isOpen())
					iDoc.close();

				throw exc;
			}

			Enumeration<PdfReader> e = iReaders.elements();
			while (e.hasMoreElements()) {
				PdfReader iExcReader = e.nextElement();
				iExcReader.close();
			}

			iDoc.close();
			printFreeMem();
			iCenter.tick();

			// Elapsed time is measured from the start of the whole export, so each log line after
			// the first includes time spent on earlier sets.
			long iEnd = System.currentTimeMillis();
			long iShowTime = (iEnd - iStart) / 1000;
			logger.info("Writing the pdf file took: "
					+ String.valueOf(iShowTime) + " seconds.");

			// Broadcast a file event for the newly written file
			try {
				logger.debug("Sending event");
				// The event names the new file with a FILEEVENT flag, operation NEW, and a Files
				// map from the parent folder URL to a one-element vector holding the file name.
				// Broadcast failures are logged at info level and do not fail the export.
				Hashtable iFileEvent = new Hashtable();
				iFileEvent.put("FILEEVENT", Boolean.TRUE);
				iFileEvent.put("Operation", "NEW");
				Hashtable iFiles = new Hashtable();
				Vector iVec = new Vector(1);
				BG_TURL tempUrl = BG_TURL.LocalToBG_TURL(iFlatSet.getUri());
				iVec.addElement(tempUrl.FileName());
				iFiles.put(tempUrl.Parent(), iVec);
				iFileEvent.put("Files", iFiles);

				EventPollerService.getService().broadcast(iFileEvent);

			} catch (Exception iExc) {
				logger.info("Unable to broadcast FILEEVENT message");
			}

		}
	}

	/**
	 * Draws the referenced objects of a flat.
	 * 
	 * @param iDirection
	 *            0 places all marks, otherwise only the marks whose reference
	 *            ord has the same sign as iDirection
	 * @return the highest PDF version character needed, '0' when nothing was drawn
	 */
	public char addImposition(FastTrackContext iContext,
			PdfWriter iPdfWriter,
			Hashtable iImportedPages,
			Hashtable iReaders, LFlat iFlat, int iDirection)
			throws Exception {
		PdfContentByte iCb;
		char iVersion = '0';
		// Everything is drawn on the writer's under-content layer of the current page.
		iCb = iPdfWriter.getDirectContentUnder();

		// References are drawn in vector order after sorting, so later ones paint over earlier
		// ones.
		iFlat.sort();
		String iJobID = iContext.getJobId();
		Vector iRefVec = iFlat.getReferences();
		if (iRefVec != null) {
			for (int i1 = 0; i1 < iRefVec.size(); i1++) {
				LReference iRef = (LReference) iRefVec.get(i1);
				LObject iObject = iRef.getObject();
				if (iObject != null) // there can be "holes"
				{
					// Exact class checks rather than instanceof, so any subclass of LLine, LText
					// or LBar falls through to the LFlat branch and its cast.
					if (iObject.getClass().equals(LLine.class)) {
						// Direction test: 0 accepts all; otherwise ord > 0 must match iDirection >
						// 0, so 1 takes positive ords and -1 takes zero and negative ones.
						if (iDirection == 0 || ((iRef.ord() > 0) == (iDirection > 0))) {
							drawLine(iCb, (LLine) iObject, iFlat);
							// Any drawn object raises the version from '0' to at least '2'.
							if (iVersion == '0')
								iVersion = '2';
						}
					} else if (iObject.getClass().equals(LText.class)) {
						if (iDirection == 0 || ((iRef.ord() > 0) == (iDirection > 0))) {
							drawText(iCb, (LText) iObject, iFlat);
							if (iVersion == '0')
								iVersion = '2';
						}
					} else if (iObject.getClass().equals(LBar.class)) {
						if (iDirection == 0 || ((iRef.ord() > 0) == (iDirection > 0))) {
							drawBar(iCb, (LBar) iObject, iFlat);
							if (iVersion == '0')
								iVersion = '2';
						}
					} else // LFlat
					{
						LFlat iMarkFlat = (LFlat) iObject;
						// A flat without a parent is a mark built from layout objects; one with a
						// parent is a page imported from the parent's file.
						if (iMarkFlat.parent() == null) {
							if (iDirection == 0 || ((iRef.ord() > 0) == (iDirection > 0))) // a rectangle
							{
								iCb.saveState();

								try {
									Rectangle iCropBox = iMarkFlat.getCropBox();
									// The mark is composed in a template the size of its crop box.
									// The translation moves the crop box's lower-left corner to
									// the template origin, and addTemplate at the crop box corner
									// further down moves it back.
									PdfTemplate iTemplate = iCb
											.createTemplate(iCropBox
													.getWidth(), iCropBox
													.getHeight());
									iTemplate
											.transform(AffineTransform
													.getTranslateInstance(
															-iCropBox.getLeft(),
															-iCropBox
																	.getBottom()));
									// The mark's own fill is drawn first so its child objects
									// paint over it; colours are resolved against the page flat
									// iFlat.
									drawRectangle(iTemplate, iMarkFlat, iFlat);
									
									Vector iv2 = iMarkFlat.getReferences();
									if (iv2 != null) {
										for (int i2 = 0; i2 < iv2.size(); i2++) {
											LReference iRef1 = (LReference) iv2
													.get(i2);
											LObject iObject1 = iRef1.getObject();
											if (iObject1 == null)
												continue; // there can be "holes"
											if (iObject1.getClass().equals(
													LText.class)) {
												iTemplate.saveState();
												try {
													// Each child has its own transform, wrapped in save
													// and restore so it does not carry over to the next
													// child.
													if (iRef1.getTrafo() != null) {
														iTemplate.transform(iRef1
																.getTrafo());
													}
													drawText(iTemplate,
															(LText) iObject1,
															iFlat);
													if (iVersion == '0')
														iVersion = '2';
												} catch (Exception iExc) {
													iTemplate.restoreState();
													throw iExc;
												}
												iTemplate.restoreState();
											} else if (iObject1.getClass()
													.equals(LBar.class)) {
												iTemplate.saveState();
												try {
													if (iRef1.getTrafo() != null) {
														iTemplate.transform(iRef1
																.getTrafo());
													}
													drawBar(iTemplate,
															(LBar) iObject1,
															iFlat);
													if (iVersion == '0')
														iVersion = '2';
												} catch (Exception iExc) {
													iTemplate.restoreState();
													throw iExc;
												}
												iTemplate.restoreState();
											} else if (iObject1.getClass()
													.equals(LFlat.class)) {
												LFlat iInkFlat = (LFlat) iObject1;
												// A child flat with a parent is a separation page
												// from another file, and a copy of the plate set
												// selects which inks to take from it.
												if (iInkFlat.parent() != null) {
													String iUri = iInkFlat
															.parent().getUri();
													// The page flat's plate set is duplicated so that
													// the changes below stay local to this placement.
													PlateSet iPlateSet = iFlat
															.getPlateSet()
															.duplicate();
													iPlateSet.removeDoublePlates();
													// COLORMAPPED maps the plate set's inks against the
													// source file's inks and marks the set
													// colour-mapped; any other colour keeps only the
													// first ink of that colour and clears the
													// separations.
													if (iInkFlat.getColor()
															.equals(
																	"COLORMAPPED")) {
														iPlateSet
																.setSeparations(new UnifiedInkTab(
																		iUri)
																		.getMappedInks(iPlateSet
																				.getInkTab()));
														iPlateSet
																.setColorMapped();
													} else {
														iPlateSet
																.retain((UnifiedInk) iFlat
																		.getColor(
																				iInkFlat
																						.getColor())
																		.getInks()
																		.firstElement());
														iPlateSet
																.setSeparations(new Vector<UnifiedInk>());
													}

													// These overprint settings go to the page canvas
													// iCb, not to the template the page is placed into.
													PdfGState iGState = new PdfGState();
													if (iInkFlat
															.getColor()
															.equals(
																	"KNOCKOUT")) {
														iGState
																.setStrokeOpacity(1);
														iGState
																.setOverPrintMode(0);
														iGState
																.setOverPrintStroking(false);
														iCb.setGState(iGState);
														iCb
																.setColorStroke(new CMYKColor(
																		0f, 0f,
																		0f, 0f));

													} else {
														iGState
																.setStrokeOpacity(1);
														iGState
																.setOverPrintMode(1);
														iGState
																.setOverPrintStroking(true);
														iCb.setGState(iGState);
													}
													iPlateSet.setPath(iUri);
													File iFile = new File(iUri);
													String iMappedUri = iPlateSet
															.getMappedUri();
													File iMappedFile = new File(
															iMappedUri);
													iPlateSet
															.setMappedPath(iMappedUri);
													// The mapped file is used only when it exists and is
													// newer than the source. Otherwise, with a running
													// task the unmapped source is placed, and without
													// one the planes are first remapped through
													// reMapPlanes.
													if (!iMappedFile.exists()
															|| iMappedFile
																	.lastModified() <= iFile
																	.lastModified()) {
														if (iContext.hasTask()) {
															iMappedUri = iUri;
															iPlateSet
																	.setMappedPath(iUri);
															logger
																	.info("could not find mapped version for "
																			+ iUri
																			+ ", using unmapped version instead.");
														} else {
															LookupMgr
																	.getFastTrack2PDFLocal()
																	.reMapPlanes(
																			iJobID,
																			iContext,
																			iPlateSet,
																			null,
																			false);
														}

													}

													// placePage draws into the mark template and returns
													// the version, raised to the source file's version
													// when it opens a new reader.
													iVersion = placePage(
															iPdfWriter,
															iImportedPages,
															iReaders,
															iVersion,
															iTemplate, iRef1,
															iInkFlat, iMappedUri);
												} else {
													// A child flat without a parent is a plain coloured
													// rectangle drawn under the child's transform.
													iTemplate.saveState();
													try {
														if (iRef1.getTrafo() != null) {
															iTemplate
																	.transform(iRef1
																			.getTrafo());
														}
														drawRectangle(
																iTemplate,
																iInkFlat,
																iFlat);
														if (iVersion == '0')
															iVersion = '2';
													} catch (Exception iExc) {
														iTemplate
																.restoreState();
														throw iExc;
													}
													iTemplate.restoreState();
												}
											}
										}
									}
									// The reference transform applies to the whole mark; it is set
									// after the contents are built and before the template is
									// placed.
									if (iRef.getTrafo() != null)
										iCb.transform(iRef.getTrafo());
									iCb.addTemplate(iTemplate, iCropBox
											.getLeft(), iCropBox.getBottom());
								} catch (Exception iExc) {
									// Any failure in the mark is logged, the canvas state is
									// restored and a TaskError with a generic message is thrown,
									// so the original cause appears only in the log.
									logger.error(iExc.getMessage(), iExc);
									iCb.restoreState();
									throw new TaskError(
											"Error while rendering Mark");
								}
								iCb.restoreState();
							}
						} else // an imported page
						{
							// Imported pages are placed only for a full export; the marks exports
							// with direction 1 or -1 skip them.
							if (iDirection == 0) {
								iVersion = placePage(iPdfWriter, iImportedPages,
										iReaders, iVersion, iCb, iRef, iMarkFlat,
										iMarkFlat.parent().getUri());
							}
						}
					}
				}
			}
		}
		return iVersion;
	}

	/**
	 * Places one page of a source PDF through the reference transform, clipped by the flat's
	 * source and canvas clip paths. It returns the version, raised to the source's version when
	 * its reader is opened here. Dummy flats leave the canvas and the version unchanged.
	 */
	private char placePage(PdfWriter iPdfWriter,
			Hashtable iImportedPages, Hashtable iReaders,
			char iVersion, PdfContentByte iCb, LReference iRef,
			LFlat iInkFlat, String iUri) throws Exception {
		// This could be a dummy page for a blank impose space.

		if (iInkFlat.isDummy()) {
			return iVersion;
		}

		Integer iCropAngle = 0;
		// Cache keys join the URI and page number with '*'; the page rotation sits in the same
		// table under the key plus *rot, so the table holds both PdfImportedPage and Integer
		// values.
		String iKey = iUri + "*" + iInkFlat.getPageNumber();
		String iCacheRotKey = iKey + "*rot";
		PdfImportedPage iPage = null;
		if (iImportedPages.containsKey(iKey)) {
			logger.debug("found in page cache: " + iKey);
			iPage = (PdfImportedPage) iImportedPages.get(iKey);
			iCropAngle = (Integer) iImportedPages.get(iCacheRotKey);
		} else {
			PdfReader iReader = null;
			logger.debug("not found in page cache: " + iKey);
			// One reader per source URI is kept for the whole output document, and the version is
			// compared only when a reader is first opened, which covers each file once.
			if (iReaders.containsKey(iUri)) {
				logger.debug("found in file cache: " + iKey);
				iReader = (PdfReader) iReaders.get(iUri);
			} else {
				logger.debug("not found in file cache: " + iUri);
				try {
					RandomAccessFileOrArray raf = new RandomAccessFileOrArray(
							iUri);
					iReader = new PdfReader(raf, null);
					if (iReader.getPdfVersion() > iVersion) {
						iVersion = iReader.getPdfVersion(); // we just want the highest version
					}
				} catch (Exception exc) {
					logger.error("Error while reading file: " + iUri);
					logger.error(exc.getMessage());
					// An OutOfMemoryError wrapped as the cause gets its own message; every other
					// failure is reported as a file that could not be found.
					if (exc.getCause() instanceof OutOfMemoryError) {
						logger.error("Out of memory error while reading file: "
								+ iUri);
						throw new FastTrackException(
								"Out of memory error while reading file: "
										+ iUri);
					} else {
						throw new FastTrackException(
								"Could not find PDF file: " + iUri);
					}
				}
				iReaders.put(iUri, iReader);
			}
			// getImportedPage runs once per key, and later placements reuse the cached page.
			iPage = iPdfWriter.getImportedPage(iReader, iInkFlat
					.getPageNumber());
			iImportedPages.put(iKey, iPage);

			iCropAngle = iReader.getPageRotation(iInkFlat.getPageNumber());
			iImportedPages.put(iCacheRotKey, iCropAngle);

			logger.debug("added to cache: " + iKey);
		}
		String iClipPath = iInkFlat.getClipPath();
		String iSourceClipPath = iInkFlat.getSourceClipPath();
		Rectangle iCropBox = iInkFlat.getCropBox();

		AffineTransform iRefTrafo = iRef.getTrafo();
		if (iRefTrafo == null)
			iRefTrafo = new AffineTransform();
		PdfTemplate iTemplate2 = iPage.createTemplate(iCropBox
				.getWidth(), iCropBox.getHeight());
		iTemplate2.saveState();

		// The reference transform is applied with its translation shifted by minus the crop box
		// corner, which addTemplate at the crop box corner undoes. For example, a translation of
		// (100,50) with the crop box at (10,20) becomes (90,30) inside the template.
		try {
			// Apply the reference transformation relative to the crop box.
			iTemplate2.concatCTM(
					(float) iRefTrafo.getScaleX(),
					(float) iRefTrafo.getShearY(),
					(float) iRefTrafo.getShearX(),
					(float) iRefTrafo.getScaleY(),
					(float) iRefTrafo.getTranslateX() - iCropBox.getLeft(),
					(float) iRefTrafo.getTranslateY() - iCropBox.getBottom());

			// Compensate the rotation of the source page
			switch (iCropAngle.intValue()) {

			// For a 90 degree page rotation the matrix maps (x,y) to (y, w - x), where w is the
			// imported page width.
			case 90:
				iTemplate2
						.concatCTM(0.0f, -1.0f, 1.0f, 0.0f, 0.0f, iPage
								.getWidth());
				break;

			// 180 degrees maps (x,y) to (w - x, h - y), using the imported page's width and
			// height.
			case 180:
				iTemplate2.concatCTM(-1.0f, 0.0f, 0.0f, -1.0f,
						iPage.getWidth(), iPage.getHeight());
				break;

			// 270 degrees maps (x,y) to (h - y, x), using the imported page's height.
			case 270:
				iTemplate2.concatCTM(0.0f, 1.0f, -1.0f, 0.0f,
						iPage.getHeight(), 0.0f);
				break;

			// Any other angle, including 0, needs no correction.
			default:
				break;
			}
			// The clip path holds raw PDF path operators. A line break is put after each m and l
			// operator and at the end, so '0 0 m 10 0 l 10 10 l h' ends up with one operator per
			// line. Calling clip and then newPath applies the path as a clip without painting it.
			if (iSourceClipPath != null) {
				iSourceClipPath = iSourceClipPath.replace("l ", "l\n");
				iSourceClipPath = iSourceClipPath.replace("m ", "m\n") + "\n";
				logger.debug("Clipping on source.");
				iTemplate2.setLiteral(iSourceClipPath);
				iTemplate2.clip();
				iTemplate2.newPath();
			}
			// The source page is drawn at the template origin after the transforms and the clip.
			iTemplate2.addTemplate(iPage, 0, 0);

		} catch (Exception iExc) {
			iTemplate2.restoreState();
			throw iExc;
		}
		// Restoring here ends the source clip before the template is placed.
		iTemplate2.restoreState();

		iCb.saveState();
		try {

			// The canvas clip uses the canvas's own coordinates and is limited to this placement
			// by the surrounding save and restore.
			if (iClipPath != null) {
				iClipPath = iClipPath.replace("l ", "l\n");
				iClipPath = iClipPath.replace("m ", "m\n") + "\n";
				logger.debug("Clipping on canvas.");

				iCb.setLiteral(iClipPath);
				iCb.clip();
				iCb.newPath();
			}
			iCb.addTemplate(iTemplate2, iCropBox.getLeft(), iCropBox.getBottom());
		} catch (Exception iExc) {
			iCb.restoreState();
			throw iExc;
		}
		iCb.restoreState();
		return iVersion;
	}
}
