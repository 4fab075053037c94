/*
 * Opens the product view's configuration popup at the mouse position when a popup click is
 * released. A popup click is the third mouse button, or on a Mac also any release with the control
 * key held.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.barco.bg.core.server.bgtypes.BG_TUtils;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class ProductMouseListener extends MouseAdapter
{
	public void mouseReleased(MouseEvent e)
	{
		if(popupPressed(e))
			ProductView.getInstance().getConfigPopup().show(e.getComponent(), e.getX(), e.getY());
	}

	/**
	 * Checks the button that changed state and the control modifier rather than isPopupTrigger, so
	 * the result depends only on those two.
	 */
	private static boolean popupPressed(MouseEvent e)
	{
		if (BG_TUtils.RunningOnMac()) {
			// on Mac, ctrl-click also opens the popup
			return e.isControlDown() || e.getButton() == MouseEvent.BUTTON3;
		}
			 else {
			 	return e.getButton() == MouseEvent.BUTTON3;
		 }
	}

}
