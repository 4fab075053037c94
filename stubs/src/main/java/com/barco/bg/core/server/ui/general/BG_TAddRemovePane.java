// Stand-in for the platform's add/remove pane (BG_TAddRemovePane): a scrolled list or table with its edit button under it.
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class BG_TAddRemovePane extends JPanel
{
	private final JButton iEditButton = new JButton("...");

	public BG_TAddRemovePane(JScrollPane pScrollPane)
	{
		super(new BorderLayout());
		setOpaque(false);
		add(pScrollPane, BorderLayout.CENTER);
		JPanel lButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		lButtons.setOpaque(false);
		iEditButton.setVisible(false);
		lButtons.add(iEditButton);
		add(lButtons, BorderLayout.SOUTH);
	}

	public JButton getEditButton()
	{
		return iEditButton;
	}

	private JButton iAddButton;
	private JButton iRemoveButton;

	private JPanel buttonRow()
	{
		return (JPanel) ((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.SOUTH);
	}

	/** The "+" button, before the others in the button row. */
	public JButton getAddButton()
	{
		if (iAddButton == null)
		{
			iAddButton = new JButton("+");
			buttonRow().add(iAddButton, 0);
		}
		return iAddButton;
	}

	/** The "-" button, after the add button. */
	public JButton getRemoveButton()
	{
		if (iRemoveButton == null)
		{
			iRemoveButton = new JButton("-");
			buttonRow().add(iRemoveButton, iAddButton == null ? 0 : 1);
		}
		return iRemoveButton;
	}

	/** A further button at the end of the button row. */
	public void addActionButton(JButton pButton)
	{
		buttonRow().add(pButton);
		buttonRow().revalidate();
	}

	/** The pane around another component (a split pane holding the list). */
	public BG_TAddRemovePane(java.awt.Component pContent)
	{
		super(new BorderLayout());
		setOpaque(false);
		add(pContent, BorderLayout.CENTER);
		JPanel lButtons = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		lButtons.setOpaque(false);
		iEditButton.setVisible(false);
		lButtons.add(iEditButton);
		add(lButtons, BorderLayout.SOUTH);
	}
}
