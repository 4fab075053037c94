/*
 * Shows one product table row's approval-cycle text and icon in a fixed-width bordered cell, with
 * the fill, outline and text colors chosen by the row's state code. The owner must call setModel
 * and setIndex before updateFromModel. Each updateFromModel call then reads the row from the model
 * and restyles the panel. An index past the last row blanks the cell.
 */
package com.dorviza.enterprise.client.pilot.plugins.productview;

import com.dorviza.enterprise.product.part.Part;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class PartStatusPanel extends JPanel
{

	/**
	 * Each status has a light fill color paired with a darker outline color. updateFromModel picks
	 * one pair by the row's state.
	 */
	protected final static Color     BAR_COLOR_WAITING                 = new Color(128, 188, 213);
	protected final static Color     BAR_OUTLINE_COLOR_WAITING         = new Color(35, 119, 153);
	protected final static Color     BAR_COLOR_APPROVED                = new Color(175, 222, 121);
	protected final static Color     BAR_OUTLINE_COLOR_APPROVED        = new Color(93, 173, 2);
	protected final static Color     BAR_COLOR_WARNING                 = new Color(253, 218, 112);
	protected final static Color     BAR_OUTLINE_COLOR_WARNING         = new Color(224, 169, 2);
	protected final static Color     BAR_COLOR_REJECTED                = new Color(255, 60, 0);
	protected final static Color     BAR_OUTLINE_COLOR_REJECTED        = new Color(199, 0, 0);
	
	/**
	 * Used only for the explicit no-status code. Codes that match no case keep the table
	 * background with a black outline instead.
	 */
	protected final static Color     BAR_COLOR_OTHER					= new Color(232, 232, 232);
	protected final static Color     BAR_OUTLINE_COLOR_OTHER         	= new Color(187, 187, 187);

	protected Color 				 iColorForegroundSelect;
	protected Color					 iColorForegroundSelectNo;
	protected Color					 iColorBackgroundSelect;
	protected Color					 iColorBackgroundSelectNo;
	protected Color					 iColorFocusBorder;

	/**
	 * Sole child, placed in the center. Its "testing" text stays until the first updateFromModel
	 * call.
	 */
	private JLabel					 iStatus;
	/**
	 * Row in iModel shown by this panel. It is unboxed in updateFromModel, so it must be set
	 * first.
	 */
	private Integer					 iIndex;
	private ProductTableModel		 iModel;
	
    public PartStatusPanel()
	{
    	setLayout(new BorderLayout());
		
		iStatus = new JLabel("testing");
		add(iStatus, BorderLayout.CENTER);
		setBorder(BorderFactory.createLineBorder(Color.GRAY));
	}

	/**
	 * Fixed insets keep the label 5 pixels from the left and right edges and flush at top and
	 * bottom, whatever border is set.
	 */
	public Insets getInsets()
	{
		return new Insets(0,5,0,5);
	}
    
    /**
     * Width is always 100 and height comes from the layout; for example, a label preferring 180x16
     * yields 100x16.
     */
    public Dimension getPreferredSize()
    {
    	Dimension dim = super.getPreferredSize();
    	return new Dimension(100,dim.height);
    }

    /**
     * With 5 rows, index 5 takes the blank branch with the table background, while index 4 reads
     * row 4's approval-cycle string, icon and state.
     */
    public void updateFromModel() throws Throwable
	{
		if (iIndex >= iModel.getRowCount())
		{
			iStatus.setText("");
		    iStatus.setIcon(null);
		    setBackground(UIManager.getColor("Table.background"));
		}
		else
		{
			iStatus.setText(iModel.getStringAt(iIndex, Part.APPROVALCYCLE));
		    iStatus.setIcon(iModel.getIconAt(iIndex, Part.APPROVALCYCLE));
		    		
		    // The switch unboxes this value, so a null state throws before any color is applied.
		    Integer jobstate = iModel.getStateAt(iIndex);
		    
		    // Defaults kept by the default case: table background, black outline and black text.
		    Color backgound = UIManager.getColor("Table.background");
		    Color outline = Color.BLACK;
		    Color fontcol = Color.BLACK;
		    
		    // approval state codes of the part
		    switch (jobstate)
		    {
		        case FastTrackConstants.STATUS_NO_STATUS:
		        {
		        	backgound = BAR_COLOR_OTHER;
	            	outline = BAR_OUTLINE_COLOR_OTHER;
		        	break;
		        }
		        case FastTrackConstants.STATUS_APPROVAL_OK:
		        {
	            	backgound = BAR_COLOR_APPROVED;
	            	outline = BAR_OUTLINE_COLOR_APPROVED;
		        	break;
		        }
		        case FastTrackConstants.STATUS_APPROVAL_WARNING:
		        {
		            backgound = BAR_COLOR_WARNING;
		            outline = BAR_OUTLINE_COLOR_WARNING;
		        	break;
		        }
		        case FastTrackConstants.STATUS_APPROVAL_ERROR:
		        {
	            	backgound = BAR_COLOR_REJECTED;
	            	outline = BAR_OUTLINE_COLOR_REJECTED;
	            	// Only the rejected state switches the text to white, to stand out on the red
	            	// fill.
	            	fontcol = Color.WHITE; 
		            break;
		        }
		        case FastTrackConstants.STATUS_APPROVAL_RUNNING: 
		        {
		            backgound = BAR_COLOR_WAITING;
		            outline = BAR_OUTLINE_COLOR_WAITING;
		            break;
		        }
		        default:
		        {
		        	break;
		        }
		    }
		    setBackground(backgound);
		    // Replaces the gray border set in the constructor on every update.
		    setBorder(BorderFactory.createLineBorder(outline));
		    iStatus.setForeground(fontcol);
		}
	}
	public Integer getIndex() {
		return iIndex;
	}
	public void setIndex(Integer index) {
		iIndex = index;
	}
	public ProductTableModel getModel() {
		return iModel;
	}
	public void setModel(ProductTableModel model) {
		iModel = model;
	}
}
