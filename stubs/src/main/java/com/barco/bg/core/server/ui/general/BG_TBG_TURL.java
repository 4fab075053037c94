// Stand-in for the platform's URL field (BG_TBG_TURL): a location typed or browsed for (BrowseMode: what a location browser lets the user pick); tells its listeners when the user changes it.
package com.barco.bg.core.server.ui.general;

public class BG_TBG_TURL extends javax.swing.JPanel
{
	public enum BrowseMode
	{
		FILES_ONLY, DIRECTORIES_ONLY, FILES_AND_DIRECTORIES
	}

	private final javax.swing.JTextField iField = new javax.swing.JTextField(24);
	private final javax.swing.JButton iBrowse = new javax.swing.JButton("...");
	private final java.util.List<BG_IBG_TURLChangeListener> iListeners = new java.util.ArrayList<BG_IBG_TURLChangeListener>();
	private boolean iDirOnly;
	private boolean iAcceptAll = true;

	/** The flags choose extra controls the field does not show here. */
	public BG_TBG_TURL(boolean pShowRelative, boolean pShowSmartNames, boolean pShowOutputName, boolean pShowDrop)
	{
		super(new java.awt.BorderLayout(4, 0));
		add(iField, java.awt.BorderLayout.CENTER);
		add(iBrowse, java.awt.BorderLayout.EAST);
		iField.addActionListener(e -> Changed());
		iField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusLost(java.awt.event.FocusEvent e) { Changed(); }
		});
		iBrowse.addActionListener(e -> {
			javax.swing.JFileChooser lChooser = new javax.swing.JFileChooser(iField.getText());
			lChooser.setFileSelectionMode(iDirOnly ? javax.swing.JFileChooser.DIRECTORIES_ONLY : javax.swing.JFileChooser.FILES_AND_DIRECTORIES);
			lChooser.setAcceptAllFileFilterUsed(iAcceptAll);
			if (lChooser.showOpenDialog(this) == javax.swing.JFileChooser.APPROVE_OPTION) {
				iField.setText(com.barco.bg.core.server.bgtypes.BG_TURL.LocalToBG_TURL(lChooser.getSelectedFile().getAbsolutePath()).toString2());
				Changed();
			}
		});
	}

	private String iLast = "";

	private void Changed()
	{
		if (iField.getText().equals(iLast))
			return;
		iLast = iField.getText();
		for (BG_IBG_TURLChangeListener lListener : new java.util.ArrayList<BG_IBG_TURLChangeListener>(iListeners)) {
			try {
				lListener.OutputSpecChanged(GetBG_TURL(), null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void SetDirOnly(boolean pDirOnly)
	{
		iDirOnly = pDirOnly;
	}

	public void setAcceptAllFileFilterUsed(boolean pAcceptAll)
	{
		iAcceptAll = pAcceptAll;
	}

	public void AddOutputSpecChangeListener(BG_IBG_TURLChangeListener pListener)
	{
		iListeners.add(pListener);
	}

	/** Shows pURL (none with null); pOutputName is not shown here. Listeners are not told. */
	public void update(com.barco.bg.core.server.bgtypes.BG_TURL pURL, String pOutputName)
	{
		iField.setText(pURL == null ? "" : pURL.toString2());
		iLast = iField.getText();
	}

	/** The location shown, null when the field is empty. */
	public com.barco.bg.core.server.bgtypes.BG_TURL GetBG_TURL()
	{
		String lText = iField.getText().trim();
		return lText.length() == 0 ? null : new com.barco.bg.core.server.bgtypes.BG_TURL(lText);
	}

	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		iField.setEnabled(pEnabled);
		iBrowse.setEnabled(pEnabled);
	}

	private com.barco.bg.core.server.ui.GenChooser.GenChooser iGenChooser;

	/** A field whose browse button opens the generic chooser over this machine's files, with the field's filters; pShowRelative is not shown here. */
	public BG_TBG_TURL(boolean pShowRelative)
	{
		this(pShowRelative, false, false, false);
		for (java.awt.event.ActionListener l : iBrowse.getActionListeners())
			iBrowse.removeActionListener(l);
		iBrowse.addActionListener(e -> {
			GetGenChooser().setFileSelectionMode(iDirOnly ? javax.swing.JFileChooser.DIRECTORIES_ONLY : javax.swing.JFileChooser.FILES_ONLY);
			com.barco.bg.core.server.bgtypes.BG_TURL lURL = GetGenChooser().showDialog(this);
			if (lURL != null) {
				iField.setText(lURL.toString2());
				Changed();
			}
		});
	}

	public com.barco.bg.core.server.ui.GenChooser.GenChooser GetGenChooser()
	{
		if (iGenChooser == null)
			iGenChooser = new com.barco.bg.core.server.ui.GenChooser.GenChooser(new com.barco.bg.core.server.ui.GenChooser.FileResourceMgr());
		return iGenChooser;
	}

	public void AddFilter(com.barco.bg.core.server.ui.GenChooser.ResourceFilter pFilter)
	{
		GetGenChooser().AddFilter(pFilter);
	}

	public void RemoveFilter(com.barco.bg.core.server.ui.GenChooser.ResourceFilter pFilter)
	{
		GetGenChooser().RemoveFilter(pFilter);
	}

	public void setSelectedFilter(com.barco.bg.core.server.ui.GenChooser.ResourceFilter pFilter)
	{
		GetGenChooser().setSelectedFilter(pFilter);
	}

	public void setColumns(int pColumns)
	{
		iField.setColumns(pColumns);
	}
}
