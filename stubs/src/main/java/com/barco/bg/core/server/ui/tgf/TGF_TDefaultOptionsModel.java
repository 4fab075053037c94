// Stand-in for the task options framework's default model (TGF_TDefaultOptionsModel): the abstract model plus grouped launching, ticket versions and the output of the ticket.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;

import java.util.Vector;

public class TGF_TDefaultOptionsModel extends TGF_TAbstractOptionsModel
{
	/** Option under which the ticket keeps the version of its options layout. */
	private static final String sTicketVersion = "TicketVersion";

	public TGF_TDefaultOptionsModel()
	{
	}

	/** A copy of the ticket whose inputs are the given files. */
	static AT_TTicket TicketWithInputs(AT_TTicket pTicket, BG_TFileInfo[] pInputs)
	{
		AT_TTicket lTicket = new AT_TTicket(pTicket, true);
		Vector<BG_TURL> lInputs = new Vector<BG_TURL>();
		if (pInputs != null)
		{
			for (BG_TFileInfo lInfo : pInputs)
			{
				lInputs.add(lInfo.GetURL());
			}
		}
		lTicket.SetInputs(lInputs);
		return lTicket;
	}

	/** All input files in one ticket. */
	public AT_TTicket[] GroupedLaunching(BG_TFileInfo[] pInputs, AT_TTicket pTicket, TGFS_ITaskLaunchOptionsModel pLaunchOptions)
	{
		return new AT_TTicket[] { TicketWithInputs(pTicket, pInputs) };
	}

	/** Empties the options of the ticket. */
	public void clear()
	{
		getOptions().clear();
	}

	public int GetTicketVersion()
	{
		Object lVersion = getOption(sTicketVersion);
		return lVersion instanceof Number ? ((Number) lVersion).intValue() : 1;
	}

	public void SetTicketVersion(int pVersion)
	{
		setOption(sTicketVersion, Integer.valueOf(pVersion));
	}

	/** Points the ticket's output at the folder and file name. */
	public void ChangeOutput(String pFolder, String pFileName)
	{
		M1().SetOutputDir(pFolder);
		M1().SetOutputName(pFileName);
	}

	public void SetOutputContextDefinitions(String[] pContexts)
	{
		M1().SetOutputContextDefinitions(pContexts);
	}

	/** Defines a smart name for each public parameter of the workflow's (SWFT) ticket: its option name, valued with that option there. */
	public void ExtendTNameWithWorkflowParams(com.barco.bg.core.server.templatenames.T_TName pTName)
	{
		TGF_TAbstractOptionsModel lWorkflow = getSWFTModel();
		Vector lGroups = lWorkflow.M1().PublicParameters();
		if (lGroups == null)
			return;
		com.barco.bg.core.server.bgtypes.BG_TTree lNames = new com.barco.bg.core.server.bgtypes.BG_TTree();
		for (Object lGroup : lGroups)
			if (lGroup instanceof com.barco.bg.core.server.ticket.AT_TPublicParameterGroup)
				for (com.barco.bg.core.server.ticket.AT_TPublicParameter lParameter : ((com.barco.bg.core.server.ticket.AT_TPublicParameterGroup) lGroup).getChildren())
					for (String lOption : lParameter.getOptionNames())
					{
						Object lValue = lWorkflow.getOption(lOption);
						lNames.Add(lOption, new com.barco.bg.core.server.bgtypes.BG_TTree(lValue == null ? null : lValue.toString()));
					}
		pTName.Define(lNames);
	}

	/** The smart name monitor this program keeps (one per program, in its resource container). */
	public com.barco.bg.core.server.templatenames.monitor.T_TSmartNameMonitor getSmartNameMonitor()
	{
		return (com.barco.bg.core.server.templatenames.monitor.T_TSmartNameMonitor) com.barco.bg.core.server.ui.general.BG_TResourceContainer.getInstance().getResource(com.barco.bg.core.server.templatenames.monitor.T_TSmartNameMonitor.class);
	}

	/** The info (e.g. its file types) of one output context of the ticket; null removes it. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void SetOutputContextDefinitionInfo(String pId, java.util.Hashtable<String, Object> pInfo)
	{
		M1().SetOutputContextDefinitionInfo(pId, (java.util.Hashtable) pInfo);
	}
}
