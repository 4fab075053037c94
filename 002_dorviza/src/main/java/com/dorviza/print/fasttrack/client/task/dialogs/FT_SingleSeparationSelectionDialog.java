/*
 * Builds a dialog whose table lists every separation of a job and allows one row to be picked,
 * with a checkbox below it. The constructor fills the table from the job model. A selection
 * listener enables the first dialog button only while exactly one separation id is selected.
 * Callers read the choice back through selectedSeparationId.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.lib.PlateLib;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A dialog for selecting a single separation from a job.
 */
public class FT_SingleSeparationSelectionDialog extends FT_Dialog {

	/**
	 * A listener for list selection events.
	 */
	private class ListSelectionHandler implements ListSelectionListener {

		/**
		 * @see ListSelectionListener#valueChanged(ListSelectionEvent)
		 */
		@Override
		public void valueChanged(final ListSelectionEvent event) {
			// Runs on every selection change, so the first button follows the table. It is enabled
			// only when exactly one id is selected and disabled when the selection is empty.
			iButtons[0]
			         .setEnabled(iSeparationsTable
			            .selectedSeparationIds().size() == 1);
		}
	}

	/**
	 * Assigned once in the constructor. It is read by the selection handler and by
	 * selectedSeparationId, so it must exist before the listener is attached.
	 */
	private FT_SeparationSelectionTable iSeparationsTable;

	public FT_SingleSeparationSelectionDialog(final Frame owner,
	   final String title, final String[] buttons, final JM_Client jobModel) {
		super(owner, title, buttons, true);

		iSeparationsTable = null;

		JPanel contents = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(3, 3, 3, 3);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		iSeparationsTable =
			new FT_SeparationSelectionTable(true, true, true);
		// Limits the table to one selected row, so the selection-count test switches only between
		// zero and one.
		iSeparationsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(
		   JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
		   JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setViewportView(iSeparationsTable);
		contents.add(scrollPane, gbc);

		// The scroll pane never shows a horizontal bar, so this preferred width decides how much
		// of each row is visible.
		scrollPane.setPreferredSize(new Dimension(530, 250));
		iSeparationsTable.getSelectionModel().addListSelectionListener(
		   new ListSelectionHandler());

		// The checkbox stays at its natural size instead of stretching like the scroll pane.
		// Because gridwidth is still REMAINDER, it goes on its own row below the table.
		gbc.fill = GridBagConstraints.NONE;
		JCheckBox checkBox = new JCheckBox(Loc
		   .translate("ft_dialogs.separations.dothesame"));
		contents.add(checkBox, gbc);
		setTheSameCheckBox(checkBox);

		setContent(contents);

		// Builds one info Hashtable per separation through PlateLib, in the order the job model
		// returns them. The raw Collection cast is unchecked and relies on the job model holding
		// only Separation objects.
		Vector<java.util.Hashtable> separations =
			new Vector<java.util.Hashtable>();
		for (Separation separation : (java.util.Collection<Separation>) jobModel.getSeparationElementsEx()) {
			separations.add(PlateLib.getSeparationInfo(jobModel, separation,
			                                           true, true, true));
		}

		// The button state is set here as well as in the listener, because the listener only
		// reacts to changes made after it was attached.
		iSeparationsTable.setData(separations);

		iButtons[0]
		         .setEnabled(iSeparationsTable.selectedSeparationIds().size()
		            == 1);
	}

	/**
	 * Returns the first id the table reports, or null when nothing is selected. Single selection
	 * keeps it to at most one row.
	 */
	public String selectedSeparationId() {
		Collection<String> selectedSeparationIds = iSeparationsTable
		   .selectedSeparationIds();
		return (selectedSeparationIds.isEmpty() ? null : selectedSeparationIds
		   .iterator().next());
	}
}
