// Stand-in for the Pilot client's job element (PL_TJobElement): the job selected in a frame, wrapping the job server's job wrapper.
package com.barco.bg.core.server.ui.pilot2.jobs;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.elm.job.J_TCustomerWrapper;
import com.barco.bg.core.server.elm.job.J_TJobWrapper;

public class PL_TJobElement
{
	private final J_TJobWrapper iWrapper;
	private J_TCustomerWrapper iCustomerWrapper;

	public PL_TJobElement(J_TJobWrapper pWrapper)
	{
		iWrapper = pWrapper;
	}

	public PL_TJobElement(J_TJobWrapper pWrapper, J_TCustomerWrapper pCustomerWrapper)
	{
		iWrapper = pWrapper;
		iCustomerWrapper = pCustomerWrapper;
	}

	public J_TJobWrapper GetWrapper()
	{
		return iWrapper;
	}

	/** the customer of the job, or null when the job has none */
	public J_TCustomerWrapper GetCustomerWrapper()
	{
		return iCustomerWrapper;
	}

	public Object GetUniqueID()
	{
		return iWrapper.getJID();
	}

	public BG_TURL GetJobFolder()
	{
		return iWrapper.getUrl();
	}

	public String toString()
	{
		return iWrapper.getName() + " (" + iWrapper.getJID() + ")";
	}
}
