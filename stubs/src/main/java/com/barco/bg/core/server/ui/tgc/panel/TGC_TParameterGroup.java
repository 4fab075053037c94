// Stand-in for the task widgets' parameter group (TGC_TParameterGroup): the containers of one group give their labels one common width.
package com.barco.bg.core.server.ui.tgc.panel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class TGC_TParameterGroup extends com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup
{
	private final boolean iAlignLabels;
	private final List<JComponent> iLabels = new ArrayList<JComponent>();

	public TGC_TParameterGroup()
	{
		this(true);
	}

	/** pAlignLabels: whether the labels of the group share the width of the widest. */
	public TGC_TParameterGroup(boolean pAlignLabels)
	{
		super(pAlignLabels);
		iAlignLabels = pAlignLabels;
	}

	void addLabel(JComponent pLabel)
	{
		iLabels.add(pLabel);
	}

	/** The width the labels of this group take. */
	int getLabelWidth(JComponent pLabel)
	{
		if (!iAlignLabels)
			return pLabel.getPreferredSize().width;
		int lWidth = 0;
		for (JComponent lLabel : iLabels)
		{
			if (lLabel.isVisible() && lLabel.getParent() != null && lLabel.getParent().isVisible())
				lWidth = Math.max(lWidth, lLabel.getPreferredSize().width);
		}
		return lWidth;
	}

	/** Lays the containers out again after a label changed. */
	public void invalidate()
	{
		for (JComponent lLabel : iLabels)
		{
			if (lLabel.getParent() != null)
				lLabel.getParent().revalidate();
		}
	}
}
