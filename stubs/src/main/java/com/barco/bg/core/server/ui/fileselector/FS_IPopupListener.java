// Stand-in for the Files view's popup plug-in interface (FS_IPopupListener): given the selected files, answers the menu items to add to the popup.
package com.barco.bg.core.server.ui.fileselector;

import javax.swing.JMenuItem;

import com.barco.bg.core.server.bgtypes.BG_TFileInfo;

public interface FS_IPopupListener
{
	JMenuItem[] popupSelectionChanged(BG_TFileInfo[] pFiles);
}
