package com.dorviza.server;

import static org.junit.Assert.*;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgmware.BGM_TClient;
import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;
import com.barco.bg.core.server.ui.cfsedt_plugins.mergequeues.CFS_TMQPlugin;
import com.barco.bg.core.server.ui.general.BG_TFormattedTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;
import com.barco.bg.print.publish.webcenter.cfsedt.CFS_TWebCenterSite;
import com.dorviza.dfs.mt.pnl.MT_TMergeOptionsPanel;
import com.dorviza.server.cad.cfsedt.CFS_TCad;
import com.dorviza.server.cad.panel.CreateShopCardOptionsPanel;
import com.dorviza.server.cad.panel.ExportDesignInfoOptionsPanel;
import com.dorviza.server.runscript.cfsedt.ScriptAssistantConfig;
import com.dorviza.server.sap.cfsedt.CFS_TSap;
import com.dorviza.server.sap.panel.SAPConnectorOptionsPanel;
import com.dorviza.server.wcrtasks.download.panel.WCR_TDownloadOptionsPanel;
import com.dorviza.wf.swft.cfsedt.CFS_TWorkflowSettings;

import java.awt.Container;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

import standin.services.SV_TServices;

/** The editors the panels' Configure buttons open: an entry added there is stored and the open panels list it; a CAD panel with no server chosen refuses to launch in its own words. */
public class ConfigureEditorsTest
{
	/** Adds pName as the config dialog does: New, its page shown, renamed in the tree, OK. */
	private static CFS_IPlugIn add(CFS_IPlugIn pEditor, String pName) throws Exception
	{
		CFS_IPlugIn lNew = pEditor.CreateChild();
		lNew.RecallConfigPanel(lNew.GetConfigPanel());
		assertTrue(lNew.Rename(pName));
		assertNull(lNew.Consolidate());
		return lNew;
	}

	/** An open panel on a new ticket of its task (it follows the config server from now on). */
	private static Container open(Class<?> pPanel) throws Exception
	{
		Container lPanel = new TGF_TTicketEditor(pPanel.getName(), null).getPanel();
		lPanel.addNotify();
		return lPanel;
	}

	/** The combo bound to option pOption in pRoot or below. */
	private static TGC_TComboBox combo(Container pRoot, String pOption)
	{
		return Components.find(pRoot, TGC_TComboBox.class, c -> pOption.equals(c.getOptionName()));
	}

	/** Whether the panel's combo of option pOption offers pName, once the config server's change has reached it. */
	private static boolean listed(Container pPanel, String pOption, String pName) throws Exception
	{
		List<?> lChoices = (List<?>) combo(pPanel, pOption).GetChoices()[0];
		for (int i = 0; i < 50 && !lChoices.contains(pName); i++, lChoices = (List<?>) combo(pPanel, pOption).GetChoices()[0])
			Thread.sleep(100);
		return lChoices.contains(pName);
	}

	@Test
	public void cadServer() throws Exception
	{
		Container lShopCard = open(CreateShopCardOptionsPanel.class);
		Container lDesignInfo = open(ExportDesignInfoOptionsPanel.class);
		CFS_IPlugIn lServer = add(new CFS_TCad(), "cadtest1");
		assertEquals("Conventional", Finder.getConfigServer().Get("/Resources/CAD/Servers/cadtest1/Type"));
		assertTrue(listed(lShopCard, "SERVER", "cadtest1"));
		assertTrue(listed(lDesignInfo, "SERVER", "cadtest1"));
		// removed again: with none configured, the shop card panel says so (noCadServerConfigured)
		assertTrue(lServer.RemoveFromParent());
	}

	@Test
	public void noCadServerConfigured() throws Exception
	{
		TGC_TComboBox lServers = combo(open(CreateShopCardOptionsPanel.class), "SERVER");
		JLabel lShown = (JLabel) lServers.getRenderer().getListCellRendererComponent(new JList(), lServers.getSelectedItem(), -1, false, false);
		assertEquals(Loc.translate("cadpanel.tab.nocadsercngfd"), lShown.getText());
	}

	@Test
	public void noCadServerChosen() throws Exception
	{
		try {
			new TGF_TTicketEditor(CreateShopCardOptionsPanel.class.getName(), null).Launch(new BG_TFileInfo[0]);
			fail();
		} catch (TGFS_ELaunchException e) {
			assertEquals("cadpanel.err.msg.SERVER", e.getMessage());
		}
	}

	/** The merge panel reads the queues once: a new panel offers the queue added (removed again, as other tests count the queues). */
	@Test
	public void mergeQueue() throws Exception
	{
		CFS_IPlugIn lQueue = add(new CFS_TMQPlugin(), "Gravure plates");
		assertTrue(listed(open(MT_TMergeOptionsPanel.class), "MQName", "Gravure plates"));
		assertTrue(lQueue.RemoveFromParent());
	}

	@Test
	public void sapServer() throws Exception
	{
		Container lPanel = open(SAPConnectorOptionsPanel.class);
		add(new CFS_TSap(), "saptest1");
		assertTrue(listed(lPanel, "SERVER", "saptest1"));
	}

	@Test
	public void webCenterSite() throws Exception
	{
		Container lPanel = open(WCR_TDownloadOptionsPanel.class);
		add(new CFS_TWebCenterSite(), "wctest1");
		assertTrue(listed(lPanel, "SITE", "wctest1"));
	}

	/** A panel taken out of its window and shown again still lists the sites added after. */
	@Test
	public void webCenterSiteAfterBeingShownAgain() throws Exception
	{
		Container lPanel = open(WCR_TDownloadOptionsPanel.class);
		lPanel.removeNotify();
		lPanel.addNotify();
		add(new CFS_TWebCenterSite(), "wctest2");
		assertTrue(listed(lPanel, "SITE", "wctest2"));
	}

	/** New script assistants stored, the first removed again: the next New names one that no stored assistant has. */
	@Test
	public void scriptAssistantNewNameIsFree() throws Exception
	{
		ScriptAssistantConfig lRoot = new ScriptAssistantConfig();
		CFS_IPlugIn lGap = lRoot.CreateChild();
		lGap.RecallConfigPanel(lGap.GetConfigPanel());
		assertNull(lGap.Consolidate());
		CFS_IPlugIn lKept = lRoot.CreateChild();
		lKept.RecallConfigPanel(lKept.GetConfigPanel());
		assertNull(lKept.Consolidate());
		assertTrue(lGap.RemoveFromParent());
		String lNew = lRoot.CreateChild().toString();
		assertTrue(lKept.RemoveFromParent());
		assertNotEquals(lKept.toString(), lNew);
	}

	/** Two new CAD servers stored (the second Enterprise), the first removed: the next New takes a free name, and storing it leaves the kept server's type. */
	@Test
	public void cadServerNewNameIsFree() throws Exception
	{
		CFS_TCad lRoot = new CFS_TCad();
		CFS_IPlugIn lGap = lRoot.CreateChild();
		lGap.RecallConfigPanel(lGap.GetConfigPanel());
		assertNull(lGap.Consolidate());
		CFS_IPlugIn lKept = lRoot.CreateChild();
		lKept.RecallConfigPanel(lKept.GetConfigPanel());
		Components.find(lKept.GetConfigPanel(), JComboBox.class).setSelectedItem("Enterprise");
		assertNull(lKept.Consolidate());
		assertTrue(lGap.RemoveFromParent());
		CFS_IPlugIn lNew = lRoot.CreateChild();
		lNew.RecallConfigPanel(lNew.GetConfigPanel());
		Components.find(lNew.GetConfigPanel(), JComboBox.class).setSelectedItem("Conventional");
		assertNull(lNew.Consolidate());
		String lType = (String) Finder.getConfigServer().Get("/Resources/CAD/Servers/" + lKept + "/Type");
		lNew.RemoveFromParent();
		lKept.RemoveFromParent();
		assertNotEquals(lKept.toString(), lNew.toString());
		assertEquals("Enterprise", lType);
	}

	/** Two new SAP servers stored, the first removed: the next New takes a name that no stored server has. */
	@Test
	public void sapServerNewNameIsFree() throws Exception
	{
		CFS_TSap lRoot = new CFS_TSap();
		CFS_IPlugIn lGap = lRoot.CreateChild();
		assertNull(lGap.Consolidate());
		CFS_IPlugIn lKept = lRoot.CreateChild();
		assertNull(lKept.Consolidate());
		assertTrue(lGap.RemoveFromParent());
		String lNew = lRoot.CreateChild().toString();
		assertTrue(lKept.RemoveFromParent());
		assertNotEquals(lKept.toString(), lNew);
	}

	/** The config server refuses the write of a new script assistant: Consolidate says so and keeps it, and the next OK stores it. */
	@Test
	public void scriptAssistantFailedSaveIsToldAndKept() throws Exception
	{
		CFS_IPlugIn lNew = new ScriptAssistantConfig().CreateChild();
		lNew.RecallConfigPanel(lNew.GetConfigPanel());
		Components.find(lNew.GetConfigPanel(), JTextField.class).setText("scripthost");
		assertNotNull(Components.consolidateRefused(lNew));
		assertNull(lNew.Consolidate());
		assertNotNull(Finder.getConfigServer().Get("/Resources/ScriptAssistants/" + lNew));
		assertTrue(lNew.RemoveFromParent());
	}

	/** A workflow manager with no token limit set: the Workflows page still opens, its token limit empty. */
	@Test
	public void workflowSettingsWithoutTokenLimit() throws Exception
	{
		SV_TServices.Start();
		BGM_TClient lWM = new BGM_TClient(Finder.getHost(), "WM");
		lWM.RPC(10000, "setProperty", new Object[] {"swft.hwfd.thhtokens", null});
		try {
			assertNull(Components.find(new CFS_TWorkflowSettings().GetConfigPanel(), BG_TFormattedTextField.class).getValue());
		} finally {
			lWM.RPC(10000, "setProperty", new Object[] {"swft.hwfd.thhtokens", Integer.valueOf(10000)});
		}
	}
}
