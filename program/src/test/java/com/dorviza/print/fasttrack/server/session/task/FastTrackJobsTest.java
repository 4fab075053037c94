/*
 * Runs FastTrack tasks end to end in the started container. Each test registers a job in the
 * config server with a folder under sDir, feeds it generated JDF and PDF files, and checks the
 * entities found by job id or the files the tasks write. run and runNamed build a ticket, hand it
 * to the task manager and block until it ends, returning the final ticket. imposed and assign wrap
 * them for the jdf2fasttrack import and the assignpdfpages step, asserting a zero status, so most
 * tests call job, then imposed, then assign before their own task. A few tests call session beans
 * or handlers directly instead.
 */
package com.dorviza.print.fasttrack.server.session.task;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.monitor.application.table.TM_IEventConsumer;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.pilot2.PL_IFrameContext;
import com.barco.bg.core.server.ui.pilot2.eb.PL_IHandler;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobElement;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;
import com.dorviza.print.fasttrack.client.task.panels.FastTrack2PDF_TOptionsPanel;
import com.dorviza.print.fasttrack.client.task.panels.JDF2FastTrack_TOptionsPanel;
import com.dorviza.print.fasttrack.server.entity.BookUtil;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.FileProxyUtil;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.IncomingFileUtil;
import com.dorviza.print.fasttrack.server.entity.LayerUtil;
import com.dorviza.print.fasttrack.server.entity.NormalizedFileUtil;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotUtil;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.SheetSlotUtil;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverService;
import com.dorviza.print.fasttrack.server.services.StatusRetrieverServiceMBean;
import com.dorviza.print.fasttrack.server.session.task.handler.FastVariantsHandlerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerServiceLocal;
import com.dorviza.print.fasttrack.server.session.warehouse.JobExportServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.JobImportServiceUtil;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PRStream;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import javax.ejb.EJBLocalObject;

import org.cip4.jdflib.core.JDFDoc;
import org.cip4.jdflib.core.JDFParser;
import org.cip4.jdflib.core.JDFResourceLink.EnumUsage;
import org.cip4.jdflib.datatypes.JDFMatrix;
import org.cip4.jdflib.datatypes.JDFRectangle;
import org.cip4.jdflib.datatypes.JDFXYPair;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.resource.JDFResource.EnumPartIDKey;
import org.cip4.jdflib.resource.process.JDFContentObject;
import org.cip4.jdflib.resource.process.JDFLayout;
import org.cip4.jdflib.resource.process.JDFRunList;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.jboss.FT_TContainer;

/** FastTrack jobs launched as tickets through the task manager into the server's handlers. */
public class FastTrackJobsTest {

	/**
	 * Set once before any test runs; it holds job folders, generated inputs and the shared out
	 * folder.
	 */
	static File sDir;

	@BeforeClass
	public static void startServer() throws Exception {
		FT_TContainer.start();
		// The nanoTime suffix gives each run its own folder.
		sDir = new File(System.getProperty("java.io.tmpdir"), "ftjobs" + System.nanoTime());
		sDir.mkdirs();
	}

	/** A JDF imposition: one signature, one sheet, two pages on the front. */
	static File jdf() throws Exception {
		JDFDoc doc = new JDFDoc("JDF");
		JDFNode n = doc.getJDFRoot();
		n.setType("Imposition", false);
		// The input RunList declares two pages, one for each content object below.
		JDFRunList rl = (JDFRunList) n.addResource("RunList", null, EnumUsage.Input, null, null, null, null);
		rl.setNPage(2);
		JDFLayout lo = (JDFLayout) n.addResource("Layout", null, EnumUsage.Input, null, null, null, null);
		// Partitions nest signature, sheet and side, and the content objects go on the Front leaf.
		JDFLayout side = (JDFLayout) lo.addPartition(EnumPartIDKey.SignatureName, "Sig1")
			.addPartition(EnumPartIDKey.SheetName, "S1")
			.addPartition(EnumPartIDKey.Side, "Front");
		// A surface 1190 points wide holds two 595-point pages side by side; it is 842 points
		// high.
		side.setSurfaceContentsBox(new JDFRectangle(0, 0, 1190, 842));
		// Page i is shifted i × 595 points, so page 0 spans x 0–595 and page 1 spans 595–1190. Its
		// CTM, TrimCTM and ClipBox all agree with that shift.
		for (int i = 0; i < 2; i++) {
			JDFContentObject co = side.appendContentObject();
			co.setOrd(i);
			co.setCTM(new JDFMatrix(1, 0, 0, 1, i * 595, 0));
			co.setTrimCTM(new JDFMatrix(1, 0, 0, 1, i * 595, 0));
			co.setClipBox(new JDFRectangle(i * 595, 0, i * 595 + 595, 842));
			co.setTrimSize(new JDFXYPair(595, 842));
		}
		// An output RunList is added after the layout.
		n.addResource("RunList", null, EnumUsage.Output, null, null, null, null);
		File f = new File(sDir, "imp" + System.nanoTime() + ".jdf");
		// Written with indent 2 into a file named by nanoTime, so repeated calls give distinct
		// files.
		doc.write2File(f.getPath(), 2, false);
		return f;
	}

	/** A new job of the job server, its folder in the temp dir. */
	static String job() throws Exception {
		String jid = UUID.randomUUID().toString();
		File d = new File(sDir, jid);
		d.mkdirs();
		CFS_TProxy cfs = new CFS_TProxy("localhost");
		cfs.SetAt("JobServer/Jobs/" + jid + "/Name", "J" + jid.substring(0, 4));
		// The job's URL is its folder, given as a BG URL.
		cfs.SetAt("JobServer/Jobs/" + jid + "/URL", BG_TURL.LocalToBG_TURL(d.getPath()).toString());
		// Black is declared as a process ink of the job.
		cfs.SetAt("JobServer/Jobs/" + jid + "/Inks/Black/ColorBook", "process");
		return jid;
	}

	/** A PDF of n A4 pages, page i showing "P<i>". */
	static File pdf(int n) throws Exception {
		File f = new File(sDir, "p" + System.nanoTime() + ".pdf");
		Document d = new Document(PageSize.A4);
		PdfWriter.getInstance(d, new FileOutputStream(f));
		d.open();
		// newPage before each paragraph puts page i's text on its own page; with n = 3 the pages
		// read P1, P2 and P3.
		for (int i = 1; i <= n; i++) {
			d.newPage();
			d.add(new Paragraph("P" + i));
		}
		d.close();
		return f;
	}

	/** The JDF imposition imported into job jid: the imposition's URL. */
	static Object imposed(String jid) throws Exception {
		AT_TTicket t = run("jdf2fasttrack", jid, null, jdf());
		assertEquals(0, t.ExecutionStatus());
		return t.Outputs().get(0);
	}

	/** A PDF of n pages assigned by page index to the slots of job jid, whatever their approval. */
	static AT_TTicket assign(String jid, int n) throws Exception {
		Hashtable p = new Hashtable();
		// The values are strings, as a ticket carries them.
		p.put("PAGE_REASSIGNMENT_ALLOWED", "1");
		p.put("PAGE_REASSIGNMENT_RULE", "ALWAYS");
		AT_TTicket t = run("assignpdfpages", jid, p, pdf(n));
		assertEquals(0, t.ExecutionStatus());
		return t;
	}

	/** The contents of the forms placed in resources d, nested ones too. */
	static String placed(PdfDictionary d) throws Exception {
		// Missing resources or a missing XObject dictionary give an empty string.
		PdfDictionary x = d == null ? null : d.getAsDict(PdfName.XOBJECT);
		String s = "";
		for (Object k : x == null ? new HashSet() : x.getKeys()) {
			PRStream f = (PRStream) x.getAsStream((PdfName) k);
			// Appends each form's decoded stream, then the forms in that form's own resources, so
			// nested forms count too. ISO-8859-1 maps each byte to exactly one char, which keeps
			// operators such as (P1) readable.
			s += new String(PdfReader.getStreamBytes(f), "ISO-8859-1") + placed(f.getAsDict(PdfName.RESOURCES));
		}
		return s;
	}

	static AT_TTicket run(String task, String jid, Hashtable params, Object... inputs) throws Exception {
		// The output name is the task name itself.
		return runNamed(task, task, jid, params, inputs);
	}

	static AT_TTicket runNamed(String task, String outputName, String jid, Hashtable params, Object... inputs) throws Exception {
		AT_TTicket t = new AT_TTicket();
		t.SetTaskName(task);
		t.SetJID(jid);
		// All tasks write into the shared out folder.
		t.SetOutputDir(BG_TURL.LocalToBG_TURL(new File(sDir, "out").getPath()));
		t.SetOutputName(outputName);
		if (params != null) t.SetParameters(params);
		Vector in = new Vector();
		// File inputs become BG URLs. Anything else, such as an imposition URL taken from an
		// earlier output, is passed as it is.
		for (Object i : inputs) in.add(i instanceof File ? BG_TURL.LocalToBG_TURL(((File) i).getPath()) : i);
		t.SetInputs(in);
		TM_TProxy tm = new TM_TProxy("localhost");
		String id = tm.CreateTask(t, new BG_TList(), false);
		// Waits up to 300 000 ms (5 min) for the task to end. The returned ticket is the task
		// manager's copy, which carries the status and the outputs.
		assertTrue(tm.WaitForTask(id, 300000));
		return tm.GetTaskTicket(id);
	}

	@Test
	public void jdfImpositionIsImported() throws Exception {
		String jid = job();
		AT_TTicket t = run("jdf2fasttrack", jid, null, jdf());
		assertEquals(0, t.ExecutionStatus());
		assertEquals(1, ImpositionUtil.getLocalHome().findByJid(jid).size());
		// Two content objects give two page slots.
		assertEquals(2, PageSlotUtil.getLocalHome().findByJid(jid).size());
	}

	@Test
	public void jdfImpositionWithoutTrimSizeTakesItFromTheClipBox() throws Exception {
		String jid = job();
		File f = jdf();
		JDFDoc doc = new JDFParser().parseFile(f.getPath());
		// TrimSize is removed from every content object, leaving the ClipBox as the only size
		// source.
		for (Object co : doc.getJDFRoot().getChildrenByTagName("ContentObject", null, null, false, true, 0))
			((JDFContentObject) co).removeAttribute("TrimSize");
		doc.write2File(f.getPath(), 2, false);
		assertEquals(0, run("jdf2fasttrack", jid, null, f).ExecutionStatus());
		for (Object o : PageSlotUtil.getLocalHome().findByJid(jid)) {
			com.dorviza.print.fasttrack.server.entity.PageSlot slot = (com.dorviza.print.fasttrack.server.entity.PageSlot) o;
			// Expected sizes in millimetres are 595 pt × 25.4 / 72 ≈ 209.9 and 842 pt × 25.4 / 72
			// ≈ 297.0, each within 0.1.
			assertEquals(595 * 25.4 / 72, slot.getHTrim(), 0.1);
			assertEquals(842 * 25.4 / 72, slot.getVTrim(), 0.1);
		}
	}

	@Test
	public void jdfImpositionWithoutClipBoxAndTrimCTMIsImported() throws Exception {
		String jid = job();
		File f = jdf();
		JDFDoc doc = new JDFParser().parseFile(f.getPath());
		for (Object co : doc.getJDFRoot().getChildrenByTagName("ContentObject", null, null, false, true, 0)) {
			((JDFContentObject) co).removeAttribute("ClipBox");
			((JDFContentObject) co).removeAttribute("TrimCTM");
		}
		doc.write2File(f.getPath(), 2, false);
		assertEquals(0, run("jdf2fasttrack", jid, null, f).ExecutionStatus());
		assertEquals(2, PageSlotUtil.getLocalHome().findByJid(jid).size());
	}

	/** The Pilot shell's frame with job jid selected in it. */
	static PL_IFrameContext shell(String jid) throws Exception {
		// The job element is fetched once and returned by every GetJob call.
		final PL_TJobElement selected = new PL_TJobElement(new PL_TProxyProvider().GetJobProxy().GetJob(jid));
		return new PL_IFrameContext() {
			// Listener calls are ignored, and no task-monitor consumer is given.
			public void AddListener(PL_IHandler pHandler) {}
			public void RemoveListener(PL_IHandler pHandler) {}
			public Object GetJob() { return selected; }
			public PL_TProxyProvider GetProxyProvider() { return new PL_TProxyProvider(); }
			public TM_IEventConsumer GetTaskMonitorEventConsumer() { return null; }
		};
	}

	@Test
	public void panelLaunchedInTheShellsJobImportsIntoIt() throws Exception {
		String jid = job();
		TGF_TTicketEditor editor = new TGF_TTicketEditor(JDF2FastTrack_TOptionsPanel.class.getName(), null, shell(jid));
		// Launch returns one task id per file info, and the first one is taken.
		String id = editor.Launch(new BG_TFileInfo[] { new FS_TProxy("localhost").GetFileInfo(BG_TURL.LocalToBG_TURL(jdf().getPath())) })[0];
		TM_TProxy tm = new TM_TProxy("localhost");
		assertTrue(tm.WaitForTask(id, 300000));
		// The panel must have launched the jdf2fasttrack task.
		assertEquals("jdf2fasttrack", tm.GetTaskInfo(id).get("TaskName"));
		assertEquals(0, tm.GetTaskTicket(id).ExecutionStatus());
		assertEquals(1, ImpositionUtil.getLocalHome().findByJid(jid).size());
	}

	@Test
	public void fastTrack2PdfLaunchedFromItsPanelWritesTheFlatInTheJobsFlatFolder() throws Exception {
		String jid = job();
		Object imp = imposed(jid);
		assign(jid, 2);
		TGF_TTicketEditor editor = new TGF_TTicketEditor(FastTrack2PDF_TOptionsPanel.class.getName(), null, shell(jid));
		String id = editor.Launch(new BG_TFileInfo[] { new FS_TProxy("localhost").GetFileInfo((BG_TURL) imp) })[0];
		TM_TProxy tm = new TM_TProxy("localhost");
		assertTrue(tm.WaitForTask(id, 300000));
		// The task's messages serve as the failure text.
		assertEquals(tm.GetTaskInfo(id).get("Messages").toString(), 0, tm.GetTaskTicket(id).ExecutionStatus());
		// The flat's parent folder must be named Flat.
		assertEquals("Flat", new File(BGTypesNativeProxy.url2local((BG_TURL) tm.GetTaskTicket(id).Outputs().get(0))).getParentFile().getName());
	}

	@Test
	public void brokenPdfEndsTheAssignmentInErrorInTheTaskManager() throws Exception {
		String jid = job();
		imposed(jid);
		byte[] b = java.nio.file.Files.readAllBytes(pdf(2).toPath());
		File broken = new File(sDir, "broken" + System.nanoTime() + ".pdf");
		// Keeping only the first half of the bytes truncates the PDF.
		java.nio.file.Files.write(broken.toPath(), java.util.Arrays.copyOf(b, b.length / 2));
		AT_TTicket t = run("assignpdfpages", jid, null, broken);
		// Status and messages come from the task manager's info, not from the ticket.
		Hashtable info = new TM_TProxy("localhost").GetTaskInfo(t.TaskID());
		assertEquals("Error", info.get("ExecStatus"));
		assertTrue(info.get("Messages").toString(), info.get("Messages").toString().contains("Could not get info on file"));
	}

	@Test
	public void pdfPagesAreAssignedToSlotsAndTheThirdIsLeft() throws Exception {
		String jid = job();
		imposed(jid);
		// Three pages against two slots; the second output must be a page slot and the third a
		// page.
		Vector out = assign(jid, 3).Outputs();
		assertEquals(3, out.size());
		assertEquals(".PageSlot", ((BG_TURL) out.get(1)).Extension());
		assertEquals(".Page", ((BG_TURL) out.get(2)).Extension());
	}

	@Test
	public void fastTrack2PdfWritesTheFlatWithTheAssignedPages() throws Exception {
		String jid = job();
		Object imp = imposed(jid);
		assign(jid, 2);
		AT_TTicket t = run("fasttrack2pdf", jid, new Hashtable(), imp);
		assertEquals(0, t.ExecutionStatus());
		PdfReader r = new PdfReader(BGTypesNativeProxy.url2local((BG_TURL) t.Outputs().get(0)));
		// The flat has one page, and its placed forms must hold the show-text strings (P1) and
		// (P2).
		assertEquals(1, r.getNumberOfPages());
		String text = placed(r.getPageN(1).getAsDict(PdfName.RESOURCES));
		assertTrue(text, text.contains("(P1)") && text.contains("(P2)"));
	}

	@Test
	public void fastTrack2JdfWritesAJdfThatParsesBack() throws Exception {
		String jid = job();
		Object imp = imposed(jid);
		assign(jid, 2);
		AT_TTicket t = run("fasttrack2jdf", jid, new Hashtable(), imp);
		assertEquals(0, t.ExecutionStatus());
		JDFDoc doc = new JDFParser().parseFile(BGTypesNativeProxy.url2local((BG_TURL) t.Outputs().get(0)));
		// Searched recursively, the output holds two ContentObject elements, one for each slot.
		assertEquals(2, doc.getJDFRoot().getChildrenByTagName("ContentObject", null, null, false, true, 0).size());
	}

	@Test
	public void fastTrack2JdfPlacesSheetSlotsWithoutALayer() throws Exception {
		String jid = job();
		Object imp = imposed(jid);
		assign(jid, 2);
		// Every sheet slot is detached from its imposition layer before export.
		for (Object s : SheetSlotUtil.getLocalHome().findByJid(jid)) ((SheetSlot) s).setTheImpositionLayer(null);
		AT_TTicket t = run("fasttrack2jdf", jid, new Hashtable(), imp);
		assertEquals(new TM_TProxy("localhost").GetTaskInfo(t.TaskID()).get("Messages").toString(), 0, t.ExecutionStatus());
		JDFDoc doc = new JDFParser().parseFile(BGTypesNativeProxy.url2local((BG_TURL) t.Outputs().get(0)));
		String ords = "";
		// Ords are joined in document order, so "01" means ord 0 followed by ord 1.
		for (Object co : doc.getJDFRoot().getChildrenByTagName("ContentObject", null, null, false, true, 0)) ords += ((JDFContentObject) co).getOrd();
		assertEquals("01", ords);
	}

	@Test
	public void statusRetrieverReportsPagePlateAndSlotStatus() throws Exception {
		String jid = job();
		imposed(jid);
		assign(jid, 2);
		StatusRetrieverServiceMBean sr = StatusRetrieverService.getService();
		String[] types = { "Page", "PageSlotLayer", "Plate" };
		// Each finder must return at least one entity, since iterator().next() takes the first
		// primary key.
		Collection[] all = { PageUtil.getLocalHome().findByJid(jid), PageSlotLayerUtil.getLocalHome().findByJid(jid), PlateUtil.getLocalHome().findByJid(jid) };
		for (int i = 0; i < 3; i++)
			assertNotNull(types[i], sr.getStatus(jid, types[i], (String) ((EJBLocalObject) all[i].iterator().next()).getPrimaryKey()));
	}

	@Test
	public void jobExportedAsXmlIsImportedIntoAnotherJob() throws Exception {
		String jid = job();
		imposed(jid);
		BG_TURL xml = BG_TURL.LocalToBG_TURL(new File(sDir, jid + ".xml").getPath());
		JobExportServiceUtil.getHome().create().exportJob(jid, xml);
		String jid2 = job();
		// The second job imports, into its own folder, the XML that the first job exported.
		JobImportServiceUtil.getHome().create().importJob(jid2, BG_TURL.LocalToBG_TURL(new File(sDir, jid2).getPath()), xml);
		assertEquals(1, ImpositionUtil.getLocalHome().findByJid(jid2).size());
		assertEquals(2, PageSlotUtil.getLocalHome().findByJid(jid2).size());
	}

	@Test
	public void pdfBecomesABookOfItsPages() throws Exception {
		String jid = job();
		// Four pages must give one book with four slots.
		AT_TTicket t = run("pdf2book", jid, new Hashtable(), pdf(4));
		assertEquals(0, t.ExecutionStatus());
		assertEquals(1, BookUtil.getLocalHome().findByJid(jid).size());
		assertEquals(4, PageSlotUtil.getLocalHome().findByJid(jid).size());
	}

	@Test
	public void bookMadeWithAFolioPrefixAndSuffixGivesThemToItsSlots() throws Exception {
		String jid = job();
		com.dorviza.print.fasttrack.server.session.warehouse.PagelistManagerServiceUtil.getHome().create()
			.createBook(jid, "Imp", "Layer 1", "Book", 297, 210, 3, null, 0, "A-", null, "-Z", 1, null);
		Collection slots = PageSlotUtil.getLocalHome().findByJid(jid);
		assertEquals(3, slots.size());
		for (Object o : slots) {
			assertEquals("A-", ((com.dorviza.print.fasttrack.server.entity.PageSlot) o).getFolioPrefix());
			assertEquals("-Z", ((com.dorviza.print.fasttrack.server.entity.PageSlot) o).getFolioSufix());
		}
	}

	@Test
	public void clientTaskIsListedBuiltAndLaunchedToItsHandler() throws Exception {
		String jid = job();
		imposed(jid);
		assign(jid, 2);
		// fasttrack2pdf must be among the task names the job controls.
		assertTrue(TaskRetrieverServiceUtil.getHome().create().getControlledTaskNames(jid).contains("fasttrack2pdf"));
		Object imp = ((Imposition) ImpositionUtil.getLocalHome().findByJid(jid).iterator().next()).getId();
		ElementSelection sel = new ElementSelection(jid, new Vector(Collections.singleton(imp)), "Imposition");
		TaskRetrieverService tr = TaskRetrieverServiceUtil.getHome().create();
		TaskCategory cat = null;
		// Keeps the last category whose controller contains /FastTrack2PDFController. If none
		// matches, cat stays null and the next use throws.
		for (Object c : tr.getTaskCategories(jid, sel))
			if (((TaskCategory) c).getController().contains("/FastTrack2PDFController")) cat = (TaskCategory) c;
		AT_TTicket stored = new AT_TTicket();
		stored.SetTaskName(cat.getTaskName());
		stored.SetOutputDir(BG_TURL.LocalToBG_TURL(new File(sDir, "out").getPath()));
		stored.SetOutputName("flat");
		// The stored ticket is saved under fasttrack2pdf/Flat, the same name passed to getTask
		// below.
		new AT_TProxy("localhost").Save("fasttrack2pdf/Flat", stored);
		Task task = tr.getTask(jid, sel, cat, "fasttrack2pdf/Flat");
		// launch returns the created task ids, and the first one is followed.
		String id = (String) TaskLauncherServiceUtil.getHome().create().launch(jid, task, null).iterator().next();
		TM_TProxy tm = new TM_TProxy("localhost");
		assertTrue(tm.WaitForTask(id, 300000));
		assertEquals(0, tm.GetTaskTicket(id).ExecutionStatus());
		assertEquals(".pdf", ((BG_TURL) tm.GetTaskTicket(id).Outputs().get(0)).Extension());
	}

	@Test
	public void jdfBooksWithoutAnOutputNameAreEachNamedAfterTheirOwnImposition() throws Exception {
		String jid = job();
		Hashtable p = new Hashtable();
		// An empty resolved output name is given, and two JDF inputs follow.
		p.put("OUTPUTNAME_RESOLVED", "");
		AT_TTicket t = run("pdf2book", jid, p, jdf(), jdf());
		assertEquals(0, t.ExecutionStatus());
		HashSet names = new HashSet();
		for (Object b : BookUtil.getLocalHome().findByJid(jid)) names.add(((com.dorviza.print.fasttrack.server.entity.Book) b).getBookName());
		// Two distinct book names must result, and the set's contents are shown on failure.
		assertEquals(names.toString(), 2, names.size());
	}

	@Test
	public void fastTrack2JdfNamesItsOutputFromTheImpositionsPlates() throws Exception {
		String jid = job();
		Object imp = imposed(jid);
		assign(jid, 2);
		// The output name is a smart-name tag; jdf() names the sheet S1, so the output must be
		// S1.jdf.
		AT_TTicket t = runNamed("fasttrack2jdf", "<tname_plate_sheetname/>", jid, new Hashtable(), imp);
		assertEquals(0, t.ExecutionStatus());
		assertEquals("S1.jdf", ((BG_TURL) t.Outputs().get(0)).FileName());
	}

	@Test
	public void jdfImpositionWithOnlyAClipPathTakesTheTrimFromIt() throws Exception {
		String jid = job();
		File f = jdf();
		JDFDoc doc = new JDFParser().parseFile(f.getPath());
		for (Object o : doc.getJDFRoot().getChildrenByTagName("ContentObject", null, null, false, true, 0)) {
			JDFContentObject co = (JDFContentObject) o;
			int x = co.getOrd() * 595;
			co.removeAttribute("ClipBox");
			co.removeAttribute("TrimSize");
			// Each clip path traces its slot's rectangle. For ord 1, x = 595, giving 595 0 m 1190
			// 0 l 1190 842 l 595 842 l h.
			co.setClipPath(x + " 0 m " + (x + 595) + " 0 l " + (x + 595) + " 842 l " + x + " 842 l h");
		}
		doc.write2File(f.getPath(), 2, false);
		assertEquals(0, run("jdf2fasttrack", jid, null, f).ExecutionStatus());
		for (Object o : PageSlotUtil.getLocalHome().findByJid(jid)) {
			com.dorviza.print.fasttrack.server.entity.PageSlot slot = (com.dorviza.print.fasttrack.server.entity.PageSlot) o;
			// The trims must match the clip-box case: about 209.9 by 297.0 mm.
			assertEquals(595 * 25.4 / 72, slot.getHTrim(), 0.1);
			assertEquals(842 * 25.4 / 72, slot.getVTrim(), 0.1);
		}
	}

	@Test
	public void ripControllerOffersItsRipImposeCategoriesForAnImposition() throws Exception {
		String jid = job();
		imposed(jid);
		Object imp = ((Imposition) ImpositionUtil.getLocalHome().findByJid(jid).iterator().next()).getId();
		ElementSelection sel = new ElementSelection(jid, new Vector(Collections.singleton(imp)), "Imposition");
		CFS_TProxy cfs = new CFS_TProxy("localhost");
		// The Rip controller is registered under its LocalHome name, while the category offered is
		// expected to end in /RipControllerService/Home.
		cfs.SetAt("FastTrack/Tasks/Controllers/Rip", "com.dorviza.print.fasttrack.server.session.task.controller/RipControllerService/LocalHome");
		try {
			boolean rip = false;
			for (Object c : TaskRetrieverServiceUtil.getHome().create().getTaskCategories(jid, sel))
				rip |= ((TaskCategory) c).getController().endsWith("/RipControllerService/Home");
			assertTrue(rip);
		} finally {
			// The registration is removed even when the check fails.
			cfs.Delete("FastTrack/Tasks/Controllers/Rip");
		}
	}

	@Test
	public void fastVariantsSplitWithOneBoxTickedPutsItsOutputOnThatPartsLayer() throws Exception {
		// ExtractMaster, ExtractVariant: the layer type of the output's page
		Object[][] cases = { { true, false, "1" }, { false, true, "2" } };
		for (Object[] c : cases) {
			// Each case uses a new job, so its page and layer are the only ones there.
			String jid = job();
			// in and out are two separate one-page PDFs.
			BG_TURL in = BG_TURL.LocalToBG_TURL(pdf(1).getPath()), out = BG_TURL.LocalToBG_TURL(pdf(1).getPath());
			FileManagerServiceLocal fm = LookupMgr.getFileManagerLocal();
			IncomingFile inc = IncomingFileUtil.getLocalHome().create(jid, null, fm.getFileProxyLocal(jid, in, true));
			// Creates one page of the job, backed by a normalized file of in and by a layer of
			// type 0 on the incoming file.
			PageUtil.getLocalHome().create(jid, null, "1", "1", 0, 0, 0, null, null, null, 842, 595, 0, 0, 0, 0, null, null, null,
				NormalizedFileUtil.getLocalHome().create(jid, false, fm.getFileProxyLocal(jid, in, true)),
				LayerUtil.getLocalHome().create(jid, null, "default", 0, inc));
			AT_TTicket t = new AT_TTicket();
			t.SetTaskName("batchbrix.fastvariants");
			t.SetJID(jid);
			// The task id is set to the job id.
			t.SetTaskID(jid);
			t.SetUserName(new com.barco.bg.core.server.bgtypes.BG_TUserInfo("operator", "localhost", "", ""));
			t.SetInputs(new Vector(Collections.singleton(in)));
			t.SetOutputs(new Vector(Collections.singleton(out)));
			Hashtable p = new Hashtable();
			p.put("inputpages", 1);
			p.put("ExtractMaster", c[0]);
			p.put("ExtractVariant", c[1]);
			t.SetParameters(p);
			// The handler's taskFinished is called directly, without going through the task
			// manager.
			FastVariantsHandlerServiceUtil.getLocalHome().create().taskFinished(jid, t, true);
			String types = "";
			// Collects the layer type of every page behind the file proxies of out, so each case
			// expects exactly one page, of type 1 or 2.
			for (Object o : FileProxyUtil.getLocalHome().findByJidUrl(jid, out.toString()))
				if (((FileProxy) o).getTheNormalizedFile() != null)
					for (Object pg : ((FileProxy) o).getTheNormalizedFile().getThePage())
						types += ((Page) pg).getTheLayer().getType();
			assertEquals(c[2], types);
		}
	}

	@Test
	public void plateReuseBookOfIncomingFilesWithTwoLayersEachGetsOneLayerPerFile() throws Exception {
		String jid = job();
		File[] pdfs = { pdf(2), pdf(2) };
		// The first pass makes two 2-page PDFs into incoming files of the job.
		assertEquals(0, run("pdf2book", jid, new Hashtable(), (Object[]) pdfs).ExecutionStatus());
		Vector files = new Vector();
		for (File f : pdfs) {
			IncomingFile inc = ((FileProxy) FileProxyUtil.getLocalHome().findByJidUrl(jid, BG_TURL.LocalToBG_TURL(f.getPath()).toString()).iterator().next()).getTheIncomingFile();
			// A master layer of type 1 is added to each incoming file.
			LayerUtil.getLocalHome().create(jid, null, "master", 1, inc);
			// The input URL is built under the job folder as IncomingFile/<id with ':' replaced by
			// '_'>/f.IncomingFile.
			files.add(BG_TURL.LocalToBG_TURL(new File(sDir, jid + "/IncomingFile/" + inc.getId().replace(':', '_') + "/f.IncomingFile").getPath()));
		}
		Hashtable p = new Hashtable();
		// The second pass runs pdf2book with PLATE_REUSE set over those incoming files.
		p.put("PLATE_REUSE", true);
		AT_TTicket t = run("pdf2book", jid, p, files.toArray());
		assertEquals(0, t.ExecutionStatus());
		String layers = "";
		for (Object b : BookUtil.getLocalHome().findByJid(jid)) layers += ((com.dorviza.print.fasttrack.server.entity.Book) b).getTheImposition().getTheImpositionLayer().size();
		// layers joins the layer counts of each book's imposition; a 2 must appear and no 4.
		assertTrue(layers, layers.contains("2") && !layers.contains("4"));
	}
}
