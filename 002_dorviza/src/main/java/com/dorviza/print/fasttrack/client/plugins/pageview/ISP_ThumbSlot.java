/*
 * Thumbnail for one page slot layer, keyed by its value object, whose JM_Client model supplies the
 * read lock. updateThumb recomputes the dog-ear mark, label, icon size, image, status and frame
 * from the slot's place in its reader spread, then repaints; the constructor runs it once after
 * checkModel. When a page assignment spans several layers, setPageIcon cuts the shared page image
 * into equal vertical strips and keeps the strip for this layer's position.
 */
package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Thumb;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerValueObject;
import com.dorviza.print.fasttrack.server.entity.PageValueObject;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.lib.CommonLib;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.util.Iterator;

import javax.swing.ImageIcon;

public class ISP_ThumbSlot extends BV_Thumb {		
	/**
	 **************************************************************************************
	 * Constructor with a proxy object for the model.
	 **************************************************************************************
	 */
	public ISP_ThumbSlot(PageSlotLayerValueObject aPageSlotLayer, JM_Client aClient) {
		super(aPageSlotLayer, aClient);
		
		checkModel(aPageSlotLayer, aClient);
		
		//Model is built and good
		updateThumb();
	}
	  

	/**
	 * Reads the assigned page under the client's read lock; the finally block releases the lock
	 * even when the navigation throws.
	 */
	public Page getPage() {
		PageSlotLayerValueObject	lValueObject	= (PageSlotLayerValueObject) getPrimaryKey();
		JM_Client					lClient			= (JM_Client) lValueObject.getModel();
		
		try {
			lClient.lockRead();
			return lValueObject.getThePageAssignment().getThePage();
		} finally {
			lClient.unlockRead();
		}
	}
	
		
  /**
	 **************************************************************************************
	 * Refreshes thumb image if needed.
	 **************************************************************************************
	 */
  public void updateThumb() {	  
	  	// updateImageSize runs before updateImageIfNeeded, and updateImage requests its thumbnail
	  	// at getImageSize().height.
	  	updateDogEarPosition();
		updateThumbnailName();
		updateImageSize();
		updateImageIfNeeded(true);
		updateStatus();
		updateFrame();
		
		repaint();
  }

	/**
	 **************************************************************************************
	 * @see BV_Thumb.layoutLock()
	 **************************************************************************************
	 */
	public void layoutLock() {
		// Takes the same client read lock that layoutUnlock releases, so the two must be called in
		// pairs.
		PageSlotLayerValueObject pageSlotLayer = (PageSlotLayerValueObject) getPrimaryKey();
		((JM_Client) pageSlotLayer.getModel()).lockRead();
	}

	
	/**
	 **************************************************************************************
	 * @see BV_Thumb.layoutUnlock()
	 **************************************************************************************
	 */
	public void layoutUnlock() {
		PageSlotLayerValueObject pageSlotLayer = (PageSlotLayerValueObject) getPrimaryKey();
		((JM_Client) pageSlotLayer.getModel()).unlockRead();
	}


	/**
	 **************************************************************************************
	 * @see BV_Thumb.canBreakLine()
	 **************************************************************************************
	 */
	public boolean canBreakLine() {
		// A layer that is not bound may always break the line; a bound one only when its slot is
		// the last in its reader spread. In a two-slot spread, index 1 breaks and index 0 does
		// not.
		PageSlotLayerValueObject pageSlotLayer = (PageSlotLayerValueObject) getPrimaryKey();

		if (!pageSlotLayer.isBound()) {
			return true;
		}

		PageSlot pageSlot = pageSlotLayer.getThePageSlot();
		ReaderSpread readerSpread = pageSlot.getTheReaderSpread();
		return pageSlot.getSpreadIndex() == readerSpread.getThePageSlot().size() - 1;
	}

	
	/**
	 **************************************************************************************
	 * Sets the page image icon.
	 * Overridden from BV_Thumb.
	 **************************************************************************************
	 */
	public void updateImage() {		
		// Picks one of four renderings under the read lock: blank when the assignment is blank and
		// has no page, empty when there is no page, broken when the page has no normalized file
		// yet, otherwise a thumbnail of the page's index in the normalized file at the current
		// image height.
		PageSlotLayerValueObject psl = (PageSlotLayerValueObject) getPrimaryKey();
		
		try {
			((JM_Client) psl.getModel()).lockRead();
			PageValueObject page = psl.getThePageAssignment_().getThePage_();			

			// getBlank is consulted only when no page is assigned.
			if (page == null && psl.getThePageAssignment().getBlank()) {
				makeBlank();
			} else if (page == null) {
				makeEmpty();
			} else if (page.getTheNormalizedFile() == null) {
				//Not yet ready
				makeBroken();
			} else {						
				makeThumbnail(page.getId(), page.getTheNormalizedFile().getTheFileProxy().getUrl(), page.getNormalizedPageIndex(), getImageSize().height, -1.0, false);
			}
		} finally {
			((JM_Client) psl.getModel()).unlockRead();
		}
	}
	
	
	/**
	 **************************************************************************************
	 * Overridden from BV_Thumb.setPageIcon(ImageIcon aPageIcon)
	 * Crops the pageIcon to the part of this layer on spreading pages
	 **************************************************************************************
	 */
	public void setPageIcon(ImageIcon aPageIcon) {
		// get model
		PageSlotLayerValueObject lPageSlotLayer = (PageSlotLayerValueObject) getPrimaryKey();
		// A page assignment with a single layer keeps the whole icon.
		PageAssignment lPageAssignment = lPageSlotLayer.getThePageAssignment();
		int lLayersCount = lPageAssignment.getThePageSlotLayer().size();
		
		if (lLayersCount == 1) {
			super.setPageIcon(aPageIcon);
			return;
		}
			
		// for spreading slots
		PageSlot lPageSlot     = lPageSlotLayer.getThePageSlot();
		
		// Counts the layers of the same assignment that come before this slot, comparing absolute
		// positions (reader spread begin index plus spread index). The strict comparison leaves
		// this layer, and any layer at the same position, uncounted.
		int lLayerCorresPageIndex = 0;  // number of layers placed before this slot
		Object lSlotTemp = null;
    	Iterator lLayers1 = lPageAssignment.getThePageSlotLayer().iterator();
    	while (lLayers1.hasNext()){
    		lSlotTemp = lLayers1.next();
    		PageSlotLayer lPageSlotLayer_ = (PageSlotLayer) lSlotTemp;    					
    		PageSlot lPageSlot_ = lPageSlotLayer_.getThePageSlot();
    				
    		if (!(lPageSlot_.getSpreadIndex() + lPageSlot_.getTheReaderSpread().getBeginIndex() < lPageSlot.getSpreadIndex() + lPageSlot.getTheReaderSpread().getBeginIndex())) continue;
    		lLayerCorresPageIndex++;
    	}

    	// The strip width uses integer division, so a width of 401 over 2 layers gives 200-pixel
    	// strips and drops the last column. With 2 layers, width 400 and one layer before this
    	// one, the icon is painted at x = -200, so its right half fills the 200-pixel buffer.
    	int lIconWidth = aPageIcon.getIconWidth() / lLayersCount;
		// 	new image buffer
		BufferedImage bimage = new BufferedImage(lIconWidth, aPageIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		// 	paint part of the image to the buffer
		aPageIcon.paintIcon(null, bimage.getGraphics(), - (lIconWidth * lLayerCorresPageIndex), 0 );
		// 	new icon made from the buffer
		ImageIcon lImageIcon = new ImageIcon(bimage);
		super.setPageIcon(lImageIcon);
	}
	
	/**
	 * Top and bottom edges are always drawn; the left edge only on the first slot of the spread
	 * and the right edge only on the last. With begin 4 and size 2, index 0 gives position 4 (left
	 * edge) and index 1 gives 5 = 6 - 1 (right edge). The begin index cancels out of both tests.
	 */
	private void updateFrame() {
		PageSlotLayerValueObject pageSlotLayer = (PageSlotLayerValueObject) getPrimaryKey();
		PageSlot pageSlot = pageSlotLayer.getThePageSlot();
		ReaderSpread readerSpread = pageSlot.getTheReaderSpread();

		setFrameTop(true);
		setFrameBottom(true);

		int beginReaderSpread = readerSpread.getBeginIndex();
		int readerSpreadSize = readerSpread.getThePageSlot().size();
		int endReaderSpread = beginReaderSpread + readerSpreadSize;
		int pageSlotIndexInReaderSpread = beginReaderSpread + pageSlot.getSpreadIndex();
		setFrameLeft(pageSlotIndexInReaderSpread == beginReaderSpread);
		setFrameRight(pageSlotIndexInReaderSpread == endReaderSpread - 1);
	}


	/**
	 * The mark position is 1 for an even absolute position and 0 for an odd one. For example,
	 * begin 3 plus index 1 gives 4, so the position is 1.
	 */
	private void updateDogEarPosition() {
		PageSlotLayerValueObject pageSlotLayer = (PageSlotLayerValueObject) getPrimaryKey();
		PageSlot pageSlot = pageSlotLayer.getThePageSlot();
		ReaderSpread readerSpread = pageSlot.getTheReaderSpread();

		setDrawSlotMark(true);
		// even page positions get the mark on one side, odd ones on the other
		int position = (readerSpread.getBeginIndex() + pageSlot.getSpreadIndex()) % 2 == 0 ? 1 : 0;
		setMarkPosition(position);
	}


	/**
	 * The label joins folio prefix, folio and suffix, skipping nulls. If nothing was appended,
	 * including when every part is an empty string, it falls back to the one-based page index, so
	 * page index 0 shows as 1.
	 */
	private void updateThumbnailName() {
		PageSlotLayerValueObject psl = (PageSlotLayerValueObject) getPrimaryKey();
		StringBuffer pageslotname = new StringBuffer();
		
		//Use the names for future reference
		if (psl.getThePageSlot().getFolioPrefix() != null) {
			pageslotname.append(psl.getThePageSlot().getFolioPrefix());
		}

		if (psl.getThePageSlot().getFolio() != null) {
			pageslotname.append(psl.getThePageSlot().getFolio());
		}
			
		if (psl.getThePageSlot().getFolioSufix() != null) {
			pageslotname.append(psl.getThePageSlot().getFolioSufix());
		}
			
		if (pageslotname.length() == 0) {
			pageslotname.append(psl.getThePageSlot().getPageIndex() + 1);
		}
		setPageName(pageslotname.toString());
	}


	/**
	 * Both trim sizes are scaled by one constant factor and truncated to int, so a trim of 1000
	 * gives 215.
	 */
	private void updateImageSize() {
		PageSlotLayerValueObject psl = (PageSlotLayerValueObject) getPrimaryKey();
		Book theBook = psl.getThePageSlot().getTheReaderSpread().getTheBook();
		setPageIconDimension(new Dimension((int)(theBook.getHTrim()*0.21548821548821548),(int)(theBook.getVTrim()*0.21548821548821548)));
	}


	/**
	 * The status comes from CommonLib's cached lookup for this layer within its model.
	 */
	private void updateStatus() {
		PageSlotLayerValueObject psl = (PageSlotLayerValueObject) getPrimaryKey();
		setStatus(CommonLib.getCachedStatus(psl.getModel(), psl));
	}
}
