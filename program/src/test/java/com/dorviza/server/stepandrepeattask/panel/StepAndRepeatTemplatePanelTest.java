/*
 * Starts the services, writes a one-page 600 by 400 PDF with a trim box and saves it as the
 * template of the default ticket. It then saves the template panel's editor and reads the box
 * values from its parameters. A second test saves a default ticket without a template and expects
 * the media width to be an empty string.
 */
package com.dorviza.server.stepandrepeattask.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ticket.AT_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;

import standin.services.SV_TServices;

/** The template's media and trim boxes come from the PDF engine service into the ticket. */
public class StepAndRepeatTemplatePanelTest
{
	@Test
	public void boxesOfTemplateLandInTicket() throws Exception
	{
		SV_TServices.Start();
		File lPdf = File.createTempFile("template", ".pdf");
		lPdf.deleteOnExit();
		Document lDocument = new Document(new Rectangle(600, 400));
		// The trim box runs from 10,20 to 590,380, so its height is 380 - 20 = 360 and its bottom
		// offset is 20, the values asserted below; the media box is the whole page, 600 wide.
		PdfWriter.getInstance(lDocument, new FileOutputStream(lPdf)).setBoxSize("trim", new Rectangle(10, 20, 590, 380));
		lDocument.open();
		lDocument.add(new Paragraph("die"));
		lDocument.close();

		AT_TTicket lDefault = new AT_TTicket();
		Vector<Hashtable<String, Object>> lGrids = new Vector<Hashtable<String, Object>>();
		lGrids.add(new Hashtable<String, Object>());
		lDefault.Parameters().put("Grids", lGrids);
		// The template is stored as the string of the file's URL built by FS_TProxy.Url.
		lDefault.Parameters().put("Template", FS_TProxy.Url(lPdf).toString());
		new AT_TProxy(Finder.getHost()).Save("StepAndRepeatTemplate/Default", lDefault);

		// Saving the editor yields the ticket whose parameters carry the box values.
		Map lOptions = new TGF_TTicketEditor(StepAndRepeatTemplatePanel.class.getName(), "StepAndRepeatTemplate").Save().Parameters();
		// The doubles are compared within 0.01.
		assertEquals(600.0, (Double) lOptions.get("MediaBoxWidth"), 0.01);
		assertEquals(360.0, (Double) lOptions.get("TrimBoxHeight"), 0.01);
		assertEquals(20.0, (Double) lOptions.get("TrimOffsetY"), 0.01);
	}

	/** A new template ticket has no template chosen yet: the panel opens on it and leaves the media box unset. */
	@Test
	public void opensWithoutTemplate() throws Exception
	{
		AT_TTicket lDefault = new AT_TTicket();
		Vector<Hashtable<String, Object>> lGrids = new Vector<Hashtable<String, Object>>();
		lGrids.add(new Hashtable<String, Object>());
		lDefault.Parameters().put("Grids", lGrids);
		// Only the grid list is set here, so this default ticket has no Template entry.
		new AT_TProxy(Finder.getHost()).Save("StepAndRepeatTemplate/Default", lDefault);

		Map lOptions = new TGF_TTicketEditor(StepAndRepeatTemplatePanel.class.getName(), "StepAndRepeatTemplate").Save().Parameters();
		assertEquals("", lOptions.get("MediaBoxWidth"));
	}
}
