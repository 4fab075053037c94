// Stand-in for the platform's popup menu (BG_TPopupMenu): a JPopupMenu that can select its first item when shown.
package com.barco.bg.core.server.ui.general;

import java.awt.Component;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

public class BG_TPopupMenu extends JPopupMenu
{
	private boolean iAutoSelect;

	public void setAutoSelect(boolean pAutoSelect)
	{
		iAutoSelect = pAutoSelect;
	}

	public void show(Component pInvoker, int pX, int pY)
	{
		super.show(pInvoker, pX, pY);
		if (iAutoSelect && getComponentCount() > 0 && getComponent(0) instanceof MenuElement)
			MenuSelectionManager.defaultManager().setSelectedPath(new MenuElement[] { this, (MenuElement) getComponent(0) });
	}
}
