// Stand-in for the task widgets' parameter separator (TGC_TParameterSeparator): a thin line between groups of rows.
package com.barco.bg.core.server.ui.tgc.panel;

import java.awt.Dimension;

import javax.swing.JSeparator;

public class TGC_TParameterSeparator extends JSeparator
{
	public TGC_TParameterSeparator()
	{
	}

	public static TGC_TParameterSeparator createGradientSeparator()
	{
		return new TGC_TParameterSeparator();
	}

	public Dimension getMaximumSize()
	{
		return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
	}
}
