// Stand-in for the task framework's favorites (TGFS_TFavorites): builds the action that starts a task on a saved ticket ("ticket:<full name>") with the provider's input files, for the user and job set; Submit shows the ticket's public parameters first when the user's preference asks for it or the ticket has any, then hands the ticket to the task manager.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TList;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.taskmanager.jsrv.TM_TProxy;
import com.barco.bg.core.server.ticket.AT_TProxy;
import com.barco.bg.core.server.ticket.AT_TPublicParameterHelper;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TJFRef;
import com.barco.bg.core.server.ui.general.preferences.PL_TPreferenceModel;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Vector;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class TGFS_TFavorites
{
	public enum Operation
	{
		Submit, Launch
	}

	private final PL_TProxyProvider iProxyProvider;
	private TGFS_IDataInputProvider iInputs;
	private JComponent iParent;
	private String iUser;
	private boolean iJobEnabled;
	private BG_TJFRef iJob;
	private String iTaskId;

	public TGFS_TFavorites(TGFS_TTicketFilterModel pFilterModel, boolean pSubmitOnly, PL_TProxyProvider pProxyProvider)
	{
		iProxyProvider = pProxyProvider;
	}

	public void setDataInputProvider(TGFS_IDataInputProvider pProvider)
	{
		iInputs = pProvider;
	}

	public void SetParentJComponent(JComponent pParent)
	{
		iParent = pParent;
	}

	public void SetUser(String pUser)
	{
		iUser = pUser;
	}

	public void SetJobEnabled(boolean pEnabled)
	{
		iJobEnabled = pEnabled;
	}

	public void SetJobContext(BG_TJFRef pJob)
	{
		iJob = pJob;
	}

	/** the id of the task the action started, null before */
	public String GetTaskId()
	{
		return iTaskId;
	}

	/** pWhat: "ticket:<full ticket name>" */
	public Action CreateNewTaskAction(final Operation pOperation, final String pWhat)
	{
		return new AbstractAction(pOperation.name()) {
			public void actionPerformed(ActionEvent e)
			{
				String lName = pWhat.startsWith("ticket:") ? pWhat.substring("ticket:".length()) : pWhat;
				AT_TTicket lTicket = new AT_TProxy(iProxyProvider.GetHost()).Load(lName);
				if (lTicket == null) {
					JOptionPane.showMessageDialog(iParent, "No ticket " + lName, pOperation.name(), JOptionPane.ERROR_MESSAGE);
					return;
				}
				BG_TFileInfo[] lInputs = iInputs == null ? new BG_TFileInfo[0] : iInputs.getData();
				Object lAlways = PL_TPreferenceModel.getInstance().GetPreference(BG_TUserInfo.FromString(iUser), "AlwaysShowTaskLaunchDialog");
				// unset, the preference is on (as the Shuttle preferences panel shows it)
				boolean lShow = pOperation == Operation.Launch || lAlways == null || Boolean.TRUE.equals(lAlways) || AT_TPublicParameterHelper.hasPublicParameters(lTicket);
				if (lShow) {
					TGFS_TNewTaskFrame lFrame = new TGFS_TNewTaskFrame((Frame) SwingUtilities.getAncestorOfClass(Frame.class, iParent), false, iProxyProvider, pOperation == Operation.Submit);
					lFrame.SetTaskLauncher(TGFS_TFavorites.this::LaunchTask);
					lFrame.Set(iJob, lInputs, lName, lTicket);
					lFrame.setLocationRelativeTo(iParent);
					lFrame.setVisible(true);
					return;
				}
				BG_TList lFiles = new BG_TList();
				for (BG_TFileInfo lInput : lInputs)
					if (lInput != null)
						lFiles.add(lInput.GetURL());
				try {
					LaunchTask(lTicket, lFiles, false, null, null);
				} catch (Exception ex) {
					JOptionPane.showMessageDialog(iParent, String.valueOf(ex.getMessage()), pOperation.name(), JOptionPane.ERROR_MESSAGE);
				}
			}
		};
	}

	/** the ticket, for the user and the job set, with the inputs, created as a task */
	private String LaunchTask(AT_TTicket pTicket, BG_TList pInputs, boolean pExclusive, String pGroup, java.util.Hashtable pOutputs) throws Exception
	{
		pTicket.SetInputs(new Vector<Object>(pInputs));
		if (iUser != null)
			pTicket.SetUserName(BG_TUserInfo.FromString(iUser));
		Object[] lJob = iJob == null ? null : iJob.GetData();
		if (iJobEnabled && lJob != null && lJob.length > 3 && lJob[3] != null)
			pTicket.SetJID(lJob[3].toString());
		TM_TProxy lProxy = (TM_TProxy) iProxyProvider.getResource(TM_TProxy.class);
		iTaskId = lProxy.CreateTask(pTicket, new BG_TList(), false);
		return iTaskId;
	}
}
