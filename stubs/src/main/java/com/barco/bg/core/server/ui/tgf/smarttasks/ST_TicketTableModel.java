// Stand-in for the platform's smart tasks ticket table model (ST_TicketTableModel): the smart names of a job (job fields and job parameters) for resolving templates.
package com.barco.bg.core.server.ui.tgf.smarttasks;

import com.barco.bg.core.server.elm.job.J_TJobWrapper;
import com.barco.bg.core.server.elm.job.J_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.pilot2.utl.PL_TTName;

public class ST_TicketTableModel
{
	/** the smart names of the job pJID: its fields and its parameters */
	public static T_TName getSmartNames(String pJID)
	{
		try
		{
			J_TProxy lProxy = Finder.getJobServer();
			J_TJobWrapper lJob = lProxy.GetJob(pJID);
			T_TName lName = PL_TTName.GetFilledJobWebSpaceTName(lJob);
			if (lJob != null)
				J_TProxy.JP2TName(lProxy.GetJobParameters(pJID), lName);
			return lName;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
