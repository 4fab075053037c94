package com.dorviza.dfs.pt.pnl;

import static org.junit.Assert.*;

import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextField;

import org.junit.Test;

/** The plate merger workflow: with none chosen the default workflow is named, in red while the ticket server has no such ticket. */
public class PT_TPatchOptionsPanelTest
{
	private static JTextField readOnly(Container pRoot)
	{
		for (Component lChild : pRoot.getComponents())
		{
			JTextField lFound = lChild instanceof JTextField && !((JTextField) lChild).isEditable() ? (JTextField) lChild
				: lChild instanceof Container ? readOnly((Container) lChild) : null;
			if (lFound != null)
				return lFound;
		}
		return null;
	}

	@Test
	public void missingWorkflowShownInRed() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(PT_TPatchOptionsPanel.class.getName(), "PlatePatcher");
		JTextField lWorkflow = readOnly(lEditor.getPanel());
		assertEquals("Default", lWorkflow.getText());
		assertEquals(Color.RED, lWorkflow.getForeground());
	}
}
