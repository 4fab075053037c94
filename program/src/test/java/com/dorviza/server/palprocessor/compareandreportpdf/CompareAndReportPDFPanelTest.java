/*
 * Drives the compare-and-report panel through a ticket editor. Separations are put into the ticket
 * as rows of Source and Reference, the panel is updated from the ticket, and the list table found
 * in it is read through its cell renderers. One test checks how an empty reference is shown. The
 * other opens the row dialog for a new row and for an edit, cancels both, and checks that the
 * saved ticket holds only the original row. That test needs a display, because the dialog is modal
 * and is answered on the event thread.
 */
package com.dorviza.server.palprocessor.compareandreportpdf;

import static org.junit.Assert.*;

import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartInkCombo;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import com.dorviza.server.Components;

import org.junit.Assume;
import org.junit.Test;

/** A separation without a reference ink is shown as not compared; a cancelled row edit is not kept. */
public class CompareAndReportPDFPanelTest
{
	/**
	 * Returns the list table found anywhere in the panel's component tree.
	 */
	private static TGC_TListTable table(Container pRoot)
	{
		return Components.find(pRoot, TGC_TListTable.class);
	}

	/**
	 * Builds one separation row with the keys the panel reads from CARP_Separations.
	 */
	private static Hashtable<String, Object> row(String pSource, String pReference)
	{
		Hashtable<String, Object> lRow = new Hashtable<String, Object>();
		lRow.put("Source", pSource);
		lRow.put("Reference", pReference);
		return lRow;
	}

	@Test
	public void emptyReferenceMeansDontCompare() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(CompareAndReportPDFPanel.class.getName(), "CompareAndReportPDF");
		// Row 0 has an empty reference, while row 1 compares Cyan with Blue.
		lEditor.getTicket().Parameters().put("CARP_Separations", new Vector<Hashtable<String, Object>>(Arrays.asList(row("Magenta", ""), row("Cyan", "Blue"))));
		lEditor.getPanel().update();
		TGC_TListTable lList = table(lEditor.getPanel());
		JTable lTable = lList.getTable();
		assertEquals("Magenta", ((JLabel) lTable.prepareRenderer(lTable.getCellRenderer(0, 0), 0, 0)).getText());
		// An empty reference renders as the localized don't-compare text, not as a blank cell.
		assertEquals(Msg.getString("CompareAndReportPDF.panel.Reference.DontCompare"), ((JLabel) lTable.prepareRenderer(lTable.getCellRenderer(0, 1), 0, 1)).getText());
		assertEquals("Blue", ((JLabel) lTable.prepareRenderer(lTable.getCellRenderer(1, 1), 1, 1)).getText());
	}

	/** The row editor's dialog, once it shows (it is modal, so it is answered while it shows). */
	private static BG_TOptionDialog shown() throws Exception
	{
		BG_TOptionDialog lDialog = null;
		// Polls up to 100 times with 50 ms pauses and keeps the last showing option dialog found,
		// so the result is null when none appears in about five seconds.
		for (int lTry = 0; lTry < 100 && lDialog == null; lTry++, Thread.sleep(50))
			for (Window lWindow : Window.getWindows())
				lDialog = lWindow instanceof BG_TOptionDialog && lWindow.isShowing() ? (BG_TOptionDialog) lWindow : lDialog;
		return lDialog;
	}

	@Test
	public void cancelledNewOrEditedRowIsNotKept() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(CompareAndReportPDFPanel.class.getName(), "CompareAndReportPDF");
		lEditor.getTicket().Parameters().put("CARP_Separations", new Vector<Hashtable<String, Object>>(Arrays.asList(row("Magenta", ""))));
		lEditor.getPanel().update();
		final TGC_TListTable lList = table(lEditor.getPanel());
		// addRow is queued with invokeLater because its modal dialog keeps the call from returning
		// until it is answered. shown() then finds the dialog from the test thread, and the cancel
		// click runs on the event thread.
		SwingUtilities.invokeLater(lList::addRow);
		SwingUtilities.invokeAndWait(shown().getCancelButton()::doClick);
		SwingUtilities.invokeAndWait(() -> lList.getTable().setRowSelectionInterval(0, 0));
		SwingUtilities.invokeLater(lList::editSelectedRow);
		final BG_TOptionDialog lDialog = shown();
		SwingUtilities.invokeAndWait(() -> {
			// The reference is changed before cancelling, so a kept edit would show up as Cyan in
			// the saved row.
			Components.find(lDialog, TGC_TSmartInkCombo.class).getCombo().setSelectedItem("Cyan");
			lDialog.getCancelButton().doClick();
		});
		// the table is read once the edit has returned from its dialog
		SwingUtilities.invokeAndWait(() -> {});
		// Neither the cancelled new row nor the cancelled Cyan reference may reach the saved
		// ticket parameters.
		assertEquals(Arrays.asList(row("Magenta", "")), lEditor.Save().Parameters().get("CARP_Separations"));
	}
}
