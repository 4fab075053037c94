package com.dorviza.enterprise.backstagebridge;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import standin.webcenter.WebCenterSite;

public class EventListenerTest
{
	/** a task's SetStage (starting approval) uploads its proof, its Finished event sets the approval state */
	@Test
	public void taskEventsSetApprovalState() throws Exception
	{
		WebCenterSite site = WebCenterSite.Start(0);
		try {
			Finder.getConfigServer().SetAt("Remote Approval Sites/Instances/WebCenter1/Website", site.GetUrl("localhost"));
			File file = File.createTempFile("proof", ".pdf");
			Files.write(file.toPath(), "%PDF-1.4".getBytes());
			AT_TTicket ticket = new AT_TTicket();
			ticket.SetTaskName("BridgeProof");
			ticket.TaskInfo().put("JobName", "Job7");
			Vector inputs = new Vector();
			inputs.add(BG_TURL.LocalToBG_TURL(file.getPath()));
			ticket.SetInputs(inputs);
			TM_TProxy.RegisterHandler("BridgeProof", (id, t) -> 0);
			Finder.getConfigServer().SetAt(TM_TProxy.sHandlersPath + "/BridgeProof", "BridgeProof");
			new EventListener().start();
			// it listens on its own thread; events sent before it waits for them would be missed
			for (int i = 0; i < 100 && !Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "backstagebridge".equals(t.getName()) && t.getState() == Thread.State.WAITING); i++)
				Thread.sleep(50);
			TM_TProxy tm = Finder.getTaskMgrServer();
			String task = tm.CreateTask(ticket, null, true);

			tm.SetStage(task, "publish.stage.startingapproval");
			assertEquals("00001_0000000002", approvalInfo(site, "Job7", "00001_0000000002"));
			tm.ReleaseTask(task);
			assertEquals("00001_0000000003", approvalInfo(site, "Job7", "00001_0000000003"));
		} finally {
			site.Stop();
		}
	}

	/** the approval info of the project's first document once it is the expected one (or after 10 s) */
	private static String approvalInfo(WebCenterSite site, String project, String expected) throws InterruptedException
	{
		String info = null;
		for (int i = 0; i < 100 && !expected.equals(info); i++) {
			Thread.sleep(100);
			info = site.GetDocuments(project) == null || site.GetDocuments(project).isEmpty() ? null : site.GetDocuments(project).get(0).iApprovalInfo;
		}
		return info;
	}
}
