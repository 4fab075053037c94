/*
 * Converts tickets for the Restore2 task: when a ticket defines more than one output context, they
 * are replaced by a single Error context whose Description, Type and Name are all Error, and the
 * same ticket object is returned.
 */
package com.dorviza.server.archive.panel;

import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.tgf.TGFS_ITicketConverter;

import java.util.Hashtable;

public class AR_TRestoreTicketConverter implements TGFS_ITicketConverter
{
	public String getTaskName()
	{
		return "Restore2";
	}

	/**
	 * Returns null when no change is made; for example, outputs JobFolder and Error become just
	 * Error, while a lone Error gives null.
	 */
	public AT_TTicket ConvertTicket(AT_TTicket pTicket)
	{
		AT_TTicket lConverted = null;
		String[] lOutputs = pTicket.GetOutputContextDefinitions();
		
		if (lOutputs.length > 1)
		{
			String[] lNewOutputs =
			{
				"Error"
			};
			
			Hashtable<String, String> lContext = new Hashtable<String, String>(4);
			lContext.put("Description", lNewOutputs[0]);
			lContext.put("Type", lNewOutputs[0]);
			lContext.put("Name", lNewOutputs[0]);

			pTicket.SetOutputContextDefinitions(lNewOutputs);
			pTicket.SetOutputContextDefinitionInfo(lNewOutputs[0], lContext);
			lConverted = pTicket;
		}

		return lConverted;
	}
}
