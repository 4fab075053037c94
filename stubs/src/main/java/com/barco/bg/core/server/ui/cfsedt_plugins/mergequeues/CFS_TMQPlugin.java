// Stand-in for the platform's merge queue editor (CFS_TMQPlugin): the merge queues the plate merger offers, one branch each under Resources/PilotPlus/MergeQueueSetup/Queues.
package com.barco.bg.core.server.ui.cfsedt_plugins.mergequeues;

import standin.cfsedt.CFS_TNamedEntries;

public class CFS_TMQPlugin extends CFS_TNamedEntries
{
	public CFS_TMQPlugin()
	{
		super("Merge queues", "Resources/PilotPlus/MergeQueueSetup/Queues/", "Queue_");
	}
}
