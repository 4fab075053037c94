// Stand-in for the smart name button (SN_TButton): inserts a smart name of its model into the registered text field.
package com.barco.bg.core.server.ui.general.smartnames;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class SN_TButton extends JButton
{
	private final SN_TModel iModel;
	private SN_TTextField iField;

	public SN_TButton(SN_TModel pModel, boolean pSmall)
	{
		super("[..]");
		iModel = pModel;
		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String lName = JOptionPane.showInputDialog(SN_TButton.this, "Smart name");
				if (lName != null && iField != null && lName.length() > 0)
					iField.replaceSelection("[" + lName + "]");
			}
		});
	}

	public void RegisterTextField(SN_TTextField pField)
	{
		iField = pField;
	}
}
