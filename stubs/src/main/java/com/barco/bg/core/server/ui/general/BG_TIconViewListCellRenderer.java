// Stand-in for the platform's icon list renderer (BG_TIconViewListCellRenderer): a list cell with the value's icon above its text.
package com.barco.bg.core.server.ui.general;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.SwingConstants;

public class BG_TIconViewListCellRenderer<T> extends DefaultListCellRenderer
{
	private final BG_IIconProvider<T> iIcons;
	private final BG_IFormatter<T> iFormatter;

	public BG_TIconViewListCellRenderer(BG_IIconProvider<T> pIcons, BG_IFormatter<T> pFormatter)
	{
		iIcons = pIcons;
		iFormatter = pFormatter;
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
	}

	public Component getListCellRendererComponent(JList pList, Object pValue, int pIndex, boolean pSelected, boolean pFocus)
	{
		super.getListCellRendererComponent(pList, iFormatter.getString((T) pValue), pIndex, pSelected, pFocus);
		setIcon(iIcons.getIcon((T) pValue));
		return this;
	}
}
