// Stand-in for the task options framework's option store interface (TGF_IOptions): string-keyed options.
package com.barco.bg.core.server.ui.tgf;

public interface TGF_IOptions
{
	public Object getOption(String pName);

	/** Stores the value and returns the value it replaces. */
	public Object setOption(String pName, Object pValue);

	public TGFS_TPublicParametersModel getPublicParametersModel();
}
