// Stand-in for the platform's search field (BG_TSearchField): a text field that fires "search" with its text when typed into or on Enter.
package com.barco.bg.core.server.ui.general;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class BG_TSearchField extends JTextField
{
	private String iSearch = "";

	public BG_TSearchField()
	{
		super(16);
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { fire(); }
			public void removeUpdate(DocumentEvent e) { fire(); }
			public void changedUpdate(DocumentEvent e) { fire(); }
		});
		addActionListener(e -> fire());
	}

	private void fire()
	{
		String lOld = iSearch;
		iSearch = getText();
		firePropertyChange("search", lOld, iSearch);
	}
}
