/*
 * Opens the action-list processor panel in a ticket editor with the services started, then types
 * an action-list name into its edit field. A name the service knows must put its description at
 * the end of the info text area and write its parameters' defaults into the ticket under
 * ActionListParameters. An unknown name must put the localized does-not-exist reason on a label's
 * tooltip.
 */
package com.dorviza.server.palprocessor.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;
import com.dorviza.server.Components;

import java.util.Map;

import javax.swing.JLabel;

import org.junit.Test;

import standin.services.SV_TServices;

/** An action list the PDF engine service ships: naming it shows its description and puts its parameters' defaults in the ticket. */
public class PALProcessorPanelTest
{
	@Test
	public void actionListShowsDescriptionAndParameters() throws Exception
	{
		SV_TServices.Start();
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(PALProcessorPanel.class.getName(), "PALProcessor");
		// Setting the text is enough to trigger the lookup; no update or save call follows.
		Components.find(lEditor.getPanel(), ActionListEditField.class).setText("Add Slug Line");

		assertTrue(Components.find(lEditor.getPanel(), BG_TInfoTextArea.class).getText().endsWith("Writes a slug line with the file name below the trim box of every page."));
		// The defaults are held as strings, so the distance is compared as "8.5" and not as a
		// number.
		Map<?, ?> lParameters = (Map<?, ?>) lEditor.getTicket().Parameters().get("ActionListParameters");
		assertEquals("Proof", lParameters.get("SlugText"));
		assertEquals("8.5", lParameters.get("Distance"));
	}

	@Test
	public void unknownActionListShowsItsReasonOnTheLabel() throws Exception
	{
		SV_TServices.Start();
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(PALProcessorPanel.class.getName(), "PALProcessor");
		Components.find(lEditor.getPanel(), ActionListEditField.class).setText("No Such List");

		String lReason = Msg.getString("PALProcessor.warning.DoesNotExist");
		// The reason is looked for as the tooltip of any label, not as its text.
		assertNotNull(Components.find(lEditor.getPanel(), JLabel.class, l -> lReason.equals(l.getToolTipText())));
	}
}
