/*
 * Supplies the page thumbnails for the layer chosen in the files table. createCache builds one row
 * per page, holding the page id and an IFP_ThumbPage, in the order of
 * JM_ClientMaster.sPageByIndex, and sets a description counting the assigned pages. When a
 * thumbnail arrives for one of these pages, thumbnailArrived finds its row and refreshes that
 * thumb. Both methods read the job model, and thumbnailArrived holds its read lock while doing so.
 */
package com.dorviza.print.fasttrack.client.plugins.pageview;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_ClientMaster;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_Table;
import com.dorviza.print.fasttrack.client.plugins.baseview.BV_TableAdapter;
import com.dorviza.print.fasttrack.server.entity.IncomingFileValueObject;
import com.dorviza.print.fasttrack.server.entity.LayerValueObject;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageValueObject;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.interfaces.Thumbnail;

import java.util.Collection;
import java.util.Vector;

import javax.swing.JLabel;

public class IFP_ThumbsAdapterPages extends BV_TableAdapter
{

	public IFP_ThumbsAdapterPages(BV_Table aTable, JLabel aPreviewLabel)
	{
		super(aTable, aPreviewLabel, true);
		iFilterType = new String[] {"Page"};
	}
	
	public LayerValueObject getParentLayer()
	{
		// A file counts as a layer only when it has exactly one layer; with zero or several layers
		// it yields null, so no pages are listed. Any other parent is cast to a layer, and a null
		// parent stays null.
		ValueObject lParent = this.getParentValueObj(IFP_TableFiles.class);
		if (lParent instanceof IncomingFileValueObject)
		{
			IncomingFileValueObject aFile = (IncomingFileValueObject)lParent;
			if (aFile.getTheLayer().size() == 1)
			{
				return (LayerValueObject)aFile.getTheLayer().iterator().next();
			}
			else
				return null;
		}
		else
			return (LayerValueObject)lParent;
	}
	
	public void thumbnailArrived(Thumbnail aThumbnail)
	{

		super.thumbnailArrived(aThumbnail);

		JM_Client lJobModel = getJobModel();
		if (lJobModel == null) 
		{
			JM_Log.debug("JobModel is not set for this = " + this);
			return;
		}

		try
		{
			lJobModel.lockRead();
			
			String lID = aThumbnail.getElementId();
			// The element type is looked up from the id first, because getElement needs it to
			// resolve the element.
			Object lMO = lJobModel.getElement(lID, lJobModel.getElementType(lID));
			if (lMO instanceof Page)
			{
				Page lPage = (Page)lMO;
				JM_Log.debug("thumbnail arrived for Page " + lPage.getId());
				// getIndexByPrimaryKey returns -1 when the page has no row, and the thumb is then
				// left alone.
				int lIndex = getIndexByPrimaryKey(lPage);
				// the view could have been changed to the file view when this update arrives
				if (lIndex != -1)
					((IFP_ThumbPage)getThumbAt(lIndex)).updateThumb();
			}

		}
		catch (Exception e)
		{
			// Lookup or refresh errors are only logged, and the finally block still releases the
			// read lock.
			JM_Log.error(e.getMessage(), e);
		}
		finally
		{
			lJobModel.unlockRead();				
		}
	}	
	
	protected Vector<Object[]> createCache(JM_Client aJobModel)
	{
		Vector<Object[]> lToReturn = new Vector<Object[]>();
		
		IFP_ThumbPage lThumb;
		LayerValueObject lLVO = getParentLayer();
		
		if (lLVO != null)
		{
			int addedPages = 0;
			
			// Rows follow the sorted page order, so a row's index matches its page's place in that
			// order.
			Collection<PageValueObject> lPages = lLVO.getThePage_().sort(JM_ClientMaster.sPageByIndex);
	        for(PageValueObject aPage : lPages)
	        {
	        	lThumb = new IFP_ThumbPage(aPage, (JM_Client)aPage.getModel());
	        	JM_Log.debug("cache: created IFP_Thumb2Page " + lThumb);
	        	lToReturn.add(new Object[]{aPage.getId(), lThumb});
	        	
	        	// A page counts as assigned when it has at least one page assignment, however many
	        	// it has.
	        	if (aPage.getThePageAssignment().size() > 0) {
	        	    addedPages++;
	        	}
	        }
	        
	        // With 8 pages of which 3 are assigned, the localized text receives 3 and 8 as its
	        // arguments.
	        setDescription(Loc.translate("PageView.IncomingView.Details.AssignedPages", addedPages, lPages.size()));
        } else {
        	// Without a single layer the cache is empty and the description is cleared.
        	setDescription("");
        }
		
		return lToReturn;
	}	
}
