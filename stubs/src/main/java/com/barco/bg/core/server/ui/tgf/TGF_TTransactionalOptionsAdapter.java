// Stand-in for the task framework's transactional adapter (TGF_TTransactionalOptionsAdapter): edits of a dialog are kept aside from beginTransaction() and reach the wrapped options on commit(), or are dropped on rollback().
package com.barco.bg.core.server.ui.tgf;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class TGF_TTransactionalOptionsAdapter implements TGF_IOptions
{
	private static final Object sRemoved = new Object();

	private final TGF_IOptions iModel;
	private final Hashtable<String, Object> iPending = new Hashtable<String, Object>();
	private final List<TGF_IOptionChangeListener> iListeners = new ArrayList<TGF_IOptionChangeListener>();
	private boolean iInTransaction;

	public TGF_TTransactionalOptionsAdapter(TGF_IOptions pModel)
	{
		iModel = pModel;
	}

	public void beginTransaction()
	{
		iPending.clear();
		iInTransaction = true;
	}

	public void commit()
	{
		iInTransaction = false;
		for (Map.Entry<String, Object> lEntry : iPending.entrySet())
			iModel.setOption(lEntry.getKey(), lEntry.getValue() == sRemoved ? null : lEntry.getValue());
		iPending.clear();
	}

	public void rollback()
	{
		iInTransaction = false;
		iPending.clear();
	}

	public Object getOption(String pName)
	{
		if (iPending.containsKey(pName))
		{
			Object lValue = iPending.get(pName);
			return lValue == sRemoved ? null : lValue;
		}
		return iModel.getOption(pName);
	}

	public Object setOption(String pName, Object pValue)
	{
		Object lOld = getOption(pName);
		if (iInTransaction)
			iPending.put(pName, pValue == null ? sRemoved : pValue);
		else
			iModel.setOption(pName, pValue);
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
		return iModel.getPublicParametersModel();
	}

	/** Edits the options kept in one option of pModel (a Hashtable under pKey); a commit writes a new table back under pKey. */
	public TGF_TTransactionalOptionsAdapter(final TGF_IOptions pModel, final String pKey)
	{
		this(new TGF_IOptions()
		{
			private Hashtable<String, Object> table()
			{
				Object lValue = pModel.getOption(pKey);
				return lValue instanceof Hashtable ? (Hashtable<String, Object>) lValue : new Hashtable<String, Object>();
			}

			public Object getOption(String pName)
			{
				return table().get(pName);
			}

			public Object setOption(String pName, Object pValue)
			{
				Hashtable<String, Object> lTable = new Hashtable<String, Object>(table());
				Object lOld = pValue == null ? lTable.remove(pName) : lTable.put(pName, pValue);
				pModel.setOption(pKey, lTable);
				return lOld;
			}

			public TGFS_TPublicParametersModel getPublicParametersModel()
			{
				return pModel.getPublicParametersModel();
			}
		});
	}
}
