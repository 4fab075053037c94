/*
 * Runs the Shuttle's launch plugin in a Pilot frame opened once for the whole class and checks
 * three behaviours. A valid PDF dropped on the launch panel opens a submit window, and launching
 * it creates a task with the edited resolution and the file as input. A text file named .pdf
 * brings an error dialog instead. The Shuttle frame's File menu has the new launch window command.
 * Setup points user.home at a temp folder before the platform starts and restores it afterwards,
 * and the tests poll for windows because drops are handled later on the event thread.
 */
package com.dorviza.server.shuttle.pilot;

import static org.junit.Assert.*;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.pilot2.PL_TFrame;
import com.barco.bg.core.server.ui.pilot2.PL_TShellStart;
import com.barco.bg.core.server.ui.tgf.TGFS_TNewTaskFrame;
import com.dorviza.server.Components;
import com.dorviza.server.shuttle.appl.SH_TFrame;
import com.dorviza.server.shuttle.appl.menus.SH_TFileMenu;
import com.dorviza.server.shuttle.appl.menus.SH_TMenuBar;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Vector;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.shuttle.SH_TPlatformStart;

/** The Shuttle's Pilot start (needs a display): a file dropped on the launch zone is submitted to the public ticket of the -service start, unless the file server refuses it. */
public class SH_TLaunchPluginTest
{
	private static PL_TFrame sFrame;
	private static File sFolder;
	private static String sHome = System.getProperty("user.home");

	@BeforeClass
	public static void open() throws Exception
	{
		// Without a display the class is skipped; the after-class method still runs, with sFrame
		// still null.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		sFolder = Files.createTempDirectory("shuttle").toFile();
		System.setProperty("user.home", sFolder.getPath()); // the Shuttle server's spool folder goes there
		// The platform starts only after user.home is redirected, so it sees the temp folder.
		new SH_TPlatformStart().start();
		// The Pilot frame is built on the event thread with the launch plugin as its only plugin
		// and an empty second list; invokeAndWait ensures sFrame is set before any test runs.
		SwingUtilities.invokeAndWait(() -> sFrame = PL_TShellStart.Open(Collections.singletonList(SH_TLaunchPlugin.class.getName()), Collections.<String>emptyList()));
	}

	@AfterClass
	public static void close() throws Exception
	{
		// sFrame is null when setup was skipped or the frame never opened.
		if (sFrame != null)
			SwingUtilities.invokeAndWait(sFrame::dispose);
		// user.home goes back to the value read when the class loaded.
		System.setProperty("user.home", sHome);
	}

	private static <T extends Window> T waitFor(Class<T> pClass) throws Exception
	{
		// Polls up to 50 times at 200 ms intervals, about 10 seconds, for a showing window of the
		// given class; the sleep follows each failed pass, and null means no such window appeared.
		for (int i = 0; i < 50; i++, Thread.sleep(200))
			for (Window lWindow : Window.getWindows())
				if (lWindow.isShowing() && pClass.isInstance(lWindow))
					return pClass.cast(lWindow);
		return null;
	}

	/** Drops pFile on the launch zone as the drag and drop system does, later on the event thread. */
	private static void drop(File pFile)
	{
		// The panel's own drop target is used so that its registered handler receives the event.
		DropTarget lTarget = Components.find(sFrame, SH_TLaunchPanel.class).getDropTarget();
		// The transferable offers only the Java file list flavour and holds the single file.
		Transferable lFiles = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
			public boolean isDataFlavorSupported(DataFlavor pFlavor) { return DataFlavor.javaFileListFlavor.equals(pFlavor); }
			public Object getTransferData(DataFlavor pFlavor) { return Collections.singletonList(pFile); }
		};
		// The event is subclassed so that the transferable comes from here and acceptDrop and
		// dropComplete do nothing, since there is no real drag session; invokeLater lets the test
		// thread go on to wait for the window that follows.
		SwingUtilities.invokeLater(() -> lTarget.drop(new DropTargetDropEvent(lTarget.getDropTargetContext(), new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			public Transferable getTransferable() { return lFiles; }
			public boolean isDataFlavorSupported(DataFlavor pFlavor) { return lFiles.isDataFlavorSupported(pFlavor); }
			public void acceptDrop(int pAction) { }
			public void dropComplete(boolean pSuccess) { }
		}));
	}

	@Test
	public void droppedPdfIsSubmittedWithTheValue() throws Exception
	{
		File lPdf = new File(sFolder, "two-pages.pdf");
		Document lDocument = new Document();
		// Writes a two-page PDF; Document.close flushes it to the file before the drop.
		PdfWriter.getInstance(lDocument, new FileOutputStream(lPdf));
		lDocument.open();
		lDocument.add(new Paragraph("one"));
		lDocument.newPage();
		lDocument.add(new Paragraph("two"));
		lDocument.close();
		drop(lPdf);
		TGFS_TNewTaskFrame lSubmit = waitFor(TGFS_TNewTaskFrame.class);
		SwingUtilities.invokeAndWait(() -> {
			// Row 0, column 1 of the submit window's table is set to 300, which the task ticket
			// later shows as Resolution.
			Components.find(lSubmit, JTable.class).setValueAt("300", 0, 1);
			lSubmit.launch();
		});
		// The launch's task id is looked up on the task manager to read the ticket as it was
		// submitted.
		AT_TTicket lTask = new TM_TProxy(Finder.getHost()).GetTaskTicket(lSubmit.GetTaskId());
		assertEquals("300", lTask.Parameters().get("Resolution"));
		assertEquals("two-pages.pdf", ((BG_TURL) lTask.Inputs().firstElement()).FilePart());
	}

	@Test
	public void textNamedPdfIsRefused() throws Exception
	{
		File lText = new File(sFolder, "broken.pdf");
		Files.write(lText.toPath(), "not a PDF".getBytes());
		drop(lText);
		JDialog lRefusal = waitFor(JDialog.class); // the launch panel's "upload failed" error, no submit window
		assertEquals("Error", lRefusal.getTitle());
		SwingUtilities.invokeAndWait(lRefusal::dispose);
	}

	/** The Shuttle window's File menu offers the new launch window beside the new window. */
	@Test
	public void fileMenuOffersNewLaunchWindow() throws Exception
	{
		Vector<String> lCommands = new Vector<String>();
		SwingUtilities.invokeAndWait(() -> {
			SH_TFrame lFrame = new SH_TFrame();
			SH_TFileMenu lMenu = ((SH_TMenuBar) lFrame.getJMenuBar()).getFileMenu();
			// JMenu.getItem returns null for entries that are not menu items, such as separators,
			// so those are skipped.
			for (int i = 0; i < lMenu.getItemCount(); i++) {
				JMenuItem lItem = lMenu.getItem(i);
				if (lItem != null)
					lCommands.add(lItem.getActionCommand());
			}
			// The frame is disposed inside the same event thread task, so no window is left
			// behind.
			lFrame.dispose();
		});
		// The collected commands serve as the failure message and show what the menu offered.
		assertTrue(lCommands.toString(), lCommands.contains(SH_TFileMenu.NEW_LAUNCH_WINDOW_ACTION));
	}
}
