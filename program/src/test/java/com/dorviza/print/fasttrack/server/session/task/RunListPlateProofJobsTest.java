/*
 * Drives run-list, PDF, proof, plate and plate-mapping work for one job at a time through the task
 * server and the warehouse services, then reads back the stored entities to check the outcome.
 * Each test makes its own job with job() and builds on it, often with imposed() or assign(), all
 * statically imported from FastTrackJobsTest. Tasks run through run(task, jid, parameters,
 * inputs…), which hands back the finished ticket. Its ExecutionStatus and Outputs are checked, and
 * the outputs are fed to the next task. The server is started once for the class, before any test.
 */
package com.dorviza.print.fasttrack.server.session.task;

import static com.dorviza.print.fasttrack.server.session.task.FastTrackJobsTest.*;
import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;
import com.dorviza.print.fasttrack.client.task.panels.CreateRunList_TOptionsPanel;
import com.dorviza.print.fasttrack.server.entity.BookUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotUtil;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetUtil;
import com.dorviza.print.fasttrack.server.entity.ProofSet;
import com.dorviza.print.fasttrack.server.entity.ProofSetUtil;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SeparationUtil;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateManagerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateMappingManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateMappingManagerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.ProofManagerService;
import com.dorviza.print.fasttrack.server.session.warehouse.ProofManagerServiceUtil;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Run lists, their PDFs, plates, plate mapping and proofs, as the client drives them. */
public class RunListPlateProofJobsTest {

	/**
	 * Runs once before the first test, because each test depends on the server being up.
	 */
	@BeforeClass
	public static void start() throws Exception {
		startServer();
	}

	/** The run list ticket's options as its panel writes them: n A4 pages (sizes in mm) on one layer. */
	static Hashtable runList(String n) {
		// Every value is a string, as the panel writes it. The trim box is 210 by 297 mm, the A4
		// size, so a PDF page made from it is about 842 points high.
		Hashtable p = new Hashtable();
		p.put("RUNLIST", "RL");
		p.put("PAGE_COUNT", n);
		p.put("TRIM_BOX_WIDTH", "210");
		p.put("TRIM_BOX_HEIGHT", "297");
		p.put("LAYERS", "Base");
		return p;
	}

	/** A run list of 4 pages with a PDF of 4 pages assigned: the run list's URL. */
	static Object assignedRunList(String jid) throws Exception {
		// The run list is made without inputs, and a 4-page PDF is assigned afterwards, so the
		// page count (4) matches the pages assigned.
		AT_TTicket t = run("createrunlist", jid, runList("4"));
		assign(jid, 4);
		// The first output is the run list's URL, which createpdffromrunlist takes as its input.
		return t.Outputs().get(0);
	}

	static String sep(String jid) throws Exception {
		// Takes the job's first separation, so the job must already have one (for example from
		// imposed()); iterator().next() throws NoSuchElementException if there is none.
		return ((Separation) SeparationUtil.getLocalHome().findByJid(jid).iterator().next()).getId();
	}

	@Test
	public void runListOfTheGivenPagesReplacesTheOneOfTheSameName() throws Exception {
		String jid = job();
		// The same run list is made twice with the same name.
		run("createrunlist", jid, runList("4"), pdf(1));
		AT_TTicket t = run("createrunlist", jid, runList("4"), pdf(1));
		assertEquals(0, t.ExecutionStatus());
		assertEquals(".Runlist", ((BG_TURL) t.Outputs().get(0)).Extension());
		// The second run replaced the first rather than adding to it, so only one book remains,
		// with slots 1 to 4 and not eight slots.
		assertEquals(1, BookUtil.getLocalHome().findByJid(jid).size());
		HashSet folios = new HashSet();
		for (Object s : PageSlotUtil.getLocalHome().findByJid(jid))
			folios.add(((PageSlot) s).getFolio());
		assertEquals(new HashSet(Arrays.asList("1", "2", "3", "4")), folios);
	}

	@Test
	public void runListFromItsPanelWithTheLayersFieldLeftEmptyIsMadeOnTheDefaultLayer() throws Exception {
		String jid = job();
		// The editor is opened on the panel class, so the parameters that Save returns are the
		// ones the panel itself writes.
		TGF_TTicketEditor editor = new TGF_TTicketEditor(CreateRunList_TOptionsPanel.class.getName(), "createrunlist");
		Hashtable typed = runList("4");
		// Removing LAYERS acts as if the layers field had been left empty.
		typed.remove("LAYERS");
		editor.getTicket().Parameters().putAll(typed);
		assertEquals(0, run("createrunlist", jid, editor.Save().Parameters()).ExecutionStatus());
		// With no layer typed, the one layer made is named "Layer".
		assertEquals("Layer", ((ImpositionLayer) ImpositionLayerUtil.getLocalHome().findByJid(jid).iterator().next()).getLayerName());
	}

	@Test
	public void runListWithoutPageCountFails() throws Exception {
		String jid = job();
		// An empty PAGE_COUNT ends the task with status 3, and it creates no book for the job.
		assertEquals(3, run("createrunlist", jid, runList("")).ExecutionStatus());
		assertTrue(BookUtil.getLocalHome().findByJid(jid).isEmpty());
	}

	@Test
	public void runListPdfHoldsThePageAssignedToEachSlotTwoPagesAFile() throws Exception {
		String jid = job();
		Object rl = assignedRunList(jid);
		Hashtable p = new Hashtable();
		p.put("NUMBER_OF_PAGES_PER_FILE", "2");
		AT_TTicket t = run("createpdffromrunlist", jid, p, rl);
		assertEquals(0, t.ExecutionStatus());
		// 4 pages at 2 per file gives 2 output files.
		assertEquals(2, t.Outputs().size());
		for (int i = 0; i < 4; i++) {
			// Page i+1 is in file i/2, as page i%2+1 of that file. For example, i = 3 is the
			// second page of the second file, and it must place "(P4)".
			PdfReader r = new PdfReader(BGTypesNativeProxy.url2local((BG_TURL) t.Outputs().get(i / 2)));
			assertEquals(2, r.getNumberOfPages());
			// 297 mm is 841.9 points, so 842 is checked within 1 point.
			assertEquals(842, r.getPageSize(i % 2 + 1).getHeight(), 1);
			assertTrue(placed(r.getPageN(i % 2 + 1).getAsDict(PdfName.RESOURCES)).contains("(P" + (i + 1) + ")"));
		}
	}

	@Test
	public void colourMappingsLaunchTheRemapOfTheWrittenPdf() throws Exception {
		String jid = job();
		Object imp = imposed(jid);
		assign(jid, 2);
		AT_TTicket remap = new AT_TTicket();
		remap.SetTaskName("pdfcolor");
		// A pdfcolor ticket is stored under PDFCOLOR/Default before the run, so that a remap
		// ticket exists to launch from.
		new AT_TProxy("localhost").Save("PDFCOLOR/Default", remap);
		Hashtable p = new Hashtable();
		p.put("APPLY_COLOR_MAPPINGS", Boolean.TRUE);
		AT_TTicket t = run("createpdffromrunlist", jid, p, imp);
		TM_TProxy tm = new TM_TProxy("localhost");
		// The remap runs as a child task of the createpdffromrunlist task. Its ticket is read
		// through the task manager, using the first entry of "Children".
		Vector children = (Vector) tm.GetTaskInfo(t.TaskID()).get("Children");
		AT_TTicket c = tm.GetTaskTicket((String) children.get(0));
		assertEquals(t.Outputs(), c.Inputs());
		// The remap takes exactly the written PDFs as its inputs, and it keeps only the Black ink.
		assertEquals(Collections.singletonList("Black"), c.Parameters().get("KEEP_INKS"));
	}

	@Test
	public void runListPdfAddedToProofsIsApprovedRenamedAndRemoved() throws Exception {
		String jid = job();
		Hashtable p = new Hashtable();
		p.put("ADD_TO_PROOFS_VIEW", "1");
		// Adding to the proofs view gives the job one proof set, with one proof file set per page
		// of the 4-page run list, each holding one proof page.
		assertEquals(0, run("createpdffromrunlist", jid, p, assignedRunList(jid)).ExecutionStatus());
		ProofSet ps = (ProofSet) ProofSetUtil.getLocalHome().findByJid(jid).iterator().next();
		Vector ids = new Vector();
		for (Object o : ps.getTheProofFileSet()) {
			assertEquals(1, ((ProofFileSet) o).getTheProofPage().size());
			ids.add(((ProofFileSet) o).getId());
		}
		assertEquals(4, ids.size());
		ProofManagerService pm = ProofManagerServiceUtil.getHome().create();
		// Sets status 21 on all four file sets at once; checking the last id shows that the whole
		// vector was applied.
		pm.updateStatus(jid, ids, 21, null, "me");
		assertEquals(21, ProofFileSetUtil.getLocalHome().findByPrimaryKey((String) ids.get(3)).getStatus());
		pm.setProofName(jid, ps.getId(), "Proof");
		assertEquals("Proof", ProofSetUtil.getLocalHome().findByPrimaryKey(ps.getId()).getProofName());
		// Removing the proof set removes every one of its proof file sets from the job.
		pm.removeProof(jid, ps.getId());
		assertTrue(ProofFileSetUtil.getLocalHome().findByJid(jid).isEmpty());
	}

	@Test
	public void plateOfASeparationIsMadeSplitAndRemovedThenTheSeparationHidden() throws Exception {
		String jid = job();
		imposed(jid);
		String sep = sep(jid);
		// The plate made by imposed() is kept aside, so that the loop below only works on the
		// plate added next.
		String first = ((Plate) PlateUtil.getLocalHome().findByJid(jid).iterator().next()).getId();
		PlateManagerService pm = PlateManagerServiceUtil.getHome().create();
		pm.createPlatesOfSeparations(jid, Collections.singleton(sep), false);
		// The separation already had the imposed plate, so one new plate brings it to two.
		assertEquals(2, SeparationUtil.getLocalHome().findByPrimaryKey(sep).getThePlate().size());
		for (Object o : PlateUtil.getLocalHome().findByJid(jid))
			if (!((Plate) o).getId().equals(first))
				pm.splitSeparationsOfPlate(jid, ((Plate) o).getId(), Collections.singleton(sep), false);
		// Once the separation has been split off the second plate, removing only the first plate
		// leaves the job with no plates at all.
		pm.removePlates(jid, Collections.singleton(first), false, true, true);
		assertTrue(PlateUtil.getLocalHome().findByJid(jid).isEmpty());
		pm.hideSeparations(jid, Collections.singleton(sep), false);
		assertFalse(SeparationUtil.getLocalHome().findByPrimaryKey(sep).getVisible());
	}

	@Test
	public void platesOfAMissingSeparationRollBackThoseAlreadyMade() throws Exception {
		String jid = job();
		imposed(jid);
		try {
			// One separation exists and one ("missing") does not, so the call must throw
			// FastTrackException.
			PlateManagerServiceUtil.getHome().create().createPlatesOfSeparations(jid, Arrays.asList(sep(jid), "missing"), false);
			fail();
		} catch (FastTrackException e) {
		}
		// Only the plate from imposed() remains, so the plate made for the real separation was
		// undone with the failed call.
		assertEquals(1, PlateUtil.getLocalHome().findByJid(jid).size());
	}

	@Test
	public void plannedPlateIsMappedToTheRealizedOneAndUnmapped() throws Exception {
		String jid = job();
		imposed(jid);
		String realized = ((Plate) PlateUtil.getLocalHome().findByJid(jid).iterator().next()).getId();
		// Creates a second plate on the same separation, which plays the planned plate; the call
		// returns its id.
		String planned = PlateManagerServiceUtil.getHome().create().createPlateOfSeparations(jid, Collections.singleton(sep(jid)), null, null, 2);
		PlateMappingManagerService mm = PlateMappingManagerServiceUtil.getHome().create();
		mm.mapPlates(jid, realized, planned, false);
		// Mapping records the planned plate on the realized one, and unmapping sets that link back
		// to null.
		assertEquals(planned, PlateUtil.getLocalHome().findByPrimaryKey(realized).getPlannedBy().getId());
		mm.unmapPlates(jid, Collections.singleton(realized), false);
		assertNull(PlateUtil.getLocalHome().findByPrimaryKey(realized).getPlannedBy());
	}
}
