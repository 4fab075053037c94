// Stand-in for the task options framework's model (TGF_TAbstractOptionsModel): the options of one task ticket (AT_TTicket.Parameters()), with option and property change events and the launch hooks a task overrides.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.barco.bg.core.server.ui.general.BG_TJFRef;
import com.barco.bg.core.server.ui.pilot2.fw.PL_TProxyProvider;
import com.barco.bg.core.server.ui.tgc.TGC_IInkSelection;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public abstract class TGF_TAbstractOptionsModel implements TGF_IOptions, TGFS_ITaskLaunchOptionsModel, TGC_IInkSelection
{
	/** One output parameter a task offers: its key, display name and tool tip. */
	public static class OutputParameter
	{
		private final String iKey;
		private final String iName;
		private final String iToolTip;

		public OutputParameter(String pKey, String pName, String pToolTip)
		{
			iKey = pKey;
			iName = pName;
			iToolTip = pToolTip;
		}

		public String getKey()
		{
			return iKey;
		}

		public String getName()
		{
			return iName;
		}

		public String getToolTip()
		{
			return iToolTip;
		}
	}

	private AT_TTicket iTicket = new AT_TTicket();
	private final List<TGF_IOptionChangeListener> iOptionListeners = new ArrayList<TGF_IOptionChangeListener>();
	private final PropertyChangeSupport iPropertySupport = new PropertyChangeSupport(this);
	private final Hashtable<String, Object> iLaunchOptions = new Hashtable<String, Object>();
	private final TGFS_TPublicParametersModel iPublicParameters = new TGFS_TPublicParametersModel();
	private boolean iAllowPublicParameters;
	private boolean iPersistedTicket;
	private T_TName iTName;
	private PL_TProxyProvider iProxyProvider;
	private BG_TJFRef iJobFolder;
	private String iJID;
	private String iHost;
	private BG_TFileInfo[] iInputs = new BG_TFileInfo[0];
	private TGF_TAbstractOptionsModel iSWFTModel;
	private TGF_IMain iMain;

	// ---- the ticket

	/** The ticket whose Parameters() hold the options. */
	public AT_TTicket M1()
	{
		return iTicket;
	}

	/** Binds the model to a ticket (a persisted one when it was saved before), then lets the task bring it up to date. */
	public void setTicket(AT_TTicket pTicket, boolean pPersisted)
	{
		iTicket = pTicket;
		iPersistedTicket = pPersisted;
		update();
	}

	public boolean isPersistedTicket()
	{
		return iPersistedTicket;
	}

	/** Called when the ticket is loaded, before the panel shows it. */
	public void update()
	{
	}

	/** Called when the task is launched, before TicketsToLaunch. */
	public void launch()
	{
	}

	// ---- options

	public Hashtable getOptions()
	{
		return iTicket.Parameters();
	}

	public Object getOption(String pName)
	{
		return getOptions().get(pName);
	}

	public Object setOption(String pName, Object pValue)
	{
		Object lOld = pValue == null ? getOptions().remove(pName) : getOptions().put(pName, pValue);
		if (lOld == null ? pValue != null : !lOld.equals(pValue))
		{
			fireOptionChangeEvent(pName, lOld, pValue);
		}
		return lOld;
	}

	/** Stores the value only when the option has none yet. */
	public Object setOptionIfAbsent(String pName, Object pValue)
	{
		Object lOld = getOption(pName);
		if (lOld == null)
		{
			setOption(pName, pValue);
		}
		return lOld;
	}

	public void addOptionChangeListener(TGF_IOptionChangeListener pListener)
	{
		iOptionListeners.add(pListener);
	}

	public void removeOptionChangeListener(TGF_IOptionChangeListener pListener)
	{
		iOptionListeners.remove(pListener);
	}

	/** Tells the option listeners, then the property listeners of that option's name. */
	public void fireOptionChangeEvent(String pName, Object pOldValue, Object pNewValue)
	{
		fireOptionChangeEvent(new TGF_TOptionChangeEvent(this, pName, pOldValue, pNewValue));
	}

	public void fireOptionChangeEvent(TGF_TOptionChangeEvent pEvent)
	{
		for (TGF_IOptionChangeListener lListener : new ArrayList<TGF_IOptionChangeListener>(iOptionListeners))
		{
			lListener.optionChange(pEvent);
		}
		firePropertyChange(pEvent.getOptionName(), pEvent.getOldValue(), pEvent.getNewValue());
	}

	public void addPropertyChangeListener(PropertyChangeListener pListener)
	{
		iPropertySupport.addPropertyChangeListener(pListener);
	}

	public void addPropertyChangeListener(String pName, PropertyChangeListener pListener)
	{
		iPropertySupport.addPropertyChangeListener(pName, pListener);
	}

	public void removePropertyChangeListener(PropertyChangeListener pListener)
	{
		iPropertySupport.removePropertyChangeListener(pListener);
	}

	public void removePropertyChangeListener(String pName, PropertyChangeListener pListener)
	{
		iPropertySupport.removePropertyChangeListener(pName, pListener);
	}

	public void firePropertyChange(String pName, Object pOldValue, Object pNewValue)
	{
		iPropertySupport.firePropertyChange(pName, pOldValue, pNewValue);
	}

	// ---- public parameters

	public void setAllowPublicParameters(boolean pAllow)
	{
		iAllowPublicParameters = pAllow;
	}

	public boolean getAllowPublicParameters()
	{
		return iAllowPublicParameters;
	}

	public TGFS_TPublicParametersModel getPublicParametersModel()
	{
		return iPublicParameters;
	}

	// ---- context the host gives the model

	public T_TName getTemplateNames()
	{
		return iTName;
	}

	public T_TName GetTName()
	{
		return iTName;
	}

	public void setTemplateNames(T_TName pTName)
	{
		iTName = pTName;
	}

	public PL_TProxyProvider GetProxyProvider()
	{
		return iProxyProvider;
	}

	public PL_TProxyProvider getProxyProvider()
	{
		return iProxyProvider;
	}

	public void setProxyProvider(PL_TProxyProvider pProxyProvider)
	{
		iProxyProvider = pProxyProvider;
	}

	public BG_TJFRef GetJobFolder()
	{
		return iJobFolder;
	}

	public void setJobFolder(BG_TJFRef pJobFolder, String pJID)
	{
		iJobFolder = pJobFolder;
		iJID = pJID;
	}

	public String GetJID()
	{
		return iJID;
	}

	public String GetHost()
	{
		return iHost;
	}

	public void setHost(String pHost)
	{
		iHost = pHost;
	}

	/** The output folder of the ticket; null when it has none. */
	public BG_TURL getOutputDir()
	{
		Object lDir = iTicket.OutputDir();
		return lDir == null || lDir instanceof BG_TURL ? (BG_TURL) lDir : new BG_TURL(lDir.toString());
	}

	public BG_TFileInfo[] getInputs()
	{
		return iInputs;
	}

	/** The inputs of the task: its own, or the chain's when it is part of a task chain. */
	public BG_TFileInfo[] getChainInputs()
	{
		return iSWFTModel != null ? iSWFTModel.getChainInputs() : iInputs;
	}

	public void setInputs(BG_TFileInfo[] pInputs)
	{
		iInputs = pInputs == null ? new BG_TFileInfo[0] : pInputs;
	}

	/** The model of the workflow (SWFT) this task sits in; the model itself when it stands alone. */
	public TGF_TAbstractOptionsModel getSWFTModel()
	{
		return iSWFTModel != null ? iSWFTModel : this;
	}

	public void setSWFTModel(TGF_TAbstractOptionsModel pModel)
	{
		iSWFTModel = pModel;
	}

	void setMain(TGF_IMain pMain)
	{
		iMain = pMain;
	}

	TGF_IMain getMain()
	{
		return iMain;
	}

	protected String TaskName()
	{
		return iTicket.TaskName();
	}

	public String getTaskName()
	{
		return TaskName();
	}

	// ---- launching

	public void SetLaunchOption(String pName, Object pValue)
	{
		iLaunchOptions.put(pName, pValue);
	}

	public Object GetLaunchOption(String pName)
	{
		return iLaunchOptions.get(pName);
	}

	/** Throws TGFS_ELaunchException (or answers false) when the options do not allow a launch. */
	public boolean OKToLaunch() throws Exception
	{
		return true;
	}

	/** The tickets to launch for these input files: by default one ticket per file. */
	public AT_TTicket[] TicketsToLaunch(BG_TFileInfo[] pInputs, AT_TTicket pTicket, TGFS_ITaskLaunchOptionsModel pLaunchOptions)
	{
		if (pInputs == null || pInputs.length == 0)
		{
			return new AT_TTicket[] { new AT_TTicket(pTicket, true) };
		}
		AT_TTicket[] lTickets = new AT_TTicket[pInputs.length];
		for (int i = 0; i < pInputs.length; i++)
		{
			lTickets[i] = TGF_TDefaultOptionsModel.TicketWithInputs(pTicket, new BG_TFileInfo[] { pInputs[i] });
		}
		return lTickets;
	}

	public boolean IsOutputSectionDisabled()
	{
		return false;
	}

	public boolean IsOutputDirOnly()
	{
		return false;
	}

	public boolean NeedInputSection()
	{
		return true;
	}

	protected Collection<? extends OutputParameter> getOutputParameters()
	{
		return new Vector<OutputParameter>();
	}

	private int iLoadLevel;

	/** The load the launched task is counted with by the dispatcher (0: none, negative: runs beside the load limit). */
	public void SetLoadLevel(int pLevel)
	{
		iLoadLevel = pLevel;
	}

	public int GetLoadLevel()
	{
		return iLoadLevel;
	}

	/** A plug-in that reads the inks of GRX files. */
	public Object GetGrxPlugIn()
	{
		return new com.barco.bg.core.server.ui.tgc.TGC_TGrxPlugIn();
	}
}
