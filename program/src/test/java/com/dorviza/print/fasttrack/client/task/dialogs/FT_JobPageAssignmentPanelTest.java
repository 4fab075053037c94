/*
 * Opens the job-setup tab on a fresh job id against a locally started container and drives the
 * page-assignment fields nested in its component tree. open sets the job, calls Init and then
 * Show, and waits until the fields panel shows up; find locates that panel. The saved values are
 * then read back from the job parameter manager under their Book.* keys.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import static org.junit.Assert.*;

import com.barco.bg.core.server.elm.job.J_TJobWrapper;
import com.barco.bg.core.server.ui.pilot2.PL_TShellStart;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobElement;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;

import java.awt.Component;
import java.awt.Container;
import java.util.UUID;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** The page-assignment job-setup tab opened on a job of the server: Save stores its values; a bad offset is not stored; a bad mode left in the job is reported. */
public class FT_JobPageAssignmentPanelTest {

	/**
	 * Depth-first search in which each child is tested before its own children, so the first match
	 * in component order wins; it returns null when the tree holds no such panel.
	 */
	private static FT_PageAssignmentPanel find(Container pContainer) {
		for (Component c : pContainer.getComponents()) {
			if (c instanceof FT_PageAssignmentPanel)
				return (FT_PageAssignmentPanel) c;
			FT_PageAssignmentPanel p = c instanceof Container ? find((Container) c) : null;
			if (p != null)
				return p;
		}
		return null;
	}

	/** the tab opened on job jid, once its fields are shown */
	private static FT_JobPageAssignmentPanel open(String jid) throws Exception {
		FT_JobPageAssignmentPanel tab = new FT_JobPageAssignmentPanel();
		tab.SetJob(new PL_TJobElement(new J_TJobWrapper(jid, "Job", null, null, null, null, null, null)));
		tab.Init();
		tab.Show();
		// Polls up to 200 times, 100 ms apart (about 20 s). The empty invokeAndWait lets queued
		// event-thread work run, so the panel can be added in the meantime. The tab is returned
		// even if the panel never appears.
		for (int i = 0; i < 200 && find(tab) == null; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> { });
		}
		return tab;
	}

	@BeforeClass
	public static void startServer() {
		// The server property must be set before the container starts.
		System.setProperty("bg.server", "localhost");
		PL_TShellStart.StartContainer();
	}

	@Test
	public void saveStoresTheAssignmentButNotABadOffset() throws Exception {
		String jid = UUID.randomUUID().toString();
		FT_JobPageAssignmentPanel tab = open(jid);
		FT_PageAssignmentPanel fields = find(tab);
		fields.setAssignmentRegExp("p(\\d+)");
		fields.setAssignmentOffset(4);
		// The offset field gets unparsable text after the setter has stored 4, so the checks below
		// expect 4 to survive the save.
		fields.getPageOffsetTextField().setText("four");
		// A null result from Save means that no error was reported.
		assertNull(tab.Save());
		assertEquals("p(\\d+)", LookupMgr.getJobParameterManagerLocal().getJobParameter(jid, "Book.DefaultPageAssignmentRegExp"));
		assertEquals("4", LookupMgr.getJobParameterManagerLocal().getJobParameter(jid, "Book.DefaultPageAssignmentOffset"));
	}

	@Test
	public void saveReportsAReplacementModeLeftOutOfRange() throws Exception {
		String jid = UUID.randomUUID().toString();
		// The bad mode is written before the tab opens, so it is loaded together with the job.
		LookupMgr.getJobParameterManagerLocal().setJobParameter(jid, "Replacement.Mode", "-1");
		assertNotNull(open(jid).Save());
	}
}
