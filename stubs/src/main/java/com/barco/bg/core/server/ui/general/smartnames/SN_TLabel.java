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

	private boolean iAutoToolTip;

	/** The narrowest the label may be laid out; 0 lets it shrink fully. */
	public void setMinimumWidth(int pWidth)
	{
		setMinimumSize(new java.awt.Dimension(pWidth, getMinimumSize().height));
	}

	/** When set, a label without its own tool tip shows its full text as tool tip. */
	public void setAutoCreateDefaultToolTipText(boolean pAuto)
	{
		iAutoToolTip = pAuto;
	}

	@Override
	public String getToolTipText()
	{
		String lTip = super.getToolTipText();
		return lTip == null && iAutoToolTip ? getText() : lTip;
	}
}
