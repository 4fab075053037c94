/*
 * Drives the ticket editor of the CJT options panel for the CreateCDIJob task. It types a job name
 * into the panel's template text field, launches the ticket on two temporary PDF files, and reads
 * the launched ticket back from the task manager. The test checks that both files share one task
 * and that the typed name is stored under CDIJobName.
 */
package com.dorviza.dfs.cjt.pnl;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import java.awt.Container;
import java.io.File;

import com.dorviza.server.Components;

import org.junit.Test;

/** DFS panels: the job name typed lands in the ticket and all input files go to the task manager in one grouped ticket. */
public class CJT_TOptionsPanelTest
{
	private static TGC_TTemplateTextField field(Container pRoot)
	{
		// Whichever template text field Components.find yields is treated as the job-name field.
		return Components.find(pRoot, TGC_TTemplateTextField.class);
	}

	@Test
	public void groupedLaunchCarriesJobName() throws Exception
	{
		FS_TProxy lFiles = new FS_TProxy(Finder.getHost());
		File lFirst = File.createTempFile("cjt", ".pdf");
		File lSecond = File.createTempFile("cjt", ".pdf");
		lFirst.deleteOnExit();
		lSecond.deleteOnExit();

		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(CJT_TOptionsPanel.class.getName(), "CreateCDIJob");
		// The bracketed part is kept as typed: the assertion below expects the same text,
		// unresolved, in the ticket.
		field(lEditor.getPanel()).setText("Plates [JobName]");
		String[] lTasks = lEditor.Launch(new BG_TFileInfo[] { lFiles.GetFileInfo(FS_TProxy.Url(lFirst)), lFiles.GetFileInfo(FS_TProxy.Url(lSecond)) });

		// One task for two inputs is the grouping being checked.
		assertEquals(1, lTasks.length);
		AT_TTicket lLaunched = new TM_TProxy(Finder.getHost()).GetTaskTicket(lTasks[0]);
		assertEquals(2, lLaunched.Inputs().size());
		assertEquals("Plates [JobName]", lLaunched.Parameters().get("CDIJobName"));
	}
}
