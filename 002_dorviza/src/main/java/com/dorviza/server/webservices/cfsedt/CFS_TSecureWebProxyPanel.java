/*
 * Provides a configuration-editor page for HTTPS proxy settings, mapping five https.* entries to a
 * Swing form; they live in the same CFS_PATH subtree as the http.* entries edited by
 * CFS_TProxyPanel. The page is created lazily by GetConfigPanel, which has to run before
 * RecallConfigPanel or Consolidate because only it assigns iPanel. RecallConfigPanel fills the
 * fields via ProxyPanel.update and resets the dirty flag; any later edit sets it again. After a
 * yes/no prompt, Consolidate reloads the subtree, has ProxyPanel.commit add the five https.*
 * children, and stores the tree with SetAt.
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

public class CFS_TSecureWebProxyPanel extends CFS_TDefaultDummyPlugIn {

	/**
	 * Subtree shared with the http.* settings; commit touches only the https.* children of it.
	 */
	private final static String	CFS_PATH			= "Resources/Internet/Proxy";

	/**
	 * The five https.* children read by update and written by commit.
	 */
	private final static String	KEY_HOST			= "https.proxyHost";
	private final static String	KEY_PORT			= "https.proxyPort";
	private final static String	KEY_USERNAME		= "https.proxyUser";
	private final static String	KEY_PASSWORD		= "https.proxyPassword";
	private final static String	KEY_NON_PROXY_HOSTS	= "https.nonProxyHosts";

	/**
	 * Assigned on the first GetConfigPanel call and returned unchanged on later calls.
	 */
	private ProxyPanel			iPanel;

	public CFS_TSecureWebProxyPanel()
	{
		super(Loc.translate("cfswebservices.caption.httpsproxy"), //$NON-NLS-1$
						new BG_TImageIcon("Config_Secure-Web-Proxy")); //$NON-NLS-1$
	}

	/**
	 * Loads the translation database when the class loads, ahead of the caption lookup in the
	 * constructor; errors are printed and otherwise ignored.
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
	 * Yields the child's data, or defaultValue if no child has that key or the lookup throws; the
	 * result is cast to String by every caller.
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

	public JPanel GetConfigPanel()
	{
		if (iPanel == null)
			iPanel = new ProxyPanel();
		return iPanel;
	}

	/**
	 * Setting field text during update triggers the document listeners, hence the dirty flag is
	 * reset afterwards. On failure the fields are left as they were and the exception is printed.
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
	 * A null result means no edits, a declined save, or a successful one; a non-null result is the
	 * error text of a failed save.
	 */
	public String Consolidate() throws Exception
	{
		if (!iPanel.isDirty())
			return null;

		// Answers other than 0 or 1 go to default and keep the dirty flag, so the prompt appears
		// again on the next call.
		switch (Msg.yesno(iPanel, Loc.translate("cfsedt.msg.Confirm_save")))
		{
		case 0: // yes
			try
			{
				CFS_TProxy cfServer = Finder.getConfigServer();
				// Re-read here so the http.* children and any other entries are written back in
				// their current server state.
				BG_TTree tree = (BG_TTree) cfServer.Get(CFS_PATH);
				iPanel.commit(tree);
				cfServer.SetAt(CFS_PATH, tree);
				// Skipped when an exception is thrown, so a failed save leaves the panel dirty.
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
			// Clears just the flag; the typed values remain visible until the next
			// RecallConfigPanel.
			iPanel.setDirty(false);
			break;
		default:
			break;
		}
		return null;
	}

	public void BGFree()
	{
	}

	/**
	 * Form and dirty flag for the HTTPS proxy fields, used by the outer class through update,
	 * commit, isDirty and setDirty.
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

			// The credential rows are disabled until update or the checkbox turns them on.
			for (Component component : iAuthenticationPanel.getComponents())
				component.setEnabled(false);

			// A single document listener covers the five text fields, while the checkbox, lacking
			// a document, uses an action listener.
			DocumentHandler documentHandler = new DocumentHandler();
			iHost.getDocument().addDocumentListener(documentHandler);
			iPort.getDocument().addDocumentListener(documentHandler);
			iAuthenticationRequired.addActionListener(new AuthenticationRequiredChangeHandler());
			iUsername.getDocument().addDocumentListener(documentHandler);
			iPassword.getDocument().addDocumentListener(documentHandler);
			iExceptions.getDocument().addDocumentListener(documentHandler);
		}

		/**
		 * Absent keys show as "". Whether authentication is required is derived, not stored: a
		 * non-empty username or password ticks the checkbox, e.g. username "proxyuser" with an
		 * empty password still ticks it. Row enablement is set here explicitly instead of relying
		 * on the checkbox listener.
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
		 * Writes every field into tree, even when empty, one child per key; nothing reaches the
		 * server until Consolidate calls SetAt.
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
		 * Pins minimum and maximum to the preferred size so a layout honouring them cannot stretch
		 * or squeeze the port box.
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
		 * Clearing both credentials on untick means they are saved as empty, which update later
		 * turns back into an unticked box.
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
		 * Every document change, including those from setText during update, marks the form dirty.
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
