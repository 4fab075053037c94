package com.dorviza.print.fasttrack.client.plugins.baseview;

import com.dorviza.print.fasttrack.client.JobModel.JM_Log;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * LayoutManager for the BV_Thumbs. This class implements <code>LayoutManager</code>
 * interface. The layout puts the thumbs next to each other and breaks line if
 * necessary. If you do not want to break the line you need to set the property <code>canBreakLine</code>
 * in <code>BV_Thumb</code>. The property will allow thumbs to be grouped together
 * if one of them has property <code>canBreakLine == false</code>
 *
 */
public class BV_ThumbsLayout implements LayoutManager
{	
	// Intercell spacing
	private int			iIntercellSpacing = 1;
	// Indent first cell in one line
	private boolean		iIndentFirstCell;				
	
	/**
	 * pIndentFirstCell shifts the first thumb right by an amount derived from the widths of the
	 * first two thumbs.
	 */
	public BV_ThumbsLayout(boolean pIndentFirstCell)
	{
		super();
		
		iIndentFirstCell = pIndentFirstCell;
	}	
	
	public void layoutContainer(Container parent) 
	{
		layout(parent, false);		
	
	}

	public Dimension preferredLayoutSize(Container parent) 
	{
		// Width follows the parent's current width; height comes from a dry layout pass at that
		// width.
		return new Dimension(parent.getWidth(), layout(parent, true));
	}

	public Dimension minimumLayoutSize(Container parent) 
	{
		return preferredLayoutSize(parent);
	}

	public void addLayoutComponent(String name, Component comp) 
	{
	}

	public void removeLayoutComponent(Component comp) 
	{
	}

	/**
	 * Layout the widget (calculate thumb sizes).
	 * @param parent - Container that is layed out
	 * @param pOnlyCalcSize - if this flag is true it will calculate only required height in pixels
	 *                                if it is false then set the coordinates and size of all top level components
	 * @return - height in pixels that the container requires
	 */
	private int layout(Container parent, boolean pOnlyCalcSize)
	{
		JM_Log.debug("running layout (dry = " + pOnlyCalcSize + ") on " + parent);
		
		// Only BV_Thumbs is accepted because row positions are recorded on it.
		if (!(parent instanceof BV_Thumbs))
		{
			throw new RuntimeException("The container is not supported by this layout. Container: " + parent);
		}
		
		synchronized (parent.getTreeLock())
		{
			Component[]		tLayoutComp = parent.getComponents();
			Insets			tInsets = parent.getInsets();
			int				tIndex;
			
	      	int				tChildNextX = tInsets.left;
	      	int				tChildNextY = tInsets.top;
	      	Dimension		tChildSize;
			BV_Thumb		tThumb;
	      	
	      	// clear row positions
	      	((BV_Thumbs)parent).clearRowsPosition();
	      	
	      	// Row positions are cleared on every pass, dry or not, so an empty or single-component
	      	// container leaves none registered.
	      	if (tLayoutComp.length == 0)
	      	{
	      		return tInsets.bottom + tInsets.top;
	      	}
	      	else if (tLayoutComp.length == 1)
	      	{
				if (!pOnlyCalcSize)
				{
					tLayoutComp[0].setBounds(tInsets.left, tInsets.top, tLayoutComp[0].getPreferredSize().width, tLayoutComp[0].getPreferredSize().height);
				}
				
				return tInsets.bottom + tInsets.top + tLayoutComp[0].getPreferredSize().height;
	      	}
	      	else
	      	{
	      		// get first and second cell (for indentation)
	      		BV_Thumb	tIndentThumb = (BV_Thumb)tLayoutComp[0];
	      		// With two or more components, every component must be a BV_Thumb or these casts
	      		// fail.
	      		BV_Thumb	tBorderThumb = (BV_Thumb)tLayoutComp[1];
	      		
		      	// determine bounds
		      	int tLeftX = tInsets.left;
		      	int tRightX = parent.getWidth() - tInsets.right;

		      	tChildNextX = tLeftX;
		      	tChildNextY = tInsets.top;
		      	
		      	// get indent for first cell
		      	if (iIndentFirstCell)
		      	{
		      		// Indent is 2 * second width - first width - 1; for example, widths 120 and
		      		// 100 give 79.
		      		tChildNextX += tBorderThumb.getPreferredSize().width - (tIndentThumb.getPreferredSize().width - tBorderThumb.getPreferredSize().width) - 1;	      			
		      	}
		      	
		      	int	tLineEnd;
		      	
		      	int tLineHeight = 0;

		      	// get lock on first cell
		      	tIndentThumb.layoutLock();
		      	
		      	// The first thumb's layout lock is released in finally, even when a cast or size
		      	// call throws.
		      	try
		      	{
			      	/////////////////////////////////////////
		      		// do the first line
		      		if (tLayoutComp.length > 0)
		      		{
		      			((BV_Thumbs)parent).addRowPosition(0);
		      		}		      		
				      	      		
		      		// for all the children
		          	for (tIndex = 0 ; tIndex < tLayoutComp.length ;)
		        	{
		          		// try to collect a group of thumbs that must stay on one line
		          		tLineEnd = tIndex;
		          		tChildSize = new Dimension(0,0);

		          		// A group ends at the first thumb that can break the line (inclusive) or
		          		// at the last thumb; spacing is not counted in its width.
		          		do
		          		{
		          			tThumb = (BV_Thumb)tLayoutComp[tLineEnd];
		          			tChildSize.width += tThumb.getPreferredSize().width;
		          			
		          			tLineEnd++;
		          		}
		          		while (!tThumb.canBreakLine() && tLineEnd < tLayoutComp.length);
		          		
		          		// check the dimension
		          		if (tChildNextX + tChildSize.width >= tRightX && tLineHeight != 0)	          			
		          		{		        	
		          			// Wrapping happens only when the line already holds a thumb, so a
		          			// group wider than the container is still placed and the loop always
		          			// advances. tIndex stays put, so the same group is retried on the new
		          			// line.
		          			tChildNextY += tLineHeight;

		          			// register row position
		        	      	((BV_Thumbs)parent).addRowPosition(tChildNextY);
		          			          			
		          			// The top inset doubles as the gap between rows; the registered
		          			// position is taken before it.
		          			tChildNextY += tInsets.top;		          		
		      	      		tChildNextX = tLeftX;
		      	      		tLineHeight = 0;
		          		}
		          		else
		          		{
		          			// add line
		          			for (; tIndex < tLineEnd; tIndex++)	          				
		          			{
		          				if (!pOnlyCalcSize)
		          				{
			          				tLayoutComp[tIndex].setBounds(tChildNextX, tChildNextY, tLayoutComp[tIndex].getPreferredSize().width, tLayoutComp[tIndex].getPreferredSize().height);
		          				}
		          				
		          				tChildNextX += tLayoutComp[tIndex].getPreferredSize().width + iIntercellSpacing;
			          			tLineHeight = Math.max(tLineHeight, tLayoutComp[tIndex].getPreferredSize().height);
		          			}
		          		}	          		
		        	}			        	
		        	
		        	// Height is the last row's top plus its tallest thumb plus the bottom inset.
		        	return tChildNextY + tLineHeight + tInsets.bottom;
		      	}
		      	finally
		      	{
		      		// release lock
		      		tIndentThumb.layoutUnlock();
		      	}
	      	}
		}		
	}
}
