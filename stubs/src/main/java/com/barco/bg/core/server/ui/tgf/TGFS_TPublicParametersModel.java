// Stand-in for the task framework's public parameters model (TGFS_TPublicParametersModel): the public parameter (AT_TPublicParameter) each published option is offered as, by option name.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.ticket.AT_TPublicParameter;

import java.util.Hashtable;

public class TGFS_TPublicParametersModel
{
	private final Hashtable<String, AT_TPublicParameter> iPublished = new Hashtable<String, AT_TPublicParameter>();

	/** Publishes the option as the parameter; a null parameter withdraws it. */
	public void setPublicParameter(String pOption, AT_TPublicParameter pParameter)
	{
		if (pParameter == null)
			iPublished.remove(pOption);
		else
			iPublished.put(pOption, pParameter);
	}

	public AT_TPublicParameter getPublicParameter(String pOption)
	{
		return iPublished.get(pOption);
	}

	/** Withdraws every published parameter. */
	public void clearPublicParameters()
	{
		iPublished.clear();
	}
}
