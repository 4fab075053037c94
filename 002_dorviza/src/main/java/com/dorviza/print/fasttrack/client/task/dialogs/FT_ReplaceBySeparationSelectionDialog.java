/*
 * Builds a modal dialog in which the user picks, from the separations PlateLib reports as able to
 * replace a given separation, the one to use instead. The replaced separation's info table is
 * kept, and filter() reads it to narrow the candidate table to the same sheet side, layer or ink
 * whenever one of three check boxes changes. Table selection changes and filter changes both
 * re-evaluate the first button and the "do the same" box. Static fields carry the box states and
 * the last selected rows from one dialog to the next: setVisible(false) stores them and
 * setVisible(true) reselects them.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.lib.PlateLib;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialogue for selecting the separation that should
 * replace the given Separation
 */
public class FT_ReplaceBySeparationSelectionDialog extends FT_Dialog
{
	// last user choice in filtering separations
	private static boolean sSameSheetDefault = true;
	/**
	 * Like sSameSheetDefault, these are static, so every new instance starts from the box states
	 * saved by the last dialog that was hidden; before any dialog closes only the sheet side box
	 * starts on.
	 */
	private static boolean sSameInkDefault = false;
	private static boolean sSameLayerDefault = false;

	// Last user selections - to select rows in the table
	private static Vector<String> sLastLayerId = new Vector<String>(0);
	/**
	 * Parallel to sLastLayerId: entry i of all three vectors describes one selected row, since
	 * setVisible(false) appends to them together and setVisible(true) reads them by the same
	 * index.
	 */
	private static Vector<String> sLastInkName = new Vector<String>(0);
	private static Vector<String> sLastInkType = new Vector<String>(0);

	private FT_SeparationSelectionTable iSeparationsTable = null;

	private JCheckBox iSameSheetCh = null;
	private JCheckBox iSameInkCh = null;
	private JCheckBox iSameLayerCh = null;
	/**
	 * Info table of the separation being replaced, read by filter() and canDoTheSame() with the
	 * keys "SheetSide.Id", "ImpositionLayer.Id" and "Separation.Ink". It is set in the constructor
	 * before any listener is attached.
	 */
	private Hashtable iSeparationInfo = null;
	private JCheckBox iDoTheSameCh = null;

	public FT_ReplaceBySeparationSelectionDialog(
		Frame frame,
		String title,
		String[] buttons,
		JM_Client localModel,
		Separation eligibleSeparation)
	{
		super(frame, title, buttons, true);
		// body = table in scroll plus options
		JPanel body = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.insets = new Insets(3, 3, 3, 3);
		gc.fill = GridBagConstraints.BOTH;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		// Collect information about eligible separation
		iSeparationInfo =
			PlateLib.getSeparationInfo(localModel, eligibleSeparation, true, true, true);

		// table and scroll
		iSeparationsTable = new FT_SeparationSelectionTable(false, true, true);
		iSeparationsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setViewportView(iSeparationsTable);
		body.add(scrollPane, gc);
		scrollPane.setPreferredSize(new Dimension(430, 250));
		// Each selection change re-runs the same button checks as filter() but does not refilter
		// the table.
		iSeparationsTable.getSelectionModel().addListSelectionListener(new ListSelectionHandler());

		// checkboxes
		JPanel fp = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 3));
		// Each box gets its own StateChangeHandler. Its initial state comes from the static
		// default through the constructor, so no event fires here, and the first filtering happens
		// at the end of the constructor.
		iSameSheetCh =
			new JCheckBox(Loc.translate("ft_dialogs.separations.same.sheet"), sSameSheetDefault);
		iSameSheetCh.addChangeListener(new StateChangeHandler());
		fp.add(iSameSheetCh);
		iSameLayerCh =
			new JCheckBox(Loc.translate("ft_dialogs.separations.same.layer"), sSameLayerDefault);
		iSameLayerCh.addChangeListener(new StateChangeHandler());
		fp.add(iSameLayerCh);

		iSameInkCh =
			new JCheckBox(Loc.translate("ft_dialogs.separations.same.ink"), sSameInkDefault);
		iSameInkCh.addChangeListener(new StateChangeHandler());
		fp.add(iSameInkCh);
		body.add(fp, gc);
		// The separator uses no right inset and fills only horizontally; insets and fill are reset
		// afterwards so the do-the-same box keeps its natural size.
		gc.insets = new Insets(3, 3, 3, 0);
		gc.fill = GridBagConstraints.HORIZONTAL;
		body.add(new JSeparator(SwingConstants.HORIZONTAL), gc);
		gc.insets = new Insets(3, 3, 3, 3);
		gc.fill = GridBagConstraints.NONE;
		// do the same checkbox
		iDoTheSameCh =
			new JCheckBox(Loc.translate("ft_dialogs.separations.dothesame"), false);
		body.add(iDoTheSameCh, gc);
		setTheSameCheckBox(iDoTheSameCh);

		setContent(body);
		setContent(body);
		// Fill in the table with candidate separations
		Collection<Separation> c = PlateLib.whichSeparationsCanReplaceSeparation(localModel, eligibleSeparation, false, false, false);
		Vector data = new Vector((c == null) ? 0 : c.size());
		if (c != null)
			for(Separation s:c) data.add(PlateLib.getSeparationInfo(localModel, s, true, true, true));
		// Data must be loaded before filter() so the restored box states apply to the full
		// candidate list.
		iSeparationsTable.setData(data);
		// Filter according to user setup
		filter();
	}
	/**
	 * Applies the filter chosen by the check boxes to the table
	 */
	public void filter() 
	{
		// An unchecked box leaves its criterion null, so setFilter receives a value only for boxes
		// that are on; with only the same ink box checked, for example, the call is
		// setFilter(null, null, ink).
		String stringLayerId = null;
		if(iSameLayerCh.isSelected())
		{
			stringLayerId = (String)iSeparationInfo.get("ImpositionLayer.Id");
		}
		String stringSideId = null;
		if(iSameSheetCh.isSelected())
		{
			stringSideId = (String)iSeparationInfo.get("SheetSide.Id");
		}
		UnifiedInk ink = null;
		if(iSameInkCh.isSelected())
		{
			ink = (UnifiedInk)iSeparationInfo.get("Separation.Ink");
		}
		iSeparationsTable.setFilter(stringSideId, stringLayerId, ink);
		// After every refilter the first button is enabled only if the table reports a valid
		// selection.
		iButtons[0].setEnabled(iSeparationsTable.isSelectionValid());
		// enabled do the same if the sheet side is the same
		iDoTheSameCh.setEnabled(canDoTheSame());
	}
	/**
	 * @param aValue
	 */
	public void setVisible(boolean aValue)
	{
		// Showing restores the last selection. Hiding saves the box states and the selection
		// before the superclass hides the dialog.
		if(aValue)
		{
			// if sheet side is checked and there are previous selections
			// select the matching rows in the table
			if(iSameSheetCh.isSelected() && ! sLastLayerId.isEmpty())
			{
				for(int i = 0; i < sLastLayerId.size(); i++)
				{
					String layerId = sLastLayerId.elementAt(i);
					String inkType = sLastInkType.elementAt(i);
					String inkName = sLastInkName.elementAt(i);
					iSeparationsTable.select(layerId, inkName, inkType);
				}
			}
		}
		else
		{
			sSameSheetDefault = iSameSheetCh.isSelected();
			sSameInkDefault = iSameInkCh.isSelected();
			sSameLayerDefault = iSameLayerCh.isSelected();
			Collection selected = iSeparationsTable.selectedSeparations();
			sLastLayerId.clear();
			sLastInkType.clear();
			sLastInkName.clear();
			// Rows are remembered only when the table says the selection lies on one sheet side.
			// Otherwise the three vectors stay empty after the clear above, and nothing is
			// reselected next time.
			if((selected != null) && iSeparationsTable.sameSheetSide())
			{
				for(Object o:selected)
				{
					Hashtable record = (Hashtable)o;
					UnifiedInk ink = (UnifiedInk)record.get("Separation.Ink");
					// Rows without an ink are skipped, which keeps the three vectors the same
					// length.
					if(ink == null)
					{
						continue;
					}
					sLastLayerId.add((String)record.get("ImpositionLayer.Id"));
					sLastInkType.add(ink.getType());
					sLastInkName.add(ink.getName());
				}
			}
		}
		super.setVisible(aValue);
	}
	//================================================================
	//========= access methods follow ================================
	//================================================================
	public Collection selectedSeparationIds()
	{
		return iSeparationsTable.selectedSeparationIds();
	}

	//================================================================
	//========= event listeners follow ===============================
	//================================================================
	/**
	 * @see javax.swing.event.ListSelectionListener
	 */
	private class ListSelectionHandler implements ListSelectionListener
	{
		public void valueChanged(ListSelectionEvent evt)
		{
			iButtons[0].setEnabled(iSeparationsTable.isSelectionValid());
			// enabled do the same if the sheet side is the same
			iDoTheSameCh.setEnabled(canDoTheSame());
		}
	}
	/**
	 * @see javax.swing.event.ChangeListener
	 */
	private class StateChangeHandler implements ChangeListener
	{
		public void stateChanged(ChangeEvent evt)
		{
			// A ChangeListener on a check box fires for press, arm and rollover changes as well as
			// selection, so filter() may run several times per click. Exceptions are logged so
			// they do not escape into the Swing event thread.
			try
			{
				filter();
			}
			catch(Exception anE)
			{
				JM_Log.error(anE.getMessage(), anE);
			}
		}
	}
	/**
	 * @return true if do the same make any sense
	 * i.e. selected separations are all from the same sheet side
	 */
	protected boolean canDoTheSame()
	{
		// Compares the selection against the replaced separation's own sheet side, unlike
		// setVisible, which calls the no-argument sameSheetSide.
		return iSeparationsTable.sameSheetSide((String)iSeparationInfo.get("SheetSide.Id"));
	}
}
