// Stand-in for the platform's segmented box (BG_TSegmentedGradientBox): buttons side by side.
package com.barco.bg.core.server.ui.general;

import java.awt.Component;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class BG_TSegmentedGradientBox extends JPanel
{
	public BG_TSegmentedGradientBox()
	{
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		setOpaque(false);
	}

	public static Component createHorizontalGlue()
	{
		return Box.createHorizontalGlue();
	}
}
