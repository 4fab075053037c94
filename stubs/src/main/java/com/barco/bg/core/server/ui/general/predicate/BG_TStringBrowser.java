// Stand-in for the platform's string browser (BG_TStringBrowser): a modal dialog listing strings under a header; after it closes, the chosen strings (null when cancelled).
package com.barco.bg.core.server.ui.general.predicate;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class BG_TStringBrowser extends JDialog
{
	private final JList<String> iList;
	private String[] iSelection;

	public BG_TStringBrowser(Window pOwner, String pTitle, String pHeader, String[] pStrings)
	{
		super(pOwner, pTitle, ModalityType.APPLICATION_MODAL);
		iList = new JList<String>(pStrings);
		JPanel lContent = new JPanel(new BorderLayout(0, 4));
		lContent.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		lContent.add(new JLabel(pHeader), BorderLayout.NORTH);
		lContent.add(new JScrollPane(iList), BorderLayout.CENTER);
		JButton lOk = new JButton("OK");
		JButton lCancel = new JButton("Cancel");
		lOk.addActionListener(e -> {
			List<String> lChosen = iList.getSelectedValuesList();
			iSelection = lChosen.toArray(new String[lChosen.size()]);
			dispose();
		});
		lCancel.addActionListener(e -> {
			iSelection = null;
			dispose();
		});
		JPanel lButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		lButtons.add(lCancel);
		lButtons.add(lOk);
		lContent.add(lButtons, BorderLayout.SOUTH);
		setContentPane(lContent);
		getRootPane().setDefaultButton(lOk);
		pack();
		setLocationRelativeTo(pOwner);
	}

	public void setSelectionMode(int pMode)
	{
		iList.setSelectionMode(pMode);
	}

	/** The strings chosen with OK; null when cancelled or not yet closed. */
	public String[] getStrings()
	{
		return iSelection;
	}
}
