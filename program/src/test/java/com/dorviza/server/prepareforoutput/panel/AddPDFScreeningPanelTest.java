/*
 * Checks the screening panel's two tables through a ticket editor. A single rule that adjusts only
 * the ruling is put into SCREENING_RULES and the panel is updated. The rules table must show the
 * ruling in column 1 and "--" for the angle and dot shape that the rule leaves alone. With a
 * one-rectangle CMYK PDF as launch input, a second table with four columns, the preview, lists one
 * row per ink and shows the rule's ruling on the first row.
 */
package com.dorviza.server.prepareforoutput.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.CMYKColor;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;

import com.dorviza.server.Components;

import org.junit.Test;

/** The rules table shows a rule's ruling only where the rule adjusts it, "--" elsewhere. */
public class AddPDFScreeningPanelTest
{
	/**
	 * Finds the rules list table in the panel's component tree.
	 */
	private static TGC_TListTable table(Container pRoot)
	{
		return Components.find(pRoot, TGC_TListTable.class);
	}

	/** One rule, R1, that adjusts the ruling to 150 and leaves angle and dot shape; the panel shows it. */
	private static void setRule(TGF_TTicketEditor pEditor, boolean pUseCondition)
	{
		Hashtable<String, Object> lRule = new Hashtable<String, Object>();
		lRule.put("NAME", "R1");
		// The rules test passes true and the preview test passes false; this flag is the only
		// difference between their rules.
		lRule.put("USE_CONDITION", Boolean.valueOf(pUseCondition));
		lRule.put("ADJUST_SCREEN_RULING", Boolean.TRUE);
		// The angle and dot shape still carry values although they are not adjusted, so the table
		// must decide by the adjust flags and not by whether a value is present.
		lRule.put("SCREEN_RULING", "150.0");
		lRule.put("ADJUST_SCREEN_ANGLE", Boolean.FALSE);
		lRule.put("SCREEN_ANGLE", "45.0");
		lRule.put("ADJUST_DOTSHAPE", Boolean.FALSE);
		lRule.put("DOTSHAPE", "R");
		pEditor.getTicket().Parameters().put("SCREENING_RULES", new Vector<Hashtable<String, Object>>(java.util.Arrays.asList(lRule)));
		pEditor.getPanel().update();
	}

	@Test
	public void rulesShowOnlyTheSettingsTheyAdjust() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(AddPDFScreeningPanel.class.getName(), "AddPDFScreening");
		setRule(lEditor, true);
		JTable lTable = table(lEditor.getPanel()).getTable();
		assertEquals(1, lTable.getRowCount());
		// startsWith leaves the renderer free to format 150.0 with or without decimals or a unit.
		assertTrue(((JLabel) lTable.prepareRenderer(lTable.getCellRenderer(0, 1), 0, 1)).getText().startsWith("150"));
		assertEquals("--", ((JLabel) lTable.prepareRenderer(lTable.getCellRenderer(0, 2), 0, 2)).getText());
		assertEquals("--", ((JLabel) lTable.prepareRenderer(lTable.getCellRenderer(0, 3), 0, 3)).getText());
	}

	@Test
	public void previewShowsTheRulingARuleGivesAnInk() throws Exception
	{
		File lPdf = File.createTempFile("screening", ".pdf");
		lPdf.deleteOnExit();
		Document lDocument = new Document(PageSize.A6);
		PdfWriter lWriter = PdfWriter.getInstance(lDocument, new FileOutputStream(lPdf));
		lDocument.open();
		PdfContentByte lContent = lWriter.getDirectContent();
		lContent.setColorFill(new CMYKColor(0f, 0f, 0f, 1f));
		lContent.rectangle(10, 10, 50, 50);
		lContent.fill();
		lDocument.close();

		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(AddPDFScreeningPanel.class.getName(), "AddPDFScreening");
		lEditor.setLaunchInputs(new BG_TFileInfo[] { new FS_TProxy(Finder.getHost()).GetFileInfo(FS_TProxy.Url(lPdf)) });
		setRule(lEditor, false);
		JTable lRules = table(lEditor.getPanel()).getTable();
		// The preview is told apart from the rules table by identity and by having exactly four
		// columns.
		JTable lPreview = Components.find(lEditor.getPanel(), JTable.class, t -> t != lRules && t.getColumnCount() == 4);
		// Four rows are expected from a page painted only in CMYK black.
		assertEquals(4, lPreview.getRowCount());
		assertTrue(((JLabel) lPreview.prepareRenderer(lPreview.getCellRenderer(0, 1), 0, 1)).getText().startsWith("150"));
		assertEquals("--", ((JLabel) lPreview.prepareRenderer(lPreview.getCellRenderer(0, 2), 0, 2)).getText());
	}
}
