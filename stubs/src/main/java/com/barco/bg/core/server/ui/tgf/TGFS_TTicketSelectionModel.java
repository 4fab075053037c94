// Stand-in for the task framework's ticket selection model (TGFS_TTicketSelectionModel): the localized name of a task.
package com.barco.bg.core.server.ui.tgf;

public class TGFS_TTicketSelectionModel
{
	public static String GetLocalizedTaskName(String pTaskName)
	{
		TGF_TApplication lApplication = TGFS_TActions.GetApplication(pTaskName);
		return lApplication == null ? "" : lApplication.getLocalizedTaskName();
	}
}
