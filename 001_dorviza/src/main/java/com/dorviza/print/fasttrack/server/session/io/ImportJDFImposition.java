/*
 * Imports a JDF imposition into the job's entity model, either updating the imposition found by
 * its EG:FID or creating a new one. importImposition drives the whole flow. It builds books,
 * reader spreads and page slots from the PageList resources, or from the RunList when there are
 * none, and then assigns pages from the RunList. Unless sheetsOnly is set, it then turns the
 * Layout partitions into print groups, sheets, sheet sides, sheet slots, signatures, marks and
 * sections. importPageAssignments fills two tables keyed by a flattened page index, and
 * createOrUpdateSheetSlots later reads them through each content object's Ord, so page assignment
 * must run before the sheet import. JDF lengths in points are converted to millimetres through
 * convert before they are stored.
 */
package com.dorviza.print.fasttrack.server.session.io;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.Book;
import com.dorviza.print.fasttrack.server.entity.Comment;
import com.dorviza.print.fasttrack.server.entity.CommentUtil;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PaperDef;
import com.dorviza.print.fasttrack.server.entity.PaperDefUtil;
import com.dorviza.print.fasttrack.server.entity.PlateDef;
import com.dorviza.print.fasttrack.server.entity.PlateDefUtil;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.PrintGroupUtil;
import com.dorviza.print.fasttrack.server.entity.ReaderSpread;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.SectionUtil;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetMark;
import com.dorviza.print.fasttrack.server.entity.SheetMarkUtil;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.SheetSlotUtil;
import com.dorviza.print.fasttrack.server.entity.SheetUtil;
import com.dorviza.print.fasttrack.server.entity.Signature;
import com.dorviza.print.fasttrack.server.entity.SignatureUtil;
import com.dorviza.print.fasttrack.server.entity.TransformMatrix;
import com.dorviza.print.fasttrack.server.entity.TransformMatrixUtil;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.JobLogEvent;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.JDF2FastTrackTicketParameters;
import com.dorviza.print.fasttrack.server.jboss.CMR;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;
import com.dorviza.print.fasttrack.server.lib.PagelistLib;
import com.dorviza.print.fasttrack.server.lib.PathFinder;
import com.dorviza.print.fasttrack.server.lib.Uri;
import com.dorviza.print.fasttrack.server.lib.layout.LLib;
import com.dorviza.print.fasttrack.server.lib.layout.PathParser;
import com.dorviza.print.fasttrack.server.session.warehouse.AssemblyInfo;
import com.dorviza.print.fasttrack.server.session.warehouse.FTDPageInfo;
import com.dorviza.print.fasttrack.server.session.warehouse.FileManagerServiceUtil;
import com.dorviza.print.fasttrack.server.session.warehouse.FlatInfo;
import com.dorviza.print.fasttrack.server.session.warehouse.PageAssigner;
import com.dorviza.print.fasttrack.server.session.warehouse.PageInfo;
import com.dorviza.print.fasttrack.server.session.warehouse.PageListInfo;
import com.dorviza.print.fasttrack.server.session.warehouse.PageManager;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateManager;
import com.dorviza.print.fasttrack.server.session.warehouse.PlateMapping;
import com.dorviza.print.fasttrack.server.session.warehouse.SectionInfo;
import com.dorviza.print.fasttrack.server.session.warehouse.UseCaseManager;
import com.lowagie.text.Rectangle;

import java.io.File;
import java.net.URI;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

import org.apache.log4j.Level;
import org.cip4.jdflib.auto.JDFAutoMedia;
import org.cip4.jdflib.auto.JDFAutoPart;
import org.cip4.jdflib.core.JDFComment;
import org.cip4.jdflib.core.JDFElement;
import org.cip4.jdflib.core.KElement;
import org.cip4.jdflib.core.VElement;
import org.cip4.jdflib.datatypes.JDFAttributeMap;
import org.cip4.jdflib.datatypes.JDFIntegerList;
import org.cip4.jdflib.datatypes.JDFIntegerRange;
import org.cip4.jdflib.datatypes.JDFIntegerRangeList;
import org.cip4.jdflib.datatypes.JDFMatrix;
import org.cip4.jdflib.datatypes.JDFRectangle;
import org.cip4.jdflib.datatypes.JDFXYPair;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.resource.JDFMarkObject;
import org.cip4.jdflib.resource.JDFPageList;
import org.cip4.jdflib.resource.JDFResource;
import org.cip4.jdflib.resource.process.JDFAssembly;
import org.cip4.jdflib.resource.process.JDFColorPool;
import org.cip4.jdflib.resource.process.JDFColorantControl;
import org.cip4.jdflib.resource.process.JDFContentObject;
import org.cip4.jdflib.resource.process.JDFLayout;
import org.cip4.jdflib.resource.process.JDFLayoutElement;
import org.cip4.jdflib.resource.process.JDFMedia;
import org.cip4.jdflib.resource.process.JDFPageData;
import org.cip4.jdflib.resource.process.JDFRunList;
import org.cip4.jdflib.resource.process.prepress.JDFScreeningParams;
import org.jboss.logging.Logger;

/**
 * Helper class implementing the JDF imposition import.
 */
public class ImportJDFImposition 
{
	/**
	 * Prefix that FileURL2File, getPlateUrl and getSignatureUrl test for to tell file URLs from
	 * plain paths. Its length is also used to cut the prefix off before the rest of the string is
	 * hex encoded.
	 */
	static private String sFileProto = "file:";

	/**
	 * Logger shared by all static methods; warnings meant for the job log go instead to the logger
	 * named by JobLogEvent for the job id.
	 */
	static private Logger m_logger = Logger.getLogger (ImportJDFImposition.class.getName ());

    /**
     * Thrown by importPageAssignments when the first and last page of a book, found through the
     * same runlist, would end up with different pages on one imposition layer.
     */
    public static final String FIRST_LAST_ERROR_MESSAGE = "[ERROR] *** Imposition cannot be imported. Please split the first and the last readerspread in FastImpose and try again. ***";

	/**
	 * Unit indexes into the conversion table of IOB_Size2Size: convert passes IOB_cDPT as source
	 * and IOB_cMM as destination, turning JDF point values into millimetres.
	 */
	private static int IOB_cDPT = 0;
	private static int IOB_cMM = 1;

	/**
	 * Builds or updates the Imposition for job jid from the parsed JDF resources and returns it.
	 * jdfFile is the JDF itself and impFile the imposition file, which may have the same path.
	 * When ignoreFID is set, a new imposition is created even if EG:FID matches an existing one.
	 * When sheetsOnly is true, the sheet, separation and plate steps are skipped. Failures
	 * propagate as exceptions.
	 */
	static Imposition importImposition (String jid, FastTrackContext aContext, JDFAssembly jdfAssembly, JDFPageList jdfPageList, JDFRunList jdfRunList, 
										JDFColorantControl colCtrl, JDFScreeningParams screeningParams, JDFColorPool colPool, 
										JDFNode jdfNode, BG_TURL jdfFile, BG_TURL impFile, 
										JDF2FastTrackTicketParameters ticketParams, boolean ignoreFID, boolean sheetsOnly) throws Exception 
	{
		m_logger.debug ("Importing imposition " + jdfFile + " (impFile=" + impFile + ", shardId=" + jid + ") ...");

		// create a server context if none was supplied
		if (aContext == null)
			aContext = new ServerContext (jid);

		// Stays null unless a new imposition is created from a JDF ColorantControl. Later, whether
		// it is null selects between JDF separation mapping and PlateMapping, and it is passed on
		// as defaultSepMapping.
		JDFSeparationMapper separationMapper = null;

		// EG:Locked is only logged; the import goes ahead whether or not the JDF node is marked as
		// locked.
		if (jdfNode.hasAttribute("EG:Locked") && Boolean.valueOf(jdfNode.getAttribute("EG:Locked")))
		{
			m_logger.debug ("    -- lock attribute will be ignored during import");
		}

		// The optional extension attributes are read only when present, so an absent EG:ProductID
		// or EG:BackStageJID yields null.
		String productID = jdfNode.hasAttribute("EG:ProductID") ? jdfNode.getAttribute("EG:ProductID") : null;
		m_logger.trace ("  -- pid:" + productID);

		String assignedJobID = jdfNode.hasAttribute("EG:BackStageJID") ? jdfNode.getAttribute("EG:BackStageJID") : null;

		// The imposition is named after the imposition file when one is given, otherwise after the
		// JDF file.
		String importFileName = impFile == null ? jdfFile.FilePart () : impFile.FilePart ();
		
		m_logger.trace ("  -- jid:" + assignedJobID);
		
		// A differing job id in the JDF is not an error; it is written as a warning to the job log
		// and the import continues into job jid.
		if (assignedJobID != null && !assignedJobID.equals (jid))
		{
			m_logger.debug ("    -- job id in the JDF file is different from the id of the job where the JDF file should be imported");
			Logger.getLogger (JobLogEvent.getLoggerName (jid)).warn ("Job id in the JDF file is different from the id of the job where the JDF file should be imported.");
		}

		String impositionID = null;

		// With ignoreFID set, impositionID stays null and the lookup below is skipped, so a new
		// imposition is always created.
		if (!ignoreFID)
			impositionID = jdfNode.hasAttribute("EG:FID") ? jdfNode.getAttribute("EG:FID") : null;
		
		m_logger.trace ("  -- fid:" + impositionID);
		
		String comment = jdfNode.getAttribute ("Comment");

		m_logger.trace ("  -- comment:" + comment);
		
		// look up an imposition template for the imposition file

		BG_TURL impTemplate = LookupMgr.getFileManagerLocal ().askFtdForImpTemplate (jid, impFile);

		Imposition imposition = null;
		
		if (impositionID != null)
		{
			// let's check, if we already know this imposition
			Collection impositionsByFID = ImpositionUtil.getLocalHome ().findByJidImpositionId (jid, impositionID);
			
			// if yes, reuse it.
			if (!impositionsByFID.isEmpty ())
			{
				m_logger.debug ("    -- imposition found");
				// Only the first match is used when several impositions share the FID.
				imposition = (Imposition) impositionsByFID.iterator ().next ();
				
				// The lock assertion runs before the planning check, so it also applies to a
				// planning imposition that is then discarded.
				PagelistLib.assertImpositionNotLocked (imposition);

				// type 1: planning imposition
				if (imposition.getType () == 1)
				{
					m_logger.debug ("    -- but it is a planning one and will be ignored");
					// Discarding the planning imposition makes the else branch below create a
					// fresh one instead of overwriting it.
					imposition = null;
				}
			}
		}
		
		// An existing imposition keeps its inks and use case; only its name, product id, comment
		// and template URL are refreshed. A template URL that cannot be found clears the stored
		// one.
		if (imposition != null)
		{
			m_logger.debug ("  -- imposition will be updated");
			
			imposition.setImpositionName (importFileName);
			imposition.setPid (productID);
			imposition.setComment (comment);
			imposition.setTemplateUrl (impTemplate == null ? null : impTemplate.toString ());
		}
		else
		{
			m_logger.debug ("  -- imposition will be created");
			
			// The literals 2 and 0 are passed to the entity create as they stand. The use case
			// taken from the job may be replaced just below when the JDF carries its own
			// colorants.
			imposition = ImpositionUtil.getLocalHome ().create (jid, productID, importFileName, comment, 
				LookupMgr.getUseCaseManagerLocal ().getUseCase (aContext.getJobId ()), 
				2, 0, impTemplate == null ? null : impTemplate.toString (), false);

			// With a ColorantControl in the JDF, job inks are built from it, the use case is set
			// to 1 and the mapper is kept for mapSeparations after the sheet import. Otherwise the
			// job's use case defaults are applied.
			if (colCtrl != null)
			{
				m_logger.debug ("using color mapping from the JDF file");
				separationMapper = new JDFSeparationMapper (jid, colCtrl, screeningParams, colPool);	
				imposition.setJobInks (separationMapper.createJobInks ());
				imposition.setUseCase(1);
			}
			else
			{
				m_logger.debug ("using color mapping from the job");
				LookupMgr.getUseCaseManagerLocal ().applyUseCaseDefaultLocal (jid, imposition);
			}
		}

		// set the imposition file URL explicitly
		if (impFile != null)
		{
			// use a dummy url when the imposition file is the JDF file itself
			if (impFile.GetPath ().equals (jdfFile.GetPath ()))
			{
				// When the imposition file is the JDF itself, a dummy file URL keyed on the
				// imposition id is stored instead, and the dummy file is created if it does not
				// exist yet.
				impFile = (new Uri (jid, "FTImposition", imposition.getId ())).getDummyFileUrl (aContext);
				FileManagerServiceUtil.getHome ().create ().createDummyFileIfNotExists (jid, impFile);
			}
			// The imposition file is registered first, then the up-to-date flag is set, depending
			// on whether the ticket imports page assignments.
			LookupMgr.getPagelistManagerLocal ().setImpositionFile (jid, imposition.getId (), impFile, true);

			LookupMgr.getPagelistManagerLocal ().setImpositionUpToDateLocal 
			(
    			jid, imposition, ticketParams.getImportPageAssignments ()
			);

			m_logger.debug ("  -- imposition file " + impFile + " set");
		}
		else
		{
			// Without an imposition file, the up-to-date call always passes false, whatever the
			// ticket's page assignment setting.
			LookupMgr.getPagelistManagerLocal ().setImpositionUpToDateLocal (jid, imposition, false);
		}


		// ***** Book structure and page data *****************************************************

		m_logger.trace ("  -- going to import books");
	
		// Now that we have the imposition, we can create books and readerspreads	

		VElement bookVector = new VElement ();
		// A missing resource pool or PageList leaves bookVector empty, so the book loop is skipped
		// and the RunList fallback below may build a single book instead.
		try
		{
			bookVector = jdfNode.getResourcePool ().getPoolChildren ("PageList", new JDFAttributeMap (), "");
		}
		catch (Exception e)
		{
			m_logger.debug ("no pagelist found in JDF file");
		}
		
		// The structure collects books, spreads, slots and layers in the order they are created
		// here; importPageAssignments later reads it by book and page index.
		ImpositionStructure structure = new ImpositionStructure (imposition);
		
		int bookNo = 0;
        
		for (Iterator iter = bookVector.iterator (); iter.hasNext ();)
		{
			JDFResource bookRes = (JDFResource) iter.next (); 			

		    // The nested PageList elements of a book stand for its imposition layers.
		    VElement localPageListVector = bookRes.getElementsByTagName_KElement ("PageList", "");

			// Imposition layers are set up once, from the nested PageLists of the first book. A
			// first book without nested PageLists yields a single layer.
			if (bookNo == 0)
				adjustImpositionLayers (imposition, localPageListVector, structure);
		    
		    // Page data are read from the first nested PageList when there is one, otherwise from
		    // the book resource itself.
		    JDFResource booklet = localPageListVector.isEmpty () ? bookRes : (JDFResource) localPageListVector.firstElement ();						

		    // Book trims come from EG:VTrim/EG:HTrim or EG:TrimSize on the book resource, falling
		    // back to the ticket defaults.
		    structure.nextBook (bookRes, bookRes.getDescriptiveName (), bookRes.getAttribute ("Comment"), getVTrim (bookRes, ticketParams.getDefaultVTrim ()), getHTrim (bookRes, ticketParams.getDefaultHTrim ()), bookNo);

		    importBook (booklet, imposition, bookNo, jdfNode, structure);
		    
		    bookNo ++;
		}

		// Fallback when the JDF has no PageList: a single book named 'Runlist 1' with one layer is
		// built from the RunList leaves, with one page slot per runlist page.
		if (bookNo == 0 && !jdfRunList.getLeaves (false).isEmpty ())
		{
			structure.nextBook (jdfRunList, "Runlist 1", null, ticketParams.getDefaultVTrim (), ticketParams.getDefaultHTrim (), 0);
			adjustImpositionLayers (imposition, null, structure);

			// Each leaf counts as the size of its Pages list, or as one page when that list is
			// empty. If reading Pages throws, the running total is replaced, not increased, by the
			// root RunList's NPage.
			int totalPages = 0;
			for (Iterator iter = jdfRunList.getLeaves (false).iterator (); iter.hasNext ();)
			{
				JDFRunList currentRunlist = (JDFRunList) iter.next ();
				
				try
				{
					JDFIntegerList pages = currentRunlist.getPages ().getIntegerList ();
					if (pages.size () == 0)
						totalPages += 1;
					else
						totalPages += pages.size ();
				}
				catch (Exception e)
				{
					// runList does not have pages (normal page list)
					totalPages = jdfRunList.getNPage ();
				}
				

			}
			
			// Spreads are laid out like a bound book: the first spread holds only a back page,
			// middle spreads hold a front and a back page, and a leftover page gets a spread with
			// only a front. For 6 pages the spreads are {0}, {1,2}, {3,4}, {5}; for 5 pages they
			// are {0}, {1,2}, {3,4}.
			int counter = 0;
			counter = createSpread (counter, 0, 1, structure);
			
			while (counter < (totalPages -1))
				counter = createSpread (counter, 1, 1, structure);
			
			// a single page is left, create a spread for it
			if (totalPages > counter)
				createSpread (counter, 1, 0, structure);

			bookNo ++;
		}

		// All books are added before flush, and the page assignment step below reads the structure
		// only after it.
		structure.flush ();

		// Both tables are filled by importPageAssignments, keyed by the flattened page index, and
		// read by importSheets. psListMap holds the page slots of each runlist page, and
		// layersIndexMap holds its imposition layer.
		Hashtable psListMap = new Hashtable ();
		Hashtable layersIndexMap = new Hashtable ();
		
		importPageAssignments (imposition, structure, jdfNode, jdfRunList, jdfFile, psListMap, layersIndexMap, ticketParams, bookVector);
        		
		for (Book book : structure.getBooks ())
		{
			// Books with a page assignment regular expression get their pages assigned
			// automatically after the explicit RunList assignments.
			if (book.getPageAssignmentRegExp () != null)
			{
				LookupMgr.getPageAssignerLocal ().autoAssignPagesForBook 
				(
					book.getJid (), 
					book.getId (), 
					null, 
					0, 
					false, 
					true, 
					false
				);
			}
		}


		// FlatInfo gathers assembly, page list and sheet slot data during the sheet import; it is
		// then used for separation mapping and delivered separations.
		FlatInfo info = new FlatInfo (jid, imposition);
		
		// Tells sheet side creation whether the default separation mapping applies, which is the
		// case when no JDF colorant mapper was created.
		boolean defaultSepMapping = separationMapper == null;

		try
		{
			// The page-to-assembly mapping is optional. A failure to read it is only logged, and
			// createOrUpdateSheetSlots then starts from an empty AssemblyInfo.
			if (jdfPageList != null && jdfAssembly != null)
			{
				info.fillAssemblyInfo (jdfAssembly, jdfPageList);
			}
		}
		catch (Exception e)
		{
			m_logger.warn ("Failed to fetch page -> assembly mapping from JDF file. ", e);
		}

		// ***** Sheets, sheet slots etc *****************************************************

		//
		// Browse through all DataLayouts and create corresponding SheetSide
		//
	
		if (!sheetsOnly)
		{
			// The sheet import needs psListMap and layersIndexMap, filled above, to link sheet
			// slots to page slots and layers.
			importSheets (jid, aContext, imposition, jdfNode, jdfFile, psListMap, layersIndexMap, info, ticketParams, defaultSepMapping);	
									
			// Separations are mapped from the JDF colorants when a mapper exists, which happens
			// only for a newly created imposition. Otherwise page slot layers are mapped through
			// PlateMapping.
			if (separationMapper != null)
				separationMapper.mapSeparations (imposition, info); 
			else		
				PlateMapping.mapPageSlotLayersImposition (jid, imposition, false, info);
			
			// update delivered separations and outdate plates
			UseCaseManager.updateDeliveredSeparations (jid, imposition, info, true);
			// Plates are outdated last, after slots and separations have changed.
			LookupMgr.getPlateManagerLocal ().outdateImpositionLocal (jid, imposition);
			
		}
		
		// Runs even when sheetsOnly is set; it only touches the first book and its first page
		// slot.
		patchBookTrimSizes (imposition);

		if (ticketParams.isRecenterPagesOnTrimBox ())
		{
			recenterPagesOnTrimBox (aContext, imposition);
		}
		
		return imposition;
	}

    /**
     * Loads every PageSlotLayer reachable from the imposition by converting its id through the
     * entity convertor, then lets the page assigner recompute all their CTMs in one call.
     */
    private static void recenterPagesOnTrimBox (FastTrackContext aContext, Imposition imposition) throws Exception 
    {
        Set pslSet = EntityConvertorLib.loadEntitiesLocal (aContext, "PageSlotLayer", 
                EntityConvertorLib.convert (aContext, imposition.getId (), "Imposition", "PageSlotLayer", new Hashtable ()));
        HashSet resultPSLList = new HashSet (pslSet);
        LookupMgr.getPageAssignerLocal ().updateCTM (aContext.getJobId(), resultPSLList);
    }

    /**
     * Fills in the first book's trim from the first page slot of its first reader spread when the
     * book's horizontal trim is below 0.1. Any failure, such as an imposition without books, is
     * logged and ignored, so the import still returns its result.
     */
    private static void patchBookTrimSizes (Imposition imposition) 
	{
    		try 
    		{
    			Book firstBook = (Book) imposition.getTheBook ().iterator ().next ();
    			
    			if (firstBook.getHTrim () < 0.1) // we also consider 0 here
    			{
    				m_logger.trace ("   -- Patching trim sizes for the first book ...");
    				
					ReaderSpread rs = (ReaderSpread) firstBook.getTheReaderSpread ().iterator ().next ();
					PageSlot ps = (PageSlot) rs.getThePageSlot ().iterator ().next ();
					
					// Only the horizontal trim is tested, but both trims are copied.
					firstBook.setHTrim (ps.getHTrim ());
					firstBook.setVTrim (ps.getVTrim ());
    			}
    		}
    		catch (Exception e)
    		{
    			// log and proceed
    			System.out.println ("error while patching trim sizes");
    			m_logger.error (e.getMessage (), e);
    		}
    	}

	/**
	 * Walks every RunList leaf and each of its pages. For each page it resolves the book,
	 * imposition layer and page slots the page belongs to, records them in psListMap and
	 * layersIndexMap, and assigns the page file to those slot layers or unassigns them.
	 * pageListVector is the book PageList vector from importImposition; when it is empty, the
	 * running position over all runlists serves as the page slot index.
	 */
	private static void importPageAssignments
	(
			Imposition imposition, 
			ImpositionStructure structure, 
			JDFNode jdfNode, 
			JDFRunList jdfRunList, 
			BG_TURL jdfFile, 
			Hashtable psListMap, 
			Hashtable layersIndexMap, 
			JDF2FastTrackTicketParameters ticketParams, 
			VElement pageListVector
	) 
	throws Exception
	{
		m_logger.trace ("   -- importing page assignment...");
	
		// Shared across all runlists, so each FileSpec URL is resolved to a file only once.
		Hashtable cache = new Hashtable (); // <url, bgUrl>


		// One map per book, from imposition layer to the page found on that book's first or last
		// page; it is used to detect a first/last mismatch.
		HashMap [] layerPages = new HashMap [structure.getBooks ().size ()];
		Vector /*<Integer>*/ pagesPerBook = new Vector (structure.getBooks ().size ());

		for (int i = 0; i < layerPages.length; i ++)
		{
			layerPages [i] = new HashMap ();                 
		}
		
		// create entity helper
		FTDPageInfo info = new FTDPageInfo (imposition.getJid ());

		// Build auxiliary indexes: pagelist ids and layer names
		Hashtable /*<String, Integer>*/ pageListIds = new Hashtable ();
		// pagesPerBook holds each book's starting offset in the flattened page numbering: for
		// books of 16 and 8 pages it holds 0 and 16.
		Integer totalPagelistSize = 0;
		
		for (int i = 0, n = structure.getBooks ().size (); i < n; i ++)
		{
			// PageList ids map to book indexes, so getAssignment can resolve a PageListRef/@rRef.
			pageListIds.put (structure.getPagelist (i).getID (), i);
			pagesPerBook.add (i, totalPagelistSize);
			totalPagelistSize += structure.getBookSize (i);
		}

		Hashtable /*<String, Integer>*/ layerIds = new Hashtable ();

		for (int i = 0, n = structure.getImpositionLayers ().size (); i < n; i ++)
		{
			// Layer names map to layer indexes for the PartVersion lookup in getAssignment.
			layerIds.put (structure.getImpositionLayers ().get (i).getLayerName (), i);
		}

		int runlistCount = 1;
		
		// the offset is calculated in case there is no pagelist in jdf
		int runlistOffset = 0;

		PathFinder finder = null;
		
		// With a page root in the ticket, page files are searched below that root by a PathFinder
		// instead of relative to the JDF file or the Directory attribute.
		String pageRoot = ticketParams.getPageRoot();
		if (null != pageRoot && 0 < pageRoot.length())
			finder = new PathFinder (pageRoot);
		
		for (Iterator iter = jdfRunList.getLeaves (false).iterator (); iter.hasNext ();)
		{
			JDFRunList currentRunlist = (JDFRunList) iter.next ();

			JDFIntegerRangeList tmpPageRange = null;
			
			try
			{
				tmpPageRange = currentRunlist.getPages ();
			}
			catch (Exception e)
			{
				// not a fatal error
				m_logger.debug ("could not get pages from runlist, probably placeholder");
			}
			
			JDFIntegerList tmpPageList = null;
			int nPagesInRunlist = 0;
						
			// A runlist without Pages gets a synthetic list 0..NPage-1 with at least one entry, so
			// each leaf yields at least one iteration.
			tmpPageList = tmpPageRange == null ? new JDFIntegerList (): tmpPageRange.getIntegerList ();
			nPagesInRunlist = currentRunlist.getNPage ();
			
			// An NPage of 0 counts as one page, so runlistOffset still advances by at least one
			// per leaf.
			if (nPagesInRunlist == 0)
				nPagesInRunlist = 1;

			if (tmpPageList.size () == 0)
			{
				tmpPageList = new JDFIntegerList ();
				
				for (int i = 0; i < nPagesInRunlist; i ++)
					tmpPageList.add (i);
			}

			for (int runcount = 0; runcount < tmpPageList.size (); runcount ++)
			{
				// Page slot indexes come from the runlist's own PageListIndex when it has no
				// LayoutElement, otherwise from the LayoutElement. The literal range '-1 ~ 0' is
				// turned directly into the list [-1, 0], naming the last and first page of the
				// book.
				JDFLayoutElement tmpLayoutElement = currentRunlist.getLayoutElement ();
				JDFIntegerRangeList tmpPageListIndex = null;
				JDFIntegerList tmpPageListIndexList = null;

				if (tmpLayoutElement == null)
					tmpPageListIndex = currentRunlist.getPageListIndex ();
				else if (tmpLayoutElement.hasAttribute ("PageListIndex") && tmpLayoutElement.getAttribute ("PageListIndex").equals ("-1 ~ 0"))
				{
					// last and first page of the book
					tmpPageListIndexList = new JDFIntegerList ();
					tmpPageListIndexList.add (-1);
					tmpPageListIndexList.add (0);
				}
				else
					tmpPageListIndex = tmpLayoutElement.getPageListIndex ();
				
				// Without any PageListIndex the list stays empty; it is treated as 'no page slots'
				// below unless no assignment is found, in which case it is replaced.
				if (tmpPageListIndexList == null)
					tmpPageListIndexList = tmpPageListIndex == null ? new JDFIntegerList ()
							: tmpPageListIndex.getIntegerList ();
				
				// currentRun_A becomes the key under which this page's slots are stored; it must
				// equal the Ord of the Layout content objects that place this page.
				int currentRun_A = -1;
				
				// without a pagelist the position in the runlist is used as index
				if (pageListVector.isEmpty ())
				{
					currentRun_A = runcount + runlistOffset;
					m_logger.trace (currentRun_A + " -- no pagelist info. Index, " + runcount + " Offset: " + runlistOffset);
					
				}
				else
				{
					// With a PageList, the runcount-th page slot index is the starting key, before
					// the layer and book offsets are added.
					currentRun_A = (Integer)tmpPageListIndexList.elementAt (runcount);
					m_logger.trace (currentRun_A + " ++ pagelist info. Index" + runcount);
				}

				m_logger.trace ("       -- page slot indexes: " + tmpPageListIndexList);

				// A use case: some runlists have information about the book they should be assigned to and some not (if 
				// the PageListIndex is not used, but only PageListRef).
				//
				// This code assumes that an assignment is either specified for all runlists or for none of them.
				int [] assignment = getAssignment (currentRunlist, pageListIds, layerIds);
				// Without a PageListRef, the page goes to book 0 and layer 0.
				int bookIdx = (assignment == null ? 0 : assignment [0]), layerIdx = (assignment == null ? 0 : assignment [1]);

				m_logger.trace ("       -- assignment: bookIndex=" + bookIdx + ", layerIndex=" + layerIdx);

				if (assignment == null)
				{
					// no book assignment, let use runlist index instead of page slot indexes
					tmpPageListIndexList = new JDFIntegerList (String.valueOf (currentRun_A));

					m_logger.trace ("       -- no assignment info, page slot indexes changed to: " + tmpPageListIndexList);
				}
				
				// Pages without slot indexes, or whose book or layer index lies outside the
				// structure, are not recorded, so sheet slots with their Ord later find no page
				// slot.
				if (tmpPageListIndexList.size () == 0)
				{
					m_logger.trace ("       -- no page slots");
				}
				else if (structure.getImpositionLayers ().size () <= layerIdx)
				{
					m_logger.trace ("       -- imposition layer not found");
				}
				else if (structure.getBooks ().size () <= bookIdx)
				{
					m_logger.trace ("       -- book not found");
				}
				else
				{
					ImpositionLayer imposLayer = structure.getImpositionLayers ().get (layerIdx);
					
					Vector /*<PageSlot>*/ ps = new Vector ();
					Vector /*<PageSlotLayer>*/ psl = new Vector ();

					boolean skipExistingAssignments = false;
					
					int pagesInCurrentBook = structure.getBookSize (bookIdx);

					for (int i = 0; i < tmpPageListIndexList.size (); i ++)
					{
						int j = ((Integer)tmpPageListIndexList.elementAt (i)).intValue();


						// Indexes are wrapped into the book: negative values count from the end
						// and values past the end wrap around. With 16 pages, -1 becomes 15 and 16
						// becomes 0.
						if (j < 0)
							j += pagesInCurrentBook;
						
						while (j >= pagesInCurrentBook) 
							j -= pagesInCurrentBook;

						ps.add (structure.getSlot (bookIdx, j));
						
						psl.add (structure.getLayer (bookIdx, j, layerIdx));

						// When the ticket disables page assignment import, slots are still
						// recorded for the sheet import, but no page is assigned or unassigned.
						if (!ticketParams.getImportPageAssignments() && !skipExistingAssignments)
						{
							skipExistingAssignments = true;	
						}
					}
					
					m_logger.trace (">>Adding mapping " + currentRun_A);

					// The key is flattened over layers and books: within a book each layer adds a
					// full book of pages, and each earlier book adds its page count times the
					// number of layers. With two layers, page 3 of layer 1 in a book of 8 that
					// starts at offset 16 gives 3 + 1*8 + 16*2 = 43.
					if (layerIdx > 0)
					{
						currentRun_A += layerIdx * pagesInCurrentBook;
						m_logger.trace (">>compensated for layer " + currentRun_A);
					}
					
					if (bookIdx > 0)
					{
						currentRun_A += (Integer)pagesPerBook.get (bookIdx) * (structure.getImpositionLayers ().size ());
						m_logger.trace (">>compensated for book " + currentRun_A);
					}
					
					// save page slots and layer to auxiliary maps
					// to be reused by the sheet import
					psListMap.put (new Integer (currentRun_A), ps);
					layersIndexMap.put (new Integer (currentRun_A), imposLayer);

					if (skipExistingAssignments)
					{
						m_logger.trace ("       -- skipping page assignment on existing page slots");
					}
					else
					{
						// detect blank
						boolean blank = (tmpLayoutElement == null) || 
							(
								(tmpLayoutElement.getAttribute ("IsBlank") != null) && 
								(
									("1").equals (tmpLayoutElement.getAttribute ("IsBlank")) || 
									("true").equalsIgnoreCase (tmpLayoutElement.getAttribute ("IsBlank"))
								)
							);
						
						// blank holds when there is no LayoutElement or when IsBlank is '1' or
						// 'true' in any case; it is only used when the slot layers are unassigned.
						m_logger.trace ("       -- blank: " + blank);

						
						// find page file given URL and raw file URL

						//
						// first, try url from the layoutElement
						BG_TURL file = findUrl (jdfFile, finder, tmpLayoutElement, currentRunlist.getDirectory(), cache);

						// "mirror" trees if no mapping is available
						if ((file == null) && (finder != null) && (tmpLayoutElement != null) && (tmpLayoutElement.getFileSpec() != null))
						{
							// With a page root but no match, a placeholder is created from the
							// FileSpec URL so that a page can still be assigned.
							file = finder.createPlaceHolder(tmpLayoutElement.getFileSpec().getURL());
						}
						
						m_logger.trace ("       -- url: " + file);
						
						String prodID = currentRunlist.getAttribute ("ProductID");
						m_logger.trace ("       -- product id:" + prodID);
	
						// No file means no page, and then the slot layers are unassigned below
						// rather than assigned.
						Page page = file == null ? null : getPage (imposition.getJid(), file, currentRunlist, imposition.getMode (), info, runcount);

						// A page covers the first book page when its indexes contain 0 or the book
						// size, and the last page when they contain size-1 or -1. Both hold, for
						// example, for the [-1, 0] list of a '-1 ~ 0' element.
						boolean firstInBook = tmpPageListIndexList.contains (new Integer (0)) || tmpPageListIndexList.contains (new Integer (pagesInCurrentBook));
						boolean lastInBook = tmpPageListIndexList.contains (new Integer (pagesInCurrentBook-1)) || tmpPageListIndexList.contains (new Integer (-1));

						// For a page that is both first and last, the first occurrence stores its
						// page for the layer, and later occurrences must carry the same page or
						// the import stops.
						if (firstInBook && lastInBook)
						{
							// first and last pages are on the same layer
							// or single sided -> check for Last Page Patch
							if (layerPages [bookIdx].containsKey (imposLayer))
							{
								if (!FastTrackToolBox.sameObject (layerPages [bookIdx].get (imposLayer), page))
								{
									throw new FastTrackException (FIRST_LAST_ERROR_MESSAGE); 
								}
							}
							else
							{
								layerPages [bookIdx].put (imposLayer, page);
							}
						}
						else if (firstInBook || lastInBook)
						{
							// register the layer without a page
							if (layerPages [bookIdx].put (imposLayer, null) != null)
							{
								// overwritten -> non equal
								throw new FastTrackException (FIRST_LAST_ERROR_MESSAGE); 
							}
						}

						// do the page assignment

						if (page != null)
						{
							// Assigning a page that has no normalized file yet also queues an
							// AUTO_PAGE_DELIVERED automation for it.
							m_logger.trace ("       -- going to assign a page " + page + " to page slot layers " + psl);	
							
							PageAssigner.assignPageToPageSlotLayers (imposition.getJid(), page, psl, false);
							if (page.getTheNormalizedFile () == null)
							{
								// no normalized file yet, schedule an automatic update
								UpdateInfo.addAutomation (imposition.getJid(), FastTrackConstants.AUTO_PAGE_DELIVERED, page.getId ());
							}
						}
						else
						{
							m_logger.trace ("       -- going to unassign page slot layers " + psl);
							
							PageAssigner.unassignPageSlotLayers (imposition.getJid(), psl, blank, false);
						}
					}
				}

			}
			// runlistOffset advances by NPage, which is at least 1, so the keys used without a
			// PageList keep running across leaves.
			runlistOffset += nPagesInRunlist;
			m_logger.trace (">>>>>>nPagesInRunlist " + nPagesInRunlist);
			m_logger.trace (">>>>>>runListOffset " + runlistOffset);
		}
	}

    /**
     * Turns a file URI into a File only when it has neither query nor fragment. A URI with an
     * authority is first rebuilt from scheme, authority and path, since File(URI) accepts no
     * authority component. Any exception yields null.
     */
    private static File URI2File (URI uri)
    {
        // converts a file URI without query and fragment into a file
        File file = null;
        try {
            String authority = uri.getAuthority ();
            String query = uri.getQuery ();
            String fragment = uri.getFragment ();
            if ((null == query) && (null == fragment)) {
                uri = (null == authority) ? 
                        uri :
                            new URI (uri.getScheme (), "//" + authority,
                                uri.getPath (),
                                null);
                file = new File (uri);
            }
        }
        catch (Throwable th) {
        }
        return file;
    }

    /**
     * Returns the file only if it exists, otherwise null; null input also gives null.
     */
    private static File TestFile (File file)
    {
        File result = null;
        if ((null != file) && file.exists ())
            result = file;
        return result;
    }

    /**
     * Resolves a 'file:' URL to an existing local File by trying, in turn, java.net.URI, a BG_TURL
     * of the raw string, a BG_TURL of the parsed URI, the string decoded with FromHex, and the
     * path part encoded with ToHex. The first candidate that exists wins. Every attempt swallows
     * its exceptions, and null means that no form led to an existing file or that the string did
     * not start with 'file:'.
     */
    public static File FileURL2File (String aFileURI)
    {
        if ((null == aFileURI) ||
                (0 != aFileURI.indexOf ("file:"))) {
            return null;
        }

        // try as URI
        URI uri = null;
        File file = null;
        try {
            uri = new URI (aFileURI);
            File f2 = URI2File (uri);
            if (null != f2)
                file = TestFile (f2);
        } catch (Throwable th) {
        }

        // try BG_TURL directly
        if (null == file) {
            try {
                BG_TURL tmpFile = new BG_TURL (aFileURI);
                file = TestFile (new File (tmpFile.LocalName ()));
            } catch (Throwable e) {
            }
        }

        // try to use file URI
        if ((null == file) && (null != uri)) {
            try
            {
                BG_TURL tmpFile =  new BG_TURL (uri.toString ());
                file = TestFile (new File (tmpFile.LocalName ()));
            }
            catch (Throwable e) {
            }
        }

        // try FromHex
        if (null == file) {
            try {
                BG_TURL tmpFile = new BG_TURL(BG_TURL.FromHex (aFileURI, true));
                file = TestFile (new File (tmpFile.LocalName ()));
            } catch (Throwable e) {
            }
        }

        // try ToHex on the path part
        if (null == file) {
            try {
                BG_TURL tmpFile = new BG_TURL (sFileProto + BG_TURL.ToHex (aFileURI.substring (sFileProto.length ())));
                file = TestFile (new File (tmpFile.LocalName ()));
            } catch (Throwable e) {
            }
        }

        return file;
    }

    /**
     * Caches resolved URLs by FileSpec URL. Hashtable accepts no null values, so a URL that
     * resolves to nothing throws on put, is caught here and returns null without being cached, and
     * is tried again next time. A null layout element or FileSpec also ends in null.
     */
    private static BG_TURL findUrl (BG_TURL jdfFile, PathFinder finder, JDFLayoutElement tmpLayoutElement, String strDirectory, Hashtable cache)
    throws Exception
    {
        try
        {
            String strURL = tmpLayoutElement.getFileSpec().getURL();
            if (!cache.containsKey (strURL))
            {
                m_logger.trace ("cache miss for " + strURL);
                cache.put (strURL, findUrl (jdfFile, finder, tmpLayoutElement, strDirectory));
            }
            else
            {
                m_logger.trace ("cache hit for " + strURL);
            }

            return (BG_TURL) cache.get (strURL);
        }
        catch (Exception e)
        {
            return null;
        }

    }

    /**
    * Helper method for finding the URL corresponding to a file name or path in FileSpec.
    */

    private static BG_TURL findUrl (BG_TURL jdfFile, PathFinder finder, JDFLayoutElement tmpLayoutElement, String strDirectory)
    throws Exception
    {
        BG_TURL file = null;
        
        if ((null != tmpLayoutElement) && (null != tmpLayoutElement.getFileSpec()))
        {
            //
            // Get an URI from the layoutElement/jdf-directory:
            // use the file url property of the layout element  
            //
            
            String strURL = tmpLayoutElement.getFileSpec().getURL();
    
            if (null == finder)
            {
                if (strURL.startsWith ("file://"))
                {
                    // Try first whether the url provided in fileSpec/@URL is valid
                    // and refers to a folder which exists. Use JDF file folder as base
                    // only if this is not the case.
 
                    File tmpFile = FileURL2File (strURL);
                    if ((null != tmpFile) && tmpFile.getParentFile().exists())
                    {
                        m_logger.trace ("    -- Folder for file " + tmpFile + " found");
                        file = new BG_TURL (strURL);
                    }
                    else
                    {
                        m_logger.trace ("    -- Folder for file " + tmpFile + " not found using JDF file as base");
    
                        // only the file name is kept
                        String strFileName = strURL.substring (strURL.lastIndexOf ('/') + 1, strURL.length ());
                        file = ImportJDFImposition.getURL (jdfFile.Parent (), strFileName);
                    }                
                }
                else
                {
                    // relative file names (no href) related to either directory attribute 
                    // or file location
                    if ((null == strDirectory) || (strDirectory.length () <= 1))
                    {
                        // A Directory attribute of at most one character is treated as absent.
                        m_logger.trace ("    -- using directory of JDF file as base");
                        file = getURL (jdfFile.Parent (), strURL);
                    }
                    else
                    {
                        m_logger.trace ("    -- using directory attribute as base:'" + strDirectory + "'");
                        file = getURL (new BG_TURL(strDirectory), strURL);
                    }                
                }
            }
            else
            {
                file = finder.find (strURL);
            }
        }
        
        return file;
    }

    /**
     * Adds one reader spread holding the front pages followed by the back pages. Each page becomes
     * a slot at its position in the spread with the next running page index, and each slot gets
     * one layer entry per imposition layer. Returns the advanced counter, so successive calls
     * number the pages of a book consecutively.
     */
    private static int createSpread (int counter, Vector /*<JDFPageData>*/ front, Vector /*<JDFPageData>*/ back, ImpositionStructure structure) throws Exception
	{
		int nFront = front.size ();
		int nBack = back.size ();
		
		structure.nextSpread (- nFront);
		 
		for (int i = 0; i < nFront; i ++)
		{
			addSlot (i, counter ++, (JDFPageData) front.get (i), structure);
			
			for (ImpositionLayer imposLayer : structure.getImpositionLayers ())
				structure.nextLayer (imposLayer);
		}

		for (int i = 0; i < nBack; i ++)
		{
		    addSlot (i + nFront, counter ++, (JDFPageData) back.get (i), structure);
		    
			for (ImpositionLayer imposLayer : structure.getImpositionLayers ()) 
				structure.nextLayer (imposLayer);
		}
		
		return counter;
	}
	
	/**
	 * Same layout as the vector variant, but with unlabelled slots, for books built from the
	 * RunList alone.
	 */
	private static int createSpread (int counter, int nFront, int nBack, ImpositionStructure structure) throws Exception
	{
		structure.nextSpread (- nFront);
		 
		for (int i = 0; i < nFront; i ++)
		{
			structure.nextSlot (i, counter ++);
			
			for (ImpositionLayer imposLayer : structure.getImpositionLayers ())
				structure.nextLayer (imposLayer);
		}

		for (int i = 0; i < nBack; i ++)
		{
			structure.nextSlot (i + nFront, counter ++);
			
			for (ImpositionLayer imposLayer : structure.getImpositionLayers ()) 
				structure.nextLayer (imposLayer);
		}
		
		return counter;
	}
	
	/**
	 * Reads one page plus the fold-out pages that follow it: a PageData whose FoldOutPages list
	 * has two entries pulls in the next two PageData as well, giving three pages. An exhausted
	 * iterator gives an empty vector.
	 */
	private static Vector /*<JDFPageData>*/ getPages (Iterator /*<KElement>*/ iter) throws Exception
	{
		Vector /*<JDFPageData>*/ vec = new Vector ();
		
		if (!iter.hasNext ())
			return vec;

		JDFPageData pageData = (JDFPageData) iter.next ();
		
		vec.add (pageData);

		// fold out pages follow the page they belong to
		JDFIntegerList foldOutPages = pageData.getFoldOutPages (); 
			
		if (foldOutPages != null)
		{
			int n = foldOutPages.size ();
				
			for (int i = 0; i < n; i ++)
				vec.add ((JDFPageData) iter.next ());
		}
		
		return vec;
	}

	/**
	 * The label loses its prefix and suffix when it starts or ends with them, so 'p12a' with
	 * prefix 'p' and suffix 'a' is stored as '12' next to the separate prefix and suffix. Page
	 * trims default to 0 when the PageData has none.
	 */
	private static void addSlot (int spreadIndex, int pageIndex, JDFPageData pageData, ImpositionStructure structure) throws Exception
	{
		String nPage = pageData.getPageLabel ();

		String prefix = pageData.getPageLabelPrefix ();
		String suffix = pageData.getPageLabelSuffix ();
		
		if (prefix != null && nPage.startsWith (prefix))
			nPage = nPage.substring (prefix.length ());
	
		if (suffix != null && nPage.endsWith (suffix))
			nPage = nPage.substring (0, nPage.length () - suffix.length ());
			
		structure.nextSlot (spreadIndex, pageIndex, prefix, nPage, suffix, pageData.getAttribute ("Comment"), getVTrim (pageData, 0), getHTrim (pageData, 0));
	}
	
	/**
	 * EG:VTrim wins; otherwise the vertical trim is the part of EG:TrimSize after the first space.
	 * Values in points are converted to millimetres, so '595.276 841.89' gives 297.0. A failure to
	 * read or parse TrimSize returns the default as is, while a malformed EG:VTrim throws.
	 */
	private static double getVTrim (JDFElement element, double vTrimDefault)
	{
		if (element.hasAttribute ("EG:VTrim"))
			return convert (Double.parseDouble (element.getAttribute ("EG:VTrim")));
		else
		{
			try
			{
				String trimSize = element.getAttribute ("EG:TrimSize");
				String vTrim = trimSize.substring (trimSize.indexOf (' ') + 1);
				return convert (Double.parseDouble (vTrim));
			}
			catch (Exception e)
			{
				return vTrimDefault;
			}
		}
	}

	/**
	 * Mirrors getVTrim with the part of EG:TrimSize before the first space, so '595.276 841.89'
	 * gives 210.0. A TrimSize without a space makes substring fail and returns the default.
	 */
	private static double getHTrim (JDFElement element, double hTrimDefault)
	{
		if (element.hasAttribute ("EG:HTrim"))
			return convert (Double.parseDouble (element.getAttribute ("EG:HTrim")));
		else
		{
			try
			{
				String trimSize = element.getAttribute ("EG:TrimSize");
				String hTrim = trimSize.substring (0, trimSize.indexOf (' '));
				return convert (Double.parseDouble (hTrim));
			}
			catch (Exception e)
			{
				return hTrimDefault;
			}
		}
	}
	

	/**
	 * Prefers PartVersion, then DescriptiveName, and otherwise returns the given default.
	 */
	private static String getLayerName (JDFElement lyr, String defaultLayerName)
	{
		return 	(lyr.hasAttribute ("PartVersion")) ? lyr.getAttribute ("PartVersion") :
		(lyr.hasAttribute ("DescriptiveName")) ? lyr.getAttribute ("DescriptiveName") : defaultLayerName;
	}
	
	/**
	 * Gives the imposition as many layers as there are nested PageLists, and at least one.
	 * Existing layers with an index below that count are renamed and kept, the others are removed,
	 * and missing ones are created from index availableImpositionLayers on. For example, when 3
	 * are needed and indexes 0, 1 and 4 exist, layer 4 is removed, 0 and 1 are renamed, and layer
	 * 2 is created as 'Layer3' unless the third PageList names it.
	 */
	private static void adjustImpositionLayers (Imposition imposition, VElement impositionLayers, ImpositionStructure structure) throws Exception
	{
		int neededImpositionLayers = impositionLayers == null || impositionLayers.isEmpty () ? 1 : impositionLayers.size ();

		m_logger.trace ("    --   number of layers in imposition: " + neededImpositionLayers);
		
		Vector reusedImpositionLayers = new Vector ();
		
		// setSize makes room for every index, so set() can place each kept layer at its own layer
		// index.
		reusedImpositionLayers.setSize (neededImpositionLayers);
		
		int availableImpositionLayers = 0;
		
		for (ImpositionLayer imposLayer : (Collection<ImpositionLayer>) CMR.RWCopy (imposition.getTheImpositionLayer ()))
		{
			int layerIndex = imposLayer.getLayerIndex ();
			
			if (layerIndex >= neededImpositionLayers)
			{
				m_logger.trace ("removing imposition layer #" + layerIndex);
				
				LookupMgr.getPagelistManagerLocal ().removeImpositionLayerLocal (imposLayer.getJid (), imposLayer);
			}
			else
			{
				// A kept layer takes its name from the PageList at its index, or 'LayerN' with N
				// its index plus one.
				if (impositionLayers != null && layerIndex < impositionLayers.size ())
					imposLayer.setLayerName (getLayerName ((JDFResource) impositionLayers.get (layerIndex), "Layer" + (layerIndex + 1)));
				else
					imposLayer.setLayerName ("Layer" + (layerIndex + 1));
				
				reusedImpositionLayers.set (layerIndex, imposLayer);
				
				availableImpositionLayers ++;
			}
		}

		for (int i = availableImpositionLayers; i < neededImpositionLayers; i ++)
		{
			String layerName = "Layer" + (i + 1);

			if (impositionLayers != null && impositionLayers.size () > i)
			{
				layerName = getLayerName ((JDFResource) impositionLayers.get (i), layerName);
			}

			reusedImpositionLayers.set (i, ImpositionLayerUtil.getLocalHome ().create (imposition.getJid(), layerName, i, imposition));
		}

		structure.setImpositionLayers (reusedImpositionLayers);
	}
	
	/**
	 * Turns the PageData of one book into reader spreads. The first spread gets an empty front and
	 * the first page group as back; later spreads take one group as front and the next group as
	 * back. With pages A to E and no fold-outs the spreads are {A}, {B,C}, {D,E}, and a book
	 * without PageData gets no spreads.
	 */
	private static void importBook (JDFResource resource, Imposition imposition, int bookNo, JDFNode jdfNode, ImpositionStructure structure) throws Exception
	{
		m_logger.trace ("    -- importing book #" + bookNo + " ...");

		String product = resource.getAttribute ("ProductID");
		m_logger.trace ("    --   pid:" + product);
		VElement vTmpPageData = resource.getElementsByTagName_KElement ("PageData", "");

		Vector /*<JDFPageData>*/ front, back;
	
		int counter = 0;
		
		if (!vTmpPageData.isEmpty ())
		{
			Iterator iter = vTmpPageData.iterator ();	
			
			front = new Vector ();
				
			back = getPages (iter);

			counter = createSpread (counter, front, back, structure);
		
			while (iter.hasNext ())
			{
				front = getPages (iter);
				back = getPages (iter);
				
				counter = createSpread (counter, front, back, structure);
			}
		}
	}
	
	/**
	* Determines the book and layer indexes. Returns (int []) {book, layer} or null 
	* if no PageListRef is present in the JDF file.
	*/

	private static int [] getAssignment (JDFRunList aRunlist, Hashtable bookIDs /*<String, Integer>*/, Hashtable layerNames /*<String, Integer>*/) throws Exception
	{
		JDFLayoutElement element = aRunlist.getLayoutElement ();
		// PageListRef is searched on the LayoutElement when there is one, otherwise on the runlist
		// itself.
		KElement pageListRef = element == null ? aRunlist.getElement ("PageListRef", "", 0) : element.getElement ("PageListRef", "", 0);   
		
		if (pageListRef == null)
			return null;

		String pageListID = pageListRef.getAttribute ("rRef");
		
		// An unknown rRef maps to bookIDs.size(), one past the last book, which the caller then
		// skips as 'book not found'.
		int book = bookIDs.containsKey (pageListID) ? 
			((Integer)bookIDs.get (pageListID)).intValue () : 
				bookIDs.size ();  
		
		// Imposition layer information is optional

		int layer = 0;
		
		if (pageListRef.hasChildElement ("Part", ""))
		{
			KElement part = pageListRef.getElement ("Part", "", 0);
			
			if (part.hasAttribute ("LayerIDs"))
			{
				String layerID = part.getAttribute ("LayerIDs");
				// LayerIDs takes the left end of the range, so '1 ~ 3' selects layer 1. An unknown
				// PartVersion gives an index past the last layer, which the caller skips.
				JDFIntegerRange layerNo = new JDFIntegerRange (layerID);
				layer = layerNo.getLeft ();
			}
			else if (part.hasAttribute ("PartVersion"))
			{
				String layerName = part.getAttribute ("PartVersion");
				layer = layerNames.containsKey (layerName) ? 
					((Integer)layerNames.get (layerName)).intValue () : 
						layerNames.size ();
			}
		}
		
		return new int [] {book, layer};
	}

	//
	// Convert JDF layout elements into sheet slots
	//
	private static void importSheets (String jid, FastTrackContext aContext, Imposition imposition, JDFNode jdfNode, 
		BG_TURL file, Hashtable psListMap, Hashtable layersIndexMap, 
		FlatInfo info, JDF2FastTrackTicketParameters ticketParams, boolean defaultSepToPlateMapping) throws Exception
	{
		// Requires a Layout input resource and throws without one.
		JDFLayout rootLayout = (JDFLayout) jdfNode.getMatchingResource ("Layout", JDFNode.EnumProcessUsage.AnyInput, null, 0);
		
		if (rootLayout == null)
			throw new FastTrackException ("No layout information in JDF file " + file);

		// Converts the Layout to the partitioned form before its leaves are read, so each leaf can
		// be addressed by signature, sheet and side.
		rootLayout.toNewLayout ();
		VElement dataLayouts = rootLayout.getLeaves (false);

		// Hold, in first-seen order, the signature names and 'signature-sheet' ids met so far;
		// their sizes give the index for the next new print group or sheet.
		Vector /*<String>*/ printGroups = new Vector ();
		Vector /*<String>*/ sheets = new Vector ();
		
		// Maps (signatureName, PrintGroup)
		Hashtable /* PrintGroup*/ pgMap = new Hashtable ();
		// Maps (signatureName + '-' + sheetName, Sheet)
		Hashtable /* Sheet */ sheetMap = new Hashtable ();
		// Maps (signatureName + '-' + sheetName + '-' + side, SheetSide)
		Hashtable /* SheetSide */ sheetSideMap = new Hashtable ();
		
		// Finds objects which are 'out of sync' to the incoming JDF file
		Vector /*<PrintGroup>*/ oosPG = new Vector ();
		Vector /*<Sheet>*/ oosSheets = new Vector ();
		Vector /*<SheetSide>*/ oosSheetSides = new Vector ();

		// optional root folder for looking up marks
		PathFinder finder = null;
		
		// An optional mark root makes getMarks look up mark files through a PathFinder.
		String markRoot = ticketParams.getMarkRoot();
		if (null != markRoot && 0 < markRoot.length())
			finder = new PathFinder (markRoot);
		
		// retrieve all marks from the marks RunList resource
		// and put them into an indexed vector. 

		JDFRunList markRunList = (JDFRunList) jdfNode.getMatchingResource ("RunList", JDFNode.EnumProcessUsage.Marks, new JDFAttributeMap (), 0);
		// Each entry is an {FileProxy, page index} pair, and a mark object's Ord is its index into
		// this vector.
		Vector marks = new Vector ();
		
		if (markRunList != null)
		{
			marks = getMarks (jid, aContext, markRunList.getLeaves (false), file, finder);
		}
		
		// Each leaf is one sheet side. Its print group, sheet, side, sheet slots, signatures and
		// marks are handled in this order, because each step looks up the objects the previous
		// steps stored in the maps.
		for (int i = 0; i < dataLayouts.size (); i ++)
		{
			JDFLayout leaf = (JDFLayout) dataLayouts.elementAt (i);
			String signatureName = leaf.getSignatureName ();
			
			// create or update print group
			
			String sheetName = leaf.getSheetName ();

			/* PrintGroup */ 
			PrintGroup pg = createOrUpdatePrintGroup (jid, imposition, rootLayout, leaf, printGroups);
			
			// createOrUpdatePrintGroup returns null for a signature seen before, which leaves the
			// earlier map entry in place; the same holds for sheets below.
			if (pg != null)
				pgMap.put (signatureName, pg);
			
			// create or update sheet
			
			Sheet sheet = createOrUpdateSheet (jid, rootLayout, leaf, sheets, pgMap); 
			
			if (sheet != null)
				sheetMap.put (signatureName + '-' + sheetName, sheet);
			
			// create or update sheet side
			
			SheetSide backflow = createOrUpdateSheetSide (jid, leaf, sheetMap, defaultSepToPlateMapping, info); 
			
			if (backflow != null)
				sheetSideMap.put (signatureName + '-' + sheetName + '-' + leaf.getSide(), backflow);
			
			// create or update sheet slots
			createOrUpdateSheetSlots (jid, leaf, psListMap, layersIndexMap, sheetSideMap, info);
			
			// create or update signatures
			createOrUpdateSignatures (jid, leaf, pgMap);
			
			// create or update mark slots
			createOrUpdateMarks (jid, leaf, sheetSideMap, marks);
		}

		//
		// Create sections. We are waiting until all SheetSlots have PageSlots
		//
		
		info.AddSheetSlotsToSectionInfo ();
		// Sections need the sheet slots of every leaf, so they are built only after the loop.
		createSections (jid, info);
		
		// Now, remove all PrintGroup/Sheet/SheetSide objects of the existing
		// imposition which are not present in the JDF file.

		Collection /*<PrintGroup>*/ printGroupSet = imposition.getThePrintGroup ();
		
		for (PrintGroup currentPG : (Collection<PrintGroup>)printGroupSet)
		{
			// A print group is out of sync when its index is not below the number of signatures in
			// the JDF. Its sheets are out of sync when still marked -1 or indexed past the
			// imported sheets, and its sides when they are not among the sides just imported.
			if (currentPG.getPrintGroupIndex () >= printGroups.size ())
			{
				// This printgroup does not exist in the JDF file

				m_logger.trace ("  -- print group " + currentPG.getName () + " not present in the JDF, will be deleted");
				oosPG.add (currentPG);
			}
			else
			{
				Collection /*<Sheet>*/ sheetSet = currentPG.getTheSheet ();
				
				for (Sheet currentSheet : (Collection<Sheet>)sheetSet)
				{
					int sheetIndex = currentSheet.getSheetIndex (); 
					
					if (sheetIndex == -1 || sheetIndex >= sheetMap.size ())
					{
						// This sheet does not exist in the JDF file
						
						m_logger.trace ("  -- sheet " + currentPG.getName () + "." + currentSheet.getJdfSheetName () + " not present in the JDF, will be deleted");
						oosSheets.add (currentSheet);
					} 
					else
					{
						Collection /*<SheetSide>*/ sheetSideSet = currentSheet.getTheSheetSide ();
						
						for (SheetSide currentSheetSide : (Collection<SheetSide>)sheetSideSet)
						{
							if (!sheetSideMap.contains (currentSheetSide))
							{						
								// This sheet side does not exist in the JDF file
								
								m_logger.trace ("  -- sheetSide " + currentPG.getName () + "." + currentSheet.getJdfSheetName () + ".Side" + currentSheetSide.getSide() + " not present in the JDF, will be deleted");
								oosSheetSides.add (currentSheetSide);
							}
						}
					}
					
				}
			}
		}

		// Removal happens after the scan, so the collections are not changed while they are being
		// iterated.
		for (PrintGroup currentPG : (Vector<PrintGroup>) oosPG)
			LookupMgr.getPlateManagerLocal ().removePrintGroupLocal (jid, currentPG);

		for (Sheet currentSheet : (Vector<Sheet>) oosSheets)
			LookupMgr.getPlateManagerLocal ().removeSheetLocal (jid, currentSheet);

		for (SheetSide currentSheetSide : (Vector<SheetSide>) oosSheetSides)
			LookupMgr.getPlateManagerLocal ().removeSheetSideLocal (jid, currentSheetSide);

		
		
	}
	
	
	/**
	 * Creates or updates the print group on the first occurrence of the leaf's signature and
	 * returns it; for a signature already handled it returns null. Groups are reused by index, so
	 * the nth new signature in the JDF takes over the group whose PrintGroupIndex is n. All of its
	 * sheets are then marked -1, so that createOrUpdateSheet can reuse them and importSheets can
	 * delete those left over.
	 */
	private static PrintGroup createOrUpdatePrintGroup (String jid, Imposition imposition, JDFLayout root, JDFLayout leaf, Vector printGroups) 
	throws Exception
	{
		PrintGroup pg = null;
		
		String signatureName = leaf.getSignatureName ();
		
		// index is the number of distinct signatures seen before this one.
		int index = printGroups.size ();

		// A Layout leaf without SignatureName is rejected as unsupported partitioning.
		if (null == signatureName || 0 >= signatureName.length ())
			throw new FastTrackException (jid, "Unsupported partitioning detected in Layout " + leaf);
		
		if (!printGroups.contains (signatureName)) 
		{
			// New pg. Create a new database object
			
			JDFAttributeMap matchMap = new JDFAttributeMap ();
			matchMap.put ("SignatureName", signatureName);
		
			JDFLayout matchingLayout = (JDFLayout) root.getPartition (matchMap, root.getPartUsage ());
			printGroups.add (signatureName);
			
			String pgName = matchingLayout.hasAttribute ("EG:PrintGroupName") ? matchingLayout.getAttribute ("EG:PrintGroupName") : signatureName;
			String comment = matchingLayout.getAttribute ("Comment");
			// get first 4 comments 
			String comments[] = new String [4];
			// Only the first four Comment elements are read, one per comment index from 0 to 3.
			for (int l = 0; l < 4; l ++)
			{
				JDFComment jdfComment = matchingLayout.getComment (l);
				comments [l] = (jdfComment == null) ? null : jdfComment.getText ();
			}
            // work style mapping
            String workStyle = null;
            if (matchingLayout.hasAttribute("EG:WorkStyle"))
                 workStyle = matchingLayout.getAttribute ("EG:WorkStyle");
            if (workStyle == null && root.hasAttribute("EG:WorkStyle"))
                workStyle = root.getAttribute ("EG:WorkStyle");
            // EG:WorkStyle on the signature partition takes precedence over the root. WorkAndBack
            // maps to 1, Perfecting to 2, WorkAndTurn to 3, WorkAndTumble to 4 and Simplex to 5;
            // any other or absent value gives 0.
            int jdfWorkStyle = 0;
            if (workStyle != null)
            {
                if ("WorkAndBack".equals(workStyle))
                    jdfWorkStyle = 1;
                if ("Perfecting".equals(workStyle))
                    jdfWorkStyle = 2;
                if ("WorkAndTurn".equals(workStyle))
                    jdfWorkStyle = 3;
                if ("WorkAndTumble".equals(workStyle))
                    jdfWorkStyle = 4;
                if ("Simplex".equals(workStyle))
                    jdfWorkStyle = 5;
            }   

			Collection /*<PrintGroup>*/ printGroupSet = imposition.getThePrintGroup ();
			
			// Quick test: the printGroup index matches its index in the vector
			
			for (PrintGroup currentPG : (Collection<PrintGroup>)printGroupSet) 
			{
				if (currentPG.getPrintGroupIndex () == index)
				{
					pg = currentPG;
					break;
				}
			}

			if (null == pg)
			{
				pg = PrintGroupUtil.getLocalHome ().create (jid, index, pgName, jdfWorkStyle, comment, imposition);
			}
			else
			{
				// Reuse the old one!
	
				pg.setName (pgName);
				pg.setDescription (comment);
                pg.setWorkMethod(jdfWorkStyle);
			}

			// Create or update comments

			for (int j = 0 ; j < 4; j ++)
			{
				// Comments are synced by index: an existing comment without new text is removed,
				// one with text is updated, and new text without a comment is created.
				Comment c = null;

				for (Comment comment2 : (Collection<Comment>) pg.getTheComment ())
				{
					if (comment2.getIdx () == j)
					{
						c = comment2;
						break;
					}
				}

				if (null != c || null != comments [j])
				{
					if (null != c)
					{
						if (null == comments [j])
							c.remove ();
						else
							c.setText (comments [j]);
					}
					else
					{
						if (null != comments [j])
							CommentUtil.getLocalHome ().create (jid, j, comments [j], pg);
					}
				}
			}

			// Mark sheets for deletion (-1)
				
			for (Sheet heet : (Collection<Sheet>) pg.getTheSheet ())
			{
				// Every sheet of the group is marked here; this runs only when the signature is
				// first met, before any of its sheets is handled in this import.
				m_logger.trace ("  -- sheet " + pg.getName () + "." + heet.getJdfSheetName () + " not present in the JDF, will be marked for deletion");
				heet.setSheetIndex (-1);
			}

		}

		return pg;
	}
	
	private static JDFRectangle getSurfaceContentsBox (JDFLayout leaf)
	{
		JDFRectangle ret = leaf.getSurfaceContentsBox ();
		if (ret == null)
		{
			VElement children = leaf.getLayoutLeaves (false);
			
			if (children.size () > 0)
				ret = getSurfaceContentsBox ((JDFLayout)children.firstElement ());
		}
		
		return ret;
	}
	
	/**
	 * Creates or updates the sheet on the first occurrence of the leaf's signature and sheet name;
	 * later leaves of the same sheet, such as its other side, get null. The sheet index counts
	 * distinct sheets in first-seen order across the whole Layout, not within the print group.
	 */
	private static Sheet createOrUpdateSheet
	(
		String jid, 
		JDFLayout root, 
		JDFLayout leaf, 
		Vector sheets, 
		Hashtable pgMap /*PrintGroups*/
	) 
	throws Exception
	{
		String signatureName = leaf.getSignatureName ();
		String sheetName = leaf.getSheetName ();
		String sheetID = signatureName + '-' + sheetName;
		int index = sheets.size ();
		Sheet sheet = null;

		if (null == sheetName || 0 >= sheetName.length ())
			throw new FastTrackException ("Unsupported partitioning detected in Layout " + leaf);
		
		PrintGroup pg = (PrintGroup) pgMap.get (signatureName);
		
		// The print group must have been stored for this signature by the earlier step of the same
		// leaf loop.
		if (pg == null) 
			throw new FastTrackException ("No PrintGroup has been imported for the signature name  " + signatureName);

		// These names are equal (no alias support yet)
		String jdfSheetName = sheetName; 
		// EG:SheetName overrides the display name, while the JDF sheet name is kept separately.
		String sheetNameAlias = leaf.hasAttribute ("EG:SheetName") ? leaf.getAttribute ("EG:SheetName") : jdfSheetName;
                if (sheetNameAlias == null) sheetNameAlias = jdfSheetName;
		
		int web = 1;
			
		// EG:Web defaults to 1; a non-numeric value throws NumberFormatException.
		if (leaf.hasAttribute ("EG:Web"))
			web = Integer.parseInt (leaf.getAttribute ("EG:Web"));
	
		if (!sheets.contains (sheetID)) 
		{	
			// not in the vector, check database
			JDFAttributeMap matchMap = new JDFAttributeMap ();
			matchMap.put ("SignatureName", leaf.getSignatureName ());
			matchMap.put ("SheetName", sheetName);

			sheets.add (sheetID);

			// reuse a sheet marked for deletion
			
			Sheet currentSheet;
			
			// Any sheet still marked -1 is taken, whatever its name, so sheets are recycled in the
			// order the relation returns them.
			Collection sheetSet = pg.getTheSheet ();
			
			for (Iterator iter2 = sheetSet.iterator (); iter2.hasNext (); ) 
			{
				currentSheet = (Sheet)iter2.next ();
				
				if (currentSheet.getSheetIndex () == -1)
				{
					sheet = currentSheet;
					break;
				}
			}
			
			// create or reuse the sheet
			if (null == sheet)
			{
				sheet = SheetUtil.getLocalHome ().create (jid, index, sheetNameAlias, jdfSheetName, signatureName, web, pg, null, null);
			}
			else
			{
				sheet.setWeb (web);
				sheet.setSheetName (sheetNameAlias);
				sheet.setJdfSheetName (jdfSheetName);
				sheet.setJdfSignatureName (signatureName);
				sheet.setSheetIndex (index);
			}
			
			// fill paper data
			
			JDFMedia paper = leaf.getMedia (JDFAutoMedia.EnumMediaType.Paper);
			
			// Paper and surface box fall back from the leaf to the root layout.
			if (paper == null)
				paper = root.getMedia (JDFAutoMedia.EnumMediaType.Paper);
			
			JDFRectangle box = getSurfaceContentsBox (leaf);

			
			if (box == null)
				box = getSurfaceContentsBox (root);
			
			PaperDef paperSize = sheet.getThePaperDef ();
			
			if (paperSize == null)
			{
				double papHeight = mediaHeight (paper, box);
				double papWidth = mediaWidth (paper, box);

				// A new paper definition is centred on the sheet: a 1000 by 700 sheet box and a
				// 900 by 600 paper give offsets of 50 and 50. Existing paper is updated only when
				// the JDF has a paper Media, and its offsets stay as they are.
				double papXO = (getSheetWidth (box) - papWidth) / 2;
				double papYO = (getSheetHeight (box) - papHeight) / 2;
				paperSize = PaperDefUtil.getLocalHome ().create (jid, mediaName (paper), papWidth, papHeight, papXO, papYO, 0, sheet);
				
				sheet.setThePaperDef (paperSize);
			}
			else if (paper != null)
			{
				paperSize.setWidth (mediaWidth (paper, box));
				paperSize.setHeight (mediaHeight (paper, box));
				paperSize.setPid (mediaName (paper));
					
			}
			
			// fill plate data
			
			KElement plateEl = leaf.getElement ("EG:Plate");

			// EG:Plate comes from the leaf, or else from the root. With EG:Plate but no Media
			// inside it, the plate definition is left untouched.
			if (plateEl == null)
				plateEl = root.getElement ("EG:Plate");
			
			if (plateEl != null)	
			{
				JDFMedia PL = (JDFMedia) plateEl.getElement ("Media");
			
				if (null != PL)
				{
					PlateDef platedef = sheet.getThePlateDef ();
					
					if (platedef == null)
					{
						platedef = PlateDefUtil.getLocalHome ().create (jid, mediaName (PL), getPlateUrl (plateEl), mediaWidth (PL, box), mediaHeight (PL, box), sheet);
						
						sheet.setThePlateDef (platedef);
					}
					else
					{
						platedef.setWidth (mediaWidth (PL, box));
						platedef.setHeight (mediaHeight (PL, box));
						platedef.setPid (mediaName (PL));
						platedef.setUrl (getPlateUrl (plateEl));
					}
					
				}
			}
			else
			{
				// Without EG:Plate, the plate follows the surface box or the size defaults, its
				// name defaults to 'A4' and it has no URL.
				PlateDef platedef = sheet.getThePlateDef ();
				
				if (platedef == null)
					platedef = PlateDefUtil.getLocalHome ().create (jid, mediaName (null), getPlateUrl (plateEl), mediaWidth (null, box), mediaHeight (null, box), sheet);
				else
				{
					platedef.setWidth (mediaWidth (null, box));
					platedef.setHeight (mediaHeight (null, box));
					platedef.setPid (mediaName (null));
					platedef.setUrl (getPlateUrl (plateEl));
				}
				
				sheet.setThePlateDef (platedef);
			}
		}

		return sheet;
	}
	
	/**
	 * Converts a JDF length in points to millimetres, so 72 becomes 25.4.
	 */
	private static double convert (double size)
	{
		return IOB_Size2Size (size, IOB_cDPT, IOB_cMM);
	}
	
	private static double getSheetHeight (JDFRectangle rect)
	{
		// Without a surface box the sheet is 297 high, in the same millimetres as converted
		// values; getSheetWidth gives 210 and mediaName 'A4' for the same case.
		return (rect == null) 
			? 297
			: convert (rect.getHeight ());
	}
	
	private static double getSheetWidth (JDFRectangle rect)
	{
		return (rect == null) 
			? 210
			: convert (rect.getWidth ());
	}
	
	private static double mediaHeight (JDFMedia media, JDFRectangle rect)
	{
		// The Media Dimension pair is x by y in points; without it, the size comes from the
		// surface box.
		return (media == null || media.getDimension () == null) 
			? getSheetHeight (rect)
			: convert (media.getDimension ().getY ());
	}
	
	private static double mediaWidth (JDFMedia media, JDFRectangle rect)
	{
		return (media == null || media.getDimension () == null) 
			? getSheetWidth (rect) 
			: convert (media.getDimension ().getX ());
	}
	
	private static String mediaName (JDFMedia media)
	{
		return (media == null || (media.getProductID () == null)) 
			? "A4" 
			: media.getProductID ();
	}
	
	/**
	 * The side index is 1 for Back, 2 for Front and 0 otherwise. The sheet must already be in
	 * sheetMap. An existing side with the same index is updated through PlateManager; otherwise a
	 * new one is created with the chosen separation mapping.
	 */
	private static SheetSide createOrUpdateSheetSide (String jid, JDFLayout leaf, Hashtable sheetMap, Boolean defaultSepToPlateMapping, FlatInfo info) 
	throws Exception
	{
		String signatureName = leaf.getSignatureName ();
		String sheetName = leaf.getSheetName ();
		
		int sideIndex = 0;
		
		if (leaf.getSide () == JDFAutoPart.EnumSide.Back)
			sideIndex = 1;
		
		if (leaf.getSide () == JDFAutoPart.EnumSide.Front)
			sideIndex = 2;
		
		m_logger.trace ("       -- side: " + leaf.getSide () + " (" + sideIndex + ")");
		m_logger.trace ("       -- content box: " + leaf.getSurfaceContentsBox ());
		
		Sheet sheet = (Sheet) sheetMap.get (signatureName + '-' + sheetName);
		
		if (sheet == null) 
			throw new FastTrackException ("Sheet for signatureName " + signatureName + " and sheetName " + sheetName + " was not imported yet.");
		
		// create default plate if none is set
		if (sheet.getThePlateDef () == null && leaf.getSurfaceContentsBox () != null)
		{			
			PlateDef platedef = PlateDefUtil.getLocalHome ().create (jid, null, null, convert (leaf.getSurfaceContentsBox ().getWidth ()), convert (leaf.getSurfaceContentsBox ().getHeight ()), sheet);
			sheet.setThePlateDef (platedef);
		}

		Collection sheetSideSet = sheet.getTheSheetSide ();
		
		SheetSide sheetSide = null;
		
		// Existing sides are matched by side index only.
		for (Iterator iter = sheetSideSet.iterator (); iter.hasNext (); ) 
		{
			SheetSide currentSheetSide = (SheetSide)iter.next ();
			
			if (currentSheetSide.getSide () == sideIndex)
			{
				sheetSide = currentSheetSide;
				break;
			}
		}
		
		if (sheetSide == null)
			sheetSide = PlateManager.createSheetSide (jid, sheet, sideIndex, defaultSepToPlateMapping, info);
		
		else
			PlateManager.updateSheetSide (jid, sheetSide, info);

		return sheetSide;
	}
	
	private static TransformMatrix createMatrix
	(
		String jid, 
		JDFMatrix ctm, 
		JDFRectangle clipBox, 
		String sourceClipPath, 
		String clipPath, 
		JDFMatrix trimCTM, 
		double vTrim, 
		double hTrim
	)
	throws CreateException, NamingException
	{
		// Starts a chain without a parent.
		return createMatrix (jid, ctm, clipBox, sourceClipPath, clipPath, trimCTM, vTrim, hTrim, null);
	}

	private static TransformMatrix createMatrix
	(
		String jid, 
		JDFMatrix ctm, 
		JDFRectangle clipBox, 
		String sourceClipPath, 
		String clipPath, 
		JDFMatrix trimCTM, 
		double vTrim, 
		double hTrim, 
		TransformMatrix parent
	)
	throws CreateException, NamingException
	{
		// clip paths longer than 255 chars are split over chained transform matrices
		
		if (sourceClipPath.length () <= 255 && clipPath.length () <= 255)
			return createMatrixDo (jid, ctm, sourceClipPath, clipPath, trimCTM, vTrim, hTrim, clipBox, parent);
		else
		{
			// Each step stores the next 255 characters of whichever path is still too long in an
			// identity matrix whose parent is the previous step, and the last matrix holds the
			// rest along with the real CTM. A 600-character clip path gives two chained parts of
			// 255 and a final matrix with 90; a path that already fits is stored as null in the
			// chained parts.
			String srcCP = null;
			String cliCP = null;
			
			if (sourceClipPath.length () > 255)
			{
				srcCP = sourceClipPath.substring (0, 255);
				sourceClipPath = sourceClipPath.substring (255);
			}

			if (clipPath.length () > 255)
			{
				cliCP = clipPath.substring (0, 255);
				clipPath = clipPath.substring (255);
			}

			// store the first 255 chars in a chained transform matrix
			parent = createMatrixDo (jid, new JDFMatrix (), srcCP, cliCP, null, 0, 0, null, parent);
			
			// recurse with the remaining clip paths
			return createMatrix (jid, ctm, clipBox, sourceClipPath, clipPath, trimCTM, vTrim, hTrim, parent); 
		}
	}

	private static TransformMatrix createMatrixDo
	(
		String jid, 
		JDFMatrix ctm, 
		String sourceClipPath, 
		String clipPath, 
		JDFMatrix trimCTM, 
		double vTrim, 
		double hTrim, 
		JDFRectangle clipBox, 
		TransformMatrix parent
	) 
	throws CreateException, NamingException
	{
		// Stores the CTM with its translation converted to millimetres, the trim matrix (identity
		// when null) and the clip box, while the a to d parts stay unconverted. Without a clip
		// box, the clip runs from 0,0 to the converted hTrim and vTrim, so a 595.276 by 841.89
		// trim gives 210 by 297.
		double a = 1, b = 0, c = 0, d = 1, tx = 0, ty = 0;
		double left, bottom, right, upper, sheetHeight, sheetWidth;

		if (trimCTM != null)
		{
			a = trimCTM.getA ();
			b = trimCTM.getB ();
			c = trimCTM.getC ();
			d = trimCTM.getD ();
			tx = convert (trimCTM.getTx ());
			ty = convert (trimCTM.getTy ());
		}

		if (clipBox != null)
		{
			left = convert (clipBox.getLlx ());
			bottom = convert (clipBox.getLly ());
			right = convert (clipBox.getUrx ());
			upper = convert (clipBox.getUry ());
		}
		else
		{			
			left = 0;
			bottom = 0;

			sheetWidth = convert (hTrim);
			sheetHeight = convert (vTrim);

			right = sheetWidth;
			upper = sheetHeight;
		}

		TransformMatrix t = TransformMatrixUtil.getLocalHome ().create (jid, ctm.getA(), ctm.getB(), ctm.getC(), ctm.getD(), convert (ctm.getTx ()), convert (ctm.getTy ()), 
			sourceClipPath, clipPath, a, b, c, d, tx, ty, convert (vTrim), convert (hTrim), left, bottom, right, upper, parent);

		return t;
	}
	
	/**
	 * Builds the sheet slots of one sheet side from the leaf's content objects in position order.
	 * Each object's Ord finds the page slots and layer stored by importPageAssignments. Existing
	 * slots of the side are reused when page slot and matrix match, and slots left unmatched at
	 * the end are deleted with their matrices. Section and page list data are collected into info
	 * for createSections.
	 */
	private static void createOrUpdateSheetSlots (String jid, JDFLayout leaf, Hashtable psListLookup, Hashtable layersIndexMap, Hashtable sheetSideMap, FlatInfo info) 
	throws Exception
	{ 
		int pos = 0;
		
		JDFContentObject object = null;
				
		HashSet oldSSList = new HashSet ();
		
		// Empty AssemblyInfo and page list tables are created when the JDF supplied none, so
		// section data can still be collected.
		if (info.getAssemblyInfo () ==  null)
		{
			info.setAssemblyInfo (new AssemblyInfo ());
		}
		
		if (info.getPageListInfo () == null)
		{
			info.setPageListInfo (new Hashtable ());
		}
		
		Hashtable sectionInfo = info.getAssemblyInfo ().getSectionInfo ();

		// The side was stored in sheetSideMap by createOrUpdateSheetSide for the same leaf.
		SheetSide sideObject = (SheetSide) sheetSideMap.get (leaf.getSignatureName () + '-' + leaf.getSheetName () + '-' + leaf.getSide ());

		// Recycle old sheet slots with the same page object and same CTM 

		oldSSList.addAll (sideObject.getTheSheetSlot ());
		
		double hTrim = 0, vTrim = 0;
		
		Vector placedObjectVector = leaf.getPlacedObjectVector ();
		
		// marks are to be placed in createOrUpdateMarks
				
		while ( (object = leaf.getContentObject (pos)) != null )
		{
			// The Ord is the flattened page index computed in importPageAssignments.
			Vector psListVector = (Vector)psListLookup.get (new Integer (object.getOrd ()));
			
			// Objects whose Ord has no recorded page slots are skipped, but pos still advances so
			// later slots keep their positions.
			if (psListVector == null || psListVector.isEmpty ()) 
			{
				m_logger.warn ("        -- unable to find a page slot with ord=" + object.getOrd () + " (probably layer>0)");
				
				// page slot was not found
				pos++;
				continue;
			}
		    
			// The first page slot is the default; EG:PageListIndex selects the one with that page
			// index instead.
			PageSlot pageSlot = (PageSlot)psListVector.firstElement ();

		    ImpositionLayer imposLayer = (ImpositionLayer) layersIndexMap.get (new Integer (object.getOrd ()));
			m_logger.trace(" imposition layer retrieved in create or update " +  object.getOrd() + "->" + imposLayer.getLayerName() );
			
		    if (object.hasAttribute ("EG:PageListIndex"))
		    {
				int pageListIndex = Integer.parseInt (object.getAttribute ("EG:PageListIndex"));
				
				for (Enumeration plIter = psListVector.elements (); plIter.hasMoreElements (); )
				{
					PageSlot testedPS = (PageSlot) plIter.nextElement ();

					String refBookName = testedPS.getTheReaderSpread ().getTheBook ().getBookName ();
					
					if (testedPS.getPageIndex () == pageListIndex)
					{
						pageSlot = testedPS;
						
						if (object.hasAttribute ("EG:SectionID"))
						{
							// Section ids are prefixed with the book name, so the same
							// EG:SectionID in two books forms two sections. The page is registered
							// both in its section and in its book's page list info.
							String sectionID = refBookName + "_" + object.getAttribute ("EG:SectionID");
							
							SectionInfo currentSection = null;
							
							if (!sectionInfo.containsKey (sectionID))
							{
							    currentSection = new SectionInfo (sectionID);
								if (object.hasAttribute ("EG:SectionNumber"))
							    currentSection.setSectionNumber (Integer.parseInt (object.getAttribute ("EG:SectionNumber")));
								sectionInfo.put (sectionID, currentSection);
							}
							else
							{
							    currentSection = (SectionInfo) sectionInfo.get (sectionID);
							}
	
							PageListInfo assembledBookInfo = null;
							
							if (info.getPageListInfo ().containsKey (refBookName))
							{
								assembledBookInfo = info.getPageListInfo ().get (refBookName);
							}
							else
							{
								assembledBookInfo = new PageListInfo (refBookName);
								info.getPageListInfo ().put (refBookName, assembledBookInfo);		// update lookup table
							}
							
							PageInfo pageInfo = null;
							
							if (assembledBookInfo.getPages ().containsKey (new Integer (pageListIndex)))
							{
								pageInfo = assembledBookInfo.getPages ().get (new Integer (pageListIndex));
								pageInfo.getSectionIds (). add (sectionID);
							}
							else
							{
								pageInfo = new PageInfo (pageListIndex, testedPS.getFolio (), refBookName, sectionID);
								assembledBookInfo.getPages ().put (new Integer (pageListIndex), pageInfo);
							}
								
							currentSection.setPageInfo (pageListIndex, pageInfo);
						}
					}
				}
		    }
		    
		    JDFMatrix trimMatrix = object.getTrimCTM ();
		    JDFMatrix ctmMatrix = object.getCTM ();
		    JDFXYPair trimSize = object.getTrimSize ();
		    JDFRectangle clipRect = object.getClipBox ();
		    
			// in case ClipBox is not present, create it from path
			String clipPath = object.getClipPath ();
	   		String sourceClipPath = object.getSourceClipPath ();
		    Rectangle box = null;
			Rectangle genericBox = null;
	   		
	   		// When trim size or trim matrix is missing, they are derived from a clip rectangle:
	   		// the ClipBox if given, else one parsed from ClipPath, which SourceClipPath mapped
	   		// through the CTM replaces when that is present.
	   		if (trimSize == null || trimMatrix == null)
	   		{
	   		    if (clipRect == null)
	   		    {
					if (clipPath != null && clipPath.length () > 0)
					{
					    PathParser parser = new PathParser(clipPath);
					    box = parser.getRectangle();
					    m_logger.info ("ClipBox constructed from clipPath " + clipPath);
					}
					if (sourceClipPath != null && sourceClipPath.length () > 0)
					{
					    PathParser parser = new PathParser(sourceClipPath);
					    genericBox = parser.getRectangle();
					    box = LLib.transformRectangle (genericBox, ctmMatrix.getAffineTransform ());
					    box.normalize ();
						m_logger.info ("ClipBox constructed from sourceClipPath " + sourceClipPath);
					}
					
					if (box != null)
					{
						clipRect = new JDFRectangle();
						clipRect.setLly (box.getBottom());
						clipRect.setLlx (box.getLeft());
						clipRect.setUry (box.getTop());
						clipRect.setUrx (box.getRight());
					}
	   		    }
	   		    else
		    	{
					box = new Rectangle ((float)clipRect.getLlx (), (float)clipRect.getLly (), (float)clipRect.getUrx (), (float)clipRect.getUry ());
	       		}
	       		
				if (box != null)
				{
					if (trimSize == null)
					{
					    // The trim size is taken from the box in page space: the box parsed from
					    // SourceClipPath when there is one, otherwise the sheet box mapped back
					    // through the inverse CTM. A 100 by 200 sheet box under a 90-degree
					    // rotation gives a trim 200 wide and 100 high.
					    if (genericBox == null)
					    {
							genericBox = LLib.transformRectangle (box, ctmMatrix.getAffineTransform ().createInverse ());
							genericBox.normalize ();
					    }
					    
					    vTrim = genericBox.getHeight ();
					    hTrim = genericBox.getWidth ();
					}
					
					if (trimMatrix == null)
					{
						// The derived trim matrix keeps the CTM's scale and rotation and moves the
						// origin to the lower-left corner of the sheet box.
						trimMatrix = new JDFMatrix (ctmMatrix.getA (), ctmMatrix.getB (), ctmMatrix.getC (), ctmMatrix.getD (), box.getLeft (), box.getBottom ());
					}
				}
			}
			
		    // An explicit TrimSize always wins over a derived one.
		    if (trimSize != null)
		    {
				vTrim = trimSize.getY ();
				hTrim = trimSize.getX ();
		    }
		    
		    // without a clip box or a trim matrix, the defaults of createMatrixDo are used
		    if (clipRect == null)
		    	clipRect = new JDFRectangle (0, 0, hTrim, vTrim);
		    if (trimMatrix == null)
		    	trimMatrix = new JDFMatrix (1, 0, 0, 1, 0, 0);
		    
		    // Page slot trims are overwritten in millimetres on every import, so a page slot
		    // placed several times keeps the last object's size.
		    pageSlot.setHTrim (convert (hTrim));
		    pageSlot.setVTrim (convert (vTrim));
		    
			SheetSlot sheetSlot = null;
			
			Collection sheetSlots = sideObject.getTheSheetSlot ();
			
			for (Iterator j = sheetSlots.iterator (); j.hasNext (); ) 
			{
				SheetSlot slot = (SheetSlot) j.next ();
				
				// A slot is reused only if it belongs to the same page slot, has not been reused
				// already, and either both sides lack a CTM or every stored value matches exactly
				// after conversion.
				if (pageSlot.equals (slot.getThePageSlot ()) && oldSSList.contains (slot))
				{
					if (ctmMatrix == null && slot.getTheTransformMatrix () == null)
					{
						sheetSlot = slot;
						break;
					}
					else if (ctmMatrix != null && slot.getTheTransformMatrix () != null)
					{
						if (compare (
							slot.getTheTransformMatrix (), 
							ctmMatrix.getA (), ctmMatrix.getB (), ctmMatrix.getC (), ctmMatrix.getD (), convert (ctmMatrix.getTx ()), convert (ctmMatrix.getTy ()), 
							sourceClipPath, clipPath, 
							trimMatrix.getA (), trimMatrix.getB (), trimMatrix.getC (), trimMatrix.getD (), 
							convert (trimMatrix.getTx ()), convert (trimMatrix.getTy ()), convert (vTrim), convert (hTrim),
							convert (clipRect.getLlx ()), convert (clipRect.getLly ()), convert (clipRect.getUrx ()), convert (clipRect.getUry ()))
							)
						{
							sheetSlot = slot;
							break;
						}
					}
				}
			}
			
			if (sheetSlot == null)
			{
				// TransformMatrix might be null if pageSlot is used on
				// some sheets side but not others.

				TransformMatrix matrix = null;
				
				if (ctmMatrix != null)
					matrix = createMatrix (jid, ctmMatrix, clipRect, sourceClipPath, clipPath, trimMatrix, vTrim, hTrim);
				
				// A new sheet slot gets its position in the content object sequence as index.
				sheetSlot = SheetSlotUtil.getLocalHome ().create (jid, pos, 0, sideObject, matrix, null, null, pageSlot);
			}
			else
			{
				oldSSList.remove (sheetSlot);
				
				// A reused slot's matrix follows the object: it is dropped without a CTM, created
				// when missing, and otherwise rewritten with the CTM and clip values.
				if (ctmMatrix == null)
				{
					if (sheetSlot.getTheTransformMatrix () != null)
					{
						// remove existing transform matrix
						sheetSlot.getTheTransformMatrix ().remove ();
					}
				}
				else if (sheetSlot.getTheTransformMatrix () == null)
				{
					// create new transform matrix, initial setting
					sheetSlot.setTheTransformMatrix (createMatrix (jid, ctmMatrix, clipRect, sourceClipPath, clipPath, trimMatrix, vTrim, hTrim));
				}
				else
				{
					// modify existing transform matrix
					
					TransformMatrix currentSheetSlotCTM = sheetSlot.getTheTransformMatrix ();
					currentSheetSlotCTM.setA (ctmMatrix.getA ());
					currentSheetSlotCTM.setB (ctmMatrix.getB ());
					currentSheetSlotCTM.setC (ctmMatrix.getC ());
					currentSheetSlotCTM.setD (ctmMatrix.getD ());
					currentSheetSlotCTM.setTx (convert (ctmMatrix.getTx ()));
					currentSheetSlotCTM.setTy (convert (ctmMatrix.getTy ()));
					currentSheetSlotCTM.setClipl (convert (clipRect.getLlx ()));
					currentSheetSlotCTM.setClipb (convert (clipRect.getLly ()));
					currentSheetSlotCTM.setClipr (convert (clipRect.getUrx ()));
					currentSheetSlotCTM.setClipt (convert (clipRect.getUry ()));
				}
			}
			
			sheetSlot.setTheImpositionLayer (imposLayer);
			// The object index is the object's position among all placed objects of the leaf,
			// marks included.
			sheetSlot.setObjectIndex (placedObjectVector.indexOf (object));
			m_logger.debug("sheetslot " + sheetSlot.getId() + " set to layer " + imposLayer.getId () + " layername " + imposLayer.getLayerName());
			info.add (sheetSlot);

			pos++;
		}
		
		// remove all old sheet slots that were not reused
		
		if (!oldSSList.isEmpty ())
		{
			for (Iterator iter = oldSSList.iterator (); iter.hasNext (); )
			{
				SheetSlot unsedSS = (SheetSlot) iter.next ();
				
				if (unsedSS.getTheTransformMatrix () != null)
					unsedSS.getTheTransformMatrix ().remove ();
				
				unsedSS.remove ();  				
			}
		}
	}
	
	/**
	 * Resolves url against file, first decoding it with FromHex and falling back to the raw string
	 * when decoding fails.
	 */
	private static BG_TURL getURL (BG_TURL file, String url) throws Exception 
	{
		BG_TURL tmp = new BG_TURL (file, "");
		
		BG_TURL path = null;

		try
		{
			path = new BG_TURL (file, BG_TURL.FromHex (url, false));
		}
		catch (Exception e)
		{	
			path = new BG_TURL (file, url);
		}

		return path;
	}
	
	/**
	 * Builds the mark table indexed by mark Ord: every runlist page adds one {FileProxy, page}
	 * entry, and a runlist without pages adds one entry with page 0. Failures still add
	 * placeholder entries, one per page, so the Ords of later runlists stay aligned. Each problem
	 * sets task state 1.
	 */
	private static Vector getMarks (String jid, FastTrackContext aContext, VElement marksVector, BG_TURL jdfFile, PathFinder finder) throws Exception
	{
		Vector marks = new Vector ();
		
		BG_TURL markUrl = null;
		
		for (int j = 0; j < marksVector.size (); j++)
		{
			JDFRunList markRunList = (JDFRunList) marksVector.elementAt (j);
			JDFLayoutElement layoutElement = markRunList.getLayoutElement ();
			
			m_logger.trace ("         -- mark url: " + (layoutElement == null || layoutElement.getFileSpec () == null ? null : layoutElement.getFileSpec ().getURL ()));		
			m_logger.trace ("         -- pages: " + markRunList.getPages ());
			m_logger.trace ("         -- page names: " + markRunList.getPageNames ());

		
			// Only a FileSpec with a URL is resolved; otherwise the runlist gets a single entry
			// without a file proxy.
			if (layoutElement != null && layoutElement.getFileSpec () != null && layoutElement.getFileSpec ().getURL () != null)
			{
			    markUrl = findUrl (jdfFile, finder, layoutElement, markRunList.getDirectory());
	
			    // An unresolved mark URL is reported in the job context, and processing of this
			    // runlist continues.
			    if (null == markUrl)
			    {
			    	if (null == finder)
			    	{
						aContext.log (m_logger, Level.WARN, "TaskError.MarkNotFound", layoutElement.getFileSpec ().getURL ());
						aContext.setTaskState (1);
			    	}	
			    	else
			    	{
			    		aContext.log (m_logger, Level.INFO, "Looking for mark in root", finder.getRoot ());
						aContext.log (m_logger, Level.WARN, "TaskError.MarkNotFound", layoutElement.getFileSpec ().getURL ());
						aContext.setTaskState (1);
			    	}
			    }
			    
				FileProxy fp = null;

				// If anything in this block throws, placeholder entries are added for this run
				// list, and the task state is set to 1.
				try
				{
					// A mark file that does not exist locally is reported but still gets a file
					// proxy.
					if (!new java.io.File (BGTypesNativeProxy.url2local (markUrl)).exists ())
					{
						aContext.log (m_logger, Level.WARN, "TaskError.MarkNotFound", markUrl.toString ());
						aContext.setTaskState (1);
					}
					
					fp = LookupMgr.getFileManagerLocal ().getFileProxyLocal (jid, markUrl, true);
					
					JDFIntegerList theMarksItl = markRunList.getPages ().getIntegerList ();

					for (int k = 0; k < theMarksItl.size (); k ++)
						marks.add (new Object [] {fp, theMarksItl.elementAt (k)});

					// a run list without pages still counts as one page
					if (theMarksItl.size () == 0)
						marks.add (new Object [] {fp, 0});
				}
				catch (Exception e)
				{
					aContext.log (m_logger, Level.WARN, "TaskError.MarkNotFound", layoutElement.getFileSpec ().getURL ());
					aContext.setTaskState (1);

					// The number of placeholders matches the page count when it can be read, with
					// at least one entry.
					int nMarkPages = 1;
					try
					{
						nMarkPages = Math.max (1, markRunList.getPages ().getIntegerList ().size ());
					}
					catch (Exception e2)
					{
					}

					for (int k = 0; k < nMarkPages; k ++)
						marks.add (new Object [] {fp, 0});
				}
			}
			else
			{
				m_logger.warn ("         -- mark without url: " + markRunList);
			
				aContext.setTaskState (1);
				
				// Create mark slots without fileproxies. 
				marks.add (new Object [] {null, 0});
			}
		}
		
		return marks;
	}
	
	/**
	 * Creates or updates one sheet mark per mark object of the leaf. The object's Ord indexes the
	 * table from getMarks to find the file proxy and page. An existing mark of the side is reused
	 * when its mark index equals the object's position and its page index matches. Objects without
	 * a CTM are skipped.
	 */
	private static void createOrUpdateMarks (String jid, JDFLayout leaf, Hashtable sheetSideMap, Vector marks) 
	throws Exception
	{
		JDFMarkObject markObject = null;
		
		int pos = 0;
				
		Vector placedObjectVector = leaf.getPlacedObjectVector ();

		while ( (markObject = leaf.getMarkObject (pos)) != null )
		{
			// ord is the object's position among all placed objects of the leaf, stored as the
			// mark's object index.
			int ord = placedObjectVector.indexOf (markObject);

			double vTrim = 0;
			double hTrim = 0;

			// Unlike sheet slots, where createMatrixDo converts the trims, mark trims are
			// converted here and then stored as they are.
			JDFMatrix trimMatrix = markObject.getTrimCTM ();
			
			if (trimMatrix == null) 
				trimMatrix = new JDFMatrix ();
			
			JDFMatrix ctm = markObject.getCTM ();
			
			if (ctm == null)
			{
				// CTM information is not present but required
				// Mark is ignored
				m_logger.warn ("         -- mark without ctm: " + markObject);
				pos ++;
				continue;
			}
			
			JDFXYPair trimSize = markObject.getTrimSize ();
			
			if (trimSize != null)
			{
				vTrim = convert (trimSize.getY ());
				hTrim = convert (trimSize.getX ());
			}
			
			JDFRectangle clipBox = markObject.getClipBox ();
			
			// A missing clip box is stored as all zeros.
			if (clipBox == null) 
				clipBox = new JDFRectangle (0, 0, 0, 0);
			
			// Mind, that clip box and clip path may not be consistent
			String clipPath = markObject.getClipPath ();
			
			String sourceClipPath = markObject.getSourceClipPath ();
			
			try
			{
				// Object file, page index
				Object [] markFilePageList = (Object []) marks.elementAt (markObject.getOrd ());
			
				// An Ord past the end of the table throws, and the catch below logs it as 'not
				// found'.
				if (markFilePageList == null)
				{
					m_logger.error ("Mark " + markObject.getOrd () + " not found.");
				}
				else
				{
					int pageIndex = ((Integer)markFilePageList [1]).intValue ();
					FileProxy fp = (FileProxy) markFilePageList [0];
		
					SheetMark theSheetMark = null;

					SheetSide sheetSide = (SheetSide) sheetSideMap.get (leaf.getSignatureName () + '-' + leaf.getSheetName () + '-' + leaf.getSide ());
				
					for (Iterator iter = sheetSide.getTheSheetMark ().iterator (); iter.hasNext (); ) 
					{
						SheetMark currentSheetMark = (SheetMark)iter.next ();
						
						// Marks are matched by position and page index; on a match, the file proxy
						// and the matrix values are replaced.
						if (currentSheetMark.getMarkIndex () == pos && currentSheetMark.getPageIndex () == pageIndex)
						{
							theSheetMark = currentSheetMark;
							break;
						}
					}
				
					// create a transform matrix
					TransformMatrix mark_ctm = (null != theSheetMark) ? null : TransformMatrixUtil.getLocalHome ().create (jid, ctm.getA (), ctm.getB (), ctm.getC (), ctm.getD (), convert (ctm.getTx ()), convert (ctm.getTy ()), 
							sourceClipPath, clipPath, trimMatrix.getA (), trimMatrix.getB (), trimMatrix.getC (), trimMatrix.getD (), convert (trimMatrix.getTx ()), convert (trimMatrix.getTy ()), vTrim, hTrim, convert (clipBox.getLlx ()), convert (clipBox.getLly ()), convert (clipBox.getUrx ()), convert (clipBox.getUry ()));

				// Replace old sheet mark objects with new ones

					if (null == theSheetMark)
					{
						theSheetMark = SheetMarkUtil.getLocalHome ().create (jid, pos, pageIndex, pos, "JDF", 0, 0.0, 0.0, 0.0, null, null, null, null, null, null,
								null, null, null, null, null, null, null, null, null, null, null, null, null, null,
								null, null, null, fp, mark_ctm, null, null, null);
						m_logger.debug("Added " + theSheetMark.getId() + " with file proxy " + (fp == null ? null : fp.getId()));
					}
					else
					{
						theSheetMark.setPageIndex (pageIndex);
						theSheetMark.setTheFileProxy (fp);
						if (theSheetMark.getTheTransformMatrix () == null)
						{
							theSheetMark.setTheTransformMatrix (TransformMatrixUtil.getLocalHome ().create (jid, ctm.getA (), ctm.getB (), ctm.getC (), ctm.getD (), convert (ctm.getTx ()), convert (ctm.getTy ()), 
									sourceClipPath, clipPath, trimMatrix.getA (), trimMatrix.getB (), trimMatrix.getC (), trimMatrix.getD (), convert (trimMatrix.getTx ()), convert (trimMatrix.getTy ()), vTrim, hTrim, convert (clipBox.getLlx ()), convert (clipBox.getLly ()), convert (clipBox.getUrx ()), convert (clipBox.getUry ())));
						}
						else
						{
							TransformMatrix currentSheetMarkCTM = theSheetMark.getTheTransformMatrix ();
							currentSheetMarkCTM.setA (ctm.getA ());
							currentSheetMarkCTM.setB (ctm.getB ());
							currentSheetMarkCTM.setC (ctm.getC ());
							currentSheetMarkCTM.setD (ctm.getD ());
							currentSheetMarkCTM.setTx (convert (ctm.getTx ()));
							currentSheetMarkCTM.setTy (convert (ctm.getTy ()));
							currentSheetMarkCTM.setTrima (trimMatrix.getA ());
							currentSheetMarkCTM.setTrimb (trimMatrix.getB ());
							currentSheetMarkCTM.setTrimc (trimMatrix.getC ());
							currentSheetMarkCTM.setTrimd (trimMatrix.getD ());
							currentSheetMarkCTM.setTrimtx (convert (trimMatrix.getTx ()));
							currentSheetMarkCTM.setTrimty (convert (trimMatrix.getTy ()));
							currentSheetMarkCTM.setVTrim (vTrim);
							currentSheetMarkCTM.setHTrim (hTrim);
							currentSheetMarkCTM.setClipl (convert (clipBox.getLlx ()));
							currentSheetMarkCTM.setClipb (convert (clipBox.getLly ()));
							currentSheetMarkCTM.setClipr (convert (clipBox.getUrx ()));
							currentSheetMarkCTM.setClipt (convert (clipBox.getUry ()));
						}
					}
					
					// The mark is added to a copy of the side's mark collection, which is then set
					// back on the side.
					theSheetMark.setObjectIndex (ord);
											
					Vector sheetMarks = new Vector (sheetSide.getTheSheetMark ());
					sheetMarks.add (theSheetMark);
					
					sheetSide.setTheSheetMark (sheetMarks);
				}
				
			}
			catch (Exception e)
			{
				m_logger.error (e.getMessage (), e);
				m_logger.error ("Mark " + markObject.getOrd () + " not found.");
			}
			
			pos++;
		}
	}
	
	/**
	 * Collects the EG:SignatureTemplate paths of the content objects in every Layout leaf with
	 * this leaf's signature name. After the last leaf, it syncs the print group's signatures to
	 * them: matching URLs are kept, new ones are created and unmatched ones are removed.
	 * importSheets calls this for every leaf, so the sync runs once per leaf of the signature,
	 * each time with the full template set.
	 */
	private static void createOrUpdateSignatures (String jid, JDFLayout leaf, Hashtable pgMap) 
	throws Exception
	{
		JDFContentObject object = null;

		int pos = 0;
		
		HashSet templatesFound = new HashSet ();

		// templates are collected over all leaves of the same signature, and the
		// signatures of the print group are matched once after the last leaf
		VElement sigLeaves = leaf.getResourceRoot ().getLeaves (false);

		for (int i = 0; i < sigLeaves.size (); i ++)
		{
			JDFLayout sigLeaf = (JDFLayout) sigLeaves.elementAt (i);
			pos = 0;

			while (leaf.getSignatureName ().equals (sigLeaf.getSignatureName ()) && (object = sigLeaf.getContentObject (pos)) != null)
			{
			String templatePath = object.getAttribute ("EG:SignatureTemplate");
			
			// Relative template paths are normalised by getSignatureUrl, so they compare equal to
			// the stored URLs.
			if (templatePath != null) 
				templatesFound.add (getSignatureUrl (templatePath));

		    pos++;
			}

			if (i < sigLeaves.size () - 1)
				continue;
		    
			PrintGroup currentPG = (PrintGroup) pgMap.get (leaf.getSignatureName ());
			Signature signature = null;
			
			// A copy of the group's signatures; entries matched by URL are taken out, which leaves
			// those to remove.
			Vector printGroupSignatures = new Vector (currentPG.getTheSignature ());
			
			// check which unused signatures to reuse and which to remove

			for (Iterator iter = templatesFound.iterator (); iter.hasNext (); )
			{
				String tmpaltePath = (String) iter.next ();	
				signature = null;
				
				for (Enumeration sigEnum = printGroupSignatures.elements (); sigEnum.hasMoreElements (); )
				{
					Signature tmpSignature = (Signature)sigEnum.nextElement ();
				
					if (tmpaltePath.equals (tmpSignature.getUrl ()))
					{
						signature = tmpSignature;
						break;
					}
				}
			
				if (null == signature)
				{	
					SignatureUtil.getLocalHome ().create (jid, null, tmpaltePath, currentPG);
				}
				else
				{
					printGroupSignatures.remove (signature);
				}
			}
		
			for (Enumeration unusedSignatures = printGroupSignatures.elements (); unusedSignatures.hasMoreElements (); )
			{
				Signature unusedSignature = (Signature)unusedSignatures.nextElement ();
				unusedSignature.remove ();	
			}
			
		}
	}

	/**
	 * Creates one Section per section id that has at least one sheet slot, in the print group of
	 * the first such slot, and links all sheet slots of its pages to it. The page range is the
	 * section's minimum and maximum page index plus one, so indexes 0 to 7 become 1 to 8. Pages
	 * without sheet slots are only logged.
	 */
	private static void createSections (String jid, FlatInfo info) 
	throws Exception
	{
		int sectionCounter = 0;
		AssemblyInfo temp = info.getAssemblyInfo ();
		
		// Sections created in this call, by id, so all pages of one section share the same entity.
		Hashtable assSectionInfo = new Hashtable ();
		
		// save section-info from AssemblyInfo
		
		for (Enumeration allSections = temp.getSectionInfo ().elements (); allSections.hasMoreElements (); )
		{
			SectionInfo secInfo = (SectionInfo)allSections.nextElement ();
			Collection pSlotInfo = secInfo.getPageInfo ().values ();
			
			// iterate over all page slots that try to belong to one section
			for (Iterator pSlotIter = pSlotInfo.iterator (); pSlotIter.hasNext (); )
			{				
				PageInfo pageSlot = (PageInfo)pSlotIter.next ();
				
				Vector sheetSlots = pageSlot.getSheetSlots (); 
				
				if (!sheetSlots.isEmpty ())
				{
					// assign section to sheet slots
					SheetSlot prototype = (SheetSlot)sheetSlots.firstElement ();
					PrintGroup pg = prototype.getTheSheetSide ().getTheSheet ().getThePrintGroup ();
					String sectionID = secInfo.getSectionId ();
					Section section = null;
					
					if (assSectionInfo.containsKey (sectionID))
					{
						section = (Section)assSectionInfo.get (sectionID);
					}
					else
					{
						section = SectionUtil.getLocalHome ().create (jid, sectionID, secInfo.getSectionNumber ().intValue (), sectionID, secInfo.getMinIndex ().intValue () + 1, secInfo.getMaxIndex ().intValue () + 1, pg);
						assSectionInfo.put (sectionID, section);
					}
					
					for (Iterator slotIter = sheetSlots.iterator (); slotIter.hasNext (); )
				 		((SheetSlot)slotIter.next ()).setTheSection (section);
				}
				else
				{
					m_logger.warn ("No SheetSlot information found in section " + secInfo.getSectionId () + " page " + pageSlot.getPageIndex ());
				}
			}
		}
   	}
	
	/**
	 * Looks up or creates the Page for bgUrl. The page number is the counter-th entry of the
	 * runlist's Pages, or -1 when it has none. The page name is the first entry of PageNames, cut
	 * at a space or '~', so 'A B' and 'A~C' both give 'A'.
	 */
	private static Page getPage (String jid, BG_TURL bgUrl, JDFRunList currentRunlist, 
			int mode, FTDPageInfo info, Integer counter) throws Exception
	{
		m_logger.trace ("        -- get page (file=" + bgUrl + ")");
	
		JDFIntegerRangeList tmpPageRange = currentRunlist.getPages ();
	
		int pageNo;
		
		if (tmpPageRange == null)
			pageNo = -1;
		else
			pageNo = (tmpPageRange.getElementCount () == 0) ? -1 : tmpPageRange.getElement (counter.intValue ());

		m_logger.trace ("          -- page index " + pageNo);

		String pageName = null;
	
		if (currentRunlist.hasAttribute ("PageNames"))
		{
			pageName = currentRunlist.getAttribute ("PageNames");
			
			if (pageName.indexOf (' ') >= 0)
				pageName = pageName.substring (0, pageName.indexOf (' '));
			
			if (pageName.indexOf ('~') >= 0)
				pageName = pageName.substring (0, pageName.indexOf ('~'));
		}
			
		m_logger.trace ("          -- page name " + pageName);
		
		Page page = PageManager.getPage (jid, bgUrl, pageNo, pageName, mode, info); 
		
		return page;
	}

	private static String getPlateUrl (KElement sheetElement) throws Exception 
	{
		// Check whether the full path or just the filename is given

		if (sheetElement == null)
			return null;

		if (!sheetElement.hasAttribute ("PlateTemplate"))
			return null;

		String path = sheetElement.getAttribute ("PlateTemplate");

		if (path != null && path.length () != 0)
		{
		 	if (path.startsWith (sFileProto))
		 		return path;
		 	else
		 		return "file://./" + path;
		}
		
		return null; 
	} 
	
	/**
	 * Applies the same normalisation as getPlateUrl to signature template paths; null stays null.
	 */
	private static String getSignatureUrl (String pathOrUrl) throws Exception 
	{
		if (pathOrUrl == null)
			return null;
			
		if (pathOrUrl.startsWith (sFileProto))
			return pathOrUrl;
		else
			return "file://./" + pathOrUrl;
	}


	/**
	 * Null-tolerant string equality: two nulls are equal, while a single null is not.
	 */
	private static boolean safeEquals (String aStr1, String aStr2)
    {
        if ((null == aStr1) && (null == aStr2))
            return true;
        else if ((null == aStr1) || (null == aStr2))
            return false;
        return aStr1.equals (aStr2);
    }

	
	/**
	 * True only when the stored matrix equals every given value exactly. Doubles are compared with
	 * !=, so callers must pass values converted the same way as when the matrix was stored.
	 */
	private static boolean compare 
	(
		TransformMatrix t, 
		double a, double b, double c, double d, double tx, double ty, 
		String sourceClipPath, 
		String clipPath,
		double trima, double trimb, double trimc, double trimd, double trimtx, double trimty, double vTrim, double hTrim, double clipl, double clipb, double clipr, double clipt
	) 
	{
		if (t == null)																		return false;
		if (t.getA ()			!= a) 	 												return false;
		if (t.getB ()			!= b) 													return false;
		if (t.getC ()			!= c) 													return false;
		if (t.getD ()			!= d)  													return false;
		if (t.getTx () 			!= tx)													return false;
		if (t.getTy () 			!= ty) 													return false;
		if (t.getClipl ()		!= clipl)  												return false;
		if (t.getClipb () 		!= clipb) 												return false;
		if (t.getClipr () 		!= clipr)  												return false;
		if (t.getClipt () 		!= clipt) 												return false;
		if (!safeEquals (t.getSourceClipPath(), sourceClipPath)) 						return false;
		if (!safeEquals (t.getClipPath(), clipPath)) 									return false;
		if (t.getTrima () 		!= trima)  												return false;
		if (t.getTrimb () 		!= trimb)  												return false;
		if (t.getTrimc () 		!= trimc)  												return false;
		if (t.getTrimd () 		!= trimd) 												return false;
		if (t.getTrimtx () 		!= trimtx) 												return false;
		if (t.getTrimty () 		!= trimty) 												return false;
		if (t.getVTrim () 		!= vTrim) 												return false;
		if (t.getHTrim () 		!= hTrim) 												return false;
		
		return true;
	}

	  /**
	   * Scales x by table[dst] / table[src]. For points to millimetres that is 25.4 / 72, so 144
	   * becomes 50.8, and equal unit types return x unchanged.
	   */
	  private static double IOB_Size2Size (double x, int scrtype, int dsttype) {

	  double[] gIOB_ConvTable = new double[] { 72.0, 25.4, 1 }; // 1 pt = 25.4/72 mm

	  if (scrtype == dsttype) return (x);
	  return (x * (gIOB_ConvTable[dsttype] / gIOB_ConvTable[scrtype]));
	  }

}
