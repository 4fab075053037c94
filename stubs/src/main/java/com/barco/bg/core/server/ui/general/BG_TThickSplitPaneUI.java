// Stand-in for the platform's thick split pane look (BG_TThickSplitPaneUI): a split pane with a wide, borderless divider.
package com.barco.bg.core.server.ui.general;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class BG_TThickSplitPaneUI extends BasicSplitPaneUI
{
	@Override
	public void installUI(JComponent pComponent)
	{
		super.installUI(pComponent);
		splitPane.setDividerSize(9);
		splitPane.setBorder(null);
		getDivider().setBorder(null);
	}
}
