// Stand-in for the platform's selection dialog (BG_TSelectionDialog): a modal dialog with a message, a search field, a selection component and OK and Cancel; getOption() tells which closed it.
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BG_TSelectionDialog extends JDialog
{
	private final JButton iOK = new JButton("OK");
	private final JButton iCancel = new JButton("Cancel");
	private final JLabel iMessage = new JLabel();
	private final JTextField iSearch = new JTextField(20);
	private final JPanel iCenter = new JPanel(new BorderLayout(0, 4));
	private BG_TOptionPane.Option iOption;

	public BG_TSelectionDialog(Window pOwner)
	{
		super(pOwner, ModalityType.APPLICATION_MODAL);
		getContentPane().setLayout(new BorderLayout());
		JPanel lTop = new JPanel(new BorderLayout(0, 4));
		lTop.add(iMessage, BorderLayout.NORTH);
		lTop.add(iSearch, BorderLayout.SOUTH);
		iSearch.setVisible(false);
		iCenter.add(lTop, BorderLayout.NORTH);
		getContentPane().add(iCenter, BorderLayout.CENTER);
		JPanel lButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		lButtons.add(iOK);
		lButtons.add(iCancel);
		getContentPane().add(lButtons, BorderLayout.SOUTH);
		iOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				yes();
			}
		});
		iCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});
		getRootPane().setDefaultButton(iOK);
	}

	public void yes()
	{
		iOption = BG_TOptionPane.Option.YES;
		setVisible(false);
	}

	public void cancel()
	{
		iOption = BG_TOptionPane.Option.CANCEL;
		setVisible(false);
	}

	/** The button the dialog was closed with; null while open. */
	public BG_TOptionPane.Option getOption()
	{
		return iOption;
	}

	public void setMessage(String pMessage)
	{
		iMessage.setText(pMessage);
	}

	/** The component the user selects in (a list, table or tree in a scroll pane). */
	public void setSelectionComponent(JComponent pComponent)
	{
		iCenter.add(pComponent, BorderLayout.CENTER);
		pack();
	}

	public void setContent(JComponent pContent)
	{
		setSelectionComponent(pContent);
	}

	public JTextField getSearchField()
	{
		return iSearch;
	}

	public JButton getYesButton()
	{
		return iOK;
	}

	public JButton getCancelButton()
	{
		return iCancel;
	}

	private JComponent iThrobber;

	/** Busy indicator along the top of the dialog, hidden until shown by the caller. */
	public JComponent getThrobber()
	{
		if (iThrobber == null)
		{
			javax.swing.JProgressBar lBar = new javax.swing.JProgressBar();
			lBar.setIndeterminate(true);
			lBar.setVisible(false);
			iThrobber = lBar;
			if (getContentPane().getLayout() instanceof java.awt.BorderLayout)
				getContentPane().add(iThrobber, java.awt.BorderLayout.PAGE_START);
			else
				getContentPane().add(iThrobber);
		}
		return iThrobber;
	}
}
