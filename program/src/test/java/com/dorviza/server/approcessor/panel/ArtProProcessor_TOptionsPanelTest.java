/*
 * Builds ArtPro processor ticket editors on a temporary custom share that holds one action list
 * file, then selects that list in the file selector combo. The tests check what the panel shows
 * and what Save writes into the ticket's Values table, keyed by activity ID and then by preference
 * key. The helper chosen writes the file and sets the share property before the editor is
 * constructed. find locates controls by a depth-first walk of the component tree.
 */
package com.dorviza.server.approcessor.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.ui.tgc.TGC_TCustomSettingFileSelector;
import com.barco.bg.core.server.ui.tgc.TGC_TTextField;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;

/** Choosing an action list builds its public parameters with the simple panel builder; an edited value lands in the ticket. */
public class ArtProProcessor_TOptionsPanelTest
{
	/**
	 * Checks each child before descending into it and returns the first instance of pClass, or
	 * null when nothing in the tree matches, so the tests rely on the wanted control being the
	 * first of its class.
	 */
	private static <T> T find(Container pRoot, Class<T> pClass)
	{
		for (Component lChild : pRoot.getComponents())
		{
			Object lFound = pClass.isInstance(lChild) ? lChild : lChild instanceof Container ? find((Container) lChild, pClass) : null;
			if (lFound != null)
				return pClass.cast(lFound);
		}
		return null;
	}

	/** The task's editor with the action list pName chosen: one activity, A1, holding pPreferences, in a new custom share. */
	private static TGF_TTicketEditor chosen(String pName, String pPreferences) throws Exception
	{
		// Each call gets a fresh temporary directory, so one test's action list never shows up in
		// the other's share.
		File lShare = Files.createTempDirectory("custom").toFile();
		File lLists = new File(lShare, "dat/ArtPro Action Lists");
		lLists.mkdirs();
		// The file name is the list name plus .aal. The preference markup is inserted unescaped
		// inside the activity element, so callers must pass well-formed XML.
		Files.write(new File(lLists, pName + ".aal").toPath(), ("<aws.actionlist><aws.activity UniqueID=\"A1\" Name=\"" + pName + "\">"
			+ pPreferences + "</aws.activity></aws.actionlist>").getBytes("UTF-8"));
		// This is set before the editor is built so the selector reads its lists from this share.
		// The property stays set after the test returns.
		System.setProperty("bg.share.bg_data_custom", lShare.getPath());

		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(ArtProProcessor_TOptionsPanel.class.getName(), "ARTPROPROCESSORTASK");
		// Selecting the list by name is what builds its public parameters. A missing selector
		// fails here with a NullPointerException.
		find(lEditor.getPanel(), TGC_TCustomSettingFileSelector.class).getCombo().setSelectedItem(pName);
		return lEditor;
	}

	@Test
	public void actionListParametersLandInTicket() throws Exception
	{
		TGF_TTicketEditor lEditor = chosen("Trim", "<Preference Key=\"Mark\" Name=\"Mark\" Type=\"String\" Public=\"True\">crop</Preference>");
		TGC_TTextField lMark = find(lEditor.getPanel(), TGC_TTextField.class);
		// The field starts with the preference's text content as its value.
		assertEquals("crop", lMark.getText());
		lMark.setText("bleed");

		// Save returns the ticket, and Values maps activity ID A1 to a table keyed by preference
		// key, so the edited text appears under Mark.
		Hashtable lValues = (Hashtable) lEditor.Save().Parameters().get("Values");
		assertEquals("bleed", ((Hashtable) lValues.get("A1")).get("Mark"));
	}

	@Test
	public void listItemValueFromValueElementLandsInTicket() throws Exception
	{
		TGF_TTicketEditor lEditor = chosen("Marks", "<Preference Key=\"Marks\" Name=\"Marks\" Type=\"List\" Public=\"True\">"
			+ "<Preference Key=\"Item\" Name=\"Item\" Type=\"String\"><Value>crop</Value></Preference></Preference>");

		Hashtable lValues = (Hashtable) lEditor.Save().Parameters().get("Values");
		// A List preference whose item value sits in a Value element is saved as a collection.
		// String.valueOf prints a one-element list as [crop].
		assertEquals("[crop]", String.valueOf(((Hashtable) lValues.get("A1")).get("Marks")));
	}
}
