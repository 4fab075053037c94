/*
 * Builds the split pages ticket editor and drives its controls to check which rows are shown or
 * enabled. The split mode combo reveals the group size field and hides the multi-page check box.
 * That check box enables the remaining pages check box, which in turn enables the remaining name
 * field. Two helpers search the panel tree depth first and test visibility up to the panel.
 */
package com.dorviza.server.splitpages.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TNumericField;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import java.awt.Component;
import java.awt.Container;

import org.junit.Test;

/** Revealer, locker and compound OR locker of the split pages panel, driven by its option change listener. */
public class SplitPages_PanelTest
{
	private static Component find(Container pRoot, Class<?> pClass, String pOption)
	{
		for (Component lChild : pRoot.getComponents())
		{
			// pOption is compared with getOptionName of a check box, or otherwise of a template
			// text field, so an option name is only passed for those two classes; the first match
			// in depth-first order wins.
			if (pClass.isInstance(lChild) && (pOption == null || pOption.equals(lChild instanceof TGC_TCheckBox ? ((TGC_TCheckBox) lChild).getOptionName() : ((TGC_TTemplateTextField) lChild).getOptionName())))
				return lChild;
			Component lFound = lChild instanceof Container ? find((Container) lChild, pClass, pOption) : null;
			if (lFound != null)
				return lFound;
		}
		return null;
	}

	private static boolean shown(Component pComponent, Container pRoot)
	{
		// A component counts as shown only when it and every parent below pRoot are visible; pRoot
		// itself is not checked.
		for (Component c = pComponent; c != pRoot; c = c.getParent())
			if (!c.isVisible())
				return false;
		return true;
	}

	@Test
	public void modeRevealsBoxesAndCheckBoxesUnlockRows() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(SplitPages_Panel.class.getName(), "SplitPages");
		Container lPanel = lEditor.getPanel();
		// The first numeric field in the panel is taken to be the group size field.
		Component lGroupSize = find(lPanel, TGC_TNumericField.class, null);
		TGC_TCheckBox lMulti = (TGC_TCheckBox) find(lPanel, TGC_TCheckBox.class, "OUTPUT_AS_SINGLE_MULTI_PAGE_DOCUMENT");
		TGC_TCheckBox lRemaining = (TGC_TCheckBox) find(lPanel, TGC_TCheckBox.class, "OUTPUT_REMAINING_PAGES");
		Component lRemainingName = find(lPanel, TGC_TTemplateTextField.class, "NEW_REMAINING_NAME");
		// The default mode SPLIT_PAGES must leave the group size field hidden.
		assertEquals("SPLIT_PAGES", lEditor.getTicket().Parameters().get("SPLIT_MODE_FOR_LISTS"));
		assertFalse(shown(lGroupSize, lPanel));

		((TGC_TComboBox) find(lPanel, TGC_TComboBox.class, null)).setSelectedItem("SPLIT_IN_GROUPS");
		assertTrue(shown(lGroupSize, lPanel));
		assertFalse(shown(lMulti, lPanel));

		assertFalse(lRemaining.isEnabled());
		lMulti.doClick();
		assertTrue(lRemaining.isEnabled());
		assertFalse(lRemainingName.isEnabled());
		lRemaining.doClick();
		assertTrue(lRemainingName.isEnabled());
	}
}
