/*
 * Modal dialog that lets the user pick a server from an editable list of recent names and log on
 * to it. Logon works either with a user and password, or, once WAN is ticked, through one of up to
 * six single-sign-on buttons filled from the server's authentication methods. The shared action
 * listener turns each press into a result array and hands it to setResult, which stores it under
 * iResultLock and wakes any thread blocked in GetResult. Closing the window marks the result ready
 * without changing it. SSO logon polls the proxy in a SwingWorker while a cancellable progress
 * dialog is shown.
 */
package com.dorviza.server.load.utl;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_THyperlinkButton;
import com.barco.bg.core.server.ui.general.BG_TSwingWorkerProgressDialog;
import com.dorviza.server.auth.clt.A_TProxy;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class LD_TSelectServer extends JDialog
	{
	private static Logger sLogger = LoggerFactory.getLogger(LD_TSelectServer.class);

	private JComboBox		iSrvCombo;
	private JCheckBox		iWANBox;
	private JPanel			iUsrPanel;
	private JTextField		iUsr;
	private JPasswordField	iPw;
	private BG_THyperlinkButton[] iLoginWithSsoButtons;
	private Object[]		iResult;
	private boolean			iResultReady		= false;
	private Object			iResultLock			= new Object();
	private List<Map<String, Object>> iAuthMethods;
	private String iPrevHost;

	/**
	 * Server names fill the combo in the given order. Each data entry is either a bare server name
	 * or server#user, and only the first entry matching the first server name is used to prefill
	 * the user field.
	 */
	LD_TSelectServer(Frame aFrame, List<String> aRecentSrvNames, List<String> aRecentSrvData)
		{
		super(aFrame, "Select AE-Server to connect to", true);

		DefaultComboBoxModel myCbModel = new DefaultComboBoxModel();
		if (aRecentSrvNames != null)
			{
			for (String srv : aRecentSrvNames)
				myCbModel.addElement(srv);
			}
		iSrvCombo = new JComboBox(myCbModel);

		iUsr = new JTextField(30);

		// initialize User with last logged-on user (if any)
		if (aRecentSrvNames != null && aRecentSrvNames.size() > 0 && aRecentSrvData != null)
			{
			String lastSrv = aRecentSrvNames.get(0);
			for (String data : aRecentSrvData)
				{
				// A prefix match needs the '#', so for last server "srvA" the entry "srvA#u1"
				// matches while "srvA2#u1" does not.
				if (data.equals(lastSrv) || data.startsWith(lastSrv + "#"))
					{
					int pos = data.indexOf('#');
					// An exact match such as "srvA" has no '#', so indexOf gives -1 and the user
					// field stays empty, but the search still stops.
					if (pos > 0)
						{
						iUsr.setText(data.substring(pos + 1));
						}
					break;
					}
				}
			}
		iSrvCombo.setEditable(true);
		Dimension myDim = iSrvCombo.getPreferredSize();
		iSrvCombo.setPreferredSize(new Dimension(myDim.width + 80, myDim.height));

		JLabel myLabelSrv = new JLabel("AE-Server");
		JButton myButOk = new JButton(Loc.translate("applications.caption.OK"));
		JButton myButCancel = new JButton(Loc.translate("applications.caption.CANCEL"));
		JButton myButRec = new JButton("View-Recordings");
		iWANBox = new JCheckBox("WAN");
		// All six buttons exist from the start and are relabelled and shown by whenWANSelected;
		// SSO methods beyond the sixth get no button.
		iLoginWithSsoButtons = new BG_THyperlinkButton[6]; // no more than 6
		for (int ii = 0; ii < iLoginWithSsoButtons.length; ii++)
			iLoginWithSsoButtons[ii] = new BG_THyperlinkButton("Login with SSO");
		// One listener serves every control and tells them apart only by the action commands set
		// below.
		AL1 myAL = new AL1();
		myButOk.setActionCommand("ok");
		myButCancel.setActionCommand("ca");
		iWANBox.setActionCommand("wan");
		myButRec.setActionCommand("rec");
		for (int ii = 0; ii < iLoginWithSsoButtons.length; ii++)
			iLoginWithSsoButtons[ii].setActionCommand("sso");
		myButOk.addActionListener(myAL);
		myButCancel.addActionListener(myAL);
		iWANBox.addActionListener(myAL);
		myButRec.addActionListener(myAL);
		for (int ii = 0; ii < iLoginWithSsoButtons.length; ii++)
			iLoginWithSsoButtons[ii].addActionListener(myAL);

		GridBagConstraints myGbc = new GridBagConstraints();
		GridBagLayout myGbl = new GridBagLayout();
		iUsrPanel = new JPanel(myGbl);
		JLabel myLabelUsr = new JLabel("User");
		JLabel myLabelPw = new JLabel("Password");
		iPw = new JPasswordField(30);
		myGbc.anchor = GridBagConstraints.WEST;
		myGbc.gridx = 0;
		myGbc.gridy = 0;
		myGbl.setConstraints(myLabelUsr, myGbc);
		iUsrPanel.add(myLabelUsr);
		myGbc.gridy = 1;
		myGbl.setConstraints(myLabelPw, myGbc);
		iUsrPanel.add(myLabelPw);

		myGbc.insets.left += 10;
		myGbc.gridx = 1;
		myGbc.gridy = 0;
		myGbl.setConstraints(iUsr, myGbc);
		iUsrPanel.add(iUsr);
		myGbc.gridy = 1;
		myGbl.setConstraints(iPw, myGbc);
		iUsrPanel.add(iPw);

		// The SSO buttons go in column 1, rows 2 to 7, below the password field, keeping the
		// 10-pixel left inset set for the text fields.
		for (int ii = 0; ii < iLoginWithSsoButtons.length; ii++)
			{
			myGbc.gridy = 2 + ii;
			myGbl.setConstraints(iLoginWithSsoButtons[ii], myGbc);
			iUsrPanel.add(iLoginWithSsoButtons[ii]);
			}

		for (int ii = 0; ii < iLoginWithSsoButtons.length; ii++)
			iLoginWithSsoButtons[ii].setVisible(false);
		JPanel myButtonPanel = new JPanel(new GridLayout(1, 2));
		myButtonPanel.add(myButOk);
		myButtonPanel.add(myButCancel);
		myGbl = new GridBagLayout();
		myGbc = new GridBagConstraints();
		JPanel myPanel = new JPanel(myGbl);
		myPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		myGbc.gridx = 0;
		myGbc.anchor = GridBagConstraints.WEST;
		myGbc.gridy = 1;
		myGbl.setConstraints(iWANBox, myGbc);
		myPanel.add(iWANBox);
		BorderLayout bord = new BorderLayout();
		bord.setHgap(10);
		JPanel bordPanel = new JPanel(bord);
		bordPanel.add(BorderLayout.WEST, myLabelSrv);
		bordPanel.add(BorderLayout.CENTER, iSrvCombo);
		myGbc.gridy = 0;
		myGbc.gridwidth = 2;
		myGbc.weightx = 3;
		myGbc.fill = GridBagConstraints.HORIZONTAL;
		myGbl.setConstraints(bordPanel, myGbc);
		myPanel.add(bordPanel);
		myGbc.gridy = 2;
		myGbl.setConstraints(iUsrPanel, myGbc);
		myPanel.add(iUsrPanel);
		myGbc.gridy = 3;
		myGbc.weightx = 1;
		myGbc.gridwidth = 1;
		myGbc.insets.top += 20;
		myGbc.gridx = 1;
		myGbc.fill = GridBagConstraints.NONE;
		myGbc.anchor = GridBagConstraints.EAST;
		myGbl.setConstraints(myButtonPanel, myGbc);
		myPanel.add(myButtonPanel);
		myGbc.gridx = 0;
		myGbc.anchor = GridBagConstraints.WEST;
		myGbl.setConstraints(myButRec, myGbc);
		myPanel.add(myButRec);
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		c.add(BorderLayout.CENTER, myPanel);
		iUsrPanel.setVisible(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		getRootPane().setDefaultButton(myButOk);
		// WL1 sets the ready flag on close, so a thread waiting in GetResult is released even when
		// no button was pressed.
		addWindowListener(new WL1());
		pack();
		}

	/**
	 * A new proxy is built on every call, so each logon attempt and each WAN lookup uses its own
	 * connection.
	 */
	private A_TProxy getAAProxy(String aTnlHost, boolean aForcedWan)
		{
		A_TProxy myConn = new A_TProxy(aTnlHost, aForcedWan);

		return myConn;
		}

	/**
	 * Blocks the caller until the ready flag is set by setResult(…, true) or by closing the
	 * window. The bounded wait re-checks the flag at least every 5 seconds, and interrupts are
	 * swallowed so the loop keeps going. It returns the last stored array, or null after Cancel or
	 * a failed attempt.
	 */
	Object[] GetResult()
		{
		while (!iResultReady)
			{
			synchronized (iResultLock)
				{
				try
					{
					iResultLock.wait(5000);
					}
				catch (Throwable anyEx)
					{
					// ignore
					}
				}
			}
		return iResult;
		}

	/**
	 * A failed password logon passes aIsReady false, so waiters keep blocking while the dialog
	 * stays open for another try.
	 */
	private void setResult(Object[] aResult, boolean aIsReady)
		{
		synchronized (iResultLock)
			{
			iResult = aResult;
			iResultReady = aIsReady;
			iResultLock.notifyAll();
			}
		}

	/**
	 * Success means no "err" entry, and then the result is {host, user, proxy}. With an error, the
	 * status and message go to standard output and null is returned.
	 */
	private static Object[] handleLogonResults(A_TProxy aConn, Hashtable<String, Object> aLogonResult)
		{
		Object[] myResult = null;
		String err = (String) aLogonResult.get("err");
		if (err == null)
			{
			myResult = new Object[3];
			myResult[0] = aConn.getHost();
			myResult[1] = aLogonResult.get("user");
			myResult[2] = aConn;
			}
		else
			{
			System.out.println("******************");
			System.out.println("Authentication failed " + aLogonResult.get("status"));
			System.out.println(err);
			}
		return myResult;
		}

	private class AL1 implements ActionListener
		{
		public void actionPerformed(ActionEvent anEvent)
			{
			String mySrv;
			Object[] myResult;
			String myCmd = anEvent.getActionCommand();
			// The server is read on every event, so WAN lookup, SSO and OK all use the current
			// text of the editable combo.
			mySrv = (String) iSrvCombo.getSelectedItem();
			if ("ca".equals(myCmd))
				{
				setResult(null, true);
				setVisible(false);
				}
			else if ("wan".equals(myCmd))
				{
				// Unticking WAN does nothing here, so SSO buttons already shown stay visible.
				if ((iWANBox.isSelected() && (mySrv != null) && (mySrv.length() > 0)))
					{
					whenWANSelected(mySrv);
					}
				return;
				}
			else if ("rec".equals(myCmd))
				{
				// The recordings result has only its first slot set; the host, user and proxy
				// slots stay null.
				myResult = new Object[3];
				myResult[0] = "RECORDINGS";
				setResult(myResult, true);
				setVisible(false);
				}
			else if ((mySrv != null) && (mySrv.length() > 0))
				{
				myResult = null;
				Hashtable<String, Object> myLogonResult = null;
				// The proxy takes the WAN state at the moment of the press.
				A_TProxy myConn = getAAProxy(mySrv, iWANBox.isSelected());
				if ("sso".equals(myCmd))
					{
					Object src = anEvent.getSource();
					String idp = null;
					// The button text is the method name set in whenWANSelected, and it is used as
					// the IDP name for triggerIDPLogon2.
					if (src instanceof JButton)
					  idp = ((JButton)src).getText();
					System.out.println("IDP: " + idp);
					String myState = null;
					String myTnlHost = null;
					try
						{
						// Index 0 is the state and index 1 the tunnel host. If the call throws,
						// myState stays null and the dialog simply stays open.
						String[] idpLogonInfo = myConn.triggerIDPLogon2(idp);
						myState = idpLogonInfo[0];
						myTnlHost = idpLogonInfo[1];
						}
					catch (Exception e)
						{						
						sLogger.error("", e);
						sLogger.error("Problem in triggerIDPLogon2 for {}", idp, e);
						}
					if (myState != null)
						{
						// The dialog is hidden before the blocking wait, so it is not reshown even
						// if the SSO logon later fails.
						setVisible(false);
						TStartSessionActivator sa = new TStartSessionActivator(myConn, idp, myState, myTnlHost);
						try
							{
							myLogonResult = waitUntilLoggedIn(sa);
							}
						catch (Exception e)
							{
							sLogger.error("Problem in waitUntilLoggedIn", e);
							}
						// A null logon result, from cancellation or a failed get, ends the whole
						// process. Otherwise the result is marked ready even when
						// handleLogonResults returned null.
						if (myLogonResult != null)
							{
							myResult = handleLogonResults(myConn, myLogonResult);
							setResult(myResult, true);
							}
						else
							System.exit(0);
						}
					}
				else if ("ok".equals(myCmd))
					{
					// An empty user or password ignores the press without any message.
					String myUser = iUsr.getText();
					if ((myUser == null) || (myUser.length() <= 0))
						return;
					char[] myPw = iPw.getPassword();
					if ((myPw == null) || (myPw.length <= 0))
						return;
					try
						{
						myLogonResult = myConn.login(myUser, myPw);
						if (myLogonResult != null)
							{
							myResult = handleLogonResults(myConn, myLogonResult);
							}
						}
					catch (Exception e)
						{
						e.printStackTrace();
						sLogger.error("Problem in handleLogonResults", e);
						}
					// On failure the result is cleared but not marked ready, the proxy connection
					// is cancelled, and the dialog stays visible for a retry.
					if (myResult == null)
						{
						setResult(null, false);
						myConn.CancelConnection();
						return;
						}
					setResult(myResult, true);
					setVisible(false);
					}
				}
			}
		}

	private class WL1 extends WindowAdapter
		{
		/**
		 * iResult is left as it is, so GetResult returns whatever was last stored, typically null.
		 */
		public void windowClosing(WindowEvent anEvent)
			{
			synchronized (iResultLock)
				{
				iResultReady = true;
				iResultLock.notifyAll();
				}
			}
		}

	/**
	 * Authentication methods are cached per host and fetched again only when the host changes or
	 * the previous fetch failed. Because iPrevHost is set before the call, a failure leaves
	 * iAuthMethods null and forces a new fetch next time.
	 */
	private void whenWANSelected(String mySrv)
		{
		if (iAuthMethods == null || !mySrv.equals(iPrevHost))
			{
			A_TProxy myAAProxy = getAAProxy(mySrv, iWANBox.isSelected());
			try
				{
				// WAN selected
				iPrevHost = mySrv;
				iAuthMethods = myAAProxy.listAuthenticationMethods();
				}
			catch (Exception ex)
				{
				iAuthMethods = null;
				ex.printStackTrace();
				}
			finally
				{
				// The lookup proxy serves only this query and is always cancelled afterwards.
				if (myAAProxy != null)
					myAAProxy.CancelConnection();
				}
			}
		// Every button is hidden first, so a host with fewer SSO methods leaves no stale buttons
		// from the previous host.
		for (int jj = 0; jj < iLoginWithSsoButtons.length; jj++)
			iLoginWithSsoButtons[jj].setVisible(false);
		if (iAuthMethods != null)
			{
			int ii = 0;
			for (Map<String, Object> am : iAuthMethods)
				{
				Object t = am.get("type");
				// Only okta, azure and s2 methods get a button, each labelled with its name. For
				// example, methods [password, okta "Corp"] show a single "Corp" button.
				if ("okta".equals(t) || "azure".equals(t) || "s2".equals(t))
					{
					String n = (String) am.get("name");
					iLoginWithSsoButtons[ii].setText(n);
					iLoginWithSsoButtons[ii].setVisible(true);
					ii++;
					if (ii >= iLoginWithSsoButtons.length)
						break;
					}
				}
			pack();
			}
		}

	/**
	 * Starts the worker and shows the progress dialog, then get blocks until the worker ends. A
	 * cancelled or failed worker makes get throw, which is logged, and null is returned.
	 */
	static Hashtable<String, Object> waitUntilLoggedIn(TStartSessionActivator aSessionActivator)
		{
		Hashtable<String, Object> myResult = null;
		BG_TSwingWorkerProgressDialog myDialog = new BG_TSwingWorkerProgressDialog(null);
		myDialog.setSwingWorker(aSessionActivator);
		myDialog.setCancelSwingWorkerAllowed(true);
		myDialog.setTitle("");
		myDialog.setMessage("Waiting until logged-on.");
		myDialog.getProgressBar().setIndeterminate(true);		
		myDialog.pack();
		myDialog.setLocationRelativeTo(null);
		aSessionActivator.execute();
		myDialog.requestVisible();

		try
			{
			@SuppressWarnings("unchecked")
			Hashtable<String, Object> tmp = aSessionActivator.get();
			myResult = tmp;
			}
		catch (Exception ex)
			{
			sLogger.error("", ex);
			}

		return myResult;
		}

	/**
	 * Carries the proxy, IDP name, state and tunnel host from triggerIDPLogon2 into the background
	 * polling loop.
	 */
	private static class TStartSessionActivator extends SwingWorker<Hashtable<String, Object>, Object>
		{
		private A_TProxy	iAAProxy;
		private String		iIdp;
		private String		iState;
		private String 		iTnlHost;

		TStartSessionActivator(A_TProxy aAAProxy, String aIdp, String aState, String aTnlHost)
			{
			iAAProxy = aAAProxy;
			iIdp = aIdp;
			iState = aState;
			iTnlHost = aTnlHost;
			}

		public Hashtable<String, Object> doInBackground()
			{
			Hashtable<String, Object> myResult = null;
			// Keeps retrying until the proxy returns a logon result or the wait is cancelled. Each
			// exception is logged and the call is repeated at once.
			while (myResult == null && !isCancelled())
				{
				try
					{
					myResult = iAAProxy.waitUntilLoggedIn(iTnlHost, iState, iIdp);
					}
				catch (Exception ex)
					{
					sLogger.error("", ex);
					}
				}
			return myResult;
			}
		}
	}
