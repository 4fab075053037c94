package com.dorviza.server.verification.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ui.tgf.TGFS_ELaunchException;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import java.util.Hashtable;

import org.junit.Test;

/** Without the printing condition licence the verification falls back to a curve strategy (the first by name) and refuses to launch. */
public class VerificationPanelTest
{
	@Test
	public void unlicensedFallsBackToCurveStrategy() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(VerificationPanel.class.getName(), "Verification");
		Hashtable lOptions = lEditor.Save().Parameters();
		assertEquals("FALSE", lOptions.get(Verification_IOptionNames.sUsePrintingCondition));
		assertEquals("Flexo 150 lpi", lOptions.get(Verification_IOptionNames.sCurveStrategy));
		try
		{
			lEditor.Launch(new BG_TFileInfo[0]);
			fail("launched without the licence");
		}
		catch (TGFS_ELaunchException e)
		{
		}
	}
}
