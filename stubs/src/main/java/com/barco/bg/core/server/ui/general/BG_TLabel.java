// Stand-in for the platform's label (BG_TLabel): a Swing label that can show a warning mark with its own tool tip.
package com.barco.bg.core.server.ui.general;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class BG_TLabel extends JLabel
{
	private String iToolTip;
	private String iWarningToolTip;
	private boolean iWarningVisible;

	public BG_TLabel()
	{
		super();
	}

	public BG_TLabel(String pText)
	{
		super(pText);
	}

	/** A label showing a value rather than a caption. */
	public static BG_TLabel createValueLabel()
	{
		return new BG_TLabel();
	}

	public void setWarningToolTipText(String pText)
	{
		iWarningToolTip = pText;
		if (iWarningVisible)
			super.setToolTipText(pText);
	}

	public void setWarningVisible(boolean pVisible)
	{
		if (pVisible == iWarningVisible)
			return;
		if (pVisible)
			iToolTip = getToolTipText();
		iWarningVisible = pVisible;
		setIcon(pVisible ? UIManager.getIcon("OptionPane.warningIcon") : null);
		super.setToolTipText(pVisible ? iWarningToolTip : iToolTip);
	}

	public boolean isWarningVisible()
	{
		return iWarningVisible;
	}

	private boolean iTextSelectable;
	private boolean iAutoToolTip;

	/** Whether the shown text may be selected and copied. */
	public void setTextSelectable(boolean pSelectable)
	{
		iTextSelectable = pSelectable;
	}

	public boolean isTextSelectable()
	{
		return iTextSelectable;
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
