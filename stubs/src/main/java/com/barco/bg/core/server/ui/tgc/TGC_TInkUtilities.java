// Stand-in for the task widgets' ink utilities (TGC_TInkUtilities): the printing methods and ink types inks are classed by.
package com.barco.bg.core.server.ui.tgc;

public class TGC_TInkUtilities
{
	private static final String[] sPrintingMethods = { "Offset", "Flexo", "Gravure", "Screen", "Letterpress", "Digital" };
	private static final String[] sInkTypes = { "Normal", "Technical", "Varnish", "Opaque", "Transparent" };

	public static String[] getPrintingMethods()
	{
		return sPrintingMethods.clone();
	}

	public static String[] getLocalizedPrintingMethods()
	{
		return sPrintingMethods.clone();
	}

	public static String[] getInkTypes()
	{
		return sInkTypes.clone();
	}

	public static String[] getLocalizedInkTypes()
	{
		return sInkTypes.clone();
	}
}
