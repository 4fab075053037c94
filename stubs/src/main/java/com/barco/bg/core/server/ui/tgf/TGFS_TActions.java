// Stand-in for the task framework's action registry (TGFS_TActions): the platform's task applications by name (a catalogue of the tasks the client names, and any task registered at run time), and the tasks that take a selection's file types.
package com.barco.bg.core.server.ui.tgf;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TGFS_TActions
{
	private static final Map<String, TGF_TApplication> sApplications = new LinkedHashMap<String, TGF_TApplication>();

	static
	{
		RegisterApplication(new TGF_TApplication("batchbrix.psin", new String[] { "PDF", "PS", "EPS", "TIFF", "JPEG", "PDFSC" }));
		RegisterApplication(new TGF_TApplication("PreflightTask", new String[] { "PDF" }));
		RegisterApplication(new TGF_TApplication("swft", new String[] { "PDF", "PS", "EPS", "TIFF", "JPEG", "GRS", "JDF" }));
	}

	public static synchronized void RegisterApplication(TGF_TApplication pApplication)
	{
		sApplications.put(pApplication.getTaskName(), pApplication);
	}

	/** The application of a task; a task not in the catalogue gets one without input types; null for no name. */
	public static synchronized TGF_TApplication GetApplication(String pTaskName)
	{
		if (pTaskName == null || pTaskName.length() == 0)
			return null;
		TGF_TApplication lApplication = sApplications.get(pTaskName);
		return lApplication != null ? lApplication : new TGF_TApplication(pTaskName, null);
	}

	/** Adds to pActions the catalogued tasks that take every one of the file types. */
	public static synchronized void CalculateAvailableActions(String[] pFileTypes, List<String> pActions)
	{
		if (pFileTypes == null || pFileTypes.length == 0)
			return;
		for (TGF_TApplication lApplication : sApplications.values())
			if (lApplication.getInputTypes().length > 0 && lApplication.acceptsAll(pFileTypes) && !pActions.contains(lApplication.getTaskName()))
				pActions.add(lApplication.getTaskName());
	}

	private static boolean sIgnoreDevices;

	/** The client picks no output device: tasks run on the device their ticket names. */
	public static void setIgnoreDevices(boolean pIgnore)
	{
		sIgnoreDevices = pIgnore;
	}

	public static boolean isIgnoreDevices()
	{
		return sIgnoreDevices;
	}

	/** Adds to pActions the task name of every catalogued application not yet listed. */
	public static synchronized void FillWithAllActions(java.util.Vector pActions)
	{
		for (String lTaskName : sApplications.keySet())
			if (!pActions.contains(lTaskName))
				pActions.add(lTaskName);
	}
}
