// Stand-in for the Pilot client's cloud job filter (PL_TCloudJobsFilter): filter templates over the attributes of cloud (Share & Approve) jobs.
package com.barco.bg.core.server.ui.pilot2.plugins.cloudjobs;

import com.barco.bg.core.server.ui.general.predicate.BG_TRelationship;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.barco.bg.core.server.ui.pilot2.jobs.filters.PL_TJobOverviewFilter;

import java.util.List;

public class PL_TCloudJobsFilter
{
	private static final String[][] sAttributes = {
		{ "Name", "BG_TStringRule" }, { "Location", "BG_TStringRule" }, { "Customer", "BG_TStringRule" },
		{ "Status", "BG_TStringRule" }, { "Created", "BG_TDateRule" }, { "Modified", "BG_TDateRule" } };

	public static BG_TRelationship[] getRelationships()
	{
		return new BG_TRelationship[0];
	}

	public static List<BG_TTemplate> getTemplates() throws Exception
	{
		return PL_TJobOverviewFilter.Templates(sAttributes, "pilot2.cloudjobs.attribute.");
	}
}
