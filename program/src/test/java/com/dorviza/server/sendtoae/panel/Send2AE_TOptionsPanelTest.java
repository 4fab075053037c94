/*
 * With the services started, opens the send panel in a ticket editor and picks the configured
 * server LocalAE in the AESERVER combo, using a helper from another test class. It then takes the
 * first of the two workflows that the field's select provider offers. After Save, the ticket must
 * hold the workflow name and the workflow's public parameters with their values.
 */
package com.dorviza.server.sendtoae.panel;

import static org.junit.Assert.*;
import static com.dorviza.dfs.mt.pnl.MT_TMergeOptionsPanelTest.combo;

import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;
import com.dorviza.server.Components;

import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.Test;

import standin.services.SV_TServices;

/** The configured AE server is listed, its workflows are offered, and a chosen workflow's public parameters go into the ticket with their values. */
public class Send2AE_TOptionsPanelTest
{
	@Test
	public void serverWorkflowAndPublicParameters() throws Exception
	{
		SV_TServices.Start();
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(Send2AE_TOptionsPanel.class.getName(), "Send2AE");
		TGC_TSmartCombo lServer = combo(lEditor.getPanel(), "AESERVER");
		// The choice list is the assertion message, so a failure shows what was offered.
		assertTrue(lServer.getCombo().GetChoices()[0].toString(), ((Vector<?>) lServer.getCombo().GetChoices()[0]).contains("LocalAE"));
		lServer.getCombo().setSelectedItem("LocalAE");

		TGC_TTemplateTextField lWorkflow = Components.find(lEditor.getPanel(), TGC_TTemplateTextField.class);
		Object[] lWorkflows = lWorkflow.getSelectProvider().getValues();
		assertEquals(2, lWorkflows.length);
		// The chosen entry's option value, not the entry itself, is written into the field.
		lWorkflow.setText(lWorkflow.getSelectProvider().getOptionValue(lWorkflows[0]));

		lEditor.Save();
		assertEquals("Proof and Approve", lEditor.getTicket().Parameters().get("WORKFLOW"));
		// Copied into a TreeMap so the string form has sorted keys and the comparison does not
		// depend on map order.
		assertEquals("{Proofer=Inkjet, Resolution=150}", new TreeMap<Object, Object>((Map<?, ?>) lEditor.getTicket().Parameters().get("PUBLICPARAMETERVALUES")).toString());
	}
}
