/*
 * Creates two temporary PDF files, turns them into file infos through the file server proxy and
 * launches the LblFill editor on them. It then checks through the task manager that each input got
 * its own task and ticket.
 */
package com.dorviza.server.lblfill.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import java.io.File;

import org.junit.Test;

/** An empty panel on a new ticket; Launch hands one ticket per input file to the task manager. */
public class LblFillPanelTest
{
	@Test
	public void launchGivesOneTaskPerInput() throws Exception
	{
		FS_TProxy lFiles = new FS_TProxy(Finder.getHost());
		File lFirst = File.createTempFile("lblfill", ".pdf");
		File lSecond = File.createTempFile("lblfill", ".pdf");
		// deleteOnExit removes the files when the JVM exits, not when the test ends.
		lFirst.deleteOnExit();
		lSecond.deleteOnExit();
		BG_TFileInfo[] lInputs = { lFiles.GetFileInfo(FS_TProxy.Url(lFirst)), lFiles.GetFileInfo(FS_TProxy.Url(lSecond)) };

		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(LblFillPanel.class.getName(), "LblFill");
		String[] lTasks = lEditor.Launch(lInputs);

		assertEquals(2, lTasks.length);
		TM_TProxy lTaskManager = new TM_TProxy(Finder.getHost());
		// The second task's first input is the second file, which shows the tasks come back in
		// input order.
		assertEquals(lInputs[1].GetURL().toString(), lTaskManager.GetTaskTicket(lTasks[1]).Inputs().get(0).toString());
		assertEquals("LblFill", lTaskManager.GetTaskTicket(lTasks[0]).TaskName());
	}
}
