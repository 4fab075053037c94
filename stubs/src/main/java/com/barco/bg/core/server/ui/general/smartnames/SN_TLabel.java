// Stand-in for the smart name label (SN_TLabel): a JLabel showing text that may hold smart names, with the smart name model it belongs to.
package com.barco.bg.core.server.ui.general.smartnames;

import javax.swing.JLabel;

public class SN_TLabel extends JLabel
{
	private final SN_TModel iModel;

	public SN_TLabel(SN_TModel pModel)
	{
		iModel = pModel;
	}

	public SN_TModel getModel()
	{
		return iModel;
	}
}
