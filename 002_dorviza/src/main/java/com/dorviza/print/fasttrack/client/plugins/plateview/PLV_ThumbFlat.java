package com.dorviza.print.fasttrack.client.plugins.plateview;

import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Convert;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Thumb;
import com.dorviza.print.fasttrack.server.entity.SheetSideValueObject;
import com.dorviza.print.fasttrack.server.interfaces.FlatThumbnail;
import com.dorviza.print.fasttrack.server.interfaces.FlatThumbnailElement;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.interfaces.Thumbnail;
import com.dorviza.print.fasttrack.server.lib.PlateLib;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * All flat thumbnails of a particular sheet side and, optionally,
 * a particular imposition layer are generated and presented as one image
 * with separate labels.
 *
 */
public class PLV_ThumbFlat extends BV_Thumb {
	
	/**
	 * Flats for one sheet side. All are drawn at one scale, and the first flat sets the image
	 * size.
	 */
	private FlatThumbnail[] iFlats;
	/**
	 * iNrAllThumbs is the page and mark count over all flats. iNrPreparedThumbs is capped at it,
	 * so the two are equal only when the flat image can be built.
	 */
	private int iNrAllThumbs, iNrPreparedThumbs;
	
	private Font iProgressBarFont = UIManager.getFont("Label.font");
    private java.awt.Color iProgressBarColor = PAGE_DESC_COLOR_WAITING;
    private int iProgressBarHeight = 10;
    private int iProgressBarWidth = 80;
    
	/**
	 * Requested thumbnails stay referenced here until a later update replaces this list.
	 */
	private Collection<Thumbnail> iThumbnailRefs; // thumbnail reference holders - until all thumbnails have arrived
	private HashSet<Object> iCache = new HashSet<Object>(); // thumnbnail file ids and urls of presented thumbnails

	//================================================================================================
    //
    // Create a thumbnail for given peimaryKey (Vector of a sheet side and an optional imposition layer)
    //
    //================================================================================================

	public PLV_ThumbFlat(Object primaryKey, JM_Client model) {
		super(primaryKey, model);

		// The primary key must be a Vector whose first element is a SheetSideValueObject. Any
		// further elements are imposition layers.
		checkModel((SheetSideValueObject)((Vector)primaryKey).get(0), model);

		setBarVisible(false);// don't show label bar
		setStatusPaneVisible(false);// no status panne
		updateThumb();// fill content
	}

	//================================================================================================
    //
    // Setting flats
    //
    //================================================================================================

	public void setFlats(FlatThumbnail[] theFlats){
		iFlats = theFlats;
		// expect requesting all thumbnails
		iNrAllThumbs = 0;
		// theFlats must not be null. updateFlats passes an empty array instead.
		for(int i = 0; i < iFlats.length; i++){
			FlatThumbnail flat = iFlats[i];
			iNrAllThumbs += flat.countPages();
			iNrAllThumbs += flat.countMarks();
		}
	}

	public FlatThumbnail[] getFlats() {
		return iFlats;
	}

	//================================================================================================
    //
    // thumbnails management
    //
    //================================================================================================

	public void updateThumb() {

		SheetSideValueObject object = (SheetSideValueObject)((Vector)getPrimaryKey()).get(0);
		// The read lock covers loading the flats, sizing and building the image. Repaint happens
		// after the lock is released.
		try {
			((JM_Client) object.getModel()).lockRead();

			updateFlats();

			updateImageSize();
			updateImage();

		} finally {
			((JM_Client) object.getModel())
					.unlockRead();
		}
		repaint();
	}

	
	/**
	 * Can this thumbnail be updated by a new available thumbnail?
	 * @param thumbnail
	 * @return
	 */
	public boolean isUpdatedBy(Thumbnail thumbnail){
		// iCache holds the file ids and urls from the last updateImage, so only thumbnails used by
		// this flat image match.
		if(thumbnail.getElementId() != null){
			if(iCache.contains(thumbnail.getElementId())){
				return true;
			}
		}
		if(thumbnail.getFileUrl() != null){
			if(iCache.contains(thumbnail.getFileUrl())){
				return true;
			}
		}
		return false;
	}
	//================================================================================================
    //
    // Wait for thumbnails, presentation
    //
    //================================================================================================

	/*
	 * (non-Javadoc)
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		super.paint(g);
		// The colour is restored after the bar. Errors are logged so the rest of painting is
		// unaffected.
		try {
			Color c = g.getColor();
			paintProgressBar(g);
			g.setColor(c);
		} catch (Exception e) {
			JM_Log.error(e.getMessage(), e);
		}
	}

	protected void updateImage() {
		
		// With no flats, the current icon and counters are left unchanged.
		if(iFlats == null || iFlats.length == 0)
			return;

		// find or request thumbnails
		iNrPreparedThumbs = 0;
		Collection lOldThumbnails = iThumbnailRefs;
		iThumbnailRefs = new LinkedList<Thumbnail>(); // clear references, let them go
		iCache.clear();
		
		for(int f = 0; f < iFlats.length; f++){
			FlatThumbnail flat = iFlats[f];
			// get all pages and separations and generate their thumbnails
			LinkedList thumbnails = new LinkedList();
			thumbnails.addAll(flat.getPages());
			thumbnails.addAll(flat.getMarks());
			for(Iterator it = thumbnails.iterator(); it.hasNext(); ){
				FlatThumbnailElement thumbnail = (FlatThumbnailElement) it.next();
				FlatThumbnailElement.ThumbnailFile file = thumbnail.getFile();
				iCache.add(file.getUrl());
				iCache.add(file.getId());
				// This reads as (definite thumbnail) or (no file id). An element without an id
				// cannot be requested, so it counts as prepared.
				if(file.getThumbnail()!=null && file.getThumbnail().isDefinite() 
						|| file.getId() == null){
					iNrPreparedThumbs++;
				}
				else{
					// request new thumbnail - the thumbnail proxy will return needed information
					Thumbnail aThumbnail = getJobModel().getThumbnailProxy(getJobModel().getJobId()).getThumbnail(
							file.getId(), file.getUrl(), file.getPageIndex(), -1, 0.21548821548821548);
					// A null or already definite answer counts as prepared. Other answers arrive
					// later through thumbnailArrived.
					if(aThumbnail == null || aThumbnail.isDefinite()){
						iNrPreparedThumbs++;
					}
					file.setThumbnail(aThumbnail);
					iThumbnailRefs.add(aThumbnail);// keep id request alive
				}
			}
		}

		// not all in place - limit number to maximum and don't show anything - wait for next message
		iNrPreparedThumbs = Math.min(iNrPreparedThumbs, iNrAllThumbs);
		
		// The old references are dropped only after the new requests are held in iThumbnailRefs.
		if(lOldThumbnails != null){
			lOldThumbnails.clear();// help GC
		}
		
		// don't have a complete flat - show nothing, wait
		if(iNrAllThumbs != iNrPreparedThumbs){
			makeWaiting();
			return;
		}
		
		PLV_FlatsImage theLayers = null;

		// big image for a thumbnail
		theLayers = new PLV_FlatsImage((int)iFlats[0].getWidth(0.21548821F), 
				(int)iFlats[0].getHeight(0.21548821F), 0.21548821F, 2);
		// use layers to generate an image
		theLayers.addFlats(iFlats);

		BufferedImage tempImage = new BufferedImage(theLayers.getWidth(), 
				theLayers.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = tempImage.getGraphics();
		g.drawImage(theLayers, 0, 0, null);

		// make sure the status labels determine all info
		drawStatusImage(tempImage, theLayers);

		setPageIcon(new ImageIcon(tempImage));
	}

	@Override
	protected void initialize() {
		// These layout values are assigned before super.initialize() runs.
		cMinStatusSize = new Dimension(1, 12);//labels need to be always smaller
		cMinFrameSize = new Dimension(0, 0);//label frames need to be always smaller
		cPageIconInsetsTop = 2;
		cPageIconInsetsLeft = 10;
		cPageIconInsetsBottom = 2;
		cPageIconInsetsRight = 10;
		
		super.initialize();
		setBorder(null);
	}

	//================================================================================================
    //
    // Help content, generate
    //
    //================================================================================================

	/*
	 * Get the thumbnail information for a particular sheet side
	 */
	private void updateFlats(){

		try {
			Vector keyParts = (Vector)getPrimaryKey();
			SheetSideValueObject sheetSide = (SheetSideValueObject)keyParts.get(0);
			
			// The key elements after the sheet side are passed as layers. This list is empty when
			// only a sheet side is given.
			Hashtable flatThumbnails = PlateLib.getFlatThumbnails(sheetSide.getModel(), sheetSide,
					keyParts.subList(1, keyParts.size()));
			
			// A null result becomes an empty array, so setFlats never receives null.
			FlatThumbnail[] flats = flatThumbnails == null?new FlatThumbnail[0]:
				(FlatThumbnail[]) flatThumbnails.values().toArray(new FlatThumbnail[0]);
			
			// set content to all thumbnails
			setFlats(flats);

		} catch (Exception e) {
			JM_Log.error(e.getMessage(), e);
			// On failure the thumb gets no flats, and updateImage then leaves the icon unchanged.
			setFlats(new FlatThumbnail[0]);
		}

	}

	/*
	 * Set siza according to the layer thumbnail size - flats are scaled
	 */
	private void updateImageSize(){
		if(iFlats == null || iFlats.length == 0)
			return;
		
		FlatThumbnail flat = iFlats[0];
		// Uses the same scale and first flat as the image built in updateImage.
		setPageIconDimension(new Dimension((int)flat.getWidth(0.21548821F), 
				(int)flat.getHeight(0.21548821F)));
	}

	/**
	 * @param anImage - new bitmap
	 * @param theFlats - layers used to generate an image in its coordinates
	 */
	private void drawStatusImage(BufferedImage anImage, PLV_FlatsImage theFlats){
		
		if(iFlats == null || iFlats.length == 0)
			return;
		
		Graphics g = anImage.getGraphics();
	    g.setColor(new Color(0, 0, 0, 0));
        g.fillRect(0, 0, anImage.getWidth(), anImage.getHeight());

        // find out minimal amount of pages - page labels are drawn as a status for a page
        int lowerPageNumber = iFlats[0].countPages();
        for(int i = 1; i < iFlats.length; i++){
        	lowerPageNumber = Math.min(lowerPageNumber, iFlats[i].countPages());
        }
        
        for(int pageIndex = 0; pageIndex < lowerPageNumber; pageIndex++){
        	// use the position of a label on the thumbnail image (base on the first page)
            Point position = theFlats.getLabelPosition(iFlats[0].getPage(pageIndex));
        	
        	// find common status
            Status theStatus = null;
            for(int i = 0; i < iFlats.length; i++){
            	FlatThumbnailElement page = iFlats[i].getPage(pageIndex);
                // Statuses for the same page index are combined across all flats.
                theStatus = theStatus == null?page.getStatus():theStatus.combine(page.getStatus());
            }
            if(theStatus != null){
                ImageIcon statusIcon = BV_Convert.getPlateStatusIcon(theStatus.getStatus(Status.TYPE_APPROVAL).getStatus());
                
                if(statusIcon != null){
					// draw icon in center of area for this label
					int x = position.x - statusIcon.getIconWidth()/2;
                    int y = position.y - statusIcon.getIconHeight()/2;
					g.drawImage(statusIcon.getImage(), x, y, null);
                }
            }
        }
    }

	//================================================================================================
    //
    // Masking and prepagation feedback
    //
    //================================================================================================

	// paint progress bar if it's needed
	private void paintProgressBar(Graphics g) {
		// The bar shows only while thumbnails are still missing. The zero check keeps the division
		// below safe.
		if (iNrAllThumbs <= iNrPreparedThumbs)
			return;
		if (iNrAllThumbs == 0)
			return;
		
		Rectangle thumbBounds = getThumbBounds();
		
		int thumbW = 0;
		int progressBarX = 0, progressBarY = 0; // positions of the chart bar on the panel
		// The filled part is proportional. For example, 3 of 4 prepared gives 80*3/4 = 60 pixels.
		thumbW = iProgressBarWidth * iNrPreparedThumbs / iNrAllThumbs;
		// set progress bar position centered and under the text message
		progressBarX = thumbBounds.x + (thumbBounds.width - iProgressBarWidth) / 2;
		progressBarY = thumbBounds.y + (thumbBounds.height - iProgressBarHeight) / 2;
		// Moved down by two font heights so the bar sits below the centred text message.
		progressBarY += 2 * iProgressBarFont.getSize();

		g.setColor(iProgressBarColor);
		g.fillRect(progressBarX, progressBarY, thumbW, iProgressBarHeight);
		// The outline always spans the full bar width, whatever the filled part.
		g.drawLine(progressBarX, progressBarY, progressBarX + iProgressBarWidth, progressBarY);
		g.drawLine(progressBarX + iProgressBarWidth, progressBarY, progressBarX + iProgressBarWidth,
				progressBarY + iProgressBarHeight);
		g.drawLine(progressBarX + iProgressBarWidth, progressBarY + iProgressBarHeight, progressBarX,
				progressBarY + iProgressBarHeight);
		g.drawLine(progressBarX, progressBarY + iProgressBarHeight, progressBarX, progressBarY);
	}

}
