/*
 * Shows a single text message in place of the product view, starting with a fixed startup text
 * that setMessage replaces. When the Mac flag is set the label is bold and grey. A popup click on
 * the panel opens the view's configuration popup through ProductMouseListener.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.barco.bg.core.server.ui.general.BG_TSystem;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class ProductMessagePanel extends ProductPanel
{
	private JLabel iMessageLabel = new JLabel("");

	public ProductMessagePanel(ProductTableModel model)
	{
		iMessageLabel.setText("Starting up");
		if (BG_TSystem.MAC_OS_X) {
			iMessageLabel.setFont(iMessageLabel.getFont().deriveFont(Font.BOLD));
			iMessageLabel.setForeground(new Color(0x808080));
		}
		JPanel outerPanel = new JPanel();
		outerPanel.setBackground(UIManager.getColor("Table.background"));
		outerPanel.add(iMessageLabel);
		add(outerPanel);

		addMouseListener(new ProductMouseListener());
	}

	public void setMessage(String m)
	{
		iMessageLabel.setText(m);
	}
}
