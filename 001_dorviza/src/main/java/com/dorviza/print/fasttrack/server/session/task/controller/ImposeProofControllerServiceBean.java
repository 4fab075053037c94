/*
 * Turns a selection of imposition-related elements (impositions, books, layers, page slot layers,
 * separations, plates) into imposition output tasks and then into concrete tickets. getTask finds
 * the imposition ticket in the given ticket's chain and the parameter ticket that holds its
 * selections. It builds one variant hashtable per output along one of three paths: direct
 * imposition selection, impose proof, or sheet and plate selection. It writes the first variant
 * back into the parameter ticket and returns a Task that carries every variant and input URL.
 * createTickets later expands that Task into one FastTrackTicket per variant, or one per input
 * file when the file selection differs. checkTicket then resolves each ticket back to the page
 * slot layer ids or plates it covers, stores them under FastTrack.* parameters and fills in device
 * and configuration data.
 */
package com.dorviza.print.fasttrack.server.session.task.controller;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.BookUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayerUtil;
import com.dorviza.print.fasttrack.server.entity.PageSlotUtil;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SeparationUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackTicket;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.lib.UseCaseLib;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateManager;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;

import org.jboss.logging.Logger;

public class ImposeProofControllerServiceBean implements SessionBean {

  /**
   * The logger is named after the ImposeProofControllerService interface rather than this bean,
   * and the static merge helper logs under the same name, so all output of this controller lands
   * in one category.
   */
  protected org.jboss.logging.Logger logger = org.jboss.logging.Logger.getLogger(ImposeProofControllerService.class.getName());

  /**
   * Set in ejbCreate and read only by getJDFTask, which uses it to reach the job server and
   * resolve a job's folder URL; it stays null until the container has called ejbCreate.
   */
  private ConfigurationServiceMBean iConfiguration = null;

  /**
   * Holds the context the container passes to setSessionContext; it is kept here and returned by
   * getSessionContext.
   */
  protected javax.ejb.SessionContext iSessionContext = null;

  /**
   * Builds the conversion options passed to the Imposition, ImpositionLayer, Book and PageSlot
   * conversions of the element selection; the option names ProofPage2PageSlotLayer under
   * ForbiddenConversions. A new table is built on every call, so no caller can change the options
   * another caller sees.
   */
  private Hashtable getConversionParameters() throws Exception {
    Hashtable result = new Hashtable(2);
    Vector vector = new Vector();
    vector.addElement("ProofPage2PageSlotLayer");
    result.put("ForbiddenConversions", vector);
    return result;
  }
  
  /**
   * This task name counts as an imposition ticket in isImpositionTicket and is also the first
   * entry of getImpositionTickets.
   */
  private String getImpositionTicket() throws Exception {
	    return "batchbrix.imp2grs";
  }
  
  /**
   * Decides whether a ticket holds the selection parameters itself (task name imp2wcr or the name
   * from getImpositionTicket) or wraps a sequence whose first ticket holds them; getTask,
   * checkTicket and createTickets all branch on this result. Every other name, including the
   * remaining names from getImpositionTickets, returns false.
   */
  private boolean isImpositionTicket(AT_TTicket theTicket) throws Exception {
    String theTaskName = theTicket.TaskName();
    if(theTaskName.equals("imp2wcr")){
      return true;
    } else if(theTaskName.equals(getImpositionTicket())){
      return true;
    }
    return false;
  }

  /**
   * checkTicket fills device and configuration on sequence members whose task name matches this
   * name or the approval name below.
   */
  private String getFripProofTicket() throws Exception {
    return "fripproof.Proofer_Output.grx";
  }

  private String getFripApprovalTicket() throws Exception {
    return "fastripapproval.approval.grx";
  }

  /**
   * A ticket with this task name anywhere in its chain makes isProof true.
   */
  private String getAdd2ProofsTicket() throws Exception {
    return "ADD2PROOFVIEW";
  }

  /**
   * Lists the task names this controller handles. getChainedTicket searches a ticket chain for one
   * of them, and getControlledTaskNames and getTaskCategories publish them. A new Vector is built
   * on every call, so callers may modify it.
   */
  private java.util.Vector getImpositionTickets() throws Exception {
    Vector result = new Vector();
    result.addElement("batchbrix.imp2grs");             
	result.addElement("batchbrix.imp2grz");
    result.addElement("batchbrix.pdfout.imp"); 
    result.addElement("batchbrix.psout.imp");
    result.addElement("batchbrix.print.imp");
    result.addElement("fastripapproval.approval.imp");
    result.addElement("fripproof.Proofer_Output.imp");
    return result;
  }
  
  /**
   * Recurses through the ticket chain: the result is true when this ticket or any AT_TTicket
   * nested in its chain has the ADD2PROOFVIEW task name, and chain values that are null or not
   * tickets are skipped. The result sends outputs to the Proof or the Export folder and decides
   * whether new FastTrackTickets are of kind "Proof" or "Task".
   */
  private boolean isProof( AT_TTicket theTicket ) throws Exception {
    if( getAdd2ProofsTicket().equals(theTicket.TaskName()) ) return true;
    Hashtable theChain = theTicket.TicketChain();
    if( theChain==null || theChain.isEmpty() ) return false;
    Enumeration theEnum = theChain.elements();
    while (theEnum.hasMoreElements()) {
      Object theTmp = theEnum.nextElement();
      if( theTmp==null || !(theTmp instanceof AT_TTicket) ) continue;
      if (isProof((AT_TTicket)theTmp)) return true;
    }
    return false;
  }

  /**
   * Returns a new set holding every imposition task name; the job id is used only in the error
   * report.
   */
  public java.util.Set getControlledTaskNames( String theJobId )
                                            throws FastTrackException {
    try {
      Set result = new HashSet();
      result.addAll(getImpositionTickets());
      return result;
    } catch (Exception e) {
      throw FastTrackException.createException(theJobId,"Unable to retrieve imposition proof task names",e);
    }
  }

  /**
   * Offers one TaskCategory per imposition task name, each bound to the
   * ImposeProofControllerService home. A selection whose type is not one of the six listed types,
   * or that resolves to no imposition collection, gives an empty set.
   */
  public Collection getTaskCategories(String theJobId, ElementSelection theSelection)
                                            throws FastTrackException {
    try {
      Set result = new HashSet();
      if (!"Imposition".equals(theSelection.getElementType()) &&
          !"Book".equals(theSelection.getElementType()) &&
          !"ImpositionLayer".equals(theSelection.getElementType()) &&
          !"PageSlotLayer".equals(theSelection.getElementType()) &&
          !"Separation".equals(theSelection.getElementType()) &&
          !"Plate".equals(theSelection.getElementType()) ) return result;
      // The inner loop adds the same categories for every imposition found, so only whether some
      // imposition exists changes the result.
      Collection theImpositionIds =
        theSelection.getElementsOfType("Imposition", getConversionParameters());
      if (theImpositionIds == null) return result;
      Iterator theIter = theImpositionIds.iterator();
      while (theIter.hasNext()) {
        String theFID = (String)theIter.next();
        if (theFID == null) return null;
        Iterator theIter2 = getImpositionTickets().iterator();
        while (theIter2.hasNext()){
          String theTicketName = (String)theIter2.next();
			result.add(new TaskCategory(theTicketName,"com.dorviza.print.fasttrack.server.session.task.controller/ImposeProofControllerService/Home"));
		}
      }
      return result;
    } catch (Exception e) {
      throw FastTrackException.createException(theJobId,"Unable to retireve imposition proof tasks for ids "
                                                         + theSelection.getElementIds()+" of type "
                                                         + theSelection.getElementType(),e);
    }
  }

  /**
   * A ticket can be controlled when its chain holds a ticket whose task name is in
   * getImpositionTickets; any lookup failure is wrapped with the job id.
   */
  public boolean canControl( String theJobId, AT_TTicket theTicket )
                           throws FastTrackException {
    try {
      return FastTrackToolBox.getChainedTicket(theTicket,getImpositionTickets()) != null;
    } catch (Exception e) {
      throw FastTrackException.createException(theJobId,"Unable to check normalization controller", e);
    }
  }

  /**
   * Builds the output file name pattern for the first variant. It starts from the "< file/>"
   * placeholder and appends the book selection with "_b", then the layer selection with "_l"
   * unless AllLayers is TRUE. When the ticket's SplitUpOutputFile equals BG_TUInt32 zero, it also
   * appends the page range with "_p" for impose proofs or the sheet selection with "_s" otherwise.
   * For example, with ImposeProof TRUE, AllLayers TRUE and SplitUpOutputFile zero, the pattern
   * carries a book part and a page part but no layer part; any other SplitUpOutputFile value adds
   * no page or sheet part.
   */
  private String ippOutputName( AT_TTicket theTicket, Hashtable theImpTicketInfo ) {
    String result = "< file/>";
    result += FastTrackToolBox.selectionToString("_b", theImpTicketInfo.get("BookSelection"));
    result += Boolean.TRUE.equals(theImpTicketInfo.get("AllLayers")) ? "":
                       FastTrackToolBox.selectionToString("_l", theImpTicketInfo.get("LayerSelection"));
    Hashtable theParams = theTicket.Parameters();
    if( new BG_TUInt32(0).equals(theParams.get("SplitUpOutputFile"))) {
      if (Boolean.TRUE.equals(theImpTicketInfo.get("ImposeProof"))) {
        result += FastTrackToolBox.pageRangeToString("_p", theImpTicketInfo.get("PageSelection"));
      } else {
        result += FastTrackToolBox.selectionToString("_s", theImpTicketInfo.get("SheetSelection"));
      }
    }
    return result;
  }

  /**
   * Builds a task for an imposition whose file is not a native imposition file; getTask calls it
   * from its impose-proof branch. It needs exactly one imposition in the selection and a folder,
   * otherwise it returns null. It exports the imposition as a JDF file into a tmpgrs subfolder and
   * returns a Task with that file as its only input and one variant that selects everything. It
   * also changes the given ticket: it sets the output name, the Oneup.imp template and the FID.
   */
  public Task getJDFTask(String theJobId, ElementSelection theElementSelection, AT_TTicket theTicket)
                       throws FastTrackException {
    try {
      if (theTicket == null) return null;
      Collection theElements = theElementSelection.getElementsOfType("Imposition", getConversionParameters());
      if (theElements==null || theElements.size() != 1) return null;
      BG_TURL theFolderUrl = null;
      // For a job the folder is the job's own URL from the job server. Otherwise it is the parent
      // of the ticket's WF_Folder parameter, and if neither applies the method returns null.
      if(FastTrackContext.isJob(theJobId)) {
        theFolderUrl = iConfiguration.getJobServer().GetJob(theElementSelection.getJobId()).getUrl();
      } else if( theTicket.Parameters().containsKey("WF_Folder") ) {
        BG_TURL theTicketFolder = new BG_TURL((String)theTicket.Parameters().get("WF_Folder"));
        theFolderUrl = theTicketFolder.Parent();
      }
      if( theFolderUrl==null ) return null;
      Vector theInputs = new Vector();
      String anId = (String)theElements.iterator().next();

      String theName = LookupMgr.getPagelistStatusRetrieverLocal().getImpositionName(theJobId, anId);
      // File.createTempFile rejects a prefix shorter than three characters, so short imposition
      // names are padded with underscores, for example "A" becomes "A__". The padded name is also
      // used as the output name below.
      while (theName.length () < 3)
      {
        theName += "_";
      }

      File theFolder = new File (theFolderUrl.ToURI ());
      File theTmpFolder = new File (theFolder, "tmpgrs");
      // If the tmpgrs folder cannot be created, createTempFile fails and the exception is wrapped
      // in a FastTrackException by the catch block.
      if (!theTmpFolder.exists ()) theTmpFolder.mkdir ();
      // createTempFile adds a unique part to the name, so repeated exports of the same imposition
      // get separate JDF files.
      File theTempFile = File.createTempFile(theName, ".jdf", theTmpFolder);
      BG_TURL theUrl = BGTypesNativeProxy.local2url( theTempFile.getAbsolutePath() );
      logger.debug ("absolute path for imp2jdf2wcr:" + theTempFile.getAbsolutePath ());
      logger.debug ("jdfurl:" + theUrl.toString ());
      
      // The export has to finish before the URL is handed out as the task input, because the task
      // refers to the file at that URL.
      LookupMgr.getExportJDFImpositionLocal().exportImposition(theJobId,
             theUrl, anId, true );

      theInputs.add(theUrl);

      Vector theVariants = new Vector();

      Hashtable theVariant = new Hashtable();
      theVariant.put("Input",theUrl.toString());
      theVariant.put("Impositions",theElements);
      // The variant starts as an impose proof of all books, pages and layers; only the page
      // selection may be narrowed below.
      theVariant.put("ImposeProof", true);
      theVariant.put("BookSelection", "*");
      theVariant.put("PageSelection", "*");
      theVariant.put("LayerSelection", "*");

      Hashtable theParams = theTicket.Parameters();
      // When the ticket already carries FastTrack.PageSlotLayerIds (written by checkTicket), the
      // page selection is narrowed to the pages of those slots. Page indices are 0-based and
      // become 1-based numbers, so indices 0, 1 and 4 become pages 1, 2 and 5 before the page
      // manager turns them into ranges.
      if( theParams.containsKey("FastTrack.PageSlotLayerIds") ) {
        Vector theIds = (Vector)theParams.get("FastTrack.PageSlotLayerIds");
        Vector thePages = new Vector();
        for(Enumeration theIdEnum=theIds.elements();theIdEnum.hasMoreElements();) {
          String theId= (String)theIdEnum.nextElement();
          PageSlotLayer theSlotLayer = PageSlotLayerUtil.getLocalHome().findByPrimaryKey(theId);
          thePages.addElement(new Integer(theSlotLayer.getThePageSlot().getPageIndex()+1));
        }
        theVariant.put("PageSelection", LookupMgr.getPageManagerLocal().pageNumbers2pageRange(theJobId,thePages));
      }

      theVariants.addElement(theVariant);

      Hashtable theVariantMap = new Hashtable();
      theVariantMap.put("Variants",theVariants);
      theVariantMap.put("Inputs", theInputs);

      // The padded imposition name becomes the output name. The ticket's parameters are changed in
      // place, so the Task below carries these values.
      theTicket.TaskInfo().put("OutputName", theName);

      theTicket.Parameters().put("Template", "Oneup.imp");

      theTicket.Parameters().put("FID", anId);

      // The variant map uses the same Variants and Inputs keys as getTask, so createTickets can
      // expand this task in the same way.
      return new Task(theInputs, theTicket, "com.dorviza.print.fasttrack.server.session.task.controller/ImposeProofControllerService/Home", theVariantMap );
    } catch (Exception e) {
      throw FastTrackException.createException(theJobId, "Unable to retireve autoimpose task for ticket '" + theTicket.Name()+"'", e);
    }
  }

  /**
   * Loads the named application ticket for the job and passes it to the ticket-based getTask; a
   * ticket that cannot be loaded gives null.
   */
  public Task getTask(String theJobId, ElementSelection theElementSelection, TaskCategory theTaskCategory, String theTicketName)
                       throws FastTrackException {
    try {
      AT_TTicket theTicket = LookupMgr.getTaskRetrieverLocal().loadApplicationTicket(theJobId, theTicketName);
      if( theTicket==null ) return null;
      return getTask(theJobId, theElementSelection, theTicket);
    } catch (Exception e) {
      throw FastTrackException.createException(theJobId, "Unable to retireve imposition proof task for ticket '" + theTicketName + "'", e);
    }
  }

  /**
   * Main task builder. It finds the imposition ticket in the chain (theChainedTicket) and the
   * ticket that holds the selection parameters (theTStatTicket). It builds variants by one of
   * three branches, returns null when none result, and then writes the first variant into
   * theTStatTicket, patches the outputs and returns a Task whose info holds all variants and
   * inputs. The given ticket's chain is changed in place.
   */
  public Task getTask(String theJobId, ElementSelection theElementSelection, AT_TTicket theTicket)
                       throws FastTrackException {
    try {
      ServerContext theContext = new ServerContext(theJobId);
      // getChainedTicket falls back to the ticket itself. When the result is not an imposition
      // ticket, its first sequence ticket holds the parameters; an empty sequence makes
      // firstElement throw, which is wrapped by the catch block.
      AT_TTicket theChainedTicket = getChainedTicket(theTicket);
      AT_TTicket theTStatTicket = isImpositionTicket(theChainedTicket)?theChainedTicket:(AT_TTicket)theChainedTicket.SequenceTickets().firstElement();
      // Tickets with task name "swft" skip variant building: the inputs are the selection's URIs
      // and the variant map is empty. createTickets then finds no Variants and returns a single
      // "Proof" ticket.
      if (theTicket.TaskName().equals("swft")) {
        Hashtable theVariantMap = new Hashtable();
        return new Task(Uri.ConvertSelection2Uris(theContext, theElementSelection), theTicket, "com.dorviza.print.fasttrack.server.session.task.controller/ImposeProofControllerService/Home", theVariantMap);
      }
      // Records whether the caller asked for V/R before the parameters are overwritten with the
      // first variant's RectoVerso, so that a sheet output's "R/V" can be turned back into "V/R"
      // below.
      Boolean theReverseRectoVerso = false;
      Vector theVariants = new Vector();
      // Read before the parameters are overwritten. When the selection is not of type Imposition,
      // this flag picks the impose-proof branch over the sheet branch.
      boolean theImposeProof = theTStatTicket.Parameters().containsKey("ImposeProof")&&((Boolean)theTStatTicket.Parameters().get("ImposeProof")).booleanValue();
      if( theTStatTicket.Parameters().containsKey("RectoVerso")&&((String)theTStatTicket.Parameters().get("RectoVerso")).equals("V/R")) {
        theReverseRectoVerso = true;
      }
      // Branch for a selection of impositions: each imposition with an .IMP file (extension
      // compared without case) gets one variant per foreground layer, each combined with the
      // background layer. A failed file lookup is logged and that imposition is skipped, so one
      // bad imposition does not abort the task.
      if ("Imposition".equals(theElementSelection.getElementType())) {
        Collection theImpositionIds = theElementSelection.getElementIds();
        Iterator theIter = theImpositionIds.iterator();
        while(theIter.hasNext()){
          String theId = (String)theIter.next();
          try{
            BG_TURL theImpositionFile = LookupMgr.getPagelistStatusRetrieverLocal().getImpositionFile(theJobId,theId);
            if(theImpositionFile==null||!theImpositionFile.Extension().equalsIgnoreCase(".IMP")){
              continue;
            }
          }
          catch(Exception e){
            logger.error(e.getMessage(),e);
            continue;
          }
    
          // Impositions that convert to no PageSlotLayer elements give no variant.
          Collection theElementsOfTargetType = LookupMgr.getEntityConvertorLocal().convert(theJobId,theId, "Imposition", "PageSlotLayer", new Hashtable() );
          if( theElementsOfTargetType==null||theElementsOfTargetType.isEmpty() ) continue;
          com.dorviza.print.fasttrack.server.entity.Imposition theImposition = ImpositionUtil.getLocalHome().findByPrimaryKey(theId);
          // The file type is compared with exact case here, so a proxy typed "Imposition" is
          // skipped even if its extension passed the .IMP check above.
          if(theImposition.getTheFileProxy().getFileType().equals("Imposition") ) continue;
          com.dorviza.print.fasttrack.server.entity.ImpositionLayer theBackGroundLayer = LookupMgr.getUseCaseManagerLocal().getBackgroundLayerLocal(theJobId,theImposition);
          Iterator theImpositionLayers = theImposition.getTheImpositionLayer().iterator();
          while (theImpositionLayers.hasNext()) {
            com.dorviza.print.fasttrack.server.entity.ImpositionLayer theImpositionLayer = (com.dorviza.print.fasttrack.server.entity.ImpositionLayer)theImpositionLayers.next();
            if (theImpositionLayer.equals(theBackGroundLayer)) continue; // only the foreground for an imposition
            Vector theLayerSelection = new Vector();
            // Layer numbers in selections are the layer index plus 2; the values 0 and 1 are
            // handled separately as the HasLayer0 and HasLayer1 flags. For example, foreground
            // index 1 with background index 0 gives [3, 2], which the sort turns into [2, 3].
            theLayerSelection.addElement(new BG_TUInt32(theImpositionLayer.getLayerIndex() + 2));
            if (theBackGroundLayer != null ) theLayerSelection.addElement(new BG_TUInt32(theBackGroundLayer.getLayerIndex() + 2 ));
            Collections.sort(theLayerSelection, new FastTrackToolBox.BG_TUInt32Comparator());
            Hashtable theVariant = new Hashtable();
            theVariant.put("Input", theImposition.getTheFileProxy().getUrl());
            theVariant.put("BookSelection",theTStatTicket.Parameters().containsKey("BookSelection")?theTStatTicket.Parameters().get("BookSelection"):"*");
            // AllLayers is TRUE only when the parameter's LayerSelection is "*" and this variant
            // lists as many layers as the imposition has. For example, a two-layer imposition with
            // one foreground and one background gives a list of size 2 and sets the flag.
            theVariant.put("AllLayers", "*".equals(theTStatTicket.Parameters().get("LayerSelection")) && theImposition.getTheImpositionLayer().size() == theLayerSelection.size() ? Boolean.TRUE : Boolean.FALSE);
            theVariant.put("LayerSelection", theLayerSelection);
            // Page, sheet, proof and side values are copied from the parameter ticket, with
            // defaults of "*", FALSE and "R/V" when a key is missing.
            theVariant.put("PageSelection", theTStatTicket.Parameters().containsKey("PageSelection")?theTStatTicket.Parameters().get("PageSelection"):"*");
            theVariant.put("SheetSelection", theTStatTicket.Parameters().containsKey("SheetSelection")?theTStatTicket.Parameters().get("SheetSelection"):"*");
            theVariant.put("ImposeProof",theTStatTicket.Parameters().containsKey("ImposeProof")?(Boolean)theTStatTicket.Parameters().get("ImposeProof"):Boolean.FALSE);
            theVariant.put("RectoVerso", theTStatTicket.Parameters().containsKey("RectoVerso")? theTStatTicket.Parameters().get("RectoVerso") : "R/V" );
            theVariants.addElement(theVariant);
          }
        }
      } else if (theImposeProof) {
        Collection theImpositionIds = theElementSelection.getElementsOfType("Imposition", getConversionParameters());
        if (theImpositionIds == null || theImpositionIds.isEmpty()) return null;
        Iterator theIter = theImpositionIds.iterator();
        while(theIter.hasNext()) {
          String anId = (String)theIter.next();
          com.dorviza.print.fasttrack.server.entity.Imposition theImposition = ImpositionUtil.getLocalHome().findByPrimaryKey(anId);
          if(theImposition.getTheFileProxy()==null || theImposition.getTheFileProxy().getUrl()==null || theImposition.getTheFileProxy().getFileType()==null ||
             theImposition.getTheFileProxy().getFileType().equalsIgnoreCase("jdf") || theImposition.getTheFileProxy().getFileType().equalsIgnoreCase("imposition")) {
            // getJDFTask receives the whole selection and itself requires exactly one imposition
            // in it; when it returns null, the loop moves on to the next imposition.
            Task theTask = getJDFTask(theJobId, theElementSelection, theTicket);
            if( theTask!=null ) return theTask;
            continue;
          }

          com.dorviza.print.fasttrack.server.entity.ImpositionLayer theBackGroundLayer = LookupMgr.getUseCaseManagerLocal().getBackgroundLayerLocal(theJobId,theImposition);
          // Only selected layers whose imposition is the current one are kept, so layers chosen
          // from another imposition do not leak into this imposition's variants.
          Collection theImpositionLayerIds = theElementSelection.getElementsOfType("ImpositionLayer", getConversionParameters());
          Iterator theImpositionLayerIter = theImpositionLayerIds.iterator();

          Vector theImpositionLayers = new Vector();
          while( theImpositionLayerIter.hasNext() ) {
            String theId = (String)theImpositionLayerIter.next();
            com.dorviza.print.fasttrack.server.entity.ImpositionLayer theImpositionLayer = ImpositionLayerUtil.getLocalHome().findByPrimaryKey(theId);
            if(!theImposition.equals(theImpositionLayer.getTheImposition())){
              continue;
            }
            theImpositionLayers.add(theImpositionLayer);
          }

          Enumeration theLayerEnum = theImpositionLayers.elements();
          while(theLayerEnum.hasMoreElements()){
            com.dorviza.print.fasttrack.server.entity.ImpositionLayer theImpositionLayer = null;
            Vector theLayerSelection = new Vector();
            theImpositionLayer = (com.dorviza.print.fasttrack.server.entity.ImpositionLayer)theLayerEnum.nextElement();
            // The background layer gets its own variant only when it is the only selected layer;
            // otherwise it is folded into each foreground variant. For example, selected
            // {foreground index 1, background index 0} skips the background and gives [2, 3],
            // while selected {background index 0} alone gives [2].
            if (theImpositionLayer.equals(theBackGroundLayer)){
              if(theImpositionLayers.size()>1){continue;}
              theLayerSelection.addElement(new BG_TUInt32(theImpositionLayer.getLayerIndex() + 2));
            } else {
              theLayerSelection.addElement(new BG_TUInt32(theImpositionLayer.getLayerIndex() + 2));
              if (theBackGroundLayer != null ) theLayerSelection.addElement(new BG_TUInt32(theBackGroundLayer.getLayerIndex() + 2));
            }

            // Selected books of this imposition become 1-based numbers, so book index 0 becomes 1;
            // an imposition with exactly one book uses "*" instead.
            Collection theBookIds = theElementSelection.getElementsOfType("Book", getConversionParameters() );
            // Page slots are gathered only when the selection type is neither Book nor
            // ImpositionLayer. For those two types thePages stays null and the page selection
            // becomes "*".
            Collection thePageSlotIds = !"Book".equals(theElementSelection.getElementType()) && !"ImpositionLayer".equals(theElementSelection.getElementType())?theElementSelection.getElementsOfType("PageSlot", getConversionParameters() ):null;
            Vector theBooks = new Vector();
            Vector thePages = thePageSlotIds==null?null:new Vector();
            Iterator theIterator = theBookIds.iterator();
            while (theIterator.hasNext()) {
              String theBookId = (String)theIterator.next();
              com.dorviza.print.fasttrack.server.entity.Book theBook = BookUtil.getLocalHome().findByPrimaryKey(theBookId);
              if(!theImposition.equals(theBook.getTheImposition())){
                continue;
              }
              theBooks.addElement(new BG_TUInt32(theBook.getImpositionIndex() + 1));
            }
            if (theImposition.getTheBook().size() == 1) {
              theBooks = null;
            }
            // A page slot belongs to this imposition through its reader spread's book; the kept
            // slots become 1-based page numbers.
            if(thePageSlotIds!=null){
              theIterator = thePageSlotIds.iterator();
              while (theIterator.hasNext()) {
                String thePageSlotId = (String)theIterator.next();
                com.dorviza.print.fasttrack.server.entity.PageSlot thePageSlot = PageSlotUtil.getLocalHome().findByPrimaryKey(thePageSlotId);
                if(!theImposition.equals(thePageSlot.getTheReaderSpread().getTheBook().getTheImposition())){
                  continue;
                }
                thePages.addElement(new Integer(thePageSlot.getPageIndex()+1));
              }
            }

            Collections.sort(theLayerSelection,new FastTrackToolBox.BG_TUInt32Comparator());
            if(theBooks!=null) Collections.sort(theBooks,new FastTrackToolBox.BG_TUInt32Comparator());
            // The page manager turns the page numbers into ranges. checkTicket later reads each
            // range as a [first, last] pair of BG_TUInt32 values.
            Vector thePageRanges = thePages==null?null:LookupMgr.getPageManagerLocal().pageNumbers2pageRange(theJobId,thePages);

            Hashtable theVariant = new Hashtable();

            theVariant.put("Input",theImposition.getTheFileProxy().getUrl());
            theVariant.put("BookSelection", theBooks!=null?theBooks:"*");
            theVariant.put("LayerSelection", theLayerSelection!=null?theLayerSelection:"*");
            // When the counts differ the AllLayers key is left out, and the later
            // Boolean.TRUE.equals checks treat a missing key the same as FALSE.
            if(theLayerSelection!=null&&theLayerSelection.size()==theImposition.getTheImpositionLayer().size()) {
              theVariant.put("AllLayers",Boolean.TRUE);
            }
            theVariant.put("PageSelection", thePageRanges!=null?thePageRanges:"*");
            theVariant.put("SheetSelection", "*");
            // ImposeProof is TRUE unless the selection type is ImpositionLayer and the parameter
            // ticket carries ImposeProof, in which case that stored value is copied.
            theVariant.put("ImposeProof","ImpositionLayer".equals(theElementSelection.getElementType())&&theTStatTicket.Parameters().containsKey("ImposeProof")?(Boolean)theTStatTicket.Parameters().get("ImposeProof"):Boolean.TRUE);
            theVariant.put("RectoVerso", "R/V");
            theVariants.addElement(theVariant);
          }
        }
      } else {
        Collection theImpositionIds = theElementSelection.getElementsOfType("Imposition", getConversionParameters());
        if (theImpositionIds == null || theImpositionIds.isEmpty()) return null;
        Iterator theIter = theImpositionIds.iterator();
        while(theIter.hasNext()) {
          String anImposition = (String)theIter.next();
          com.dorviza.print.fasttrack.server.entity.Imposition theImposition = ImpositionUtil.getLocalHome().findByPrimaryKey(anImposition);
          if(theImposition.getTheFileProxy()==null || theImposition.getTheFileProxy().getUrl()==null ) continue;
          if(!theImposition.getTheFileProxy().getFileType().equals("IMP")) continue;
          Set theVariantSet = new HashSet();
          Set theVisitedSelections = new HashSet();

          if(theElementSelection.hasElementsOfType("Separation")) {
            Collection theSheets = theElementSelection.getElementsOfType("Separation");
            Iterator theSheetIter = theSheets.iterator();
            while( theSheetIter.hasNext() ) {
              String theSheetID = (String)theSheetIter.next();
              Separation theSeparation = SeparationUtil.getLocalHome().findByPrimaryKey(theSheetID);
              if( !theImposition.equals(theSeparation.getTheSheetSide().getTheSheet().getThePrintGroup().getTheImposition()) ) continue;
              int theSheetIndex = theSeparation.getTheSheetSide().getTheSheet().getSheetIndex();
              // -1 means the selection has no foreground layer. A background separation sets the
              // background flag instead of a layer number, and a foreground separation gets its
              // layer index plus 2.
              int theLayerIndex = -1;
              boolean hasBackGround = false;
              if ( LookupMgr.getUseCaseManagerLocal().isBackgroundLayerLocal(theJobId,theSeparation.getTheImpositionLayer()) ) {
                hasBackGround = true;
              } else {
                theLayerIndex = 2 + theSeparation.getTheImpositionLayer().getLayerIndex();
              }
              boolean isFront = theSeparation.getTheSheetSide().getSide()==FastTrackConstants.SHEET_SIDE_FRONT;
              SeparationSelection theSeparationSelection = new SeparationSelection(theSheetIndex, isFront, theLayerIndex, hasBackGround);
              // theVisitedSelections.add returns false for a combination already seen, so a
              // separation and a plate on the same sheet side and layers add only one group.
              if( theVisitedSelections.add(theSeparationSelection) ) {
                SeparationSelectionGroup theGroup = new SeparationSelectionGroup();
                theGroup.add(theSeparationSelection);
                theVariantSet.add(theGroup);
              }
            }
          }

          // Plates are read through a conversion with PlateComplete set. When the selection holds
          // neither plates nor separations, this branch still runs, so an imposition-level
          // selection covers every plate.
          if( theElementSelection.hasElementsOfType("Plate") || !theElementSelection.hasElementsOfType("Separation")) { // if no type is specified, default is the copy of all plates
            Hashtable theConversionParameters = new Hashtable();
            theConversionParameters.put("PlateComplete",Boolean.TRUE);
            LinkedList thePlates = new LinkedList();
            Collection theElements = theElementSelection.getElementsOfType(theContext, "Plate", theConversionParameters);
            Iterator theSheetIter = theElements.iterator();
            while( theSheetIter.hasNext() ) {
              String thePlateID = (String)theSheetIter.next();
              Plate thePlate = PlateUtil.getLocalHome().findByPrimaryKey(thePlateID);
              // A plate realized by another plate is replaced by that plate before the checks.
              // Plates without separations, without ink, or from another imposition are dropped.
              if( thePlate.getRealizedBy()!=null) thePlate = thePlate.getRealizedBy();
              if( thePlate.getTheSeparation().isEmpty() ) continue;
              if( thePlate.getTheInk()==null ) continue;
              if( !theImposition.equals(thePlate.getTheSheetSide().getTheSheet().getThePrintGroup().getTheImposition()) ) continue;
              thePlates.add(thePlate);
            }

            Iterator thePlateIt = thePlates.iterator();
            while( thePlateIt.hasNext() ) {
              Plate thePlate = (Plate)thePlateIt.next();
              int theLayerIndex = -1;
              boolean hasBackGround = false;
              // Each plate gets the background flag if any of its separations is on a background
              // layer. Its layer number comes from its non-background separations, and when there
              // are several the last one in iteration order wins.
              Iterator theSepIt = thePlate.getTheSeparation().iterator();
              while( theSepIt.hasNext() ) {
                Separation theSep = (Separation)theSepIt.next();
                if ( LookupMgr.getUseCaseManagerLocal().isBackgroundLayerLocal(theJobId,theSep.getTheImpositionLayer()) ) {
                  hasBackGround = true;
                } else {
                  theLayerIndex = 2 + theSep.getTheImpositionLayer().getLayerIndex();
                }
              }
              // Only for impositions with a background. A background-only plate is skipped when
              // PlateManager.hasSiblingPlate (last argument false) reports a sibling among the
              // collected plates; otherwise a background-only proof results. A plate without
              // background gets the background flag when hasSiblingPlate with last argument true
              // reports one.
              if( UseCaseLib.hasBackground(theContext,theImposition) ) {
                if (theLayerIndex == -1 ) {
                // there is no variant for the layer; check first if background variant exists
                  if (PlateManager.hasSiblingPlate(theContext,thePlates,thePlate,false)) continue;
                  logger.trace ("no variant in selection, proof for background alone will be created");
                } else if (!hasBackGround) {
                // check first if background variant exists without this plate
                  if (PlateManager.hasSiblingPlate(theContext,thePlates,thePlate,true)) hasBackGround = true;
                  logger.trace ("background not in selection, proof without background will be created");
                }
              }
              SheetSide theSheetSide = thePlate.getTheSheetSide();
              int theSheetIndex = theSheetSide.getTheSheet().getSheetIndex();
              int theSideIndex = theSheetSide.getSide();
              boolean isFront = theSideIndex == FastTrackConstants.SHEET_SIDE_FRONT;
              SeparationSelection theSeparationSelection = new SeparationSelection(theSheetIndex, isFront, theLayerIndex, hasBackGround);
              if( theVisitedSelections.add(theSeparationSelection) ) {
                SeparationSelectionGroup theGroup = new SeparationSelectionGroup();
                theGroup.add(theSeparationSelection);
                theVariantSet.add(theGroup);
              }
            }
          }

          // merge combines groups in place inside theVariantSet, so the loop below sees the merged
          // groups.
          SeparationSelectionGroup.merge(theVariantSet);
          logger.trace("---- sheet selections ----------------------------------------------------------");
          logger.trace(theVariantSet);
          logger.trace("--------------------------------------------------------------------------------");

          Iterator theSelectionIt = theVariantSet.iterator();
          while( theSelectionIt.hasNext() ) {
            Hashtable theVariant = new Hashtable();
            SeparationSelectionGroup theGroup = (SeparationSelectionGroup)theSelectionIt.next();

            // The foreground number is already shifted by 2. The background is numbered as the
            // imposition's layer count plus 1, for example 4 for an imposition with three layers.
            Vector theLayerSelection = new Vector(2);
            if( theGroup.getLayerIndex()>=0 ) {
              theLayerSelection.add(new BG_TUInt32(theGroup.getLayerIndex()));
            }
            if( theGroup.hasBackground() ) {
              theLayerSelection.add(new BG_TUInt32(theImposition.getTheImpositionLayer().size()+1));
            }
            theVariant.put("LayerSelection",theLayerSelection);

            // The side value comes from the sides seen in the group: both give "R/V", front only
            // gives "R" and back only gives "V".
            theVariant.put("RectoVerso", theGroup.isFront()&&theGroup.isBack()?"R/V":theGroup.isFront()?"R":theGroup.isBack()?"V":"");

            // Sheet indexes are used without any shift and sorted ascending, so merged groups list
            // their sheets in order.
            Vector theSheets = new Vector(theGroup.getSeparationSelections().size());
            Iterator theIterator2 = theGroup.getSheetIndexes().iterator();
            while( theIterator2.hasNext() ) {
              Integer theSheet = (Integer)theIterator2.next();
              theSheets.add(new BG_TUInt32(theSheet.intValue()));
            }
            Collections.sort(theSheets,new FastTrackToolBox.BG_TUInt32Comparator());
            theVariant.put("SheetSelection", theSheets);

            theVariant.put("Input", theImposition.getTheFileProxy().getUrl());
            // AllLayers is set only when the group's layer list matches the imposition's layer
            // count, for example one foreground plus the background in a two-layer imposition.
            if (theLayerSelection.size()==theImposition.getTheImpositionLayer().size()) {
              theVariant.put("AllLayers",Boolean.TRUE);
            }
            theVariant.put("PageSelection", "*");
            theVariant.put("BookSelection", "*");
            theVariant.put("ImposeProof",Boolean.FALSE);
            theVariants.addElement(theVariant);

          }
        }
      }
      // None of the three branches produced a variant; url2FastTrackTicket then returns null and
      // url2Ticket returns an empty collection.
      if( theVariants.isEmpty() ) return null;
      logger.trace("Variants:"+FastTrackToolBox.toString(theVariants));
      boolean theVerso = false;
      boolean theRecto = false;
      // Recto and verso flags come from the parameter ticket's original LayerSelection: "*" sets
      // both, and a vector sets each flag when it contains 0 or 1. Variants never hold these two
      // values, so they are added back to the written selection below.
      if( theTStatTicket.Parameters().get("LayerSelection")!=null ) {
        Object theLayerSelection = theTStatTicket.Parameters().get("LayerSelection");
        if( theLayerSelection instanceof String ) {
          if(((String)theLayerSelection).equals("*")) {
            theRecto = true;
            theVerso = true;
          }
        }
        if( theLayerSelection instanceof Vector ) {
          if(((Vector)theLayerSelection).contains(new BG_TUInt32(0))) theRecto = true;
        }
        if( theLayerSelection instanceof Vector ) {
          if(((Vector)theLayerSelection).contains(new BG_TUInt32(1))) theVerso = true;
        }
      }
      // One input URL is added per variant in variant order, so an imposition with several
      // variants appears several times. createTickets compares this list with the ticket's inputs.
      Vector theInputs = new Vector();
      Enumeration theVariantIter = theVariants.elements();
      while (theVariantIter.hasMoreElements()) {
        Hashtable theVariant = (Hashtable)theVariantIter.nextElement();
        String theInputPath = (String)theVariant.get("Input");
        theInputs.addElement(new BG_TURL(theInputPath));
      }

      // Only the first variant is written into the parameter ticket; the others stay in the task
      // info, and createTickets applies them to one ticket each.
      Hashtable theVariant = (Hashtable)theVariants.firstElement();

      // The list is cloned so that adding 0 and 1 does not change the stored variant. Verso is
      // added first and recto second, both at the front, so the list starts with [0, 1]. For
      // example, variant [3] with both flags set becomes [0, 1, 3].
      Vector theLayerSelection = (Vector)((Vector)theVariant.get("LayerSelection")).clone();
      Hashtable theTaskInfo = new Hashtable();
      if(theVerso) {
        theLayerSelection.insertElementAt(new BG_TUInt32(1),0);
        theTaskInfo.put("HasLayer1", Boolean.TRUE);
      }
      if(theRecto) {
        theLayerSelection.insertElementAt(new BG_TUInt32(0),0);
        theTaskInfo.put("HasLayer0", Boolean.TRUE);
      }

      // The parameter ticket reached from the given ticket is changed in place, so the returned
      // Task's ticket already holds the first variant's selections.
      theTStatTicket.Parameters().put("BookSelection",theVariant.get("BookSelection"));
      theTStatTicket.Parameters().put("SheetSelection",theVariant.get("SheetSelection"));
      theTStatTicket.Parameters().put("LayerSelection" , theLayerSelection);
      theTStatTicket.Parameters().put("PageSelection",theVariant.get("PageSelection"));
      theTStatTicket.Parameters().put("ImposeProof",theVariant.get("ImposeProof"));
      theTStatTicket.Parameters().put("RectoVerso",theVariant.get("RectoVerso"));

	  // Impose proofs keep their book and page selections and drop the sheet and side values;
	  // sheet outputs do the opposite.
	  if ((Boolean)theVariant.get("ImposeProof")) {
        theTStatTicket.Parameters().remove("SheetSelection");
        theTStatTicket.Parameters().remove("RectoVerso");
      } else {
        theTStatTicket.Parameters().remove("BookSelection");
        theTStatTicket.Parameters().remove("PageSelection");
        // Restores "V/R" when the caller's ticket asked for it and the variant produced the
        // default "R/V" order.
        if ( theReverseRectoVerso && theTStatTicket.Parameters().containsKey("RectoVerso")&&((String)theTStatTicket.Parameters().get("RectoVerso")).equals("R/V")) {
          theTStatTicket.Parameters().put("RectoVerso", "V/R");
		}
      }
      

      // Variants and Inputs go into the task info; createTickets reads Variants to expand the task
      // and compares Inputs with the ticket's inputs.
      theTaskInfo.put("Variants", theVariants);
      theTaskInfo.put("Inputs",theInputs);

      // Outputs go under the Proof or the Export folder of the job depending on isProof, with the
      // name pattern built by ippOutputName from the first variant.
      FastTrackToolBox.patchOutputs(theChainedTicket, isProof(theChainedTicket)?
                                    "<joburl/>/Proof":"<joburl/>/Export",
                                    ippOutputName(theChainedTicket, theVariant));
      // GenerateDisplay is set to BG_TUInt32 2 on every task that reaches this point.
      theTStatTicket.Parameters().put("GenerateDisplay", new BG_TUInt32(2));

      logger.trace("ImpTicket:"+FastTrackToolBox.toString(theTStatTicket));

      return new Task(theInputs, theTicket, "com.dorviza.print.fasttrack.server.session.task.controller/ImposeProofControllerService/Home",theTaskInfo );
    } catch (Exception e) {
      throw FastTrackException.createException(theJobId, "Unable to retrieve imposition proof task for ticket '" +theTicket.Name()+ "'",e);
    }
  }

  /**
   * Converts the URLs to an element selection, builds the task and expands it into
   * FastTrackTickets. The result is null when no task results, and failures are wrapped with the
   * job id.
   */
  public java.util.Collection url2FastTrackTicket(String theJobId, java.util.Vector theUrls, com.barco.bg.core.server.ticket.AT_TTicket theTicket)
                                              throws FastTrackException {
    try {
      ServerContext theContext = new ServerContext(theJobId);
      ElementSelection theElementSelection = Uri.ConvertURLs2Selection(theContext, theUrls);
      Task theTask = getTask(theJobId,theElementSelection, theTicket);
      if (theTask == null) return null;
      return createTickets(theJobId, theTask);
    } catch (Exception e) {
      throw FastTrackException.createException(theJobId, "Unable to retrieve imposition proof task for ticket '" + theTicket.Name() + "'", e);
    }
  }

  /**
   * Same steps as url2FastTrackTicket, but it returns the bare AT_TTickets, gives an empty
   * collection instead of null, and passes exceptions through unwrapped.
   */
  public Collection url2Ticket(String theJobId, Vector theUrls, AT_TTicket theTicket) throws Exception {
    ServerContext theContext = new ServerContext(theJobId);
    ElementSelection theElementSelection = Uri.ConvertURLs2Selection(theContext, theUrls);
    Task theTask = getTask(theJobId, theElementSelection, theTicket);
    Collection result = new Vector();
    if (theTask != null) {
      Iterator theIter = createTickets(theJobId, theTask).iterator();
      while(theIter.hasNext()){
        FastTrackTicket theFastTrackTicket = (FastTrackTicket)theIter.next();
        result.add(theFastTrackTicket.getTicket());
      }
    }
    return result;
  }

  /**
   * Compares a variant's layer selection with the one stored in a ticket, where the stored list
   * may also hold the recto and verso values 0 and 1. Non-vectors are compared with equals, and a
   * vector never matches a non-vector. Example: v1 [2, 3] and v2 [0, 2, 3] give r0 true, 2 + 1
   * equals 3, and both entries of v1 are found, so the result is true.
   */
  private boolean compareLayerSelection(Object theLayers1,Object theLayers2) {
    if( theLayers1==null && theLayers2==null ) return true;
    if( theLayers1==null || theLayers2==null ) return false;
    if( theLayers1 instanceof Vector && !(theLayers2 instanceof Vector) ) return false;
    if( theLayers2 instanceof Vector && !(theLayers1 instanceof Vector) ) return false;
    if( !(theLayers1 instanceof Vector) ) return theLayers1.equals(theLayers2);
    Vector v1 = (Vector)theLayers1;
    Vector v2 = (Vector)theLayers2;
    boolean r0 = v2.contains(new BG_TUInt32(0));
    boolean r1 = v2.contains(new BG_TUInt32(1));
    if( v1.size()+(r0?1:0)+(r1?1:0)!=v2.size() ) return false;
    Iterator theIter = v1.iterator();
    while( theIter.hasNext() ) {
      Object theObj = theIter.next();
      if( !v2.contains(theObj) ) return false;
    }
    return true;
  }
    
  /**
   * Resolves a ticket back to the elements it covers and stores them in its parameters. Impose
   * proofs collect the selected page slot layers into FastTrack.PageSlotLayerIds; other outputs
   * collect the page slot layers on the selected sheets and sides, plus matching plates into
   * FastTrack.Plates and FastTrack.PlateIds. It returns the set of page slot layer ids, or null
   * when a wrapper ticket has no sequence ticket.
   */
  public HashSet checkTicket( String theJobId, AT_TTicket theOrigTicket ) throws Exception {
    AT_TTicket theJobTicket = getChainedTicket(theOrigTicket);
    AT_TTicket theStatTicket = null;
    if(isImpositionTicket(theJobTicket)){
      theStatTicket = theJobTicket;
    } else {
      if (theJobTicket.SequenceTickets().isEmpty()) {
        logger.error("No sequence ticket found in ticket:");
        logger.error("main ticket:"+FastTrackToolBox.toString(theOrigTicket));
        logger.error("proof ticket:"+FastTrackToolBox.toString(theJobTicket));
        return null;
      }
      theStatTicket = (AT_TTicket)theJobTicket.SequenceTickets().firstElement();//stat ticket
    }


    Hashtable theParams = theStatTicket.Parameters();
    // Ids stored by an earlier call are returned at once, so a second call on the same ticket
    // fills in no device or configuration data.
    if( theParams.containsKey("FastTrack.PageSlotLayerIds") ) {
      Vector theIDs = (Vector)theParams.get("FastTrack.PageSlotLayerIds");
      return new HashSet(theIDs);
    }
    boolean theImposeProof = theParams.containsKey("ImposeProof")&&((Boolean)theParams.get("ImposeProof")).booleanValue();
    HashSet theSelectedPageSlotLayerIDs = new HashSet();
    // Each input URL is mapped back to its imposition, and URLs that match no imposition are
    // skipped.
    Enumeration inputs = theJobTicket.Inputs().elements();
    while(inputs.hasMoreElements()){
      BG_TURL url = (BG_TURL)inputs.nextElement();
      String theImpositionID = LookupMgr.getPagelistStatusRetrieverLocal().getImpositionForUrl(theJobId, url.toString());
      if(theImpositionID==null){
        continue;
      }
      com.dorviza.print.fasttrack.server.entity.Imposition theImposition = ImpositionUtil.getLocalHome().findByPrimaryKey(theImpositionID);

      if (theImposeProof==true){
        Object theBookSelection = theParams.get("BookSelection");
        Object theLayerSelection = theParams.get("LayerSelection");
        Object thePageSelection = theParams.get("PageSelection");
        Iterator theBookIter = theImposition.getTheBook().iterator();
        while(theBookIter.hasNext()){
          com.dorviza.print.fasttrack.server.entity.Book theBook = (com.dorviza.print.fasttrack.server.entity.Book)theBookIter.next();
          // A BookSelection vector of 1-based numbers filters books; "*" or any other non-vector
          // lets every book through.
          if( theBookSelection!=null && theBookSelection instanceof Vector && !((Vector)theBookSelection).contains(new BG_TUInt32(theBook.getImpositionIndex()+1))) continue;
          Iterator theReaderSpreadIter = theBook.getTheReaderSpread().iterator();
          while(theReaderSpreadIter.hasNext()){
            com.dorviza.print.fasttrack.server.entity.ReaderSpread theReaderSpread = (com.dorviza.print.fasttrack.server.entity.ReaderSpread)theReaderSpreadIter.next();
            Iterator thePageSlotIter = theReaderSpread.getThePageSlot().iterator();
            while(thePageSlotIter.hasNext()){
              com.dorviza.print.fasttrack.server.entity.PageSlot thePageSlot = (com.dorviza.print.fasttrack.server.entity.PageSlot)thePageSlotIter.next();
              int thePageIndex = thePageSlot.getPageIndex()+1;
              boolean thePageIsSelected = false;
              // A non-vector page selection selects every page. A vector holds inclusive 1-based
              // [first, last] pairs; for example [[1, 4], [7, 7]] selects page indices 0 to 3 and
              // 6.
              if ( thePageSelection==null  || !(thePageSelection instanceof Vector) ) {
                thePageIsSelected = true;
              }
              if(!thePageIsSelected){
                for(Enumeration e = ((Vector)thePageSelection).elements();e.hasMoreElements();){
                  Vector theRange = (Vector)e.nextElement();
                  int theFirst = ((BG_TUInt32)theRange.elementAt(0)).intValue();
                  int theLast = ((BG_TUInt32)theRange.elementAt(1)).intValue();
                  if (theFirst <= thePageIndex  && thePageIndex <= theLast) {
                    thePageIsSelected = true;
                    break;
                  }
                }
              }
              if(!thePageIsSelected) continue;

              Iterator thePageSlotLayerIter = thePageSlot.getThePageSlotLayer().iterator();
              while(thePageSlotLayerIter.hasNext()){
                com.dorviza.print.fasttrack.server.entity.PageSlotLayer thePageSlotLayer = (com.dorviza.print.fasttrack.server.entity.PageSlotLayer)thePageSlotLayerIter.next();
                // The layer filter uses the same index plus 2 numbering as getTask, so 0 and 1 in
                // the selection match no page slot layer.
                if ( theLayerSelection!=null && theLayerSelection instanceof Vector && !((Vector)theLayerSelection).contains(new BG_TUInt32(thePageSlotLayer.getTheImpositionLayer().getLayerIndex()+2) )) continue;
                theSelectedPageSlotLayerIDs.add(thePageSlotLayer.getId());
              }
            }
          }
        }
        // The collected ids are stored so that later calls and getJDFTask can reuse them instead
        // of walking the imposition again.
        theParams.put("FastTrack.PageSlotLayerIds",new Vector(theSelectedPageSlotLayerIDs));
      } else {
        Object theSheetSelection = theParams.get("SheetSelection");
        Object theLayerSelection = theParams.get("LayerSelection");
        // "R" keeps front sides and "V" keeps back sides. "R/V" and "V/R" keep both and drop any
        // other side value, and null or any other string applies no side filter.
        String theRectoVerso = (String)theParams.get("RectoVerso");

        Vector thePlates = new Vector();
        Vector theIds = new Vector();

        Iterator thePrintGroupIter = theImposition.getThePrintGroup().iterator();
        while(thePrintGroupIter.hasNext()){
          com.dorviza.print.fasttrack.server.entity.PrintGroup thePrintGroup = (com.dorviza.print.fasttrack.server.entity.PrintGroup)thePrintGroupIter.next();
          Iterator theSheetIter= thePrintGroup.getTheSheet().iterator();
          while(theSheetIter.hasNext()){
            com.dorviza.print.fasttrack.server.entity.Sheet theSheet = (com.dorviza.print.fasttrack.server.entity.Sheet)theSheetIter.next();
            if( theSheetSelection!=null && theSheetSelection instanceof Vector && !((Vector)theSheetSelection).contains(new BG_TUInt32(theSheet.getSheetIndex())) ){
              continue;
            }
            Iterator theSheetSideIter = theSheet.getTheSheetSide().iterator();
            while(theSheetSideIter.hasNext()){
              com.dorviza.print.fasttrack.server.entity.SheetSide theSheetSide = (com.dorviza.print.fasttrack.server.entity.SheetSide)theSheetSideIter.next();
              if( "R".equals(theRectoVerso) && theSheetSide.getSide()!=FastTrackConstants.SHEET_SIDE_FRONT ) continue;
              if( "V".equals(theRectoVerso) && theSheetSide.getSide()!=FastTrackConstants.SHEET_SIDE_BACK ) continue;
              if( ("R/V".equals(theRectoVerso)||"V/R".equals(theRectoVerso)) && theSheetSide.getSide()!=FastTrackConstants.SHEET_SIDE_FRONT && theSheetSide.getSide()!=FastTrackConstants.SHEET_SIDE_BACK ) continue;
              Iterator theSheetSlotIter =  theSheetSide.getTheSheetSlot().iterator();
              while(theSheetSlotIter.hasNext()){
                com.dorviza.print.fasttrack.server.entity.SheetSlot theSheetSlot = (com.dorviza.print.fasttrack.server.entity.SheetSlot)theSheetSlotIter.next();
                com.dorviza.print.fasttrack.server.entity.PageSlot theSlot = theSheetSlot.getThePageSlot();
                Iterator thePageSlotLayerIter = theSlot.getThePageSlotLayer().iterator();
                while ( thePageSlotLayerIter.hasNext()) {
                  com.dorviza.print.fasttrack.server.entity.PageSlotLayer thePageSlotLayer = (com.dorviza.print.fasttrack.server.entity.PageSlotLayer)thePageSlotLayerIter.next();
                  if ( theLayerSelection!=null && theLayerSelection instanceof Vector && !((Vector)theLayerSelection).contains(new BG_TUInt32(thePageSlotLayer.getTheImpositionLayer().getLayerIndex()+2) )) continue;
                  theSelectedPageSlotLayerIDs.add(thePageSlotLayer.getId());
                }
              }
              // A plate is kept only when its separations' layers are exactly the selected
              // foreground layers. Each selected number of 2 or more, minus 2, is removed from the
              // plate's layer set; a number not found rejects the plate, and so does any layer
              // left over. Example: selection [0, 2, 3] and plate layers {0, 1}: 0 is skipped, 2
              // removes 0, 3 removes 1, and the empty set accepts the plate. A plate with only
              // layer {0} fails on 3.
              Iterator thePlateIterator = theSheetSide.getThePlate().iterator();
              while(thePlateIterator.hasNext()){
                com.dorviza.print.fasttrack.server.entity.Plate thePlate = (com.dorviza.print.fasttrack.server.entity.Plate)thePlateIterator.next();
                Iterator theSepIterator = thePlate.getTheSeparation().iterator();
                HashSet theLayerIndexes = new HashSet();
                while(theSepIterator.hasNext()){
                  com.dorviza.print.fasttrack.server.entity.Separation theSeparation = (com.dorviza.print.fasttrack.server.entity.Separation)theSepIterator.next();
                  com.dorviza.print.fasttrack.server.entity.ImpositionLayer theImpositionLayer = theSeparation.getTheImpositionLayer();
                  if(theImpositionLayer == null){
                    continue;
                  }
                  theLayerIndexes.add(new Integer(theImpositionLayer.getLayerIndex()));
                }
                boolean theLayerSelected = true;
                if (theLayerSelection!=null && theLayerSelection instanceof Vector) {
                  for(Enumeration e = ((Vector)theLayerSelection).elements();e.hasMoreElements();){
                    int theLayerIndex = ((BG_TUInt32)e.nextElement()).intValue();
                    if(theLayerIndex<2){
                      continue;
                    }
                    if(!theLayerIndexes.remove(new Integer((theLayerIndex-2)))){
                      theLayerSelected = false;
                      break;
                    }
                  }
                } else {
                  // Without a layer vector, a plate must have separations on as many distinct
                  // layers as the imposition has.
                  theLayerSelected = (theLayerIndexes.size()==theImposition.getTheImpositionLayer().size());
                  theLayerIndexes.clear();
                }
                if( !theLayerSelected || !theLayerIndexes.isEmpty())
                {
                  continue;
                }

                // The PID belongs to the plate this one is planned by, or to the plate itself. A
                // missing PID is generated and stored on that entity.
                com.dorviza.print.fasttrack.server.entity.Plate thePlannedBy = thePlate.getPlannedBy()==null?thePlate:thePlate.getPlannedBy();
                if(thePlannedBy.getPid()==null){
                  String thePlateIdenfier = LookupMgr.getPlateManagerLocal().generatePlatePid(theJobId);
                  thePlannedBy.setPid(thePlateIdenfier);
                }

                theIds.addElement(thePlate.getId());
                // Each plate entry is a Vector in a fixed order: plate id, PID, sheet index, "R"
                // for a front side or "V" otherwise, ink type and ink name.
                Vector thePlateInfo = new Vector();
                thePlateInfo.addElement(thePlate.getId());
                thePlateInfo.addElement(thePlannedBy.getPid());
                thePlateInfo.addElement(new BG_TUInt32(theSheet.getSheetIndex()));
                thePlateInfo.addElement(theSheetSide.getSide()==FastTrackConstants.SHEET_SIDE_FRONT?"R":"V");
                thePlateInfo.addElement(thePlate.getTheInk().getType());
                thePlateInfo.addElement(thePlate.getTheInk().getName());
                thePlates.addElement(thePlateInfo);
              }
            }
          }
        }

        theParams.put("FastTrack.Plates", thePlates);
        theParams.put("FastTrack.PlateIds",theIds);
      }
    }

    // In a sequence, the proof and approval members get device and configuration data filled in
    // before the ticket itself.
    if(theJobTicket.IsSequence())
    {
      java.util.Enumeration theSequenceTicketsEnum = theJobTicket.SequenceTickets().elements();
      while (theSequenceTicketsEnum.hasMoreElements())
      {
        AT_TTicket theTicket = (AT_TTicket)theSequenceTicketsEnum.nextElement();
        if (getFripProofTicket().equals(theTicket.TaskName()) || getFripApprovalTicket().equals(theTicket.TaskName()))
        {
          LookupMgr.getTaskRetrieverLocal().fillDeviceAndConfiguration(theJobId, theTicket);
        }
      }
    }
    LookupMgr.getTaskRetrieverLocal().fillDeviceAndConfiguration(theJobId, theJobTicket);
    return theSelectedPageSlotLayerIDs;
  }

  /**
   * Returns the imposition ticket from the chain, or the given ticket when the chain holds none.
   */
  private AT_TTicket getChainedTicket( AT_TTicket theTicket ) throws Exception {
    AT_TTicket result = FastTrackToolBox.getChainedTicket(theTicket, getImpositionTickets());
    if (result == null) return theTicket;
    return result;
  }

  /**
   * Expands a Task into FastTrackTickets. A task without Variants (the "swft" path) gives one
   * "Proof" ticket that reuses the task's ticket with the task's inputs. Otherwise the ticket's
   * current values are compared with the first variant to decide whether outputs are renamed and
   * whether the object selection changed. Then one ticket is made per input file when the file
   * selection changed, or one per variant otherwise, and each is resolved with checkTicket.
   */
  public Collection createTickets( String theJobId, Task theTask ) throws FastTrackException {
    try {
      Vector theVariants = (Vector)theTask.getVariant().get("Variants");
      if (theVariants == null) {
        FastTrackTicket theFastTrackTicket = new FastTrackTicket("Proof");
        AT_TTicket theTicket = theTask.getTicket();
        theTicket.SetInputs(theTask.getInputFiles());
        theFastTrackTicket.setTicket(theTicket);
        Vector result = new Vector();
        result.add(theFastTrackTicket);
        return result;
      }

      Hashtable theVariant = (Hashtable)theVariants.firstElement();

      boolean theSelectionChanged = false;
      boolean theObjectSelectionChanged = false;
      AT_TTicket theTicket = getChainedTicket(theTask.getTicket());
      boolean theOutputFileChanged = false;

      // The expected output name is rebuilt from the first variant. When isOutputFileChanged
      // reports a different name, the per-variant renaming below is skipped and the ticket's own
      // output name stays.
      if(Boolean.TRUE.equals(theVariant.get("ImposeProof"))) {
        theOutputFileChanged = FastTrackToolBox.isOutputFileChanged(theTicket,"< file/>"+
            FastTrackToolBox.selectionToString("_b", theVariant.get("BookSelection"))+
            (Boolean.TRUE.equals(theVariant.get("AllLayers"))?"":FastTrackToolBox.selectionToString("_l", theVariant.get("LayerSelection"))) +
            FastTrackToolBox.selectionToString("_s", theVariant.get("SheetSelection"))+
            FastTrackToolBox.pageRangeToString("_p", theVariant.get("PageSelection")));
      }
      else {
        theOutputFileChanged = FastTrackToolBox.isOutputFileChanged(theTicket,"< file/>"+
          FastTrackToolBox.selectionToString("_s", theVariant.get("SheetSelection")) +
          FastTrackToolBox.sideSelectionToString("_", theVariant.get("RectoVerso"))+
          (Boolean.TRUE.equals(theVariant.get("AllLayers"))?"":FastTrackToolBox.selectionToString("_l", theVariant.get("LayerSelection"))));
      }
      // The parameter map is the imposition ticket's own, or that of the first entry in its
      // SequenceTickets parameter vector.
      Hashtable theTicketParams = isImpositionTicket(theTicket)?theTicket.Parameters():((AT_TTicket)((Vector)theTicket.Parameters().get("SequenceTickets")).firstElement()).Parameters();//stat ticket
      logger.trace("Params: ");
      logger.trace("  ImposeProof: "+ theTicketParams.get("ImposeProof"));
      logger.trace("  Sheet selection: "+ theTicketParams.get("SheetSelection"));
      logger.trace("  Book selection: "+ theTicketParams.get("BookSelection"));
      logger.trace("  Layer selection: "+ theTicketParams.get("LayerSelection"));
      logger.trace("  Page selection: "+ theTicketParams.get("PageSelection"));
      logger.trace("  Recto / Verso: "+ theTicketParams.get("RectoVerso"));

      logger.trace("First variant: ");
      logger.trace("  ImposeProof: "+ theVariant.get("ImposeProof"));
      logger.trace("  Sheet selection: "+ theVariant.get("SheetSelection"));
      logger.trace("  Book selection: "+ theVariant.get("BookSelection"));
      logger.trace("  Layer selection: "+ theVariant.get("LayerSelection"));
      logger.trace("  Page selection: "+ theVariant.get("PageSelection"));
      logger.trace("  Recto / Verso: "+ theVariant.get("RectoVerso"));

      Boolean theReverseRectoVerso = false;
      if( theTicketParams.containsKey("RectoVerso")&&((String)theTicketParams.get("RectoVerso")).equals("V/R")) {
        theReverseRectoVerso = true;
      }
      boolean theImposeProof = theTicketParams.containsKey("ImposeProof")&&(Boolean)theTicketParams.get("ImposeProof");
      // theSelectionChanged is still false here, so this compares the ticket's inputs with the
      // Inputs that getTask recorded; any difference switches to one ticket per input file.
      if(!theSelectionChanged &&
         !theTask.getTicket().Inputs().equals(theTask.getVariant().get("Inputs")))
      {
        logger.warn("FileSelection changed: "+theTask.getTicket().Inputs()+" versus "+theTask.getVariant().get("Inputs"));
        theSelectionChanged = true;
      }
      // The object selection checks run only for fewer than two inputs. The first differing field
      // sets the flag and later checks are skipped; book and page are compared only for impose
      // proofs, sheet and side only for sheet outputs, and layers always through
      // compareLayerSelection.
      if (theTask.getTicket().Inputs().size()<2) {
        if(!theObjectSelectionChanged&&theTicketParams.get("ImposeProof")!=null&&theImposeProof!=((Boolean)theVariant.get("ImposeProof")).booleanValue()) {
          logger.warn("ImposeProof option changed to false");
          theObjectSelectionChanged = true;
        }
        if(!theObjectSelectionChanged && theImposeProof && !theVariant.get("BookSelection").equals(theTicketParams.get("BookSelection"))){
          logger.warn("BookSelection changed: "+theVariant.get("BookSelection")+" versus "+theTicketParams.get("BookSelection"));
          theObjectSelectionChanged = true;
        }
        if(!theObjectSelectionChanged && !theImposeProof && !theVariant.get("SheetSelection").equals(theTicketParams.get("SheetSelection"))){
          logger.warn("SheetSelection changed: "+theVariant.get("SheetSelection")+" versus "+theTicketParams.get("SheetSelection"));
          theObjectSelectionChanged = true;
        }
        if( !theObjectSelectionChanged && !compareLayerSelection(theVariant.get("LayerSelection"),theTicketParams.get("LayerSelection")) ) {
          logger.warn("LayerSelection changed: "+theVariant.get("LayerSelection")+" versus "+theTicketParams.get("LayerSelection"));
          theObjectSelectionChanged = true;
        }
        if(!theObjectSelectionChanged && theImposeProof && !theVariant.get("PageSelection").equals(theTicketParams.get("PageSelection"))){
          logger.warn("PageSelection changed: "+theVariant.get("PageSelection")+" versus "+theTicketParams.get("PageSelection"));
          theObjectSelectionChanged = true;
        }
        if(!theObjectSelectionChanged && !theImposeProof && !theVariant.get("RectoVerso").equals(theTicketParams.get("RectoVerso"))){
          logger.warn("RectoVerso changed: "+theVariant.get("RectoVerso")+" versus "+theTicketParams.get("RectoVerso"));
          theObjectSelectionChanged = true;
        }
      }
      // The recto and verso flags start from HasLayer0 and HasLayer1 recorded by getTask. With a
      // single input they are recomputed from the ticket's current LayerSelection, where "*" sets
      // both.
      boolean theRecto = theTask.getVariant().containsKey("HasLayer0");
      boolean theVerso = theTask.getVariant().containsKey("HasLayer1");
      if(theTicketParams.get("LayerSelection")!=null && theTask.getTicket().Inputs().size()<2){
        if( "*".equals(theTicketParams.get("LayerSelection"))) {
          theRecto = true;
          theVerso = true;
        } else {
          Vector theInfo = (Vector)theTicketParams.get("LayerSelection");
          theRecto = theInfo.contains(new BG_TUInt32(0));
          theVerso = theInfo.contains(new BG_TUInt32(1));
        }
      }

      logger.trace("Has Layer 0: "+theRecto);
      logger.trace("Has Layer 1: "+theVerso);
      logger.trace("Slot Selection Changed: "+theObjectSelectionChanged);
      logger.trace("File Selection Changed: "+theSelectionChanged);

      Vector theTickets = new Vector();

      // One ticket per input file: each new ticket gets a single input, and checkTicket works out
      // its elements from the parameters it carries; the variants are not applied here.
      if (theSelectionChanged) {
        Enumeration e = theTask.getTicket().Inputs().elements();
        while(e.hasMoreElements()) {
          BG_TURL theURL = (BG_TURL)e.nextElement();
          AT_TTicket theAmbTicket = theTask.createTicket();
          FastTrackTicket theTicket2 = new FastTrackTicket(isProof(theTicket)?"Proof":"Task");
          theTicket2.setTicket(theAmbTicket);
          Vector inputs = new Vector();
          inputs.addElement(theURL);
          theTicket2.getTicket().SetInputs(inputs);
          HashSet theIds = checkTicket(theJobId, theTicket2.getTicket());
          if(theIds!=null) { theTicket2.addElements("PageSlotLayer", theIds);}
          theTickets.addElement(theTicket2);
        }

      } else {
        // One ticket per variant: each new ticket's imposition ticket and parameter ticket are
        // looked up again, since they belong to the newly created ticket rather than the task's.
        Enumeration e = theVariants.elements();
        while(e.hasMoreElements()) {
          theVariant = (Hashtable)e.nextElement();
          AT_TTicket theAmbTicket = theTask.createTicket();
          FastTrackTicket theTicket2 = new FastTrackTicket(isProof(theTicket)?"Proof":"Task");
          theTicket2.setTicket(theAmbTicket);
          AT_TTicket theChainedTicket2 = getChainedTicket(theTicket2.getTicket());
          AT_TTicket theTStatTicket2 = isImpositionTicket(theChainedTicket2)?theChainedTicket2:(AT_TTicket)theChainedTicket2.SequenceTickets().firstElement();

          // Outputs are renamed per variant only while the ticket still has the name pattern from
          // the first variant; the pattern parts match those checked above.
          if(!theOutputFileChanged) {
            if(Boolean.TRUE.equals(theVariant.get("ImposeProof"))) {
              FastTrackToolBox.patchOutputs(theChainedTicket2, isProof(theTicket)?
                  "<joburl/>/Proof":"<joburl/>/Export",
                  "< file/>"+ FastTrackToolBox.selectionToString("_b", theVariant.get("BookSelection")) +
                  (Boolean.TRUE.equals(theVariant.get("AllLayers"))?"":FastTrackToolBox.selectionToString("_l", theVariant.get("LayerSelection"))) +
                  FastTrackToolBox.selectionToString("_s", theVariant.get("SheetSelection")) +
                  FastTrackToolBox.pageRangeToString("_p", theVariant.get("PageSelection")), false, true);
            }
            else {
              FastTrackToolBox.patchOutputs(theChainedTicket2, isProof(theTicket)?
                  "<joburl/>/Proof":"<joburl/>/Export",
                  "< file/>"+ FastTrackToolBox.selectionToString("_s", theVariant.get("SheetSelection")) +
                  FastTrackToolBox.sideSelectionToString("_", theVariant.get("RectoVerso")) +
                  (Boolean.TRUE.equals(theVariant.get("AllLayers"))?"":FastTrackToolBox.selectionToString("_l", theVariant.get("LayerSelection"))), false, true);
            }
          }

          String theInput = (String)theVariant.get("Input");
          Vector inputs = new Vector();
          inputs.addElement(new BG_TURL(theInput));
          theTicket2.getTicket().SetInputs(inputs);

          // PageSelection is copied when the ticket has a Pyrout parameter or the object selection
          // is unchanged. The other selections are copied only when unchanged, so a changed
          // selection keeps whatever createTicket put into the new ticket.
          if(theTicketParams.containsKey("Pyrout")||(!theObjectSelectionChanged)){
            theTStatTicket2.Parameters().put("PageSelection",theVariant.get("PageSelection"));
          }
          if(!theObjectSelectionChanged){
            // "*" is kept as it is; otherwise the variant's layers get 0 and 1 added in front from
            // the flags. For example, [2, 3] with both flags gives [0, 1, 2, 3], which becomes "*"
            // just below if the variant also has AllLayers TRUE.
            if("*".equals(theTicketParams.get("LayerSelection"))){
              theTStatTicket2.Parameters().put("LayerSelection","*");
            } else {
              Vector theLayerSelection = (Vector)((Vector)theVariant.get("LayerSelection")).clone();
              if( theVerso ) theLayerSelection.insertElementAt(new BG_TUInt32(1),0);
              if( theRecto ) theLayerSelection.insertElementAt(new BG_TUInt32(0),0);
              theTStatTicket2.Parameters().put("LayerSelection",theLayerSelection);
            }
            theTStatTicket2.Parameters().put("SheetSelection",theVariant.get("SheetSelection"));
            theTStatTicket2.Parameters().put("BookSelection",theVariant.get("BookSelection"));
            if( theRecto && theVerso && Boolean.TRUE.equals(theVariant.get("AllLayers"))) {
              theTStatTicket2.Parameters().put("LayerSelection", "*");
            }
            theTStatTicket2.Parameters().put("RectoVerso",theVariant.get("RectoVerso"));
            // Same V/R restoration as in getTask, applied to each new ticket.
            if ( theReverseRectoVerso && theTStatTicket2.Parameters().containsKey("RectoVerso")&&((String)theTStatTicket2.Parameters().get("RectoVerso")).equals("R/V")) {
              theTStatTicket2.Parameters().put("RectoVerso", "V/R");
            }
          }

          // checkTicket stores the covered elements in the new ticket and fills device data; the
          // returned ids are attached as PageSlotLayer elements.
          HashSet theIds = checkTicket(theJobId, theTicket2.getTicket());
          if(theIds!=null) { theTicket2.addElements("PageSlotLayer", theIds);}
          theTickets.addElement(theTicket2);
        }
      }
      return theTickets;
    } catch (Exception e) {
        throw FastTrackException.createException(theJobId, "Unable to create tickets for task "+theTask,e);
    }
  }

  /**
   * Value key for one selected output: sheet index, side, foreground layer number (-1 for none)
   * and background flag. equals compares all four fields. hashCode hashes a string built from
   * them, for example sheet 3, front, layer 4 with background gives "3R4B" and with no layer gives
   * "3R", so equal keys always hash alike.
   */
  private static class SeparationSelection {
    private int iSheetIndex;
    private boolean iIsFront;
    private int iLayerIndex;
    private boolean iHasBackground;

    private SeparationSelection(int theSheetIndex, boolean theIsFront, int theLayerIndex, boolean theHasBackground) {
      iSheetIndex = theSheetIndex;
      iIsFront = theIsFront;
      iLayerIndex = theLayerIndex;
      iHasBackground = theHasBackground;
    }

    public int getSheetIndex() {
      return iSheetIndex;
    }

    public boolean isFront() {
      return iIsFront;
    }

    public int getLayerIndex() {
      return iLayerIndex;
    }

    public boolean hasBackground() {
      return iHasBackground;
    }

    public String toString() {
      return "Separation{"+
          "sheet="+getSheetIndex()+
          ", front="+isFront()+
          ", layer="+getLayerIndex()+
          ", bg="+hasBackground()+
          "}";
    }

    public int hashCode() {
       return (""+iSheetIndex+(iIsFront?"R":"V")+
                 (iLayerIndex>=0?String.valueOf(iLayerIndex):"")+
                 (iHasBackground?"B":"")).hashCode();
    }

    public boolean equals(Object theObject) {
      if( theObject==null || !(theObject instanceof SeparationSelection) ) return false;
      SeparationSelection theS2 = (SeparationSelection)theObject;
      if( iSheetIndex!=theS2.iSheetIndex ) return false;
      if( iIsFront!=theS2.iIsFront ) return false;
      if( iLayerIndex!=theS2.iLayerIndex ) return false;
      if( iHasBackground!=theS2.iHasBackground ) return false;
      return true;
    }

  }

  /**
   * A group of selections that becomes one variant. It records which sides occur, one layer
   * number, whether any member has a background, and the set of sheet indexes. It does not
   * override equals or hashCode, so sets of groups work by identity.
   */
  private static class SeparationSelectionGroup {
    private HashSet iSeparationSelections = new HashSet();
    private boolean iIsFront = false;
    private boolean iIsBack = false;
    private int iLayerIndex = -1;
    private boolean iHasBackground = false;
    private HashSet iSheetIndexes = new HashSet();

    /**
     * A selection already in the group changes nothing. The layer number is taken from each added
     * selection, and merge joins only groups with equal layer numbers, so the value stays the
     * same.
     */
    public void add(SeparationSelection theSeparationSelection) {
      if( !iSeparationSelections.add(theSeparationSelection) ) return;
      if( theSeparationSelection.isFront() ) {
        iIsFront = true;
      } else {
        iIsBack = true;
      }
      iLayerIndex = theSeparationSelection.getLayerIndex();
      if( theSeparationSelection.hasBackground() ) iHasBackground = true;
      iSheetIndexes.add(new Integer(theSeparationSelection.getSheetIndex()));
    }

    public Set getSeparationSelections() {
      return iSeparationSelections;
    }

    public boolean isFront() {
      return iIsFront;
    }

    public boolean isBack() {
      return iIsBack;
    }

    public int getLayerIndex() {
      return iLayerIndex;
    }

    public boolean hasBackground() {
      return iHasBackground;
    }

    public Set getSheetIndexes() {
      return iSheetIndexes;
    }

    /**
     * The goal of this method is to prioritize the merges. Two tasks with same sheets and
     * different content are better then two tasks with different sheets.
     */
    public int mergePriority(SeparationSelectionGroup theOther) {
      // 0 when both groups cover the same sheets, 1 otherwise.
      if(getSheetIndexes().equals(theOther.getSheetIndexes())) return 0;
      return 1;
    }

    /**
     * Groups need the same layer number and background flag, and may differ in at most one of two
     * ways. Their sides may be complementary (front only against back only), or their sheets may
     * be disjoint. Example: {sheet 1, R} with {sheet 1, V} merges into one R/V group, and {sheet
     * 1, R} with {sheet 2, R} merges into sheets {1, 2}, but {sheet 1, R} with {sheet 2, V}
     * differs in both ways and is refused. An R/V group never merges with an R group because their
     * front flags match.
     */
    public boolean canMerge(SeparationSelectionGroup theOther) {
      if(getLayerIndex()!=theOther.getLayerIndex()) return false;
      if(hasBackground()!=theOther.hasBackground()) return false;
      int theFeedeers = 0;
      if(isFront()!=theOther.isFront()||isBack()!=theOther.isBack()) {
        if(isFront()==theOther.isFront()||isBack()==theOther.isBack()) return false;
        theFeedeers++;
      }
      if(!getSheetIndexes().equals(theOther.getSheetIndexes())) {
        if(hasIntersection(getSheetIndexes(),theOther.getSheetIndexes())) return false;
        theFeedeers++;
      }
      return theFeedeers<=1;
    }

    /**
     * Merges the given set of groups. This method will merge the groups when they can be merged. E.g.
     * layer selection is the same, contents is complementary, ...
     * @param theGroups set of selections
     */
    public static void merge(Set theGroups) {
      while(true) {
        SeparationSelectionGroup theS1 = null;
        SeparationSelectionGroup theS2 = null;
        int thePriority = 0;
        for(Iterator it1 = theGroups.iterator();theS1==null&&it1.hasNext();) {
          SeparationSelectionGroup theCandidate1 = (SeparationSelectionGroup)it1.next();
          for(Iterator it2 = theGroups.iterator();theS1==null&&it2.hasNext();) {
            SeparationSelectionGroup theCandidate2 = (SeparationSelectionGroup)it2.next();
            if(theCandidate1.equals(theCandidate2)) continue;
            if(theCandidate1.canMerge(theCandidate2)) {
              theS1 = theCandidate1;
              theS2 = theCandidate2;
              if(theCandidate1.equals(theCandidate2)||theCandidate1.mergePriority(theCandidate2)==0) break;
            }
          }
        }
        if(theS1==null) break; // No more merge candidates

        // Each merge is logged at trace level under the controller's name, so the merge sequence
        // can be followed.
        Logger.getLogger(com.dorviza.print.fasttrack.server.session.task.controller.ImposeProofControllerService.class.getName()).trace("Merging "+theS1+" with "+theS2);

        theGroups.remove(theS2);
        for(Iterator it = theS2.getSeparationSelections().iterator();it.hasNext();) {
          SeparationSelection theSelection = (SeparationSelection)it.next();
          theS1.add(theSelection);
        }
      }
    }

    /**
     * True when the two sets share any element; canMerge uses it to refuse joining groups whose
     * sheet sets overlap without being equal.
     */
    private boolean hasIntersection(Set theS1,Set theS2) {
      for(Iterator iterator = theS1.iterator();iterator.hasNext();){
        Object theObject = iterator.next();
        if(theS2.contains(theObject)) return true;
      }
      return false;
    }

    public String toString() {
      return "SeparationGroup{"+"\n"+
             "  selection="+ FastTrackToolBox.toString(getSeparationSelections())+",\n"+
             "  isFront="+isFront()+",\n"+
             "  isBack="+isBack()+",\n"+
             "  layerIndex="+getLayerIndex()+",\n"+
             "  hasBackground="+hasBackground()+",\n"+
             "  sheetIndexes="+getSheetIndexes()+"\n"+
             "}";
    }

  }
  
  /**
   * Looks up the configuration service once per bean instance; a failure becomes a CreateException
   * carrying the original message.
   */
  public void ejbCreate() throws CreateException {
    try {
      iConfiguration = ConfigurationService.getService();
    } catch (Exception e) {
      throw new javax.ejb.CreateException(e.getMessage());
    }
  }

  public void ejbPostCreate() throws javax.ejb.CreateException {}

  public void ejbRemove() {}

  public void ejbPassivate() {}

  public void ejbActivate() {}

  /**
   * Stores the container's context; nothing else in this bean reads it apart from
   * getSessionContext.
   */
  public void setSessionContext(javax.ejb.SessionContext theSessionContext) {
     iSessionContext = theSessionContext;
  }

  protected javax.ejb.SessionContext getSessionContext() {
     return iSessionContext;
  }

}
