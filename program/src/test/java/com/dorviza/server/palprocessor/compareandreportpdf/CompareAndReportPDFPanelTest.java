package com.dorviza.server.palprocessor.compareandreportpdf;

import static org.junit.Assert.*;

import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import java.awt.Container;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;

import com.dorviza.server.Components;

import org.junit.Test;

/** A separation without a reference ink is shown as not compared. */
public class CompareAndReportPDFPanelTest
{
	private static TGC_TListTable table(Container pRoot)
	{
		return Components.find(pRoot, TGC_TListTable.class);
	}

	private static Hashtable<String, Object> row(String pSource, String pReference)
	{
		Hashtable<String, Object> lRow = new Hashtable<String, Object>();
		lRow.put("Source", pSource);
		lRow.put("Reference", pReference);
		return lRow;
	}

	@Test
	public void emptyReferenceMeansDontCompare() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(CompareAndReportPDFPanel.class.getName(), "CompareAndReportPDF");
		lEditor.getTicket().Parameters().put("CARP_Separations", new Vector<Hashtable<String, Object>>(Arrays.asList(row("Magenta", ""), row("Cyan", "Blue"))));
		lEditor.getPanel().update();
		TGC_TListTable lList = table(lEditor.getPanel());
		JTable lTable = lList.getTable();
		assertEquals("Magenta", ((JLabel) lTable.prepareRenderer(lTable.getCellRenderer(0, 0), 0, 0)).getText());
		assertEquals(Msg.getString("CompareAndReportPDF.panel.Reference.DontCompare"), ((JLabel) lTable.prepareRenderer(lTable.getCellRenderer(0, 1), 0, 1)).getText());
		assertEquals("Blue", ((JLabel) lTable.prepareRenderer(lTable.getCellRenderer(1, 1), 1, 1)).getText());
	}
}
