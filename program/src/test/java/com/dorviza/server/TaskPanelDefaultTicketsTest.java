/*
 * Opens each listed task panel by class name on a new ticket, with no task named. It clicks every
 * check box once, saves, reopens and compares the parameters before and after. The panels read
 * their task's default ticket or the output contexts, so opening alone already checks that they
 * cope with a new ticket.
 */
package com.dorviza.server;

import static org.junit.Assert.*;

import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import java.awt.Component;
import java.awt.Container;
import java.util.Hashtable;

import org.junit.Test;

/** Panels that read their task's default ticket or the ticket's output contexts open on a new ticket, take a click on each check box and keep their options through OK and Reopen. */
public class TaskPanelDefaultTicketsTest
{
	/**
	 * These are class names and not class literals, because the editor loads a panel from its
	 * name.
	 */
	private static final String[] sPanels = {
		"com.dorviza.server.archive.panel.AR_TArchiveOptionsPanel",
		"com.dorviza.server.cad.panel.RunLayoutOptionsPanel",
		"com.dorviza.server.cadcore.panel.ImportCADFilePanel",
		"com.dorviza.server.ordermaterial.panel.OMAT_TImportPanel",
		"com.dorviza.server.palprocessor.applyoutputmarks.ApplyOutputMarksPanel",
		"com.dorviza.server.stepandrepeattask.panel.StepAndRepeatNestedPanel",
		"com.dorviza.server.stepandrepeattask.panel.StepAndRepeatNumericPanel",
		"com.dorviza.server.stepandrepeattask.panel.StepAndRepeatTemplatePanel",
		"com.dorviza.server.webservices.panel.WebServicesOptionsPanel",
		"com.dorviza.server.globalvision.panel.GV_TBarcodeInspectionPanel" };

	/**
	 * Walks the whole component tree depth first, so that check boxes nested in sub-panels are
	 * also clicked. Each one is clicked once, which flips it away from its default value.
	 */
	private static void clickAll(Container pRoot)
	{
		for (Component lChild : pRoot.getComponents())
		{
			if (lChild instanceof TGC_TCheckBox)
				((TGC_TCheckBox) lChild).doClick();
			if (lChild instanceof Container)
				clickAll((Container) lChild);
		}
	}

	@Test
	public void panelsOpenOnANewTicketAndKeepTheirOptions() throws Exception
	{
		for (String lPanel : sPanels)
		{
			// null is passed as the task name.
			TGF_TTicketEditor lEditor = new TGF_TTicketEditor(lPanel, null);
			clickAll(lEditor.getPanel());
			Hashtable lSaved = lEditor.Save().Parameters();
			lEditor.Reopen();
			// The panel's name is the assertion message, so a failure names the panel that lost an
			// option through OK and Reopen.
			assertEquals(lPanel, lSaved, lEditor.getTicket().Parameters());
		}
	}
}
