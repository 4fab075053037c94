/*
 * Renders one thumbnail for a proof file set. Under the job model's read lock it derives folio
 * labels from the set's proof pages, scales the set's size into an icon dimension, requests the
 * thumbnail image and refreshes the cached status, then repaints. The folio list drives painting:
 * with exactly two folios the pair is drawn as a spread, with the left label at the left edge and
 * the right label at the right edge, each cut with an ellipsis to half the width. Other counts
 * fall back to the base thumb. updateThumbnailName expects the lock to be held, and updateThumb
 * provides it.
 */
package com.dorviza.print.fasttrack.client.plugins.proofview;

import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_ClientMaster;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Thumb;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetValueObject;
import com.dorviza.print.fasttrack.server.entity.ProofPage;
import com.dorviza.print.fasttrack.server.lib.CommonLib;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class PRV_ThumbProofFileSet extends BV_Thumb {

	// +---------+
	// | Members |
	// +---------+

	protected Vector<String> iFolios = new Vector<String>();

	// +--------------+
	// | Constructors |
	// +--------------+

	public PRV_ThumbProofFileSet(ProofFileSetValueObject aValueObj, JM_Client aJobModel) {
		super(aValueObj, aJobModel);
		this.checkModel(aValueObj,aJobModel);
		// The thumb is filled at once, so a new instance already has its name, size, image and
		// status.
		updateThumb();
	}

	// +---------------------+
	// | Public methods      |
	// +---------------------+

	public void setPageName(Vector<String> iFolios) {
		// Clearing before the copy leaves only the new folios, not those of an earlier update.
		this.iFolios.clear();
		this.iFolios.addAll(iFolios);
		//We still set the parent variable so that it is consistent
		this.setPageName(iFolios.size()==1?iFolios.get(0):"");
	}

	@Override
	public void updateThumb() {
		ProofFileSetValueObject pfset = (ProofFileSetValueObject) getPrimaryKey();
		// All model reads happen between lockRead and unlockRead; the finally releases the lock
		// even if an update step throws.
		try {
			((JM_Client) pfset.getModel()).lockRead();
			
			updateThumbnailName();
			updateImageSize();
			updateImageIfNeeded(true);
			
			updateStatus();
		} finally {
			((JM_Client) pfset.getModel()).unlockRead();
		}
		// The repaint is requested after the read lock has been released.
		repaint();
	}
	
	@Override
	protected void updateImage() {
		ProofFileSetValueObject vo = (ProofFileSetValueObject) getPrimaryKey();
		//Lock in read mode while reading the model
		try {
			((JM_Client) vo.getModel()).lockRead();
			// imageSize is the scaled vertical size, or -1 when the set has no size; in that case
			// -1 goes in as the size and the last argument becomes true.
			int imageSize = updateImageSize();
			if(vo.getThumbNailProxy()!=null) {
				makeThumbnail(vo.getId(), vo.getThumbNailProxy().getUrl(), vo.getPageIndexInThumbnailFile(), imageSize, 0.21548821548821548, imageSize==-1);
			} else {
				// Without a thumbnail proxy there is no image URL, so the thumb is shown as
				// broken.
				this.makeBroken();
			}
		} finally {
			((JM_Client) vo.getModel()).unlockRead();
		}
	}
	
	@Override
	protected void paintFolio(Graphics g, Rectangle aRect) {
		//If it's not spread, then just calls this
		if(iFolios.size()!=2) {
			super.paintFolio(g, aRect);
			return;
		}
		//Else we need to print the two pages at the top
		Graphics2D g2d = (Graphics2D) g;
		// Desktop font hints are applied only when the platform provides them, so the folio text
		// renders like other desktop text.
		Map desktopHints = (Map) Toolkit.getDefaultToolkit().getDesktopProperty("awt.font.desktophints");
		if (desktopHints != null) {
			g2d.addRenderingHints(desktopHints);
		}

		// Labels start 5 px in; the usable width loses 5 px on each side and the status icon
		// width, and each label gets half of what remains.
		int x = aRect.x + 5;
		int y = aRect.y + iBarHeight - 3;
		int w = aRect.width - 5 - 5;
		if (iIconStatusPage != null) {
			w -= iIconStatusPage.getIconWidth();
		}
		g2d.setFont(iFolioFont);
		g2d.setColor(iFolioColor);
		FontMetrics fm = g2d.getFontMetrics();
		String folioLeft = iFolios.get(0);
		int sWidthLeft = fm.stringWidth(folioLeft);
		// Characters are cut from the end until label plus "..." fits half the width. For example,
		// with w/2 = 40, "..." 9 px wide and a 50 px label, letters drop until the rest is at most
		// 31 px; an emptied label still gets the ellipsis.
		if(sWidthLeft>w/2) {
			int sWidth3 = fm.stringWidth("...");
			while ((sWidthLeft + sWidth3) > w/2 && folioLeft.length()>0) {
				folioLeft = folioLeft.substring(0,folioLeft.length()-1);
				sWidthLeft = fm.stringWidth(folioLeft);
			}
			folioLeft += "...";
			sWidthLeft += sWidth3;
		}
		g2d.drawString(folioLeft, x, y);
		
		String folioRight = iFolios.get(1);
		int sWidthRight = fm.stringWidth(folioRight);
		if(sWidthRight>w/2) {
			int sWidth3 = fm.stringWidth("...");
			while ((sWidthRight + sWidth3) > w/2 && folioRight.length()>0) {
				folioRight = folioRight.substring(0,folioRight.length()-1);
				sWidthRight = fm.stringWidth(folioRight);
			}
			folioRight += "...";
			sWidthRight += sWidth3;
		}
		// The right label is right-aligned to end 4 px before the thumb's right edge, using its
		// possibly shortened width.
		x = aRect.x + aRect.width - sWidthRight -4;
		g2d.drawString(folioRight, x, y);
	}
	@Override
	protected void paintPageStatus(Graphics g, Rectangle aRect) {
		// For a spread (two or more folios) the status icon is centered horizontally 2 px below
		// the top, instead of the base placement.
		if (iIconStatusPage != null && iFolios.size()>=2) {
			int aPadding = 0;
	        int aTopMargin = 2;
	        int x = aRect.x + (aRect.width - iIconStatusPage.getIconWidth()) / 2;
	        int y = aRect.y + aPadding + aTopMargin;
	        g.drawImage(iIconStatusPage.getImage(), x, y, null);
		} else {
			super.paintPageStatus(g, aRect);
		}
	}

	
	// +---------------+
	// | Local methods |
	// +---------------+

	// Retrieves the cached status of the proof file set.
	private void updateStatus() {
		ProofFileSetValueObject pageSet = (ProofFileSetValueObject) getPrimaryKey();
		setStatus(CommonLib.getCachedStatus(pageSet.getModel(), pageSet));
	}
	
	private void updateThumbnailName(){
		//Lock is acquired before calling this method
		ProofFileSetValueObject vo = (ProofFileSetValueObject) getPrimaryKey();
		// LinkedHashSet keeps first-seen position order and drops repeated slots, so pages sharing
		// one slot give a single folio.
		Set<PageSlot> lPageSlots = new LinkedHashSet<PageSlot>();
		// Folios are collected only when getImpSmartId is set; otherwise the list stays empty and
		// the parent page name becomes "".
		if (vo.getTheProofSet().getImpSmartId() != null) {
			// Sorting a copy leaves the value object's own page order untouched.
			Vector<ProofPage> proofPages = new  Vector<ProofPage>(vo.getTheProofPage());
			Collections.sort(proofPages,JM_ClientMaster.sProofPageByPosition);

			Iterator iter = proofPages.iterator();
			while (iter.hasNext()) {
				ProofPage pv = (ProofPage) iter.next();
				PageSlotLayer pslv = pv.getThePageSlotLayer();
				// Pages without a page slot layer contribute no folio.
				if (pslv==null) {
					continue;
				}
				PageSlot aSlot = pslv.getThePageSlot();
				lPageSlots.add(aSlot);
			}
		}
		Vector<String> vfolio = new Vector<String>();
		Iterator iter = lPageSlots.iterator();
		while (iter.hasNext()) {
			PageSlot slot = (PageSlot) iter.next();
			// A folio is prefix, folio and suffix joined, with null parts skipped; prefix "A",
			// folio 3 and no suffix give "A3".
			StringBuffer num = new StringBuffer();
			if (slot.getFolioPrefix() != null) num.append(slot.getFolioPrefix());
			if (slot.getFolio()!= null) num.append(slot.getFolio());
			if (slot.getFolioSufix() != null) num.append(slot.getFolioSufix());
			vfolio.add(num.toString());
		}
		this.setPageName(vfolio);
	}
	private int updateImageSize(){
		ProofFileSetValueObject vo = (ProofFileSetValueObject) getPrimaryKey();
		// Returns -1 and leaves the icon dimension unchanged when either size is missing.
		if ((vo.getHSize()==null) || (vo.getVSize()==null)) {
			return -1;
		}
		// Both sides are scaled by the same factor and truncated; an HSize of 1000 gives 215.
		int imageHorizSize = (int)(vo.getHSize() * 0.21548821548821548);
		int imageVertSize = (int)(vo.getVSize() * 0.21548821548821548);
		this.setPageIconDimension(new Dimension(imageHorizSize,imageVertSize));
		// Only the vertical size is returned; updateImage passes it to makeThumbnail.
		return imageVertSize;
	}
}
