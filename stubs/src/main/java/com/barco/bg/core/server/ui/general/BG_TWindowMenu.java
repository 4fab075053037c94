// Stand-in for the platform's Window menu (BG_TWindowMenu): lists the application's visible frames and brings the chosen one to the front.
package com.barco.bg.core.server.ui.general;

import java.awt.Frame;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class BG_TWindowMenu extends JMenu
{
	private Frame iDefaultFrame;

	public BG_TWindowMenu()
	{
		super("Window");
		addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) { fill(); }
			public void menuDeselected(MenuEvent e) { }
			public void menuCanceled(MenuEvent e) { }
		});
	}

	/** the frame shown while no other frame is visible */
	public void setDefaultFrame(Frame pFrame)
	{
		iDefaultFrame = pFrame;
	}

	private void fill()
	{
		removeAll();
		for (final Frame lFrame : Frame.getFrames()) {
			if (!lFrame.isVisible() && lFrame != iDefaultFrame)
				continue;
			JCheckBoxMenuItem lItem = new JCheckBoxMenuItem(lFrame.getTitle(), lFrame.isActive());
			lItem.addActionListener(e -> {
				lFrame.setVisible(true);
				lFrame.toFront();
			});
			add(lItem);
		}
	}
}
