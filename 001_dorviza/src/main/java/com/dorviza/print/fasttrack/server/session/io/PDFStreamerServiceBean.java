/*
 * EJB session bean that builds flats from a selection and writes them as one multi-page PDF to a
 * servlet output stream. streamFlat chooses a page-based path for books, layers and page slot
 * layers, or a plate-based path that converts any other element type to plates, and streams only
 * the first resulting flat set. streamLFlats writes one page per flat using each flat's media and
 * trim box, keeps the highest PDF version reported while drawing, and closes the document and the
 * PDF readers gathered during drawing on both success and failure. The lifecycle callbacks keep no
 * state beyond the session context.
 */
package com.dorviza.print.fasttrack.server.session.io;

import com.barco.bg.core.server.bgtypes.BG_TBuildInfo;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.TaskError;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.FastTrack2PDFTicketParameters;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.RunList2PDFTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;
import com.dorviza.print.fasttrack.server.lib.PageSetSet;
import com.dorviza.print.fasttrack.server.lib.PlateSetSet;
import com.dorviza.print.fasttrack.server.lib.layout.LFlat;
import com.dorviza.print.fasttrack.server.lib.layout.LFlatSet;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.servlet.ServletOutputStream;

import org.jboss.logging.Logger;

public class PDFStreamerServiceBean implements SessionBean
{
    
    /**
     * The log category is PDFStreamerService's name, not this bean's.
     */
    protected Logger logger = Logger.getLogger(PDFStreamerService.class.getName());
    
    /**
     * SessionContext The SessionContext. This member is injected by the
     * EJB container and allows access to the EJB environment as well
     * as some of the services provided by the container.
     */
    protected SessionContext iSessionContext = null;
    
    
    public void ejbCreate() throws CreateException
    {
    	
    }
    
    public void ejbPostCreate() throws CreateException
    {                
    }
    
    public void ejbRemove()
    {                
    }
    
    public void ejbPassivate()
    {       
    }
    
    public void ejbActivate()
    {
    }
    
    public void setSessionContext(SessionContext ctx) 
    {
        iSessionContext = ctx;
    }    
    
    protected SessionContext getSessionContext()
    {
        return iSessionContext;
    }
	
	/**
	 * The serverContext string is turned into a ServerContext that every later call receives.
	 * Throws TaskError when neither path yields a flat set.
	 */
	public void streamFlat(String serverContext, ElementSelection elementSelection, ServletOutputStream stream) throws Exception
	{
    	ServerContext currentContext = new ServerContext(serverContext);
    	
    	// Compared case-sensitively, so only the exact strings "Book", "Layer" and "PageSlotLayer"
    	// take the page path.
    	String sType = elementSelection.getElementType();
		PageSetSet        pageSets = null;
		// Made before the branch because the page path also passes it into createFlatSets.
		PlateSetSet      plateSets = new PlateSetSet();
		LFlatSet[]       flatSets = null;
		// either we have Books, or an Layer
		if (sType.equals ("Book") || sType.equals("Layer") || sType.equals("PageSlotLayer"))
		{
			// get the children of the PageSlot
			Collection slots = elementSelection.getElementsOfType(currentContext, "PageSlotLayer");
			pageSets = new PageSetSet();
			pageSets.addPages (currentContext, slots);
			RunList2PDFTicketParameters epp = new RunList2PDFTicketParameters(new Hashtable<String, String>(), currentContext);
			// make sure the marks are shown
			epp.setAddMarks(true);
			logger.debug("ceating flatset for pagesetset "+pageSets.toString());
			Vector v = LFlatSet.createFlatSets(currentContext, pageSets, plateSets, epp);
			if(!v.isEmpty())
			{
			    flatSets = (LFlatSet[])v.toArray(new LFlatSet[v.size()]);
			}
		}
		else
		{				
			// Read inside out: load the selected entities by id, convert them to Plate entities,
			// take their ids and add those plates to plateSets.
			plateSets.addPlates(currentContext, 
					EntityConvertorLib.getEntityIdsLocal(currentContext, 
					EntityConvertorLib.convertLocal(currentContext,
							EntityConvertorLib.loadEntitiesLocal(currentContext, 
									elementSelection.getElementType(), 
									elementSelection.getElementIds()), 
							elementSelection.getElementType(), 
							"Plate", new Hashtable ())));	
			FastTrack2PDFTicketParameters epp = new FastTrack2PDFTicketParameters(new Hashtable<String, String>(), currentContext);
			logger.debug("ceating flatset for plateset "+plateSets.toString());
			Vector v = LFlatSet.createFlatSets(currentContext, plateSets, epp);
	        if(!v.isEmpty())
	        {
	            flatSets = (LFlatSet[])v.toArray(new LFlatSet[v.size()]);
	        }
		}
		// Either path leaves flatSets null when createFlatSets returns an empty Vector.
		if (flatSets == null || flatSets.length == 0)
			throw new TaskError ("No output generated for Selection");
		// Any flat sets after the first are not streamed.
		this.streamLFlats(currentContext, flatSets[0], stream);
	}
	
	/**
	 * fileRead and indirectTable go to every addImposition call, so entries added while drawing
	 * one flat are there for later flats; every value of fileRead is closed as a PdfReader at the
	 * end.
	 */
	private void streamLFlats(ServerContext currentContext, LFlatSet lFlatSet, ServletOutputStream stream) throws Exception
	{
		long startmillis = System.currentTimeMillis();
        Hashtable fileRead = new Hashtable(); // this will hold the PDFReader
        Hashtable indirectTable = new Hashtable();
        // Versions are compared as characters, e.g. a flat reporting '4' replaces '2', and a later
        // '3' leaves '4' in place.
        char highestPDFVersion = '2'; // the highest PDf version in any of the flats
        
        // The first flat's media box sizes the document, since the page opened by doc.open takes
        // this size; this needs at least one flat.
        Rectangle rctMediabox = lFlatSet.getFlats()[0].getMediaBox();
        
        Document doc = new Document(rctMediabox);
        
        try
        {
            PdfWriter pdfWriter = PdfWriter.getInstance(doc, stream);
            pdfWriter.setBoxSize("trim", lFlatSet.getFlats()[0].getTrimBox());
            doc.open();
            
            pdfWriter.setPageEmpty(true);
            doc.addCreator("Esko Automation Engine " + BG_TBuildInfo.GetMajorVersion() + BG_TBuildInfo.GetReleaseStage() + " Build: " + BG_TBuildInfo.GetBuildNumber());
            
            pdfWriter.getDirectContentUnder();
            LFlat[] flats = lFlatSet.getFlats();
            for (int j = 0; j < flats.length; j++)
            {
                // adapt the visible rectangle to the current flatsettings
                LFlat currentFlat = flats[j];
                // For j = 0 the page already opened has the first flat's media box; for later
                // flats the size is set before newPage so the new page takes it.
                doc.setPageSize(currentFlat.getMediaBox());
                pdfWriter.setBoxSize("trim", currentFlat.getTrimBox());
                // append a newpage, if this is not the first page
                if (j > 0)
                {
                    doc.newPage();
                }
                char hxVersion = new PDFOut().addImposition(currentContext, pdfWriter, indirectTable, fileRead, currentFlat, 0);
                if (hxVersion > highestPDFVersion)
                {
                    highestPDFVersion = hxVersion;
                }
            }
            
            logger.debug("Setting version");
            // Set after all flats are drawn, because the highest version is known only then.
            pdfWriter.setPdfVersion(highestPDFVersion);
            // Integer division gives whole seconds, e.g. 2500 ms prints 2.
            System.out.println("Streaming the pdf took: "+String.valueOf((System.currentTimeMillis() - startmillis)/1000l)+" seconds.");
        }
        catch (Exception e)
        {
    		// On failure the document and every reader are closed, the readers even if close
    		// throws, and the original exception is rethrown.
    		try
    		{
    			doc.close();
    		}
    		finally
    		{
            for (Enumeration e1 = fileRead.elements() ; e1.hasMoreElements() ;) 
            {
				((PdfReader)e1.nextElement()).close();
			}
    		}
            throw e;
        }
        // The success path repeats the same cleanup.
        try
        {
        	doc.close();
        }
        finally
        {
        for (Enumeration e1 = fileRead.elements() ; e1.hasMoreElements() ;) 
        {
			((PdfReader)e1.nextElement()).close();
		}
        }
	}

}
