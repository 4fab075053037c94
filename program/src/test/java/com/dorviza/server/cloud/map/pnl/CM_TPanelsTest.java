/*
 * Seeds the cloud service once for the class with two sites and two workflows, then checks three
 * panels. The upload panel's site combo offers the seeded sites and saves the chosen one under
 * site. The workflow table filters by a name predicate. The sync panel's reconsider-workflows
 * check box leaves approvals.checkall unset. combo returns the first smart combo found
 * depth-first.
 */
package com.dorviza.server.cloud.map.pnl;

import static org.junit.Assert.*;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.tgc.TGC_TCheckBox;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;
import com.dorviza.core.predicate.BG_TComparisonPredicate;
import com.dorviza.core.predicate.BG_TStringRule;
import com.dorviza.server.Components;
import com.dorviza.server.cloud.map.clt.CM_TS2Workflow;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.services.SV_TServices;

/** Cloud map panels: choices come from the cloud service through CM_TProxy, the choice goes into the ticket. */
public class CM_TPanelsTest
{
	/**
	 * This runs once before all tests, so every test sees the same four cloud entries.
	 */
	@BeforeClass
	public static void cloud() throws Exception
	{
		SV_TServices.Start();
		SV_TServices.Cloud().AddSite("Gent", "/sites/gent", "n1");
		SV_TServices.Cloud().AddSite("Itasca", "/sites/itasca", "n2");
		SV_TServices.Cloud().AddWorkflow("Proof Approval", "/wf/proof");
		SV_TServices.Cloud().AddWorkflow("Plate Making", "/wf/plate");
	}

	/**
	 * Returns the first TGC_TSmartCombo in depth-first order, or null. The upload test relies on
	 * the site combo being that first match.
	 */
	private static TGC_TSmartCombo combo(Container pRoot)
	{
		for (Component lChild : pRoot.getComponents())
		{
			TGC_TSmartCombo lFound = lChild instanceof TGC_TSmartCombo ? (TGC_TSmartCombo) lChild : lChild instanceof Container ? combo((Container) lChild) : null;
			if (lFound != null)
				return lFound;
		}
		return null;
	}

	@Test
	public void uploadSiteIsChosenFromTheCloudSites() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(CM_TUpload2ECSiteOptionsPanel.class.getName(), "CM_Upload2ECSite");
		TGC_TSmartCombo lSite = combo(lEditor.getPanel());
		// The choices arrive asynchronously, so this waits up to 50 × 20 ms for the first item.
		for (int i = 0; i < 50 && lSite.getCombo().getItemCount() == 0; i++)
			Thread.sleep(20);
		// containsAll is used instead of equality, so extra sites held by the service do not break
		// the check.
		assertTrue(((Vector) lSite.getCombo().GetChoices()[0]).containsAll(Arrays.asList("Gent", "Itasca")));
		lSite.getCombo().setSelectedItem("Itasca");
		assertEquals("Itasca", lEditor.Save().Parameters().get("site"));
	}

	@Test
	public void workflowTableListsOnlyTheSearchedWorkflows()
	{
		CM_TS2WorkflowTable lTable = new CM_TS2WorkflowTable();
		assertEquals("Plate Making", ((CM_TS2Workflow) lTable.getModel().getValueAt(0, 0)).getName());
		// The predicate tests name.norm with CONTAINS and upper-case PROOF. After refresh, only
		// the workflow with path /wf/proof is expected to remain.
		lTable.setPredicate(new BG_TComparisonPredicate("name.norm", new BG_TStringRule(BG_TStringRule.Operator.CONTAINS, "PROOF")));
		lTable.refresh();
		assertEquals(1, lTable.getModel().getRowCount());
		assertEquals("/wf/proof", ((CM_TS2Workflow) lTable.getModel().getValueAt(0, 0)).getPath());
	}

	@Test
	public void syncReconsiderWorkflowsBoxLeavesApprovalsAlone() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(CM_TSyncGen1OptionsPanel.class.getName(), null);
		// Finds the check box by its translated label, so the lookup follows the current locale,
		// and clicks it once.
		Components.find(lEditor.getPanel(), TGC_TCheckBox.class, b -> Loc.translate("cm.checkbox.reconsiders2wfs").equals(b.getText())).doClick();
		// assertNotEquals with TRUE passes whether the key is absent or false.
		assertNotEquals(Boolean.TRUE, lEditor.Save().Parameters().get("approvals.checkall"));
	}
}
