package com.dorviza.server.viewer.cfsedt;

import static org.junit.Assert.*;

import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;

import org.junit.Test;

/** forceNonClassic turns engines stored as PACKEDGE into ARTPROPLUSNEW with their mirrored keys, leaves ArtP and other engines as they are, and has the job server reconfigure. */
public class CFS_TViewerTest
{
	@Test
	public void forceNonClassicRewritesOnlyPackEdge() throws Exception
	{
		CFS_TProxy lConfig = Finder.getConfigServer();
		lConfig.SetAt("/Resources/Viewer/ViewEngine/PDFSC", "PACKEDGE");
		lConfig.SetAt("/Resources/Viewer/ViewEngine/PDF", "ARTPROPLUSOLD");
		lConfig.SetAt("/Resources/Viewer/ViewEngine/ArtP", "PACKEDGE");
		Object lBefore = Finder.getJobServer().reportDBInfo().get("Version");

		CFS_TViewer.forceNonClassic();

		assertEquals("ARTPROPLUSNEW", lConfig.Get("/Resources/Viewer/ViewEngine/PDFSC"));
		assertEquals("ARTPROPLUSNEW", lConfig.Get("/Resources/Viewer/ViewEngine/PDFSTA"));
		assertEquals("ARTPROPLUSOLD", lConfig.Get("/Resources/Viewer/ViewEngine/PDF"));
		assertEquals("PACKEDGE", lConfig.Get("/Resources/Viewer/ViewEngine/ArtP"));
		assertNotEquals(lBefore, Finder.getJobServer().reportDBInfo().get("Version"));
	}
}
