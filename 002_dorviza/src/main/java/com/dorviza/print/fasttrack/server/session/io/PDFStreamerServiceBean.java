package com.dorviza.print.fasttrack.server.session.io;

import com.barco.bg.core.server.bgtypes.BG_TBuildInfo;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.FastTrack2PDFTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;
import com.dorviza.print.fasttrack.server.lib.PlateSetSet;
import com.dorviza.print.fasttrack.server.lib.layout.LFlat;
import com.dorviza.print.fasttrack.server.lib.layout.LFlatSet;
import com.lowagie.text.Document;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.servlet.ServletOutputStream;

/**
 * Session bean that streams flats as a PDF document.
 */
public class PDFStreamerServiceBean implements SessionBean {


	/**
	 * Logs under the service interface's name, not the bean class.
	 */
	protected org.jboss.logging.Logger logger = org.jboss.logging.Logger.getLogger(PDFStreamerService.class.getName());

	protected SessionContext iSessionContext = null;



	/**
	 * Streams the flats of the selected elements as a PDF.
	 * @param contextId 
	 * 		   id of the server context
	 * @param elementSelection 
	 * 		   the selected elements, converted to plates
	 * @param outStream
	 * 		   outputstream to wich the pdf has to be written
	 *
	 */
	public void streamFlat(String contextId, ElementSelection elementSelection, ServletOutputStream outStream) throws Exception {
		//first create the serverContext necessary for the other methods
		ServerContext sc = new ServerContext(contextId);
		//convert entities to managed set
		Vector managedEntities = EntityConvertorLib.loadEntitiesLocal(sc, elementSelection.getElementType(), elementSelection.getElementIds());
		//convert the entities to the required type
		Vector convertedEntities = EntityConvertorLib.convertLocal(sc, managedEntities, elementSelection.getElementType(), "Plate", new Hashtable());
		//Get the local entities, these are the ones we will need.
		Vector entities = EntityConvertorLib.getEntityIdsLocal(sc, convertedEntities);
		PlateSetSet plateSetSet = new PlateSetSet();
		
		//Add the plates, the sides and seps will get added to if needed.
		plateSetSet.addPlates(sc, entities);

		// No ticket settings are passed, only an empty table.
		FastTrack2PDFTicketParameters tp = new FastTrack2PDFTicketParameters(new Hashtable());
		//call the flatset creation method
		logger.info("ceating flatset for plateset " + plateSetSet.toString());
		// Only the first flat set is streamed. An empty result throws on firstElement.
		Vector flatSetVect = LFlatSet.createFlatSets(sc, plateSetSet, null, tp);
		LFlatSet flatSet = (LFlatSet) flatSetVect.firstElement();

		//write the pdf
		this.streamLFlats(sc, flatSet, outStream);
		return;
	}

	/**
	 * Writes the flats of the flat set as PDF pages to the output stream.
	 */
	private void streamLFlats(ServerContext sc, LFlatSet flatSet, ServletOutputStream out) throws Exception {

		long tim = System.currentTimeMillis();
		//Instantiate the needed hashes
		Hashtable pdfDocumentCacheHash = new Hashtable();
		Hashtable pdfReaderHash = new Hashtable();

		//Create the document
		char pdfVersion = PdfWriter.VERSION_1_2;
	  	// getFlats() must not be empty. The first flat sets the size of the document's first page.
	  	LFlat cfl = flatSet.getFlats()[0];
		Rectangle r = cfl.getMediaBox();
		Document newPDFDocument =  new Document(r);



		try {
			// 1. create Writer
			PdfWriter speedPDFWriter = PdfWriter.getInstance(newPDFDocument, out);

			// 2. open document before adding form fields and scripts
			newPDFDocument.open();

			speedPDFWriter.setPageEmpty(true);
			
			newPDFDocument.addCreator("Esko Automation Engine " + BG_TBuildInfo.GetMajorVersion() + BG_TBuildInfo.GetReleaseStage() + " Build: " + BG_TBuildInfo.GetBuildNumber());

			speedPDFWriter.getDirectContentUnder();
			LFlat[] flats = flatSet.getFlats();

			//loop over the flats, they can have a different media / trim box size.
			for (int i = 0; i < flats.length; ++i) {
				cfl = (LFlat) flats[i];
				Rectangle newMediaBox = cfl.getMediaBox();
				Rectangle newTrimBox = cfl.getTrimBox();

				// The first page starts when the document opens, and each later flat gets a new
				// page.
				if (i > 0) newPDFDocument.newPage();
				newPDFDocument.setPageSize(newMediaBox);
				speedPDFWriter.setBoxSize("trim", newTrimBox);
				cfl = (LFlat) flats[i];
	
				//get the pdf docment from the document cache
				PDFOut pdfOut = new PDFOut();
				// The version constants are single chars that order like the minor version. The
				// result is therefore the highest version any flat needs, and never below 1.2.
				char flatPdfVersion = pdfOut.addImposition(sc, speedPDFWriter, pdfDocumentCacheHash, pdfReaderHash, cfl, 0);
				if (flatPdfVersion > pdfVersion) pdfVersion = flatPdfVersion;
			}

			//Set the pdfversion
			logger.debug("Setting version");
			// Set after the loop so it covers every flat, and before the document is closed in
			// finally.
			speedPDFWriter.setPdfVersion(pdfVersion);
			// Integer division: 1999 ms prints as 1 second.
			System.out.println("Streaming the pdf took: " + (System.currentTimeMillis() - tim) / 1000 + " seconds.");
		} finally {
			// 6. close document
			newPDFDocument.close();

			//Close all the pdfreaders
			Enumeration e = pdfReaderHash.elements();
			// Readers are closed only after the document is closed, since pages imported from them
			// can still be read while it closes. They are also closed when writing fails.
			while (e.hasMoreElements()) {
				PdfReader pdfReader = (PdfReader) e.nextElement();
				pdfReader.close();

			}
		}

		return;
	}




	public void ejbCreate() throws CreateException {
	}

	public void ejbPostCreate() throws CreateException {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.ejb.SessionBean#ejbRemove()
	 */
	public void ejbRemove() {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.ejb.SessionBean#ejbPassivate()
	 */
	public void ejbPassivate() {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.ejb.SessionBean#ejbActivate()
	 */
	public void ejbActivate() {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.ejb.SessionBean#setSessionContext( SessionContext)
	 */
	public void setSessionContext(SessionContext context) {
		iSessionContext = context;
	}

	protected SessionContext getSessionContext() {
		return iSessionContext;
	}

}
