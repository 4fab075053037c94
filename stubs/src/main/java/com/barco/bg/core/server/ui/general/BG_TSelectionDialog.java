// Stand-in for the platform's selection dialog (BG_TSelectionDialog): a modal dialog with OK and Cancel around a content panel that selects something.
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class BG_TSelectionDialog extends JDialog
{
	private final JButton iOK = new JButton("OK");
	private final JButton iCancel = new JButton("Cancel");
	private boolean iAccepted;

	public BG_TSelectionDialog(Window pOwner)
	{
		super(pOwner, ModalityType.APPLICATION_MODAL);
		getContentPane().setLayout(new BorderLayout());
		JPanel lButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		lButtons.add(iOK);
		lButtons.add(iCancel);
		getContentPane().add(lButtons, BorderLayout.SOUTH);
		iOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				iAccepted = true;
				setVisible(false);
			}
		});
		iCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				iAccepted = false;
				setVisible(false);
			}
		});
		getRootPane().setDefaultButton(iOK);
	}

	public void setContent(JComponent pContent)
	{
		getContentPane().add(pContent, BorderLayout.CENTER);
		pack();
	}

	public JButton getYesButton()
	{
		return iOK;
	}

	public boolean isAccepted()
	{
		return iAccepted;
	}
}
