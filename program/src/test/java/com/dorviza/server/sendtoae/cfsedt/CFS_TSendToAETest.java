package com.dorviza.server.sendtoae.cfsedt;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;
import com.dorviza.server.Components;

import org.junit.Test;

/** Config editor: a new AE server entry is saved, renamed (its name becomes the empty address) and listed when reopened; an empty name is refused; a new entry never takes a stored entry's name; a save the config server refuses is told and kept. */
public class CFS_TSendToAETest
{
	@Test
	public void renamedEntryIsStoredAndReopened() throws Exception
	{
		CFS_TSendToAE lRoot = new CFS_TSendToAE();
		CFS_IPlugIn lChild = lRoot.CreateChild();
		lChild.RecallConfigPanel(lChild.GetConfigPanel());
		assertNull(lChild.Consolidate());
		assertFalse(lChild.Rename(""));
		assertTrue(lChild.Rename("aehost"));

		BG_TTree lStored = (BG_TTree) Finder.getConfigServer().Get("/Resources/WFS/AE/aehost");
		assertEquals("aehost", lStored.GetDataOfChild("Address"));
		CFS_TSendToAE lReopened = new CFS_TSendToAE();
		assertEquals(lRoot.getChildCount(), lReopened.getChildCount());
		boolean lListed = false;
		for (int i = 0; i < lReopened.getChildCount(); i++)
			lListed |= "aehost".equals(((CFS_TSendToAE) lReopened.getChildAt(i)).getUserObject());
		assertTrue(lListed);
	}

	/** With a stored entry numbered past the count (one below it deleted), the new entry gets a free name and saving it leaves that entry as it was. */
	@Test
	public void newEntryDoesNotTakeAStoredName() throws Exception
	{
		String lTaken = "AEServer_" + (new CFS_TSendToAE().getChildCount() + 2);
		Finder.getConfigServer().SetAt("/Resources/WFS/AE/" + lTaken + "/Address", "ae://kept:5182");
		CFS_TSendToAE lRoot = new CFS_TSendToAE();
		CFS_IPlugIn lChild = lRoot.CreateChild();
		lChild.RecallConfigPanel(lChild.GetConfigPanel());
		assertNull(lChild.Consolidate());
		assertNotEquals(lTaken, ((CFS_TSendToAE) lChild).getUserObject());
		assertEquals("ae://kept:5182", Finder.getConfigServer().Get("/Resources/WFS/AE/" + lTaken + "/Address"));
	}

	/** The config server refuses the write: Consolidate says so and keeps the entry, which the next OK stores. */
	@Test
	public void failedSaveIsToldAndKept() throws Exception
	{
		CFS_IPlugIn lChild = new CFS_TSendToAE().CreateChild();
		lChild.RecallConfigPanel(lChild.GetConfigPanel());
		assertNotNull(Components.consolidateRefused(lChild));
		assertNull(lChild.Consolidate());
		assertNotNull(Finder.getConfigServer().Get("/Resources/WFS/AE/" + ((CFS_TSendToAE) lChild).getUserObject()));
	}
}
