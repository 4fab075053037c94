// Stand-in for the platform's UI utilities (BGUtilities): window lookup, enabling a panel tree, busy cursor, committing edits, resource URLs and local file paths.
package com.barco.bg.core.server.ui.general;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.fileserver.FS_TProxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Window;

import javax.swing.JFormattedTextField;
import javax.swing.SwingUtilities;

public class BGUtilities
{
	/** The user's downloads folder (Downloads in the home folder). */
	public static java.io.File getDownloadsFolder()
	{
		return new java.io.File(System.getProperty("user.home"), "Downloads");
	}

	public static Window WindowForComponent(Component pComponent)
	{
		return pComponent instanceof Window ? (Window) pComponent : SwingUtilities.getWindowAncestor(pComponent);
	}

	/** Enables or disables the component and everything in it. */
	public static void setEnabled(Component pComponent, boolean pEnabled)
	{
		pComponent.setEnabled(pEnabled);
		if (pComponent instanceof Container)
		{
			for (Component lChild : ((Container) pComponent).getComponents())
				setEnabled(lChild, pEnabled);
		}
	}

	public static void setGlobalBusyOn(Component pComponent)
	{
		Window lWindow = WindowForComponent(pComponent);
		if (lWindow != null)
			lWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public static void setGlobalBusyOff(Component pComponent)
	{
		Window lWindow = WindowForComponent(pComponent);
		if (lWindow != null)
			lWindow.setCursor(Cursor.getDefaultCursor());
	}

	/** Commits the pending edit of every formatted field in the window. */
	public static void commitWindow(Container pWindow)
	{
		for (Component lChild : pWindow.getComponents())
		{
			if (lChild instanceof JFormattedTextField)
			{
				try
				{
					((JFormattedTextField) lChild).commitEdit();
				}
				catch (java.text.ParseException e)
				{
					// an invalid edit keeps the last valid value
				}
			}
			else if (lChild instanceof Container)
			{
				commitWindow((Container) lChild);
			}
		}
	}

	/** Puts the client property on every Swing component in pContainer (a null value removes it). */
	public static void putClientPropertyRecursive(Container pContainer, String pKey, Object pValue)
	{
		if (pContainer instanceof javax.swing.JComponent)
			((javax.swing.JComponent) pContainer).putClientProperty(pKey, pValue);
		for (Component lChild : pContainer.getComponents())
			if (lChild instanceof Container)
				putClientPropertyRecursive((Container) lChild, pKey, pValue);
	}

	/**
	 * The URL under which a file of a data share (such as "custom") is reached as a resource; the
	 * shares of this file server are plain folders, so a URL is its own resource URL.
	 */
	public static BG_TURL toResourceUrlIfNeeded(BG_TURL pURL, String pShare)
	{
		return pURL;
	}

	/** Opens the file of the URL with the desktop's application for it. */
	public static void OpenURL(BG_TURL pURL, FS_TProxy pFileServer) throws Exception
	{
		java.awt.Desktop.getDesktop().open(FS_TProxy.LocalFile(pURL));
	}

	/** The local path of a file server URL. */
	public static String CalcLocalFileSpec(BG_TURL pURL)
	{
		return FS_TProxy.LocalFile(pURL).getPath();
	}

	/** An integer system property, or the default. */
	public static int GetInteger(String pName, int pDefault)
	{
		return Integer.getInteger(pName, pDefault).intValue();
	}

	/** Opens the URL in the desktop's browser; false when no browser can be started. */
	public static boolean OpenURL(String pURL)
	{
		try
		{
			if (!java.awt.Desktop.isDesktopSupported() || !java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE))
				return false;
			java.awt.Desktop.getDesktop().browse(new java.net.URI(pURL));
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** The frame that holds the component, or null; a component in a popup or menu belongs to the frame of the popup's invoker. */
	public static java.awt.Frame FrameForComponent(Component pComponent)
	{
		for (Component lParent = pComponent; lParent != null && !(lParent instanceof Window); lParent = lParent.getParent())
			if (lParent instanceof javax.swing.JPopupMenu)
				return FrameForComponent(((javax.swing.JPopupMenu) lParent).getInvoker());
		Window lWindow = WindowForComponent(pComponent);
		while (lWindow != null && !(lWindow instanceof java.awt.Frame))
			lWindow = lWindow.getOwner();
		return (java.awt.Frame) lWindow;
	}

	/** The window (or applet's window) that holds the component, the component itself when it is one. */
	public static Window WOAForComponent(Component pComponent)
	{
		return pComponent instanceof Window ? (Window) pComponent : javax.swing.SwingUtilities.getWindowAncestor(pComponent);
	}

	/** Centres the window on the screen. */
	public static void centerWindow(java.awt.Window pWindow)
	{
		pWindow.setLocationRelativeTo(null);
	}

	private static java.util.List<java.awt.Image> sOrphanIcons = new java.util.ArrayList<java.awt.Image>();

	/** The icons of windows that have no owner to take them from. */
	public static void SetIconsForOrphanWindows(java.util.List<java.awt.Image> pIcons)
	{
		sOrphanIcons = new java.util.ArrayList<java.awt.Image>(pIcons);
	}

	public static java.util.List<java.awt.Image> GetIconsForOrphanWindows()
	{
		return sOrphanIcons;
	}
}
