// Stand-in for the platform's scroll pane (BG_TScrollPane): a JScrollPane.
package com.barco.bg.core.server.ui.general;

import java.awt.Component;

import javax.swing.JScrollPane;

public class BG_TScrollPane extends JScrollPane
{
	private int iLowerRightCornerPolicy;

	public BG_TScrollPane()
	{
	}

	public BG_TScrollPane(Component pView)
	{
		super(pView);
	}

	public BG_TScrollPane(Component pView, int pVertical, int pHorizontal)
	{
		super(pView, pVertical, pHorizontal);
	}

	public void setPreferredWidth(int pWidth)
	{
		setPreferredSize(new java.awt.Dimension(pWidth, getPreferredSize().height));
	}

	/** When the lower right corner (with its gripper) is shown. */
	public void setLowerRightCornerPolicy(int pPolicy)
	{
		iLowerRightCornerPolicy = pPolicy;
	}

	public BG_TScrollPane(int pVertical, int pHorizontal)
	{
		super(pVertical, pHorizontal);
	}

	/** A border drawn over the edge of the view (a shadow while the view is scrolled), none with null. */
	public void setOverlayBorder(javax.swing.border.Border pBorder)
	{
		setViewportBorder(pBorder);
	}
}
