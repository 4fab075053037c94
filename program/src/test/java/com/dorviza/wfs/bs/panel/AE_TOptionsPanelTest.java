package com.dorviza.wfs.bs.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import java.awt.Component;
import java.awt.Container;

import org.junit.Test;

/** WFS panels: a new ticket bundles its inputs, the MIS job id typed is saved, and no workflow means no launch. */
public class AE_TOptionsPanelTest
{
	private static TGC_TTemplateTextField field(Container pRoot, String pOption)
	{
		for (Component lChild : pRoot.getComponents())
		{
			if (lChild instanceof TGC_TTemplateTextField && pOption.equals(((TGC_TTemplateTextField) lChild).getOptionName()))
				return (TGC_TTemplateTextField) lChild;
			TGC_TTemplateTextField lFound = lChild instanceof Container ? field((Container) lChild, pOption) : null;
			if (lFound != null)
				return lFound;
		}
		return null;
	}

	@Test
	public void jobIdSavedAndWorkflowRequired() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(AE_TOptionsPanel.class.getName(), "WFS_AE");
		assertEquals(Boolean.TRUE, lEditor.getTicket().Parameters().get("Bundle"));
		field(lEditor.getPanel(), "Submit_MISJobID").setText("MIS-42");
		assertEquals("MIS-42", lEditor.Save().Parameters().get("Submit_MISJobID"));
		try
		{
			lEditor.Launch(new BG_TFileInfo[0]);
			fail("launched without a workflow");
		}
		catch (TGFS_ELaunchException expected)
		{
		}
	}
}
