/*
 * Offers a choice of three view modes (large thumbnails, thumbnails, table) tied to a shared
 * ViewTypeModel. Three lazily made actions each carry their mode string as the action command and
 * pass it to the model when fired. The panel shows a label and a drop button holding those
 * actions. getToolbarItems builds either a segmented toggle group when MAC_OS_X is set, or an icon
 * button with a popup menu otherwise. A listener registered on the model pushes each mode change
 * into whichever of these widgets exist and also highlights the drop button on hover; BGFree
 * detaches it.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.general.BG_TDropButton2;
import com.barco.bg.core.server.ui.general.BG_TImageIcon;
import com.barco.bg.core.server.ui.general.BG_TSystem;
import com.barco.bg.core.server.ui.general.BG_TToggleButton;
import com.barco.bg.core.server.ui.general.BG_TToolbarIconMenuButton;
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
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;

@SuppressWarnings("serial")
public class ViewTypePanel extends JPanel
{
	/**
	 * Shared by every panel and filled once, on the first getIcon call, with three icons. Index 0
	 * is large thumbnails, 1 is thumbnails and 2 is table. A different icon set is used when
	 * MAC_OS_X is set.
	 */
	private static BG_TImageIcon[	] sIcons = null;
	private ViewTypeModel iModel;
	private BG_TDropButton2   iDropBtn;
	private JToggleButton iThumbsView;
	private JToggleButton iLargeThumbsView;
	private JToggleButton iTableView;
	private BG_TToolbarIconMenuButton iToolbarButton;
	private SlotViewChangeListener iSlotViewChangeListener;
	private AbstractAction iActionSlotViewThumbs;
	private AbstractAction iActionSlotViewLargeThumbs;
	private AbstractAction iActionSlotViewTable;	
	/**
	 * Built once by getToolbarItems; later calls return the same array.
	 */
	private Object[] iToolbarItems;
	
	/**
	 * Fills sIcons on first use. An index outside 0..2 throws ArrayIndexOutOfBoundsException.
	 */
	private static BG_TImageIcon getIcon(int index)
	{
		if (sIcons==null)
		{
			if (BG_TSystem.MAC_OS_X)
			{
				sIcons = new BG_TImageIcon[3];
				sIcons[0] = new BG_TImageIcon("pages_view_template");
				sIcons[1] = new BG_TImageIcon("small_pages_view_template");
				sIcons[2] = new BG_TImageIcon("list_view_template");
			}
			else
			{
				sIcons = new BG_TImageIcon[3];
				sIcons[0] = new BG_TImageIcon("pagelist_thumbail");
				sIcons[1] = new BG_TImageIcon("pagelist_thumbail_small");
				sIcons[2] = new BG_TImageIcon("pagelist_list");
			}
		}	
		return sIcons[index];
	}
	
	/**
	 * Maps a mode string to its icon index, so "SV_Table" gives getIcon(2). Null or an unknown
	 * string returns null, which getToolbarItems and propertyChange then pass to setIcon.
	 */
	private static BG_TImageIcon getIcon(String pType)
	{
		if ("SV_LargeThumbs".equals(pType)) return getIcon(0);
		if ("SV_Thumbs".equals(pType)) return getIcon(1);
		if ("SV_Table".equals(pType)) return getIcon(2);
		return null;
	}

	
	static { getIcon(0); }

	
	/* *************************************************************************
	 * constructors
	 * ************************************************************************/
	public ViewTypePanel()
	{
		// Binds to the shared model returned by ViewTypeModel.getInstance().
		this(ViewTypeModel.getInstance());
	}
	
	public ViewTypePanel(ViewTypeModel pModel)
	{
		super();
		iModel = pModel;
		
		// Must exist before createComponents, which adds it to the drop button as a mouse
		// listener.
		iSlotViewChangeListener = new SlotViewChangeListener();
		
		createComponents();
		// Registered after the components exist, so the first change event already finds the drop
		// button.
		iModel.addPropertyChangeListener(iSlotViewChangeListener);
	}	
	
	/* *************************************************************************
	 * public methods
	 * ************************************************************************/
	public AbstractAction getActionSlotViewLargeThumbs()
	{
		// Reads sIcons directly instead of calling getIcon, so it relies on the static initializer
		// having filled the array. The same instance is returned on later calls, so the drop
		// button, popup menu and toggle buttons share one action per mode.
		if (iActionSlotViewLargeThumbs==null)
			iActionSlotViewLargeThumbs = new ActionStatusType(Loc.translate("ViewTypePanel.largethumbnailview"),"SV_LargeThumbs",sIcons[0],Loc.translate("ViewTypePanel.largethumbnailview"));
		
		return iActionSlotViewLargeThumbs;
	}
	
	public AbstractAction getActionSlotViewThumbs()
	{
		if (iActionSlotViewThumbs==null)
			iActionSlotViewThumbs= new ActionStatusType(Loc.translate("ViewTypePanel.thumbnailview"),"SV_Thumbs",sIcons[1],Loc.translate("ViewTypePanel.thumbnailview"));
		
		return iActionSlotViewThumbs;
	}
	
	public AbstractAction getActionSlotViewTable()
	{
		if (iActionSlotViewTable==null)
			iActionSlotViewTable= new ActionStatusType(Loc.translate("ViewTypePanel.listview"),"SV_Table",sIcons[2],Loc.translate("ViewTypePanel.listview"));
		
		return iActionSlotViewTable;
	}
	
	/**
	 * Either branch adds exactly one item, so the returned array always has length 1.
	 */
	public Object[] getToolbarItems()
	{
		if (iToolbarItems==null)
		{
			ArrayList<Object> items = new ArrayList<Object>();
			if (BG_TSystem.MAC_OS_X) 
			{
				iThumbsView = new BG_TToggleButton(getActionSlotViewThumbs());
				iLargeThumbsView = new BG_TToggleButton(getActionSlotViewLargeThumbs());
				iTableView = new BG_TToggleButton(getActionSlotViewTable());	
				// Clears the action names from the buttons so only the icons show.
				iThumbsView.setText(""); iLargeThumbsView.setText(""); iTableView.setText("");
				// The model's current mode must be non-null here, since equals is called on it.
				iThumbsView.setSelected(iModel.getCurrStatusType().equals("SV_Thumbs"));
				iLargeThumbsView.setSelected(iModel.getCurrStatusType().equals("SV_LargeThumbs"));
				iTableView.setSelected(iModel.getCurrStatusType().equals("SV_Table"));	
				iThumbsView.setFocusable(false); iLargeThumbsView.setFocusable(false); iTableView.setFocusable(false);
				// These client properties ask the macOS look and feel to draw the three buttons as
				// one segmented control, placed first, middle and last.
				iThumbsView.putClientProperty("JButton.buttonType", "segmentedTextured");	
				iLargeThumbsView.putClientProperty("JButton.buttonType", "segmentedTextured");	
				iTableView.putClientProperty("JButton.buttonType", "segmentedTextured");	
				iThumbsView.putClientProperty("JButton.segmentPosition", "first");	
				iLargeThumbsView.putClientProperty("JButton.segmentPosition", "middle");	
				iTableView.putClientProperty("JButton.segmentPosition", "last");
				JPanel lPanel = new JPanel(); lPanel.setOpaque(false);
				lPanel.setLayout(new BoxLayout(lPanel,BoxLayout.LINE_AXIS));
				lPanel.add(iThumbsView); lPanel.add(iLargeThumbsView); lPanel.add(iTableView);
				BG_TToolbarItemContainer ti = new BG_TToolbarItemContainer(lPanel);
				ti.setText(Loc.translate("wcrview.toolbar.viewmode"));
				items.add(ti);
			}
			else
			{
				JPopupMenu ppm = new JPopupMenu();
				ppm.add(getActionSlotViewThumbs());
				ppm.add(getActionSlotViewLargeThumbs());
				ppm.add(getActionSlotViewTable());		
				iToolbarButton = new BG_TToolbarIconMenuButton(Loc.translate("ViewTypePanel.viewtype"));
				iToolbarButton.setArrowPainted(true);
				iToolbarButton.setPopupMenu(ppm);
				// Only the initial icon is set here. Later mode changes swap it through
				// SlotViewChangeListener.
				iToolbarButton.setIcon(getIcon(iModel.getCurrStatusType()));
				items.add(iToolbarButton);
			}
			// Copies the list into the cached array that later calls return.
			iToolbarItems = new Object[items.size()];
			items.toArray(iToolbarItems);
		}	
		return iToolbarItems;
	}

	/**
	 * Removes the listener from the model and the drop button, then drops those references. A
	 * second call finds the listener null and only re-nulls the fields.
	 */
	public void BGFree()
	{
		if (iSlotViewChangeListener != null)
		{
			if (iModel != null)
				iModel.removePropertyChangeListener(iSlotViewChangeListener);
			
			if (iDropBtn != null)
				iDropBtn.removeMouseListener(iSlotViewChangeListener);
		}
		
		iSlotViewChangeListener = null;
		iModel = null;
		iDropBtn = null;
	}
	
	/* *************************************************************************
	 * private methods
	 * ************************************************************************/
	private void createComponents()
	{
		// Uses a two-column grid: the label in column 0 and the drop button in column 1.
		setLayout(new GridBagLayout());
		
		// This order sets the drop button's indices (0 large thumbnails, 1 thumbnails, 2 table),
		// which setSelected relies on.
		Action actions[] = new Action[3];
		actions[0] = getActionSlotViewLargeThumbs();
		actions[1] = getActionSlotViewThumbs();
		actions[2] = getActionSlotViewTable();
		// Starts with the large-thumbnail icon. setSelected below then selects the model's current
		// mode.
		iDropBtn = new BG_TDropButton2(getIcon(0),null);
		
		
		
		iDropBtn.SetActions(actions);
		
		
		GridBagConstraints gbc = new GridBagConstraints();
		
		// The same constraints object is reused for both cells. GridBagLayout copies the
		// constraints on add, so the later changes do not affect the label.
		gbc.insets.left = 6;
		gbc.gridy = 0;
		gbc.gridx = 0;
		add(new JLabel(Loc.translate("ViewTypePanel.viewtype")),gbc);
		
		// The button fills its cell vertically and takes any extra vertical space.
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.insets.left = 2;
		gbc.insets.right = 1;
		gbc.gridx = 1;
		add(iDropBtn,gbc);
		
		setSelected(iModel.getCurrStatusType());
		// The border and content area start hidden. The mouse listener shows them only while the
		// pointer is over the button.
		iDropBtn.setBorderPainted(false);
		iDropBtn.setContentAreaFilled(false);	
		iDropBtn.setFocusPainted(false);
		iDropBtn.addMouseListener(iSlotViewChangeListener);
	}
	
	/**
	 * Maps a mode string to a drop-button index. For example, "SV_Table" gives 2; null or an
	 * unknown string falls back to 0.
	 */
	private void setSelected(String pType)
	{
		if (iDropBtn == null) return;
		
		int idx = 0;
		if ("SV_LargeThumbs".equals(pType))idx = 0;
		else if ("SV_Thumbs".equals(pType)) idx = 1;
		else if ("SV_Table".equals(pType)) idx = 2;

		iDropBtn.setSelectedIndex(idx);
	}
	
	/* *************************************************************************
	 * inner classes
	 * ************************************************************************/
	private class ActionStatusType extends AbstractAction
	{
		public ActionStatusType(String pName, String pType, Icon pIcon, String pToolTip)
		{
			// The name, tooltip and icon are stored only when non-null. The command is always
			// stored.
			if (pName!=null)		putValue(Action.NAME            ,pName);
							  		putValue(Action.ACTION_COMMAND_KEY  ,pType);
			if (pToolTip != null)  	putValue(Action.SHORT_DESCRIPTION	,pToolTip);			
			if (pIcon != null) 	   	putValue(Action.SMALL_ICON      ,pIcon);
		}
		public void actionPerformed(ActionEvent e) 	
		{ 
			iModel.currStatusTypeChanged(e.getActionCommand());
		}
	}		

	
	/* *************************************************************************
	 * callbacks
	 * ************************************************************************/
	private class SlotViewChangeListener extends MouseAdapter implements PropertyChangeListener
	{
        public void propertyChange(PropertyChangeEvent pEvt)
        {
        	// Ignores every property except the model's own. The new value is cast to String, and
        	// equals is called on it.
        	if(ViewTypeModel.getPropertyName().equals(pEvt.getPropertyName())) 
    		{
        		String newValue = (String)pEvt.getNewValue(); 

        		// Each widget is updated only if it was built. The toggles exist only after
        		// getToolbarItems runs with MAC_OS_X set, and the toolbar button only after it
        		// runs without it.
        		if(iThumbsView != null) iThumbsView.setSelected(newValue.equals("SV_Thumbs"));
        		if(iLargeThumbsView != null) iLargeThumbsView.setSelected(newValue.equals("SV_LargeThumbs"));
        		if(iTableView != null) iTableView.setSelected(newValue.equals("SV_Table"));
        		if (iToolbarButton != null) iToolbarButton.setIcon(getIcon(newValue));
        		if (iDropBtn != null) setSelected(newValue);
    		}            	
        }
        
        @Override
        public void mouseEntered(MouseEvent e)
        {
            setBorderPainted(true);
        }

        @Override
        public void mouseExited(MouseEvent e)
        {
            setBorderPainted(false);
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
        }

        /**
         * Switches the border and content area together, so the drop button looks flat unless
         * hovered.
         */
        private void setBorderPainted(boolean b)
        {
        	iDropBtn.setBorderPainted(b);
        	iDropBtn.setContentAreaFilled(b);
        }        
	}	
}
