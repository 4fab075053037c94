// Stand-in for the platform's named icon (BG_TImageIcon): loads images/<name>.png from the class path, or an empty 16x16 image when none ships.
package com.barco.bg.core.server.ui.general;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

public class BG_TImageIcon extends ImageIcon
{
	public BG_TImageIcon(String pName)
	{
		URL lURL = BG_TImageIcon.class.getResource("/images/" + pName + ".png");
		if (lURL != null)
			setImage(new ImageIcon(lURL).getImage());
		else
			setImage(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		setDescription(pName);
	}

	public static BG_TImageIcon LoadImageFor(String pName)
	{
		return new BG_TImageIcon(pName);
	}

	/** true when an image of the name ships on the class path */
	public boolean isFound()
	{
		return BG_TImageIcon.class.getResource("/images/" + getDescription() + ".png") != null;
	}
}
