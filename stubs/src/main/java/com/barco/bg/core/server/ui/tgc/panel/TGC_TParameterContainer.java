// Stand-in for the task widgets' parameter container (TGC_TParameterContainer): one row of a task panel, a label (aligned within its group) and the parameter's component; disabling the row disables both.
package com.barco.bg.core.server.ui.tgc.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class TGC_TParameterContainer extends JPanel
{
	public static final Border NO_BORDER = BorderFactory.createEmptyBorder();

	private final JLabel iLabel;
	private final Component iComponent;
	private final boolean iFixedHeight;

	public TGC_TParameterContainer(TGC_TParameterGroup pGroup, Component pComponent)
	{
		this(pGroup, pComponent, (JLabel) null, true, 0);
	}

	public TGC_TParameterContainer(TGC_TParameterGroup pGroup, Component pComponent, String pLabel)
	{
		this(pGroup, pComponent, pLabel, true);
	}

	public TGC_TParameterContainer(TGC_TParameterGroup pGroup, Component pComponent, String pLabel, boolean pFixedHeight)
	{
		this(pGroup, pComponent, new JLabel(pLabel == null ? "" : pLabel), pFixedHeight, 0);
	}

	public TGC_TParameterContainer(TGC_TParameterGroup pGroup, Component pComponent, JLabel pLabel, int pAlignment)
	{
		this(pGroup, pComponent, pLabel, true, 0);
		// The label stands at the top of its cell; only a valid vertical alignment moves it within the label.
		if (pAlignment == javax.swing.SwingConstants.TOP || pAlignment == javax.swing.SwingConstants.CENTER || pAlignment == javax.swing.SwingConstants.BOTTOM)
			iLabel.setVerticalAlignment(pAlignment);
	}

	private TGC_TParameterContainer(TGC_TParameterGroup pGroup, Component pComponent, JLabel pLabel, boolean pFixedHeight, int pUnused)
	{
		super(new BorderLayout(4, 0));
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		iComponent = pComponent;
		iFixedHeight = pFixedHeight;
		iLabel = pLabel != null ? pLabel : new JLabel("");
		final TGC_TParameterGroup lGroup = pGroup;
		JPanel lLabelCell = new JPanel(new BorderLayout())
		{
			public Dimension getPreferredSize()
			{
				Dimension lSize = super.getPreferredSize();
				return lGroup == null ? lSize : new Dimension(lGroup.getLabelWidth(iLabel), lSize.height);
			}
		};
		lLabelCell.setOpaque(false);
		lLabelCell.add(iLabel, BorderLayout.NORTH);
		if (pGroup != null)
			pGroup.addLabel(iLabel);
		if (pGroup != null || iLabel.getText().length() > 0)
			add(lLabelCell, BorderLayout.WEST);
		add(pComponent, BorderLayout.CENTER);
		if (pComponent != null && iLabel.getLabelFor() == null)
			iLabel.setLabelFor(pComponent);
	}

	public JLabel getLabel()
	{
		return iLabel;
	}

	public Component getComponent()
	{
		return iComponent;
	}

	public Dimension getMaximumSize()
	{
		Dimension lSize = super.getMaximumSize();
		return iFixedHeight ? new Dimension(lSize.width, getPreferredSize().height) : lSize;
	}

	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		iLabel.setEnabled(pEnabled);
		if (iComponent != null)
			iComponent.setEnabled(pEnabled);
	}
}
