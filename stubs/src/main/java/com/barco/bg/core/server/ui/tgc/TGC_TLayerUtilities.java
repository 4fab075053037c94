// Stand-in for the task widgets' layer utilities (TGC_TLayerUtilities): the processing steps layers are classed by, with their groups and types.
package com.barco.bg.core.server.ui.tgc;

public class TGC_TLayerUtilities
{
	private static final String[] sSteps = { "Graphics", "Text", "Varnish", "Die", "Dimensions", "White" };

	public static String[] getProcessingSteps()
	{
		return sSteps.clone();
	}

	public static String[] getLocalizedProcessingSteps()
	{
		return sSteps.clone();
	}

	public static String[] getCustomProcessingSteps()
	{
		return new String[0];
	}

	public static String[] getProcessingStepGroups()
	{
		return new String[] { "Graphics", "Technical" };
	}

	/** The processing steps of each group. */
	public static java.util.Hashtable<String, String[]> getProcessingStepTypes()
	{
		java.util.Hashtable<String, String[]> lTypes = new java.util.Hashtable<String, String[]>();
		lTypes.put("Graphics", new String[] { "Graphics", "Text", "Varnish", "White" });
		lTypes.put("Technical", new String[] { "Die", "Dimensions" });
		return lTypes;
	}
}
