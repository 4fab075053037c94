// Stand-in for the platform's About window (BG_TAboutWindow): the application's image, title, version, copyright, web address and a button showing the legal notices file.
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class BG_TAboutWindow extends JDialog
{
	private BG_TAboutWindow(String pTitle, String pVersion, BG_TImageIcon pImage, String pCopyright, String pURL, final Path pLegal, boolean pShowVersion)
	{
		super((java.awt.Frame) null, pTitle, false);
		JPanel lPanel = new JPanel(new BorderLayout(8, 8));
		lPanel.setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
		lPanel.add(new JLabel(pImage), BorderLayout.NORTH);
		JPanel lText = new JPanel(new GridLayout(0, 1));
		lText.add(new JLabel(pShowVersion ? pTitle + " " + pVersion : pTitle));
		lText.add(new JLabel(pCopyright));
		lText.add(new JLabel(pURL));
		lPanel.add(lText, BorderLayout.CENTER);
		JButton lLegal = new JButton("Legal Notices");
		lLegal.addActionListener(e -> {
			try {
				JTextArea lArea = new JTextArea(new String(Files.readAllBytes(pLegal), "UTF-8"), 20, 60);
				lArea.setEditable(false);
				JOptionPane.showMessageDialog(this, new JScrollPane(lArea));
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, pLegal + ": " + ex);
			}
		});
		lLegal.setEnabled(pLegal != null);
		lPanel.add(lLegal, BorderLayout.SOUTH);
		setContentPane(lPanel);
		pack();
		setLocationRelativeTo(null);
	}

	/** builds and shows the About window */
	public static BG_TAboutWindow createAboutWindow(String pTitle, String pVersion, BG_TImageIcon pImage, String pCopyright, String pURL, Path pLegal, boolean pShowVersion)
	{
		BG_TAboutWindow lWindow = new BG_TAboutWindow(pTitle, pVersion, pImage, pCopyright, pURL, pLegal, pShowVersion);
		lWindow.setVisible(true);
		return lWindow;
	}
}
