package com.dorviza.jobreportclient.panel;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITaskLaunchOptionsModel;
import com.barco.bg.core.server.ui.tgf.TGF_TDefaultOptionsModel;

import java.util.Vector;

/**
 * Options of the job report task: the Jasper template ("JasperReportTemplate") and the output
 * format ("OutputFormat"). The report is written to the job's Reports folder, so the task has no
 * output section. The task reports on the imposition of its first input, so every input file gets
 * its own ticket.
 */
class JobReport_TOptionsModel extends TGF_TDefaultOptionsModel
{
	public JobReport_TOptionsModel()
	{
	}

	public boolean IsOutputSectionDisabled()
	{
		return true;
	}

	public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] InputFiles, AT_TTicket TaskTemplate, TGFS_ITaskLaunchOptionsModel Options)
	{
		// No inputs give no tickets: the task needs an imposition to report on.
		if (InputFiles == null || InputFiles.length < 1)
			return null;

		AT_TTicket[] result = new AT_TTicket[InputFiles.length];
		for (int fx = 0; fx < InputFiles.length; ++fx)
		{
			result[fx] = new AT_TTicket(TaskTemplate, true);
			Vector file_names = new Vector(1);
			file_names.addElement(InputFiles[fx].GetURL());
			result[fx].SetInputs(file_names);
		}
		return result;
	}
}
