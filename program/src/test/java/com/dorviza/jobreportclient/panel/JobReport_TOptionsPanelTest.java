/*
 * Opens the JobReport ticket editor and checks that a new ticket defaults to the PDF output
 * format. It then switches the combo to XLSX, saves, and reopens to check that the choice is kept.
 * Finally it checks that launching with no input files starts no task.
 */
package com.dorviza.jobreportclient.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import java.awt.Container;

import com.dorviza.server.Components;

import org.junit.Test;

/** Job report: a new ticket gets the PDF format, the chosen format is saved, and without an imposition nothing is launched. */
public class JobReport_TOptionsPanelTest
{
	private static TGC_TComboBox combo(Container pRoot)
	{
		// The first combo box under pRoot is taken as the format selector.
		return Components.find(pRoot, TGC_TComboBox.class);
	}

	@Test
	public void formatDefaultsToPdfAndNeedsAnInput() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(JobReport_TOptionsPanel.class.getName(), "JobReport");
		assertEquals("PDF", lEditor.getTicket().Parameters().get("OutputFormat"));

		combo(lEditor.getPanel()).setSelectedItem("XLSX");
		assertEquals("XLSX", lEditor.Save().Parameters().get("OutputFormat"));
		lEditor.Reopen();
		assertEquals("XLSX", combo(lEditor.getPanel()).getSelectedItem());
		// An empty file array yields an empty array of task ids, not an error.
		assertEquals(0, lEditor.Launch(new BG_TFileInfo[0]).length);
	}
}
