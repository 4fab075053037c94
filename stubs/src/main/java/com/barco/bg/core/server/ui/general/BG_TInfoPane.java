// Stand-in for the platform's info pane (BG_TInfoPane): a component with an explanation text under it.
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

public class BG_TInfoPane extends JPanel
{
	public enum ComponentPlacementPolicy
	{
		LEADING, FILL_HORIZONTAL
	}

	private final Component iComponent;
	private final BG_TInfoTextArea iInfo;

	public BG_TInfoPane(Component pComponent, String pInfo)
	{
		this(pComponent, pInfo, ComponentPlacementPolicy.FILL_HORIZONTAL);
	}

	public BG_TInfoPane(Component pComponent, String pInfo, ComponentPlacementPolicy pPolicy)
	{
		super(new BorderLayout(0, 2));
		setOpaque(false);
		// a row of its panel: it starts where the panel's other rows start
		setAlignmentX(LEFT_ALIGNMENT);
		iComponent = pComponent;
		iInfo = new BG_TInfoTextArea(pInfo);
		if (pPolicy == ComponentPlacementPolicy.LEADING)
		{
			JPanel lLeading = new JPanel(new BorderLayout());
			lLeading.setOpaque(false);
			lLeading.add(pComponent, BorderLayout.WEST);
			add(lLeading, BorderLayout.NORTH);
		}
		else
		{
			add(pComponent, BorderLayout.NORTH);
		}
		add(iInfo, BorderLayout.CENTER);
	}

	public void setInfo(String pInfo)
	{
		iInfo.setText(pInfo);
	}

	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		iComponent.setEnabled(pEnabled);
		iInfo.setEnabled(pEnabled);
	}
}
