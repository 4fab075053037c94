/*
 * Supplies the bar's window menu, adding nothing to the inherited behaviour.
 */
package com.dorviza.server.shuttle.appl.menus;

import com.barco.bg.core.server.ui.general.BG_TWindowMenu;

public class SH_TWindowMenu extends BG_TWindowMenu {
	
	public SH_TWindowMenu () {
		super ();
	} // SH_TWindowMenu
	
} // class SH_TWindowMenu
