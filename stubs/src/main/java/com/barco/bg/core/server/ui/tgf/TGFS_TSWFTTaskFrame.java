// Stand-in for the task framework's workflow task frame (TGFS_TSWFTTaskFrame): the new-task frame for a workflow (swft) ticket.
package com.barco.bg.core.server.ui.tgf;

public class TGFS_TSWFTTaskFrame extends TGFS_TNewTaskFrame
{
	public TGFS_TSWFTTaskFrame(Object pProxyProvider)
	{
		super(null, false, pProxyProvider, false);
		setTitle("Workflow");
	}
}
