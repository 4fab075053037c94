// Stand-in for the Pilot client's job selector listener (PL_IJSelectorListener): told the selector's mode ("JM" job mode, "CM" container mode) and job.
package com.barco.bg.core.server.ui.pilot2.jobs;

public interface PL_IJSelectorListener
{
	void selectionChanged(String pMode, String pJob);
}
