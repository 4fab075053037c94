/*
 * Draws a private JCheckBox, which is not added to any container, as an icon. Its preferred height
 * is trimmed by iVerticalAlignment (7 pixels on Mac, otherwise 5), and off Mac it is drawn one
 * pixel higher. setSelected changes what the next paint shows.
 */
package com.dorviza.server.tasktools;

import com.barco.bg.core.server.bgtypes.BG_TUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBox;

public class CheckBoxIcon implements Icon {

	private JCheckBox iCheckBox;
	private int iVerticalAlignment = 5;

	public CheckBoxIcon() {
		iCheckBox = new JCheckBox();
		iCheckBox.setOpaque(false);
		iCheckBox.setSelected(true);
		Dimension d = iCheckBox.getPreferredSize();
		if (BG_TUtils.RunningOnMac())
			iVerticalAlignment = 7;
		iCheckBox.setBounds(0, 0, d.width, d.height - iVerticalAlignment);
	}

	public int getIconHeight() {
		return iCheckBox.getPreferredSize().height - iVerticalAlignment;
	}

	public int getIconWidth() {
		return iCheckBox.getPreferredSize().width;
	}

	/**
	 * The translation is undone after painting so the caller's Graphics origin ends where it
	 * started.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (!BG_TUtils.RunningOnMac())
			y--;
		g.translate(x, y);
		iCheckBox.paint(g);
		g.translate(-x, -y);
	}

	public void setSelected(boolean b) {
		iCheckBox.setSelected(b);
	}

}
