// Stand-in for the predicate editor's relationship (BG_TRelationship): a named link from one object to related ones (a job to its files) a condition can go through.
package com.barco.bg.core.server.ui.general.predicate;

public class BG_TRelationship
{
	private final String iName;
	private final String iTitle;

	public BG_TRelationship(String pName, String pTitle)
	{
		iName = pName;
		iTitle = pTitle;
	}

	public String getName()
	{
		return iName;
	}

	public String getTitle()
	{
		return iTitle;
	}
}
