/*
 * Provides a configuration-editor page for HTTP proxy settings, mapping five http.* entries under
 * CFS_PATH on the config server to a Swing form. GetConfigPanel lazily builds the inner
 * ProxyPanel, and since iPanel is set only there, it must run before RecallConfigPanel or
 * Consolidate. RecallConfigPanel loads the form through ProxyPanel.update and clears the dirty
 * flag, which the field listeners set again on any edit. Consolidate asks for confirmation,
 * re-reads the subtree, lets ProxyPanel.commit add the five keys, and writes the whole tree back
 * with SetAt.
 */
package com.dorviza.server.webservices.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.cfsedt.CFS_TDefaultDummyPlugIn;
import com.barco.bg.core.server.ui.general.BG_TCheckBox;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoTextArea;
import com.barco.bg.core.server.ui.general.BG_TPasswordField;
import com.barco.bg.core.server.ui.general.BG_TTextAreaScrollPane;
import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterBox;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CFS_TProxyPanel extends CFS_TDefaultDummyPlugIn {

	/**
	 * Config server subtree read on recall and rewritten on save.
	 */
	private final static String		CFS_PATH	= "Resources/Internet/Proxy";

	/**
	 * Child keys under CFS_PATH; update reads and commit writes exactly these five.
	 */
	private final static String		KEY_HOST			= "http.proxyHost";
	private final static String		KEY_PORT			= "http.proxyPort";
	private final static String		KEY_USERNAME		= "http.proxyUser";
	private final static String		KEY_PASSWORD		= "http.proxyPassword";
	private final static String		KEY_NON_PROXY_HOSTS	= "http.nonProxyHosts";

	/**
	 * Built once by GetConfigPanel and reused, so the form keeps its contents between recalls.
	 */
	private ProxyPanel		iPanel;

	public CFS_TProxyPanel()
	{
		super(Loc.translate("cfswebservices.caption.proxy"), //$NON-NLS-1$
						new BG_TImageIcon("Config_Web-Proxy")); //$NON-NLS-1$
	}

	/**
	 * Registers the translation database at class load, before the constructor translates its
	 * caption; a failure is only printed, so the class still loads.
	 */
	static
	{
		try
		{
			Loc.addDatabase("cfswebservices");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the data of the child named key, or defaultValue when that child is absent or the
	 * lookup throws. Callers cast the result to String.
	 */
	private static Object getAttribute(BG_TTree tree, String key, Object defaultValue)
	{
		try
		{
			// 47 is the '/' path separator
			BG_TTree child = tree.GetChild(key, 47);
			if (child == null)
				return defaultValue;
			else
				return child.GetData();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return defaultValue;
		}
	}

	public String GetLicense()
	{
		return null;
	}

	public void BGFree()
	{
	}

	public JPanel GetConfigPanel()
	{
		if (iPanel == null)
			iPanel = new ProxyPanel();
		return iPanel;
	}

	/**
	 * update sets field text, which fires the document listeners and marks the panel dirty, so the
	 * flag is cleared after it. If anything throws, the fields keep their previous text and the
	 * error is only printed.
	 */
	public void RecallConfigPanel(JPanel parm1)
	{
		try
		{
			BG_TTree tree = (BG_TTree) Finder.getConfigServer().Get(CFS_PATH);
			iPanel.update(tree);
			iPanel.setDirty(false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when nothing changed, the user declines, or the save succeeds; returns a
	 * message only when saving fails.
	 */
	public String Consolidate() throws Exception
	{
		if (!iPanel.isDirty())
			return null;

		// Any answer other than 0 or 1 reaches default, which leaves the panel dirty so the next
		// call asks again.
		switch (Msg.yesno(iPanel, Loc.translate("cfsedt.msg.Confirm_save")))
		{
		case 0: // yes
			try
			{
				CFS_TProxy cfServer = Finder.getConfigServer();
				// Fetched fresh instead of reusing the recalled tree, so children other than the
				// five keys go back as the server now holds them.
				BG_TTree tree = (BG_TTree) cfServer.Get(CFS_PATH);
				iPanel.commit(tree);
				cfServer.SetAt(CFS_PATH, tree);
				// Reached only after SetAt succeeds; on an exception the panel stays dirty and the
				// message is returned.
				iPanel.setDirty(false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				String message = e.getLocalizedMessage();
				if (message == null)
					message = e.toString();
				return message;
			}
			break;
		case 1: // no
			// Only the flag is reset: the edited text stays in the fields until the next
			// RecallConfigPanel.
			iPanel.setDirty(false);
			break;
		default:
			break;
		}

		return null;
	}

	/**
	 * Swing form whose listeners share the iDirty flag; the outer class drives it only through
	 * update, commit, isDirty and setDirty.
	 */
	private class ProxyPanel extends BG_TPageBox {

		private BG_TTextField		iHost;
		private BG_TTextField		iPort;
		private BG_TCheckBox		iAuthenticationRequired;
		private BG_TTextField		iUsername;
		private BG_TPasswordField	iPassword;
		private JTextArea			iExceptions;
		private JPanel				iAuthenticationPanel;
		private boolean				iDirty	= false;

		public ProxyPanel()
		{
			iHost = new BG_TTextField();
			iPort = new PortTextField();

			iAuthenticationRequired = new BG_TCheckBox(Loc.translate("cfswebservices.checkbox.proxyauthreq")); //$NON-NLS-1$
			iAuthenticationRequired.setOpaque(false);

			iUsername = new BG_TTextField();
			iPassword = new BG_TPasswordField();

			iExceptions = new JTextArea();
			iExceptions.setLineWrap(true);
			iExceptions.setWrapStyleWord(false);
			iExceptions.setRows(5);

			BG_TInfoTextArea info = new BG_TInfoTextArea(Loc.translate("cfswebservices.info.exceptionsseparator")); //$NON-NLS-1$

			BG_TTextAreaScrollPane exceptionsPane = new BG_TTextAreaScrollPane(iExceptions);

			BG_TParameterBox proxyServerPanel = new BG_TParameterBox();
			proxyServerPanel.add(iHost);
			proxyServerPanel.add(new JLabel(" : ")); //$NON-NLS-1$
			proxyServerPanel.add(iPort);

			BG_TParameterGroup webGroup = new BG_TParameterGroup(true);
			BG_TParameterGroup specificGroup = new BG_TParameterGroup(true);

			iAuthenticationPanel = new BG_TPageBox();
			iAuthenticationPanel.setBorder(new EmptyBorder(0, 23, 0, 0));
			iAuthenticationPanel.add(new BG_TParameterContainer(specificGroup, iUsername, new JLabel(Loc
							.translate("cfswebservices.label.username")), //$NON-NLS-1$
							1));
			iAuthenticationPanel.add(new BG_TParameterContainer(specificGroup, iPassword, new JLabel(Loc
							.translate("cfswebservices.label.password")), //$NON-NLS-1$
							1));

			this.add(new BG_TParameterContainer(webGroup, new JLabel(Loc.translate("cfswebservices.label.webproxyserver")), //$NON-NLS-1$
							null, 1));
			this.add(new BG_TParameterContainer(webGroup, proxyServerPanel, null, 1));
			this.add(new BG_TParameterContainer(webGroup, iAuthenticationRequired));
			this.add(new BG_TParameterContainer(webGroup, iAuthenticationPanel, null, 1));
			this.add(Box.createVerticalStrut(13));
			this.add(new BG_TParameterContainer(webGroup, new JLabel(Loc.translate("cfswebservices.label.nonhostexceptions")), //$NON-NLS-1$
							null, 1));
			this.add(new BG_TParameterContainer(webGroup, exceptionsPane, null, 1));
			this.add(new BG_TParameterContainer(webGroup, info, null, 1));

			// Credential rows start disabled until update or the checkbox enables them.
			for (Component component : iAuthenticationPanel.getComponents())
				component.setEnabled(false);

			// One listener serves all five text documents; the checkbox has no document, so it
			// gets an action listener instead.
			DocumentHandler documentHandler = new DocumentHandler();
			iHost.getDocument().addDocumentListener(documentHandler);
			iPort.getDocument().addDocumentListener(documentHandler);
			iAuthenticationRequired.addActionListener(new AuthenticationRequiredChangeHandler());
			iUsername.getDocument().addDocumentListener(documentHandler);
			iPassword.getDocument().addDocumentListener(documentHandler);
			iExceptions.getDocument().addDocumentListener(documentHandler);
		}

		/**
		 * Missing keys load as "". The checkbox is not stored: it is derived as ticked when either
		 * username or password is non-empty, e.g. username "" with password "x" gives ticked. The
		 * credential rows are enabled here directly rather than through the checkbox listener.
		 */
		public void update(BG_TTree tree)
		{
			String host = (String) getAttribute(tree, KEY_HOST, "");
			String port = (String) getAttribute(tree, KEY_PORT, "");
			String username = (String) getAttribute(tree, KEY_USERNAME, "");
			String password = (String) getAttribute(tree, KEY_PASSWORD, "");
			String exceptions = (String) getAttribute(tree, KEY_NON_PROXY_HOSTS, "");

			boolean emptyAuthentication = (username == null || username.isEmpty()) && (password == null || password.isEmpty());
			boolean withAuthentication = !emptyAuthentication;

			iHost.setText(host);
			iPort.setText(port);
			iUsername.setText(username);
			iPassword.setText(password);
			iExceptions.setText(exceptions);

			iAuthenticationRequired.setSelected(withAuthentication);
			for (Component component : iAuthenticationPanel.getComponents())
				component.setEnabled(withAuthentication);
		}

		/**
		 * Adds one child per key holding the current text, empty strings included; the tree
		 * changes only in memory until the caller passes it to SetAt.
		 */
		public void commit(BG_TTree tree)
		{
			String host = iHost.getText();
			String port = iPort.getText();
			String username = iUsername.getText();
			String password = new String(iPassword.getPassword());
			String exceptions = iExceptions.getText();

			tree.Add(KEY_HOST, new BG_TTree(host));
			tree.Add(KEY_PORT, new BG_TTree(port));
			tree.Add(KEY_USERNAME, new BG_TTree(username));
			tree.Add(KEY_PASSWORD, new BG_TTree(password));
			tree.Add(KEY_NON_PROXY_HOSTS, new BG_TTree(exceptions));
		}

		public boolean isDirty()
		{
			return iDirty;
		}

		public void setDirty(boolean dirty)
		{
			iDirty = dirty;
		}

		/**
		 * Minimum and maximum equal the preferred size, so layouts that honour them keep the port
		 * box at a fixed width beside the host field.
		 */
		private class PortTextField extends BG_TTextField {

			public PortTextField()
			{
				super(5);
			}

			public Dimension getMinimumSize()
			{
				return getPreferredSize();
			}

			public Dimension getMaximumSize()
			{
				return getPreferredSize();
			}
		}

		/**
		 * Unticking clears username and password, so commit stores both as empty and the next
		 * update reads that back as unticked.
		 */
		private class AuthenticationRequiredChangeHandler implements ActionListener {

			public void actionPerformed(ActionEvent event)
			{
				ProxyPanel.this.setDirty(true);

				boolean authenticationRequired = ProxyPanel.this.iAuthenticationRequired.isSelected();

				for (Component component : ProxyPanel.this.iAuthenticationPanel.getComponents())
					component.setEnabled(authenticationRequired);
				if (!authenticationRequired)
				{
					ProxyPanel.this.iUsername.setText("");
					ProxyPanel.this.iPassword.setText("");
				}
			}
		}

		/**
		 * Insert, remove and attribute changes, including those caused by setText, all count as
		 * edits.
		 */
		private class DocumentHandler implements DocumentListener {

			public void insertUpdate(DocumentEvent event)
			{
				update();
			}

			public void removeUpdate(DocumentEvent event)
			{
				update();
			}

			public void changedUpdate(DocumentEvent event)
			{
				update();
			}

			private void update()
			{
				ProxyPanel.this.setDirty(true);
			}
		}
	}

}
