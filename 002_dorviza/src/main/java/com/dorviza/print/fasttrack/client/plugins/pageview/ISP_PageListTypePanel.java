/*
 * Lets the user switch the page list between thumbnail and table view. There are two actions, one
 * per view type, and each passes its type string to the model's currStatusTypeChanged. The model
 * fires a property change only when the type really changes. SlotViewChangeListener hears that
 * change and brings the drop button's selected index, and the Mac toggle buttons if they exist, in
 * line with the model. getToolbarItems wraps either a segmented toggle pair on Mac OS X or this
 * panel itself. BGFree detaches the listener from the model and the drop button.
 */
package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TDropButton2;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TToggleButton;
import com.barco.bg.core.server.ui.general.BG_TToolbarItemContainer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Panel for choosing the page list view type.
 */
public class ISP_PageListTypePanel extends JPanel
{
	private static BG_TImageIcon[] sIcons = null;
	private AbstractAction iActionSlotViewThumbs = null;
	private AbstractAction iActionSlotViewTable = null;

	private JToggleButton iThumbsView = null;
	private JToggleButton iTableView = null;

	private Object[] iToolbarItems;
	
	/**
	 * Page list type model
	 */
	private ISP_PageListTypeModel iModel;

	/**
	 * Page list type drop button
	 */
	private BG_TDropButton2 iDropBtn;

	/**
	 * listener for changing the slot view type
	 */
	private SlotViewChangeListener iSlotViewChangeListener;
	
	/**
	 * Fills sIcons when the class loads, because the action getters and createComponents read
	 * sIcons[0] and sIcons[1] directly instead of calling getIcon.
	 */
	static
	{
		getIcon(0);
	}
	
	/**
	 * Creates both icons together on first use. Index 0 is the thumbnail view and 1 the list view;
	 * any other index throws ArrayIndexOutOfBoundsException.
	 */
	private static BG_TImageIcon getIcon(int anIdx)
	{
		if (sIcons == null)
		{	
			sIcons = new BG_TImageIcon[2];		
			sIcons[0] = new  BG_TImageIcon("pages_view_template");
			sIcons[1] = new  BG_TImageIcon("list_view_template");
		}
		return sIcons[anIdx];
	}
	
	/**
	 * Create new ISP_PageListTypePanel
	 */
	public ISP_PageListTypePanel()
	{
		// Uses the shared model instance, so every panel made this way follows the same view type.
		this(ISP_PageListTypeModel.getInstance());
	}

	/**
	 * Create new ISP_PageListTypePanel with model
	 */
	public ISP_PageListTypePanel(ISP_PageListTypeModel aModel)
	{	
		setOpaque(false);
		iModel = aModel;
		// The listener must exist before createComponents, which registers it on the drop button,
		// and iModel must already be set because createComponents reads the current type from it.
		iSlotViewChangeListener = new SlotViewChangeListener();
		createComponents();
		iModel.addPropertyChangeListener(iSlotViewChangeListener);
	}

	/**
	 * Gets the action that switches to the thumbnail view.
	 * @return AbstractAction for the thumbnail view
	 */
	public AbstractAction getActionSlotViewThumbs()
	{
		// Made once and reused, so the drop button and the Mac toggle button share one action. Its
		// action command is the view type string that actionPerformed hands to the model.
		if (iActionSlotViewThumbs == null)
			iActionSlotViewThumbs = new ActionStatusType(Loc.translate("ft_task.menu.pages.thumbview"), ISP_PageListTypeModel.sSlotViewThumbs, sIcons[0], Loc.translate("ft_task.tooltip.pages.thumbview"));
		return iActionSlotViewThumbs;		
	}

	public AbstractAction getActionSlotViewTable()
	{
		if (iActionSlotViewTable == null)
			iActionSlotViewTable = new ActionStatusType(Loc.translate("ft_task.menu.pages.listview"), ISP_PageListTypeModel.sSlotViewTable, sIcons[1], Loc.translate("ft_task.tooltip.pages.listview"));
		return iActionSlotViewTable;		
	}
	
	/**
	 * Built only on the first call and cached. On Mac OS X the toggle buttons created here are the
	 * ones the property listener keeps selected. On other platforms they stay null and only the
	 * drop button is synced.
	 */
	public Object[] getToolbarItems()
	{
		if (iToolbarItems == null)
		{
			ArrayList list = new ArrayList();
			if (BG_TSystem.MAC_OS_X)
			{
				iThumbsView = new BG_TToggleButton(getActionSlotViewThumbs());
				iTableView = new BG_TToggleButton(getActionSlotViewTable());
				iThumbsView.setText("");
				iTableView.setText("");
				// The initial selection comes from the model. After that, propertyChange keeps
				// both buttons in step.
				iThumbsView.setSelected(iModel.getCurrStatusType().equals(ISP_PageListTypeModel.sSlotViewThumbs));
				iTableView.setSelected(iModel.getCurrStatusType().equals(ISP_PageListTypeModel.sSlotViewTable));
				
				iThumbsView.setFocusable(false);
				iTableView.setFocusable(false);
				
				// The button group lets only one of the two views be selected at a time.
				ButtonGroup group = new ButtonGroup();
				group.add(iThumbsView);
				group.add(iTableView);
				
				iThumbsView.putClientProperty("JButton.buttonType", "segmentedTextured");
				iTableView.putClientProperty("JButton.buttonType", "segmentedTextured");
				
				iThumbsView.putClientProperty("JButton.segmentPosition", "first");
				iTableView.putClientProperty("JButton.segmentPosition", "last");
				
				JPanel panel = new JPanel();
				panel.setOpaque(false);
				panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
				
				panel.add(iThumbsView);
				panel.add(iTableView);
				
				BG_TToolbarItemContainer itemContainer = new BG_TToolbarItemContainer(panel);
				itemContainer.setText(Loc.translate("fasttrack_plugins.toolbar.pagelistviewmode"));
				list.add(itemContainer);
			} else
			{
				BG_TToolbarItemContainer itemContainer = new BG_TToolbarItemContainer(this);
				itemContainer.setText(Loc.translate("fasttrack_plugins.toolbar.pagelistviewmode"));
				list.add(itemContainer);
			}
			iToolbarItems = new Object[list.size()];
			list.toArray(iToolbarItems);
		}
		return iToolbarItems;
	}
	
	/**
	 * Removes the listener from the model so the shared model stops holding it. The panel should
	 * not be used after this, since iModel is then null.
	 */
	public void BGFree()
	{
		if (iSlotViewChangeListener != null)
		{
			if (iModel != null)
			{
				iModel.removePropertyChangeListener(iSlotViewChangeListener);
			}
			if (iDropBtn != null)
			{
				iDropBtn.removeMouseListener(iSlotViewChangeListener);
			}
		}
		iSlotViewChangeListener = null;
		iModel = null;
		iDropBtn = null;
	}
	
	/**
	 * Create and add the componants for the panel
	 */
	private void createComponents()
	{
		this.setLayout(new GridBagLayout());
	
		Action[] lActions = new Action[2];

		lActions[0] = getActionSlotViewThumbs();
		lActions[1] = getActionSlotViewTable();
		
		// The drop button starts with the thumbnail icon and offers both actions, in the order
		// thumbs then table, which matches the indices used by setSelected.
		iDropBtn = new BG_TDropButton2(sIcons[0],null);
		iDropBtn.SetActions(lActions);

		GridBagConstraints lConstr = new GridBagConstraints();
		lConstr.insets.left = 6;
		lConstr.gridy = lConstr.gridx = 0;
		this.add(new JLabel(Loc.translate("PageView.ImpositionView.Layers.Details.Pagelist")), lConstr);

		lConstr.fill = GridBagConstraints.VERTICAL;
		lConstr.weighty = 1;
		lConstr.insets.left = 2;
		lConstr.insets.right = 1;
		++lConstr.gridx;
		this.add(iDropBtn, lConstr);
		
		// Shows the model's current view type from the start, before any change event arrives.
		setSelected(iModel.getCurrStatusType());

		// The button is drawn flat until the mouse hovers over it, when setBord turns the border
		// and fill on.
		iDropBtn.setBorderPainted(false);
		iDropBtn.setContentAreaFilled(false);
		iDropBtn.setFocusPainted(false);
		iDropBtn.addMouseListener(iSlotViewChangeListener);
	}


		
	/**
	 * Maps the table type to index 1. The thumbnail type, and any other or null value, falls back
	 * to index 0.
	 */
	private void setSelected(String theSlotViewType)
	{
		if (iDropBtn == null)
			return;
		
		int lIdx = 0;
		if (ISP_PageListTypeModel.sSlotViewThumbs.equals(theSlotViewType)) lIdx = 0;
		else if (ISP_PageListTypeModel.sSlotViewTable.equals(theSlotViewType)) lIdx = 1;
		iDropBtn.setSelectedIndex(lIdx);
	}

	
	/**
	 * Keeps the buttons in sync with the model and highlights the drop button on hover.
	 */
	private class SlotViewChangeListener extends MouseAdapter implements PropertyChangeListener
	{
		public void propertyChange(PropertyChangeEvent theEvent)
		{
			String lProperty = theEvent.getPropertyName();
			// Only the view type property is handled; its new value is the type string the model
			// just set.
			if (ISP_PageListTypeModel.getPropertyName().equals(lProperty))
			{
				String lNewDirectory = (String)theEvent.getNewValue();
				if (ISP_PageListTypePanel.this.iThumbsView != null)
					ISP_PageListTypePanel.this.iThumbsView.setSelected(lNewDirectory.equals(ISP_PageListTypeModel.sSlotViewThumbs));
				
				if (ISP_PageListTypePanel.this.iTableView != null)
					ISP_PageListTypePanel.this.iTableView.setSelected(lNewDirectory.equals(ISP_PageListTypeModel.sSlotViewTable));
				
				if (ISP_PageListTypePanel.this.iDropBtn != null)
					ISP_PageListTypePanel.this.setSelected(lNewDirectory);
			}
		}

		public void mouseEntered(MouseEvent e)
		{
			setBord(true);
		}
		
		public void mouseExited(MouseEvent e)
		{
			setBord(false);
		}
		
		
		private void setBord(boolean aFlag)
		{
			ISP_PageListTypePanel.this.iDropBtn.setBorderPainted(aFlag);
			ISP_PageListTypePanel.this.iDropBtn.setContentAreaFilled(aFlag);
		}
	}

	/**
	 * Action that sets the page list view type on the model.
	 */
	private class ActionStatusType extends AbstractAction
	{
		/**
		 * The action command is always set to the view type. The name, tooltip and icon are set
		 * only when they are not null.
		 */
		ActionStatusType(String aNaam, String aDServ, Icon anIcon,String aToolTip)
		{
			if (aNaam != null)
				putValue(AbstractAction.NAME, aNaam);
			putValue(AbstractAction.ACTION_COMMAND_KEY,aDServ);
			if (aToolTip != null)
				this.putValue(AbstractAction.SHORT_DESCRIPTION, aToolTip);
			if (anIcon != null)
				this.putValue(AbstractAction.SMALL_ICON, anIcon);	
		}

		public void actionPerformed(ActionEvent ev)
		{
			// If the type already matches, the model does nothing. Otherwise it fires a change
			// that comes back to this panel through propertyChange.
			ISP_PageListTypePanel.this.iModel.currStatusTypeChanged(ev.getActionCommand());
		}
	}
}
