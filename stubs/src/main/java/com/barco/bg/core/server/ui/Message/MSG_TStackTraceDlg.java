// Stand-in for the platform's stack trace dialog (MSG_TStackTraceDlg): a dialog showing a stack trace text with a Close button.
package com.barco.bg.core.server.ui.Message;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MSG_TStackTraceDlg extends JDialog
{
	private static final long serialVersionUID = 1L;

	public MSG_TStackTraceDlg(Frame pParent, String pTrace, boolean pModal)
	{
		super(pParent, "Stack trace", pModal);
		JTextArea lText = new JTextArea(pTrace);
		lText.setEditable(false);
		JScrollPane lScroll = new JScrollPane(lText);
		lScroll.setPreferredSize(new Dimension(640, 400));
		JButton lClose = new JButton("Close");
		lClose.addActionListener(e -> dispose());
		JPanel lButtons = new JPanel();
		lButtons.add(lClose);
		getContentPane().add(lScroll, BorderLayout.CENTER);
		getContentPane().add(lButtons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(pParent);
	}
}
