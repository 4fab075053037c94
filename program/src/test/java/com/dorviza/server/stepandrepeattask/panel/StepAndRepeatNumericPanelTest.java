/*
 * Saves a default StepAndRepeat ticket with one empty grid, opens the numeric panel's ticket
 * editor on it and launches two temporary text files. The editor must show ApplyDistortion as
 * later. The launch must create a single task whose ticket holds both files as inputs.
 */
package com.dorviza.server.stepandrepeattask.panel;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.fileserver.FS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

/** The panel opens on the task's default ticket (one grid), and its model asks for grouped launching of all inputs. */
public class StepAndRepeatNumericPanelTest
{
	@Test
	public void opensOnDefaultTicketAndLaunchesGrouped() throws Exception
	{
		AT_TTicket lDefault = new AT_TTicket();
		Vector<Hashtable<String, Object>> lGrids = new Vector<Hashtable<String, Object>>();
		lGrids.add(new Hashtable<String, Object>());
		lDefault.Parameters().put("Grids", lGrids);
		// The default ticket is saved before the editor is created so that the editor opens on it.
		new AT_TProxy(Finder.getHost()).Save("StepAndRepeat/Default", lDefault);
		FS_TProxy lFiles = new FS_TProxy(Finder.getHost());
		File lFirst = File.createTempFile("snr", ".txt");
		File lSecond = File.createTempFile("snr", ".txt");
		lFirst.deleteOnExit();
		lSecond.deleteOnExit();

		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(StepAndRepeatNumericPanel.class.getName(), "StepAndRepeat");
		assertEquals("later", lEditor.getTicket().Parameters().get("ApplyDistortion"));
		String[] lTasks = lEditor.Launch(new BG_TFileInfo[] { lFiles.GetFileInfo(FS_TProxy.Url(lFirst)), lFiles.GetFileInfo(FS_TProxy.Url(lSecond)) });

		// One task id for two files shows the inputs were launched as a group rather than one task
		// per file.
		assertEquals(1, lTasks.length);
		assertEquals(2, new TM_TProxy(Finder.getHost()).GetTaskTicket(lTasks[0]).Inputs().size());
	}
}
