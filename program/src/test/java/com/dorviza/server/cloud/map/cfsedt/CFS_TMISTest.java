package com.dorviza.server.cloud.map.cfsedt;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextField;

import org.junit.Test;

/** Config editor: an empty MIS name is refused; a saved name is what the editor shows when opened again. */
public class CFS_TMISTest
{
	private static JTextField name(CFS_TMIS pEditor)
	{
		Container lPanel = pEditor.GetConfigPanel();
		pEditor.RecallConfigPanel(pEditor.GetConfigPanel());
		for (Component lChild : lPanel.getComponents())
			if (lChild instanceof JTextField)
				return (JTextField) lChild;
		return null;
	}

	@Test
	public void refusesEmptyNameAndReopensWithSaved() throws Exception
	{
		CFS_TMIS lEditor = new CFS_TMIS();
		name(lEditor).setText("  ");
		assertNotNull(lEditor.Consolidate());
		name(lEditor).setText("SAPMIS");
		assertNull(lEditor.Consolidate());
		assertEquals("SAPMIS", name(new CFS_TMIS()).getText());
	}
}
