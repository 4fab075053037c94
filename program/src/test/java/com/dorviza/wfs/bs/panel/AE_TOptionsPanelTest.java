/*
 * Builds the AE options panel inside a ticket editor and checks it against the services started
 * once for the class. The workflow combo must list the service's choices, and choosing one must
 * save its parameters. A typed MIS job id must be saved, and a blank workflow must block launch. A
 * separation list in the parameter panel must offer the inks. Components are located by walking
 * the panel's tree with find, by class and, for template text fields, by option name.
 */
package com.dorviza.wfs.bs.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;
import com.barco.bg.core.server.ui.tgf.TGF_TAbstractOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TOptionsAdapter;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import java.awt.Component;
import java.awt.Container;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import standin.services.SV_TServices;

/** WFS panels: a new ticket bundles its inputs, the MIS job id typed is saved, no workflow means no launch, and the workflows and their parameters come from the WFETasks service. */
public class AE_TOptionsPanelTest
{
	@BeforeClass
	public static void services() throws Exception
	{
		// Started once before all tests; every editor below reads its workflows from these
		// services.
		SV_TServices.Start();
	}

	/**
	 * Depth-first in component order, returning the first match or null. A null pOption matches
	 * the first instance of pClass. A non-null one is meant only for TGC_TTemplateTextField, the
	 * class the match is cast to for its option name.
	 */
	private static <T> T find(Container pRoot, Class<T> pClass, String pOption)
	{
		for (Component lChild : pRoot.getComponents())
		{
			if (pClass.isInstance(lChild) && (pOption == null || pOption.equals(((TGC_TTemplateTextField) lChild).getOptionName())))
				return pClass.cast(lChild);
			T lFound = lChild instanceof Container ? find((Container) lChild, pClass, pOption) : null;
			if (lFound != null)
				return lFound;
		}
		return null;
	}

	private static TGC_TTemplateTextField field(Container pRoot, String pOption)
	{
		return find(pRoot, TGC_TTemplateTextField.class, pOption);
	}

	@Test
	public void workflowsAndParametersFromService() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(AE_TOptionsPanel.class.getName(), "WFS_AE");
		TGC_TSmartCombo lWorkflows = find(lEditor.getPanel(), TGC_TSmartCombo.class, null);
		assertEquals(Arrays.asList("ae://localhost:5182/Normalize%20PDF?id=2", "ae://localhost:5182/Proof?id=1"), lWorkflows.getDataProvider().getChoices(false));
		// Index 1 is the second choice listed above; its parameter values must then appear in the
		// saved WorkFlowParams.
		lWorkflows.getCombo().setSelectedIndex(1);
		assertTrue(lEditor.Save().Parameters().get("WorkFlowParams").toString().contains("<ParameterValue>Epson 9900</ParameterValue>"));
	}

	@Test
	public void jobIdSavedAndWorkflowRequired() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(AE_TOptionsPanel.class.getName(), "WFS_AE");
		// A new ticket starts with Bundle set to true.
		assertEquals(Boolean.TRUE, lEditor.getTicket().Parameters().get("Bundle"));
		field(lEditor.getPanel(), "Submit_MISJobID").setText("MIS-42");
		assertEquals("MIS-42", lEditor.Save().Parameters().get("Submit_MISJobID"));
		// Empties the WorkFlow option on the combo's model. Launch must then throw
		// TGFS_ELaunchException, and fail catches the case where it returns normally.
		find(lEditor.getPanel(), TGC_TSmartCombo.class, null).getCombo().getOptionsModel().setOption("WorkFlow", "");
		try
		{
			lEditor.Launch(new BG_TFileInfo[0]);
			fail("launched without a workflow");
		}
		catch (TGFS_ELaunchException expected)
		{
		}
	}

	/** A refresh of the workflows while one is shown: its parameters are still saved. */
	@Test
	public void parametersSavedAfterRefresh() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(AE_TOptionsPanel.class.getName(), "WFS_AE");
		TGC_TSmartCombo lWorkflows = find(lEditor.getPanel(), TGC_TSmartCombo.class, null);
		lWorkflows.getCombo().setSelectedIndex(1);
		((TGF_TAbstractOptionsModel) lWorkflows.getCombo().getOptionsModel()).firePropertyChange("Rfr", null, null);
		assertTrue(lEditor.Save().Parameters().get("WorkFlowParams").toString().contains("<ParameterValue>Epson 9900</ParameterValue>"));
	}

	/** A separation list in a parameter panel made without a template name (as the SOAP parameter panel may make it) offers the inks. */
	@Test
	public void separationListWithoutTemplateOffersTheInks() throws Exception
	{
		// One Output group holding a single SeparationList parameter whose value is empty.
		Document lDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(
			"<WFParams><Groups><item><GroupName>Output</GroupName><GroupParameters><item><ParameterID>Ink</ParameterID>"
			+ "<ParameterType>SeparationList</ParameterType><ParameterValue/></item></GroupParameters></item></Groups></WFParams>")));
		XU_TModel lModel = new XU_TModel(null);
		// The ink provider maps InkSupport to Cyan and Black, so the combo must offer exactly
		// those 2 items.
		lModel.SetInkInfoProvider(new TGF_TOptionsAdapter(Collections.singletonMap("InkSupport", new Vector<String>(Arrays.asList("Cyan", "Black")))), "InkSupport");
		lModel.setDocument(lDoc, null);
		XU_TPanel lPanel = new XU_TPanel(lModel);
		lPanel.setDocument(lDoc);
		assertEquals(2, find(lPanel, TGC_TComboBox.class, null).getItemCount());
	}
}
