// Stand-in for the plate patcher's queue client (PQ_TProxy): the names of the columns of its image table, which the patch task's options are stored under.
package com.barco.bg.core.expose.Frip2JDF.fph;

public class PQ_TProxy
{
	private static final String[] sImgsColumns = { "ImgID", "PQName", "JobID", "JobName", "FileName", "Width", "Height", "Status",
		"Added", "PatchWorkflowFile", "PlateMergerWorkflow" };

	/** The name of column pColumn of the patch queue's image table. */
	public static String PQImgsColumnName(short pColumn)
	{
		return sImgsColumns[pColumn];
	}
}
