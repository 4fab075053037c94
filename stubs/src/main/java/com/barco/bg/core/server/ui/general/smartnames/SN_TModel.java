// Stand-in for the smart name model (SN_TModel): the smart names (T_TName) a template field may use.
package com.barco.bg.core.server.ui.general.smartnames;

import com.barco.bg.core.server.templatenames.T_TName;

public class SN_TModel
{
	private T_TName iTName;

	public SN_TModel()
	{
	}

	public SN_TModel(T_TName pTName)
	{
		iTName = pTName;
	}

	public T_TName GetTName()
	{
		return iTName;
	}

	public void SetTName(T_TName pTName)
	{
		iTName = pTName;
	}
}
