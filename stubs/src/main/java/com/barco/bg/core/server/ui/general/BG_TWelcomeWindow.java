// Stand-in for the platform's splash window (BG_TWelcomeWindow): the application's image, title and version in an undecorated window centred on the screen.
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.awt.Frame;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

public class BG_TWelcomeWindow extends JWindow
{
	public BG_TWelcomeWindow(Frame pOwner, String pTitle, String pVersion, BG_TImageIcon pImage, boolean pShowVersion)
	{
		super(pOwner);
		JPanel lPanel = new JPanel(new BorderLayout(8, 8));
		lPanel.setBorder(BorderFactory.createEmptyBorder(16, 24, 16, 24));
		lPanel.add(new JLabel(pImage), BorderLayout.CENTER);
		JLabel lTitle = new JLabel(pShowVersion ? pTitle + " " + pVersion : pTitle, SwingConstants.CENTER);
		lTitle.setFont(lTitle.getFont().deriveFont(18f));
		lPanel.add(lTitle, BorderLayout.SOUTH);
		setContentPane(lPanel);
		pack();
		setLocationRelativeTo(null);
	}
}
