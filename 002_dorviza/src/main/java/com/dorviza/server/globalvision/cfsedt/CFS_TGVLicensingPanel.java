/*
 * Provides a configuration editor page for a license key kept under one config-server tree key.
 * The outer plug-in builds a single inner panel on first request and reuses it. On recall it fills
 * that panel from the server tree, and on consolidate it writes it back after a yes/no
 * confirmation. The inner panel tracks edits through a document listener on its text field, which
 * sets a changed flag that recall and save clear again.
 */
package com.dorviza.server.globalvision.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TTree;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.Message.Msg;
import com.barco.bg.core.server.ui.cfsedt.CFS_TDefaultDummyPlugIn;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TInfoPane;
import com.barco.bg.core.server.ui.general.BG_TTextField;
import com.barco.bg.core.server.ui.general.panel.BG_TPageBoxLayout;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterContainer;
import com.barco.bg.core.server.ui.general.panel.BG_TParameterGroup;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")
public class CFS_TGVLicensingPanel extends CFS_TDefaultDummyPlugIn
{
	
	private static final String CFS_KEY = "Resources/gv/licensing";
	
	/**
	 * Runs once at class load; a failure is only printed, so loading the class still succeeds.
	 */
	static
	{
		try
		{
			Loc.addDatabase("cfsgvlicensing");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}	

	public CFS_TGVLicensingPanel()
	{
		super(Loc.translate("cfsgvlicensing.caption.licensing"), new BG_TImageIcon("Config_Global-Vision"));
	}

	@Override
	public String GetLicense()
	{
		return "ae_globalvision";
	}

	/**
	 * Null until GetConfigPanel first runs; Consolidate skips everything while it is still null.
	 */
	private LicensingPanel iPanel;

	@Override
	public JPanel GetConfigPanel()
	{
		if (iPanel == null)
		{
			iPanel = new LicensingPanel();
		}
		return iPanel;
	}

	@Override
	public void RecallConfigPanel(JPanel panel)
	{
		LicensingPanel gvnLicensingPanel = (LicensingPanel) panel;
		try
		{
			final CFS_TProxy cfsProxy = Finder.getConfigServer();
			BG_TTree tree = (BG_TTree) cfsProxy.Get(CFS_KEY);
			gvnLicensingPanel.load(tree);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Cleared after loading because setText fires the document listener, which would otherwise
		// mark a freshly loaded panel as changed; this also runs when loading threw.
		gvnLicensingPanel.setChanged(false);
	}

	@Override
	public String Consolidate() throws Exception
	{
		String oldUser = null;
		if (iPanel != null && iPanel.isChanged())
		{
			int msgRes = Msg.yesno(iPanel, Loc.translate("cfsedt.msg.Confirm_save"), new Object[0]);
			// An answer of 1 skips saving and returns early, leaving the changed flag set.
			if (msgRes == 1)
			{
				return null;
			}
			save();
		}
		return oldUser;
	}
	
	private void save()
	{
		try
		{
			final CFS_TProxy cfsProxy = Finder.getConfigServer();
			// A new tree replaces whatever is stored at CFS_KEY, so only the children the panel
			// adds are kept.
			BG_TTree tree = new BG_TTree(3);
			iPanel.save(tree);
			cfsProxy.SetAt(CFS_KEY, tree);
			// Reached only if SetAt did not throw; on failure the flag stays set and the error is
			// printed.
			iPanel.setChanged(false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private class LicensingPanel extends JPanel
	{
		private BG_TTextField iLicenseKey;
		private boolean iChanged;

		public LicensingPanel()
		{
			iChanged = false;
			setOpaque(false);
		
			iLicenseKey = new BG_TTextField();
			BG_TInfoPane licensePanel = new BG_TInfoPane(iLicenseKey, Loc.translate("cfsgvlicensing.label.licensekey.placeholder"));		
			BG_TParameterGroup gp = new BG_TParameterGroup(true);
			setLayout(new BG_TPageBoxLayout());
            add(new BG_TParameterContainer(gp, licensePanel,new JLabel(Loc.translate("cfsgvlicensing.label.licensekey")), 1));

			// Every document callback marks the panel changed, including edits made by load.
			iLicenseKey.getDocument().addDocumentListener(new DocumentHandler());

		}

		private class DocumentHandler implements DocumentListener
		{
		
			@Override
			public void changedUpdate(DocumentEvent arg0)
			{
				LicensingPanel.this.setChanged(true);
				
			}
	
			@Override
			public void insertUpdate(DocumentEvent arg0)
			{
				LicensingPanel.this.setChanged(true);
				
			}
	
			@Override
			public void removeUpdate(DocumentEvent arg0)
			{
				LicensingPanel.this.setChanged(true);				
			}
		}

		public boolean isChanged()
		{
			return iChanged;
		}

		public void setChanged(boolean iChanged)
		{
			this.iChanged = iChanged;
		}
        
		public void load(BG_TTree tree)
		{
			// Reads the same child name that save writes; a non-String value throws a
			// ClassCastException, which RecallConfigPanel catches.
			iLicenseKey.setText(((String)tree.GetDataOfChild("gv.license.key", 47)));
		}

		public void save(BG_TTree tree)
		{
			
			// Stores the raw field text as a child tree, with no trimming or validation.
			tree.Add("gv.license.key", new BG_TTree(iLicenseKey.getText()));
		}
	}

}
