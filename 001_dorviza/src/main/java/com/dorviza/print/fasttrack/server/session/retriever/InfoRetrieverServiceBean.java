/*
 * Answers lookups of job-model entities by primary key and type name. getInfo chooses the finder
 * and library call that matches the type and returns that call's property table, and its
 * collection form repeats this for each ID. getStatus covers a smaller set of types, getStatusBG
 * converts its result, and resolveSmartName hands off to InfoRetriever. Every failure is wrapped
 * through FastTrackException.createException, with the port when one is given.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import com.dorviza.print.fasttrack.server.entity.BookUtil;
import com.dorviza.print.fasttrack.server.entity.FlatUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.IncomingFileUtil;
import com.dorviza.print.fasttrack.server.entity.LayerUtil;
import com.dorviza.print.fasttrack.server.entity.NormalizedFileUtil;
import com.dorviza.print.fasttrack.server.entity.PageAssignmentUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotUtil;
import com.dorviza.print.fasttrack.server.entity.PageUtil;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.PrintGroupUtil;
import com.dorviza.print.fasttrack.server.entity.ProofFileSetUtil;
import com.dorviza.print.fasttrack.server.entity.ProofPageUtil;
import com.dorviza.print.fasttrack.server.entity.ProofSetUtil;
import com.dorviza.print.fasttrack.server.entity.ReaderSpreadUtil;
import com.dorviza.print.fasttrack.server.entity.RippedPlateUtil;
import com.dorviza.print.fasttrack.server.entity.SectionUtil;
import com.dorviza.print.fasttrack.server.entity.SeparationUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSideUtil;
import com.dorviza.print.fasttrack.server.entity.SheetUtil;
import com.dorviza.print.fasttrack.server.entity.SignatureUtil;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.PageLib;
import com.dorviza.print.fasttrack.server.lib.PagelistLib;
import com.dorviza.print.fasttrack.server.lib.PlateLib;
import com.dorviza.print.fasttrack.server.lib.ProofLib;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.jboss.logging.Logger;

public class InfoRetrieverServiceBean implements SessionBean
{
  protected Logger logger = Logger.getLogger( InfoRetrieverService.class.getName() );

  /**
   * Set by the container through setSessionContext; the lifecycle methods below do nothing, so
   * this is the bean's only state.
   */
  protected SessionContext iSessionContext = null;

  public void ejbCreate() throws javax.ejb.CreateException
  {
  }

  public void ejbPostCreate () throws CreateException
  {
  }

  public void ejbRemove()
  {
  }

  public InfoRetrieverServiceBean()
  {
  }

  public void ejbPassivate()
  {
  }

  public void ejbActivate()
  {
  }
  
  public void setSessionContext( SessionContext pSessionContext )
  {
    iSessionContext = pSessionContext;
  }

  protected SessionContext getSessionContext()
  {
    return iSessionContext;
  }


  /**
   * Finds the entity with the matching finder and returns the property table built by the library
   * call for that type; a new ServerContext is made from port for the lookup.
   */
  public Hashtable getInfo(String port, String pId, String pType, boolean refName) throws FastTrackException  
  {
    try
    {
      // A null ID or type returns null without touching the entity homes.
      if ( pId == null ) return null;
      if ( pType == null ) return null;
      Hashtable ret = null;
      // Type names are matched exactly and case-sensitively; the trailing boolean arguments differ
      // per type, and for some types, such as Imposition or Section, refName is not passed on.
      if ( pType.equals("PageSlotLayer") )
      {
        ret = PagelistLib.getPageSlotLayerInfo( new ServerContext(port), PageSlotLayerUtil.getLocalHome().findByPrimaryKey( pId ), refName, true );
      }
      else if ( pType.equals("PageSlot") )
      {
        ret = PagelistLib.getPageSlotInfo( new ServerContext(port), PageSlotUtil.getLocalHome().findByPrimaryKey( pId ), refName );
      }
      else if ( pType.equals("Imposition") )
      {
        ret = PagelistLib.getImpositionInfo( new ServerContext(port), ImpositionUtil.getLocalHome().findByPrimaryKey( pId ) );
      }
      else if ( pType.equals("ImpositionLayer") )
      {
        ret = PagelistLib.getImpositionLayerInfo( new ServerContext(port), ImpositionLayerUtil.getLocalHome().findByPrimaryKey( pId ), refName );
      }
      else if ( pType.equals("Book") )
      {
        ret = PagelistLib.getBookInfo( new ServerContext(port), BookUtil.getLocalHome().findByPrimaryKey( pId ), refName );
      }
      else if ( pType.equals("ReaderSpread") )
      {
        ret = PagelistLib.getReaderSpreadInfo( new ServerContext(port), ReaderSpreadUtil.getLocalHome().findByPrimaryKey( pId ), refName );
      }
      else if ( pType.equals("PageAssignment") )
      {
        ret = PagelistLib.getPageAssignmentInfo( new ServerContext(port), PageAssignmentUtil.getLocalHome().findByPrimaryKey( pId ) );
      }
      else if ( pType.equals("Page") )
      {
        ret = PageLib.getPageInfo( new ServerContext(port), PageUtil.getLocalHome().findByPrimaryKey( pId ), refName, true, true );
      }
      else if ( pType.equals("NormalizedFile") )
      {
        ret = PageLib.getNormalizedFileInfo( new ServerContext(port), NormalizedFileUtil.getLocalHome().findByPrimaryKey( pId ) );
      }
      else if ( pType.equals("Layer") )
      {
        ret = PageLib.getLayerInfo( new ServerContext(port), LayerUtil.getLocalHome().findByPrimaryKey( pId ), refName );
      }
      else if ( pType.equals("IncomingFile") )
      {
        ret = PageLib.getIncomingFileInfo( new ServerContext(port), IncomingFileUtil.getLocalHome().findByPrimaryKey( pId ) );
      }
      else if ( pType.equals("ProofSet") )
      {
        ret = ProofLib.getProofSetInfo( new ServerContext(port), ProofSetUtil.getLocalHome().findByPrimaryKey( pId ) );
      }
      else if ( pType.equals("ProofFileSet") )
      {
        ret = ProofLib.getProofFileSetInfo( new ServerContext(port), ProofFileSetUtil.getLocalHome().findByPrimaryKey( pId ), refName );
      }
      else if ( pType.equals("ProofPage") )
      {
        ret = ProofLib.getProofPageInfo( new ServerContext(port), ProofPageUtil.getLocalHome().findByPrimaryKey( pId ), refName );
      }
      else if ( pType.equals("PrintGroup") )
      {
        ret = PlateLib.getPrintGroupInfo( new ServerContext(port), PrintGroupUtil.getLocalHome().findByPrimaryKey( pId ), refName );
      }
      else if ( pType.equals("Sheet") )
      {
        ret = PlateLib.getSheetInfo( new ServerContext(port), SheetUtil.getLocalHome().findByPrimaryKey( pId ), refName);
      }
      else if ( pType.equals("SheetSide") )
      {
        ret = PlateLib.getSheetSideInfo( new ServerContext(port), SheetSideUtil.getLocalHome().findByPrimaryKey( pId ), refName, true );
      }
      else if ( pType.equals("Flat") )
      {
        ret = PlateLib.getFlatInfo( new ServerContext(port), FlatUtil.getLocalHome().findByPrimaryKey( pId ), refName, true, false );
      }
      else if ( pType.equals("Separation") )
      {
        ret = PlateLib.getSeparationInfo( new ServerContext(port), SeparationUtil.getLocalHome().findByPrimaryKey( pId ), refName, true, true );
      }
      else if ( pType.equals("Plate") )
      {
        ret = PlateLib.getPlateInfo( new ServerContext(port), PlateUtil.getLocalHome().findByPrimaryKey( pId ), refName, true, true, true );
      }
      else if ( pType.equals("RippedPlate") )
      {
        ret = PlateLib.getRippedPlateInfo( new ServerContext(port), RippedPlateUtil.getLocalHome().findByPrimaryKey( pId ), refName );
      }
      else if ( pType.equals("Signature") )
      {
        ret = PlateLib.getSignatureInfo( new ServerContext(port), SignatureUtil.getLocalHome().findByPrimaryKey( pId ) );
      }
      else if ( pType.equals("Section") )
      {
        ret = PlateLib.getSectionInfo( new ServerContext(port), SectionUtil.getLocalHome().findByPrimaryKey( pId ) );
      }
      // A type name matched by no branch gives null.
      return ret;
    }
    catch ( Exception e )
    {
    	// Every failure, including a failed primary-key lookup, is wrapped with the port and a
    	// fixed message.
    	throw FastTrackException.createException(port, "Unable to retrieve info.", e);
    }
  }
  
  
  /**
   * Returns a table from each ID to its info; null IDs and IDs whose info is null are left out, so
   * an empty or all-null collection gives an empty table.
   */
  public Hashtable getInfo(String port, Collection pIds, String pType, boolean refName) throws FastTrackException  
  {
	try
    {
      if ( pIds == null ) return null;
      if ( pType == null ) return null;
      Hashtable retTable = new Hashtable();
	  for (Iterator iterator = pIds.iterator(); iterator.hasNext();)
      {
	    // Every element must be a String; any other element fails the cast and is wrapped below.
	    String pId = (String) iterator.next();
	    if ( pId == null ) continue;
	    // A failure for any ID ends the whole call with an exception, so no partial table is
	    // returned.
	    Hashtable info = getInfo(port, pId, pType, refName);
	    if (info != null)
	    	retTable.put(pId, info);
      }
	  return retTable;
    }catch ( Exception e )
    {
    	throw FastTrackException.createException(port, "Unable to retrieve info.", e);
    }
  }
	  

  /**
   * Returns the status from the matching status retriever for a page, page-slot layer, proof page,
   * proof file set or plate; any other type, including null, gives null.
   */
  public Status getStatus(String port, String pType, String pId) throws FastTrackException  
  {
    try
    {
      if ( "Page".equals( pType ) )
      {
        return LookupMgr.getPageStatusRetrieverLocal().getPageStatusLocal(port,
            PageUtil.getLocalHome().findByPrimaryKey( pId ) );
      }
      else if ( "PageSlotLayer".equals( pType ) )
      {
        return LookupMgr.getPagelistStatusRetrieverLocal().getPageSlotLayerStatusLocal(port,
            PageSlotLayerUtil.getLocalHome().findByPrimaryKey( pId ) );
      }
      else if ( "ProofPage".equals( pType ) )
      {
        // A proof page is reported with the status of the proof file set that it belongs to.
        return LookupMgr.getProofStatusRetrieverLocal().getProofFileSetStatusLocal(port,
            ProofPageUtil.getLocalHome().findByPrimaryKey( pId ).getTheProofFileSet(), null );
      }
      else if ( "ProofFileSet".equals( pType ) )
      {
        return LookupMgr.getProofStatusRetrieverLocal().getProofFileSetStatusLocal(port,
            ProofFileSetUtil.getLocalHome().findByPrimaryKey( pId ), null );
      }
      else if ( "Plate".equals( pType ) )
      {
        return LookupMgr.getPlateStatusRetrieverLocal().getPlateStatusLocal(port,
            PlateUtil.getLocalHome().findByPrimaryKey( pId ) );
      }
      return null;
    }
    catch ( Exception e )
    {
    	throw FastTrackException.createException(port, "Unable to retrieve status.", e);
    }
  }
  
  /**
   * Same lookup as getStatus, converted with toBG; null stays null.
   */
  public Object getStatusBG(String port, String pType, String pId) throws FastTrackException  
  {
    try
    {
      Status status = getStatus(port, pType, pId);
      return status == null ? null : status.toBG();
    }
    catch ( Exception e )
    {
      throw FastTrackException.createException(port, "Unable to retrieve status.", e);
    }
  }

  public String resolveSmartName(String elementURL, String smartName, String jobId,
      String workFlowId) throws FastTrackException
  {
    try
    {
      return (InfoRetriever.resolveSmartName(elementURL, smartName, jobId, workFlowId));
    }
    catch (Exception e)
    {
    	// Unlike the other methods, this wrap is made without a port.
    	throw FastTrackException.createException("Unable to resolve smartname.", e);
    }
  }

}
