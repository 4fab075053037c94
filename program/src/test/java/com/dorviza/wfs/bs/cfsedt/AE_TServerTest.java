package com.dorviza.wfs.bs.cfsedt;

import static org.junit.Assert.*;

import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.cfsedt.CFS_IPlugIn;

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
}
