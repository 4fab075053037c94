/*
 * Starts the container, registers a job whose URL is a temporary folder, writes a one-page PDF
 * with iText and pushes it through an uploader bound to a client job model. It then polls the
 * incoming-file finder until the job has an entry. Finally it checks that the file was copied into
 * the folder under its own name and that exactly one incoming file exists. The model is
 * initialised with a topic connection before the push and released at the end.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.dorviza.print.fasttrack.client.JobModel.JM_ClientMaster;
import com.dorviza.print.fasttrack.server.entity.IncomingFileUtil;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.UUID;

import javax.jms.TopicConnectionFactory;
import javax.naming.InitialContext;

import org.junit.Test;

import standin.jboss.FT_TContainer;

/** Upload: a PDF pushed into the folder of a job on this machine is copied there and becomes an incoming file of the job. */
public class FT_FileUploaderTest {

	@Test
	public void uploadedPdfBecomesAnIncomingFileOfTheJob() throws Exception {
		System.setProperty("bg.server", "localhost");
		FT_TContainer.start();
		String jid = UUID.randomUUID().toString();
		File folder = Files.createTempDirectory("job").toFile();
		Finder.getConfigServer().SetAt("JobServer/Jobs/" + jid + "/Name", "Upload");
		// The same BG URL is handed to the uploader below as the target.
		Finder.getConfigServer().SetAt("JobServer/Jobs/" + jid + "/URL", BG_TURL.LocalToBG_TURL(folder.getPath()).toString());
		File pdf = File.createTempFile("page", ".pdf");
		Document doc = new Document();
		PdfWriter.getInstance(doc, new FileOutputStream(pdf));
		doc.open();
		doc.add(new Paragraph("page 1"));
		doc.close();

		InitialContext ctx = new InitialContext();
		JM_ClientMaster model = new JM_ClientMaster(jid);
		// The model is initialised with a topic connection from the naming context before the
		// uploader uses it.
		model.initJob(ctx, ((TopicConnectionFactory) ctx.lookup("XAConnectionFactory")).createTopicConnection(), new Hashtable());
		new FT_FileUploader(null, model).pushFiles(new File[] { pdf }, BG_TURL.LocalToBG_TURL(folder.getPath()), null);

		// Polls up to 200 × 100 ms = 20 s until an incoming file exists for the job.
		for (int i = 0; i < 200 && IncomingFileUtil.getLocalHome().findByJid(jid).isEmpty(); i++)
			Thread.sleep(100);
		assertTrue(new File(folder, pdf.getName()).isFile());
		assertEquals(1, IncomingFileUtil.getLocalHome().findByJid(jid).size());
		model.releaseJob();
	}
}
