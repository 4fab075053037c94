// Stand-in for the imaging task's file info server interface (PM_IServer): the file properties the imaging tasks ask for.
package com.barco.bg.core.lotus.Workflow.Imaging.task;

public interface PM_IServer
{
	/** The file type ("PDF", ...) and its inks (one Hashtable per ink). */
	public static final String[] sAllRequiredFileInfo = { "Type", "Inks" };
}
