/*
 * Shows the job log dialog for the current job and keeps an already open dialog pointed at that
 * job. The action is enabled only while the server is running and a job id exists.
 * selectionChanged and updateJob retarget an open dialog, and the action either opens a new dialog
 * or brings the existing one to the front.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_JobLogDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class FT_OpenJobLogOperation extends FT_Operation implements ActionListener {
	public FT_OpenJobLogOperation(FT_Selection selection) {
		super(selection);
	}

	public boolean isEnabled() {
		return getJobManager().isServerStarted() && getJobId() != null;
	}

	public FT_MenuAction getAction() {
		if (iAction == null) {
			iAction = new FT_MenuAction(Loc.translate("ft_task.joblog"), this);
		}

		return iAction;
	}

	public void selectionChanged(boolean aSaveParams) {
		getAction().setEnabled(isEnabled());

		FT_JobLogDialog dlg = FT_JobLogDialog.getDialog(getFrame());
		if (dlg != null) {
			dlg.setJobId(getJobId());
		}
	}

	public void actionPerformedImpl(ActionEvent aEvent) {
		if (isEnabled()) {
			FT_JobLogDialog dlg = FT_JobLogDialog.getDialog(getFrame());
			if (dlg == null) {
				FT_JobLogDialog.showDialog(getFrame(), getJobId());
			}
			else {
				dlg.toFront();
			}
		}
	}

	public void updateJob() {
		FT_JobLogDialog dlg = FT_JobLogDialog.getDialog(getFrame());
		if (dlg != null) {
			dlg.setJobId(getJobId());
		}
	}
}
