// Stand-in for the platform's option pane (BG_TOptionPane): the answers a question dialog gives.
package com.barco.bg.core.server.ui.general;

public class BG_TOptionPane extends javax.swing.JPanel
{
	public enum Option
	{
		YES, NO, CANCEL, OK, YES_TO_ALL
	}

	private javax.swing.JButton iYesButton;
	private javax.swing.JProgressBar iThrobber;

	/** A button row: a busy indicator and the yes button, hidden until the caller sets them up. */
	public BG_TOptionPane()
	{
		super(new java.awt.FlowLayout(java.awt.FlowLayout.TRAILING));
		iThrobber = new javax.swing.JProgressBar();
		iThrobber.setIndeterminate(true);
		iThrobber.setVisible(false);
		iYesButton = new javax.swing.JButton("OK");
		iYesButton.setVisible(false);
		add(iThrobber);
		add(iYesButton);
	}

	public javax.swing.JButton getYesButton()
	{
		return iYesButton;
	}

	public javax.swing.JComponent getThrobber()
	{
		return iThrobber;
	}

	/** Lets go of the buttons' actions. */
	public void dispose()
	{
		iYesButton.setAction(null);
		removeAll();
	}
}
