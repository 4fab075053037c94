// Stand-in for the platform's toolbar item container (BG_TToolbarItemContainer): a toolbar item made of a component with a caption under it.
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class BG_TToolbarItemContainer extends JPanel
{
	private final JLabel iLabel = new JLabel("", SwingConstants.CENTER);
	private final Component iItem;

	public BG_TToolbarItemContainer(Component pItem)
	{
		super(new BorderLayout());
		setOpaque(false);
		iItem = pItem;
		add(pItem, BorderLayout.CENTER);
		iLabel.setFont(iLabel.getFont().deriveFont(iLabel.getFont().getSize2D() - 2f));
		add(iLabel, BorderLayout.SOUTH);
	}

	public void setText(String pText)
	{
		iLabel.setText(pText);
	}

	public String getText()
	{
		return iLabel.getText();
	}

	public Component getItem()
	{
		return iItem;
	}

	/** Shows or hides the caption under the item. */
	public void setTextVisible(boolean pVisible)
	{
		iLabel.setVisible(pVisible);
	}
}
