/*
 * Builds an A6 PDF with the PDF library, painting one rectangle in CMYK black and one in a spot
 * color, and hands it to a gravure-export ticket editor as its launch input. The options model is
 * reached through the ink-selection combo box. The inks the model reads from the file are then
 * checked for name, book registration and selected count. After a panel update, the spot ink's
 * active state is checked as well. The services are started before anything else.
 */
package com.dorviza.server.palprocessor.exportgravure;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.CMYKColor;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfSpotColor;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.SpotColor;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import standin.services.SV_TServices;

/** The inks of the input PDF: process and spot inks with their book registration, "All" selects every ink read, and the inks painted outside any layer are active. */
public class PALExportGravureOptionsModelTest
{
	/**
	 * Searches the component tree depth first for the combo box whose option name is
	 * EGR_InkSelection, and returns null when there is none.
	 */
	private static TGC_TComboBox inkSelection(Container pRoot)
	{
		for (Component lChild : pRoot.getComponents())
		{
			TGC_TComboBox lFound = lChild instanceof TGC_TComboBox && "EGR_InkSelection".equals(((TGC_TComboBox) lChild).getOptionName()) ? (TGC_TComboBox) lChild
				: lChild instanceof Container ? inkSelection((Container) lChild) : null;
			if (lFound != null)
				return lFound;
		}
		return null;
	}

	@Test
	public void inksOfTheInputDocument() throws Exception
	{
		SV_TServices.Start();
		File lPdf = File.createTempFile("egr", ".pdf");
		lPdf.deleteOnExit();
		// Two rectangles are filled directly on the page content: CMYK black, then a spot color
		// with a CMYK alternate.
		Document lDocument = new Document(PageSize.A6);
		PdfWriter lWriter = PdfWriter.getInstance(lDocument, new FileOutputStream(lPdf));
		lDocument.open();
		PdfContentByte lContent = lWriter.getDirectContent();
		lContent.setColorFill(new CMYKColor(0f, 0f, 0f, 1f));
		lContent.rectangle(10, 10, 50, 50);
		lContent.fill();
		lContent.setColorFill(new SpotColor(new PdfSpotColor("PANTONE 185 C", 1f, new CMYKColor(0f, 0.91f, 0.76f, 0f)), 1f));
		lContent.rectangle(70, 10, 50, 50);
		lContent.fill();
		lDocument.close();

		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(PALExportGravureOptionsPanel.class.getName(), "PALExportGravure");
		// The PDF is passed as file-server info, fetched from the host that the Finder reports.
		lEditor.setLaunchInputs(new BG_TFileInfo[] { new FS_TProxy(Finder.getHost()).GetFileInfo(FS_TProxy.Url(lPdf)) });
		PALExportGravureOptionsModel lModel = (PALExportGravureOptionsModel) inkSelection(lEditor.getPanel()).getOptionsModel();
		// The ink rows are read once, before the update, so the later ActiveState check expects
		// the panel to change these same maps in place.
		Vector<Hashtable<String, Object>> lInks = lModel.getInksFromFile(true);

		// painting in CMYK uses the four process inks
		assertEquals(5, lInks.size());
		// Black is expected fourth, after the other process inks, and registered; the spot ink
		// comes last and is not registered.
		assertEquals("Black", lModel.getInksDictionary().get(lInks.get(3), "INK_NAME"));
		assertEquals(Boolean.TRUE, lInks.get(3).get("Registered"));
		assertEquals("PANTONE 185 C", lModel.getInksDictionary().get(lInks.get(4), "INK_NAME"));
		assertEquals(Boolean.FALSE, lInks.get(4).get("Registered"));
		// All five inks read from the file count as selected.
		assertEquals(5, lModel.getNrOfSelectedInks());
		// the printing info puts an ink painted outside any layer in no processing step: the inks panel shows it active
		lEditor.getPanel().update();
		assertEquals(Boolean.TRUE, lInks.get(4).get("ActiveState"));
	}
}
