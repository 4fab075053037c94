// Stand-in for the platform's text field pane (BG_TTextFieldPane): a text component with buttons at its right end.
package com.barco.bg.core.server.ui.general;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class BG_TTextFieldPane extends JPanel
{
	private final JTextComponent iText;
	private final JPanel iButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 0));

	public BG_TTextFieldPane(JTextComponent pText)
	{
		super(new BorderLayout());
		iText = pText;
		iButtons.setOpaque(false);
		add(pText, BorderLayout.CENTER);
		add(iButtons, BorderLayout.EAST);
	}

	public JTextComponent getTextComponent()
	{
		return iText;
	}

	public void addButton(JButton pButton)
	{
		iButtons.add(pButton);
		revalidate();
	}

	public void setEnabled(boolean pEnabled)
	{
		super.setEnabled(pEnabled);
		iText.setEnabled(pEnabled);
		for (Component lButton : iButtons.getComponents())
			lButton.setEnabled(pEnabled);
	}

	public Dimension getMaximumSize()
	{
		return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
	}

	public int getBaseline(int pWidth, int pHeight)
	{
		return iText.getBaseline(pWidth, pHeight);
	}
}
