/*
 * Flat model of a thumbnail for one sheet side and imposition layer. It holds a width and height
 * and two vectors of FlatThumbnailElement, pages and marks, each of which may carry a
 * ThumbnailFile. Queries find files by id or by page slot and count page files that are empty or
 * ready, using the approval status and the plate-ready mode. updatePageSlotLayer and updateStatus
 * change matching page files in place, so anyone holding those elements sees the change.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.FlatThumbnailElement.ThumbnailFile;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FlatThumbnail implements Serializable {

    /**
     * Held by reference: setMarks and setPages adopt the caller's Vector, and the getters return
     * the live Vector, so changes made outside show up here.
     */
    private Vector<FlatThumbnailElement> iMarks = new Vector<FlatThumbnailElement>();
    private Vector<FlatThumbnailElement> iPages = new Vector<FlatThumbnailElement>();
    private double iWidth;
    private double iHeight;
    private String iSheetSideId = null;
    private String iImpositionLayerId = null;
    /**
     * Passed to Status.isReady by getNrReadyPages; stays 0 until setPlateReadyMode is called.
     */
    private int iPlateReadyMode = 0;

    public FlatThumbnail(String aSheetSideId, String aImpositionLayerId, double aWidth, double aHeight) {
        iWidth = aWidth;
        iHeight = aHeight;
        iSheetSideId = aSheetSideId;
        iImpositionLayerId = aImpositionLayerId;
    }

    public String getSheetSideId() {
        return iSheetSideId;
    }

    public String getImpositionLayerId(){
        return iImpositionLayerId;
    }

    public double getWidth() {
        return iWidth;
    }

    public double getHeight() {
        return iHeight;
    }

    /**
     * Scales the stored width by the given factor; e.g. width 8.5 at 72 gives 612.
     */
    public double getWidth(float aResolution) {
        return aResolution * iWidth;
    }

    public double getHeight(float aResolution) {
        return aResolution * iHeight;
    }

    public void setPlateReadyMode(int aPlateReadyMode){
    	iPlateReadyMode = aPlateReadyMode;
    }

    public void addPage(FlatThumbnailElement aElement) {
        iPages.addElement(aElement);
    }

    public void addMark(FlatThumbnailElement aElement) {
        iMarks.addElement(aElement);
    }

    public void setMarks(Vector<FlatThumbnailElement> aMarks) {
        iMarks = aMarks;
    }

    public void setPages(Vector<FlatThumbnailElement> aPages) {
        iPages = aPages;
    }

    public Vector<FlatThumbnailElement> getPages() {
        return iPages;
    }

    public int countPages(){
        return iPages.size();
    }

    /**
     * Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to
     * countPages() - 1.
     */
    public FlatThumbnailElement getPage(int aIdx) {
        return iPages.elementAt(aIdx);
    }

    /**
     * Matches on the file's getId, not its page slot id. Pages are searched before marks, so page
     * files come first in the result. Elements without a file are skipped, and aPageSlotId must
     * not be null.
     */
    public Vector<ThumbnailFile> getFiles(String aPageSlotId){
        Vector<ThumbnailFile> result = new Vector<ThumbnailFile>();
        for(Enumeration thumbnailElementEnum = iPages.elements(); thumbnailElementEnum.hasMoreElements(); ){
            ThumbnailFile thumbnailFile = ((FlatThumbnailElement)thumbnailElementEnum.nextElement()).getFile();
            if(thumbnailFile != null && aPageSlotId.equals(thumbnailFile.getId())){
                result.add(thumbnailFile);
            }
        }
        for(Enumeration thumbnailElementEnum = iMarks.elements(); thumbnailElementEnum.hasMoreElements(); ){
            ThumbnailFile thumbnailFile = ((FlatThumbnailElement)thumbnailElementEnum.nextElement()).getFile();
            if(thumbnailFile != null && aPageSlotId.equals(thumbnailFile.getId())){
                result.add(thumbnailFile);
            }
        }
        return result;
    }
    /**
     * Searches pages only, and a file must match both the imposition layer id and the page slot
     * id.
     */
    public Vector<ThumbnailFile> getFiles(String aImpositionLayerId, String aPageSlotId){
        Vector<ThumbnailFile> result = new Vector<ThumbnailFile>();
        for(Enumeration thumbnailElementEnum = iPages.elements(); thumbnailElementEnum.hasMoreElements(); ){
            ThumbnailFile thumbnailFile = ((FlatThumbnailElement)thumbnailElementEnum.nextElement()).getFile();
            if(thumbnailFile != null && aImpositionLayerId.equals(thumbnailFile.getImpositionLayerId()) && aPageSlotId.equals(thumbnailFile.getPageSlotId())){
                result.add(thumbnailFile);
            }
        }
        return result;
    }

    public Vector<FlatThumbnailElement> getMarks() {
        return iMarks;
    }

    public int countMarks() {
        return iMarks.size();
    }

    public FlatThumbnailElement getMark(int aIdx) {
        return iMarks.elementAt(aIdx);
    }

    public int getNrPages(){
        return iPages.size();
    }

    /**
     * Counts page files whose isEmpty is true; null elements and elements without a file are not
     * counted.
     */
    public int getNrEmptyPages(){
        int theResult = 0;
        for(Enumeration e = iPages.elements(); e.hasMoreElements();){
            FlatThumbnailElement curElem = (FlatThumbnailElement)e.nextElement();
            if(curElem != null && curElem.getFile() != null && curElem.getFile().isEmpty()){
                theResult ++;
            }
        }
        return theResult;
    }

    /**
     * A page counts as ready when its file has a status, and the approval-type status taken from
     * it, checked with iPlateReadyMode, passes Status.isReady. Pages with no file or no status are
     * never counted.
     */
    public int getNrReadyPages(){
        int theResult = 0;
        for(Enumeration e = iPages.elements(); e.hasMoreElements();){
            FlatThumbnailElement curElem = (FlatThumbnailElement)e.nextElement();
            if(curElem != null && curElem.getFile() != null){
            	FlatThumbnailElement.ThumbnailFile thumbnailFile = curElem.getFile();
            	Status status = thumbnailFile.getStatus();
            	if(status != null){
            		status = status.getStatus(Status.TYPE_APPROVAL);
                    if(Status.isReady(status.getStatus(), iPlateReadyMode)){
	                    theResult ++;
	                }
            	}
            }
        }
        return theResult;
    }

    public Vector updatePageSlotLayer(Hashtable aPageSlotLayer){
       // Matched files get setThumbnail(null), which clears any thumbnail set earlier.
       return updatePageSlotLayer(aPageSlotLayer, null);
    }

    /**
     * Applies one page-slot-layer record. It returns null unless ImpositionLayer.Id equals this
     * thumbnail's layer and PageSlot.Id, PageSlotLayer.AssignmentIndex and PageAssignment.NrSlots
     * are all present. Otherwise it returns the page files it updated, possibly an empty Vector.
     */
    public Vector updatePageSlotLayer(Hashtable aPageSlotLayer, Thumbnail aThumbnail){
    	String theImpositionLayerId = (String)aPageSlotLayer.get("ImpositionLayer.Id");
    	if(theImpositionLayerId != null && theImpositionLayerId.equals(iImpositionLayerId)){
            String thePageSlotId = (String)aPageSlotLayer.get("PageSlot.Id");
            if(thePageSlotId != null){
                Integer pageAssignmentIndex = (Integer)aPageSlotLayer.get("PageSlotLayer.AssignmentIndex");
                Integer pageAssignmentNrSlots = (Integer)aPageSlotLayer.get("PageAssignment.NrSlots");
            	if(pageAssignmentIndex != null && pageAssignmentNrSlots != null){
            		// update
                    String thePageId = (String)aPageSlotLayer.get("PageAssignment.Page.Id");
                    BG_TURL theNormalizedFileUrl = null;
                    Integer theNormalizedFilePageIndex = null;
                    Boolean theIsBlank = null;
                    // With no page id the slot is marked empty or not, and a missing IsBlank
                    // counts as not empty. With a page id, the normalized file URL and page index
                    // are read, and a missing index becomes 0.
                    if(thePageId == null){
                        theIsBlank = (Boolean)aPageSlotLayer.get("PageAssignment.IsBlank");
                    }else{
                        theNormalizedFileUrl = (BG_TURL)aPageSlotLayer.get("PageAssignment.NormalizedFileUrl");
                        theNormalizedFilePageIndex = (Integer)aPageSlotLayer.get("PageAssignment.NormalizedFilePageIndex");
                    }
                    Status theStatus = (Status)aPageSlotLayer.get("PageSlotLayer.Status");
                    Vector result = new Vector(iPages.size());
                    for(Enumeration e = iPages.elements(); e.hasMoreElements();){
                        ThumbnailFile curElem = ((FlatThumbnailElement)e.nextElement()).getFile();
                        if(curElem != null && thePageSlotId.equals(curElem.getPageSlotId())){
                            if(thePageId == null){
                                curElem.setEmpty(theIsBlank == null ? false : theIsBlank.booleanValue());
                            }else{
                                curElem.setPage(
                                thePageId,
                                theNormalizedFileUrl,
                                theNormalizedFilePageIndex == null ? 0 : theNormalizedFilePageIndex.intValue(),
                                pageAssignmentIndex,
                                pageAssignmentNrSlots
                                );
                            }
                            // A missing status, or one equal to STATUS_WAITING_FOR_RETRIEVAL,
                            // leaves the file's current status as it is.
                            if(theStatus != null && theStatus.getStatus() != FastTrackConstants.STATUS_WAITING_FOR_RETRIEVAL){
                                curElem.setStatus(theStatus);
                            }
                            // Set on every match, even when aThumbnail is null.
                            curElem.setThumbnail(aThumbnail);
                            result.addElement(curElem);
                        }
                    }
                    return result;
            	}
            }
        }
        return null;
    }


    /**
     * Sets aStatus on every page file in the given slot when the layer matches this thumbnail's;
     * marks are not touched. Returns true if at least one file was changed, and false for null
     * ids, another layer or no match.
     */
    public boolean updateStatus(String aImpositionLayerId, String aPageSlotId, Status aStatus){
        if(aPageSlotId != null && aImpositionLayerId != null && aImpositionLayerId.equals(iImpositionLayerId)){
            boolean result = false;
            for(Enumeration e = iPages.elements(); e.hasMoreElements();){
                ThumbnailFile curElem = ((FlatThumbnailElement)e.nextElement()).getFile();
                if(curElem != null && aPageSlotId.equals(curElem.getPageSlotId())){
                    curElem.setStatus(aStatus);
                    result = true;
                }
            }
            return result;
        }
        return false;

    }

}
