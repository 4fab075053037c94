/*
 * Reads a JDF job ticket from a file URL, turns each node that carries an imposition into a folio
 * through ImportJDFImposition.importImposition, and returns the ids of the folios it creates. The
 * many importImposition overloads only fill in defaults (a null context, trim fallbacks on fresh
 * ticket parameters, false flags), and all of them end in the seven-argument variant. That variant
 * does the parsing, the node lookup, the colour lookup and the import of each node. Any failure
 * inside it, including its own validation errors, is rethrown through
 * FastTrackException.rollbackAndCreateException with the session context that the container
 * supplies through setSessionContext.
 */
package com.dorviza.print.fasttrack.server.session.io;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.interfaces.BGTypesNativeProxy;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.ticketparameters.JDF2FastTrackTicketParameters;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.cip4.jdflib.core.JDFDoc;
import org.cip4.jdflib.core.JDFParser;
import org.cip4.jdflib.core.JDFResourceLink.EnumUsage;
import org.cip4.jdflib.core.VElement;
import org.cip4.jdflib.core.VString;
import org.cip4.jdflib.datatypes.JDFAttributeMap;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.node.JDFNode.EnumActivation;
import org.cip4.jdflib.node.JDFNode.EnumProcessUsage;
import org.cip4.jdflib.pool.JDFResourceLinkPool;
import org.cip4.jdflib.resource.JDFPageList;
import org.cip4.jdflib.resource.process.JDFAssembly;
import org.cip4.jdflib.resource.process.JDFColorPool;
import org.cip4.jdflib.resource.process.JDFColorantControl;
import org.cip4.jdflib.resource.process.JDFRunList;
import org.cip4.jdflib.resource.process.prepress.JDFScreeningParams;
import org.jboss.logging.Logger;

public class ImportJDFImpositionServiceBean implements SessionBean {
	protected Logger logger = Logger.getLogger(ImportJDFImpositionService.class.getName());
	protected SessionContext iSessionContext = null;

	/**
	 * Uses a null FastTrackContext and imports page assignments (flag true).
	 */
	public Collection importImposition(String fastTrackJobID, BG_TURL jdfFileURL, BG_TURL hiResFolder, double vTrimFallback, double hTrimFallback) throws FastTrackException {
		return importImposition(fastTrackJobID, null, jdfFileURL, hiResFolder, vTrimFallback, hTrimFallback, true);
	}

	public Collection importImposition(String fastTrackJobID, FastTrackContext context, BG_TURL jdfFileURL, BG_TURL hiResFolder, double vTrimFallback, double hTrimFallback) throws FastTrackException {
		return importImposition(fastTrackJobID, context, jdfFileURL, hiResFolder, vTrimFallback, hTrimFallback, true);
	}

	public Collection importImposition(String fastTrackJobID, BG_TURL jdfFileURL, BG_TURL hiResFolder, double vTrimFallback, double hTrimFallback, boolean importPageAssignments) throws FastTrackException {
        return importImposition(fastTrackJobID, null, jdfFileURL, hiResFolder, vTrimFallback, hTrimFallback, importPageAssignments);
	}

	/**
	 * Builds fresh ticket parameters over an empty Hashtable and stores the trim fallbacks and the
	 * page-assignment flag on them. The five-argument variant it calls passes false for both
	 * direct flags, so on this path the page-assignment choice reaches the importer only through
	 * the ticket parameters.
	 */
	public Collection importImposition(String fastTrackJobID, FastTrackContext context, BG_TURL jdfFileURL, BG_TURL hiResFolder, double vTrimFallback, double hTrimFallback, boolean importPageAssignments) throws FastTrackException {
		JDF2FastTrackTicketParameters tp = new JDF2FastTrackTicketParameters(new Hashtable(), context);
		tp.setDefaultHTrim(hTrimFallback);
		tp.setDefaultVTrim(vTrimFallback);
		tp.setImportPageAssignments(importPageAssignments);
		return importImposition(fastTrackJobID, context, jdfFileURL, hiResFolder, tp);
	}

	/**
	 * Unlike the overload above, this one does not write the page-assignment flag into the ticket
	 * parameters. It passes the flag straight through, together with the digital-print run-list
	 * flag.
	 */
	public Collection importImposition(String fastTrackJobID, FastTrackContext context, BG_TURL jdfFileURL, BG_TURL hiResFolder, double vTrimFallback, double hTrimFallback, boolean importPageAssigments, boolean importDigitalPrintRunListArgument) throws FastTrackException {
		JDF2FastTrackTicketParameters tp = new JDF2FastTrackTicketParameters(new Hashtable(), context);
		tp.setDefaultHTrim(hTrimFallback);
		tp.setDefaultVTrim(vTrimFallback);
		return importImposition(fastTrackJobID, context, jdfFileURL, hiResFolder, tp, importPageAssigments, importDigitalPrintRunListArgument);
	}

	/**
	 * Both direct flags are false here, so a file without Imposition, Combined or ProcessGroup
	 * nodes always ends in an exception on this path.
	 */
	public Collection importImposition(String fastTrackJobID, FastTrackContext context, BG_TURL jdfFileURL, BG_TURL hiResFolder, JDF2FastTrackTicketParameters tp) throws FastTrackException {
		return importImposition(fastTrackJobID, context, jdfFileURL, hiResFolder, tp, false, false);
	}

	public Collection importImposition(String fastTrackJobID, FastTrackContext context, BG_TURL jdfFileURL, BG_TURL hiResFolder, JDF2FastTrackTicketParameters tp, boolean importPageAssigments, boolean importDigitalPrintRunListArgument) throws FastTrackException {
		try {
			Vector folios = new Vector();
			JDFPageList pagelist = null;
			JDFAssembly assembly = null;
			JDFParser parser = new JDFParser();
			JDFDoc doc;
			// url2local turns the BG_TURL into a local path before parsing. A null document means
			// the parser could not read the file.
			if ((doc = parser.parseFile(BGTypesNativeProxy.url2local(jdfFileURL))) == null) {
				this.logger.warn("Error parsing file: " + jdfFileURL);
				throw new FastTrackException(fastTrackJobID, "Invalid JDF file '" + jdfFileURL + "': parser errors. ");
			}
			JDFNode root = doc.getJDFRoot();
			if (root == null) {
				this.logger.warn("No JDF root found in file: " + jdfFileURL);
				throw new FastTrackException(fastTrackJobID, "Invalid JDF file '" + jdfFileURL + "': JDF root does not exist.");
			}
			// Looks for Imposition nodes first, then Combined, then ProcessGroup, and the first
			// kind that yields any node wins. Processing goes on with an empty list only when none
			// of the three exists and the digital-print run-list flag is set.
			Vector imposedJDFNodes = root.getvJDFNode("Imposition", EnumActivation.Unknown, false);
			this.logger.debug("Job contains " + imposedJDFNodes.size() + " node(s) of type Imposition ");
			if (imposedJDFNodes.size() == 0) {
				imposedJDFNodes = root.getvJDFNode("Combined", EnumActivation.Unknown, false);
				if (imposedJDFNodes.size() == 0) {
					imposedJDFNodes = root.getvJDFNode("ProcessGroup", EnumActivation.Unknown, false);
					if ((imposedJDFNodes.size() == 0) && (!importDigitalPrintRunListArgument)) {
						this.logger.warn("No Combined or Imposition process found in file '" + jdfFileURL + "'.");
						throw new FastTrackException(fastTrackJobID, "No Imposition process found in file '" + jdfFileURL + "'.");
					}
				}
			}
			JDFColorantControl colorantControl = null;
			JDFScreeningParams screeningParams = null;
			JDFColorPool defaultColorPool = null;
			// Colour data is looked up only when the ticket parameters ask for colour mappings.
			// Otherwise all three values stay null and reach each folio import as null.
			if (tp.getApplyColorMappings()) {
				Vector separationNodes = root.getvJDFNode("Separation", EnumActivation.Unknown, false);
				if (separationNodes.size() == 0) {
					separationNodes = root.getvJDFNode("Combined", EnumActivation.Unknown, false);
					if (separationNodes.size() == 0) {
						separationNodes = root.getvJDFNode("ProcessGroup", EnumActivation.Unknown, false);
					}
				}
				if (separationNodes.size() > 0) {
					// Only the first matching node is used, even when several Separation, Combined
					// or ProcessGroup nodes exist.
					JDFNode separationNode = (JDFNode) separationNodes.iterator().next();
					colorantControl = (JDFColorantControl) separationNode.getMatchingResource("ColorantControl", null, new JDFAttributeMap(), 0);
					screeningParams = (JDFScreeningParams) separationNode.getMatchingResource("ScreeningParams", null, new JDFAttributeMap(), 0);
					if (colorantControl != null) {
						defaultColorPool = colorantControl.getColorPool();
					}
				} else {
					this.logger.debug("No separation info found in JDF file: " + jdfFileURL);
				}
			}
			this.logger.debug("importJDFImposition(" + jdfFileURL + ")");
			// Digital-print case: with no imposition nodes, the root's input RunList is imported
			// as a single folio, with no Assembly or PageList and the root itself as the node. If
			// the root has no input RunList, an empty collection is returned without error.
			if ((imposedJDFNodes.size() == 0) && (importDigitalPrintRunListArgument)) {
				JDFRunList runList = (JDFRunList) root.getResource("RunList", EnumUsage.Input, 0);
				if (runList != null) {
					folios.add(ImportJDFImposition.importImposition(fastTrackJobID, context, null, null, runList, colorantControl, screeningParams, defaultColorPool, root, jdfFileURL, hiResFolder, tp, importPageAssigments, importDigitalPrintRunListArgument).getId());
				}
			} else {
				// Every Product node is scanned, and a later product's Assembly or PageList link
				// replaces an earlier one, so with several products all folios receive the last
				// ones found. An exception here only logs a warning and keeps whatever was found
				// so far, or null.
				Vector products = root.getvJDFNode("Product", EnumActivation.Unknown, false);
				try {
					for (Iterator iter = products.iterator(); iter.hasNext();) {
						JDFNode pr = (JDFNode) iter.next();
						JDFResourceLinkPool rlp = pr.getResourceLinkPool();
						VElement inRL = rlp.getInOutLinks(null, false, "Assembly", null);
						if ((inRL != null) && (inRL.size() > 0)) {
							assembly = (JDFAssembly) inRL.elementAt(0);
						}
						inRL = rlp.getInOutLinks(null, false, "PageList", null);
						if ((inRL != null) && (inRL.size() > 0)) {
							pagelist = (JDFPageList) inRL.elementAt(0);
						}
					}
				} catch (Exception e) {
					this.logger.warn("Failed to find page to section mapping in JDF file: " + jdfFileURL);
				}
				for (Iterator it = imposedJDFNodes.iterator(); it.hasNext();) {
					JDFNode n = (JDFNode) it.next();
					// Combined and ProcessGroup candidates are imported only if their type list
					// includes Imposition. A node whose type list is null is not skipped.
					VString allTypes = n.getAllTypes();
					if ((allTypes != null) && (!allTypes.contains("Imposition")))
						continue;
					// Prefers the RunList whose process usage is Document and falls back to the
					// node's first input RunList. A node with neither produces no folio.
					JDFRunList runList = (JDFRunList) n.getMatchingResource("RunList", EnumProcessUsage.Document, new JDFAttributeMap(), 0);
					if (runList == null) {
						runList = (JDFRunList) n.getResource("RunList", EnumUsage.Input, 0);
					}
					if (runList != null) {
						folios.add(ImportJDFImposition.importImposition(fastTrackJobID, context, assembly, pagelist, runList, colorantControl, screeningParams, defaultColorPool, n, jdfFileURL, hiResFolder, tp, importPageAssigments, importDigitalPrintRunListArgument).getId());
					}
				}
				// Reached when every candidate node was skipped or had no RunList.
				if (folios.isEmpty()) {
					throw new FastTrackException(fastTrackJobID, "No Imposition process found in file '" + jdfFileURL + "'.");
				}
			}
			return folios;
		} catch (Exception e) {
			// Catches everything, including the FastTrackExceptions thrown above, so every failure
			// goes through rollbackAndCreateException with the session context.
			throw FastTrackException.rollbackAndCreateException(fastTrackJobID, "Import imposition from '" + jdfFileURL + "' failed.", e, getSessionContext());
		}
	}

	public void ejbCreate() throws CreateException {
	}

	public void ejbPostCreate() throws CreateException {
	}

	public void ejbRemove() {
	}

	public void ejbPassivate() {
	}

	public void ejbActivate() {
	}

	/**
	 * The EJB container calls this. The stored context is what getSessionContext hands to the
	 * rollback in importImposition.
	 */
	public void setSessionContext(SessionContext aContext) {
		this.iSessionContext = aContext;
	}

	protected SessionContext getSessionContext() {
		return this.iSessionContext;
	}
}
