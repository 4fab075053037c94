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

	public static String[] getProcessingStepTypes()
	{
		return new String[] { "Normal", "Technical" };
	}
}
