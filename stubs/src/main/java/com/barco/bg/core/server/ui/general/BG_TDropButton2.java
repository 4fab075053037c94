// Stand-in for the platform's drop-down button (BG_TDropButton2): a button showing the selected one of its actions; a press opens a menu of the actions, choosing one selects and runs it.
package com.barco.bg.core.server.ui.general;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class BG_TDropButton2 extends JButton
{
	private Action[] iActions = new Action[0];
	private int iSelectedIndex = -1;
	private final boolean iShowText;

	public BG_TDropButton2(Icon pIcon, Action pAction)
	{
		this(pIcon, pAction, null, false);
	}

	public BG_TDropButton2(Icon pIcon, Action pAction, String pText)
	{
		this(pIcon, pAction, pText, true);
	}

	public BG_TDropButton2(Icon pIcon, Action pAction, String pText, boolean pShowText)
	{
		super(pText, pIcon);
		iShowText = pShowText || pText != null;
		if (pAction != null)
			SetActions(new Action[] { pAction });
		addActionListener(e -> showMenu());
	}

	public void SetActions(Action[] pActions)
	{
		iActions = pActions == null ? new Action[0] : pActions.clone();
		setSelectedIndex(iActions.length > 0 ? 0 : -1);
	}

	public Action[] GetActions()
	{
		return iActions.clone();
	}

	/** Shows the action at pIndex on the button without running it. */
	public void setSelectedIndex(int pIndex)
	{
		iSelectedIndex = pIndex;
		if (pIndex < 0 || pIndex >= iActions.length)
			return;
		Action lAction = iActions[pIndex];
		Object lIcon = lAction.getValue(Action.SMALL_ICON);
		if (lIcon instanceof Icon)
			setIcon((Icon) lIcon);
		if (iShowText)
			setText((String) lAction.getValue(Action.NAME));
		setToolTipText((String) lAction.getValue(Action.SHORT_DESCRIPTION));
	}

	public int getSelectedIndex()
	{
		return iSelectedIndex;
	}

	private void showMenu()
	{
		JPopupMenu lMenu = new JPopupMenu();
		for (int i = 0; i < iActions.length; i++)
		{
			final int lIndex = i;
			JMenuItem lItem = new JMenuItem((String) iActions[i].getValue(Action.NAME), (Icon) iActions[i].getValue(Action.SMALL_ICON));
			lItem.setEnabled(iActions[i].isEnabled());
			lItem.addActionListener(e -> {
				setSelectedIndex(lIndex);
				iActions[lIndex].actionPerformed(new ActionEvent(BG_TDropButton2.this, ActionEvent.ACTION_PERFORMED, (String) iActions[lIndex].getValue(Action.ACTION_COMMAND_KEY)));
			});
			lMenu.add(lItem);
		}
		if (iActions.length > 0)
			lMenu.show(this, 0, getHeight());
	}
}
