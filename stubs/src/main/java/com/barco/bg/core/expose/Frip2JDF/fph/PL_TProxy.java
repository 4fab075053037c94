// Stand-in for the plate merger's queue client (PL_TProxy): the names of the columns of its image table and the merge queues set up on the config server.
package com.barco.bg.core.expose.Frip2JDF.fph;

import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;

import java.util.Arrays;
import java.util.Vector;

public class PL_TProxy
{
	/** Where each merge queue is set up: one branch per queue. */
	private static final String sQueuesPath = "Resources/PilotPlus/MergeQueueSetup/Queues";

	private static final String[] sImgsColumns = { "ImgID", "MQName", "JobID", "JobName", "FileName", "OrderId", "CustomerId",
		"CustomerName", "JobDesc", "DueDate", "Width", "Height", "Rotation", "GroupRotation", "Label", "LabelPosition", "GroupingKey1",
		"GroupingKey2", "GroupingKey3", "GroupingKey4", "GroupingKey5", "Device", "Status", "Added", "ImagingTechnology", "CutWorkflow" };

	private final String iHost;

	public PL_TProxy(String pHost)
	{
		iHost = pHost;
	}

	/** The name of column pColumn of the merge queue's image table. */
	public static String MQImgsColumnName(short pColumn)
	{
		return sImgsColumns[pColumn];
	}

	/** The names of the merge queues, sorted; none when none is set up. */
	public Vector<String> ListMQNames() throws Exception
	{
		Object lQueues;
		try
		{
			lQueues = new CFS_TProxy(iHost).Get(sQueuesPath);
		}
		catch (CFS_TProxy.CFS_EValueNotSet e)
		{
			return new Vector<String>();
		}
		Vector<String> lNames = new Vector<String>();
		if (lQueues instanceof BG_TTree)
			lNames.addAll(Arrays.asList(((BG_TTree) lQueues).GetChildrenList()));
		java.util.Collections.sort(lNames);
		return lNames;
	}
}
