// Stand-in for the task framework's new-task frame (TGFS_TNewTaskFrame): shows a task's ticket (its name, task and parameters, editable) and input files; Launch hands the ticket and inputs to the task launcher, in submit mode the ticket's public parameters only.
package com.barco.bg.core.server.ui.tgf;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.ticket.AT_TPublicParameter;
import com.barco.bg.core.server.ticket.AT_TPublicParameterGroup;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TJFRef;

public class TGFS_TNewTaskFrame extends JFrame
{
	private final Object iProxyProvider;
	private final boolean iSubmit;
	private TGFS_ITaskLauncher iLauncher;
	private BG_TJFRef iJob;
	private BG_TFileInfo[] iInputs = new BG_TFileInfo[0];
	private String iTicketName;
	private AT_TTicket iTicket;
	private String iTaskId;
	private final JLabel iTitle = new JLabel();
	private final DefaultTableModel iParameters = new DefaultTableModel(new Object[] { "Parameter", "Value" }, 0)
	{
		public boolean isCellEditable(int pRow, int pColumn)
		{
			return pColumn == 1;
		}
	};
	private final JList<String> iInputList = new JList<String>();
	protected final JButton iLaunchButton = new JButton("Launch");

	public TGFS_TNewTaskFrame(Frame pParent, boolean pModal, Object pProxyProvider, boolean pSubmit)
	{
		super(pSubmit ? "Submit" : "New Task");
		iProxyProvider = pProxyProvider;
		iSubmit = pSubmit;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		iTitle.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		JSplitPane lSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(new JTable(iParameters)), new JScrollPane(iInputList));
		lSplit.setResizeWeight(0.7);
		JButton lCancel = new JButton("Cancel");
		lCancel.addActionListener(e -> dispose());
		iLaunchButton.addActionListener(e -> launch());
		JPanel lButtons = new JPanel();
		lButtons.add(lCancel);
		lButtons.add(iLaunchButton);
		getContentPane().add(iTitle, BorderLayout.NORTH);
		getContentPane().add(lSplit, BorderLayout.CENTER);
		getContentPane().add(lButtons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(iLaunchButton);
		setSize(520, 420);
	}

	public void SetTaskLauncher(TGFS_ITaskLauncher pLauncher)
	{
		iLauncher = pLauncher;
	}

	public void Set(BG_TJFRef pJob, BG_TFileInfo[] pInputs, String pTicketName, AT_TTicket pTicket)
	{
		iJob = pJob;
		iInputs = pInputs == null ? new BG_TFileInfo[0] : pInputs.clone();
		iTicketName = pTicketName;
		iTicket = pTicket == null ? new AT_TTicket() : new AT_TTicket(pTicket, true);
		iTitle.setText(TGFS_TTicket.ShortTicketName(pTicketName) + " (" + TGFS_TTicketSelectionModel.GetLocalizedTaskName(TGFS_TTicket.TaskNameFromTicketName(pTicketName)) + ")");
		iParameters.setRowCount(0);
		Map<?, ?> lShown = iTicket.Parameters();
		if (iSubmit && iTicket.PublicParameters() != null && !iTicket.PublicParameters().isEmpty())
		{
			// the public parameters are groups; each child names the options it offers
			for (Object lGroup : iTicket.PublicParameters())
				if (lGroup != null)
					for (AT_TPublicParameter lParameter : ((AT_TPublicParameterGroup) lGroup).getChildren())
						for (String lOption : lParameter.getOptionNames())
							iParameters.addRow(new Object[] { lOption, lShown.get(lOption) });
		}
		else
			for (Map.Entry<?, ?> lEntry : lShown.entrySet())
				iParameters.addRow(new Object[] { lEntry.getKey(), lEntry.getValue() });
		String[] lNames = new String[iInputs.length];
		for (int i = 0; i < iInputs.length; i++)
			lNames[i] = iInputs[i] == null ? "" : iInputs[i].GetURL().toString2();
		iInputList.setListData(lNames);
	}

	public AT_TTicket GetTicket()
	{
		return iTicket;
	}

	/** The id of the launched task, null before a launch. */
	public String GetTaskId()
	{
		return iTaskId;
	}

	/** Edited values go back into the ticket (as text where the old value was text), then the launcher runs it. */
	public void launch()
	{
		if (iTicket == null || iLauncher == null)
			return;
		for (int i = 0; i < iParameters.getRowCount(); i++)
		{
			Object lKey = iParameters.getValueAt(i, 0);
			Object lValue = iParameters.getValueAt(i, 1);
			Object lOld = iTicket.Parameters().get(lKey);
			if (lValue != null && lOld != null && !(lOld instanceof String) && lValue instanceof String)
				continue;
			if (lValue != null)
				iTicket.Parameters().put(lKey, lValue);
		}
		BG_TList lInputs = new BG_TList();
		for (BG_TFileInfo lInput : iInputs)
			if (lInput != null)
				lInputs.add(lInput.GetURL());
		try
		{
			iTaskId = iLauncher.LaunchTask(iTicket, lInputs, false, null, new Hashtable());
			if (iSubmit)
				new TGFS_TPublicParametersHistory(iProxyProvider).addTicketToHistory(iJob, iTicketName, iTicket);
			dispose();
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(this, String.valueOf(e.getMessage()), getTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
}
