package com.dorviza.wfs.bs.cfsedt;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;
import com.dorviza.server.Components;

import javax.swing.JTextField;

import org.junit.Test;

/** AE server editor: a new entry may not be renamed to an empty name nor to a stored one, which stays as it was. */
public class AE_TServerTest
{
	@Test
	public void refusesEmptyAndTakenNames() throws Exception
	{
		Finder.getConfigServer().SetAt("/Resources/WFS/AE/aetaken/Address", "ae://aetaken:5182");
		CFS_IPlugIn lNew = new AE_TServer().CreateChild();
		lNew.RecallConfigPanel(lNew.GetConfigPanel());
		assertFalse(lNew.Rename(""));
		try {
			lNew.Rename("aetaken");
			fail();
		} catch (Exception e) {
			assertNotEquals("aetaken", ((AE_TServer) lNew).getUserObject());
		}
		assertEquals("ae://aetaken:5182", Finder.getConfigServer().Get("/Resources/WFS/AE/aetaken/Address"));
	}

	/** A stored entry that cannot be read is left out; the entries after it are still listed. */
	@Test
	public void entriesAfterAnUnreadableOneAreListed() throws Exception
	{
		final BG_TTree lStored = new BG_TTree() {
			@Override
			public BG_TTree GetChild(String pName)
			{
				if ("ae2".equals(pName))
					throw new IllegalStateException("unreadable");
				return super.GetChild(pName);
			}
		};
		lStored.Add("ae1", new BG_TTree());
		lStored.Add("ae2", new BG_TTree());
		lStored.Add("ae3", new BG_TTree());
		AE_TServer lRoot = new AE_TServer() {
			@Override
			protected BG_TTree FetchInstances(CFS_TProxy aHost)
			{
				return lStored;
			}
		};
		assertEquals(2, lRoot.getChildCount());
		assertEquals("ae3", ((AE_TServer) lRoot.getChildAt(1)).getUserObject());
	}

	/** With a stored entry numbered past the count (one below it deleted), the new entry gets a free name and saving it leaves that entry as it was. */
	@Test
	public void newEntryDoesNotTakeAStoredName() throws Exception
	{
		String lTaken = "AEServer_" + (new AE_TServer().getChildCount() + 2);
		Finder.getConfigServer().SetAt("/Resources/WFS/AE/" + lTaken + "/Address", "ae://kept:5182");
		CFS_IPlugIn lNew = new AE_TServer().CreateChild();
		lNew.RecallConfigPanel(lNew.GetConfigPanel());
		lNew.Consolidate();
		assertNotEquals(lTaken, ((AE_TServer) lNew).getUserObject());
		assertEquals("ae://kept:5182", Finder.getConfigServer().Get("/Resources/WFS/AE/" + lTaken + "/Address"));
	}

	/** The Odystar and Nexus editors likewise: with a stored entry numbered past the count, the new entry gets a free name. */
	@Test
	public void odystarAndNexusNewEntriesDoNotTakeAStoredName() throws Exception
	{
		String[][] lEditors = {{"Odystar", "OdystarServer_", "odystar://kept"}, {"Nexus", "NexusServer_", "nexus://kept"}};
		for (String[] lEditor : lEditors) {
			AW_TServer lRoot = lEditor[0].equals("Odystar") ? new OD_TServer() : new NX_TServer();
			String lTaken = lEditor[1] + (lRoot.getChildCount() + 1);
			Finder.getConfigServer().SetAt("/Resources/WFS/" + lEditor[0] + "/" + lTaken + "/Address", lEditor[2]);
			CFS_IPlugIn lNew = lRoot.CreateChild();
			lNew.RecallConfigPanel(lNew.GetConfigPanel());
			lNew.Consolidate();
			assertNotEquals(lTaken, ((AW_TServer) lNew).getUserObject());
			assertEquals(lEditor[2], Finder.getConfigServer().Get("/Resources/WFS/" + lEditor[0] + "/" + lTaken + "/Address"));
		}
	}

	/** The config server refuses the write: Consolidate says so and keeps the entry, which the next OK stores. */
	@Test
	public void failedSaveIsToldAndKept() throws Exception
	{
		CFS_IPlugIn lNew = new AE_TServer().CreateChild();
		lNew.RecallConfigPanel(lNew.GetConfigPanel());
		Components.find(lNew.GetConfigPanel(), JTextField.class).setText("aefail");
		assertNotNull(Components.consolidateRefused(lNew));
		assertNull(lNew.Consolidate());
		assertNotNull(Finder.getConfigServer().Get("/Resources/WFS/AE/" + ((AE_TServer) lNew).getUserObject()));
	}
}
