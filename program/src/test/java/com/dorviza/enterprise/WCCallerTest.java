/*
 * Exercises WCCaller's session against a local site and, in one case, against a bare JDK
 * HttpServer. The session is a shared singleton: startSession starts it and getInstance reads it,
 * so the @After method stops it, and the site, after every test. Parts are created through
 * CreateNodeCommand, read back through PartFactory.projectFromBS, and pushed to change their
 * approval state.
 */
package com.dorviza.enterprise;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.enterprise.WCCaller.WCSession;
import com.dorviza.enterprise.product.command.CreateNodeCommand;
import com.dorviza.enterprise.product.part.BSPart;
import com.dorviza.enterprise.product.part.Part;
import com.dorviza.enterprise.product.part.PartFactory;
import com.dorviza.enterprise.product.part.WCRPart;
import com.dorviza.utl.http.H_TPoster;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import standin.webcenter.WebCenterSite;

public class WCCallerTest
{
	/**
	 * The site of the current test, or null when the test stopped it itself; stop() checks for
	 * null.
	 */
	private WebCenterSite iSite;

	@After
	public void stop()
	{
		// Also runs after tests that started no site, such as passwordNotInUrl.
		WCSession.stopSession();
		if (iSite != null)
			iSite.Stop();
	}

	/** sign in, upload a proof into a new project, list it, approve it, download it */
	@Test
	public void exchangeWithSite() throws Exception
	{
		// Start(0) with GetUrl keeps the test free of a fixed port.
		iSite = WebCenterSite.Start(0);
		iSite.AddUser("ft", "secret");
		WCSession.startSession(iSite.GetUrl("localhost"), "ft", "secret");
		assertEquals(WCSession.ACTIVE, WCSession.getInstance().getStatus());

		File file = File.createTempFile("proof", ".pdf");
		Files.write(file.toPath(), "%PDF-1.4 proof".getBytes());
		Part proof = new Part(Part.PROOFTYPE);
		proof.setName("proof.pdf");
		proof.setProject("Job1");
		proof.setWC(new WCRPart());
		proof.setBS(new BSPart());
		// This local file supplies the content; the final download in this test must return the
		// same bytes.
		proof.getBS().setURL(BG_TURL.LocalToBG_TURL(file.getPath()));
		proof.setApprovalState("uploaded");
		CreateNodeCommand create = new CreateNodeCommand();
		create.setNode(proof);
		create.execute();

		// A fresh project part read through PartFactory, not proof itself, so the assertions see
		// what the site stored.
		Part project = PartFactory.projectFromBS("Job1", null, null);
		project.updateChildren();
		assertEquals(1, project.getChildren().length);
		// The approval info recorded for the "uploaded" state; after the rejection pushed below it
		// must change to the other value.
		assertEquals("00001_0000000002", project.getChildren()[0].getAttr(Part.APPROVALINFO));

		proof.setApprovalState("Rejected");
		// push sends the changed approval state of the existing part; updateChildren must run
		// again before the change can be seen.
		proof.push();
		project.updateChildren();
		assertEquals("00001_0000000001", project.getChildren()[0].getAttr(Part.APPROVALINFO));
		// download returns local files, and the first must hold the bytes written at the start.
		assertEquals("%PDF-1.4 proof", new String(Files.readAllBytes(project.getChildren()[0].download()[0].toPath())));
	}

	/** a multipart upload with a boundary of its own (as curl -F and H_TPoster make one) adds the document */
	@Test
	public void uploadWithItsOwnBoundary() throws Exception
	{
		iSite = WebCenterSite.Start(0);
		iSite.AddUser("ft", "ft");
		Hashtable<String, String> fields = new Hashtable<String, String>();
		fields.put("login", "ft");
		fields.put("password", "ft");
		fields.put("project", "Job2");
		fields.put("createproject", "true");
		fields.put("documentname", "cover.pdf");
		// The stored name comes from the documentname field, not from the file name datafile, as
		// the cover.pdf assertion shows.
		File file = new File(Files.createTempDirectory("upload").toFile(), "datafile");
		Files.write(file.toPath(), "%PDF-1.4 cover".getBytes());
		H_TPoster poster = new H_TPoster(new URL(iSite.GetUrl("localhost") + "/UploadDocumentServlet"));
		HttpURLConnection conn = poster.Send(fields, new ArrayList<File>(Collections.singletonList(file)));
		// Failure is detected by an <error> element in the reply body.
		assertFalse(new String(poster.ReadResponse(conn)).contains("<error>"));
		assertEquals("cover.pdf", iSite.GetDocuments("Job2").get(0).iName);
		assertEquals("%PDF-1.4 cover", new String(iSite.GetDocuments("Job2").get(0).Latest().iData));
	}

	/** signing in sends the password in the form, not in the url that servers and proxies log */
	@Test
	public void passwordNotInUrl() throws Exception
	{
		// Synchronized because the handler adds on the server's threads while the test thread
		// reads the list afterwards.
		List<String> urls = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 binds any free port; a backlog of 0 takes the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
		server.createContext("/WebCenter/", exchange -> {
			urls.add(exchange.getRequestURI().toString());
			// A reply carrying only a session id is enough for the status to reach ACTIVE, as
			// asserted below.
			byte[] answer = "<session><sessionid>s1</sessionid></session>".getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			WCSession.startSession("http://localhost:" + server.getAddress().getPort() + "/WebCenter", "ft", "secret");
			assertEquals(WCSession.ACTIVE, WCSession.getInstance().getStatus());
			WCSession.stopSession();
		}
		finally {
			// stop(0) closes at once, without waiting for exchanges to finish.
			server.stop(0);
		}
		// Only the first request, the sign-in, is inspected: the user name is in the query and the
		// password must not be.
		assertTrue(urls.get(0).startsWith("/WebCenter/OpenSession.jsp?username=ft&"));
		assertFalse(urls.get(0), urls.get(0).contains("password"));
	}

	/** a site nobody answers on is reported as the project's error */
	@Test
	public void unreachableSiteReported() throws Exception
	{
		// Starting and then stopping the site gives a URL with no listener.
		iSite = WebCenterSite.Start(0);
		String url = iSite.GetUrl("localhost");
		iSite.Stop();
		iSite = null;
		WCSession.startSession(url, "ft", "secret");
		assertEquals(WCSession.FAILED, WCSession.getInstance().getStatus());
		// The failed sign-in surfaces as the project's getWC() exception instead of being thrown
		// here.
		assertNotNull(PartFactory.projectFromBS("Job1", null, null).getWC().getException());
	}
}
