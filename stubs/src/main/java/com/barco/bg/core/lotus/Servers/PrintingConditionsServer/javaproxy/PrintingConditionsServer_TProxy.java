// Stand-in for the printing conditions server client (PrintingConditionsServer_TProxy): the printing conditions of the in-process store (none are set up here).
package com.barco.bg.core.lotus.Servers.PrintingConditionsServer.javaproxy;

import java.util.Vector;

public class PrintingConditionsServer_TProxy
{
	private static final Vector<PrintingCondition> sConditions = new Vector<PrintingCondition>();

	private final String iHost;

	private PrintingConditionsServer_TProxy(String pHost)
	{
		iHost = pHost;
	}

	public static PrintingConditionsServer_TProxy getPrintingConditionsServerProxy(String pHost) throws Exception
	{
		return new PrintingConditionsServer_TProxy(pHost);
	}

	public Vector getPrintingConditions() throws Exception
	{
		return new Vector<PrintingCondition>(sConditions);
	}
}
