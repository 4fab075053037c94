/*
 * Builds the ticket editor on the options panel, sets the first numeric field and clicks the first
 * check box, then saves and reopens the editor and checks both values again.
 */
package com.dorviza.print.fasttrack.client.task.panels;

import static org.junit.Assert.*;

import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TNumericField;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import java.awt.Component;
import java.awt.Container;

import org.junit.Test;

/** FastTrack panels: a number and a check box land in the ticket as Integer and Boolean and come back on reopen. */
public class FastTrack2PDF_TOptionsPanelTest
{
	/**
	 * Depth-first search in which a matching child is returned before its own children are
	 * searched; it returns null when nothing matches.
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

	@Test
	public void numberAndCheckBoxSurviveReopen() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(FastTrack2PDF_TOptionsPanel.class.getName(), "FastTrack2PDF");
		find(lEditor.getPanel(), TGC_TNumericField.class).setText("3");
		find(lEditor.getPanel(), TGC_TCheckBox.class).doClick();

		// The text "3" must be stored as Integer 3 under FLATS_PER_FILE.
		assertEquals(Integer.valueOf(3), lEditor.Save().Parameters().get("FLATS_PER_FILE"));
		// The fields are looked up again after Reopen instead of reusing the earlier references.
		lEditor.Reopen();
		assertEquals("3", find(lEditor.getPanel(), TGC_TNumericField.class).getText());
		assertTrue(find(lEditor.getPanel(), TGC_TCheckBox.class).isSelected());
	}
}
