// Stand-in for the task framework's popup menu handler (TGFS_TPublicParameterPopupMenuChangeHandler): when the widget's popup menu is set, it gets a "Publish" item that publishes or withdraws the widget's parameter.
package com.barco.bg.core.server.ui.tgf;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

public class TGFS_TPublicParameterPopupMenuChangeHandler implements PropertyChangeListener
{
	private final TGFS_TAbstractPublishable iPublishable;
	private final JPopupMenu iMenu;

	public TGFS_TPublicParameterPopupMenuChangeHandler(TGFS_TAbstractPublishable pPublishable, JPopupMenu pMenu)
	{
		iPublishable = pPublishable;
		iMenu = pMenu;
	}

	public void propertyChange(PropertyChangeEvent pEvent)
	{
		if (!"componentPopupMenu".equals(pEvent.getPropertyName()) || pEvent.getNewValue() != iMenu)
			return;
		final JCheckBoxMenuItem lPublish = new JCheckBoxMenuItem("Publish", iPublishable.isActive());
		lPublish.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (lPublish.isSelected())
					iPublishable.activate();
				else
					iPublishable.deactivate();
			}
		});
		iMenu.add(lPublish);
	}
}
