// Stand-in for the Pilot client's job overview filter (PL_TJobOverviewFilter): filter templates over the attributes of the job server's jobs.
package com.barco.bg.core.server.ui.pilot2.jobs.filters;

import com.barco.bg.core.server.ui.general.predicate.BG_TRelationship;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;

import java.util.ArrayList;
import java.util.List;

public class PL_TJobOverviewFilter
{
	private static final String[][] sAttributes = {
		{ "Name", "BG_TStringRule" }, { "JID", "BG_TStringRule" }, { "OrderId", "BG_TStringRule" },
		{ "SubOrderId", "BG_TStringRule" }, { "Actor", "BG_TStringRule" }, { "DueDate", "BG_TDateRule" } };

	/** jobs have no related collections to filter on */
	public static BG_TRelationship[] getRelationships()
	{
		return new BG_TRelationship[0];
	}

	public static List<BG_TTemplate> getTemplates() throws Exception
	{
		return Templates(sAttributes, "pilot2.jobs.attribute.");
	}

	/** a template per attribute {name, rule class of com.dorviza.core.predicate}, labelled by the localisation key prefix + name */
	public static List<BG_TTemplate> Templates(String[][] pAttributes, String pLabelPrefix) throws Exception
	{
		List<BG_TTemplate> lTemplates = new ArrayList<BG_TTemplate>();
		for (String[] lAttribute : pAttributes)
			lTemplates.add(new BG_TTemplate(lAttribute[0], pLabelPrefix + lAttribute[0], "", Class.forName("com.dorviza.core.predicate." + lAttribute[1])));
		return lTemplates;
	}
}
