/*
 * Renders imposition layouts to PDF with the iText library: each LFlat of a flat set becomes one
 * page whose size comes from its media box and whose trim box is set on the writer. exportPDF
 * writes one file per flat set, with page labels, and broadcasts a new-file event for each;
 * exportNonJDFMarks writes only the marks chosen by an order sign into a temporary file. Both hand
 * every flat to addImposition, which walks its references, sends lines, texts and bars to the draw
 * methods and places pages from other PDFs through placePage. Readers and imported pages are
 * cached in tables that the caller creates and passes in. Each call returns the highest PDF
 * version character seen, so the caller sets the output version once all pages are added. A
 * coloured object is drawn in white with overprint off for KNOCKOUT; otherwise it is drawn once
 * for the colour's CMYK part and once per spot ink, with overprint on.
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
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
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
import java.lang.reflect.InvocationTargetException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class PDFOut
{

   private static Logger logger = Logger.getLogger(PDFOut.class.getName());

   /**
    * Policy levels for a missing file, ordered from lenient to strict.
    */
   public final static int CONTINUE_WHEN_MISSING = 0, WARNING_WHEN_MISSING = 1, ERROR_WHEN_MISSING = 2;

   /**
    * Alias, so EXCEPTION_WHEN_MISSING and ERROR_WHEN_MISSING are both 2.
    */
   public final static int EXCEPTION_WHEN_MISSING = ERROR_WHEN_MISSING;

   public final static int INCLUDE_PLACEHOLDER_NEVER = 0, INCLUDE_PLACEHOLDER_WHEN_MISSING = 1, INCLUDE_PLAGEHOLDER_ALWAYS = 2;

   /**
    * Detail levels, ordered from none (0) to full content (3).
    */
   public final static int INCLUDE_NONE = 0, INCLUDE_THUMBNAIL = 1, INCLUDE_PREVIEW = 2, INCLUDE_CONTENT = 3;

   /**
    * Classpath resource path of the Courier metrics file that the area-text drawText loads.
    */
   public final static String FONT = "com/lowagie/text/pdf/fonts/Courier.afm";

   /**
    * Smallest and largest allocated heap that printFreeMem has seen on this instance; a 0 in
    * iMemAllocMin means nothing has been recorded yet.
    */
   private long iMemAllocMin = 0;
   private long iMemAllocMax = 0;

   /**
    * At least two integer digits and exactly two decimals with US separators, so 1.5 prints as
    * "01.50" and 1234.5 prints as "1,234.50"; it is shared by all instances.
    */
   private static NumberFormat sNumberFormat = new DecimalFormat("###,#00.00", new DecimalFormatSymbols(Locale.US));

   /**
    * Writes text centred in the given area in 144 pt Courier with a fixed CMYK colour, letting
    * ColumnText break it into lines within the area bounds.
    */
   private void drawText(PdfContentByte pdfContentByte, Rectangle area, String text) throws TaskError
   {
      try
      {
         // Cp1252 encoding, not embedded, so only characters in that code page can be shown.
         BaseFont bf = BaseFont.createFont(FONT, "Cp1252", false);
         Font font = new Font(bf, 144f);
         font.setColor(new CMYKColor(1f, .5f, 0f, 0.467f));
         ColumnText ct = new ColumnText(pdfContentByte);
         Paragraph p = new Paragraph(text, font);
         p.setAlignment(Element.ALIGN_CENTER);
         ct.addElement(p);
         ct.setSimpleColumn(area.getLeft(), area.getBottom(), area.getRight(), area.getTop());
         ct.go();
      } catch (Exception E)
      {
         E.printStackTrace();
         throw new TaskError("Error while setting text mark: " + E.getMessage());
      }

   }

   /**
    * Strokes the rectangle's outline and both of its diagonals with a 0.1 pt line.
    */
   private void drawEnvelope(PdfContentByte pdfContentByte, Rectangle rectangle)
   {
      pdfContentByte.setLineWidth(0.1F);

      float top = rectangle.getTop();
      float bottom = rectangle.getBottom();
      float left = rectangle.getLeft();
      float right = rectangle.getRight();

      // draw the rectangle and its diagonals
      pdfContentByte.moveTo(left, top);
      pdfContentByte.lineTo(right, top);
      pdfContentByte.lineTo(right, bottom);
      pdfContentByte.lineTo(left, bottom);
      pdfContentByte.lineTo(left, top);
      // After the outline is closed at the top left, the same path goes on to the bottom right,
      // which draws the first diagonal.
      pdfContentByte.lineTo(right, bottom);
      pdfContentByte.stroke();

      // The second diagonal is a separate path, from top right to bottom left.
      pdfContentByte.moveTo(right, top);
      pdfContentByte.lineTo(left, bottom);
      pdfContentByte.stroke();

   }

   /**
    * Draws a barcode in the bar's colour, resolved through the context flat; a null or "NONE"
    * colour draws nothing.
    */
   private void drawBar(PdfContentByte pdfContentByte, LBar bar, LFlat context) throws DocumentException, IOException
   {

      String colorName = bar.getColor();
      if (colorName == null || colorName.equals("NONE"))
         return;

      // Paired with restoreState at the end, so the scaling and graphics state below do not leak
      // onto later objects.
      pdfContentByte.saveState();

      // Scales before placement, so trim box offsets are scaled as well; with magnification 2 a
      // left edge of 10 lands at 20.
      pdfContentByte.transform(AffineTransform.getScaleInstance(bar.getMagnification(), bar.getMagnification()));

      PdfGState gs = new PdfGState();
      // KNOCKOUT turns overprint off and paints white, so the bar clears the inks beneath it
      // instead of mixing with them.
      if (colorName.equals("KNOCKOUT"))
      {
         gs.setStrokeOpacity(1.0f);
         gs.setOverPrintMode(0);
         gs.setOverPrintStroking(false);
         gs.setOverPrintNonStroking(false);

         pdfContentByte.setGState(gs);

         pdfContentByte.setColorStroke(new CMYKColor(0, 0, 0, 0));
         pdfContentByte.setColorFill(new CMYKColor(0, 0, 0, 0));

         // draw knockout bar
         drawColoredBar(pdfContentByte, bar, new CMYKColor(0, 0, 0, 0));
      } else
      {
         // A named colour overprints (mode 1), so each separation drawn below adds to the inks
         // already on the page.
         gs.setStrokeOpacity(1.0f);
         gs.setOverPrintStroking(true);
         gs.setOverPrintNonStroking(true);
         gs.setOverPrintMode(1);
         pdfContentByte.setGState(gs);

         UnifiedInkTab separations = context.getColor(colorName);
         // The CMYK part and every spot ink are drawn as separate copies of the same bar at the
         // same position.
         if (separations.hasCMYK())
            drawColoredBar(pdfContentByte, bar, separations.getCMYKColor());

         UnifiedInkTab pantones = separations.getPantoneInks();
         for (UnifiedInk ink : (Vector<UnifiedInk>) pantones.getInks())
            drawColoredBar(pdfContentByte, bar, new SpotColor(pantones.getPdfSpotColor(ink)));
      }

      pdfContentByte.restoreState();
   }

   /**
    * Builds a template holding the barcode in the given colour and places it at the bar's trim box
    * left edge and negated bottom.
    */
   private void drawColoredBar(PdfContentByte pdfContentByte, LBar bar, ExtendedColor color) throws DocumentException, IOException
   {
      Barcode barcode = bar.getBarcode();
      // The code is set again on each call, so the shared Barcode object always renders this bar's
      // current text.
      barcode.setCode(bar.getText());

      PdfTemplate template = barcode.createTemplateWithBarcode(pdfContentByte, color, null);
      Rectangle tb = bar.getTrimBox();
      pdfContentByte.addTemplate(template, tb.getLeft(), -tb.getBottom());
   }

   /**
    * Draws an LText in its colour, using the same KNOCKOUT, CMYK and spot-ink scheme as drawBar,
    * with the colours set on the content instead of passed in.
    */
   private void drawText(PdfContentByte pdfContentByte, LText text, LFlat context) throws DocumentException, IOException
   {

      String colorName = text.getColor();
      // A null or "NONE" colour means the text is not drawn at all.
      if (colorName == null || colorName.equals("NONE"))
         return;

      pdfContentByte.saveState();

      PdfGState gs = new PdfGState();
      if (colorName.equals("KNOCKOUT"))
      {
         gs.setStrokeOpacity(1.0f);
         gs.setOverPrintMode(0);
         gs.setOverPrintStroking(false);
         gs.setOverPrintNonStroking(false);

         pdfContentByte.setGState(gs);

         pdfContentByte.setColorStroke(new CMYKColor(0, 0, 0, 0));
         pdfContentByte.setColorFill(new CMYKColor(0, 0, 0, 0));

         // draw knockout text
         drawBlackText(pdfContentByte, text);
      } else
      {
         // Resolves the colour name against the context flat's ink definitions.
         UnifiedInkTab separations = context.getColor(colorName);

         gs.setStrokeOpacity(1.0f);
         gs.setOverPrintStroking(true);
         gs.setOverPrintNonStroking(true);
         gs.setOverPrintMode(1);

         pdfContentByte.setGState(gs);

         if (separations.hasCMYK())
         {
            // Stroke and fill are both set, because drawBlackText draws with whatever colour is
            // current.
            pdfContentByte.setColorStroke(separations.getCMYKColor());
            pdfContentByte.setColorFill(separations.getCMYKColor());

            drawBlackText(pdfContentByte, text);
         }

         UnifiedInkTab pantoneInks = separations.getPantoneInks();
         // Each spot ink is set at full tint (1f) and the text is drawn once more.
         for (UnifiedInk i : (Vector<UnifiedInk>) pantoneInks.getInks())
         {
            PdfSpotColor c = pantoneInks.getPdfSpotColor(i);
            pdfContentByte.setColorStroke(c, 1f);
            pdfContentByte.setColorFill(c, 1f);

            drawBlackText(pdfContentByte, text);
         }

      }
      pdfContentByte.restoreState();

   }

   /**
    * Shifts every character by c - 32 + 8720 and maps newlines to U+FF00; for example 'A' (65)
    * becomes 65 - 32 + 8720 = 8753.
    */
   public static String convertCIDs(String in)
   {
      char[] chars = in.toCharArray();
      for (int i = 0; i < chars.length; i++)
      {
         char c = chars[i];
         if (c == '\n')
            chars[i] = '\uFF00';
         else
            chars[i] = (char) (c - 32 + 8720);
      }
      return new String(chars);
   }

   /**
    * Shows the text with Helvetica at the current stroke and fill colours, which the caller sets;
    * the point size is cut to an int, so 9.6 becomes 9.
    */
   private void drawBlackText(PdfContentByte pdfContentByte, LText text) throws DocumentException, IOException
   {
      Font font = new Font(Font.HELVETICA, text.getPointSize().intValue());

      pdfContentByte.setFontAndSize(font.getCalculatedBaseFont(false), text.getPointSize().intValue());
      pdfContentByte.beginText();

      // The text starts at the trim box left edge and at the negated trim box bottom.
      pdfContentByte.moveText(text.getTrimBox().getLeft(), -text.getTrimBox().getBottom());
      pdfContentByte.showText(text.getText());

      pdfContentByte.endText();
   }

   /**
    * Fills the flat's media box with its colour at the flat's intensity; KNOCKOUT fills white with
    * non-stroke overprint off, and a null or "NONE" colour draws nothing.
    */
   private void drawRectangle(PdfContentByte pdfContentByte, LFlat area, LFlat context) throws DocumentException, IOException
   {
      String colorName = area.getColor();
      if (colorName == null || colorName.equals("NONE"))
         return;

      pdfContentByte.saveState();

      Rectangle mediabox = area.getMediaBox();
      // Moves the origin to the media box lower-left corner, so the fill below can start at (0,0)
      // and span the box's width and height.
      AffineTransform translate = AffineTransform.getTranslateInstance(mediabox.getLeft(), mediabox.getBottom());
      pdfContentByte.transform(translate);

      // Only non-stroke overprint is changed here, since the rectangle is filled and never
      // stroked.
      if (area.getColor().equals("KNOCKOUT"))
      {
         PdfGState gs1 = new PdfGState();
         gs1.setOverPrintNonStroking(false);
         gs1.setOverPrintMode(0);
         pdfContentByte.setGState(gs1);

         pdfContentByte.setColorFill(new CMYKColor(0, 0, 0, 0));
         pdfContentByte.rectangle(0, 0, mediabox.getWidth(), mediabox.getHeight());
         pdfContentByte.fill();
      } else
      {
         UnifiedInkTab v = context.getColor(area.getColor());

         PdfGState gs = new PdfGState();
         gs.setOverPrintNonStroking(true);
         gs.setOverPrintMode(1);
         gs.setFillOpacity(1);
         pdfContentByte.setGState(gs);

         if (v.hasCMYK())
         {
            // The area intensity scales the CMYK colour, so a lower intensity gives a lighter tint
            // of the same ink.
            pdfContentByte.setColorFill(v.getCMYKColor(area.getIntensity()));

            pdfContentByte.rectangle(0, 0, mediabox.getWidth(), mediabox.getHeight());
            pdfContentByte.fill();
         }

         UnifiedInkTab pantones = v.getPantoneInks();
         for (UnifiedInk ink : (Vector<UnifiedInk>) pantones.getInks())
         {
            // For spot inks the intensity is passed as the tint of each spot colour fill.
            pdfContentByte.setColorFill(pantones.getPdfSpotColor(ink), area.getIntensity());

            pdfContentByte.rectangle(0, 0, mediabox.getWidth(), mediabox.getHeight());
            pdfContentByte.fill();
         }
      }
      pdfContentByte.restoreState();
   }

   /**
    * Strokes an LLine in its colour, using the same KNOCKOUT, CMYK and spot-ink scheme as the
    * other draw methods, with stroke settings only.
    */
   private void drawLine(PdfContentByte pdfContentByte, LLine line, LFlat context)
   {
      String colorName = line.getColor();
      if (colorName == null || colorName.equals("NONE"))
         return;

      pdfContentByte.saveState();

      PdfGState gs = new PdfGState();
      if (line.getColor().equals("KNOCKOUT"))
      {
         gs.setStrokeOpacity(1.0f);
         gs.setOverPrintMode(0);
         gs.setOverPrintStroking(false);

         pdfContentByte.setGState(gs);

         // White stroke with overprint off clears the inks along the line.
         pdfContentByte.setColorStroke(new CMYKColor(0, 0, 0, 0));

         drawBlackLine(pdfContentByte, line);
      } else
      {
         UnifiedInkTab separations = context.getColor(line.getColor());

         gs.setStrokeOpacity(1f);
         gs.setOverPrintMode(1);
         gs.setOverPrintStroking(true);
         pdfContentByte.setGState(gs);

         if (separations.hasCMYK())
         {
            pdfContentByte.setColorStroke(separations.getCMYKColor());
            drawBlackLine(pdfContentByte, line);
         }

         UnifiedInkTab pantones = separations.getPantoneInks();
         // One stroke per spot ink, each at full tint.
         for (UnifiedInk ink : (Vector<UnifiedInk>) pantones.getInks())
         {
            pdfContentByte.setColorStroke(pantones.getPdfSpotColor(ink), 1f);
            drawBlackLine(pdfContentByte, line);
         }
      }
      pdfContentByte.restoreState();
   }

   /**
    * Strokes one segment from (H1,V1) to (H2,V2), with the line weight as its width, in the
    * current stroke colour.
    */
   private void drawBlackLine(PdfContentByte pdfContentByte, LLine line)
   {
      pdfContentByte.setLineWidth((float) line.getWeight());
      pdfContentByte.moveTo((float) line.getH1(), (float) line.getV1());
      pdfContentByte.lineTo((float) line.getH2(), (float) line.getV2());
      pdfContentByte.stroke();
   }

   /**
    * Logs the heap in use and the heap total in megabytes, and keeps the lowest and highest in-use
    * values seen in the instance fields.
    */
   private void printFreeMem()
   {
      Runtime rt = Runtime.getRuntime();

      long totMem = rt.totalMemory();
      long freeMem = rt.freeMemory();
      long allocMem = totMem - freeMem;

      // The first call seeds both extremes with the current value, so the min is not stuck at the
      // 0 sentinel.
      if (iMemAllocMin == 0)
      {
         iMemAllocMin = iMemAllocMax = allocMem;
      } else
      {
         iMemAllocMin = Math.min(iMemAllocMin, allocMem);
         iMemAllocMax = Math.max(iMemAllocMax, allocMem);
      }

      logger.info("Allocated memory: " + sNumberFormat.format(((double) allocMem) / (1024 * 1024)) + "M of "
            + sNumberFormat.format(((double) totMem) / (1024 * 1024)) + "M " + " (min:" + sNumberFormat.format(((double) iMemAllocMin) / (1024 * 1024))
            + "M, max:" + sNumberFormat.format(((double) iMemAllocMax) / (1024 * 1024)) + "M)");
   }

   /**
    * Closes the document first so the writer can flush to the stream, then the stream; every
    * exception is swallowed, so cleanup never hides the caller's error.
    */
   private static void closeQuietly(Document doc, FileOutputStream out)
   {
      try
      {
         doc.close();
      } catch (Exception IGNORE)
      {
      }
      try
      {
         if (out != null)
            out.close();
      } catch (IOException IGNORE)
      {
      }
   }

   /**
    * Order 1 selects references whose ord() is positive.
    */
   public File exportTopMarks(ServerContext context, LFlatSet pages) throws Exception
   {
      return exportNonJDFMarks(context, pages, 1);
   }

   /**
    * Order -1 selects references whose ord() is zero or negative.
    */
   public File exportBottomMarks(ServerContext context, LFlatSet pages) throws Exception
   {
      return exportNonJDFMarks(context, pages, -1);
   }

   /**
    * Writes the marks of each flat, chosen by order, into a new temporary PDF beside the flat
    * set's URI, and stores that temp path as the new URI; returns null and deletes the file when
    * nothing was drawn.
    */
   public File exportNonJDFMarks(ServerContext context, LFlatSet pages, int order) throws Exception
   {
      PdfWriter writer = null;
      Rectangle trimBox;

      // Placeholder size only; setPageSize gives each flat its own media box before the document
      // is opened or a new page begins.
      Rectangle panel = new Rectangle(1000, 1000);

      pages.evaluateNames(context);

      printFreeMem();

      LFlat[] flats = pages.getFlats();

      // Create a new document object.
      Document doc = new Document(panel);
      // We'll need a PDFReader for every open file and a
      // page cache that's valid for a single open file.
      Hashtable pageCache = new Hashtable();
      Hashtable readerCache = new Hashtable();

      // '0' means nothing has been drawn yet; drawn marks raise
      // the version to '2', placed files to their own version.
      char highestVersionOfAllFiles = '0';

      File path = null;
      FileOutputStream out = null;
      try
      {
      // The writer is created lazily on the first flat, so the document opens with that flat's
      // page size.
      for (int pageNumber = 0; pageNumber < flats.length; pageNumber++)
      {
         logger.debug("Creating flat:" + pageNumber);

         LFlat page2 = flats[pageNumber];

         doc.setPageSize(page2.getMediaBox());
         if (writer == null)
         {
            // The directory is taken up to the last backslash, e.g. "C:\jobs\a\marks.pdf" gives
            // "C:\jobs\a", where a file named "Marks<random>.pdf" is created.
            String filePath = pages.getUri();
            int pos = filePath.lastIndexOf("\\");

            path = new File(filePath.substring(0, pos));
            path.mkdirs();
            path = File.createTempFile("Marks", ".pdf", path);
            filePath = path.getAbsolutePath();

            // Callers see the real output location through the flat set's URI afterwards.
            pages.setUri(filePath);

            out = new FileOutputStream(filePath);
            writer = PdfWriter.getInstance(doc, out);
            writer.setPageEmpty(true);
            trimBox = page2.getTrimBox();
            // The trim box is set for every flat, so each page carries its own trim box.
            writer.setBoxSize("trim", trimBox);

            doc.open();
            doc.addCreator("Esko Automation Engine " + BG_TBuildInfo.GetMajorVersion() + BG_TBuildInfo.GetReleaseStage() + " Build: "
                  + BG_TBuildInfo.GetBuildNumber());
            // Imported pages belong to one writer, so the page cache starts empty for this
            // document.
            pageCache = new Hashtable();
         } else
         {
            trimBox = page2.getTrimBox();
            writer.setBoxSize("trim", trimBox);

            doc.newPage();
         }

         // Keeps the highest version character across all flats, so the file is written at the
         // newest version that any placed PDF needs.
         char myVersion = addImposition(context, writer, pageCache, readerCache, page2, order);
         if (myVersion > highestVersionOfAllFiles)
            highestVersionOfAllFiles = myVersion;
      }
      } catch (Exception e)
      {
         closeQuietly(doc, out);
         Enumeration enu = readerCache.elements();
         while (enu.hasMoreElements())
            ((PdfReader) enu.nextElement()).close();
         throw e;
      }

      // Don't forget to set the version of the final PDF
      // *after* it has been created.
      logger.debug("Setting version");
      if (highestVersionOfAllFiles == '0')
      {
         // Nothing was drawn. Draw a line from lower left
         // corner to upper right corner and drop the file.
         PdfContentByte cb = writer.getDirectContentUnder();
         // The stroke gives the page content before close, and the file is deleted right after.
         cb.moveTo(0, 0);
         cb.lineTo(100, 100);
         cb.stroke();

         doc.close();

         try
         {
            if (path != null)
               path.delete();
         } catch (Exception IGNORE)
         {
            logger.warn("Could not remove empty marks file: " + path.getAbsolutePath());
         }

         return null;
      } else
      {
         // Set only now, once every placed file's version is known.
         writer.setPdfVersion(highestVersionOfAllFiles);

         // Close the document.
         doc.close();
         return path;
      }
   }

   /**
    * Writes each LFlatSet in colored to its own PDF, with one page per flat, labels from the
    * resolved page labels, and a broadcast new-file event after each file is written.
    */
   public void exportPDF(FastTrackContext context, Vector colored, Progress progress) throws Exception
   {
      Rectangle trimBox;

      // create a document-object
      Rectangle panel = new Rectangle(1000, 1000);

      long startTime = System.currentTimeMillis();
      // Output paths already used in this call, so two flat sets with the same URI do not
      // overwrite each other.
      HashSet readFiles = new HashSet();

      // Starts at '2' and is never reset between flat sets, so a later file is written at least at
      // the highest version that an earlier file reached.
      char highestVersionOfAllFiles = '2';

      // One child progress of weight 1 per flat set, consumed in the same order as colored.
      Vector v = new Vector();
      for (int i = 0; i < colored.size(); i++)
         v.add(new Progress(progress, 1));

      // Static iText switch, so it affects every Document in the JVM, not just this export.
      Document.plainRandomAccess = true;
      Iterator it = v.iterator();
      for (int i = 0; i < colored.size(); i++)
      {
         PdfPageLabels pdfLabels = new PdfPageLabels();

         LFlatSet flatSet = (LFlatSet) colored.elementAt(i);

         flatSet.evaluateNames(context);

         printFreeMem();

         LFlat[] flats = flatSet.getFlats();

         Progress pp = (Progress) it.next();
         // Each flat set's share is split 20 to pages, ticked per flat, and 80 to the single tick
         // after the file is closed.
         Progress pageProgress = new Progress(pp, 20);
         pageProgress.setTotalTicks(flats.length);
         Progress markerProgress = new Progress(pp, 80);

         PdfWriter writer = null;
         FileOutputStream out = null;
         String fileUri = flatSet.getUri();
         Document doc = new Document(panel);
         Hashtable pageCache = new Hashtable();
         Hashtable readerCache = new Hashtable();

         progress.setStage(Loc.translate("Reading"));
         try
         {
            for (int pageNumber = 0; pageNumber < flats.length; pageNumber++)
            {
               logger.debug("Creating flat:" + pageNumber);

               LFlat page = flats[pageNumber];

               doc.setPageSize(page.getMediaBox());
               if (writer == null)
               {

                  File parent = new File(flatSet.getUri()).getParentFile();
                  parent.mkdirs();

                  String uri = flatSet.getUri();

                  // Make sure no other same files have been written
                  while (readFiles.contains(uri))
                     uri = uri.replace(".pdf", "_" + readFiles.size()) + ".pdf";
                  readFiles.add(uri);
                  fileUri = uri;
                  // Records the final path, rename included, on the plate set of the flat set's
                  // first page.
                  page.getPlateSet().setPath(uri);

                  out = new FileOutputStream(uri);
                  writer = PdfWriter.getInstance(doc, out);
                  writer.setPageEmpty(true);
                  trimBox = page.getTrimBox();
                  writer.setBoxSize("trim", trimBox);
                  doc.open();
                  doc.addCreator("Esko Automation Engine " + BG_TBuildInfo.GetMajorVersion() + BG_TBuildInfo.GetReleaseStage() + " Build: "
                        + BG_TBuildInfo.GetBuildNumber());
                  pageCache = new Hashtable();
               } else
               {
                  trimBox = page.getTrimBox();
                  writer.setBoxSize("trim", trimBox);

                  doc.newPage();
               }

               // Page labels are 1-based, so flat 0 gets label position 1.
               pdfLabels.addPageLabel(pageNumber + 1, PdfPageLabels.EMPTY, page.getPageLabelResolved());

               char myVersion = addImposition(context, writer, pageCache, readerCache, page, 0);
               if (myVersion > highestVersionOfAllFiles)
                  highestVersionOfAllFiles = myVersion;

               pageProgress.tick();
            }

            if (highestVersionOfAllFiles == '0')
               highestVersionOfAllFiles = '2';

            // Don't forget to set the version of the final PDF
            // *after* it has been created.
            logger.debug("Setting version");
            writer.setPdfVersion(highestVersionOfAllFiles);

            logger.debug("Setting pagelabels");
            writer.setPageLabels(pdfLabels);

            logger.debug("Closing documents");
            progress.setStage(Loc.translate("Writing"));

         } catch (Exception e)
         {
            closeQuietly(doc, out);
            throw e;
         } finally
         {
            // Readers are closed whether the pages were added or not.
            Enumeration enu = readerCache.elements();
            while (enu.hasMoreElements())
               ((PdfReader) enu.nextElement()).close();
         }
         // Close the document.
         doc.close();
         printFreeMem();
         markerProgress.tick();

         // startTime is taken once at method entry, so this reports the time elapsed since the
         // export began, not per file.
         logger.info("Writing the pdf file took: " + String.valueOf(((System.currentTimeMillis() - startTime) / 1000)) + " seconds.");

         try
         {
            logger.debug("Sending event");
            // The event lists the new file's name under its parent directory; a failed broadcast
            // is only logged and does not fail the export.
            Hashtable params = new Hashtable();
            params.put("FILEEVENT", Boolean.TRUE);
            params.put("Operation", "NEW");

            Hashtable newFiles = new Hashtable();
            Vector files = new Vector(1);
            BG_TURL fileUrl = new BG_TURL(fileUri);
            String fn = fileUrl.FileName();
            files.addElement(fn);
            newFiles.put(fileUrl.Parent(), files);
            params.put("Files", newFiles);
            EventPollerService.getService().broadcast(params);
         } catch (Exception E)
         {
            logger.warn("Unable to broadcast FILEEVENT message");
         }
      }
   }

   /**
    * Draws one flat onto the writer's under-content and returns the highest version character it
    * produced: '0' when nothing was drawn, '2' for drawn marks, or a placed PDF's own version.
    * Order 0 draws every reference; otherwise only marks whose ord() sign matches order, and pages
    * with a parent file are placed only when order is 0.
    */
   public char addImposition(FastTrackContext context, PdfWriter writer, Hashtable pageCache, Hashtable readFiles, LFlat page, int order)
         throws FastTrackException, DocumentException, IOException, NoSuchFieldException, SecurityException, IllegalArgumentException,
         IllegalAccessException, NoSuchMethodException, InvocationTargetException, CreateException, NamingException
   {
      char myVersion = '0';
      // Marks and pages are drawn under the page content.
      PdfContentByte content = writer.getDirectContentUnder();

      // Sorting comes first, so the references below are drawn in the flat's sorted sequence.
      page.sort();

      context.getJobId();

      Vector references = page.getReferences();
      if (references != null)
      {
         for (int i = 0; i < references.size(); i++)
         {
            LReference ref = (LReference) references.get(i);
            LObject object = ref.getObject();

            // References without an object are skipped.
            if (object == null)
               continue;

            // Exact class checks, so a subclass of LLine, LText or LBar falls through to the page
            // branch and is cast to LFlat.
            if (object.getClass().equals(LLine.class))
            {
               // Example: ord() 0 with order -1 gives false == false, so the reference is drawn in
               // the bottom marks; with order 1 it is skipped.
               if (order == 0 || ref.ord() > 0 == order > 0)
               {
                  drawLine(content, (LLine) object, page);

                  // Marks only lift the version from '0' to '2' and never lower a version set by a
                  // placed file.
                  if (myVersion == '0')
                     myVersion = '2';
               }
            } else if (object.getClass().equals(LText.class))
            {
               if (order == 0 || ref.ord() > 0 == order > 0)
               {
                  drawText(content, (LText) object, page);
                  if (myVersion == '0')
                     myVersion = '2';
               }
            } else if (object.getClass().equals(LBar.class))
            {
               if (order == 0 || ref.ord() > 0 == order > 0)
               {
                  drawBar(content, (LBar) object, page);
                  if (myVersion == '0')
                     myVersion = '2';
               }
            } else
            // a page...
            {
               LFlat ol = (LFlat) object;
               // A flat without a parent file is an auxiliary page, built as a template from its
               // own nested references.
               if (ol.parent() == null)
               {
                  // an auxiliary page...
                  if (order == 0 || ref.ord() > 0 == order > 0)
                  {
                     content.saveState();
                     Rectangle r = ol.getCropBox();
                     // Template sized to the crop box; the translation below shifts the crop box
                     // lower-left corner to the template origin.
                     PdfTemplate t = content.createTemplate(r.getWidth(), r.getHeight());
                     t.transform(AffineTransform.getTranslateInstance(-r.getLeft(), -r.getBottom()));

                     // The auxiliary page's own colour fill goes in first, under its nested
                     // objects.
                     drawRectangle(t, ol, page);

                     Vector v = ol.getReferences();
                     if (v != null)
                        for (int j = 0; j < v.size(); j++)
                        {
                           LReference olr = (LReference) v.get(j);
                           LObject o = olr.getObject();

                           if (o.getClass().equals(LText.class))
                           {
                              t.saveState();
                              // Each nested reference may carry its own transformation, applied
                              // within a save/restore pair so it does not affect its siblings.
                              if (olr.getTrafo() != null)
                                 t.transform(olr.getTrafo());

                              drawText(t, (LText) o, page);
                              if (myVersion == '0')
                                 myVersion = '2';

                              t.restoreState();
                           } else if (o.getClass().equals(LBar.class))
                           {
                              t.saveState();
                              if (olr.getTrafo() != null)
                                 t.transform(olr.getTrafo());
                              drawBar(t, (LBar) o, page);
                              if (myVersion == '0')
                                 myVersion = '2';

                              t.restoreState();
                           } else if (o.getClass().equals(LFlat.class))
                           {
                              LFlat inner = (LFlat) o;
                              if (inner.parent() != null)
                              {
                                 String file = inner.parent().getUri();

                                 // Separations for the placed file are chosen on a plate set
                                 // derived from the page's through duplicate, with double plates
                                 // removed.
                                 PlateSet plateSet = page.getPlateSet().duplicate();
                                 plateSet.removeDoublePlates();

                                 // COLORMAPPED maps the placed file's inks onto the page's ink
                                 // tab; otherwise only the first ink of the named colour is kept.
                                 if (inner.getColor().equals("COLORMAPPED"))
                                 {
                                    UnifiedInkTab tab = new UnifiedInkTab(file);
                                    Vector color = tab.getMappedInks(plateSet.getInkTab());
                                    plateSet.setSeparations(color);
                                    plateSet.setColorMapped();
                                 } else
                                 {
                                    UnifiedInkTab separations = page.getColor(inner.getColor());
                                    UnifiedInk focusColor = (UnifiedInk) separations.getInks().firstElement();
                                    plateSet.retain(focusColor);
                                    Vector color = new Vector();
                                    plateSet.setSeparations(color);
                                 }
                                 PdfGState gs = new PdfGState();
                                 // The overprint state is set on the outer content, in white and
                                 // non-overprinting for KNOCKOUT, and overprinting otherwise.
                                 if (inner.getColor().equals("KNOCKOUT"))
                                 {
                                    gs.setStrokeOpacity(1.0f);
                                    gs.setOverPrintMode(0);
                                    gs.setOverPrintStroking(false);
                                    content.setGState(gs);
                                    content.setColorStroke(new CMYKColor(0, 0, 0, 0));

                                 } else
                                 {
                                    gs.setStrokeOpacity(1.0f);
                                    gs.setOverPrintMode(1);
                                    gs.setOverPrintStroking(true);
                                    content.setGState(gs);
                                 }

                                 plateSet.setPath(file);
                                 File f = new File(file);
                                 file = plateSet.getMappedUri();
                                 File fm = new File(file);
                                 plateSet.setMappedPath(file);
                                 // The mapped file is regenerated when it is missing or not newer
                                 // than its source, then placed instead of the source.
                                 if (!fm.exists() || fm.lastModified() <= f.lastModified())
                                 {
                                    LookupMgr.getFastTrack2PDFLocal().reMapPlanes(context, plateSet, null, false);
                                 }
                                 myVersion = placePage(writer, pageCache, readFiles, myVersion, t, olr, inner, file);
                              } else
                              {
                                 t.saveState();
                                 if (olr.getTrafo() != null)
                                    t.transform(olr.getTrafo());
                                 drawRectangle(t, inner, page);
                                 if (myVersion == '0')
                                    myVersion = '2';
                                 t.restoreState();
                              }
                           }
                        }
                     // The outer reference's transformation applies to the whole template, which
                     // goes back to its crop box position, undoing the earlier shift.
                     if (ref.getTrafo() != null)
                        content.transform(ref.getTrafo());
                     content.addTemplate(t, r.getLeft(), r.getBottom());
                     content.restoreState();
                  }
               } else
               {
                  // Pages with a parent file are placed only when order is 0, so neither mark
                  // export ever includes them.
                  if (order == 0)
                  {
                     String file = ol.parent().getUri();

                     myVersion = placePage(writer, pageCache, readFiles, myVersion, content, ref, ol, file);
                  }
               }
            }
         }
      }
      return myVersion;
   }

   /**
    * Places one page of a PDF file on the layer, clipped and transformed, and returns myVersion
    * raised to that file's version when the file is opened here for the first time.
    */
   private char placePage(PdfWriter writer,
         Hashtable pageCache,
         Hashtable readFiles,
         char myVersion,
         PdfContentByte layer,
         LReference ref,
         LFlat flat,
         String file) throws FastTrackException
   {
      // if the page is a dummy then don't draw anything
      if (flat.isDummy())
         return myVersion;

      PdfReader reader;
      PdfImportedPage page;
      // Key is path, "*" and page number, e.g. "C:\a.pdf*3", so each page is imported only once
      // per writer.
      String key = file + "*" + flat.getPageNumber();
      if (pageCache.containsKey(key))
      {
         logger.debug("found in page cache: " + key);
         page = (PdfImportedPage) pageCache.get(key);
      } else
      {
         reader = null;
         logger.debug("not found in page cache: " + key);
         if (readFiles.containsKey(file))
         {
            logger.debug("found in file cache: " + key);
            reader = (PdfReader) readFiles.get(file);
         } else
         {
            logger.debug("not found in file cache: " + file);
            try
            {
               RandomAccessFileOrArray raf = new RandomAccessFileOrArray(file);
               reader = new PdfReader(raf, null);
               // Only a newly opened reader can raise the version; later pages from a cached
               // reader keep what the caller already recorded.
               if (reader.getPdfVersion() > myVersion)
                  myVersion = reader.getPdfVersion();
            } catch (Exception exc)
            {
               logger.error("Error while reading file: " + file);
               logger.error(exc.getMessage());
               // The cause is matched by class name; an out-of-memory cause is reported apart, and
               // every other failure is reported as a file that could not be found.
               if (exc.getCause() != null && exc.getCause().getClass().getName().equals(OutOfMemoryError.class.getName()))
               {
                  logger.error("Out of memory error while reading file: " + file);
                  throw new FastTrackException("Out of memory error while reading file: " + file);
               } else
               {
                  throw new FastTrackException("Could not find PDF file: " + file);
               }
            }
            readFiles.put(file, reader);
         }
         // Imported through the writer that owns the output, which is why both caches must be tied
         // to a single document.
         page = writer.getImportedPage(reader, flat.getPageNumber());
         pageCache.put(key, page);
         logger.debug("added to cache: " + key);
      }
      String clipPath = flat.getClipPath();
      String sourceClipPath = flat.getSourceClipPath();
      Rectangle cropBox = flat.getCropBox();
      // A missing transformation means identity.
      AffineTransform trafo = ref.getTrafo() != null ? ref.getTrafo() : new AffineTransform();
      PdfTemplate tp = page.createTemplate(cropBox.getWidth(), cropBox.getHeight());

      // move the template to the (0,0) point
      tp.saveState();
      // Applies the reference's transformation with its translation reduced by the crop box
      // corner, so the crop box starts at the template origin.
      tp.concatCTM((float) trafo.getScaleX(),
            (float) trafo.getShearY(),
            (float) trafo.getShearX(),
            (float) trafo.getScaleY(),
            (float) trafo.getTranslateX() - cropBox.getLeft(),
            (float) trafo.getTranslateY() - cropBox.getBottom());
      // The literal path is split so each path operator ends a line, e.g. "0 0 m 10 0 l 10 10 l h"
      // becomes "0 0 m\n10 0 l\n10 10 l\nh\n"; clip then newPath sets the clip without painting
      // it.
      if (sourceClipPath != null)
      {
         // Put each path operator of the clip path on its own line.
         String clipString1 = sourceClipPath.replace("l ", "l\n");
         String clipString2 = clipString1.replace("m ", "m\n") + "\n";
         logger.debug("Clipping on source.");
         tp.setLiteral(clipString2);
         tp.clip();
         tp.newPath();
      }
      // The source clip lies in the transformed page space, so it trims the imported page before
      // it is placed.
      tp.addTemplate(page, 0, 0);
      tp.restoreState();

      layer.saveState();
      // The canvas clip is set on the layer in page coordinates and is limited by the save and
      // restore around it.
      if (clipPath != null)
      {
         // Put each path operator of the clip path on its own line.
         String clipString1 = clipPath.replace("l ", "l\n");
         String clipString2 = clipString1.replace("m ", "m\n") + "\n";
         logger.debug("Clipping on canvas.");
         layer.setLiteral(clipString2);
         layer.clip();
         layer.newPath();
      }
      // Placing at the crop box corner undoes the shift built into the template.
      layer.addTemplate(tp, cropBox.getLeft(), cropBox.getBottom());
      layer.restoreState();

      return myVersion;
   }
}
