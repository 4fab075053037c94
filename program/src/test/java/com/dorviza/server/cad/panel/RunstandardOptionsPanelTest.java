package com.dorviza.server.cad.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;
import com.dorviza.server.Components;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** The runstandard panel builds without a screen (XPath fields included); its variables table refuses a key differing only in case; open, it lists a CAD server stored meanwhile (the event broker tells it of the change under its path). */
public class RunstandardOptionsPanelTest
{
	private static Hashtable<String, Object> row(String pKey)
	{
		Hashtable<String, Object> lRow = new Hashtable<String, Object>();
		lRow.put("KEY", pKey);
		lRow.put("VALUE", "1");
		return lRow;
	}

	@Test
	public void duplicateKeyRefused() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(RunstandardOptionsPanel.class.getName(), "Runstandard");
		Hashtable lOptions = lEditor.getTicket().Parameters();
		lOptions.put("STANDARD_VARIABLES", new Vector<Hashtable<String, Object>>(java.util.Arrays.asList(row("Width"))));
		lEditor.getPanel().update();
		TGC_TListTable lTable = Components.find(lEditor.getPanel(), TGC_TListTable.class);
		final String[] lKey = { "WIDTH" };
		lTable.setEditor((pWindow, pValue) -> row(lKey[0]));
		lTable.addRow();
		assertEquals(1, ((Vector) lOptions.get("STANDARD_VARIABLES")).size());
		lKey[0] = "Height";
		lTable.addRow();
		assertEquals(2, ((Vector) lOptions.get("STANDARD_VARIABLES")).size());
	}

	@Test
	public void storedServerIsOffered() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(RunstandardOptionsPanel.class.getName(), "Runstandard");
		lEditor.getPanel().addNotify();
		TGC_TComboBox lServers = Components.find(lEditor.getPanel(), TGC_TComboBox.class);
		Finder.getConfigServer().SetAt("/Resources/CAD/Servers/cadsrv7/Type", "ArtiosCAD");
		for (int i = 0; i < 50 && !((List<?>) lServers.GetChoices()[0]).contains("cadsrv7"); i++)
			Thread.sleep(100);
		assertTrue(((List<?>) lServers.GetChoices()[0]).contains("cadsrv7"));
		// removed again, as other tests need no CAD server configured
		Finder.getConfigServer().Delete("/Resources/CAD/Servers/cadsrv7");
	}
}
