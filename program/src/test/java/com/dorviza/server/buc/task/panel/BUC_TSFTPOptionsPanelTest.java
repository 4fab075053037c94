/*
 * Starts the services, creates sites through BUC_TProxy and opens the SFTP options panel in a
 * ticket editor. The tests check that its Account combo lists only SFTP sites and tracks sites
 * created and deleted later. Site events arrive asynchronously, so each check polls the combo with
 * short sleeps before asserting. Calling addNotify and removeNotify by hand makes the panel act as
 * shown and hidden without any window.
 */
package com.dorviza.server.buc.task.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;
import com.dorviza.server.buc.clt.BUC_TProxy;
import com.dorviza.server.buc.clt.BUC_TSite;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import org.junit.Test;

import standin.services.SV_TServices;

/** The SFTP account choices come from the BUC service's SFTP sites and follow its create/delete events. */
public class BUC_TSFTPOptionsPanelTest
{
	/**
	 * Searches depth-first for the smart combo whose option name is Account and returns null if
	 * there is none.
	 */
	private static TGC_TSmartCombo account(Container pRoot)
	{
		for (Component lChild : pRoot.getComponents())
		{
			if (lChild instanceof TGC_TSmartCombo && "Account".equals(((TGC_TSmartCombo) lChild).getOptionName()))
				return (TGC_TSmartCombo) lChild;
			TGC_TSmartCombo lFound = lChild instanceof Container ? account((Container) lChild) : null;
			if (lFound != null)
				return lFound;
		}
		return null;
	}

	private static BUC_TSite site(String pName, String pProtocol)
	{
		BUC_TSite lSite = new BUC_TSite();
		lSite.setName(pName);
		lSite.setProtocol(pProtocol);
		lSite.setHost("localhost");
		return lSite;
	}

	/**
	 * Waits up to 50 × 20 ms, about one second, for the combo to fill. It then returns the first
	 * element of its choices as a Vector, even if that is still empty.
	 */
	private static Vector choices(TGC_TSmartCombo pCombo) throws Exception
	{
		for (int i = 0; i < 50 && pCombo.getCombo().getItemCount() == 0; i++)
			Thread.sleep(20);
		return (Vector) pCombo.getCombo().GetChoices()[0];
	}

	@Test
	public void listsSftpSitesAndFollowsTheirEvents() throws Exception
	{
		SV_TServices.Start();
		BUC_TProxy lProxy = new BUC_TProxy(Finder.getHost());
		lProxy.CreateSite(site("Alpha", "SFTP"));
		// The FTP site shows the protocol filter at work, since only Alpha is expected in the
		// list.
		lProxy.CreateSite(site("Ftp", "FTP"));

		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(BUC_TSFTPOptionsPanel.class.getName(), "BUC_SFTP");
		lEditor.getPanel().addNotify();
		TGC_TSmartCombo lAccount = account(lEditor.getPanel());
		assertEquals("[Alpha]", choices(lAccount).toString());

		String lId = lProxy.CreateSite(site("Beta", "SFTP"));
		// Polls up to 100 times at 20 ms for the create event to add Beta.
		for (int i = 0; i < 100 && choices(lAccount).size() < 2; i++)
			Thread.sleep(20);
		assertEquals("[Alpha, Beta]", choices(lAccount).toString());
		// DeleteSite is expected to report exactly one site removed.
		assertEquals(1, lProxy.DeleteSite(lId));
		for (int i = 0; i < 100 && choices(lAccount).size() > 1; i++)
			Thread.sleep(20);
		assertEquals("[Alpha]", choices(lAccount).toString());
	}

	@Test
	public void followsSiteEventsAfterBeingShownAgain() throws Exception
	{
		SV_TServices.Start();
		BUC_TProxy lProxy = new BUC_TProxy(Finder.getHost());
		String lDelta = lProxy.CreateSite(site("Delta", "SFTP"));
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(BUC_TSFTPOptionsPanel.class.getName(), "BUC_SFTP");
		lEditor.getPanel().addNotify();
		// Hiding the panel and showing it again checks that it still receives site events after
		// re-registering.
		lEditor.getPanel().removeNotify();
		lEditor.getPanel().addNotify();
		TGC_TSmartCombo lAccount = account(lEditor.getPanel());

		String lId = lProxy.CreateSite(site("Gamma", "SFTP"));
		for (int i = 0; i < 100 && !choices(lAccount).contains("Gamma"); i++)
			Thread.sleep(20);
		// The result is kept and asserted only after both sites are deleted, so a failed check
		// still leaves the service without Gamma and Delta.
		boolean lListed = choices(lAccount).contains("Gamma");
		lProxy.DeleteSite(lId);
		lProxy.DeleteSite(lDelta);
		assertTrue(lListed);
	}
}
