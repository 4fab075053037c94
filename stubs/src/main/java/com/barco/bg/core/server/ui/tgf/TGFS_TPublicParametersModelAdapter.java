// Stand-in for the public parameters model adapter (TGFS_TPublicParametersModelAdapter): publishes options of one row of a list option ("Grids[0]/...") in the full model, under the row's prefix.
package com.barco.bg.core.server.ui.tgf;

import com.barco.bg.core.server.ticket.AT_TPublicParameter;

public class TGFS_TPublicParametersModelAdapter extends TGFS_TPublicParametersModel
{
	private final TGFS_TPublicParametersModel iModel;
	private final String iPrefix;

	public TGFS_TPublicParametersModelAdapter(TGFS_TPublicParametersModel pModel, String pPrefix)
	{
		iModel = pModel;
		iPrefix = pPrefix;
	}

	public void setPublicParameter(String pOption, AT_TPublicParameter pParameter)
	{
		iModel.setPublicParameter(iPrefix + pOption, pParameter);
	}

	public AT_TPublicParameter getPublicParameter(String pOption)
	{
		return iModel.getPublicParameter(iPrefix + pOption);
	}
}
