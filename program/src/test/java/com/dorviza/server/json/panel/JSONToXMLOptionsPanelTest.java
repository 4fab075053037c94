/*
 * Opens the JSON to XML options panel in a ticket editor and checks that Launch is refused while
 * the root element is blank. It then fills the fields, ticks the check box, saves, reopens and
 * launches. Finally it reads the launched task's ticket back from the task manager. all collects
 * every component of a class depth-first, and field and box pick from that list.
 */
package com.dorviza.server.json.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Text fields and a check box land in the ticket, reopen shows them, OKToLaunch refuses a blank root element. */
public class JSONToXMLOptionsPanelTest
{
	/**
	 * Adds each match to pFound and still descends into it, so nested instances are kept too. It
	 * returns the same list it was given.
	 */
	private static <T> List<T> all(Container pRoot, Class<T> pClass, List<T> pFound)
	{
		for (Component lChild : pRoot.getComponents())
		{
			if (pClass.isInstance(lChild))
				pFound.add(pClass.cast(lChild));
			if (lChild instanceof Container)
				all((Container) lChild, pClass, pFound);
		}
		return pFound;
	}

	/**
	 * Matches on option name and returns null if none matches, so a missing option fails with a
	 * NullPointerException at the caller.
	 */
	private static TGC_TTemplateTextField field(Container pPanel, String pOption)
	{
		for (TGC_TTemplateTextField lField : all(pPanel, TGC_TTemplateTextField.class, new ArrayList<TGC_TTemplateTextField>()))
			if (lField.getOptionName().equals(pOption))
				return lField;
		return null;
	}

	private static TGC_TCheckBox box(Container pPanel)
	{
		// Takes the first check box found, and throws IndexOutOfBoundsException if the panel has
		// none.
		return all(pPanel, TGC_TCheckBox.class, new ArrayList<TGC_TCheckBox>()).get(0);
	}

	@Test
	public void refusesBlankRootThenLaunchesSavedOptions() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(JSONToXMLOptionsPanel.class.getName(), "JSONToXML");
		try
		{
			// An empty input array is enough here, because the refusal comes from the options.
			lEditor.Launch(new BG_TFileInfo[0]);
			fail("a blank root element was launched");
		}
		catch (TGFS_ELaunchException expected)
		{
		}
		field(lEditor.getPanel(), JSONToXMLOptionsPanel.ROOT_ELEMENT).setText("root");
		field(lEditor.getPanel(), JSONToXMLOptionsPanel.ARRAY_ELEMENT).setText("item");
		// One click on the unticked box selects it, so Save records TRUE.
		box(lEditor.getPanel()).doClick();
		assertEquals(Boolean.TRUE, lEditor.Save().Parameters().get(JSONToXMLOptionsPanel.ESCAPE_RESERVED_CHARACTERS));

		// Reopen rebuilds the panel from the saved ticket, so the fields must be looked up again.
		lEditor.Reopen();
		assertEquals("item", field(lEditor.getPanel(), JSONToXMLOptionsPanel.ARRAY_ELEMENT).getText());
		assertTrue(box(lEditor.getPanel()).isSelected());
		String[] lTasks = lEditor.Launch(new BG_TFileInfo[0]);
		// Launch returns task IDs. The first ID fetches the stored ticket, showing that the root
		// element reached the launched task.
		AT_TTicket lLaunched = new TM_TProxy(Finder.getHost()).GetTaskTicket(lTasks[0]);
		assertEquals("root", lLaunched.Parameters().get(JSONToXMLOptionsPanel.ROOT_ELEMENT));
	}
}
