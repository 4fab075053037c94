/*
 * Answers queries about a print job's plate structure: impositions, print groups, sheets, sheet
 * sides, flats, separations, plates, and the ripped and exposed plates under them, all scoped by
 * the job id jid. Methods that take string ids look entities up through the local homes'
 * findByPrimaryKey or job-scoped finders and return ids, Hashtables, flags or file references. The
 * *Local methods take entity objects and return entities, and many id-based methods resolve the id
 * and then delegate to their Local twin. Most logic is delegated to PlateLib or ServerContext,
 * with a new ServerContext built from the jid on each call. Each query method catches any
 * Exception and throws what FastTrackException.rollbackAndCreateException returns, passing the
 * session context stored by setSessionContext. getPlateStatusLocal also writes, because it can
 * push a cached status through the plate manager.
 */
package com.dorviza.print.fasttrack.server.session.retriever;

import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.ExposedPlate;
import com.dorviza.print.fasttrack.server.entity.ExposedPlateUtil;
import com.dorviza.print.fasttrack.server.entity.Flat;
import com.dorviza.print.fasttrack.server.entity.FlatUtil;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateUtil;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.PrintGroupUtil;
import com.dorviza.print.fasttrack.server.entity.RippedPlate;
import com.dorviza.print.fasttrack.server.entity.RippedPlateUtil;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.SectionUtil;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SeparationUtil;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSideUtil;
import com.dorviza.print.fasttrack.server.entity.SheetUtil;
import com.dorviza.print.fasttrack.server.entity.Signature;
import com.dorviza.print.fasttrack.server.entity.SignatureUtil;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackException;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.SingleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.PlateLib;

import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class PlateStatusRetrieverServiceBean implements SessionBean
{
	protected Logger logger = Logger.getLogger(PlateStatusRetrieverService.class.getName());
    /**
     * Holds the context the container supplies through setSessionContext; it stays null until
     * then. Every catch block reads it through getSessionContext and passes it on to
     * rollbackAndCreateException.
     */
    protected SessionContext iSessionContext = null;

	/**
	 * Loads the imposition by primary key and copies the id of each of its print groups into a new
	 * Vector, so remote callers get plain string ids rather than local entity references. An
	 * unknown impositionId makes the finder throw, and that failure is handled by the catch below
	 * like any other.
	 */
	public Collection getPrintGroups(String jid, String impositionId) throws FastTrackException
	{
		try
		{
			Imposition imposition = ImpositionUtil.getLocalHome().findByPrimaryKey (impositionId);
            Vector result = new Vector ();
            // The relation getter returns a raw Collection, which is why this unchecked cast is
            // needed. An element of another type would raise ClassCastException inside the loop
            // and be wrapped by the same catch.
            for(PrintGroup pg:(Collection<PrintGroup>)imposition.getThePrintGroup()) {
                result.addElement(pg.getId());
            }
            return result;
		} catch (Exception e) {
			// Any failure, whether from the naming lookup, a missing key or a runtime error in the
			// loop, goes with the job id and the session context to rollbackAndCreateException,
			// and the exception it returns is thrown. A partially filled Vector is never returned.
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve print groups.", e, getSessionContext());
		}
	}

	/**
	 * Resolves the print group and lets PlateLib build the Hashtable in a ServerContext for this
	 * job. The ordered flag is passed through unchanged; its effect is decided in PlateLib.
	 */
	public Hashtable getPrintGroupInfo(String jid, String printGroupId, boolean ordered) throws FastTrackException
	{
		try
		{
			return PlateLib.getPrintGroupInfo(new ServerContext (jid), PrintGroupUtil.getLocalHome().findByPrimaryKey (printGroupId), ordered);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve print group info.", e, getSessionContext());
		}
	}

	public String getImpositionOfPrintGroup(String jid, String printGroupId) throws FastTrackException
	{
		try
		{
			PrintGroup printGroup = PrintGroupUtil.getLocalHome().findByPrimaryKey (printGroupId);
            // A print group with no imposition yields null instead of an error. The relation
            // getter is called twice, once for the null test and once to read the id.
            return (printGroup.getTheImposition() == null ? null : printGroup.getTheImposition().getId ());
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve an imposition.", e, getSessionContext());
		}
	}

	/**
	 * Uses the same id-copy pattern as getPrintGroups, over the sheets of one print group. A print
	 * group without sheets gives an empty Vector, not null.
	 */
	public Collection getSheets(String jid, String printGroupId) throws FastTrackException
	{
		try
		{
			PrintGroup printGroup = PrintGroupUtil.getLocalHome().findByPrimaryKey (printGroupId);
            Vector result = new Vector ();
            for(Sheet sheet:(Collection<Sheet>)printGroup.getTheSheet()) {
                result.addElement(sheet.getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve sheets.", e, getSessionContext());
		}
	}

	public Collection getSheets(String jid, String jdfSignatureName, String jdfSheetName) throws FastTrackException
	{
		try
		{
            // The method takes the signature name before the sheet name, but the finder wants the
            // sheet name first, as its own name says. Keep this argument order when changing
            // either signature. The finder also receives jid, so sheets from other jobs with the
            // same names are not returned.
            Collection<Sheet> sheets = SheetUtil.getLocalHome().findByJidJdfSheetNameJdfSignatureName(jid, jdfSheetName, jdfSignatureName);
            // The Vector is sized from the finder result, so copying the ids never grows it.
            Vector result = new Vector (sheets.size ());
            for(Sheet sheet:sheets) {
                result.addElement(sheet.getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve sheets.", e, getSessionContext());
		}
	}

	/**
	 * Resolves the signature by primary key and returns the Hashtable that
	 * PlateLib.getSignatureInfo builds for it in this job's ServerContext.
	 */
	public Hashtable getSignatureInfo(String jid, String signatureId) throws FastTrackException
	{
		try
		{
			return PlateLib.getSignatureInfo (new ServerContext (jid), SignatureUtil.getLocalHome().findByPrimaryKey (signatureId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve signature info.", e, getSessionContext());
		}
	}

	/**
	 * Copies the id of each signature of the print group into a new Vector. An empty relation
	 * gives an empty Vector.
	 */
	public Collection getSignatures(String jid, String printGroupId) throws FastTrackException
	{
		try
		{
			PrintGroup printGroup = PrintGroupUtil.getLocalHome().findByPrimaryKey (printGroupId);
            Vector result = new Vector ();
            for(Signature sig : (Collection<Signature>)printGroup.getTheSignature()) {
                result.addElement(sig.getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve signatures.", e, getSessionContext());
		}
	}

	/**
	 * Resolves the section and returns PlateLib's info Hashtable for it. A missing section id ends
	 * in the catch through the finder's exception.
	 */
	public Hashtable getSectionInfo(String jid, String sectionId) throws FastTrackException
	{
		try
		{
			return PlateLib.getSectionInfo (new ServerContext (jid), SectionUtil.getLocalHome().findByPrimaryKey (sectionId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve section info.", e, getSessionContext());
		}
	}

	/**
	 * Copies the ids of the print group's sections. The order is whatever the relation collection
	 * iterates in.
	 */
	public Collection getSections(String jid, String printGroupId) throws FastTrackException
	{
		try
		{
			PrintGroup printGroup = PrintGroupUtil.getLocalHome().findByPrimaryKey (printGroupId);
            Vector result = new Vector ();
            for(Section s : (Collection<Section>)printGroup.getTheSection()) {
                result.addElement(s.getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve sections.", e, getSessionContext());
		}
	}

	public String getPrintGroupOfSheet(String jid, String sheetId) throws FastTrackException
	{
		try
		{
			// Walks from sheet to print group in one chain. If the sheet has no print group, the
			// chained getId throws NullPointerException, which the catch turns into the "Unable to
			// retrieve print group." exception rather than a null result.
			return SheetUtil.getLocalHome().findByPrimaryKey(sheetId).getThePrintGroup().getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve print group.", e, getSessionContext());
		}
	}

	/**
	 * Resolves the sheet and forwards it with the ordered flag to PlateLib.getSheetInfo.
	 */
	public Hashtable getSheetInfo(String jid, String sheetId, boolean ordered) throws FastTrackException
	{
		try
		{
			return PlateLib.getSheetInfo(new ServerContext (jid), SheetUtil.getLocalHome().findByPrimaryKey(sheetId), ordered);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve sheet info.", e, getSessionContext());
		}
	}

	/**
	 * Copies the ids of the sheet's sides into a new Vector. This is the inverse of
	 * getSheetOfSheetSide below.
	 */
	public Collection getSheetSides(String jid, String sheetId) throws FastTrackException
	{
		try
		{
			Sheet sheet = SheetUtil.getLocalHome().findByPrimaryKey(sheetId);
            Vector result = new Vector ();
            for(SheetSide side : (Collection<SheetSide>)sheet.getTheSheetSide()) {
                result.addElement(side.getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve sheet sides.", e, getSessionContext());
		}
	}

	public String getSheetOfSheetSide(String jid, String sheetSideId) throws FastTrackException
	{
		try
		{
			// Goes from sheet side up to its sheet in one chain. A side without a sheet fails with
			// NullPointerException inside the try rather than returning null.
			return SheetSideUtil.getLocalHome().findByPrimaryKey(sheetSideId).getTheSheet().getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve a sheet.", e, getSessionContext());
		}
	}

	/**
	 * Both flags go unchanged to PlateLib.getSheetSideInfo. This method only resolves the id and
	 * handles failure.
	 */
	public Hashtable getSheetSideInfo(String jid, String sheetSideId, boolean withSections, boolean ordered) throws FastTrackException
	{
		try
		{
			return PlateLib.getSheetSideInfo(new ServerContext (jid), SheetSideUtil.getLocalHome().findByPrimaryKey(sheetSideId), withSections, ordered);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve sheet side info.", e, getSessionContext());
		}
	}

	/**
	 * Copies the ids of the flats on one sheet side. This is the inverse of getSheetSideOfFlat.
	 */
	public Collection getFlatsOfSheetSide(String jid, String sheetSideId) throws FastTrackException
	{
		try
		{
            SheetSide sideSheet = SheetSideUtil.getLocalHome().findByPrimaryKey(sheetSideId);
            Vector result = new Vector ();
            for(Flat f : (Collection<Flat>)sideSheet.getTheFlat()) {
                result.addElement(f.getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve flats.", e, getSessionContext());
		}
	}

	public String getSheetSideOfFlat(String jid, String flatId) throws FastTrackException
	{
		try
		{
			// Goes from flat to its sheet side in one chain. As with the other chained lookups, a
			// missing parent throws inside the try instead of giving null.
			return FlatUtil.getLocalHome().findByPrimaryKey(flatId).getTheSheetSide().getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve a sheet side.", e, getSessionContext());
		}
	}

	public String getFlat(String jid, String sheetSideId, String layerId) throws FastTrackException
	{
		try
		{
            // This is a job-scoped finder search rather than a key lookup, so finding nothing is a
            // normal outcome and not an error.
            Collection<Flat> flatse = FlatUtil.getLocalHome().findByJidSheetSideIdLayerId(jid, sheetSideId, layerId);
			// With no match, the method returns null. With several matches, only the first one the
			// finder's iterator yields is returned, so which flat wins depends on the finder's
			// ordering.
			if(flatse.isEmpty()){
				return null;
			} else {
				return flatse.iterator().next().getId();
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve a flat.", e, getSessionContext());
		}
	}

	public String getFlat(String jid, String sheetId, int jdfSheetSide, String layerId) throws FastTrackException
	{
		try
		{
            // This does the same as the previous getFlat, but addresses the side by sheet id plus
            // the int jdfSheetSide, which is passed straight to the finder.
            Collection<Flat> flatse = FlatUtil.getLocalHome().findByJidSheetIdSheetSideLayerId(jid, sheetId, jdfSheetSide, layerId);
			// No match gives null, and among several matches the first one iterated is returned,
			// exactly as in the sheet-side overload.
			if(flatse.isEmpty()){
				return null;
			} else {
				return flatse.iterator().next().getId();
			}
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve a flat.", e, getSessionContext());
		}
	}

	public Hashtable getFlatThumbnails(String jid, String sheetSideId) throws FastTrackException
	{
		try
		{
			// Resolves the sheet side and returns the thumbnail Hashtable PlateLib builds for its
			// flats. The map's keys and values are defined there.
			return PlateLib.getFlatThumbnails(new ServerContext (jid), SheetSideUtil.getLocalHome().findByPrimaryKey(sheetSideId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve flat thumbnails.", e, getSessionContext());
		}
	}

	public Hashtable getFlatInfo(String jid, String flatId, boolean withSeparations, boolean withPlates, boolean ordered) throws FastTrackException
	{
		try
		{
			// The three flags go unchanged to PlateLib.getFlatInfo and choose how much related
			// data it adds. This method only resolves the flat.
			return PlateLib.getFlatInfo(new ServerContext (jid), FlatUtil.getLocalHome().findByPrimaryKey(flatId), withSeparations, withPlates, ordered);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve flat info.", e, getSessionContext());
		}
	}

	public String getJdfPartVersion(String jid, String flatId) throws FastTrackException
	{
		try
		{
			// Reads the stored JDF part version straight off the flat entity, with no
			// ServerContext involved.
			return FlatUtil.getLocalHome().findByPrimaryKey(flatId).getJdfPartVersion();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve jdf part version.", e, getSessionContext());
		}
	}
	public String getJdfSeparationName(String jid, String plateId) throws FastTrackException
	{
		try
		{
			// The separation name is read from a Plate entity, so plateId must be a plate key and
			// not a separation key.
			return PlateUtil.getLocalHome().findByPrimaryKey(plateId).getJdfSeparationName();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve jdf separation name.", e, getSessionContext());
		}
	}

	public String getJdfSheetName(String jid, String sheetId) throws FastTrackException
	{
		try
		{
			// Takes a sheet id and returns that sheet's stored JDF sheet name. It is the reverse
			// direction of the name-based getSheets.
			return SheetUtil.getLocalHome().findByPrimaryKey(sheetId).getJdfSheetName();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve jdf sheet name.", e, getSessionContext());
		}
	}

	public String getJdfSignatureName(String jid, String sheetId) throws FastTrackException
	{
		try
		{
			// Takes a sheet id, not a signature id, and returns the signature name stored on the
			// sheet.
			return SheetUtil.getLocalHome().findByPrimaryKey(sheetId).getJdfSignatureName();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve jdf signature name.", e, getSessionContext());
		}
	}

	/**
	 * Copies the ids of the plates on one flat. A flat without plates gives an empty Vector.
	 */
	public Collection getPlates(String jid, String flatId) throws FastTrackException
	{
		try
		{
            Flat flat = FlatUtil.getLocalHome().findByPrimaryKey(flatId);
            Vector result = new Vector ();
            for(Plate p : (Collection<Plate>)flat.getThePlate()) {
                result.addElement(p.getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plates.", e, getSessionContext());
		}
	}

	/**
	 * Copies the ids of the separations attached to the sheet side.
	 */
	public Collection getSeparationsOfSheetSide(String jid, String sheetSideId) throws FastTrackException
	{
		try
		{
			SheetSide sheetSide = SheetSideUtil.getLocalHome().findByPrimaryKey(sheetSideId);
            Vector result = new Vector ();
            for(Separation sep : (Collection<Separation>)sheetSide.getTheSeparation()) {
                result.addElement(sep.getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve separations.", e, getSessionContext());
		}
	}

	/**
	 * Copies the ids of the plates attached directly to the sheet side through its plate relation.
	 */
	public Collection getPlatesOfSheetSide(String jid, String sheetSideId) throws FastTrackException
	{
		try
		{
			SheetSide sheetSide = SheetSideUtil.getLocalHome().findByPrimaryKey(sheetSideId);
            Vector result = new Vector ();
            for(Plate plate : (Collection<Plate>)sheetSide.getThePlate()) {
                result.addElement(plate.getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve separations.", e, getSessionContext());
		}
	}

	/**
	 * Lists every separation of the job through the jid finder, regardless of sheet side or
	 * imposition.
	 */
	public Collection getSeparations(String jid) throws FastTrackException
	{
		try
		{
            Vector result = new Vector ();
            for(Separation sep : (Collection<Separation>)SeparationUtil.getLocalHome().findByJid(jid)) {
                result.addElement(sep.getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve separations.", e, getSessionContext());
		}
	}

	/**
	 * Lists every plate of the job with no filter. The overloads below hand filtering to PlateLib.
	 */
	public Collection getPlates(String jid) throws FastTrackException
	{
		try
		{
            Vector result = new Vector ();
            for(Plate plate : (Collection<Plate>)PlateUtil.getLocalHome().findByJid(jid)) {
                result.addElement(plate.getId());
            }
            return result;
        } catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plates.", e, getSessionContext());
		}
	}

	public Collection getPlates(String jid, boolean mapped) throws FastTrackException
	{
		try
		{
            // Unlike the one-argument overload, this one lets PlateLib produce the id collection
            // itself. The mapped flag is forwarded unchanged.
            return PlateLib.getPlateIds(new ServerContext(jid), mapped);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plates.", e, getSessionContext());
		}
	}

	public Collection getPlates(String jid, boolean plannedPlates, boolean realizedPlates) throws FastTrackException
	{
		try
		{
            // Forwards both selection flags to a PlateLib overload that returns plate ids
            // directly.
            return PlateLib.getPlateIds(new ServerContext(jid), plannedPlates, realizedPlates);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plates.", e, getSessionContext());
		}
	}
	
	/**
	 * Copies the ids of all flats that reference this plate. This is the inverse of getPlates(jid,
	 * flatId).
	 */
	public Collection getFlatsOfPlate(String jid, String plateId) throws FastTrackException
	{
		try
		{
            Plate plate = PlateUtil.getLocalHome().findByPrimaryKey(plateId);
            Vector result = new Vector ();
            for(Flat flat : (Collection<Flat>)plate.getTheFlat()) {
                result.addElement(flat.getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve separations.", e, getSessionContext());
		}
	}

	public String getSheetSideOfSeparation(String jid, String separationId) throws FastTrackException
	{
		try
		{
			// Goes from separation up to its sheet side in one chain. A separation without a side
			// throws inside the try.
			return SeparationUtil.getLocalHome().findByPrimaryKey(separationId).getTheSheetSide().getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve separations.", e, getSessionContext());
		}
	}

	public boolean canHideSeparation(String jid, String separationId) throws FastTrackException
	{
		try
		{
			// The decision whether the separation may be hidden is made by PlateLib; this method
			// only resolves the entity.
			return PlateLib.canHideSeparation (new ServerContext (jid), SeparationUtil.getLocalHome().findByPrimaryKey(separationId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to check separation.", e, getSessionContext());
		}
	}

	public boolean isSeparationVisible(String jid, String separationId) throws FastTrackException
	{
		try
		{
			// Returns the stored visibility flag as it is, without evaluating any rule in
			// ServerContext or PlateLib.
			return SeparationUtil.getLocalHome().findByPrimaryKey(separationId).getVisible();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to check separation.", e, getSessionContext());
		}
	}

	public boolean isSeparationReady(String jid, String separationId) throws FastTrackException
	{
		try
		{
			// Resolves the id and delegates to isSeparationReadyLocal, which has its own
			// try/catch. A FastTrackException thrown by that call is itself caught here and passed
			// to rollbackAndCreateException again.
			return isSeparationReadyLocal (jid, SeparationUtil.getLocalHome().findByPrimaryKey(separationId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to check separation.", e, getSessionContext());
		}
	}

	/**
	 * Entry point for callers that already hold the Separation entity. The readiness rule lives in
	 * ServerContext.isSeparationReady, evaluated on a context built new for this job.
	 */
	public boolean isSeparationReadyLocal(String jid, Separation separation) throws FastTrackException
	{
		try
		{
			return new ServerContext (jid).isSeparationReady(separation);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to check separation.", e, getSessionContext());
		}
	}

	public boolean isSeparationComplete(String jid, String separationId) throws FastTrackException
	{
		try
		{
			// Uses the same id-to-Local pattern as isSeparationReady, so failures inside the Local
			// call pass through both catch blocks.
			return isSeparationCompleteLocal (jid, SeparationUtil.getLocalHome().findByPrimaryKey(separationId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to check separation.", e, getSessionContext());
		}
	}
	/**
	 * Evaluates completeness through ServerContext.isSeparationComplete on a new context for the
	 * job.
	 */
	public boolean isSeparationCompleteLocal(String jid, Separation separation) throws FastTrackException
	{
		try
		{
			return new ServerContext (jid).isSeparationComplete(separation);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to check separation.", e, getSessionContext());
		}
	}
	
	public boolean isSeparationDelivered(String jid, String separationId) throws FastTrackException
	{
		try
		{
			// Resolves the id and delegates to isSeparationDeliveredLocal. Note that the two
			// methods use different failure messages.
			return isSeparationDeliveredLocal (jid, SeparationUtil.getLocalHome().findByPrimaryKey(separationId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to check separation.", e, getSessionContext());
		}
	}
	
	/**
	 * Delivery state comes from ServerContext.isSeparationDelivered, evaluated on the entity
	 * passed in.
	 */
	public boolean isSeparationDeliveredLocal(String jid, Separation separation) throws FastTrackException
	{
		try
		{
			return new ServerContext (jid).isSeparationDelivered(separation);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to compute separation delivered info.", e, getSessionContext());
		}
	}

	public boolean isSeparationNormalized(String jid, String separationId) throws FastTrackException
	{
		try
		{
			// Resolves the separation and delegates to isSeparationNormalizedLocal.
			return isSeparationNormalizedLocal (jid, SeparationUtil.getLocalHome().findByPrimaryKey(separationId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to check separation.", e, getSessionContext());
		}
	}
	/**
	 * Normalization is evaluated by ServerContext.isSeparationNormalized on a new context for this
	 * job.
	 */
	public boolean isSeparationNormalizedLocal(String jid, Separation separation) throws FastTrackException
	{
		try
		{
			return new ServerContext (jid).isSeparationNormalized(separation);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to check separation.", e, getSessionContext());
		}
	}

	public Hashtable getSeparationInfo(String jid, String separationId, boolean withFlats, boolean withPlates, boolean ordered) throws FastTrackException
	{
		try
		{
			// The flags go unchanged to PlateLib.getSeparationInfo, which decides what related
			// flats and plates to include and in what order.
			return PlateLib.getSeparationInfo(new ServerContext (jid), SeparationUtil.getLocalHome().findByPrimaryKey(separationId), withFlats, withPlates, ordered);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve separation info.", e, getSessionContext());
		}
	}

	public Collection getSeparationsOfImposition(String jid, String impositionId) throws FastTrackException
	{
        try
        {
            Vector result = new Vector ();
            // A job-scoped finder does the imposition filtering here, rather than walking
            // relations from the imposition entity.
            for(Separation sep:(Collection<Separation>)SeparationUtil.getLocalHome().findByJidImpositionId(jid, impositionId)) {
                result.addElement(sep.getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve separations.", e, getSessionContext());
		}
	}

	public Collection getPlatesOfSeparation(String jid, String separationId) throws FastTrackException
	{
		try
		{
			// Copies the ids of the plates that reference this separation through its plate
			// relation.
			Separation separation = SeparationUtil.getLocalHome().findByPrimaryKey(separationId);
            Vector result = new Vector ();
            for(Plate p:(Collection<Plate>)separation.getThePlate()) {
                result.addElement(p.getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plates.", e, getSessionContext());
		}
	}

	public Collection getPlatesOfImposition(String jid, String impositionId) throws FastTrackException
	{
        try {
            Vector result = new Vector ();
            // Like getSeparationsOfImposition, this relies on a jid-plus-imposition finder and
            // copies only ids.
            for(Plate p : (Collection<Plate>)PlateUtil.getLocalHome().findByJidImpositionId(jid, impositionId)) {
                result.addElement(p.getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plates.", e, getSessionContext());
		}
	}

	public Collection getFlatsOfImposition(String jid, String impositionId)throws FastTrackException
	{
		try {
            Vector result = new Vector ();
            // Lists the ids of the job's flats that belong to the imposition, again through a
            // job-scoped finder.
            for(Flat flat : (Collection<Flat>)FlatUtil.getLocalHome().findByJidImpositionId(jid, impositionId)) {
                result.addElement(flat.getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve flats.", e, getSessionContext());
		}
	}

	// replacing separations
	public String getSeparationReplacedBy(String jid, String separationId) throws FastTrackException{
		try {
			Separation sep = SeparationUtil.getLocalHome().findByPrimaryKey(separationId);
			// Returns null when the separation has not been replaced, and otherwise the replacing
			// separation's id. getReplacedBy is read twice.
			return sep.getReplacedBy () == null ? null : sep.getReplacedBy ().getId ();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plates.", e, getSessionContext());
		}
	}

	/**
	 * Returns the Vector PlateLib.getPlateFiles produces for the plate entity. Its element type is
	 * defined there, and the same Vector is returned to the caller.
	 */
	public Vector getPlateFilesLocal(String jid, Plate plate) throws FastTrackException
	{
		try
		{
            return PlateLib.getPlateFiles(new ServerContext (jid), plate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plate file.", e, getSessionContext());
		}
	}
	public Vector getPlateFiles(String jid, String plateId) throws FastTrackException
	{
		try
		{
			// Resolves the plate key and delegates to getPlateFilesLocal, so failure handling runs
			// in both methods.
			return getPlateFilesLocal (jid, PlateUtil.getLocalHome().findByPrimaryKey(plateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plate file.", e, getSessionContext());
		}
	}

	/**
	 * Returns the single file reference PlateLib gives for one ripped plate entity.
	 */
	public BG_TURL getRippedPlateFileLocal(String jid, RippedPlate rp) throws FastTrackException
	{
		try
		{
			return PlateLib.getRippedPlateFile (new ServerContext (jid), rp);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve ripped plate file.", e, getSessionContext());
		}
	}	
	public BG_TURL getRippedPlateFile(String jid, String rippedPlateId) throws FastTrackException
	{
		try
		{
			// Resolves the ripped plate by key and delegates to getRippedPlateFileLocal.
			return getRippedPlateFileLocal (jid, RippedPlateUtil.getLocalHome().findByPrimaryKey(rippedPlateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plate file.", e, getSessionContext());
		}
	}
	/**
	 * This overload takes a whole collection of ripped plates and returns PlateLib's collection
	 * result. Whether the elements must be entities or ids is decided by PlateLib, because the
	 * collection is passed through untouched.
	 */
	public Collection getRippedPlateFile(String jid, Collection rippedplates) throws FastTrackException
	{
		try
		{
			return PlateLib.getRippedPlateFile (new ServerContext (jid), rippedplates);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plate file.", e, getSessionContext());
		}
	}
	
	public int getRippedPlatePageIndex(String jid, String rippedPlateId) throws FastTrackException
	{
		try
		{
			// Reads the stored page index straight from the ripped plate entity.
			return RippedPlateUtil.getLocalHome().findByPrimaryKey(rippedPlateId).getPageIndex();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plate file.", e, getSessionContext());
		}
	}
	
	public Hashtable getPlateInfo(String jid, String plateId, boolean withSheetSides, boolean withFlats, boolean withSeparations, boolean ordered) throws FastTrackException
	{
		try
		{
			// The four flags go unchanged to PlateLib.getPlateInfo. This method only resolves the
			// plate and wraps failures.
			return PlateLib.getPlateInfo(new ServerContext (jid), PlateUtil.getLocalHome().findByPrimaryKey(plateId), withSheetSides, withFlats, withSeparations, ordered);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plate info.", e, getSessionContext());
		}
	}

	/**
	 * Returns PlateLib's preview file reference for a plate entity. It may be absent; use
	 * hasPlatePreview to check rather than relying on the result here.
	 */
	public BG_TURL getPlatePreviewLocal(String jid, Plate plate) throws FastTrackException
	{
		try
		{
			return PlateLib.getPlatePreview (new ServerContext (jid), plate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plate preview.", e, getSessionContext());
		}
	}
	public BG_TURL getPlatePreview(String jid, String plateId) throws FastTrackException
	{
		try
		{
			// Resolves the plate and delegates to getPlatePreviewLocal.
			return getPlatePreviewLocal (jid, PlateUtil.getLocalHome().findByPrimaryKey(plateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plate preview.", e, getSessionContext());
		}
	}

	public int getPlatePreviewPageIndexLocal(String jid, Plate plate) throws FastTrackException
	{
		try
		{
			// Returns the page index of the plate's preview as PlateLib reports it.
			return PlateLib.getPlatePreviewPageIndex (new ServerContext (jid), plate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plate preview page index.", e, getSessionContext());
		}
	}
	public int getPlatePreviewPageIndex(String jid, String plateId) throws FastTrackException
	{
		try
		{
			// Resolves the plate id and delegates to getPlatePreviewPageIndexLocal.
			return getPlatePreviewPageIndexLocal (jid, PlateUtil.getLocalHome().findByPrimaryKey(plateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plate preview page index.", e, getSessionContext());
		}
	}

	public String getPlatePreviewPidLocal(String jid, Plate plate) throws FastTrackException
	{
		try
		{
			// Returns the pid string PlateLib associates with the plate's preview.
			return PlateLib.getPlatePreviewPid (new ServerContext (jid), plate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plate preview pid.", e, getSessionContext());
		}
	}
	public String getPlatePreviewPid(String jid, String plateId) throws FastTrackException
	{
		try
		{
			// Resolves the plate id and delegates to getPlatePreviewPidLocal.
			return getPlatePreviewPidLocal (jid, PlateUtil.getLocalHome().findByPrimaryKey(plateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plate preview pid.", e, getSessionContext());
		}
	}

	public boolean hasPlatePreview(String jid, String plateId) throws FastTrackException
	{
		try
		{
			// Asks PlateLib whether the plate has a preview. This is the id-based check to use
			// before fetching one.
			return PlateLib.hasPlatePreview (new ServerContext (jid), PlateUtil.getLocalHome().findByPrimaryKey(plateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to check plate preview.", e, getSessionContext());
		}
	}

	/**
	 * Exists only in Local form, so remote callers cannot ask this question through this bean.
	 */
	public boolean canRipPlatePreviewLocal(String jid, Plate plate) throws FastTrackException
	{
		try
		{
			return PlateLib.canRipPlatePreview (new ServerContext (jid), plate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to check plate preview.", e, getSessionContext());
		}
	}

	public int getPlatePreviewChanged(String jid, String plateId) throws FastTrackException
	{
		try
		{
			// Returns an int rather than a boolean; its values are defined by
			// PlateLib.getPlatePreviewChanged.
			return PlateLib.getPlatePreviewChanged (new ServerContext (jid), PlateUtil.getLocalHome().findByPrimaryKey(plateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to check plate preview.", e, getSessionContext());
		}
	}

	public boolean isPlatePreviewValid(String jid, String plateId) throws FastTrackException
	{
		try
		{
			// Preview validity is judged by PlateLib on the resolved plate.
			return PlateLib.isPlatePreviewValid (new ServerContext (jid), PlateUtil.getLocalHome().findByPrimaryKey(plateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to check plate preview.", e, getSessionContext());
		}
	}

	public boolean canCreatePlatePreview(String jid, String plateId, boolean refresh) throws FastTrackException
	{
		try
		{
			// The refresh flag goes unchanged to PlateLib.canCreatePlatePreview, so the same plate
			// can get different answers depending on it.
			return PlateLib.canCreatePlatePreview (new ServerContext (jid), PlateUtil.getLocalHome().findByPrimaryKey(plateId), refresh);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to check plate preview.", e, getSessionContext());
		}
	}
	
	public Collection getRippedPlates (String jid) throws FastTrackException
	{
		try
		{
            Vector result = new Vector ();
            // Lists the ids of every ripped plate in the job through the jid finder, whichever
            // plate each belongs to.
            for(RippedPlate rp : (Collection<RippedPlate>) RippedPlateUtil.getLocalHome().findByJid(jid)) {
                result.addElement(rp.getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve plate info.", e, getSessionContext());
		}
	}
	public Collection getRippedPlates (String jid, String plateId) throws FastTrackException
	{
		try
		{
			// For a single plate, PlateLib returns the ripped-plate ids itself, so no copy loop is
			// needed here.
			return PlateLib.getRippedPlateIds (new ServerContext (jid), PlateUtil.getLocalHome().findByPrimaryKey(plateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve plate info.", e, getSessionContext());
		}
	}
	public boolean hasRippedPlates(String jid, String plateId) throws FastTrackException
	{
		try
		{
			// Answers from PlateLib whether the plate has ripped plates. getPlateStatusLocal makes
			// a similar check directly on the relation.
			return PlateLib.hasRippedPlates (new ServerContext (jid), PlateUtil.getLocalHome().findByPrimaryKey(plateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve plate info.", e, getSessionContext());
		}
	}
	public Hashtable getRippedPlateInfo (String jid, String rippedPlateId, boolean withPreview) throws FastTrackException
	{
		try
		{
			// withPreview goes unchanged to PlateLib.getRippedPlateInfo and controls whether
			// preview data is added to the Hashtable.
			return PlateLib.getRippedPlateInfo (new ServerContext (jid), RippedPlateUtil.getLocalHome().findByPrimaryKey(rippedPlateId), withPreview);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve plate info.", e, getSessionContext());
		}
	}
	public Collection getRippedPlateInfosFromPid (String jid, String pid, String hotFolder, boolean withPreview) throws FastTrackException
	{
		try
		{
			// Looks ripped plates up by pid and hot folder through PlateLib and returns its
			// collection of info entries.
			return PlateLib.getRippedPlateInfosFromPid (new ServerContext (jid), pid, hotFolder, withPreview);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve plate infos.", e, getSessionContext());
		}
	}
	public String getLastExposedPlateFromPid(String jid, String pid, String hotFolder) throws FastTrackException {
		try{
			// PlateLib may return no exposed plate for the pid and hot folder; that case gives
			// null instead of an error.
			ExposedPlate exposedPlate = PlateLib.getLastExposedPlateFromPid(new ServerContext(jid), pid, hotFolder);
			return exposedPlate == null ? null : exposedPlate.getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve plate infos.", e, getSessionContext());
		}
	}
	public SingleStatus getExposedPlateApprovalStatus (String jid, String exposedPlateId) throws FastTrackException
	{
		try
		{
			// Resolves the exposed plate by key and returns PlateLib's SingleStatus for its
			// approval.
			return PlateLib.getExposedPlateApprovalStatus (new ServerContext (jid), ExposedPlateUtil.getLocalHome().findByPrimaryKey(exposedPlateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve plate infos.", e, getSessionContext());
		}
	}
	public Collection getSeparationsOfPlate(String jid, String plateId)throws FastTrackException
	{
		try
		{
			// The separation ids of a plate come from PlateLib rather than from the plate's own
			// relation.
			return PlateLib.getSeparationIdsOfPlate (new ServerContext (jid), PlateUtil.getLocalHome ().findByPrimaryKey (plateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve separations.", e, getSessionContext());
		}
	}
	public String getRealizedPlateOfPlannedPlate(String jid, String plannedPlateId) throws FastTrackException {
		try{
			Plate plannedPlate = PlateUtil.getLocalHome().findByPrimaryKey(plannedPlateId);
			// Returns null for a planned plate that has no realized counterpart yet, and otherwise
			// the realized plate's id.
			return (plannedPlate.getRealizedBy() == null ? null : plannedPlate.getRealizedBy().getId());
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve a plate.", e, getSessionContext());
		}
	}
	public String getPlannedPlateOfRealizedPlate(String jid, String realizedPlateId) throws FastTrackException {
		try{
			Plate realizedPlate = PlateUtil.getLocalHome().findByPrimaryKey(realizedPlateId);
			// This is the reverse link of getRealizedPlateOfPlannedPlate: null when the plate has
			// no planned counterpart.
			return (realizedPlate.getPlannedBy() == null ? null : realizedPlate.getPlannedBy().getId());
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve a plate.", e, getSessionContext());
		}
	}
	public Status getProperStatus(String jid, String plateId) throws FastTrackException {
		try{
			// Returns PlateLib's status for the plate alone. Compare getPlateStatusLocal, which
			// merges several sources and updates a cache.
			return PlateLib.getProperStatus (new ServerContext (jid), PlateUtil.getLocalHome().findByPrimaryKey(plateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve plate status.", e, getSessionContext());
		}
	}
	public Status getProperStatusOfExposedPlate(String jid, String exposedPlateId) throws FastTrackException {
		try{
			// Returns the status PlateLib computes for one exposed plate.
			return PlateLib.getProperStatusOfExposedPlate (new ServerContext (jid), ExposedPlateUtil.getLocalHome().findByPrimaryKey(exposedPlateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve plate status.", e, getSessionContext());
		}
	}
	public Status getProperStatusOfRippedPlate(String jid, String rippedPlateId) throws FastTrackException {
		try{
			// Returns the status PlateLib computes for one ripped plate.
			return PlateLib.getProperStatusOfRippedPlate (new ServerContext (jid), RippedPlateUtil.getLocalHome().findByPrimaryKey(rippedPlateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve plate status.", e, getSessionContext());
		}
	}
	/**
	 * Builds a plate's combined status from its last exposure, its ripped plates, the task
	 * history, and the same data on its realized and planned counterparts, then stores the result
	 * in a cache. Each source is merged into the running status through MultipleStatus.max or
	 * maxx, so the order of the steps below decides which intermediate value each merge sees.
	 */
	public Status getPlateStatusLocal (String jid, Plate plate) throws FastTrackException {
		try{
            Status status = null;
            // The starting point is the most recent exposed plate PlateLib finds for this plate,
            // and it may be null when the plate was never exposed.
            ExposedPlate lastExposed = PlateLib.getLastExposedPlate(new ServerContext (jid), plate);
            if(lastExposed != null) {
                // The exposure's status, comment and user id are copied. The date is kept only
                // when the status is not STATUS_NO_STATUS. For example, an exposure that still has
                // STATUS_NO_STATUS starts with a null date, while any other status carries the
                // exposure's own date.
                status = new MultipleStatus (lastExposed.getStatus(), (lastExposed.getStatus() == FastTrackConstants.STATUS_NO_STATUS ? null : lastExposed.getDate ()), lastExposed.getComment(), lastExposed.getUserId());
            } else {
                // With no exposure at all, the merge chain starts from an empty MultipleStatus.
                status = new MultipleStatus ();
            }
            // The dates are captured once, from the starting status and before any merge. Every
            // computeStatusOnExposedPlate call below therefore gets the same stored dates, even
            // though status is replaced after each merge. The cast is valid because both branches
            // above create a MultipleStatus.
            Date[] storedCache = ((MultipleStatus)status).getDates ();

            // 27: status applied when ripped plates exist
            if(!plate.getTheRippedPlate ().isEmpty()) {
                status = MultipleStatus.max(status, new MultipleStatus (FastTrackConstants.STATUS_PLATE_RIP_OK));
            }
			// Folds in the status the task history manager computes for this plate's own id. The
			// fixed RIP_OK contributions use max and these computed results use maxx, and the
			// difference between the two lies in MultipleStatus, so do not swap them.
			status = MultipleStatus.maxx(status, LookupMgr.getTaskHistoryManagerLocal().computeStatusOnExposedPlate (jid, plate.getId(), storedCache));

            // Repeats the same two merges for the realized counterpart of this plate, so ripping
            // or task history recorded on that plate also raises this plate's status. A plate with
            // no realized link skips this block.
            if (plate.getRealizedBy() != null) {
                if(!plate.getRealizedBy ().getTheRippedPlate ().isEmpty()) {
                    status = MultipleStatus.max(status, new MultipleStatus (FastTrackConstants.STATUS_PLATE_RIP_OK));
                }
                status = MultipleStatus.maxx(status, LookupMgr.getTaskHistoryManagerLocal().computeStatusOnExposedPlate (jid, plate.getRealizedBy ().getId(), storedCache));
            }
            // Mirrors the block above for the planned counterpart. When both links are null, only
            // the plate's own exposure, ripped plates and task history count.
            if (plate.getPlannedBy() != null) {
                if(!plate.getPlannedBy ().getTheRippedPlate ().isEmpty()) {
                    status = MultipleStatus.max(status, new MultipleStatus (FastTrackConstants.STATUS_PLATE_RIP_OK));
                }
            	status = MultipleStatus.maxx(status, LookupMgr.getTaskHistoryManagerLocal().computeStatusOnExposedPlate (jid, plate.getPlannedBy ().getId (), storedCache));
            }

            // setCachedStatus on the page-list retriever stores the final status and returns a
            // boolean array. When its first element is true, the plate manager is asked to push
            // the cached status, which is why this step must come after every merge.
            if(PagelistStatusRetrieverServiceBean.setCachedStatus(jid, plate, status)[0]) {
                LookupMgr.getPlateManagerLocal().pushCacheStatusLocal(jid, plate);
            }
			// The merged status is returned whether or not the cache push ran.
			return status;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve status of an plate.", e, getSessionContext());
		}
	}

	public String getPlateFromPid (String jid, String pid) throws FastTrackException {
		try{
			// Finds the job's plates carrying this pid. When none exist the result is null;
			// otherwise only the first plate iterated is returned, even if several share the pid.
			Collection plates = PlateUtil.getLocalHome().findByJidPid(jid, pid);
            return plates.isEmpty() ? null : ((Plate)plates.iterator().next()).getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to locate a plate.", e, getSessionContext());
		}
	}
	public Collection getRippedPlateTaskIdsFromPid (String jid, String pid) throws FastTrackException {
		try{
            Vector result = new Vector ();
            // Collects task ids rather than ripped-plate ids, one per ripped plate with this pid,
            // keeping duplicates just as the finder returns them.
            for(RippedPlate rippedPlateUtil : (Collection<RippedPlate>) RippedPlateUtil.getLocalHome().findByJidPid(jid, pid)) {
                result.addElement(rippedPlateUtil.getTaskId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to locate a plate.", e, getSessionContext());
		}
	}
	public String getRippedPlateFromPidTaskId (String jid, String pid, String taskId) throws FastTrackException {
		try{
			Iterator it = RippedPlateUtil.getLocalHome().findByJidPidTaskId(jid, pid, taskId).iterator();
			// Returns the first ripped plate matching jid, pid and task id, or null when the
			// iterator is empty.
			return !it.hasNext() ? null : ((RippedPlate)it.next()).getId();
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to locate a plate.", e, getSessionContext());
		}
	}
	public Collection getExposedPlates (String jid, String rippedplateId) throws FastTrackException {
		try{
            Vector result = new Vector ();
            // Resolves the ripped plate and copies the ids of all exposed plates recorded under
            // it.
            for(ExposedPlate ep : (Collection<ExposedPlate>)RippedPlateUtil.getLocalHome().findByPrimaryKey(rippedplateId).getTheExposedPlate()) {
                result.addElement(ep.getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve plate info.", e, getSessionContext());
		}
	}
	public Collection getExposedPlatesOfPlate(String jid, String plateId) throws FastTrackException
	{
		try
		{
			// The exposed-plate ids for a plate come from PlateLib, which is useful when a plate
			// has several ripped plates.
			return PlateLib.getExposedPlateIdsOfPlate (new ServerContext (jid), PlateUtil.getLocalHome ().findByPrimaryKey (plateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve plate info.", e, getSessionContext());
		}
	}
	public Collection getExposedPlatesFromPid (String jid, String pid) throws FastTrackException {
		try{
            Vector result = new Vector ();
			// Flattens two levels. Each ripped plate with this pid is taken in finder order, and
			// each one's exposed plates are appended, so the Vector groups exposures by ripped
			// plate.
			for(Object rpObj:RippedPlateUtil.getLocalHome().findByJidPid(jid, pid)) {
                RippedPlate rp = (RippedPlate)rpObj;
				for(ExposedPlate ep:(Collection<ExposedPlate>)rp.getTheExposedPlate()) {
                    result.addElement(ep.getId());
                }
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to locate a plate.", e, getSessionContext());
		}
	}
	public Collection getExposedPlatesFromPidTaskId (String jid, String pid, String taskId) throws FastTrackException{
		try{
            Vector result = new Vector ();
			// Does the same flattening as getExposedPlatesFromPid but only over ripped plates that
			// also match the task id, so at most the exposures of that task are returned.
			for(Object rpObj:RippedPlateUtil.getLocalHome().findByJidPidTaskId(jid, pid, taskId)) {
                RippedPlate rp = (RippedPlate)rpObj;
				for(ExposedPlate ep:(Collection<ExposedPlate>)rp.getTheExposedPlate()) {
                    result.addElement(ep.getId());
                }
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to locate a plate.", e, getSessionContext());
		}
	}
	
	// Merging separations / plates
	public 	boolean canSeparationJoinPlateLocal(String jid, Separation separation, Plate plate)throws FastTrackException
	{
		try {
			// Checks whether a single separation can merge into the plate, with the decision left
			// to PlateLib.
			return PlateLib.canSeparationJoinPlate (new ServerContext (jid), separation, plate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check whether a separation can merge with a plate.", e, getSessionContext());
		}
	}
	public boolean canSeparationsJoinPlateLocal(String jid, Collection separations, Plate plate)throws FastTrackException
	{
		try {
			// Same check for a set of separations at once. The collection must hold Separation
			// entities; the id-based twin below resolves ids first.
			return PlateLib.canSeparationsJoinPlate (new ServerContext (jid), separations, plate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check whether a separation can merge with a plate.", e, getSessionContext());
		}
	}
	public Vector whichSeparationsCanReplaceSeparationLocal(String jid, Separation separation, boolean checkReady, boolean acceptDeliveredSep, boolean ordered) throws FastTrackException{
		try {
			// The three flags go unchanged to PlateLib, which returns candidate Separation
			// entities in a Vector.
			return PlateLib.whichSeparationsCanReplaceSeparation (new ServerContext (jid), separation, checkReady, acceptDeliveredSep, ordered);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check what separation can replace the given separation.", e, getSessionContext());
		}
	}

	public boolean isThereASeparationThatCanReplaceSeparationLocal(String jid, Separation separation) throws FastTrackException{
		try {
			// This is the yes/no form of whichSeparationsCanReplaceSeparationLocal, answered by
			// its own PlateLib method.
			return PlateLib.isThereASeparationThatCanReplaceSeparation (new ServerContext (jid), separation);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check what separation can replace the given separation.", e, getSessionContext());
		}
	}

	public Vector whichSeparationsCanJoinPlateLocal(String jid, Plate plate) throws FastTrackException {
		try {
			// Returns the Separation entities PlateLib considers able to join the plate. Its
			// id-based twin converts them to ids.
			return PlateLib.whichSeparationsCanJoinPlate (new ServerContext (jid), plate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check whether a separation can merge with a plate.", e, getSessionContext());
		}
	}

	public boolean isThereASeparationThatCanJoinPlateLocal(String jid, Plate plate) throws FastTrackException {
		try {
			// This is the yes/no form of whichSeparationsCanJoinPlateLocal.
			return PlateLib.isThereASeparationThatCanJoinPlate (new ServerContext (jid), plate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check whether there is a separation that can join the given separation.", e, getSessionContext());
		}
	}

	public Vector whichPlatesCanContainSeparationLocal(String jid, Separation separation) throws FastTrackException {
		try {
			// Returns the Plate entities PlateLib considers able to contain the separation.
			return PlateLib.whichPlatesCanContainSeparation (new ServerContext (jid), separation);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check whether a separation can merge with a plate.", e, getSessionContext());
		}
	}
	
	// REMOTE STUFF
	public 	boolean canSeparationJoinPlate(String jid, String separationId, String plateId)throws FastTrackException
	{
		try {
			// Resolves both keys, the separation first, and delegates to
			// canSeparationJoinPlateLocal. An unknown key on either side ends in the catch.
			return canSeparationJoinPlateLocal (jid, SeparationUtil.getLocalHome().findByPrimaryKey (separationId), PlateUtil.getLocalHome().findByPrimaryKey (plateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check whether a separation can merge with a plate.", e, getSessionContext());
		}
	}
	public boolean canSeparationsJoinPlate(String jid, Collection separationIds, String plateId)throws FastTrackException
	{
		try {
            // Each id is resolved in the order the caller's iterator gives. A null collection
            // fails at size(), and a non-String element fails the cast; both are wrapped by the
            // catch. The plate is looked up only after every separation resolves.
            Vector sep = new Vector (separationIds.size ());
            for(Iterator it = separationIds.iterator();it.hasNext ();) {
                sep.add (SeparationUtil.getLocalHome().findByPrimaryKey ((String)it.next ()));
            }
			return canSeparationsJoinPlateLocal (jid, sep, PlateUtil.getLocalHome().findByPrimaryKey (plateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check whether a separation can merge with a plate.", e, getSessionContext());
		}
	}

	public Collection whichSeparationsCanJoinPlate(String jid, String plateId) throws FastTrackException {
		try {
			// Delegates to the Local version, then converts the entities to ids for remote
			// callers.
			Vector separations = whichSeparationsCanJoinPlateLocal (jid, PlateUtil.getLocalHome().findByPrimaryKey (plateId));
            // No candidates gives null, not an empty collection, so callers must test for null.
            if(separations == null || separations.isEmpty ()) return null;
            Vector result = new Vector (separations.size ());
            for(Enumeration en = separations.elements ();en.hasMoreElements ();) {
                result.addElement(((Separation)en.nextElement()).getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check whether a separation can merge with a plate.", e, getSessionContext());
		}
	}

	public Collection whichPlatesCanContainSeparation(String jid, String separationId) throws FastTrackException {
		try {
			// Delegates to the Local version, then maps the Plate entities to ids.
			Vector plates = whichPlatesCanContainSeparationLocal (jid, SeparationUtil.getLocalHome().findByPrimaryKey (separationId));
            // As with whichSeparationsCanJoinPlate, an empty or null answer becomes null.
            if(plates == null || plates.isEmpty ()) return null;
            Vector result = new Vector (plates.size ());
            for(Enumeration en = plates.elements ();en.hasMoreElements ();) {
                result.addElement(((Plate)en.nextElement()).getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check whether a separation can merge with a plate.", e, getSessionContext());
		}
	}

	public boolean isThereASeparationThatCanReplaceSeparation(String jid, String separationId) throws FastTrackException {
		try {
			// Resolves the separation and delegates to
			// isThereASeparationThatCanReplaceSeparationLocal.
			return isThereASeparationThatCanReplaceSeparationLocal (jid, SeparationUtil.getLocalHome().findByPrimaryKey (separationId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check what separation can replace the given separation.", e, getSessionContext());
		}
	}

	public Collection whichSeparationsCanReplaceSeparation(String jid, String separationId, boolean checkReady, boolean acceptDeliveredSep, boolean ordered) throws FastTrackException {
		try {
			// The flags go through unchanged to the Local version, and its entity result is mapped
			// to ids.
			Vector separations = whichSeparationsCanReplaceSeparationLocal (jid, SeparationUtil.getLocalHome().findByPrimaryKey (separationId), checkReady, acceptDeliveredSep, ordered);
            // An empty candidate list becomes null here too, matching the other which* methods.
            if(separations == null || separations.isEmpty ()) return null;
            Vector result = new Vector (separations.size ());
            for(Enumeration en = separations.elements ();en.hasMoreElements ();) {
                result.addElement(((Separation)en.nextElement()).getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check what separation can replace the given separation.", e, getSessionContext());
		}
	}

	public boolean canRemovePlateLocal(String jid, Plate plate, boolean logon, boolean canRemoveSeparationOfPlates) throws FastTrackException {
		try {
			// Both flags go unchanged to PlateLib.canRemovePlate, which decides whether the plate
			// may be removed.
			return PlateLib.canRemovePlate(new ServerContext(jid), plate, logon, canRemoveSeparationOfPlates);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check a  plate.", e, getSessionContext());
		}
	}
	public boolean canRemovePlate(String jid, String plateId, boolean logon, boolean canRemoveSeparationOfPlates) throws FastTrackException
	{
		try
		{
			// Resolves the plate key and delegates to canRemovePlateLocal.
			return canRemovePlateLocal (jid, PlateUtil.getLocalHome().findByPrimaryKey(plateId), logon, canRemoveSeparationOfPlates);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check a  plate.", e, getSessionContext());
		}
	}
	
	public boolean canAddSeparationToPlate(String jid, String plateId)throws FastTrackException
	{
		try
		{
			// PlateLib decides whether another separation may be added to the resolved plate.
			return PlateLib.canAddSeparationToPlate (new ServerContext (jid), PlateUtil.getLocalHome ().findByPrimaryKey (plateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve plate info.", e, getSessionContext());
		}
	}
	public boolean canRemoveSeparationOfPlate(String jid, String plateId)throws FastTrackException
	{
		try
		{
			// PlateLib decides whether a separation may be taken off the resolved plate.
			return PlateLib.canRemoveSeparationOfPlate (new ServerContext (jid), PlateUtil.getLocalHome ().findByPrimaryKey (plateId));
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve plate info.", e, getSessionContext());
		}
	}
	public Vector getTheSamePlatesLocal (String jid, Plate plate, boolean compareUsing2SidedPlates) throws FastTrackException
	{
		try
		{
			// Returns the plates PlateLib considers the same as this one. The flag chooses whether
			// the comparison uses two-sided plates.
			return PlateLib.getTheSamePlates(new ServerContext (jid), plate, compareUsing2SidedPlates);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to compute similar plates.", e, getSessionContext());
		}
	}
	public Separation getTheSameSeparationLocal (String jid, Plate plate, Separation separation, Plate theWantedPlate) throws FastTrackException
	{
		try
		{
			// Asks PlateLib for the separation that corresponds to the given one when moving from
			// plate to theWantedPlate.
			return PlateLib.getTheSameSeparation(new ServerContext (jid), plate, separation, theWantedPlate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to compute similar separation.", e, getSessionContext());
		}
	}
	public Separation getTheSameSeparationLocal (String jid, Separation separation, Separation theWantedSeparation) throws FastTrackException
	{
		try
		{
			// This overload matches one separation directly against a wanted separation, with no
			// plates involved.
			return PlateLib.getTheSameSeparation(new ServerContext (jid), separation, theWantedSeparation);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to compute similar separation.", e, getSessionContext());
		}
	}
	public Vector getTheSameSeparationsLocal (String jid, Separation separation, boolean checkReady) throws FastTrackException
	{
		try
		{
			// Returns the separations PlateLib considers the same as this one. With checkReady,
			// readiness is also taken into account there.
			return PlateLib.getTheSameSeparations(new ServerContext (jid), separation, checkReady);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to compute similar saparations.", e, getSessionContext());
		}
	}

	public Collection getMissingSeparationsForPlateLocal(String jid, Plate plate, Collection separations)throws FastTrackException
	{
		try
		{
			// Returns the separations PlateLib considers missing from the plate, given the
			// proposed collection of Separation entities.
			return PlateLib.getMissingSeparationsForPlate(new ServerContext (jid), plate, separations);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check validity of separations vs plates mapping.", e, getSessionContext());
		}
	}
	public Collection getExcessSeparationsForPlateLocal(String jid, Plate plate, Collection separations)throws FastTrackException
	{
		try
		{
			// This is the counterpart of the missing check; it returns the separations PlateLib
			// considers extra for the plate.
			return PlateLib.getExcessSeparationsForPlate(new ServerContext (jid), plate, separations);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check validity of separations vs plates mapping.", e, getSessionContext());
		}
	}
	public boolean isPlate2SeparationsMappingValidLocal(String jid, Plate plate, Collection separations)throws FastTrackException
	{
		try
		{
			// Answers the mapping check directly from PlateLib. The id-based
			// isPlate2SeparationsMappingValid below follows a different path.
			return PlateLib.isPlate2SeparationsMappingValid (new ServerContext (jid), plate, separations);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check validity of separations vs plates mapping.", e, getSessionContext());
		}
	}

	public Collection getMissingSeparationsForPlate(String jid, String plateId, Collection separations)throws FastTrackException
	{
		try
		{
			// The plate is resolved before any separation, so an unknown plate id fails first.
			Plate plate = PlateUtil.getLocalHome().findByPrimaryKey(plateId);
            
            // A null separations argument is passed on as null rather than an empty collection, so
            // PlateLib sees the difference.
            Collection separationsColl = null;
            if(separations != null)
            {
                Vector v = new Vector(separations.size());
                for(Iterator it = separations.iterator(); it.hasNext(); )
                {
                    // Each id is resolved to a Separation entity in iterator order. Any unknown id
                    // aborts the whole call through the catch.
                    v.addElement(SeparationUtil.getLocalHome().findByPrimaryKey((String)it.next()));
                }
                separationsColl = v;
            }
            
            Collection sep = getMissingSeparationsForPlateLocal (jid, plate, separationsColl);
            // A null answer from PlateLib is passed back as null; otherwise the entities are
            // mapped to their ids.
            if(sep == null) return null;
            Vector result = new Vector (sep.size ());
            for(Object separation:sep) {
                result.addElement(((Separation)separation).getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check validity of separations vs plates mapping.", e, getSessionContext());
		}
	}
	public Collection getExcessSeparationsForPlate(String jid, String plateId, Collection separations)throws FastTrackException
	{
		try
		{
			// Resolves the plate and converts the proposed ids in the same way as
			// getMissingSeparationsForPlate.
			Plate plate = PlateUtil.getLocalHome().findByPrimaryKey(plateId);

            // null is again passed through unchanged to the Local check.
            Collection separationsColl = null;
            if(separations != null)
            {
                Vector v = new Vector(separations.size());
                for(Iterator it = separations.iterator(); it.hasNext(); )
                {
                    v.addElement(SeparationUtil.getLocalHome().findByPrimaryKey((String)it.next()));
                }
                separationsColl = v;
            }
            
            Collection sep = getExcessSeparationsForPlateLocal (jid, plate, separationsColl);
            // Null stays null, and otherwise Separation entities become ids.
            if(sep == null) return null;
            Vector result = new Vector (sep.size ());
            for(Object separation:sep) {
                result.addElement(((Separation)separation).getId());
            }
            return result;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check validity of separations vs plates mapping.", e, getSessionContext());
		}
	}
	public boolean isPlate2SeparationsMappingValid(String jid, String plateId, Collection separations)throws FastTrackException
	{
		try
		{
			// Only the missing-separations list is consulted. Excess separations do not affect
			// this result, and the Local mapping check is not called.
			Collection result = getMissingSeparationsForPlate (jid, plateId, separations);
            // Valid means a non-null, empty missing list. For example, missing ids [] gives true,
            // missing ids ["s1"] gives false, and a null answer also gives false.
            if(result == null || (result != null && !result.isEmpty ())) {
                return false;
            }

            return true;
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check validity of separations vs plates mapping.", e, getSessionContext());
		}
	}
	
	public ImpositionLayer getVariantLayerLocal(String jid, Plate plate)throws FastTrackException
	{
		try
		{
			// Returns the imposition layer PlateLib treats as the plate's variant layer, which may
			// be null depending on PlateLib.
			return PlateLib.getVariantLayer (new ServerContext (jid), plate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check validity of separations vs plates mapping.", e, getSessionContext());
		}
	}
	public boolean hasBackgroundLocal(String jid, Plate plate)throws FastTrackException
	{
		try
		{
			// Asks PlateLib whether the plate has a background.
			return PlateLib.hasBackground (new ServerContext (jid), plate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check validity of separations vs plates mapping.", e, getSessionContext());
		}
	}
	
	// Unplanned plates
	public boolean isUnplannedPlate(String jid, String plateId) throws FastTrackException {
		try{
			// PlateLib classifies the resolved plate as unplanned or not.
			return PlateLib.isUnplannedPlate(new ServerContext(jid), PlateUtil.getLocalHome ().findByPrimaryKey(plateId));
		}catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check a plate.", e, getSessionContext());
		}
	}
	public boolean isUnplannedNotMappedPlate(String jid, String plateId) throws FastTrackException {
		try{
			// This narrows the unplanned check to plates PlateLib also treats as not mapped.
			return PlateLib.isUnplannedNotMappedPlate(new ServerContext(jid), PlateUtil.getLocalHome ().findByPrimaryKey(plateId));
		}catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check a plate.", e, getSessionContext());
		}
	}
	public boolean isUnplannedMappedPlate(String jid, String plateId) throws FastTrackException {
		try{
			// This narrows the unplanned check to plates PlateLib treats as mapped.
			return PlateLib.isUnplannedMappedPlate(new ServerContext(jid), PlateUtil.getLocalHome ().findByPrimaryKey(plateId));
		}catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check a plate.", e, getSessionContext());
		}
	}
	
	// Planned plates
	public boolean isPlannedPlate(String jid, String plateId) throws FastTrackException {
		try{
			// PlateLib classifies the resolved plate as planned or not.
			return PlateLib.isPlannedPlate(new ServerContext(jid), PlateUtil.getLocalHome ().findByPrimaryKey(plateId));
		}catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check a plate.", e, getSessionContext());
		}
	}
	public boolean isPlannedNotMappedPlate(String jid, String plateId) throws FastTrackException {
		try{
			// This narrows the planned check to plates that are not mapped.
			return PlateLib.isPlannedNotMappedPlate(new ServerContext(jid), PlateUtil.getLocalHome ().findByPrimaryKey(plateId));
		}catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check a plate.", e, getSessionContext());
		}
	}
	public boolean isPlannedMappedPlate(String jid, String plateId) throws FastTrackException {
		try{
			// This narrows the planned check to mapped plates.
			return PlateLib.isPlannedMappedPlate(new ServerContext(jid), PlateUtil.getLocalHome ().findByPrimaryKey(plateId));
		}catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to check a plate.", e, getSessionContext());
		}
	}

	// Mapped plates
	public boolean isMappedPlate(String jid, String plateId) throws FastTrackException {
		try{
			// Checks the mapped state on its own, independent of planned or unplanned.
			return PlateLib.isMappedPlate(new ServerContext(jid), PlateUtil.getLocalHome ().findByPrimaryKey(plateId));
		}catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to check a plate.", e, getSessionContext());
		}
	}
	public boolean isNotMappedPlate(String jid, String plateId) throws FastTrackException {
		try{
			// Checks the not-mapped state, with the rule defined in PlateLib.
			return PlateLib.isNotMappedPlate(new ServerContext(jid), PlateUtil.getLocalHome ().findByPrimaryKey(plateId));
		}catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to check a plate.", e, getSessionContext());
		}
	}
	
	// Count
	public int countPlannedNotMappedPlates(String jid) throws FastTrackException {
		try{
			// Counts across the whole job through a ServerContext, without loading plates here.
			return PlateLib.countPlannedNotMappedPlates(new ServerContext(jid));
		}catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to count plates.", e, getSessionContext());
		}
	}
	public int countUnplannedNotMappedPlates(String jid) throws FastTrackException {
		try{
			// Counts the job's unplanned plates that are not mapped.
			return PlateLib.countUnplannedNotMappedPlates(new ServerContext(jid));
		}catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to count plates.", e, getSessionContext());
		}
	}
	public int countPlannedPlates(String jid) throws FastTrackException {
		try{
			// Counts all planned plates of the job.
			return PlateLib.countPlannedPlates(new ServerContext(jid));
		}catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to count plates.", e, getSessionContext());
		}
	}
	public int countUnplannedPlates(String jid) throws FastTrackException {
		try{
			// Counts all unplanned plates of the job.
			return PlateLib.countUnplannedPlates(new ServerContext(jid));
		}catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to count plates.", e, getSessionContext());
		}
	}
	
	public Collection getRealizedImpositions (String jid, Collection realizedPlateId) throws FastTrackException {
		try{
			// The private getPlates helper turns the id collection into Plate entities before
			// PlateLib computes the impositions. An unknown id raises FinderException, which the
			// catch wraps.
			Collection realizedPlate = getPlates(realizedPlateId);
			return PlateLib.getRealizedImpositionIds(new ServerContext(jid), realizedPlate);
		}catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to realization imposition from plates.", e, getSessionContext());
		}
	}
	public Collection getPlanningImpositions (String jid, Collection plannedPlateId) throws FastTrackException {
		try{
			// Planned-plate ids are resolved to entities the same way before the planning
			// impositions are computed.
			Collection plannedPlate = getPlates(plannedPlateId);
			return PlateLib.getPlanningImpositionIds(new ServerContext(jid), plannedPlate);
		}catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve planning imposition from plates.", e, getSessionContext());
		}
	}
    
    public Set getJdfSeparationNames(String jid) throws FastTrackException {
        try {
            // Returns the Set of JDF separation names PlateLib gathers for the job, so repeated
            // names appear once.
            return PlateLib.getJdfSeparationNames(new ServerContext(jid));
        } catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to retrieve jdf separation names.", e, getSessionContext());
        }
    }
	
	public boolean isImpositionReadyLocal(String jid, Imposition imp) throws FastTrackException {
		try {
			// Imposition readiness is computed by PlateLib on the entity passed in.
			return PlateLib.isImpositionReady(new ServerContext(jid), imp);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to compute imposition ready info.", e, getSessionContext());
		}
	}
	public boolean isVariantReadyLocal(String jid, ImpositionLayer variant) throws FastTrackException {
		try {
			// Variant readiness is computed by PlateLib for one imposition layer.
			return PlateLib.isVariantReady(new ServerContext(jid), variant);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to compute variant ready info.", e, getSessionContext());
		}
	}
	public boolean isPlateDeliveredLocal(String jid, Plate plate) throws FastTrackException {
		try {
			// Plate delivery is computed by PlateLib. Separations have their own delivered check
			// through ServerContext.
			return PlateLib.isPlateDelivered(new ServerContext(jid), plate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to compute plate delivered info.", e, getSessionContext());
		}
	}

	public boolean isImpositionCompleteLocal(String jid, Imposition imp) throws FastTrackException {
		try {
			// Imposition completeness is computed by PlateLib on the entity passed in.
			return PlateLib.isImpositionComplete(new ServerContext(jid), imp);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to compute imposition complete info.", e, getSessionContext());
		}
	}
	public boolean isPlateCompleteAndNormalizedLocal(String jid, Plate plate) throws FastTrackException {
		try {
			// A single PlateLib call checks completeness and normalization together.
			return PlateLib.isPlateCompleteAndNormalized(new ServerContext(jid), plate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to compute plate complete & normalized info.", e, getSessionContext());
		}
	}

    public boolean isPlateReadyLocal(String jid, Plate plate) throws FastTrackException {
		try {
			// Plate readiness is computed by PlateLib on the entity passed in.
			return PlateLib.isPlateReady(new ServerContext(jid), plate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException(jid, "Unable to compute plate ready info.", e, getSessionContext());
		}
	}

	public ExposedPlate getLastExposedPlateLocal(String jid, RippedPlate rp) throws FastTrackException{
		try {
			// This overload works from a ripped plate. getPlateStatusLocal calls a PlateLib
			// getLastExposedPlate overload with a plate instead.
			return PlateLib.getLastExposedPlate(new ServerContext(jid), rp);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve a plate.", e, getSessionContext());
		}
	}

	public RippedPlate getLastRippedPlateLocal(String jid, Plate plate) throws FastTrackException{
		try {
			// Returns the most recent ripped plate of the plate as PlateLib determines it.
			return PlateLib.getLastRippedPlate(new ServerContext(jid), plate);
		} catch (Exception e) {
			throw FastTrackException.rollbackAndCreateException (jid, "Unable to retrieve a plate.", e, getSessionContext());
		}
	}

	/**
	 * This private helper resolves each id to a Plate entity in iterator order and throws the
	 * lookup exceptions directly, leaving wrapping to its callers. A non-String element fails with
	 * ClassCastException, and an empty input gives an empty LinkedList.
	 */
	private Collection getPlates(Collection plateId) throws NamingException, FinderException{
		LinkedList plates = new LinkedList();
		for(Iterator in = plateId.iterator(); in.hasNext();){
			plates.add(PlateUtil.getLocalHome().findByPrimaryKey((String)in.next()));
		}
		return plates;
	}

    /**
     * The container lifecycle callbacks hold no state to set up or release. The bean's only state
     * is the session context.
     */
    public void ejbCreate() throws CreateException {}
    public void ejbPostCreate() throws CreateException{}
    public void ejbRemove() {}
    public void ejbPassivate() {}
    public void ejbActivate() {}
    /**
     * The container calls this before any business method. Until then, every catch would pass a
     * null context to rollbackAndCreateException.
     */
    public void setSessionContext(SessionContext aSessionContext) 
    {
        iSessionContext = aSessionContext;
    }
    /**
     * Gives every catch block in this bean the stored context, so each exception it builds carries
     * the current session context.
     */
    protected SessionContext getSessionContext()
    {
        return iSessionContext;
    }
}
