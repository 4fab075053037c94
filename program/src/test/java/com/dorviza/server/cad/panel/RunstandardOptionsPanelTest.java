package com.dorviza.server.cad.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import java.awt.Component;
import java.awt.Container;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** The runstandard panel builds without a screen (XPath fields included); its variables table refuses a key differing only in case. */
public class RunstandardOptionsPanelTest
{
	private static TGC_TListTable find(Container pIn)
	{
		for (Component lChild : pIn.getComponents()) {
			TGC_TListTable lFound = lChild instanceof TGC_TListTable ? (TGC_TListTable) lChild : lChild instanceof Container ? find((Container) lChild) : null;
			if (lFound != null)
				return lFound;
		}
		return null;
	}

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
		TGC_TListTable lTable = find(lEditor.getPanel());
		final String[] lKey = { "WIDTH" };
		lTable.setEditor((pWindow, pValue) -> row(lKey[0]));
		lTable.addRow();
		assertEquals(1, ((Vector) lOptions.get("STANDARD_VARIABLES")).size());
		lKey[0] = "Height";
		lTable.addRow();
		assertEquals(2, ((Vector) lOptions.get("STANDARD_VARIABLES")).size());
	}
}
