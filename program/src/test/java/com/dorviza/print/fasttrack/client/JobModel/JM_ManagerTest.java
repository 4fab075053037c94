/*
 * Opens the Pilot shell with the page-view plugin on a fresh job and waits until JM_Manager holds
 * that job's model. It then renames the imposition through the server's page list manager and
 * polls the model until the new name appears. The test is skipped on a headless system.
 */
package com.dorviza.print.fasttrack.client.JobModel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.elm.job.J_TJobWrapper;
import com.barco.bg.core.server.ui.pilot2.PL_TFrame;
import com.barco.bg.core.server.ui.pilot2.PL_TShellStart;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobElement;
import com.dorviza.print.fasttrack.client.plugins.pageview.PGV_PLPlugin;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.PagelistManagerServiceUtil;

import java.awt.GraphicsEnvironment;
import java.util.Collections;
import java.util.UUID;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** A view shown in the Pilot shell on a job: a rename on the server reaches the job model over the update topic (needs a display). */
public class JM_ManagerTest {

	@Test
	public void renameOnTheServerReachesTheModelOfTheShownJob() throws Exception {
		// Assume turns a headless run into a skipped test, not a failed one.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("bg.server", "localhost");
		PL_TShellStart.StartContainer();
		String jid = UUID.randomUUID().toString();
		Imposition imp = ImpositionUtil.getLocalHome().create(jid, "pid", "Imp", "", 0, 0, 0, null, false);
		PL_TFrame[] frame = new PL_TFrame[1];
		// Frame creation and job selection run on the event thread, and invokeAndWait returns only
		// after both.
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = PL_TShellStart.Open(Collections.singletonList(PGV_PLPlugin.class.getName()), Collections.<String>emptyList());
			frame[0].SelectJob(new PL_TJobElement(new J_TJobWrapper(jid, "Job", null, null, null, null, null, null)));
		});
		try {
			JM_ClientMaster model = null;
			// Up to 150 tries 200 ms apart, about 30 s, for the model to appear; the sleep in the
			// update clause also runs after the last try.
			for (int i = 0; i < 150 && model == null; i++, Thread.sleep(200))
				model = JM_Manager.getInstance().getJobModel(jid);
			PagelistManagerServiceUtil.getHome().create().setImpositionName(jid, imp.getId(), "Renamed");
			String name = null;
			// The same 150 by 200 ms budget for the rename to reach the model.
			for (int i = 0; i < 150 && !"Renamed".equals(name); i++, Thread.sleep(200)) {
				model.lockRead();
				try {
					// The read lock is taken and released on each try, never held across the
					// sleep.
					name = ((Imposition) model.getElement(imp.getId(), "Imposition")).getImpositionName();
				} finally {
					model.unlockRead();
				}
			}
			assertEquals("Renamed", name);
		} finally {
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}
}
