/*
 * Checks the PDF servlet over HTTP. For each test, get builds an element URL through Uri as the
 * client does, then swaps its host and servlet prefix for the URL the standin container reports,
 * so the request reaches the local server. One test expects a one-page PDF carrying both assigned
 * pages, and the other expects status 500 for an id that no imposition has.
 */
package com.dorviza.print.fasttrack.server.session.task;

import static org.junit.Assert.*;

import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.jboss.FT_TContainer;

/** The PressReady PDFServlet streaming a flat of a job over HTTP, at the URL the client builds. */
public class PDFServletTest {

	@BeforeClass
	public static void startServer() throws Exception {
		FastTrackJobsTest.startServer();
	}

	/** GET of the servlet URL that Uri builds for element id of type, sent to the port the container serves on. */
	static HttpURLConnection get(String jid, String type, String id) throws Exception {
		String url = new Uri(jid, type, id).getUrl(new CFS_TProxy("localhost"));
		// replaceFirst changes only an http URL with the /PressReady/PDFServlet/ path; any other
		// URL passes through unchanged.
		url = url.replaceFirst("^http://[^/]*/PressReady/PDFServlet/", FT_TContainer.start().getPressReadyUrl());
		// openConnection sends nothing yet; the request goes out on the first getResponseCode.
		return (HttpURLConnection) new URL(url).openConnection();
	}

	@Test
	public void flatOfAnImpositionIsStreamedWithItsPages() throws Exception {
		String jid = FastTrackJobsTest.job();
		FastTrackJobsTest.imposed(jid);
		FastTrackJobsTest.assign(jid, 2);
		Imposition imp = (Imposition) ImpositionUtil.getLocalHome().findByJid(jid).iterator().next();
		HttpURLConnection c = get(jid, "Imposition", imp.getId());
		assertEquals(200, c.getResponseCode());
		assertEquals("application/pdf", c.getContentType());
		PdfReader r = new PdfReader(c.getInputStream());
		assertEquals(1, r.getNumberOfPages());
		// Collects the placed content of the page's resources, which must hold both page labels.
		String text = FastTrackJobsTest.placed(r.getPageN(1).getAsDict(PdfName.RESOURCES));
		assertTrue(text, text.contains("(P1)") && text.contains("(P2)"));
	}

	@Test
	public void unknownFlatAnswersAServerError() throws Exception {
		String jid = FastTrackJobsTest.job();
		// No imposition of the job has this id.
		assertEquals(500, get(jid, "Imposition", "no:such:imposition").getResponseCode());
	}
}
