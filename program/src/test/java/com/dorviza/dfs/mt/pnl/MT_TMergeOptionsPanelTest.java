package com.dorviza.dfs.mt.pnl;

import static org.junit.Assert.*;

import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;
import com.dorviza.server.Components;

import java.awt.Container;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;

/** Merge options: a new ticket gets the panel's defaults, the merge queues come from the queue setup and the chosen one is stored. */
public class MT_TMergeOptionsPanelTest
{
	/** The smart combo bound to option pOption in pRoot or below. */
	public static TGC_TSmartCombo combo(Container pRoot, String pOption)
	{
		return Components.find(pRoot, TGC_TSmartCombo.class, c -> pOption.equals(c.getOptionName()));
	}

	@Test
	public void defaultsAndMergeQueue() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(MT_TMergeOptionsPanel.class.getName(), "PlateMerger");
		TGC_TSmartCombo lQueues = combo(lEditor.getPanel(), "MQName");
		assertEquals(Arrays.asList("Flexo plates", "Offset plates"), lQueues.getCombo().GetChoices()[0]);
		lQueues.getCombo().setSelectedItem("Offset plates");

		Hashtable lSaved = lEditor.Save().Parameters();
		assertEquals("Offset plates", lSaved.get("MQName"));
		assertEquals("1", lSaved.get("GroupRotation"));
		assertEquals("Standard", lSaved.get("ImagingTechnology"));
	}
}
