/*
 * With the services started, drives the run-script panel's combo boxes by option name. Choosing an
 * assistant fills the script-type choices, and choosing a type fills the file choices. Switching
 * to another assistant then writes that assistant's type and file into the ticket parameters.
 */
package com.dorviza.server.runscript.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;
import com.dorviza.server.Components;

import java.awt.Container;
import java.util.Hashtable;

import org.junit.Test;

import standin.services.SV_TServices;

/** The configured script assistants offer their script types and files; switching to another assistant stores a type and a file of the new one. */
public class RunScriptOptionsPanelTest
{
	/**
	 * Finds the combo box with the given option name anywhere in the panel.
	 */
	private static TGC_TComboBox combo(Container pRoot, String pOption)
	{
		return Components.find(pRoot, TGC_TComboBox.class, c -> pOption.equals(c.getOptionName()));
	}

	@Test
	public void switchingAssistantStoresItsTypeAndFile() throws Exception
	{
		SV_TServices.Start();
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(RunScriptOptionsPanel.class.getName(), "RunScript");
		// Kept as a live reference and read after the switch to see what the panel stored.
		Hashtable<?, ?> lOptions = lEditor.getTicket().Parameters();
		combo(lEditor.getPanel(), "SCRIPT_ASSISTANT").setSelectedItem("MacAssistant");
		// The first element of GetChoices holds the choice list, which is compared through its
		// string form.
		assertEquals("[APPLESCRIPT, SHELL]", combo(lEditor.getPanel(), "SCRIPT_TYPE").GetChoices()[0].toString());
		combo(lEditor.getPanel(), "SCRIPT_TYPE").setSelectedItem("SHELL");
		assertEquals("[clean.sh, zip.sh]", combo(lEditor.getPanel(), "SCRIPT_FILE").GetChoices()[0].toString());
		combo(lEditor.getPanel(), "SCRIPT_FILE").setSelectedItem("zip.sh");

		// The earlier SHELL and zip.sh choices must not carry over; the new assistant's BATCH type
		// and its file replace them.
		combo(lEditor.getPanel(), "SCRIPT_ASSISTANT").setSelectedItem("WinAssistant");
		assertEquals("BATCH", lOptions.get("SCRIPT_TYPE"));
		assertEquals("archive.bat", lOptions.get("SCRIPT_FILE"));
	}
}
