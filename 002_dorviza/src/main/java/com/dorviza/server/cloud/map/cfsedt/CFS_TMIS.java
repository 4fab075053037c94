package com.dorviza.server.cloud.map.cfsedt;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.configserver.CFS_TProxy;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.cfsedt.CFS_TDefaultDummyPlugIn;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Config editor of the MIS this equipment works with: its name (Resources/MIS/Name), which the cloud service
 * editor uses as prefix of the customers and products it takes from the MIS.
 */
public class CFS_TMIS extends CFS_TDefaultDummyPlugIn {

	static final String sNamePath = "Resources/MIS/Name";

	private JPanel mPanel;
	private JTextField mName;

	public CFS_TMIS() {
		super(Loc.translate("cfsmap.mis.caption"));
	}

	@Override
	public JPanel GetConfigPanel() {
		if (mPanel == null) {
			mName = new JTextField(20);
			mPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			mPanel.add(new JLabel(Loc.translate("cfsmap.mis.name")));
			mPanel.add(mName);
		}
		return mPanel;
	}

	@Override
	public void RecallConfigPanel(JPanel aPanel) {
		GetConfigPanel();
		Object name = null;
		try {
			name = getProxy().Get(sNamePath);
		} catch (CFS_TProxy.CFS_EValueNotSet notSet) {
			// no MIS configured yet
		} catch (Exception e) {
			e.printStackTrace();
			mName.setText("");
			mName.setEnabled(false);
			JOptionPane.showMessageDialog(aPanel, e.toString(), Loc.translate("cfsmap.mis.caption"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		mName.setEnabled(true);
		mName.setText(name == null ? "" : name.toString());
	}

	/** Saves the name; an empty name is refused, as the cloud service needs a prefix. */
	@Override
	public String Consolidate() throws Exception {
		if (mName != null && !mName.isEnabled())
			return null;
		String name = mName == null ? "" : mName.getText().trim();
		if (name.isEmpty())
			return Loc.translate("cfsmap.mis.noname");
		getProxy().SetAt(sNamePath, name);
		return null;
	}

	private CFS_TProxy getProxy() throws Exception {
		return Finder.getConfigServer();
	}
}
