/*
 * Creates a job and a book on the server, then builds the dialog on the event thread while a
 * replacing RepaintManager records which thread marks JTable components dirty. The test passes
 * only if no table repaint comes from another thread and at least one comes after the constructor
 * has returned. In every case the default manager is restored and the dialog is cancelled and
 * disposed.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import static org.junit.Assert.*;

import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.ui.pilot2.PL_TShellStart;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.BookUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.PagelistManagerServiceUtil;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** The auto page assignment dialog on a book of the server (needs a display). */
public class FT_PageAssignmentDialogTest {

	@Test
	public void previewReachesTheTableOnTheEventThread() throws Exception {
		// Skipped rather than failed when no display is available.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		System.setProperty("bg.server", "localhost");
		PL_TShellStart.StartContainer();
		String jid = UUID.randomUUID().toString();
		CFS_TProxy cfs = new CFS_TProxy("localhost");
		cfs.SetAt("JobServer/Jobs/" + jid + "/Name", "J" + jid.substring(0, 4));
		cfs.SetAt("JobServer/Jobs/" + jid + "/Inks/Black/ColorBook", "process");
		PagelistManagerServiceUtil.getHome().create()
			.createBook(jid, "Imp", "Layer 1", "Book", 297, 210, 3, null, 0, "", null, "", 1, null);
		String bookId = ((Book) BookUtil.getLocalHome().findByJid(jid).iterator().next()).getId();
		// offEdt marks a table repaint requested off the event thread. onEdt marks one on it, but
		// only once built[0] shows that the constructor has returned, so repaints during
		// construction do not count.
		AtomicBoolean onEdt = new AtomicBoolean(), offEdt = new AtomicBoolean();
		// One-element arrays let the lambdas and the anonymous class write these values.
		boolean[] built = new boolean[1];
		RepaintManager.setCurrentManager(new RepaintManager() {
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
				if (c instanceof JTable && !SwingUtilities.isEventDispatchThread())
					offEdt.set(true);
				else if (c instanceof JTable && built[0])
					onEdt.set(true);
				super.addDirtyRegion(c, x, y, w, h);
			}
		});
		FT_PageAssignmentDialog[] dlg = new FT_PageAssignmentDialog[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				dlg[0] = new FT_PageAssignmentDialog(null, jid, bookId, "(\\d+)", 0, false);
				built[0] = true;
			});
			// Waits up to 150 × 100 ms = 15 s and stops as soon as either flag is set.
			for (int i = 0; i < 150 && !onEdt.get() && !offEdt.get(); i++)
				Thread.sleep(100);
		} finally {
			// Passing null restores the default manager, so later tests are not hooked.
			RepaintManager.setCurrentManager(null);
			SwingUtilities.invokeAndWait(() -> {
				// Cancel and dispose both run on the event thread, as Swing requires.
				dlg[0].actionPerformed(new ActionEvent(dlg[0], 0, "CANCEL"));
				dlg[0].dispose();
			});
		}
		assertFalse(offEdt.get());
		assertTrue(onEdt.get());
	}
}
