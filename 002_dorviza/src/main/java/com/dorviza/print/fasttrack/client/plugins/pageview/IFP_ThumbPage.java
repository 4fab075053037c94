/*
 * Thumbnail for one page value object, with all four frame edges on and no slot mark. updateThumb
 * reads the page's name, size, cached status and assignment count under the job model's read lock,
 * then lets the base class refresh the image if needed. updateImage, also under the read lock,
 * marks the thumb broken when there is no normalized file, or else requests a thumbnail of that
 * file's page.
 */
package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Thumb;
import com.dorviza.print.fasttrack.server.entity.PageValueObject;
import com.dorviza.print.fasttrack.server.lib.CommonLib;
import com.dorviza.print.fasttrack.server.lib.PageLib;

import java.awt.Dimension;

public class IFP_ThumbPage extends BV_Thumb
{
	
	public IFP_ThumbPage(PageValueObject aRelatedObject, JM_Client aModel)
	{
		super(aRelatedObject, aModel);
		checkModel(aRelatedObject, aModel);			

		setDrawSlotMark(false);
		setFrameTop(true);
		setFrameBottom(true);
		setFrameLeft(true);
		setFrameRight(true);

		updateThumb();
	}
		
	public void updateThumb()
	{
		PageValueObject lPageVO = (PageValueObject)this.getPrimaryKey();

		int lThumbWidth = 45;
		try
		{
			// The width scales the page's horizontal size by this fixed factor but never drops
			// below 45: an HSize of 300 gives 64, while 100 gives 21 and keeps 45.
			if ((int) (0.21548821548821548 * lPageVO.getHSize()) > lThumbWidth)
				lThumbWidth = (int) (0.21548821548821548 * lPageVO.getHSize());

			((JM_Client)lPageVO.getModel()).lockRead();
			setPageName(lPageVO.getIncomingPageName() + getNormalizedTypeTag(lPageVO));
			setPageIconDimension( new Dimension( lThumbWidth, (int)(0.21548821548821548 * lPageVO.getVSize()) ));
			setStatus(CommonLib.getCachedStatus(lPageVO.getModel(), lPageVO));
			setNrAssigments(lPageVO.getThePageAssignment().size());
		}
		finally
		{
			((JM_Client)lPageVO.getModel()).unlockRead();
		}
		
		updateImageIfNeeded(true);

		repaint();//NEEDED
	}

	public void updateImage()
	{
		PageValueObject lPVO = (PageValueObject)this.getPrimaryKey();
		
		try
		{
			((JM_Client)lPVO.getModel()).lockRead();			
			if (lPVO.getTheNormalizedFile() == null)
			{
				makeBroken();
			}
			else
			{
				String lUrl = lPVO.getTheNormalizedFile().getTheFileProxy().getUrl();
				makeThumbnail(lPVO.getId(), lUrl, lPVO.getNormalizedPageIndex(), getImageSize().height, -1.0, false);
			}
		}
		finally
		{
			((JM_Client)lPVO.getModel()).unlockRead();
		}
	}

    public String getNormalizedTypeTag(PageValueObject aPageVO)
    {
    	if (aPageVO.getTheNormalizedFile() == null)
    		return "";
    	
    	int lNrTypes = PageLib.getNormalizedTypes(aPageVO.getModel(), aPageVO.getTheLayer()).size();
    	String lTag = "";
    	if (lNrTypes > 1)
    		lTag = aPageVO.getTheNormalizedFile().getTheFileProxy().getFileType();
		// A tag appears only when the layer has more than one normalized type: PDFSC becomes
		// (PDF), another type such as TIFF becomes (TIFF), and an empty type stays empty.
		if (lTag.equals("PDFSC"))
			lTag = "(PDF)";
		else if (lTag.length() > 0) 
			lTag = "(" + lTag + ")";
		return lTag;
    }


}
