/*
 * Opens the Pilot shell on a job with one imposition and one page, waits for the job model, and
 * builds a TaskLauncherClient on the frame. The selection holds the page and an id "gone" that
 * feedback marks busy. After a rename on the server bumps the model version, selectionDirty
 * recomputes the operations. Manual approval must then be enabled.
 */
package com.dorviza.print.fasttrack.client.task;

import static org.junit.Assert.*;

import com.barco.bg.core.server.elm.job.J_TJobWrapper;
import com.barco.bg.core.server.ui.pilot2.PL_TFrame;
import com.barco.bg.core.server.ui.pilot2.PL_TShellStart;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobElement;
import com.dorviza.print.fasttrack.client.JobModel.JM_ClientMaster;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.plugins.pageview.PGV_PLPlugin;
import com.dorviza.print.fasttrack.client.task.operations.FT_ManualApprovalOperation;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.LayerUtil;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.entity.PageValueObject;
import com.dorviza.print.fasttrack.server.session.warehouse.PagelistManagerServiceUtil;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** The operations of a view in the Pilot shell on a job, as its selection changes (needs a display). */
public class TaskLauncherClientTest {

	@Test
	public void approvalFollowsTheSelectionLeftAfterPurging() throws Exception {
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("bg.server", "localhost");
		PL_TShellStart.StartContainer();
		String jid = UUID.randomUUID().toString();
		Imposition imp = ImpositionUtil.getLocalHome().create(jid, "pid", "Imp", "", 0, 0, 0, null, false);
		// The page gets a layer made inline; every other argument is zero or null.
		Page page = PageUtil.getLocalHome().create(jid, "pid", "p1", "p1", 0, 0, 0, null, null, null, 0, 0, 0, 0, 0, 0, null, null, null, null,
				LayerUtil.getLocalHome().create(jid, "pid", "Layer", 0));
		PL_TFrame[] frame = new PL_TFrame[1];
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = PL_TShellStart.Open(Collections.singletonList(PGV_PLPlugin.class.getName()), Collections.<String>emptyList());
			frame[0].SelectJob(new PL_TJobElement(new J_TJobWrapper(jid, "Job", null, null, null, null, null, null)));
		});
		try {
			JM_ClientMaster model = null;
			for (int i = 0; i < 150 && model == null; i++, Thread.sleep(200))
				model = JM_Manager.getInstance().getJobModel(jid);
			// A final copy of model for the lambda below, because model is reassigned in the loop.
			JM_ClientMaster jobModel = model;
			TaskLauncherClient client = new TaskLauncherClient(frame[0]);
			// the page and an element the model no longer holds, which is still busy
			Hashtable<String, String> feedback = new Hashtable<String, String>();
			feedback.put("gone", "ft_task.feedback.busy");
			// feedback maps an element id to a feedback key, and only "gone" is marked busy.
			model.addFeedback(feedback, this);
			// updateSelection runs on the event thread with a two-id selection resolved against
			// the job model.
			SwingUtilities.invokeAndWait(() -> client.updateSelection(client.getSelectionObserver(
					() -> new PageValueObject.Collection(new Vector<Object>(Arrays.asList(page.getId(), "gone")), jobModel))));

			// The version before the rename; the loop waits for it to change, so the model has
			// taken the update before selectionDirty runs.
			int version = model.getVersion();
			PagelistManagerServiceUtil.getHome().create().setImpositionName(jid, imp.getId(), "Renamed");
			for (int i = 0; i < 150 && model.getVersion() == version; i++)
				Thread.sleep(200);
			// Called after the update, so the operations are recomputed from the current model.
			SwingUtilities.invokeAndWait(client::selectionDirty);

			// Approve is enabled, so the busy element "gone" did not keep the operation disabled.
			assertTrue(((FT_ManualApprovalOperation) client.getOperation(TaskLauncherClient.OP_MANUAL_APPROVAL)).getActionApprove().isEnabled());
		} finally {
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}
}
