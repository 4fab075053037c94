// Stand-in for the task framework's ticket filter (TGFS_TTicketFilter): the ticket attributes a ticket condition can test.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;

import java.util.ArrayList;
import java.util.List;

public class TGFS_TTicketFilter
{
	public static List<BG_TTemplate> getTemplates(Object pResources)
	{
		List<BG_TTemplate> lTemplates = new ArrayList<BG_TTemplate>();
		for (String lAttribute : new String[] { "TicketName", "TaskName", "Tags", "Description", "User", "Modified" })
			lTemplates.add(new BG_TTemplate(lAttribute, lAttribute, "", null));
		return lTemplates;
	}
}
