/*
 * Opens task panels through TGF_TTicketEditor, changes a value the way a user would, and then
 * checks the ticket parameters after Save and usually Reopen. Typing goes through helpers that run
 * on the Swing event thread. type replaces a field's text one key at a time. keys sends real key
 * events to the focused component. Modal dialogs are opened with invokeLater and found by
 * shownDialog polling the open windows, because a blocking call would not return until the dialog
 * closed. Tests that need a real display are skipped on a headless toolkit. Those that show a
 * window dispose of it in finally.
 */
package com.dorviza.server;

import static org.junit.Assert.*;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TAddRemovePane;
import com.barco.bg.core.server.ui.general.BG_TListTable;
import com.barco.bg.core.server.ui.general.BG_TOptionDialog;
import com.barco.bg.core.server.ui.tgc.TGC_TComboBox;
import com.barco.bg.core.server.ui.tgc.TGC_TFormattedTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TTemplateTextField;
import com.barco.bg.core.server.ui.tgc.TGC_TListTable;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgf.TGF_TTicketEditor;
import com.dorviza.core.predicate.BG_TCompoundPredicate;
import com.dorviza.server.cloud.map.pnl.CM_TRemoveJobsOptionsPanel;
import com.dorviza.server.datasynch.panel.CompanyDataSynchOptionsPanel;
import com.dorviza.server.exportto3dtask.panel.ExportTo3DPanel;
import com.dorviza.server.ordermaterial.panel.OMAT_TImportPanel;
import com.dorviza.server.palprocessor.optimizepdf.OptimizePDFPanel;
import com.dorviza.server.palprocessor.trap.PALProcessorTrappingPanel;
import com.dorviza.server.sap.panel.SAPConnectorOptionsPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/** Task panels open on a new ticket, and a value typed key by key is stored as its readers read it, through OK and Reopen. */
public class TaskPanelsEditTest
{
	/**
	 * Returns the first formatted template field, in depth-first order, whose option name is
	 * pOption, or null if there is none.
	 */
	private static TGC_TFormattedTemplateTextField field(Container pRoot, String pOption)
	{
		return Components.find(pRoot, TGC_TFormattedTemplateTextField.class, f -> pOption.equals(f.getOptionName()));
	}

	/** The table of a layers-by-name list: a name and a sublayers column. */
	private static JTable layerNames(Container pRoot)
	{
		// The list is recognised by having two columns with the translated Name header first,
		// because the panel may hold other list tables.
		TGC_TListTable lList = Components.find(pRoot, TGC_TListTable.class, l -> l.getTable().getColumnCount() == 2
			&& Loc.translate("optimizepdf.panel.LayerNameListTable.Name").equals(l.getTable().getColumnName(0)));
		return lList == null ? null : lList.getTable();
	}

	/** Selects the field's text and types over it, one key at a time (on the event thread, where the caret follows). */
	private static void type(final TGC_TFormattedTemplateTextField pField, final String pText) throws Exception
	{
		// invokeAndWait blocks until all the typing has run on the event thread. The first key
		// replaces the selected text, and each later key is inserted at the caret, so "0.25" typed
		// over "1" leaves "0.25".
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				pField.selectAll();
				for (char lKey : pText.toCharArray())
					pField.replaceSelection(String.valueOf(lKey));
			}
		});
	}

	@Test
	public void removeJobsOpensAndKeepsItsFilter() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(CM_TRemoveJobsOptionsPanel.class.getName(), "CM_TRemoveJobs");
		// A new ticket already carries a compound filter. It is compared after Reopen by its text,
		// not with equals.
		Object lFilter = lEditor.getTicket().Parameters().get("cjob.filter");
		assertTrue(lFilter instanceof BG_TCompoundPredicate);
		lEditor.Save();
		lEditor.Reopen();
		assertEquals(lFilter.toString(), lEditor.getTicket().Parameters().get("cjob.filter").toString());
	}

	@Test
	public void optimizePDFSublayersHeaderHasItsTooltipAndTypedWidthIsKept() throws Exception
	{
		// The layer lists turn on drag and drop, which a headless toolkit refuses.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(OptimizePDFPanel.class.getName(), "OptimizePDF");
		JTable lLayers = layerNames(lEditor.getPanel());
		// Column 1's header renderer is asked for its component for the header row (-1), and that
		// label must carry the tooltip.
		Component lHeader = lLayers.getColumnModel().getColumn(1).getHeaderRenderer().getTableCellRendererComponent(lLayers, "Sublayers", false, false, -1, 1);
		assertEquals(Loc.translate("optimizepdf.panel.LayerNameListTable.Sublayers.tooltip"), ((JLabel) lHeader).getToolTipText());
		// The option is set in the ticket and pushed to the panel with update() before typing, so
		// the panel shows it switched on when the width is typed.
		lEditor.getTicket().Parameters().put("OPTPDF_INCREASE_LINE_WIDTH", Boolean.TRUE);
		lEditor.getPanel().update();
		type(field(lEditor.getPanel(), "OPTPDF_MINIMUM_LINE_WIDTH"), "0.25");
		lEditor.Save();
		lEditor.Reopen();
		// The typed width is stored as the string "0.25", not as a number.
		assertEquals("0.25", lEditor.getTicket().Parameters().get("OPTPDF_MINIMUM_LINE_WIDTH"));
	}

	@Test
	public void exportTo3DTypedImageWidthIsKeptAndConverted() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(ExportTo3DPanel.class.getName(), "ExportTo3D");
		// The width is typed in pixels. After Reopen the pixel value is kept as "1200", and the
		// panel has also stored a millimetre value of "101.6".
		type(field(lEditor.getPanel(), "ImageWidthPX"), "1200");
		lEditor.Save();
		lEditor.Reopen();
		assertEquals("1200", lEditor.getTicket().Parameters().get("ImageWidthPX"));
		assertEquals("101.6", lEditor.getTicket().Parameters().get("ImageWidthMM"));
	}

	@Test
	public void trappingTypedDistanceIsKeptAsTextAndLinkedToPullback() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(PALProcessorTrappingPanel.class.getName(), "PALProcessorTrapping");
		type(field(lEditor.getPanel(), "TRP_TrappingDistance"), "0.15");
		lEditor.Save();
		lEditor.Reopen();
		assertEquals("0.15", lEditor.getTicket().Parameters().get("TRP_TrappingDistance"));
		// The pullback distance follows the trapping distance, so typing 0.15 into one gives 0.15
		// in both.
		assertEquals("0.15", lEditor.getTicket().Parameters().get("TRP_PullbackDistance"));
	}

	/** The editor of pPanel's task pTask, opened and shown on the event thread as the editor's start opens it. */
	private static TGF_TTicketEditor shown(final Class<?> pPanel, final String pTask) throws Exception
	{
		// The one-element array lets the lambda hand the editor back to the calling thread.
		final TGF_TTicketEditor[] lEditor = new TGF_TTicketEditor[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				lEditor[0] = new TGF_TTicketEditor(pPanel.getName(), pTask);
			}
			catch (Exception e)
			{
				// Runnable cannot throw a checked exception, so it is wrapped here. invokeAndWait
				// then reports it as an InvocationTargetException.
				throw new RuntimeException(e);
			}
			lEditor[0].show();
		});
		return lEditor[0];
	}

	/** Presses the order material panel's edit button on row pRow; its dialog is modal, so it is answered while it shows. */
	private static BG_TOptionDialog editRow(TGF_TTicketEditor pEditor, final int pRow) throws Exception
	{
		// Takes the first list table of the panel, which holds the rows that the edit button acts
		// on.
		final BG_TListTable lRows = Components.find(pEditor.getPanel(), BG_TListTable.class);
		SwingUtilities.invokeAndWait(() -> lRows.setRowSelectionInterval(pRow, pRow));
		// invokeLater is used because the button opens a modal dialog; invokeAndWait would not
		// return until the dialog closed. The dialog is then found by polling.
		SwingUtilities.invokeLater(Components.find(pEditor.getPanel(), BG_TAddRemovePane.class).getEditButton()::doClick);
		return shownDialog();
	}

	/** The option dialog that shows within 5 s, else null. */
	private static BG_TOptionDialog shownDialog() throws Exception
	{
		BG_TOptionDialog lDialog = null;
		// Makes at most 100 tries, 50 ms apart, which is about 5 s. Each try scans every window
		// and keeps the last showing BG_TOptionDialog, and the loop stops at the first try that
		// finds one.
		for (int lTry = 0; lTry < 100 && lDialog == null; lTry++, Thread.sleep(50))
			for (Window lWindow : Window.getWindows())
				lDialog = lWindow instanceof BG_TOptionDialog && lWindow.isShowing() ? (BG_TOptionDialog) lWindow : lDialog;
		return lDialog;
	}

	/** Focuses pField and sends it pKeys as typed keys, as the keyboard does, then waits until the focus has settled. */
	private static void keys(final Component pField, final String pKeys) throws Exception
	{
		// Focus is requested again every 50 ms, up to 100 times. The keys are still sent if focus
		// never arrives.
		for (int lTry = 0; lTry < 100 && !pField.isFocusOwner(); lTry++, Thread.sleep(50))
			SwingUtilities.invokeAndWait(pField::requestFocus);
		SwingUtilities.invokeAndWait(() -> {
			for (char lKey : pKeys.toCharArray())
			{
				// Tab and Enter also get a KEY_PRESSED event with their key code, because focus
				// traversal and the Enter action react to pressed keys. Other characters only need
				// KEY_TYPED.
				int lCode = lKey == '\t' ? KeyEvent.VK_TAB : lKey == '\n' ? KeyEvent.VK_ENTER : KeyEvent.VK_UNDEFINED;
				// The focus owner is looked up again for each key, because a tab moves focus to
				// another component part-way through the string.
				Component lFocus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				if (lCode != KeyEvent.VK_UNDEFINED)
					lFocus.dispatchEvent(new KeyEvent(lFocus, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, lCode, lKey));
				lFocus.dispatchEvent(new KeyEvent(lFocus, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, lKey));
			}
		});
		// An empty task queued behind the key events returns only after the events they queued,
		// such as focus changes, have run.
		SwingUtilities.invokeAndWait(() -> {});
	}

	@Test
	public void oneLineFieldsMoveOnWithTabAndAnswerEnter() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		final TGF_TTicketEditor lEditor = shown(OMAT_TImportPanel.class, "OMAT_TImport");
		try
		{
			TGC_TTemplateTextField lName = Components.find(lEditor.getPanel(), TGC_TTemplateTextField.class, f -> "ElementName".equals(f.getOptionName()));
			// The tab moves focus off the name field, and the check below expects that.
			keys(lName, "Order\t");
			assertFalse(lName.isFocusOwner());
			BG_TOptionDialog lDialog = editRow(lEditor, 0);
			// Enter in the dialog's editable field accepts it, so the dialog must close without a
			// button being pressed.
			keys(Components.find(lDialog, TGC_TTemplateTextField.class, f -> f.isEditable()), "Name\n");
			assertFalse(lDialog.isShowing());
			lEditor.Save();
			assertEquals("Order", lEditor.getTicket().Parameters().get("ElementName"));
			// Row 0 edits the "name" entry of the Map parameter.
			assertEquals("Name", ((Map<?, ?>) lEditor.getTicket().Parameters().get("Map")).get("name"));
		}
		finally
		{
			// Disposes of the shown window even when an assertion fails, so it does not stay open
			// for later tests.
			SwingUtilities.getWindowAncestor(lEditor.getPanel()).dispose();
		}
	}

	@Test
	public void orderMaterialRowsAreEditedAndKept() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(OMAT_TImportPanel.class.getName(), "OMAT_TImport");
		final BG_TListTable lRows = Components.find(lEditor.getPanel(), BG_TListTable.class);
		for (int i = 0; i < lRows.getRowCount(); i++)
		{
			final int lRow = i;
			// Each row's dialog is answered on the event thread. The text is "Element" plus the
			// row number, and then Yes is clicked.
			final BG_TOptionDialog lShown = editRow(lEditor, lRow);
			SwingUtilities.invokeAndWait(() -> {
				Components.find(lShown, TGC_TTemplateTextField.class, f -> f.isEditable()).setText("Element" + lRow);
				lShown.getYesButton().doClick();
			});
		}
		// the last row is kept once its edit button's handler has returned from the dialog
		SwingUtilities.invokeAndWait(() -> {});
		lEditor.Save();
		lEditor.Reopen();
		Map<?, ?> lMap = (Map<?, ?>) lEditor.getTicket().Parameters().get("Map");
		// Rows 0 to 3 map in order to name, description, thickness and weight, so four rows give
		// Element0 to Element3.
		assertEquals(Arrays.asList("Element0", "Element1", "Element2", "Element3"), Arrays.asList(lMap.get("name"), lMap.get("description"), lMap.get("thickness"), lMap.get("weight")));
	}

	@Test
	public void optimizePDFOpensWithItsOptionsInView() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		TGF_TTicketEditor lEditor = shown(OptimizePDFPanel.class, "OptimizePDF");
		// then the fields' caret updates run
		SwingUtilities.invokeAndWait(() -> {});
		try
		{
			// The panel sits in a viewport scrolled to the origin, so its first options are in
			// view.
			assertEquals(new Point(0, 0), ((JViewport) lEditor.getPanel().getParent()).getViewPosition());
			// The panel is no wider than the usable screen area.
			assertTrue(lEditor.getPanel().getWidth() <= GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().width);
		}
		finally
		{
			SwingUtilities.getWindowAncestor(lEditor.getPanel()).dispose();
		}
	}

	/** A SAP table input parameter whose keys cannot be looked up (no SAP server chosen) opens its dialog. */
	@Test
	public void sapTableParameterOpensWithoutAServer() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(SAPConnectorOptionsPanel.class.getName(), null);
		Hashtable<String, Object> lRow = new Hashtable<String, Object>();
		lRow.put("NAME", "ITEMS");
		lRow.put("TYPE", "TABLE");
		lRow.put("VALUE", "");
		// One TABLE-type input parameter with an empty value is put in and pushed to the panel
		// with update(), so that its row can be selected and edited.
		lEditor.getTicket().Parameters().put("INPUT_PARAMETERS", new Vector<Object>(Arrays.asList(lRow)));
		lEditor.getPanel().update();
		SwingUtilities.invokeAndWait(() -> Components.find(lEditor.getPanel(), TGC_TListTable.class).getTable().setRowSelectionInterval(0, 0));
		// The edit button is found by its translated label and clicked later on the event thread,
		// because the dialog it opens is modal.
		SwingUtilities.invokeLater(Components.find(lEditor.getPanel(), JButton.class, b -> Loc.translate("sappanel.iparam.button.EDIT").equals(b.getText()))::doClick);
		BG_TOptionDialog lDialog = shownDialog();
		assertNotNull(lDialog);
		// Cancel closes the dialog again.
		SwingUtilities.invokeAndWait(lDialog.getCancelButton()::doClick);
	}

	/** The company data synch panel takes a change of server while no company key is chosen. */
	@Test
	public void companyDataSynchServerChangesWithNoCompanyKeyChosen() throws Exception
	{
		TGF_TTicketEditor lEditor = new TGF_TTicketEditor(CompanyDataSynchOptionsPanel.class.getName(), null);
		TGC_TComboBox lKey = Components.find(lEditor.getPanel(), TGC_TSmartCombo.class, c -> "COMPANY_KEY".equals(c.getOptionName())).getCombo();
		// Index -1 clears the company key selection before the server is changed.
		lKey.setSelectedIndex(-1);
		lKey.getOptionsModel().setOption("SERVER", "CAD1");
		// The server set through the options model is the one Save writes out.
		assertEquals("CAD1", lEditor.Save().Parameters().get("SERVER"));
	}
}
