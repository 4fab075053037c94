// Stand-in for the platform's Swing utilities (BG_TSwingUtilities): committing the pending edits of a window.
package com.barco.bg.core.server.ui.general;

import java.awt.Container;

public class BG_TSwingUtilities
{
	public static void commitWindow(Container pWindow)
	{
		BGUtilities.commitWindow(pWindow);
	}

	/** places the window relative to the component (centred on the screen when null) */
	public static void setWindowLocationRelativeTo(java.awt.Window pWindow, java.awt.Component pComponent)
	{
		pWindow.setLocationRelativeTo(pComponent);
	}

	public static boolean isPerpixelTranslucencySupported(java.awt.GraphicsConfiguration pConfiguration)
	{
		return pConfiguration != null && pConfiguration.isTranslucencyCapable()
			&& pConfiguration.getDevice().isWindowTranslucencySupported(java.awt.GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSLUCENT);
	}

	/** Makes an undecorated window see-through where nothing is painted (or opaque again). */
	public static void setWindowOpaque(java.awt.Window pWindow, boolean pOpaque)
	{
		pWindow.setBackground(pOpaque ? java.awt.Color.WHITE : new java.awt.Color(0, 0, 0, 0));
	}

	/**
	 * Places the frame at pLocation with pSize, kept on a screen (centred without a location);
	 * pPacked: the size is the preferred one, so the frame is maximized as it opens by default.
	 */
	public static void restoreFrameLocationAndSize(java.awt.Frame pFrame, java.awt.Point pLocation, java.awt.Dimension pSize, boolean pPacked)
	{
		java.awt.Rectangle lScreen = pFrame.getGraphicsConfiguration() != null ? pFrame.getGraphicsConfiguration().getBounds()
			: new java.awt.Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize());
		int lWidth = Math.min(pSize.width, lScreen.width);
		int lHeight = Math.min(pSize.height, lScreen.height);
		if (pPacked) {
			pFrame.setExtendedState(java.awt.Frame.MAXIMIZED_BOTH);
			return;
		}
		pFrame.setExtendedState(java.awt.Frame.NORMAL);
		pFrame.setSize(lWidth, lHeight);
		if (pLocation == null || !lScreen.intersects(new java.awt.Rectangle(pLocation.x, pLocation.y, lWidth, lHeight)))
			pFrame.setLocationRelativeTo(null);
		else
			pFrame.setLocation(pLocation);
	}

	/** Design pixels (96 dpi) in screen pixels. */
	public static int toPixels(int pDesignPixels)
	{
		int lDpi = 96;
		if (!java.awt.GraphicsEnvironment.isHeadless())
			lDpi = java.awt.Toolkit.getDefaultToolkit().getScreenResolution();
		return Math.round(pDesignPixels * Math.max(lDpi, 96) / 96f);
	}

	public static String getMonospacedFontName()
	{
		return java.awt.Font.MONOSPACED;
	}

	/** Packs a window whose content scrolls, keeping it within the screen. */
	public static void packScrollableWindow(java.awt.Window pWindow)
	{
		pWindow.pack();
		java.awt.Rectangle lScreen = pWindow.getGraphicsConfiguration() != null ? pWindow.getGraphicsConfiguration().getBounds() : new java.awt.Rectangle(0, 0, 1024, 768);
		pWindow.setSize(Math.min(pWindow.getWidth(), lScreen.width * 9 / 10), Math.min(pWindow.getHeight(), lScreen.height * 9 / 10));
	}
}
