// Stand-in for the task framework's options adapter (TGF_TOptionsAdapter): options kept in a given table (one row of a list option), with option change events.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.templatenames.T_TName;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class TGF_TOptionsAdapter implements TGF_IOptions
{
	private final Map<String, Object> iOptions;
	private final List<TGF_IOptionChangeListener> iListeners = new ArrayList<TGF_IOptionChangeListener>();
	private final TGFS_TPublicParametersModel iPublicParameters = new TGFS_TPublicParametersModel();
	private T_TName iTemplateNames;

	public TGF_TOptionsAdapter(Hashtable<String, Object> pOptions)
	{
		iOptions = pOptions;
	}

	/** Options kept in any map the caller gives. */
	public TGF_TOptionsAdapter(Map<?, ?> pOptions)
	{
		iOptions = (Map<String, Object>) pOptions;
	}

	public Map<String, Object> getOptions()
	{
		return iOptions;
	}

	public Object getOption(String pName)
	{
		return iOptions.get(pName);
	}

	public Object setOption(String pName, Object pValue)
	{
		Object lOld = pValue == null ? iOptions.remove(pName) : iOptions.put(pName, pValue);
		if (lOld == null ? pValue != null : !lOld.equals(pValue))
		{
			TGF_TOptionChangeEvent lEvent = new TGF_TOptionChangeEvent(this, pName, lOld, pValue);
			for (TGF_IOptionChangeListener lListener : new ArrayList<TGF_IOptionChangeListener>(iListeners))
				lListener.optionChange(lEvent);
		}
		return lOld;
	}

	public void addOptionChangeListener(TGF_IOptionChangeListener pListener)
	{
		iListeners.add(pListener);
	}

	public void removeOptionChangeListener(TGF_IOptionChangeListener pListener)
	{
		iListeners.remove(pListener);
	}

	public TGFS_TPublicParametersModel getPublicParametersModel()
	{
		return iPublicParameters;
	}

	public T_TName getTemplateNames()
	{
		return iTemplateNames;
	}

	public void setTemplateNames(T_TName pTemplateNames)
	{
		iTemplateNames = pTemplateNames;
	}
}
