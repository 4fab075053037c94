/*
 * Builds a modal dialog that lists a given collection of separations in a table, in one of two
 * forms chosen by the public constructors: a selectable table with a "do the same" check box, or a
 * read-only table headed by message lines. Both delegate to the private constructor. It lays out
 * the body, looks up the job model of the owning frame to turn each separation into an info table,
 * fills the table and sizes the dialog. selectedSeparationIds reads the result back from the
 * table.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.barco.bg.core.server.ui.general.BG_TScrollPane;
import com.dorviza.print.fasttrack.client.JobModel.JM_ClientMaster;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.lib.PlateLib;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Separation Selection Dialog
 * Simple dialog to select separations from the table
 */
public class FT_SeparationSelectionDialog extends FT_Dialog
{

	private FT_SeparationSelectionTable iSeparationsTable = null;
	/**
	 * Dialog with selectable rows and the "do the same" check box
	 */
	public FT_SeparationSelectionDialog(
		Window parent,
		String title,
		String[] buttons,
		String labelText,
		Collection<Separation> inputList)
	{
		// This form has no message lines, allows row selection and shows the do-the-same box; the
		// first button follows the table's selection validity.
		this(parent, title, buttons, labelText, inputList, null, true, true);
	}
	
	/**
	 * Dialog showing the message lines above a table without row selection
	 */
	public FT_SeparationSelectionDialog(
		Window parent,
		String title,
		String[] buttons,
		String labelText,
		Collection<Separation> inputList,
		String[] message)
	{
		// This form shows the message lines, does not allow row selection and has no do-the-same
		// box. The first button is left in whatever state the superclass gives it.
		this(parent, title, buttons, labelText, inputList, message, false, false);
	}
	
	private FT_SeparationSelectionDialog(
		Window parent,
		String title,
		String[] buttons,
		String labelText,
		Collection<Separation> inputList,
		String[] message,
		boolean showRadio,
		boolean showList)
	{
		super(parent, title, buttons, true);
		// body = table in scroll plus options
		JPanel body = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.insets = new Insets(3, 3, 3, 3);
		gc.fill = GridBagConstraints.BOTH;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		if(message != null)
		{
			for(int i = 0; i < message.length; i++)
			{
				// Only the first label keeps a top inset, so the message lines stack tightly. The
				// insets are restored after the loop for the table.
				if(i > 0) // delete the top insets
				{
					gc.insets = new Insets(0, 3, 3, 3);
				}
				body.add(new JLabel(message[i]), gc);
			}
			gc.insets = new Insets(3, 3, 3, 3);
		}
		// table and scroll
		iSeparationsTable = new FT_SeparationSelectionTable(false, true, false); 
		BG_TScrollPane scrollPane = new BG_TScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setViewportView(iSeparationsTable);
		scrollPane.setPreferredSize(new Dimension(280, 250));
		body.add(scrollPane, gc);
		// row selection
		if(showList)
		{
			// Only the selectable form listens for selection changes; the read-only form turns row
			// selection off instead.
			iSeparationsTable.getSelectionModel().addListSelectionListener(new ListSelectionHandler());
		}
		else
		{
			iSeparationsTable.setRowSelectionAllowed(false);
		}
		if(showRadio)
		{
			gc.fill = GridBagConstraints.NONE;
			// do the same checkbox
			JCheckBox checkbox =
				new JCheckBox(Loc.translate("ft_dialogs.separations.dothesame"), false);
			body.add(checkbox, gc);
			setTheSameCheckBox(checkbox);
		}

		setContent(body);
		// The job model is looked up from the frame that holds this dialog, after setContent. It
		// is used only to build each row's info table.
		Frame frame = BGUtilities.FrameForComponent(this);
		JM_ClientMaster localModel = JM_Manager.getInstance().getJobModel((JFrame)frame);
		// A null inputList gives an empty table.
		Vector data = new Vector((inputList == null) ? 0 : inputList.size());
		if (inputList != null)
		{
			for(Object o:inputList)
			{
				data.add(PlateLib.getSeparationInfo(localModel, (Separation)o, true, true, true));
			}
		}
		iSeparationsTable.setData(data);
		if(showList)
		{
			// This is set after setData so the initial button state reflects the loaded rows.
			iButtons[0].setEnabled(iSeparationsTable.isSelectionValid());
		}
		pack();
		// The minimum size is the packed preferred size, so the user can enlarge the dialog but
		// cannot shrink it below its laid-out content.
		setMinimumSize(getPreferredSize());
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
		}
	}
}
