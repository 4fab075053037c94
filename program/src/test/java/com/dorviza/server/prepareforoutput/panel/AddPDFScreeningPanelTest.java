package com.dorviza.server.prepareforoutput.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import java.awt.Container;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;

import com.dorviza.server.Components;

import org.junit.Test;

/** The rules table shows a rule's ruling only where the rule adjusts it, "--" elsewhere. */
public class AddPDFScreeningPanelTest
{
	private static TGC_TListTable table(Container pRoot)
	{
		return Components.find(pRoot, TGC_TListTable.class);
	}

	@Test
	public void rulesShowOnlyTheSettingsTheyAdjust() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(AddPDFScreeningPanel.class.getName(), "AddPDFScreening");
		Hashtable<String, Object> lRule = new Hashtable<String, Object>();
		lRule.put("NAME", "R1");
		lRule.put("USE_CONDITION", Boolean.TRUE);
		lRule.put("ADJUST_SCREEN_RULING", Boolean.TRUE);
		lRule.put("SCREEN_RULING", "150.0");
		lRule.put("ADJUST_SCREEN_ANGLE", Boolean.FALSE);
		lRule.put("SCREEN_ANGLE", "45.0");
		lRule.put("ADJUST_DOTSHAPE", Boolean.FALSE);
		lRule.put("DOTSHAPE", "R");
		lEditor.getTicket().Parameters().put("SCREENING_RULES", new Vector<Hashtable<String, Object>>(java.util.Arrays.asList(lRule)));
		lEditor.getPanel().update();
		JTable lTable = table(lEditor.getPanel()).getTable();
		assertEquals(1, lTable.getRowCount());
		assertTrue(((JLabel) lTable.prepareRenderer(lTable.getCellRenderer(0, 1), 0, 1)).getText().startsWith("150"));
		assertEquals("--", ((JLabel) lTable.prepareRenderer(lTable.getCellRenderer(0, 2), 0, 2)).getText());
		assertEquals("--", ((JLabel) lTable.prepareRenderer(lTable.getCellRenderer(0, 3), 0, 3)).getText());
	}
}
