/*
 * Builds a horizontal rule for separating dialog sections, with an optional label at its left.
 */
package com.dorviza.print.fasttrack.client.task.dialogs;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class FT_Separator extends JPanel {
	
	
	public FT_Separator() {
		this(null);
	}
	
	public FT_Separator(String aLabel) {
		setLayout(new BorderLayout(0,0));
		
		if (aLabel != null) {
			add(new JLabel(aLabel), BorderLayout.WEST);
		}
		
		// Empty panels above and below give the line vertical padding, and the 5-pixel gap is
		// added only when a label sits beside it.
		JPanel separator = new JPanel(new BorderLayout(0,0));
		separator.add(new JPanel(), BorderLayout.NORTH);
		separator.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.CENTER);
		separator.add(new JPanel(), BorderLayout.SOUTH);

		if (aLabel != null) {
			separator.setBorder(new EmptyBorder(0,5,0,0));
		}
		
		add(separator, BorderLayout.CENTER);
	}
	
}
