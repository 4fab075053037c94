/*
 * Holds the data for placing one thumbnail: the page file it shows, a six-number transformation
 * matrix, a clip box, a trim size and a clip path recorded as a sequence of drawing operations.
 * Setters store raw numbers in arrays, and getters that take a scale factor turn them into
 * java.awt.geom objects for rendering. ThumbnailFile carries the page identity, its assigned,
 * blank or empty state, its spread position and a status; the outer getId, getUrl, getPageIndex
 * and getStatus delegate to it and return defaults when no file is set. Clip path entries are kept
 * in the order addClipPath receives them, and getClipPath replays them in that order.
 */
package com.dorviza.print.fasttrack.server.interfaces;

import com.barco.bg.core.server.bgtypes.BG_TURL;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import org.jboss.logging.Logger;

/**
 * Both nested classes are inner (non-static) classes, so each ThumbnailFile or ClipPathElement
 * keeps a reference to its enclosing element, and serializing one also serializes that element.
 */
public class FlatThumbnailElement implements java.io.Serializable{
  protected static final Logger logger = Logger.getLogger(FlatThumbnailElement.class.getName());

  private ThumbnailFile			  iFile 			= null;
  private double[]				    iTrimSize	= null;
  /**
   * Order is scaleX, shearX, shearY, scaleY, transX, transY, which getCTM passes unchanged to the
   * six-argument AffineTransform constructor.
   */
  private double[]				    iCTM 				= null;
  /**
   * Stored as minX, minY, maxX, maxY; a box of four zeros counts as no clip box.
   */
  private double[]				    iClipBox 			= null;
  /**
   * Holds ClipPathElement entries; stays null until the first addClipPath call.
   */
  private Vector					    iClipPath			= null;
  
  /**
   * One path operation code with up to three coordinate pairs; only as many pairs are read as the
   * operation needs.
   */
  public class ClipPathElement implements java.io.Serializable{
  private String	iOperation;
  private double[]	iCoords;
  
    public ClipPathElement(){
    }

    public ClipPathElement( String pOperation, double pCoords[]){
      iOperation	= pOperation;
      iCoords		= pCoords;
    }
    
    public void setOperation(String pOperation){
      iOperation=pOperation;
    }
    
    public void setCoords(double pCoords[]){
      iCoords=pCoords;
    }
    
    public String getOperation(){
      return iOperation;
    }
    
    public double[] getCoords(){
      return iCoords;
    }
    
    /**
     * Each coordinate getter multiplies by the scale and narrows to float for GeneralPath, e.g.
     * coordinate 100 at scale 0.5 gives 50.0f; all six indices exist when the entry was built by
     * addClipPath.
     */
    public float getX1(double pScale){
      return (float)(pScale*iCoords[0]);
    }
    
    public float getY1(double pScale){
       return (float)(pScale*iCoords[1]);
    }

    public float getX2(double pScale){
      return (float)(pScale*iCoords[2]);
    }

    public float getY2(double pScale){
      return (float)(pScale*iCoords[3]);
    }

    public float getX3(double pScale){
      return (float)(pScale*iCoords[4]);
    }
    
     public float getY3(double pScale){
      return (float)(pScale*iCoords[5]);
    }
  
  }
  
  /**
   * When iAssigned is false, iPageIndex doubles as a flag: 1 means blank and 0 means empty.
   */
  public class ThumbnailFile implements java.io.Serializable{
  	private String  		iId 			= null;
  	private BG_TURL			iFile			= null;
  	private int				iPageIndex		= 0;
    
    private String      iLayerId        = null;
    private String      iPageSlotId       = null;
    private boolean         iAssigned       = true;
    
    private Thumbnail		iThumbnail		= null;
    
    private int				iSpreadSize		= 1;
    private int 			iSpreadIndex	= 0;
    
    /**
     * Every new ThumbnailFile starts in the waiting-for-retrieval status until setStatus replaces
     * it.
     */
    private Status			iStatus			= new MultipleStatus(FastTrackConstants.STATUS_WAITING_FOR_RETRIEVAL);
    
    public ThumbnailFile(){
    }
    
    public ThumbnailFile(String pId, BG_TURL pFile, int pPageIndex){
      iId                 = pId;
      iFile               = pFile;
      iPageIndex          = pPageIndex;
    }
    
    /**
     * Passing pEmpty true stores page index 1, which isBlank reports as blank; false stores 0,
     * which isEmpty reports as empty.
     */
    public ThumbnailFile(String pId, boolean pEmpty){
      iId                 = pId;
      iFile               = null;
      iAssigned             = false;
      iPageIndex            = pEmpty ? 1 : 0;
    }  
  
     public ThumbnailFile(String pId, BG_TURL pFile, int pPageIndex, String pLayerId, String pPageSlotId){
      iId                 = pId;
      iFile               = pFile;
      iPageIndex          = pPageIndex;
      iLayerId            = pLayerId;
      iPageSlotId           = pPageSlotId;
    }
    
    public ThumbnailFile(String pId, boolean pEmpty, String pLayerId, String pPageSlotId){
      iId                 = pId;
      iFile               = null;
      iAssigned             = false;
      iPageIndex            = pEmpty ? 1 : 0;
      iLayerId              = pLayerId;
      iPageSlotId           = pPageSlotId;
    }
    public void setPageSlotLayerId(String pLayerId, String pPageSlotId){
      iLayerId            = pLayerId;
      iPageSlotId           = pPageSlotId;
    }
    
    /**
     * A null id marks the file unassigned and a non-null id marks it assigned; the page index is
     * left unchanged, so it may then be read as the blank or empty flag.
     */
    public void setId(String pId){
      iId=pId;
      iAssigned           = (iId == null ? false : true);
    }
    
    public void setFile(BG_TURL pFile){
      iFile=pFile;
    }
    
    public void setPageIndex(int pPageIndex){
      iPageIndex=pPageIndex;
    }
    
    public String getId(){
      return iId;
    }
    
    public BG_TURL getUrl(){
      return iFile;
    }
    
    public int getPageIndex(){
      return iPageIndex;
    }
    
    public boolean hasFile(){
      return (iFile != null);
    }
    
    public boolean isAssigned(){
      return iAssigned;
    }
    
    /**
     * Both isBlank and isEmpty return false for any assigned file, whatever its page index.
     */
    public boolean isBlank(){
      return (!iAssigned && (iPageIndex == 1));
    }
    
    public boolean isEmpty(){
      return (!iAssigned && (iPageIndex == 0));
    }
    
    public String getImpositionLayerId(){
      return iLayerId;
    }
    
    public String getPageSlotId(){
      return iPageSlotId;
    }
    
    public void setThumbnail(Thumbnail pThumbnail){
      iThumbnail=pThumbnail;
    }
    
    public Thumbnail getThumbnail(){
      return iThumbnail;
    }
    
    public int getSpreadSize(){
      return iSpreadSize;
    }
    
    public int getSpreadIndex(){
      return iSpreadIndex;
    }
    
    public void setSpread(int pSpreadIndex, int pSpreadSize){
      iSpreadIndex = pSpreadIndex;
      iSpreadSize = pSpreadSize;
    }
    
    /**
     * Resets to a single page at spread index 0 and clears the id and file; pBlank true makes
     * isBlank true, while status, layer id and page slot id are kept.
     */
    public void setEmpty(boolean pBlank){
      iId                 = null;
      iSpreadIndex        = 0;
      iSpreadSize         = 1;
      iAssigned           = false;
      iFile               = null;
      iPageIndex          = pBlank ? 1 : 0;
    }
    
    /**
     * Marks the file assigned even if pId is null, unlike setId.
     */
    public void setPage(String pId, BG_TURL pFile, int pPageIndex, int pSpreadIndex, int pSpreadSize){
       iId                 = pId;
       iSpreadIndex        = pSpreadIndex;
       iSpreadSize         = pSpreadSize;
       iAssigned           = true;
       iFile               = pFile;
       iPageIndex          = pPageIndex;
    }
    
    public void setStatus(Status pStatus){
      iStatus=pStatus;
    }
    
    public Status getStatus(){
      return iStatus;
    }
  }
  
  public FlatThumbnailElement(){
  }
  
  /**
   * Each overload that builds a new ThumbnailFile replaces the previous one, so status, thumbnail
   * and spread start again from their defaults.
   */
  public void setFile(String pId, BG_TURL pFile, int pPageIndex){
 	 iFile 				= new ThumbnailFile(pId, pFile, pPageIndex);
  }
  
  public ThumbnailFile setFile(String pId, boolean pEmpty){
 	 iFile 				= new ThumbnailFile(pId, pEmpty);
     return iFile;
  }
  
  public ThumbnailFile setFile(String pId, BG_TURL pFile, int pPageIndex, String pLayerId, String pPageSlotId){
 	 iFile 				= new ThumbnailFile(pId, pFile, pPageIndex, pLayerId, pPageSlotId);
     return iFile;
  }
  
  public ThumbnailFile setFile(String pId, boolean pEmpty, String pLayerId, String pPageSlotId){
 	 iFile 				= new ThumbnailFile(pId, pEmpty, pLayerId, pPageSlotId);
     return iFile;
  }
  
  /**
   * Stores the given instance itself, so later changes through either reference are seen by both.
   */
  public ThumbnailFile setFile(ThumbnailFile pFile){
    iFile     = pFile;
    return iFile;
  }
  
  public void setCTM(double pScaleX, double pShearX, double pShearY, double pScaleY, double pTransX, double pTransY){
	 iCTM 				= new double[]{pScaleX, pShearX, pShearY, pScaleY, pTransX, pTransY};
  }

  public void setClipBox(double pMinX, double pMinY, double pMaxX, double pMaxY){
	 iClipBox 			= new double[]{pMinX, pMinY, pMaxX, pMaxY};
  }
  
  public void setTrimSize(double pHTrimSize, double pVTrimSize){
  	iTrimSize = new double[]{pHTrimSize, pVTrimSize};
  }
  
  /**
   * Six coordinates are always stored, even for operations that use fewer; the list is created on
   * the first call.
   */
  public void addClipPath(String pOperation, double pX1, double pY1, double pX2, double pY2, double pX3, double pY3){
  	double lCoords[] = new double[]{pX1, pY1, pX2, pY2, pX3, pY3};

    if (iClipPath == null){
	 	iClipPath = new Vector();
    }    
    iClipPath.addElement(new ClipPathElement(pOperation, lCoords));
  }
  
  public ThumbnailFile getFile(){
     return iFile;
   }
   
  public Status getStatus(){
     return (iFile == null ? null : iFile.getStatus());
  }
   
  public BG_TURL getUrl(){
 	return (iFile == null ? null : iFile.getUrl());
  }
  
  public int getPageIndex(){
 	// Returns 0 when no file is set, which is the same value an assigned file at page index 0
 	// reports.
 	return (iFile == null ? 0 : iFile.getPageIndex());
  }
   
  public String getId(){
 	return (iFile == null ? null : iFile.getId());
  }

  public boolean hasClipBox(){
  	if (iClipBox == null){
		return false;  	
  	}
	if (iClipBox[0] == 0 && iClipBox[1] == 0 && iClipBox[2] == 0&& iClipBox[3] == 0){
		return false;
  	}
  	
  	return true;
  }
  
  public boolean hasClipPath(){
  	return (iClipPath == null || iClipPath.isEmpty() ? false : true);
  }

  public boolean hasCTM(){
  	return (iCTM == null ? false : true);
  }

  public boolean hasTrimSize(){
  	return (iTrimSize == null ? false : true);
  }

  /**
   * Returns 0 when no trim size was set; e.g. a stored width of 595 at scale 0.2 gives 119.
   */
  public double getHTrim(double pScale){
  	return (pScale * (iTrimSize == null ? 0.0 : iTrimSize[0]));
  }

  public double getVTrim(double pScale){
  	return (pScale * (iTrimSize == null ? 0.0 : iTrimSize[1]));
  }
  
  public AffineTransform getCTM(double pScale){
  	if (iCTM == null){
  		return null;
  	}
    // Only the translation is scaled and the other four entries pass through unchanged; e.g.
    // transX 100 at scale 0.5 becomes 50.
    return new AffineTransform(iCTM[0], iCTM[1], iCTM[2], iCTM[3], pScale * iCTM[4], pScale * iCTM[5]);
  }
  
  public Rectangle2D getClipBox(double pScale){
  	if (hasClipBox()){
    	// Converts min/max corners to x, y, width, height: box (10, 20, 110, 70) at scale 2
    	// becomes (20, 40, 200, 100).
    	return new Rectangle2D.Double(pScale * iClipBox[0], pScale * iClipBox[1], pScale * (iClipBox[2] - iClipBox[0]), pScale * (iClipBox[3] - iClipBox[1]));
  	} else {    	
    	return null;
  	}
  }
  
  public GeneralPath getClipPath(double pScale){
  	GeneralPath lClipPath = null;

    // A list that exists but is empty still yields an empty, non-null GeneralPath here, although
    // hasClipPath reports false for it.
    if (iClipPath == null){
 	 	return null;
    }
  	
  	lClipPath = new GeneralPath();
  	
	ClipPathElement lElement;
	Enumeration		lElements = iClipPath.elements();
	
    while(lElements.hasMoreElements()){
    	lElement = (ClipPathElement)lElements.nextElement();
        
        // Operation codes are compared case-sensitively, and any code not matched below is skipped
        // without adding a segment.
        if ("m".equals(lElement.getOperation())){
        	lClipPath.moveTo(lElement.getX1(pScale), lElement.getY1(pScale));
        } else if ("l".equals(lElement.getOperation())){
		  	lClipPath.lineTo(lElement.getX1(pScale), lElement.getY1(pScale));
        } else if ("c".equals(lElement.getOperation())){
            lClipPath.curveTo(lElement.getX1(pScale), lElement.getY1(pScale), lElement.getX2(pScale), lElement.getY2(pScale), lElement.getX3(pScale), lElement.getY3(pScale));
        } else if ("v".equals(lElement.getOperation())){
            // "v" uses the path's current point as the first control point, so an earlier
            // operation must already have set that point.
            lClipPath.curveTo((float)lClipPath.getCurrentPoint().getX(), (float)lClipPath.getCurrentPoint().getY(), lElement.getX1(pScale), lElement.getY1(pScale), lElement.getX2(pScale), lElement.getY2(pScale));
        } else if ("y".equals(lElement.getOperation())){
            // "y" repeats the end point as the second control point.
            lClipPath.curveTo(lElement.getX1(pScale), lElement.getY1(pScale), lElement.getX2(pScale), lElement.getY2(pScale), lElement.getX2(pScale), lElement.getY2(pScale));
        } else if ("re".equals(lElement.getOperation())){
        	// "re" reads the second coordinate pair as width and height, not as a corner, and adds
        	// the rectangle as a separate subpath that is not joined to the current one.
        	lClipPath.append(new Rectangle2D.Float(lElement.getX1(pScale), lElement.getY1(pScale), lElement.getX2(pScale), lElement.getY2(pScale)), false);
        } else if ("h".equals(lElement.getOperation())){
        	lClipPath.closePath();
        }
    }
    
  	return lClipPath;
  }

  /**
   * Copies references only: the file, the arrays and the clip path list are shared, so setters
   * that assign new arrays affect one copy, while addClipPath on an existing list appends to the
   * list both copies use.
   */
  public Object clone(){
    FlatThumbnailElement lElement = new FlatThumbnailElement();
    
    lElement.iFile 			= this.iFile;
    lElement.iTrimSize 		= this.iTrimSize;
    lElement.iCTM 			= this.iCTM;
    lElement.iClipBox 		= this.iClipBox;
    lElement.iClipPath 		= this.iClipPath;
    
    return lElement;
  }

}
