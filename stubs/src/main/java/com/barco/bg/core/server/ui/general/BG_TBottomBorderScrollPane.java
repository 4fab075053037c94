// Stand-in for the platform's scroll pane with a bottom content border (BG_TBottomBorderScrollPane): a scroll pane whose border below the content can be set.
package com.barco.bg.core.server.ui.general;

import java.awt.Component;

import javax.swing.border.Border;

public class BG_TBottomBorderScrollPane extends BG_TScrollPane
{
	public BG_TBottomBorderScrollPane(Component pView)
	{
		super(pView);
	}

	public void setBottomContentBorder(Border pBorder)
	{
		setViewportBorder(pBorder);
	}
}
