package com.dorviza.server.webservices.cfsedt;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;
import com.dorviza.server.Components;

import org.junit.Test;

/** Web services editor: a new entry never takes the name of a stored one, even a system entry the tree does not list, and saving it leaves that entry as it was; a save the config server refuses is told and kept. */
public class CFS_TWebServicesTest
{
	@Test
	public void newEntryDoesNotTakeAHiddenStoredName() throws Exception
	{
		String lTaken = "WebService_" + (new CFS_TWebServices().getChildCount() + 1);
		BG_TTree lSystem = new BG_TTree();
		lSystem.Add("SystemConfig", new BG_TTree(Boolean.TRUE));
		lSystem.Add("URL", new BG_TTree("https://system.example/api"));
		Finder.getConfigServer().SetAt("/Resources/Internet/Servers/" + lTaken, lSystem);
		CFS_TWebServices lRoot = new CFS_TWebServices();
		CFS_IPlugIn lChild = lRoot.CreateChild();
		lChild.RecallConfigPanel(lChild.GetConfigPanel());
		assertNull(lChild.Consolidate());
		assertNotEquals(lTaken, ((CFS_TWebServices) lChild).getUserObject());
		BG_TTree lStored = (BG_TTree) Finder.getConfigServer().Get("/Resources/Internet/Servers/" + lTaken);
		assertEquals(Boolean.TRUE, lStored.GetDataOfChild("SystemConfig"));
		assertEquals("https://system.example/api", lStored.GetDataOfChild("URL"));
	}

	/** The config server refuses the write: Consolidate says so and keeps the entry, which the next OK stores. */
	@Test
	public void failedSaveIsToldAndKept() throws Exception
	{
		CFS_IPlugIn lChild = new CFS_TWebServices().CreateChild();
		lChild.RecallConfigPanel(lChild.GetConfigPanel());
		assertNotNull(Components.consolidateRefused(lChild));
		assertNull(lChild.Consolidate());
		assertNotNull(Finder.getConfigServer().Get("/Resources/Internet/Servers/" + ((CFS_TWebServices) lChild).getUserObject()));
	}
}
