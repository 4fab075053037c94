/*
 * Builds the QA task panel in a ticket editor, collects all its components once, and drives the
 * first combo box found as the operation mode. Mode 2 must be stored as COMPAREMODE and must make
 * the XPath Builder button visible. Mode 10 must give one of the labels collected earlier the text
 * "Reports Folder:".
 */
package com.dorviza.server.qatask.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

import org.junit.Test;

/** The operation mode stored in the ticket chooses which settings the panel shows. */
public class QA_TTaskPanelTest
{
	/**
	 * Adds every descendant of the root to the given list, depth first, and returns that list.
	 */
	private static List<Component> all(Container pRoot, List<Component> pFound)
	{
		for (Component lChild : pRoot.getComponents())
		{
			pFound.add(lChild);
			if (lChild instanceof Container)
				all((Container) lChild, pFound);
		}
		return pFound;
	}

	/**
	 * A component counts as shown only if it and each ancestor below the root are visible; the
	 * root itself is not checked. The component must lie under pRoot, or the walk reaches null and
	 * throws.
	 */
	private static boolean shown(Component pComponent, Container pRoot)
	{
		for (Component c = pComponent; c != pRoot; c = c.getParent())
			if (!c.isVisible())
				return false;
		return true;
	}

	@Test
	public void xmlCompareShowsTheXPathBuilderAndReportModeRenamesTheFolder() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(QA_TTaskPanel.class.getName(), "QA_TTask");
		Container lPanel = lEditor.getPanel();
		TGC_TComboBox lMode = null;
		Component lBuilder = null;
		List<JLabel> lLabels = new ArrayList<JLabel>();
		for (Component c : all(lPanel, new ArrayList<Component>()))
		{
			// Only the first combo box in tree order is taken as the mode selector.
			if (lMode == null && c instanceof TGC_TComboBox)
				lMode = (TGC_TComboBox) c;
			if (c instanceof AbstractButton && "XPath Builder...".equals(((AbstractButton) c).getText()))
				lBuilder = c;
			if (c instanceof JLabel)
				lLabels.add((JLabel) c);
		}
		assertFalse(shown(lBuilder, lPanel));
		lMode.setSelectedItem(Short.valueOf((short) 2));
		assertEquals(Short.valueOf((short) 2), lEditor.getTicket().Parameters().get("COMPAREMODE"));
		assertTrue(shown(lBuilder, lPanel));
		// The labels were collected before the switch, so the check expects an existing label to
		// be renamed rather than a new one added.
		lMode.setSelectedItem(Short.valueOf((short) 10));
		boolean lReports = false;
		for (JLabel l : lLabels)
			lReports |= "Reports Folder:".equals(l.getText());
		assertTrue(lReports);
	}
}
