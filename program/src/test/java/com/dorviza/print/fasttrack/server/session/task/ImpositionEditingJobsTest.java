/*
 * Runs the imposition-editing task handlers end to end against a running server. Each test gets a
 * job id from job(), builds an imposition from a JDF layout, a PDF book or imposed(), and runs one
 * ticket through run. It then reads the resulting entities back by job id through the entity local
 * homes and checks sheets, slots, marks or page assignments. The server is started once in start,
 * before any test, because every helper and finder here talks to it. Local helpers build parameter
 * tables (params), wider JDF layouts (layout) and the page ids held by a book's slots (pages).
 */
package com.dorviza.print.fasttrack.server.session.task;

import static com.dorviza.print.fasttrack.server.session.task.FastTrackJobsTest.*;
import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;
import com.dorviza.print.fasttrack.client.task.panels.ApplyMarks_TOptionsPanel;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotUtil;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.PrintGroupUtil;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.SectionUtil;
import com.dorviza.print.fasttrack.server.entity.SheetMark;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSideUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSlotUtil;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.MarkTicketParameters;
import com.dorviza.print.fasttrack.server.session.warehouse.PageAssignerServiceUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import org.cip4.jdflib.core.JDFDoc;
import org.cip4.jdflib.core.JDFParser;
import org.cip4.jdflib.core.KElement;
import org.junit.BeforeClass;
import org.junit.Test;

/** The imposition-editing jobs launched as tickets through the task manager into their handlers. */
public class ImpositionEditingJobsTest {

	/**
	 * JUnit runs this once before all tests and needs it to be public static.
	 */
	@BeforeClass
	public static void start() throws Exception {
		FastTrackJobsTest.startServer();
	}

	static Hashtable params(Object... kv) {
		Hashtable p = new Hashtable();
		// Consecutive arguments pair up as key then value, so params("A", 1, "B", 2) gives {A=1,
		// B=2}. An odd count throws ArrayIndexOutOfBoundsException on the last key, a repeated key
		// keeps its later value, and Hashtable throws NullPointerException on a null key or value.
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		return p;
	}

	/** The JDF imposition of jdf() with n pages side by side on its one sheet side. */
	static File layout(int n) throws Exception {
		// The template is parsed into memory and the edited copy is written to a new file, not
		// back to jdf()'s path.
		JDFDoc doc = new JDFParser().parseFile(jdf().getPath());
		// Takes the first ContentObject found anywhere below the root as the model for the copies.
		KElement co = doc.getJDFRoot().getChildByTagName("ContentObject", null, 0, null, false, true);
		// Copies go under the model's own parent and start at Ord 2, building on the template's
		// two pages. For n = 4 this adds ords 2 and 3, and for n of 2 or less it adds nothing.
		for (int i = 2; i < n; i++) co.getParentNode_KElement().copyElement(co, null).setAttribute("Ord", "" + i);
		// NPage on the first RunList is set to n so the page count matches the content objects.
		doc.getJDFRoot().getChildByTagName("RunList", null, 0, null, false, true).setAttribute("NPage", "" + n);
		// The nanoTime suffix keeps the files of separate calls apart in sDir.
		File f = new File(sDir, "l" + System.nanoTime() + ".jdf");
		doc.write2File(f.getPath(), 2, false);
		return f;
	}

	/** The pages assigned to the slots of the imposition's book, in page order. */
	static Vector pages(String jid, Imposition imp) throws Exception {
		Vector v = new Vector();
		// Only the imposition's first book is read, and the order of the list follows the finder's
		// order of slots.
		for (Object s : PageSlotUtil.getLocalHome().findAllByJidBookId(jid, ((Book) imp.getTheBook().iterator().next()).getId()))
			for (Object l : ((PageSlot) s).getThePageSlotLayer()) {
				PageAssignment a = ((PageSlotLayer) l).getThePageAssignment();
				// Each slot layer adds one entry, so the length counts layers. The entry is null
				// where the layer has no assignment or its assignment has no page.
				v.add(a == null || a.getThePage() == null ? null : a.getThePage().getId());
			}
		return v;
	}

	@Test
	public void book2ImpositionExpandsTheTemplateToTheBookAndAssignsItsPages() throws Exception {
		String jid = job();
		// The first output of the pdf2book run on a four-page PDF is the book that is imposed
		// below.
		Object book = run("pdf2book", jid, new Hashtable(), pdf(4)).Outputs().get(0);
		String template = BG_TURL.LocalToBG_TURL(jdf().getPath()).toString();
		AT_TTicket t = run("book2imposition", jid, params("Template", template, "OUTPUTNAME", "B2I", "Dynamic", true), book);
		assertEquals(0, t.ExecutionStatus());
		Vector all = new Vector();
		String groups = "";
		for (Object o : ImpositionUtil.getLocalHome().findByJid(jid)) {
			all.add(pages(jid, (Imposition) o));
			// Builds name plus print-group count per imposition, so an imposition named B2I with
			// two print groups adds "B2I2".
			groups += ((Imposition) o).getImpositionName() + ((Imposition) o).getThePrintGroup().size();
		}
		assertTrue(groups, groups.contains("B2I2"));
		// Needs at least two impositions for the job, compared in finder order.
		assertEquals(all.get(0), all.get(1));
		// Exactly four distinct page ids and no empty layer means each of the book's four pages is
		// placed.
		assertEquals(4, new HashSet((Vector) all.get(0)).size());
		assertFalse(((Vector) all.get(0)).contains(null));
	}

	@Test
	public void book2ImpositionFindsATemplateGivenAsAFileUrlWithoutHost() throws Exception {
		String jid = job();
		Object book = run("pdf2book", jid, new Hashtable(), pdf(4)).Outputs().get(0);
		AT_TTicket t = run("book2imposition", jid, params("Template", "file://" + jdf().toURI().getPath(), "OUTPUTNAME", "B2I", "Dynamic", true), book);
		assertEquals(0, t.ExecutionStatus());
	}

	@Test
	public void changeLayoutPutsTheSheetOnTheNewPaperAndPlate() throws Exception {
		String jid = job();
		Object imp = imposed(jid);
		AT_TTicket t = run("changelayout", jid, params("PLATE_WIDTH", "2000", "PLATE_HEIGHT", "1500", "SHEET_WIDTH", "1800", "SHEET_HEIGHT", "1200",
				"GRIPPER_SIZE", "10", "HORIZONTAL_SHEET_OFFSET", "0", "VERTICAL_SHEET_OFFSET", "0", "HORIZONTAL_BLANK_OFFSET", "0",
				"VERTICAL_BLANK_OFFSET", "0", "BACKING_UP", "SIMPLEX"), imp);
		assertEquals(0, t.ExecutionStatus());
		PrintGroup pg = (PrintGroup) PrintGroupUtil.getLocalHome().findByJid(jid).iterator().next();
		Sheet sh = (Sheet) pg.getTheSheet().iterator().next();
		assertEquals(5, pg.getWorkMethod());
		// The paper width follows SHEET_WIDTH and the plate height follows PLATE_HEIGHT.
		assertEquals(1800, sh.getThePaperDef().getWidth(), 0.01);
		assertEquals(1500, sh.getThePlateDef().getHeight(), 0.01);
		// the blank of two A4 pages (in mm) centred on the sheet, the sheet centred on the plate
		double x = 1e9, y = 1e9, mm = 25.4 / 72;
		// The minimum over all slots gives the blank's lower-left corner; 1e9 starts above any
		// real coordinate.
		for (Object s : SheetSlotUtil.getLocalHome().findByJid(jid)) {
			x = Math.min(x, ((SheetSlot) s).getTheTransformMatrix().getTrimtx());
			y = Math.min(y, ((SheetSlot) s).getTheTransformMatrix().getTrimty());
		}
		// Since mm = 25.4 / 72 ≈ 0.35278, 1190 pt is about 419.81 mm; (1800 − 419.81) / 2 ≈
		// 690.10, plus the (2000 − 1800) / 2 = 100 margin, gives ≈ 790.10.
		assertEquals(100 + (1800 - 1190 * mm) / 2, x, 0.01);
		// Here 842 pt is about 297.04 mm; (1200 − 297.04) / 2 ≈ 451.48, plus (1500 − 1200) / 2 =
		// 150, gives ≈ 601.48.
		assertEquals(150 + (1200 - 842 * mm) / 2, y, 0.01);
	}

	@Test
	public void changeLayoutMovesTheClipPathsWithTheirPages() throws Exception {
		String jid = job();
		File f = jdf();
		JDFDoc doc = new JDFParser().parseFile(f.getPath());
		for (Object o : doc.getJDFRoot().getChildrenByTagName("ContentObject", null, null, false, true, 0)) {
			// Ord times 595 lays the pages side by side. Ord 1 gets "595 0 m 1190 0 l 1190 842 l
			// 595 842 l h".
			int x = ((org.cip4.jdflib.resource.process.JDFContentObject) o).getOrd() * 595;
			((KElement) o).setAttribute("ClipPath", x + " 0 m " + (x + 595) + " 0 l " + (x + 595) + " 842 l " + x + " 842 l h");
		}
		// Writes back to jdf()'s own file, which jdf2fasttrack then imports.
		doc.write2File(f.getPath(), 2, false);
		Object imp = run("jdf2fasttrack", jid, null, f).Outputs().get(0);
		AT_TTicket t = run("changelayout", jid, params("PLATE_WIDTH", "2000", "PLATE_HEIGHT", "1500", "SHEET_WIDTH", "1800", "SHEET_HEIGHT", "1200",
				"GRIPPER_SIZE", "10", "HORIZONTAL_SHEET_OFFSET", "0", "VERTICAL_SHEET_OFFSET", "0", "HORIZONTAL_BLANK_OFFSET", "0",
				"VERTICAL_BLANK_OFFSET", "0", "BACKING_UP", "SIMPLEX"), imp);
		assertEquals(0, t.ExecutionStatus());
		for (Object s : SheetSlotUtil.getLocalHome().findByJid(jid)) {
			// each path moved off the sheet's corner, still the page's 595 x 842 outline: x y m, three l, h
			String[] p = ((SheetSlot) s).getTheTransformMatrix().getClipPath().trim().split(" +");
			// With two numbers per point, the operators sit at tokens 2, 5, 8, 11 and 12.
			assertEquals(Arrays.toString(p), "mlllh", p[2] + p[5] + p[8] + p[11] + p[12]);
			double x = Double.parseDouble(p[0]), y = Double.parseDouble(p[1]);
			assertTrue(Arrays.toString(p), y > 0);
			double[] want = { 595, 0, 595, 842, 0, 842 };
			for (int i = 0; i < 6; i++)
				assertEquals(Arrays.toString(p), want[i], Double.parseDouble(p[i + 3 + i / 2]) - (i % 2 == 0 ? x : y), 0.01);
		}
	}

	@Test
	public void applyCreepShiftsTheOuterPagesOfASaddleStitchedSheet() throws Exception {
		String jid = job();
		// An eight-page layout on its one sheet side.
		Object imp = run("jdf2fasttrack", jid, null, layout(8)).Outputs().get(0);
		AT_TTicket t = run("applycreep", jid, params("CREEP_MODE", "OUTER", "CREEP_PER_PAGE", "2"), imp);
		assertEquals(0, t.ExecutionStatus());
		double[] creep = new double[8];
		for (Object s : SheetSlotUtil.getLocalHome().findByJid(jid))
			creep[((SheetSlot) s).getThePageSlot().getPageIndex()] = ((SheetSlot) s).getCreep();
		// The expected creep is ±2 on pages 0, 1, 6 and 7 and zero on the middle four.
		assertArrayEquals(new double[] { 2, -2, 0, 0, 0, 0, 2, -2 }, creep, 0.001);
	}

	@Test
	public void pageInsertedBeforeFilledSlotsPushesTheirPagesOnward() throws Exception {
		String jid = job();
		run("jdf2fasttrack", jid, null, layout(4));
		assign(jid, 4);
		Imposition imp = (Imposition) ImpositionUtil.getLocalHome().findByJid(jid).iterator().next();
		// The page id in the first slot layer, before b1 replaces it.
		Object a1 = pages(jid, imp).get(0);
		assign(jid, 1);	// b1 takes a1's slot, a1 stays in the pagelist
		Vector was = pages(jid, imp);
		Object[] slots = PageSlotUtil.getLocalHome().findAllByJidBookId(jid, ((Book) imp.getTheBook().iterator().next()).getId()).toArray();
		String[] psl = new String[2];
		// The first layer of each of the first two slots, in finder order.
		for (int i = 0; i < 2; i++) psl[i] = ((PageSlotLayer) ((PageSlot) slots[i]).getThePageSlotLayer().iterator().next()).getId();
		// a drop on the line before the first slot (copy action: insert, no replace), its warning confirmed
		String next = PageAssignerServiceUtil.getHome().create().assignPages(jid, "Page", new Vector(Arrays.asList(a1)), false, 1, psl[0], true);
		// The four slots now read a1 followed by the first three pages of before, so was.get(3) no
		// longer appears among them.
		assertEquals(Arrays.asList(a1, was.get(0), was.get(1), was.get(2)), pages(jid, imp));
		// assignPages returns the layer id of the slot that follows the inserted page.
		assertEquals("the slot after the dropped page", psl[1], next);
	}

	@Test
	public void applyMarksPutsPageAndSheetMarksOnTheImposition() throws Exception {
		String jid = job();
		Object url = imposed(jid);
		Vector marks = new Vector(Arrays.asList(new MarkTicketParameters("RECTANGLE").getTicketParameters(),
				new MarkTicketParameters("TRIM").getTicketParameters()));
		AT_TTicket t = run("applymarks", jid, params("MARK_DEFINITIONS", marks), url);
		assertEquals(0, t.ExecutionStatus());
		Imposition imp = (Imposition) ImpositionUtil.getLocalHome().findByJid(jid).iterator().next();
		HashSet types = new HashSet();
		for (Object m : imp.getTheSheetMark()) types.add(((SheetMark) m).getType());
		// Exactly these two types, with duplicate types collapsing in the set.
		assertEquals(new HashSet(Arrays.asList("RECTANGLE", "TRIM")), types);
		Section sec = (Section) SectionUtil.getLocalHome().findByJid(jid).iterator().next();
		assertEquals("the imported section spans its pages", "1-2", sec.getFirstPage() + "-" + sec.getLastPage());
	}

	@Test
	public void applyMarksKeepsTheBarcodeTypeOfABarcodeMark() throws Exception {
		String jid = job();
		Object url = imposed(jid);
		Hashtable barcode = new MarkTicketParameters("BARCODE").getTicketParameters();
		// Overrides only the barcode type in the default BARCODE definition.
		barcode.put(MarkTicketParameters.typeOfBarcodeKey, "EAN13");
		AT_TTicket t = run("applymarks", jid, params("MARK_DEFINITIONS", new Vector(Arrays.asList(barcode))), url);
		assertEquals(0, t.ExecutionStatus());
		// Reads the first BarCode entity of the job.
		Object code = com.dorviza.print.fasttrack.server.entity.BarCodeUtil.getLocalHome().findByJid(jid).iterator().next();
		assertEquals("EAN13", ((com.dorviza.print.fasttrack.server.entity.BarCode) code).getTypeOfBarcode());
	}

	@Test
	public void applyMarksRunsOnTheOptionsItsPanelStoresOnANewTicket() throws Exception {
		// Uses, unchanged, the parameters a fresh editor on the options panel leaves on its
		// ticket.
		Hashtable p = new TGF_TTicketEditor(ApplyMarks_TOptionsPanel.class.getName(), "applymarks").getTicket().Parameters();
		String jid = job();
		assertEquals(0, run("applymarks", jid, p, imposed(jid)).ExecutionStatus());
	}

	@Test
	public void selectionConverterGivesThePlatesOfTheImposition() throws Exception {
		String jid = job();
		AT_TTicket t = run("selectionconverter", jid, params("TargetType", "Plate"), imposed(jid));
		assertEquals(0, t.ExecutionStatus());
		// One output per plate of the job.
		assertEquals(PlateUtil.getLocalHome().findByJid(jid).size(), t.Outputs().size());
		assertEquals(".Plate", ((BG_TURL) t.Outputs().get(0)).Extension());
	}

	@Test
	public void applyCreepWithAnUnknownModeFails() throws Exception {
		String jid = job();
		AT_TTicket t = run("applycreep", jid, params("CREEP_MODE", "SIDEWAYS"), imposed(jid));
		// The run is expected to end with status 3, not the 0 that the other tests expect.
		assertEquals(3, t.ExecutionStatus());
	}

	@Test
	public void trimMarksOfAPortraitPageStandAtItsTrimBox() throws Exception {
		String jid = job();
		Object url = imposed(jid);
		Hashtable trim = new MarkTicketParameters("TRIM").getTicketParameters();
		assertEquals(0, run("applymarks", jid, params("MARK_DEFINITIONS", new Vector(Arrays.asList(trim))), url).ExecutionStatus());
		assign(jid, 2);
		AT_TTicket t = run("fasttrack2pdf", jid, new Hashtable(), url);
		assertEquals(0, t.ExecutionStatus());
		com.lowagie.text.pdf.PdfReader r = new com.lowagie.text.pdf.PdfReader(com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy.url2local((BG_TURL) t.Outputs().get(0)));
		// ISO-8859-1 maps each byte to one char, so the content stream's bytes come through as
		// text. The expected 847.67 is 842 plus 2 mm, that is 2 × 72 / 25.4 ≈ 5.67 pt.
		String content = new String(r.getPageContent(1), "ISO-8859-1");
		// the line above the right trim edge of the first page (595 x 842 pt), starting 2 mm above its top
		assertTrue(content, content.contains("595 847.67 m"));
	}

	@Test
	public void incrementalMarksOnAnImpositionAddOneSetToEachMarkedSheetSide() throws Exception {
		String jid = job();
		Object imp = imposed(jid);
		Vector rect = new Vector(Arrays.asList(new MarkTicketParameters("RECTANGLE").getTicketParameters()));
		// the plate's sheet side gets a mark of its own first
		Vector plates = run("selectionconverter", jid, params("TargetType", "Plate"), imp).Outputs();
		// All plates go in as the inputs of one applymarks run before the run on the imposition.
		assertEquals(0, run("applymarks", jid, params("MARK_DEFINITIONS", rect), plates.toArray()).ExecutionStatus());
		assertEquals(0, run("applymarks", jid, params("MARK_DEFINITIONS", rect), imp).ExecutionStatus());
		SheetSide side = (SheetSide) SheetSideUtil.getLocalHome().findByJid(jid).iterator().next();
		Imposition i = (Imposition) ImpositionUtil.getLocalHome().findByJid(jid).iterator().next();
		// Joining both counts in one string shows them together when the assertion fails.
		assertEquals("sheet side, imposition", "2 1", side.getTheSheetMark().size() + " " + i.getTheSheetMark().size());
	}
}
