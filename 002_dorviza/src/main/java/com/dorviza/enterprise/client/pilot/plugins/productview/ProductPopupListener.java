package com.dorviza.enterprise.client.pilot.plugins.productview;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * Gives the popup menus of the product view: the one for the selected parts and the one for the
 * view itself (configure, refresh).
 */
public interface ProductPopupListener
{
	void ShowPopup(Component source, int x, int y);

	JPopupMenu GetPopup();

	JPopupMenu getConfigPopup();
}
