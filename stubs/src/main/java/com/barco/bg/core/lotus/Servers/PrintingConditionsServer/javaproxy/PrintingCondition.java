// Stand-in for the printing conditions server's record (PrintingCondition): a named printing condition.
package com.barco.bg.core.lotus.Servers.PrintingConditionsServer.javaproxy;

public class PrintingCondition
{
	private final String iName;

	public PrintingCondition(String pName)
	{
		iName = pName;
	}

	public String getName()
	{
		return iName;
	}
}
