package com.dorviza.enterprise.client.pilot.plugins.productview;

import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Base of the cards of the product view (grid, table, config, message): a panel in the table
 * background colour.
 */
public class ProductPanel extends JPanel
{
	public ProductPanel()
	{
		setBackground(UIManager.getColor("Table.background"));
	}
}
