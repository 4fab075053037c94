// Stand-in for the platform's alert dialog (BG_TAlertDialog): a modal option dialog with a warning icon, a message and an informative text below it.
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class BG_TAlertDialog extends BG_TOptionDialog
{
	private final JLabel iInfoLabel = new JLabel();

	public BG_TAlertDialog(Component pOwner)
	{
		super(pOwner);
		setModal(true);
		JPanel lPanel = new JPanel(new BorderLayout(12, 0));
		lPanel.add(new JLabel(UIManager.getIcon("OptionPane.warningIcon")), BorderLayout.WEST);
		iInfoLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		lPanel.add(iInfoLabel, BorderLayout.CENTER);
		setContent(lPanel);
	}

	public void setInfo(String pInfo)
	{
		iInfoLabel.setText(pInfo == null ? null : "<html>" + pInfo.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>");
	}

	public String getInfo()
	{
		return iInfoLabel.getText();
	}

	/** Replaces the alert's icon (added for the load monitor, helper 10). */
	public void setIcon(javax.swing.Icon pIcon)
	{
		((JLabel)((BorderLayout)iInfoLabel.getParent().getLayout()).getLayoutComponent(BorderLayout.WEST)).setIcon(pIcon);
	}
}
