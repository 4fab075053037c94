/*
 * Sets up job PV1, named Job9, and a project-space template "<job/>-Proofs" in the config server,
 * then creates one proof in project Job9-Proofs on a local site. It then opens ProductView on that
 * job through a minimal frame context. The view must resolve the template with the job's name and
 * list exactly one row.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.monitor.application.table.TM_IEventConsumer;
import com.barco.bg.core.server.ui.pilot2.PL_IFrameContext;
import com.barco.bg.core.server.ui.pilot2.eb.PL_IHandler;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.pilot2.jobs.PL_TJobElement;
import com.dorviza.enterprise.WCCaller.WCSession;
import com.dorviza.enterprise.product.command.CreateNodeCommand;
import com.dorviza.enterprise.product.part.BSPart;
import com.dorviza.enterprise.product.part.Part;
import com.dorviza.enterprise.product.part.WCRPart;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import standin.webcenter.WebCenterSite;

public class ProductViewTest
{
	/** the configured project template is resolved with the selected job's smart names and its documents listed */
	@Test
	public void configuredProjectListed() throws Exception
	{
		WebCenterSite site = WebCenterSite.Start(0);
		try {
			Finder.getConfigServer().SetAt("JobServer/Jobs/PV1/Name", "Job9");
			Finder.getConfigServer().SetAt(ProductConfigPanel.CFS_PATH + "RepositoryUrl", site.GetUrl("localhost"));
			Finder.getConfigServer().SetAt(ProductConfigPanel.CFS_PATH + "ProjectSpace", "<job/>-Proofs");
			WCSession.startSession(site.GetUrl("localhost"), "ft", "ft");
			Part doc = new Part(Part.PROOFTYPE);
			doc.setName("a.pdf");
			doc.setProject("Job9-Proofs");
			doc.setWC(new WCRPart());
			doc.setBS(new BSPart());
			File file = File.createTempFile("doc", ".pdf");
			Files.write(file.toPath(), "%PDF-1.4".getBytes());
			doc.getBS().setURL(BG_TURL.LocalToBG_TURL(file.getPath()));
			CreateNodeCommand create = new CreateNodeCommand();
			create.setNode(doc);
			create.execute();

			PL_TJobElement job = new PL_TJobElement(Finder.getJobServer().GetJob("PV1"));
			ProductView view = new ProductView();
			// Only GetJob carries data: listeners are ignored and both providers return null, so
			// this path must work without them.
			view.init(new PL_IFrameContext() {
				public void AddListener(PL_IHandler h) {}
				public void RemoveListener(PL_IHandler h) {}
				public Object GetJob() { return job; }
				public PL_TProxyProvider GetProxyProvider() { return null; }
				public TM_IEventConsumer GetTaskMonitorEventConsumer() { return null; }
			});
			// The order is panel, then resolve, then loadNoView, and the row count is read only
			// after all three.
			view.getPanel();
			view.resolve();
			view.loadNoView();
			assertEquals(1, view.getModel().getRowCount());
		} finally {
			// The shared session is stopped before the site whatever the outcome.
			WCSession.stopSession();
			site.Stop();
		}
	}
}
