// Stand-in for the platform's segmented button look (BG_TSegmentedGradientButtonUI): a flat button, one segment of a row.
package com.barco.bg.core.server.ui.general;

import javax.swing.plaf.basic.BasicButtonUI;

public class BG_TSegmentedGradientButtonUI extends BasicButtonUI
{
	public BG_TSegmentedGradientButtonUI()
	{
	}

	public BG_TSegmentedGradientButtonUI(int pPosition)
	{
	}
}
