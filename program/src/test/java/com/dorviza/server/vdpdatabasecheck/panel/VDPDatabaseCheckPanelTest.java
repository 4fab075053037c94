package com.dorviza.server.vdpdatabasecheck.panel;

import static org.junit.Assert.*;
import static com.dorviza.dfs.mt.pnl.MT_TMergeOptionsPanelTest.combo;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import org.junit.Test;

/** Field names from a header file: choosing it unlocks the header file row, and a launch without a header file is refused. */
public class VDPDatabaseCheckPanelTest
{
	@Test
	public void headerFileIsRequiredWhenUsed() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(VDPDatabaseCheckPanel.class.getName(), "VDPDatabaseCheck");
		assertEquals("auto", lEditor.getTicket().Parameters().get("Separator"));
		lEditor.getTicket().Parameters().put("TemplateFile", "/data/template.pdf");
		combo(lEditor.getPanel(), "UseHeaderFile").getCombo().setSelectedItem("TRUE");

		try
		{
			lEditor.Launch(new BG_TFileInfo[0]);
			fail("launched without a header file");
		}
		catch (TGFS_ELaunchException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("HeaderEmpty"));
		}
	}
}
