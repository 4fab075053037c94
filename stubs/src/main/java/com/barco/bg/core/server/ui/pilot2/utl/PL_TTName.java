// Stand-in for the Pilot client's smart name helper (PL_TTName): smart names filled from the selected job (job, jobname, jid, joburl, orderid, suborderid).
package com.barco.bg.core.server.ui.pilot2.utl;

import com.barco.bg.core.server.elm.job.J_TJobWrapper;
import com.barco.bg.core.server.templatenames.T_TName;

public class PL_TTName
{
	/** smart names of the job, for resolving the job's web space */
	public static T_TName GetFilledJobWebSpaceTName(J_TJobWrapper pJob)
	{
		T_TName lName = new T_TName();
		lName.SetUserLookupHandler((pKey, pName) -> {
			if (pJob == null)
				return null;
			switch (pKey.toLowerCase()) {
				case "job":
				case "jobname":
					return pJob.getName();
				case "jid":
				case "jobid":
					return pJob.getJID();
				case "joburl":
					return pJob.getUrl() == null ? null : pJob.getUrl().toString();
				case "orderid":
					return pJob.getOrderId();
				case "suborderid":
					return pJob.getSubOrderId();
				default:
					return null;
			}
		});
		return lName;
	}
}
