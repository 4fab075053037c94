package com.dorviza.server.palprocessor.exportgravure;

import com.barco.bg.core.server.bgtypes.BG_TUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * An icon that paints a check box
 */
public class PALExportGravureCheckBoxIcon implements Icon {

	/**
	 * The component to paint in
	 */
	private JCheckBox iCheckBox;

	/**
	 * The number to subtract when returning the icon height
	 */
	private int iVerticalAlignment;

	/**
	 * Constructs a new PALExportGravureCheckboxIcon
	 */
	public PALExportGravureCheckBoxIcon() {
		// This amount is subtracted from the preferred height. It is 5, or 7 on Mac. For example,
		// a preferred height of 20 gives an icon height of 15, or 13 on Mac.
		iVerticalAlignment = 5;
		iCheckBox = new JCheckBox();
		iCheckBox.setOpaque(false);
		// The icon paints as checked until setSelected is called.
		iCheckBox.setSelected(true);
		Dimension d = iCheckBox.getPreferredSize();
		if(BG_TUtils.RunningOnMac()) {
			iVerticalAlignment = 7;
		}
		iCheckBox.setBounds(0, 0, d.width, d.height - iVerticalAlignment);
	}

	/**
	 * Return the icon height, in pixels
	 * 
	 * @return int
	 */
	public int getIconHeight() {
		// The height is recomputed on each call, so it follows any change in the preferred size.
		return iCheckBox.getPreferredSize().height - iVerticalAlignment;
	}

	/**
	 * Return the icon width, in pixels
	 * 
	 * @return int
	 */
	public int getIconWidth() {
		return iCheckBox.getPreferredSize().width;
	}

	/**
	 * Paint the icon
	 */
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Offset the y up by 1 pixel when not on Mac
		if(!BG_TUtils.RunningOnMac()) {
			y--;	
		}
		// Translating back afterwards leaves the caller's Graphics origin unchanged.
		g.translate(x, y);
		iCheckBox.paint(g);
		g.translate(-x, -y);
	}
	
	public void setSelected(boolean b){
		iCheckBox.setSelected(b);
	}

}
