// Stand-in for the platform's toolbar menu button (BG_TToolbarIconMenuButton): a toolbar button that opens its popup menu, with an optional arrow.
package com.barco.bg.core.server.ui.general;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

public class BG_TToolbarIconMenuButton extends JButton
{
	private JPopupMenu iPopupMenu;
	private boolean iArrowPainted;

	public BG_TToolbarIconMenuButton(String pText)
	{
		super(pText);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setFocusable(false);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				if (iPopupMenu != null)
					iPopupMenu.show(BG_TToolbarIconMenuButton.this, 0, getHeight());
			}
		});
	}

	public void setArrowPainted(boolean pFlag)
	{
		iArrowPainted = pFlag;
		repaint();
	}

	public void setPopupMenu(JPopupMenu pMenu)
	{
		iPopupMenu = pMenu;
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (iArrowPainted)
		{
			int x = getWidth() - 9, y = getHeight() / 2 - 2;
			g.setColor(getForeground());
			g.fillPolygon(new int[] { x, x + 6, x + 3 }, new int[] { y, y, y + 4 }, 3);
		}
	}
}
