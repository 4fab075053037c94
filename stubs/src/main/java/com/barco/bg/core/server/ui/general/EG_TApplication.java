// Stand-in for the platform's desktop application base (EG_TApplication): the sign-in (user and server asked in a dialog; the sign-in services are not rebuilt, so the user is let in), the licence checkout hook, the server host, the classes folder and the dock badge.
package com.barco.bg.core.server.ui.general;

import com.barco.bg.core.server.bgtypes.BG_TUserInfo;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.logonsrv.Logon_TProxy;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UpdateHandler;
import com.barco.bg.core.server.ui.Security.Authentication.UserInfo.UserInfo;

import java.awt.GridLayout;
import java.awt.Taskbar;
import java.io.File;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class EG_TApplication
{
	/** The client update handler; the logon tells it the server. */
	protected UpdateHandler iUpdateHandler;

	private String iServerHost;

	/**
	 * Asks the user and the server, checks out the product's licence (Checkout) and signs the user on.
	 * pProduct is the licence flag of the application, pConcurrentProduct that of a concurrent seat.
	 */
	protected void logon(String pTitle, String pProduct, Object pOptions, String pConcurrentProduct) throws Exception
	{
		String lDefaultHost;
		try {
			lDefaultHost = Finder.getHost();
		} catch (Exception e) {
			lDefaultHost = "localhost";
		}
		JTextField lUser = new JTextField(System.getProperty("user.name"), 16);
		JPasswordField lPassword = new JPasswordField(16);
		JTextField lServer = new JTextField(lDefaultHost, 16);
		JPanel lPanel = new JPanel(new GridLayout(0, 2, 6, 6));
		lPanel.add(new JLabel("User"));
		lPanel.add(lUser);
		lPanel.add(new JLabel("Password"));
		lPanel.add(lPassword);
		lPanel.add(new JLabel("Server"));
		lPanel.add(lServer);
		if (JOptionPane.showConfirmDialog(null, lPanel, pTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			throw new Exception("Sign-in cancelled");
		String lHost = lServer.getText().trim().length() == 0 ? lDefaultHost : lServer.getText().trim();
		if (!Checkout(pProduct) && (pConcurrentProduct == null || !Checkout(pConcurrentProduct)))
			throw new Exception("Not licensed: " + pProduct);
		iServerHost = lHost;
		UserInfo.SetUser(new BG_TUserInfo(lUser.getText().trim(), lHost, null, null), new Logon_TProxy(lHost), null);
	}

	/** The licence check of the product: the platform's licence answer. */
	protected boolean Checkout(String pProduct) throws Exception
	{
		return BG_TPerm.FlexInfo(pProduct);
	}

	protected void logoff()
	{
		UserInfo.SetUser(null, null, null);
	}

	/** The server signed on to. */
	public String getServerHost()
	{
		return iServerHost;
	}

	/** The folder (or jar's folder) the application's classes were loaded from. */
	public File getClassesFolder()
	{
		try {
			File lFile = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
			return lFile.isFile() ? lFile.getParentFile() : lFile;
		} catch (Exception e) {
			return new File(System.getProperty("user.dir"));
		}
	}

	/** Shows pCount on the dock or task bar icon where the system has one. */
	protected void setDockIconBadge(int pCount)
	{
		if (Taskbar.isTaskbarSupported() && Taskbar.getTaskbar().isSupported(Taskbar.Feature.ICON_BADGE_NUMBER))
			Taskbar.getTaskbar().setIconBadge(pCount > 0 ? Integer.toString(pCount) : null);
	}
}
