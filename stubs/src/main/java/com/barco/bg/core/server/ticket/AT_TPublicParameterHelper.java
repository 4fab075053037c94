// Stand-in for the platform's public parameter helper: whether a ticket offers public parameters, and taking their values from an earlier ticket.
package com.barco.bg.core.server.ticket;

import java.util.Vector;

public class AT_TPublicParameterHelper
{
	private AT_TPublicParameterHelper()
	{
	}

	public static boolean hasPublicParameters(AT_TTicket pTicket)
	{
		Vector lGroups = pTicket.PublicParameters();
		if (lGroups != null)
			for (Object lGroup : lGroups)
				if (lGroup != null && !((AT_TPublicParameterGroup) lGroup).getChildren().isEmpty())
					return true;
		return false;
	}

	/** Copies into pTicket the values pHistory holds for each option pTicket publishes. */
	public static void takeoverPublicParameterValues(AT_TTicket pTicket, AT_TTicket pHistory, Object pHelperFactory)
	{
		for (Object lGroup : pTicket.PublicParameters())
		{
			if (lGroup == null)
				continue;
			for (AT_TPublicParameter lParameter : ((AT_TPublicParameterGroup) lGroup).getChildren())
				for (String lOption : lParameter.getOptionNames())
				{
					Object lValue = pHistory.Parameters().get(lOption);
					if (lValue != null)
						pTicket.Parameters().put(lOption, lValue);
				}
		}
	}
}
