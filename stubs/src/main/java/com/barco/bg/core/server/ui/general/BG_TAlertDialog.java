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
	private final javax.swing.JButton iNoButton = new javax.swing.JButton(UIManager.getString("OptionPane.noButtonText") != null ? UIManager.getString("OptionPane.noButtonText") : "No");
	private boolean iNo = false;

	public BG_TAlertDialog(Component pOwner)
	{
		super(pOwner);
		setModal(true);
		JPanel lPanel = new JPanel(new BorderLayout(12, 0));
		lPanel.add(new JLabel(UIManager.getIcon("OptionPane.warningIcon")), BorderLayout.WEST);
		iInfoLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		lPanel.add(iInfoLabel, BorderLayout.CENTER);
		setContent(lPanel);
		// the No button sits with the action buttons, hidden until the caller shows it
		iNoButton.setVisible(false);
		iNoButton.addActionListener(e -> no());
		addActionButton(iNoButton);
	}

	public javax.swing.JButton getNoButton()
	{
		return iNoButton;
	}

	/** The No button: the dialog closes with neither Yes nor Cancel. */
	public void no()
	{
		iNo = true;
		close();
	}

	/** True when the dialog was closed with No. */
	public boolean isNo()
	{
		return iNo;
	}

	public void setInfo(String pInfo)
	{
		iInfoLabel.setText(pInfo == null ? null : "<html>" + pInfo.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>");
	}

	public String getInfo()
	{
		return iInfoLabel.getText();
	}

	/** Replaces the alert's icon. */
	public void setIcon(javax.swing.Icon pIcon)
	{
		((JLabel)((BorderLayout)iInfoLabel.getParent().getLayout()).getLayoutComponent(BorderLayout.WEST)).setIcon(pIcon);
	}

	private boolean iYesToAll = false;

	/** Closes the dialog with YES_TO_ALL: the question no longer needs an answer. */
	public void yesToAll()
	{
		iYesToAll = true;
		close();
	}

	/** YES_TO_ALL after yesToAll, NO after No, else the option the dialog was closed with. */
	public BG_TOptionPane.Option getOption()
	{
		if (iYesToAll)
			return BG_TOptionPane.Option.YES_TO_ALL;
		return iNo ? BG_TOptionPane.Option.NO : super.getOption();
	}

	private javax.swing.JComponent iOptionalContent;

	/** Further content below the info text (a progress bar, a check box); null removes it. */
	public void setOptionalContent(javax.swing.JComponent pContent)
	{
		javax.swing.JComponent lContent = getContent();
		if (iOptionalContent != null)
			lContent.remove(iOptionalContent);
		iOptionalContent = pContent;
		if (pContent != null)
			lContent.add(pContent, BorderLayout.SOUTH);
		lContent.revalidate();
	}
}
