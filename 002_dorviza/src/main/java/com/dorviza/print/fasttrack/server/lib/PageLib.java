package com.dorviza.print.fasttrack.server.lib;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.IncomingFile;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.Layer;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jboss.logging.Logger;

/**
 * Implements the End user pages lib functions.
 *
 */
public class PageLib {

	protected static Logger logger = Logger.getLogger(PageLib.class.getName());
		
	/**
	 * Return a Hashtable containing by Incoming file id (String)
	 * an embedded hashtable with all incoming files, layers and pages info.
	 * @param fastTrackContext
	 * @return Hashtable containing by incomingFileId as String 
	 *   a Hashtable with "Global.IncomingFile2Layers" as String
	 *   containing by layerId (String) a Hashtable with "Global.Layer2Pages" as String
	 *   containing by PageId (String)  infos of the page.
	 */
	static public Hashtable getAllPagesInfo(FastTrackContext fastTrackContext) {
		// Holds one entry per incoming file of the context, keyed by its id. A context with no
		// incoming files gives an empty table.
		Hashtable result=new Hashtable();
		//Get the incoming Files that belong to this context:
		Collection files=fastTrackContext.getIncomingFileElementsEx();
		Iterator iter=files.iterator();
		while (iter.hasNext()) {
			IncomingFile file=(IncomingFile) iter.next();
			Hashtable info=getAllPagesInfo(fastTrackContext,file);
			result.put(file.getId(),info);			
		}//End iter.hasNext()
		return result;
	}//getAllPagesInfo

	/**
	 * Return a Hashtable with for a given incomingFile all incomingFile, layers and pages info
	 * @param fastTrackContext
	 * @param incomingFile
	 * @return Hashtable containing the incomingFile info and
	 *   a Hashtable with "Global.IncomingFile2Layers" as String
	 *   containing by layerId (String) a Hashtable with "Global.Layer2Pages" as String
	 *   containing by PageId (String) a Hashtable of infos of the page.
	 */
	static public Hashtable getAllPagesInfo(FastTrackContext fastTrackContext,IncomingFile incomingFile){
		// The incoming file's own fields sit at the top level, next to the nested layer table.
		// That table is put in first and filled afterwards, so every layer added below is still
		// visible to the caller.
		Hashtable infoIncomingFile=getIncomingFileInfo(fastTrackContext,incomingFile);
		Hashtable info=new Hashtable();
		infoIncomingFile.put("Global.IncomingFile2Layers",info);
		//Get the layer that belong to this incomingFile and put in info
		Iterator iterLayer=incomingFile.getTheLayer().iterator();
		while (iterLayer.hasNext()) {
			Layer layer=(Layer) iterLayer.next(); 
			// This is false because the incoming file info is already at the top of this
			// structure. Layers therefore carry only their own fields.
			Hashtable infoLayer=getLayerInfo(fastTrackContext, layer,false);
			info.put(layer.getId(), infoLayer);
			//Get the pages that belong to this layer and put in infoLayer
			Hashtable infoPage=new Hashtable();
			infoLayer.put("Global.Layer2Pages",infoPage);
			Iterator iterPage=layer.getThePage().iterator();
			while (iterPage.hasNext()) {
				Page page=(Page) iterPage.next();
				// Each page gets its normalized file and ink info, but not its layer, since the
				// layer is already its parent here.
				Hashtable infoP=getPageInfo(fastTrackContext,page,false,true,true);
				infoPage.put(page.getId(), infoP);
			}//End iterPages.hasNext()
		}//End iterLayers.hasNext()		
		return infoIncomingFile;
	}//getAllPagesInfo

	/**
	 * Return a Hashtable for a given fileId 
	 * @param fastTrackContext
	 * @param incomingFileId
	 * @return Hashtable
	 */
	static public Hashtable getIncomingFileInfo(FastTrackContext fastTrackContext,String incomingFileId){
		// Any lookup or gathering failure is logged and turned into a null result.
		try {
			IncomingFile incomingFile=fastTrackContext.getIncomingFileElement(incomingFileId);
			return getIncomingFileInfo(fastTrackContext,incomingFile);
		} catch (Exception e) {
			logger.error("Unable to gather info",e);
		}
		return null;
	}//getIncomingFileInfo

	/**
	 * Return a Hashtable with incomingFile
	 * @param fastTrackContext
	 * @param incomingFile
	 * @return Hashtable
	 */
	static public Hashtable getIncomingFileInfo(FastTrackContext fastTrackContext,IncomingFile incomingFile){
		Hashtable info=new Hashtable();
		info.put("IncomingFile.Id",incomingFile.getId());
		// Hashtable rejects null values, so optional fields are only put when they are set.
		if (incomingFile.getPid()!=null) info.put("IncomingFile.PID",incomingFile.getPid());
		FileProxy proxy=incomingFile.getTheFileProxy();
		if (proxy!=null) {
			// The url and type keys are left out entirely when the file has no proxy.
			if (proxy.getUrl()!=null) FastTrackToolBox.infoPutUrl(info,"IncomingFile.Url",proxy.getUrl());
			if (proxy.getFileType()!=null) info.put("IncomingFile.Type",proxy.getFileType());
		}//End proxy!=null
		return info;
	}//getIncomingFileInfo

	/**
	 * Return a Hashtable with normalizedFile
	 * @param fastTrackContext
	 * @param normalizedFile
	 * @return Hashtable
	 */
	static public Hashtable getNormalizedFileInfo(FastTrackContext fastTrackContext,NormalizedFile normalizedFile){
		Hashtable info=new Hashtable();
		info.put("NormalizedFile.Id",normalizedFile.getId());
		FileProxy proxy=normalizedFile.getTheFileProxy();
		if (proxy!=null) {
			if (proxy.getUrl()!=null) FastTrackToolBox.infoPutUrl(info,"NormalizedFile.Url",proxy.getUrl());
			if (proxy.getFileType()!=null) info.put("NormalizedFile.Type",proxy.getFileType());
		}//End proxy!=null
		return info;
	}//getNormalizedFileInfo

	/**
	 * Return a Hashtable with for a given layerId the incomingFile, layers info
	 * @param fastTrackContext
	 * @param layerId
	 * @param withTheIncomingFile
	 * 			Flag to also gather info.
	 * @return Hashtable
	 */
	static public Hashtable getLayerInfo(FastTrackContext fastTrackContext,String layerId,boolean withTheIncomingFile) {
		return getLayerInfo(fastTrackContext,fastTrackContext.getLayerElementEx(layerId),withTheIncomingFile);		
	}//getLayerInfo

	/**
	 * Return a Hashtable with for a given layer the incomingFile, layers info
	 * @param fastTrackContext
	 * @param layer
	 * @param withTheIncomingFile
	 * 			Flag to also gather info.
	 * @return Hashtable
	 */
	static public Hashtable getLayerInfo(FastTrackContext fastTrackContext,Layer layer,boolean withTheIncomingFile) {
		// Keys carry a "Layer." prefix, so the merged "IncomingFile." keys cannot overwrite them.
		Hashtable info=new Hashtable();
		info.put("Layer.Id",layer.getId());
		info.put("Layer.Name",layer.getName());
		if (layer.getPid()!=null) info.put("Layer.PID",layer.getPid());
		info.put("Layer.Type",new Integer(layer.getType()));
		//Also get the incoming file info if asked for
		if (withTheIncomingFile) {
			if (layer.getTheIncomingFile()!=null) {
				Hashtable infoFile=getIncomingFileInfo(fastTrackContext,layer.getTheIncomingFile());
				info.putAll(infoFile);
			}//layer.getTheIncomingFile()!=null
		}
		return info;
	}//getLayerInfo
	
	/**
	 * Return a Hashtable containing by page Id (String)
	 * an embedded hashtable with all the page infos
	 * @param fastTrackContext
	 * @param pages
	 * 			A collection with Ids (String) of the pages
	 * @param withTheIncomingFile
	 * 			A flag to force also retrieving the layer info.
	 * @return Hashtable containing by page Id (String)
	 */
	static public Hashtable getPageInfo(FastTrackContext fastTrackContext,Collection pages,boolean withTheIncomingFile) {
		// Ids are looked up one by one. A failure on any page discards what was gathered and
		// returns null, never a partial table.
		Hashtable result=new Hashtable();
		try {
			Iterator iter=pages.iterator();
			while (iter.hasNext()) {
				String pageId=(String) iter.next();
				Page page=fastTrackContext.getPageElement(pageId);
				Hashtable info=getPageInfo(fastTrackContext,page,withTheIncomingFile,true,true);
				result.put(pageId, info);
			}//End iter.hasNext()
		} catch (Exception e) {
			logger.error("Unable to gather info",e);
			return null;
		}		
		return result;
	}//getPageInfo
	
	/**
	 * Function which retrieves the massage info about a page with the given RemoteId
	 * @param fastTrackContext
	 * @param pageId
	 * @param withTheIncomingFile
	 * 			A flag to force also retrieving the layer info.
	 * @param withTheNormalizedFile
	 * 			A flag to force also retrieving the normalised file info
	 * @param withTheInks
	 * 			A flag to force also retrieving the ink info
	 * @return Hashtable 
	 */
	static public Hashtable getPageInfo(FastTrackContext fastTrackContext,String pageId,boolean withTheIncomingFile,boolean withTheNormalizedFile,boolean withTheInks) {
		Page page=fastTrackContext.getPageElementEx(pageId);
		return getPageInfo(fastTrackContext,page,withTheIncomingFile,withTheNormalizedFile,withTheInks);
	}//getPageInfo
	
	/**
	 * Function which retrieves the massage info about the given Page 
	 * @param fastTrackContext
	 * @param page
	 * 			Page to return the info for.
	 * @param withTheIncomingFile
	 * 			A flag to force also retrieving the layer info.
	 * @param withTheNormalizedFile
	 * 			A flag to force also retrieving the normalised file info
	 * @param withTheInks
	 * 			A flag to force also retrieving the ink info
	 * @return Hashtable 
	 */
	static public Hashtable getPageInfo(FastTrackContext fastTrackContext,Page page,boolean withTheIncomingFile,boolean withTheNormalizedFile,boolean withTheInks) {
		// The result is flat: layer, incoming file and normalized file fields are merged in, each
		// under its own prefix.
		Hashtable info=new Hashtable();
		info.put("Page.Id",page.getId());
		if (page.getPid()!=null) info.put("Page.PID",page.getPid());
		info.put("Page.IncomingPageIndex",new Integer(page.getIncomingPageIndex()));
		info.put("Page.NormalizedPageIndex",new Integer(page.getNormalizedPageIndex()));
		MultipleStatus status = CommonLib.getCachedStatus(fastTrackContext,page);
		// With no cached status, a MultipleStatus built from 100 is stored, so "Page.Status" is
		// always present.
		if (null==status) {
			info.put("Page.Status",new MultipleStatus(FastTrackConstants.STATUS_WAITING_FOR_RETRIEVAL));
		} else {
			info.put("Page.Status",status);
		}
		info.put("Page.NrAssignments",new Integer(page.getThePageAssignment().size()));
		info.put("Page.IncomingPageName",page.getIncomingPageName());
		if (page.getNormalizedPageName()!=null) info.put("Page.NormalizedPageName",page.getNormalizedPageName());
		info.put("Page.VSize",new Double(page.getVSize()));
		info.put("Page.HSize",new Double(page.getHSize()));
		info.put("Page.TopMargin",new Double(page.getTopMargin()));
		info.put("Page.BottomMargin",new Double(page.getBottomMargin()));
		info.put("Page.LeftMargin",new Double(page.getLeftMargin()));
		info.put("Page.RightMargin",new Double(page.getRightMargin()));
		//Also get the layer info if asked for
		if (withTheIncomingFile) {
			if (page.getTheLayer()!=null) {
				// withTheIncomingFile is true here, so the layer's incoming file is merged in as
				// well.
				Hashtable infoFile=getLayerInfo(fastTrackContext,page.getTheLayer(),withTheIncomingFile);
				info.putAll(infoFile);
			}//page.getTheLayer()!=null
		}
		if (withTheNormalizedFile) {
			if (page.getTheNormalizedFile()!=null) {
				Hashtable infoFile=getNormalizedFileInfo(fastTrackContext,page.getTheNormalizedFile());
				info.putAll(infoFile);
			}//page.getTheNormalizedFile()!=null
		}	
		
		//Also get the inks that belong to this page if asked for
		if (withTheInks) {
			Vector infoInks=new Vector();
			Collection inks=page.getTheInk();
			// A page without inks of its own falls back to the inks of its normalized file. With
			// neither, "Page.Inks" is an empty vector.
			if (inks.isEmpty()) {
				NormalizedFile normalizedFile=page.getTheNormalizedFile();
				if (normalizedFile!=null) {
					inks=normalizedFile.getTheInk();
				}
			}
			Iterator iterInks=inks.iterator();
			while (iterInks.hasNext()) {
				Ink ink=(Ink) iterInks.next();
				infoInks.addElement(new UnifiedInk(ink));				
			}//End iterInks.hasNext()
			info.put("Page.Inks",infoInks);
		}		
		return info;
	}//getPageInfo

	/**
	 * Function which converts a list of page numbers (ex. "1,3,4,2,5,9,8" ) -or- <b>0,4,18,17,12</b>
	 * to page ranges (ex "1-5,8-9")
	 * @param pageNumbers
	 * 			A vector with page numbers (String)
	 * @return A vector with page ranges (vector with min and max number Integer)
	 */
	static public Vector pageNumbers2pageRange(FastTrackContext fastTrackContext,Vector pageNumbers) {
		// This sorts the caller's vector in place. Numeric strings compare as numbers, so "10"
		// comes after "9".
		Collections.sort(pageNumbers,new Comparator(){
		    public int compare(Object o1, Object o2) {
		        // sort them ascending
		        try {
		            return Integer.parseInt(o1.toString()) - Integer.parseInt(o2.toString());
		        } catch (NumberFormatException nfe) {
		            // can't sort as integer, will sort as string
		            return o1.toString().compareTo(o2.toString());		        }
		    }
		});//End Collections.sort
		
		Vector result=new Vector();
		// -1 marks "no open range". A non-numeric entry also parses to -1; it closes the open
		// range and is left out of the result.
		int previousNumber=-1;
		int prevRangeNumber=-1;
		Iterator iter=pageNumbers.iterator();
		while (iter.hasNext()) {
			String pageNumber=iter.next().toString();
			int pageNo=-1;
			try {
				pageNo=Integer.parseInt(pageNumber);
			} catch (NumberFormatException e) {
			}
			if (previousNumber<0) {
				prevRangeNumber=pageNo;				
				previousNumber=pageNo;
			} else if (previousNumber+1==pageNo) {
				previousNumber=pageNo;
			} else {
				if (previousNumber>=0) {
					Vector range=new Vector();
					range.addElement(new BG_TUInt32(prevRangeNumber));
					range.addElement(new BG_TUInt32(previousNumber));
					result.addElement(range);
				}
				previousNumber=pageNo;
				prevRangeNumber=pageNo;
			}
		}//End iter.hasNext()
		// This closes the last open range. Example: 1,3,4,2,5,9,8 gives [1,5] and [8,9]. An empty
		// input gives an empty vector.
		if (previousNumber>=0) {
			Vector range=new Vector();
			range.addElement(new BG_TUInt32(prevRangeNumber));
			range.addElement(new BG_TUInt32(previousNumber));
			result.addElement(range);
		}	
		return result;
	}//pageNumbers2pageRange
	
	/**
	 * Function which converts a list of page numbers (ex. "1,3,4,2,5,9,8" ) -or- <b>0,4,18,17,12</b>
	 * to a pagelist (ex "1-5,8-9")
	 * @param fastTrackContext
	 * @param pageNumbers
	 * 			A vector with page numbers (String)
	 * @return A pagelist (ex "1-5,8-9")
	 */
	static public String pageNumbers2pagelist(FastTrackContext fastTrackContext,Vector pageNumbers) {
		// sort them ascending
		Collections.sort(pageNumbers,new Comparator(){
		    public int compare(Object o1, Object o2) {
		        // sort them ascending
		        try {
		            return Integer.parseInt(o1.toString()) - Integer.parseInt(o2.toString());
		        } catch (NumberFormatException nfe) {
		            // can't sort as integer, will sort as string
		            return o1.toString().compareTo(o2.toString());		        }
		    }
		});//End Collections.sort
		
		// This follows the same walk as pageNumbers2pageRange but writes text: a single page
		// appears alone, a run appears as start-end. Example: 1,3,4,2,5,9,8 gives "1-5,8-9", and 7
		// gives "7".
		StringBuffer result=new StringBuffer();
		int previousNumber=-1;
		int prevRangeNumber=-1;
		Iterator iter=pageNumbers.iterator();
		while (iter.hasNext()) {
			// Entries must be Strings here, unlike pageNumbers2pageRange, which calls toString.
			String pageNumber=(String)iter.next();
			int pageNo=-1;
			try {
				pageNo=Integer.parseInt(pageNumber);
			} catch (NumberFormatException e) {
			}
			if (previousNumber<0) {
				prevRangeNumber=pageNo;				
				previousNumber=pageNo;
			} else if (previousNumber+1==pageNo) {
				previousNumber=pageNo;
			} else {
				if (previousNumber>=0) {
					result.append(prevRangeNumber).append(prevRangeNumber<previousNumber?"-"+previousNumber:"").append(",");
				}
				previousNumber=pageNo;
				prevRangeNumber=pageNo;
			}
			
			// Non-numeric entries are copied verbatim at their sorted position.
			if (pageNo<0) {
				result.append(pageNumber).append(iter.hasNext()?",":"");
			}
		}//End iter.hasNext()
		if (previousNumber>=0) {
			// A separator is added only if text is already present and does not already end with
			// one.
			result.append(result.length()!=0 && !result.toString().endsWith(",")?",":"").append(prevRangeNumber).append(prevRangeNumber<previousNumber?"-"+previousNumber:"");
		}	
		return result.toString();
	}//pageNumbers2pagelist

	/**
	 * Function converts pagelist (ex "1-5,8-9") to a vector of of page numbers (ex. "1,3,4,2,5,9,8" ) -or- <b>0,4,18,17,12</b>
	 * @param context 
	 * @param pageList
	 * 		A pagelist (ex "1-5,8-9")
	 * @return A vector with page numbers (String)
	 */
	static public Vector pagelist2pageNumbers(FastTrackContext context,String pageList) {
		Vector result = new Vector();
		// A null or empty list yields an empty vector.
		if (pageList==null || pageList.length()==0) return result;
		
		// StringTokenizer skips empty tokens, so ",," adds nothing.
		StringTokenizer stk=new StringTokenizer(pageList,",");
		while (stk.hasMoreTokens() ) {
			String pageListEntry=stk.nextToken();
			// Only a dash after the first character marks a range, so "-3" is kept as it is.
			// Example: "1-3,7" gives "1","2","3","7", while "5-3" adds nothing.
			if (pageListEntry.indexOf('-')>0) {
				try {
					int pageStart=Integer.parseInt(pageListEntry.substring(0,pageListEntry.indexOf('-')));
					int pageEnd=Integer.parseInt(pageListEntry.substring(pageListEntry.indexOf('-')+1));
					for (int pageNo=pageStart;pageNo<=pageEnd;++pageNo) {
						result.addElement(String.valueOf(pageNo));
					}						
				} catch (NumberFormatException e) {
					// A range that does not parse, such as one containing spaces, is kept as a
					// single verbatim entry.
					result.addElement(pageListEntry);
				}
			} else {
				result.addElement(pageListEntry);
			}
		}
		return result;
	}

	/**
	 * Function which converts page ranges (ex "1-5,8-9") to a list of numbers (ex "1,2,3,4,5,8,9")
	 * @param pageRanges
	 * 			A vector with page ranges (Vector with minimum and maximum page Integer's)
	 * @return A vector of page numbers (String)
	 */
	static public Vector pageRange2pageNumbers(FastTrackContext fastTrackContext,Vector pageRanges) {
		Vector result=new Vector();
		Enumeration enu=pageRanges.elements();
		while (enu.hasMoreElements()) {
			Vector pageRange=(Vector) enu.nextElement();
			// Each range is a two-element vector whose entries are cast to Number. Example: [8,9]
			// gives "8","9". A min above max adds nothing.
			int min=((Number)pageRange.elementAt(0)).intValue();			
			int max=((Number)pageRange.elementAt(1)).intValue();
			for (int i=min;i<=max;i++) {
				result.addElement(String.valueOf(i));
			}//End i
		}//End enu.hasMoreElements()
		return result;
	}//pageRange2pageNumbers

	/**
	 * Function which converts page ranges to a pagelist (ex "1-5,8-9")
	 * @param fastTrackContext
	 * @param pageRanges
	 * 			A vector with page ranges (Vector with minimum and maximum page Integer's)
	 * @return A pagelist (ex "1-5,8-9")
	 */
	static public String pageRange2pagelist(FastTrackContext fastTrackContext,Vector pageRanges) {
		StringBuffer result=new StringBuffer();
		Enumeration enu=pageRanges.elements();
		while (enu.hasMoreElements()) {
			Vector pageRange=(Vector) enu.nextElement();
			int start=((Number)pageRange.elementAt(0)).intValue();			
			int end=((Number)pageRange.elementAt(1)).intValue();
			// A one-page range is written as its single number: [8,8] gives "8", while [1,5] gives
			// "1-5".
			result.append(start).append(start<end?"-"+end:"");
			if (enu.hasMoreElements()) result.append(",");
		}//End enu.hasMoreElements()
		return result.toString();
	}//pageRange2pagelist


	static public Status getProperStatus(FastTrackContext fastTrackContext, Page page){
   		MultipleStatus status;
		// This is built fresh from the page's stored fields, not from the cached status that
		// getPageInfo reports.
		status = new MultipleStatus(page.getStatus(),page.getStatusDate(),page.getStatusComment());
		return status;
	}
	
	static public Page getFirstPageForIncomingFile(FastTrackContext fastTrackContext,IncomingFile file)
	{
		// If several layers have type 0, the last one iterated wins. The method returns null when
		// there is none.
		Layer layer = null;
		for (Iterator iter=file.getTheLayer().iterator(); iter.hasNext();) {
			Layer layer1=(Layer) iter.next();
			if (layer1.getType()==FastTrackConstants.LAYER_TYPE_DEFAULT) {
				layer = layer1;
			}
		}
		if (null==layer) return null;
		Page page=null;
		for (Iterator iter=layer.getThePage().iterator(); iter.hasNext();) {
			Page page1=(Page) iter.next();
			// Keeps the page with the lowest incoming page index; on a tie, the first one seen
			// stays. Returns null when the layer has no pages.
			if (null==page)
			{
				page = page1;
			} else if (page.getIncomingPageIndex() > page1.getIncomingPageIndex())
			{
				page = page1;
			}
		}
		return page;
	}
	static public Collection getNormalizedTypes(FastTrackContext context, Layer layer)
	{
		// Collects the distinct file types of the layer's normalized files. Pages without a
		// normalized file or proxy are skipped.
		HashSet set = new HashSet();
		Iterator pageIter = layer.getThePage().iterator();
		while (pageIter.hasNext())
		{
			// A failure on one page is logged, and the remaining pages are still scanned.
			try {
				Page page = (Page)pageIter.next();
				if (null==page) continue;
				if (null==page.getTheNormalizedFile()) continue;
				if (null==page.getTheNormalizedFile().getTheFileProxy()) continue;
				// A proxy with a null file type adds null to the set.
				set.add(page.getTheNormalizedFile().getTheFileProxy().getFileType());
			} catch (Exception ex){
				logger.error("error detecting normalized file type");
				logger.error(ex.getMessage(),ex);
			}
		}
		return set;
	}
}//End PageLib
