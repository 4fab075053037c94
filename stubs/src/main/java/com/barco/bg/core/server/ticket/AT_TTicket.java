// Stand-in for the platform's task ticket: the task's name and ids, parameters, inputs, outputs, results and status, kept in one table.
package com.barco.bg.core.server.ticket;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.bgtypes.BG_TUserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class AT_TTicket implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** "TaskInfo", "Parameters", "Inputs", "Outputs", "Results", "TicketChain", "CreationTime", ... */
	private Hashtable<String, Object> iTicketInfo = new Hashtable<String, Object>();

	public AT_TTicket()
	{
		iTicketInfo.put("TaskInfo", new Hashtable<String, Object>());
		iTicketInfo.put("Parameters", new Hashtable<String, Object>());
		iTicketInfo.put("Inputs", new Vector<Object>());
		iTicketInfo.put("Outputs", new Vector<Object>());
		iTicketInfo.put("Results", new Hashtable<String, Object>());
		iTicketInfo.put("TicketChain", new Hashtable<String, Object>());
		iTicketInfo.put("SequenceTickets", new Vector<Object>());
		iTicketInfo.put("PublicParameters", new Vector<AT_TPublicParameterGroup>());
		iTicketInfo.put("CreationTime", new Date());
		iTicketInfo.put("OutputContextDefinitions", new String[] { "OK", "Error" });
	}

	/** A copy of pTicket: deep (nothing shared) when pDeep, else sharing its tables. */
	public AT_TTicket(AT_TTicket pTicket, boolean pDeep)
	{
		if (pDeep)
			iTicketInfo = DeepCopy(pTicket).iTicketInfo;
		else
			iTicketInfo = new Hashtable<String, Object>(pTicket.iTicketInfo);
	}

	private static AT_TTicket DeepCopy(AT_TTicket pTicket)
	{
		try
		{
			ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
			ObjectOutputStream lOut = new ObjectOutputStream(lBytes);
			lOut.writeObject(pTicket);
			lOut.close();
			return (AT_TTicket) new ObjectInputStream(new ByteArrayInputStream(lBytes.toByteArray())).readObject();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("ticket cannot be copied: " + e, e);
		}
	}

	/** Takes over everything pTicket holds. */
	public void Assign(AT_TTicket pTicket)
	{
		iTicketInfo = new Hashtable<String, Object>(pTicket.iTicketInfo);
	}

	public Hashtable TicketInfo()
	{
		return iTicketInfo;
	}

	public Hashtable TaskInfo()
	{
		return (Hashtable) iTicketInfo.get("TaskInfo");
	}

	public void SetTaskInfo(Hashtable pTaskInfo)
	{
		iTicketInfo.put("TaskInfo", pTaskInfo);
	}

	private Object Info(String pKey)
	{
		return TaskInfo().get(pKey);
	}

	private void SetInfo(String pKey, Object pValue)
	{
		if (pValue == null)
			TaskInfo().remove(pKey);
		else
			TaskInfo().put(pKey, pValue);
	}

	public Hashtable Parameters()
	{
		return (Hashtable) iTicketInfo.get("Parameters");
	}

	public void SetParameters(Hashtable pParameters)
	{
		iTicketInfo.put("Parameters", pParameters);
	}

	public Vector Inputs()
	{
		return (Vector) iTicketInfo.get("Inputs");
	}

	public void SetInputs(Vector pInputs)
	{
		iTicketInfo.put("Inputs", pInputs);
	}

	public Vector Outputs()
	{
		return (Vector) iTicketInfo.get("Outputs");
	}

	public void SetOutputs(Vector pOutputs)
	{
		iTicketInfo.put("Outputs", pOutputs);
	}

	public Hashtable Results()
	{
		return (Hashtable) iTicketInfo.get("Results");
	}

	public void SetResults(Hashtable pResults)
	{
		iTicketInfo.put("Results", pResults);
	}

	public Hashtable TicketChain()
	{
		return (Hashtable) iTicketInfo.get("TicketChain");
	}

	public void SetTicketChain(Hashtable pChain)
	{
		iTicketInfo.put("TicketChain", pChain);
	}

	public Vector SequenceTickets()
	{
		return (Vector) iTicketInfo.get("SequenceTickets");
	}

	public boolean IsSequence()
	{
		return !SequenceTickets().isEmpty();
	}

	public Vector PublicParameters()
	{
		return (Vector) iTicketInfo.get("PublicParameters");
	}

	public Date CreationTime()
	{
		return (Date) iTicketInfo.get("CreationTime");
	}

	public String[] GetOutputContextDefinitions()
	{
		return (String[]) iTicketInfo.get("OutputContextDefinitions");
	}

	/** null: the ticket has no output contexts. */
	public void SetOutputContextDefinitions(String[] pIds)
	{
		if (pIds == null)
			iTicketInfo.remove("OutputContextDefinitions");
		else
			iTicketInfo.put("OutputContextDefinitions", pIds);
	}

	public Hashtable<String, String> GetOutputContextDefinitionInfo(String pId)
	{
		Hashtable lInfos = (Hashtable) iTicketInfo.get("OutputContextDefinitionInfo");
		return lInfos == null ? null : (Hashtable<String, String>) lInfos.get(pId);
	}

	public void SetOutputContextDefinitionInfo(String pId, Hashtable<String, String> pInfo)
	{
		Hashtable lInfos = (Hashtable) iTicketInfo.get("OutputContextDefinitionInfo");
		if (lInfos == null)
			iTicketInfo.put("OutputContextDefinitionInfo", lInfos = new Hashtable());
		if (pInfo == null)
			lInfos.remove(pId);
		else
			lInfos.put(pId, pInfo);
	}

	public String TaskName()
	{
		return (String) Info("TaskName");
	}

	public void SetTaskName(String pTaskName)
	{
		SetInfo("TaskName", pTaskName);
	}

	public String Name()
	{
		return (String) Info("Name");
	}

	public void SetName(String pName)
	{
		SetInfo("Name", pName);
	}

	public String TaskID()
	{
		return (String) Info("TaskID");
	}

	public void SetTaskID(String pTaskID)
	{
		SetInfo("TaskID", pTaskID);
	}

	/** The last part of the task id ("host/123" gives "123"). */
	public String ShortTaskID()
	{
		String lId = TaskID();
		return lId == null ? null : lId.substring(lId.lastIndexOf('/') + 1);
	}

	/** The id the task logs under: its own task id unless a log id was given. */
	public String LogID()
	{
		Object lId = Info("LogID");
		return lId != null ? (String) lId : TaskID();
	}

	public String GetWFID()
	{
		return (String) Info("WFID");
	}

	public String GetSWFTID()
	{
		return (String) Info("SWFTID");
	}

	public String JID()
	{
		return (String) Info("JID");
	}

	public void SetJID(String pJID)
	{
		SetInfo("JID", pJID);
	}

	public String JobName()
	{
		return (String) Info("JobName");
	}

	public BG_TUserInfo UserName()
	{
		return (BG_TUserInfo) Info("UserName");
	}

	public void SetUserName(BG_TUserInfo pUser)
	{
		SetInfo("UserName", pUser);
	}

	public String DeviceName()
	{
		return (String) Info("DeviceName");
	}

	public void SetDeviceName(String pDeviceName)
	{
		SetInfo("DeviceName", pDeviceName);
	}

	public String SourceType()
	{
		return (String) Info("SourceType");
	}

	public void SetSourceType(String pSourceType)
	{
		SetInfo("SourceType", pSourceType);
	}

	public int ExecutionStatus()
	{
		Object lStatus = Info("ExecutionStatus");
		return lStatus == null ? 0 : ((Number) lStatus).intValue();
	}

	public void SetExecutionStatus(int pStatus)
	{
		SetInfo("ExecutionStatus", Integer.valueOf(pStatus));
	}

	public Short WFStatus()
	{
		return (Short) Info("WFStatus");
	}

	public int Priority()
	{
		Object lPriority = Info("Priority");
		return lPriority == null ? 0 : ((Number) lPriority).intValue();
	}

	public void SetPriority(int pPriority)
	{
		SetInfo("Priority", Integer.valueOf(pPriority));
	}

	public Object OutputDir()
	{
		return Info("OutputDir");
	}

	public void SetOutputDir(Object pOutputDir)
	{
		SetInfo("OutputDir", pOutputDir);
	}

	public String OutputName()
	{
		return (String) Info("OutputName");
	}

	public void SetOutputName(String pOutputName)
	{
		SetInfo("OutputName", pOutputName);
	}

	public void SetOutputBaseName(String pOutputBaseName)
	{
		SetInfo("OutputBaseName", pOutputBaseName);
	}

	public void SetJobName(String pJobName)
	{
		SetInfo("JobName", pJobName);
	}

	public void SetJobFolderURL(BG_TURL pURL)
	{
		SetInfo("JobFolderURL", pURL);
	}

	public void SetOrderId(String pOrderId)
	{
		SetInfo("OrderId", pOrderId);
	}

	public void SetSubOrderId(String pSubOrderId)
	{
		SetInfo("SubOrderId", pSubOrderId);
	}

	public void SetDebugLevel(int pLevel)
	{
		SetInfo("DebugLevel", Integer.valueOf(pLevel));
	}

	public void SetDebugFlags(int pFlags)
	{
		SetInfo("DebugFlags", Integer.valueOf(pFlags));
	}

	public String toString()
	{
		return "AT_TTicket[" + TaskName() + " " + TaskID() + "]";
	}
}
