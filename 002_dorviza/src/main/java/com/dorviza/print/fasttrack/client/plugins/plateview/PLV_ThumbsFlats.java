package com.dorviza.print.fasttrack.client.plugins.plateview;

import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Thumbs;

import java.awt.Rectangle;

import javax.swing.JViewport;
import javax.swing.SwingConstants;

/**
 * Thumbnails image information table
 * 
 */
public class PLV_ThumbsFlats extends BV_Thumbs {
	

    //================================================================================================
    //
    // Preparation
    //
    //================================================================================================

	public PLV_ThumbsFlats(BV_TableAdapter aTableAdapter) {
		super(aTableAdapter);
	}

   /*
	 * track the viewport width only when it is wider than the preferred size (non-Javadoc)
	 * @see javax.swing.Scrollable#getScrollableTracksViewportWidth()
	 */
	public boolean getScrollableTracksViewportWidth() {
		// The width tracks the viewport only when the viewport is wider than the preferred size.
		// Otherwise it scrolls horizontally.
		if (!(getParent() instanceof JViewport))
			return false;
		return ((JViewport) getParent()).getWidth() > getPreferredScrollableViewportSize().width;
	}

    /*
     * (non-Javadoc)
     * @see javax.swing.Scrollable#getScrollableUnitIncrement(java.awt.Rectangle, int, int)
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Arrow scrolling moves one pixel at a time.
        return 1;
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.Scrollable#getScrollableBlockIncrement(java.awt.Rectangle, int, int)
     */
    public int getScrollableBlockIncrement( Rectangle visibleRect, int orientation, int direction) {
    	// A block scroll moves one full visible height or width.
    	return orientation == SwingConstants.VERTICAL?visibleRect.height:visibleRect.width;
    }

}
