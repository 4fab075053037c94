package com.dorviza.print.fasttrack.server.lib;

import com.barco.bg.core.server.bgtypes.BG_TUInt32;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.server.entity.Comment;
import com.dorviza.print.fasttrack.server.entity.ExposedPlate;
import com.dorviza.print.fasttrack.server.entity.FileProxy;
import com.dorviza.print.fasttrack.server.entity.Flat;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayerUtil;
import com.dorviza.print.fasttrack.server.entity.ImpositionUtil;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageSlot;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.PaperDef;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateBarCode;
import com.dorviza.print.fasttrack.server.entity.PlateDef;
import com.dorviza.print.fasttrack.server.entity.PrintGroup;
import com.dorviza.print.fasttrack.server.entity.RippedPlate;
import com.dorviza.print.fasttrack.server.entity.Section;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetMark;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.entity.Signature;
import com.dorviza.print.fasttrack.server.entity.TransformMatrix;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.interfaces.FlatThumbnail;
import com.dorviza.print.fasttrack.server.interfaces.FlatThumbnailElement;
import com.dorviza.print.fasttrack.server.interfaces.MultipleStatus;
import com.dorviza.print.fasttrack.server.interfaces.SingleStatus;
import com.dorviza.print.fasttrack.server.interfaces.Status;
import com.dorviza.print.fasttrack.server.interfaces.UnifiedInk;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.jboss.logging.Logger;

/**
 * Static helpers over plate, separation and sheet entities: readiness and delivery tests, join
 * rules, and flat Hashtables keyed "Entity.Field". A planned plate (nrPlannedCopies > 0) links to
 * a print-time plate through getRealizedBy; getPlannedBy goes the other way. Most helpers move to
 * one side before deciding.
 */
public class PlateLib {
	static protected Logger logger = Logger.getLogger(PlateLib.class.getName());
	public static DecimalFormat sPlatePidNumberFormat;
    public static DecimalFormat sPlateBarcodeNumberFormat;
	static {
		// PIDs pad to four digits (7 gives "0007") and barcodes to six (42 gives "000042"); longer
		// numbers are not cut.
		sPlatePidNumberFormat = new DecimalFormat("0000");
        sPlateBarcodeNumberFormat = new DecimalFormat("000000");
	}
	/**
	 * @param context
	 * @param separation
	 * @return whether or not a Separation was delivered
	 */
	public static boolean isSeparationDelivered(FastTrackContext context, Separation separation) {
		return context.isSeparationDelivered(separation);
	}
	/**
	 * @param context
	 * @param separation
	 * @return whether or not a Separation is ready
	 */
	public static boolean isSeparationReady(FastTrackContext context, Separation separation) {
		return context.isSeparationReady(separation);
	}
	/**
	 * @param context
	 * @param separation
	 * @return whether or not a Separation is complete
	 */
	public static boolean isSeparationComplete(FastTrackContext context, Separation separation) {
		return context.isSeparationComplete(separation);
	}
	/**
	 * @param context
	 * @param separation
	 * @return whether or not a Separation has been normalized
	 */
	public static boolean isSeparationNormalized(FastTrackContext context, Separation separation) {
		return context.isSeparationNormalized(separation);
	}
	/**
	 * get all the plates found in the selected impositions.
	 * 
	 * @param context
	 *            the current FastTrackContext.
	 * @param impositionIds
	 *            list of imposition ids.
	 * @return the list of the plates entities found. null if some plates are not ready or delivered.
	 * @throws Exception when an error occurs
	 */
	public static Collection getPlatesInImpositions(FastTrackContext context, Collection impositionIds)
			throws Exception {
		// A HashSet, so a plate reached by several paths is listed once, and the result has no
		// defined order.
		HashSet plates = new HashSet();
		for (Iterator itIpo = impositionIds.iterator(); itIpo.hasNext();) {
			// get all plates list from an imposition
			String impId = (String) itIpo.next();
			// impositionIds must hold String ids. A lookup failure propagates to the caller
			// through the declared Exception.
			Imposition currImposition = ImpositionUtil.getLocalHome().findByPrimaryKey(impId);
			Iterator itPrintGroup = currImposition.getThePrintGroup().iterator();
			while (itPrintGroup.hasNext()) {
				PrintGroup currPrintGroup = (PrintGroup) itPrintGroup.next();
				Iterator itSheet = currPrintGroup.getTheSheet().iterator();
				while (itSheet.hasNext()) {
					Sheet currSheet = (Sheet) itSheet.next();
					Iterator itSheetSide = currSheet.getTheSheetSide().iterator();
					while (itSheetSide.hasNext()) {
						SheetSide currSheetSide = (SheetSide) itSheetSide.next();
						Iterator itPlates = currSheetSide.getThePlate().iterator();
						while (itPlates.hasNext()) {
							Plate currPlate = (Plate) itPlates.next();
							// don't collect unplanned, non delivered plates.
							if (((currPlate.getNrPlannedCopies() < 1) && (currPlate.getPlannedBy() == null))
									&& (!PlateLib.isPlateDelivered(context, currPlate))) {
								continue;
							}
							if (!PlateLib.isPlateReady(context, currPlate)) {
								// One plate that is not ready or not delivered makes the whole
								// result null, not a partial set.
								return null;
							}
							if (!PlateLib.isPlateDelivered(context, currPlate)) {
								return null;
							}
							// remember the current plate.
							plates.add(currPlate);
						}
					}
				}
			}
		}
		return plates;
	}
	
	
	/**
     * get all the plates found in the selected layers.
     * 
     * @param layerIds
     *            list of imposition layer ids.
     * @return the list of the plates entities found. null if some plates are not ready or delivered.
     * @throws Exception 
     */
    public static Collection getPlatesInLayers(FastTrackContext context,Collection layerIds) throws Exception
    {
        // A plate is reached once per separation in the selected layers; the HashSet keeps it
        // once.
        HashSet plates = new HashSet();
        
        for (Iterator itLayer = layerIds.iterator(); itLayer.hasNext();)
        {
            // get all plates list from a layer
            String layerId = (String) itLayer.next();
            ImpositionLayer currImposLayer = ImpositionLayerUtil.getLocalHome().findByPrimaryKey(layerId);
             for (Iterator itSeparation = currImposLayer.getTheSeparation().iterator(); itSeparation.hasNext();)
            {
                Iterator itPlates = ((Separation)itSeparation.next()).getThePlate().iterator();
                while (itPlates.hasNext())
                {
                    Plate currPlate = (Plate) itPlates.next();
                    // A plate is taken only when every one of its separations lies in a selected
                    // layer. A plate that also spans an unselected layer is left out rather than
                    // making the result null. Example: with layerIds {L1}, a plate with
                    // separations in L1 and L2 is skipped.
                    boolean b = true;
                    for (Iterator itPlateSeparation = currPlate.getTheSeparation().iterator(); itPlateSeparation.hasNext() && b;)
                    {
                        // layerIds holds layer ids as Strings, compared with getId() of each
                        // separation's layer.
                        if (!layerIds.contains(((Separation)itPlateSeparation.next()).getTheImpositionLayer().getId()))
                        {
                            b = false;
                        }
                    }
                    if(b)
                    {
                        //don't collect unplanned, non delivered plates.
                        if ( (currPlate.getNrPlannedCopies() < 1) && 
                             (currPlate.getPlannedBy() == null) && 
                             (!PlateLib.isPlateDelivered(context,currPlate)) )
                        {
                            continue;
                        }     
                        if (!PlateLib.isPlateReady(context,currPlate))
                        {
                            return null;
                        }
                        if (!PlateLib.isPlateDelivered(context,currPlate))
                        {
        					return null;
                        }
                        
                        //remember the current plate.
                        plates.add(currPlate);
                    }
                }
            }
        }
        return plates;
    }

	/**
	 * get the file of a plate (its preview or the last ripped plate).
	 * 
	 * @param context
	 * @param plate
	 * @return the picture file url or null if not available
	 */
	public static BG_TURL getPlateFile(FastTrackContext context, Plate plate) {
		try {
			// use the real plate.
			if (plate.getRealizedBy() != null) {
				plate = plate.getRealizedBy();
			}
			if ((plate.getPreview() != null) && (plate.getPreview().getTheFileProxy() != null)) {
				return new BG_TURL(plate.getPreview().getTheFileProxy().getUrl());
			}
			RippedPlate rippedPlate = getLastRippedPlate(context, plate);
			if (rippedPlate != null && rippedPlate.getTheFileProxy() != null) {
				return new BG_TURL(rippedPlate.getTheFileProxy().getUrl());
			}
			return null;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Get all info for a given SeparationElement entity.
	 * 
	 * @param context
	 * @param seprationId
	 * @param withSheetSide
	 *            include info from the side.
	 * @param withImpositionLayer
	 *            include info from the layer.
	 * @param withInk
	 * @return Hashtable
	 */
	public static Hashtable getSeparationInfo(FastTrackContext context, String seprationId, boolean withSheetSide,
			boolean withImpositionLayer, boolean withInk) {
		Separation separation = context.getSeparationElementEx(seprationId);
		return getSeparationInfo(context, separation, withSheetSide, withImpositionLayer, withInk);
	}

	/**
	 * Get all info for a given Separation entity.
	 * 
	 * @param context
	 * @param separation
	 * @param withSheetSide
	 *            include info from the side.
	 * @param withImpositionLayer
	 *            include info from the layer.
	 * @param withInk
	 * @return Hashtable
	 */
	public static Hashtable getSeparationInfo(FastTrackContext context, Separation separation, boolean withSheetSide,
			boolean withImpositionLayer, boolean withInk) {
		Hashtable table = new Hashtable();
		table.put("Separation.Id", separation.getId());
		table.put("Separation.IsDelivered", new Boolean(context.isSeparationDelivered(separation)));
		table.put("Separation.IsComplete", new Boolean(context.isSeparationComplete(separation)));
		table.put("Separation.IsReady", new Boolean(context.isSeparationReady(separation)));
		table.put("Separation.IsNormalized", new Boolean(context.isSeparationNormalized(separation)));
		if (separation.getReplacedBy() != null)
			table.put("Separation.ReplacedBySeparationId", separation.getReplacedBy().getId());
		table.put("Separation.IsVisible", new Boolean(separation.getVisible()));
		// plates table.
		Vector vPlateIds = new Vector();
		Iterator itPlates = separation.getThePlate().iterator();
		while (itPlates.hasNext()) {
			Plate currPlate = (Plate) itPlates.next();
			vPlateIds.addElement(currPlate.getId());
		}
		table.put("Separation.PlateIds", vPlateIds);
		// sheetSide table.
		if (withSheetSide && (separation.getTheSheetSide() != null)) {
			// withSheetSide is passed on as withSheet, so the whole chain up to the imposition is
			// merged into this table.
			Hashtable sheetSideTable = getSheetSideInfo(context, separation.getTheSheetSide(), withSheetSide, false);
			table.putAll(sheetSideTable);
		}
		// impositionLayer table.
		if (withImpositionLayer && (separation.getTheImpositionLayer() != null)) {
			Hashtable imposLayerTable = PagelistLib.getImpositionLayerInfo(context, separation.getTheImpositionLayer(), false);
			table.putAll(imposLayerTable);
		}
		// ink table.
		if (withInk && (separation.getTheInk() != null)) {
			table.put("Separation.Ink", new UnifiedInk(separation.getTheInk()));
		}
		return table;
	}

	/**
	 * Get all info for a given SheetSideElement entity.
	 * 
	 * @param context
	 * @param sheetSideId
	 * @param withSheet
	 *            include info from the sheet.
	 * @return Hashtable
	 */
	public static Hashtable getSheetSideInfo(FastTrackContext context, String sheetSideId, boolean withSheet,
			boolean withThumbnails) {
		SheetSide sheetSide = context.getSheetSideElementEx(sheetSideId);
		return getSheetSideInfo(context, sheetSide, withSheet, withThumbnails);
	}

	/**
	 * Get all info for a given SheetSide entity.
	 * 
	 * @param context
	 * @param sheetSide
	 * @param withSheet
	 *            include info from the sheet.
	 * @return Hashtable
	 */
	public static Hashtable getSheetSideInfo(FastTrackContext context, SheetSide sheetSide, boolean withSheet,
			boolean withThumbnails) {
		Hashtable table = new Hashtable();
		table.put("SheetSide.Id", sheetSide.getId());
		table.put("SheetSide.Side", new Integer(sheetSide.getSide()));
		if (withThumbnails) {
			// Get the flat thumbnails for that sheetSide
			Hashtable flatLayerTable = PlateLib.getFlatThumbnails(context, sheetSide);
			if (flatLayerTable != null) {
				table.put("SheetSide.LayerThumbnails", flatLayerTable);
			}
		}
		// sheet table.
		if (withSheet) {
			// withSheet is passed on as withPrintGroup. Asking for the sheet therefore also pulls
			// print group and imposition info into this flat table, and putAll overwrites keys of
			// the same name.
			Hashtable sheetTable = getSheetInfo(context, sheetSide.getTheSheet(), withSheet);
			table.putAll(sheetTable);
		}
		return table;
	}

	/**
	 * getFlatsLayerTable
	 * 
	 * @param context
	 * @param sheetSide
	 * @return Table with a FlatThumbnail per layer id.
	 */
	public static Hashtable getFlatThumbnails(FastTrackContext context, SheetSide sheetSide) {
		return getFlatThumbnails(context, sheetSide, null);
	}

	/**
	 * getFlatsLayerTable
	 * 
	 * @param context
	 * @param sheetSide
	 * @param layers
	 * @return Table with a FlatThumbnail per layer id.
	 */
	public static Hashtable getFlatThumbnails(FastTrackContext context, SheetSide sheetSide, Collection layers) {
		// Null, not an empty table, is returned when the side has no sheet slots or the imposition
		// has no layers.
		if (sheetSide.getTheSheetSlot().isEmpty())
			return null;
		if (sheetSide.getTheSheet().getThePrintGroup().getTheImposition().getTheImpositionLayer().isEmpty())
			return null;
		Hashtable flatLayersTable = new Hashtable();
		PlateDef plateDef = sheetSide.getTheSheet().getThePlateDef();
		/*
		 * get sheet marks from the sheetSide.
		 */
		Vector marksList = new Vector();
		Iterator itSheetMarks = sheetSide.getTheSheetMark().iterator();
		while (itSheetMarks.hasNext()) {
			SheetMark sheetMark = (SheetMark) itSheetMarks.next();
			TransformMatrix trMatrix = sheetMark.getTheTransformMatrix();
			FileProxy fd = sheetMark.getTheFileProxy();
			if (fd != null && fd.getUrl() != null && trMatrix != null) {
				FlatThumbnailElement fElem = new FlatThumbnailElement();
				fElem.setFile(sheetMark.getId(), FastTrackToolBox.createUrl(fd.getUrl()), sheetMark.getPageIndex());
				fElem.setCTM(trMatrix.getA(), trMatrix.getB(), trMatrix.getC(), trMatrix.getD(), trMatrix.getTx(),
						trMatrix.getTy());
				fElem.setClipBox(trMatrix.getClipl(), trMatrix.getClipb(), trMatrix.getClipr(), trMatrix.getClipt());
				marksList.addElement(fElem);
			}
		}
		// create Thumbnails from Pages placed on SheetSlots
		Iterator itSheetSlots = sheetSide.getTheSheetSlot().iterator();
		while (itSheetSlots.hasNext()) {
			SheetSlot sheetSlot = (SheetSlot) itSheetSlots.next();
			// A slot whose own layer is null is not filtered at this level. The per
			// page-slot-layer filter below still applies.
			if (layers != null) {
				// we are asked to generate only thumbnails for the specified Layers
				ImpositionLayer sheetSlotLayer = sheetSlot.getTheImpositionLayer();
				if (sheetSlotLayer != null) {
					if (!layers.contains(sheetSlotLayer)) {
						continue;
					}
				}
			}
			PageSlot pageSlot = sheetSlot.getThePageSlot();
			TransformMatrix trMatrix = sheetSlot.getTheTransformMatrix();
			if (trMatrix == null || pageSlot == null)
				continue;
			Iterator itPageSlotLayers = pageSlot.getThePageSlotLayer().iterator();
			while (itPageSlotLayers.hasNext()) {
				PageSlotLayer ps = (PageSlotLayer) itPageSlotLayers.next();
				ImpositionLayer imposLayer = ps.getTheImpositionLayer();
				if (layers != null) {
					if (!layers.contains(imposLayer)) {
						continue;
					}
				}
				FlatThumbnail flatLayer = (FlatThumbnail) flatLayersTable.get(imposLayer.getId());
				if (flatLayer == null) {
					// One FlatThumbnail per layer id, created on the first page found for that
					// layer. The size falls back to 0 by 0 when the sheet has no PlateDef.
					flatLayer = new FlatThumbnail(sheetSide.getId(), imposLayer.getId(), (plateDef == null ? 0: plateDef.getWidth()),
							(plateDef == null ? 0 : plateDef.getHeight()));
					// Every layer's thumbnail receives the marks gathered above for the whole
					// side.
					flatLayer.setMarks(marksList);
					flatLayersTable.put(imposLayer.getId(), flatLayer);
				}
				FlatThumbnailElement fElem = new FlatThumbnailElement();
				fElem.setCTM(trMatrix.getA(), trMatrix.getB(), trMatrix.getC(), trMatrix.getD(), trMatrix.getTx(),
						trMatrix.getTy());
				// A clip box is set only when some clip edge is positive; all edges at zero or
				// below mean no clip box.
				if (trMatrix.getClipl() > 0 || trMatrix.getClipb() > 0 || trMatrix.getClipr() > 0
						|| trMatrix.getClipt() > 0)
					fElem.setClipBox(trMatrix.getClipl(), trMatrix.getClipb(), trMatrix.getClipr(), trMatrix.getClipt());
				// The slot's own trim is used when either trim is positive. Otherwise the book's
				// trim is read through the page slot's reader spread, which must then exist.
				if (trMatrix.getHTrim() > 0.0 || trMatrix.getVTrim() > 0.0)
					fElem.setTrimSize(trMatrix.getHTrim(), trMatrix.getVTrim());
				else
					fElem
							.setTrimSize(pageSlot.getTheReaderSpread().getTheBook().getHTrim(), pageSlot
									.getTheReaderSpread().getTheBook().getVTrim());
				PageAssignment pageAssignment = ps.getThePageAssignment();
				Page page = pageAssignment.getThePage();
				FlatThumbnailElement.ThumbnailFile thumbFile = null;
				if (page == null) {
					// set info for a blank page.
					thumbFile = fElem.setFile(null, pageAssignment.getBlank(), imposLayer.getId(), pageSlot.getId());
				} else {
					int spreadPosition = 0;
					// The page's spread position is the number of page slots in the same
					// assignment with a lower page index. Example: an assignment over page slots
					// with indexes 4 and 5 gives slot 5 position 1 of 2. A single-page assignment
					// keeps position 0.
					int spreadNrPages = pageAssignment.getThePageSlotLayer().size();
					// determine the position of the page in the readerSpread
					if (spreadNrPages > 1) {
						Iterator itPageSlots = pageAssignment.getThePageSlotLayer().iterator();
						while (itPageSlots.hasNext()) {
							PageSlotLayer spreadLayer = (PageSlotLayer) itPageSlots.next();
							if (spreadLayer.getThePageSlot().getPageIndex() < ps.getThePageSlot().getPageIndex())
								spreadPosition++;
						}
					}
					// get the URL
					FileProxy fd = page.getTheNormalizedFile() == null ? page.getTheLayer().getTheIncomingFile()
							.getTheFileProxy() : page.getTheNormalizedFile().getTheFileProxy();
					if (fd != null && fd.getUrl() != null) {
						thumbFile = fElem.setFile(page.getId(), FastTrackToolBox.createUrl(fd.getUrl()), page
								.getNormalizedPageIndex(), imposLayer.getId(), pageSlot.getId());
						thumbFile.setSpread(spreadPosition, spreadNrPages);
					}
				}
				// set the status
				if (thumbFile != null) {
					// Status is attached only when a file entry was set, and only if a cached
					// status exists.
					MultipleStatus status = CommonLib.getCachedStatus(context, ps);
					if (status != null)
						thumbFile.setStatus(status);
				}
				// Elements left without a file are not added. The layer's thumbnail can still stay
				// in the table with no pages.
				if (fElem.getFile() != null) {
					flatLayer.addPage(fElem);
				}
			}
		}
		return flatLayersTable;
	}

	/**
	 * Get all info for a given SheetElement entity.
	 * 
	 * @param context
	 * @param sheetId
	 * @param withPrintGroup
	 *            include info from the print group.
	 * @return Hashtable
	 */
	public static Hashtable getSheetInfo(FastTrackContext context, String sheetId, boolean withPrintGroup) {
		try {
			Sheet sheet = context.getSheetElement(sheetId);
			return getSheetInfo(context, sheet, withPrintGroup);
		} catch (Exception e) {
			logger.error("Unable to gather info", e);
		}
		return null;
	}

	/**
	 * Get all info for a given Sheet entity.
	 * 
	 * @param context
	 * @param sheet
	 * @param withPrintGroup
	 *            include info from the print group.
	 * @return Hashtable
	 */
	public static Hashtable getSheetInfo(FastTrackContext context, Sheet sheet, boolean withPrintGroup) {
		Hashtable table = new Hashtable();
		table.put("Sheet.Id", sheet.getId());
		if (sheet.getSheetName() != null) {
			table.put("Sheet.Name", sheet.getSheetName());
		}
		if (sheet.getJdfSheetName() != null) {
			table.put("Sheet.JdfSheetName", sheet.getJdfSheetName());
		}
		if (sheet.getJdfSignatureName() != null) {
			table.put("Sheet.JdfSignatureName", sheet.getJdfSignatureName());
		}
		// Sheet.Name and Sheet.JdfSheetName fall back to each other, so both keys are present when
		// either name is known.
		if (sheet.getSheetName() == null && sheet.getJdfSheetName() != null) {
			table.put("Sheet.Name", sheet.getJdfSheetName());
		}
		if (sheet.getSheetName() != null && sheet.getJdfSheetName() == null) {
			table.put("Sheet.JdfSheetName", sheet.getSheetName());
		}
		table.put("Sheet.Index", new Integer(sheet.getSheetIndex()));
		table.put("Sheet.Web", new Integer(sheet.getWeb()));
		PaperDef paperDef = sheet.getThePaperDef();
		if (paperDef != null) {
			table.put("PaperDef.Id", paperDef.getId());
			if (paperDef.getPid() != null) {
				table.put("PaperDef.PID", paperDef.getPid());
			}
			table.put("PaperDef.Width", new Double(paperDef.getWidth()));
			table.put("PaperDef.height", new Double(paperDef.getHeight()));
		}
		PlateDef plateDef = sheet.getThePlateDef();
		if (plateDef != null) {
			table.put("PlateDef.Id", plateDef.getId());
			if (plateDef.getUrl() != null) {
				FastTrackToolBox.infoPutUrl(table, "PlateDef.Url", plateDef.getUrl(), "PlateDef.Name");
			}
			if (plateDef.getPid() != null) {
				table.put("PlateDef.PID", plateDef.getPid());
			}
			table.put("PlateDef.Height", new Double(plateDef.getHeight()));
			table.put("PlateDef.Width", new Double(plateDef.getWidth()));
		}
		if (withPrintGroup) {
			Hashtable printGroupTable = getPrintGroupInfo(context, sheet.getThePrintGroup(), withPrintGroup);
			table.putAll(printGroupTable);
		}
		return table;
	}

	/**
	 * Get all info for a given Signature entity.
	 * 
	 * @param signature
	 * @return Hashtable
	 */
	public static Hashtable getSignatureInfo(FastTrackContext context, Signature signature) {
		Hashtable table = new Hashtable();
		table.put("Signature.Id", signature.getId());
		if (signature.getUrl() != null) {
			FastTrackToolBox.infoPutUrl(table, "Signature.Url", signature.getUrl(), "Signature.Name");
		}
		if (signature.getPid() != null) {
			table.put("Signature.PID", signature.getPid());
		}
		return table;
	}

	/**
	 * Get all info for a given Section entity.
	 * 
	 * @param section
	 * @return Hashtable
	 */
	public static Hashtable getSectionInfo(FastTrackContext context, Section section) {
		Hashtable table = new Hashtable();
		table.put("Section.", section.getId());
		if (section.getPid() != null) {
			table.put("Section.PID", section.getPid());
		}
		table.put("Section.Number", new Integer(section.getSectionNumber()));
		if (section.getSectionId() != null) {
			table.put("Section.Sid", section.getSectionId());
		}
		return table;
	}

	/**
	 * Get all info for a given PrintGroupElement entity.
	 * 
	 * @param context
	 * @param printGroupId
	 * @param withImposition
	 *            : include info from all associated imposition.
	 * @return Hashtable
	 */
	public static Hashtable getPrintGroupInfo(FastTrackContext context, String printGroupId, boolean withImposition) {
		try {
			PrintGroup printGroup = context.getPrintGroupElement(printGroupId);
			return getPrintGroupInfo(context, printGroup, withImposition);
		} catch (Exception e) {
			logger.error("Unable to gather info", e);
		}
		return null;
	}

	/**
	 * Get all info for a given PrintGroup entity.
	 * 
	 * @param context
	 * @param printGroup
	 * @param withImposition
	 *            include info from all associated imposition.
	 * @return Hashtable
	 */
	public static Hashtable getPrintGroupInfo(FastTrackContext context, PrintGroup printGroup, boolean withImposition) {
		Hashtable table = new Hashtable();
		table.put("PrintGroup.Id", printGroup.getId());
		if (printGroup.getName() != null) {
			table.put("PrintGroup.Name", printGroup.getName());
		}
		table.put("PrintGroup.Index", new Integer(printGroup.getPrintGroupIndex()));
		if (printGroup.getDescription() != null) {
			table.put("PrintGroup.Description", printGroup.getDescription());
		}
		table.put("PrintGroup.WorkMethod", new Integer(printGroup.getWorkMethod()));
		/* sections table. */
		Vector vSections = new Vector(printGroup.getTheSection().size());
		Iterator itSections = printGroup.getTheSection().iterator();
		while (itSections.hasNext()) {
			Section section = (Section) itSections.next();
			vSections.addElement(getSectionInfo(context, section));
		}
		table.put("PrintGroup.Section", vSections);
		/* signatures table. */
		Vector vSignatures = new Vector(printGroup.getTheSignature().size());
		Iterator itSignatures = printGroup.getTheSignature().iterator();
		while (itSignatures.hasNext()) {
			Signature signature = (Signature) itSignatures.next();
			vSignatures.addElement(getSignatureInfo(context, signature));
		}
		table.put("PrintGroup.Signatures", vSignatures);
		/* comments table. */
		Vector theComments = new Vector(printGroup.getTheComment());
		Collections.sort(theComments, new CommentComparator());
		Vector vComments = new Vector(theComments.size());
		Iterator itComments = theComments.iterator();
		while (itComments.hasNext()) {
			Comment comment = (Comment) itComments.next();
			vComments.addElement(comment.getText());
		}
		table.put("PrintGroup.Comments", vComments);
		/* impositions table. */
		if (withImposition) {
			Hashtable impositionTable = PagelistLib.getImpositionInfo(context, printGroup.getTheImposition());
			table.putAll(impositionTable);
		}
		return table;
	}

	private static class CommentComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			Comment lhs = (Comment) o1;
			Comment rhs = (Comment) o2;
			// Comparing as Integer objects avoids the wrong sign that subtracting extreme idx
			// values could give.
			return new Integer(lhs.getIdx()).compareTo(new Integer(rhs.getIdx()));
		}

	}

	/**
	 * Get all info for a given Flat entity.
	 * 
	 * @param context
	 * @param flat
	 * @param withSheetSide
	 *            include info from a SheetSide.
	 * @param withPlateIds
	 *            list of plates
	 * @return Hashtable
	 */
	public static Hashtable getFlatInfo(FastTrackContext context, Flat flat, boolean withSheetSide,
			boolean withPlateIds, boolean withExtra) {
		Hashtable table = new Hashtable();
		table.put("Flat.Id", flat.getId());
		if (flat.getJdfPartVersion() != null) {
			table.put("Flat.JdfPartVersion", flat.getJdfPartVersion());
		}
		// handle sheetSide
		if (withSheetSide) {
			Hashtable sideTable = getSheetSideInfo(context, flat.getTheSheetSide(), withSheetSide, false);
			table.putAll(sideTable);
		}
		// collect plates list
		if (withPlateIds) {
			Vector vPlateIds = new Vector();
			Iterator itPlates = flat.getThePlate().iterator();
			while (itPlates.hasNext()) {
				Plate currPlate = (Plate) itPlates.next();
				vPlateIds.addElement(currPlate.getId());
			}
			table.put("Flat.PlateIds", vPlateIds);
		}
		return table;
	}

	/**
	 * Get all info for a given PlateElement entity.
	 * 
	 * @param context
	 * @param plate
	 * @param withSheetSide
	 *            include info from a SheetSideElement.
	 * @param withJdfVersions
	 *            include JdfVersions
	 * @param withRippedPlates
	 *            include RippedPlates info
	 * @return Hashtable
	 */
	public static Hashtable getPlateInfo(FastTrackContext context, Plate plate, boolean withSheetSide,
			boolean withJdfVersions, boolean withInk, boolean withRippedPlates) {
		Hashtable table = new Hashtable();
		table.put("Plate.Id", plate.getId());
		if (plate.getPid() != null)
			table.put("Plate.PID", plate.getPid());
		if (plate.getJdfSeparationName() != null)
			table.put("Plate.JdfSeparationName", plate.getJdfSeparationName());
		if (plate.getNrPlannedCopies() > 0)
			table.put("Plate.NrPlannedCopies", new Integer(plate.getNrPlannedCopies()));
		if (plate.getRealizedBy() != null)
			table.put("Plate.RealizedByPlateId", plate.getRealizedBy().getId());
		if (plate.getPlannedBy() != null)
			table.put("Plate.PlannedByPlateId", plate.getPlannedBy().getId());
		// A plate is reported hidden only when it is unplanned, not planned by another plate,
		// complete and normalized, and not delivered. Any one of those failing makes it visible.
		table.put("Plate.Visible", new Boolean((plate.getNrPlannedCopies() > 0) || (plate.getPlannedBy() != null)
				|| !PlateLib.isPlateCompleteAndNormalized(context, plate)
				|| PlateLib.isPlateDelivered(context, plate)));
		// preview
		if (plate.getPreview() != null) {
			RippedPlate preview = plate.getPreview();
			if (preview.getTheFileProxy() != null && preview.getTheFileProxy().getUrl() != null) {
				FastTrackToolBox.infoPutUrl(table, "Plate.PreviewUrl", preview.getTheFileProxy().getUrl());
				table.put("Plate.PreviewPageIndex", new Integer(preview.getPageIndex()));
				table.put("Plate.PreviewChanged", new Integer(preview.getChanged()));
				if (preview.getPid() != null)
					table.put("Plate.PreviewPID", preview.getPid());
			}
		}
		// rippedPlate (last RippedPlate file)
		RippedPlate rippedPlate = getLastRippedPlate(context, plate);
		if (rippedPlate != null) {
			// Plate.Outdated is present only when the newest ripped plate has a nonzero changed
			// value.
			if (rippedPlate.getChanged() != 0)
				table.put("Plate.Outdated", new Integer(rippedPlate.getChanged()));
			if ((rippedPlate.getTheFileProxy() != null) && (rippedPlate.getTheFileProxy().getUrl() != null)) {
				FastTrackToolBox.infoPutUrl(table, "Plate.Url", rippedPlate.getTheFileProxy().getUrl());
				table.put("Plate.PageIndex", new Integer(rippedPlate.getPageIndex()));
			}
		}
		MultipleStatus status = CommonLib.getCachedStatus(context, plate);
		// Without a cached status, a MultipleStatus built with 100 is reported.
		if (status == null)
			table.put("Plate.Status", new MultipleStatus(FastTrackConstants.STATUS_WAITING_FOR_RETRIEVAL));
		else
			table.put("Plate.Status", status);
		// rippedplates table.
		if (withRippedPlates) {
			Vector res = new Vector();
			// Ripped plates of this plate, its realizing plate and its planning plate are all
			// listed, with no duplicate removal.
			for (Iterator ripiter = plate.getTheRippedPlate().iterator(); ripiter.hasNext();)
				res.add(getRippedPlateInfo(context, (RippedPlate) ripiter.next(), false));
			if (plate.getRealizedBy() != null) {
				for (Iterator ripiter = plate.getRealizedBy().getTheRippedPlate().iterator(); ripiter.hasNext();)
					res.add(getRippedPlateInfo(context, (RippedPlate) ripiter.next(), false));
			}
			if (plate.getPlannedBy() != null) {
				for (Iterator ripiter = plate.getPlannedBy().getTheRippedPlate().iterator(); ripiter.hasNext();)
					res.add(getRippedPlateInfo(context, (RippedPlate) ripiter.next(), false));
			}
			table.put("Plate.RippedPlates", res);
		}
		// Separations table.
		Vector vSeparationIds = new Vector();
		Iterator itSeparations = plate.getTheSeparation().iterator();
		while (itSeparations.hasNext()) {
			Separation separation = (Separation) itSeparations.next();
			vSeparationIds.addElement(separation.getId());
		}
		table.put("Plate.SeparationIds", vSeparationIds);
		// flats table.
		if (withJdfVersions) {
			Vector vJdfVersions = new Vector();
			Iterator itFlats = plate.getTheFlat().iterator();
			while (itFlats.hasNext()) {
				Flat currFlat = (Flat) itFlats.next();
				if (currFlat.getJdfPartVersion() != null) {
					vJdfVersions.addElement(currFlat.getJdfPartVersion());
				}
			}
			if (!vJdfVersions.isEmpty()) {
				table.put("Plate.JdfPartVersions", vJdfVersions);
			}
		}
		// ink table.
		if (withInk && (plate.getTheInk() != null)) {
			table.put("Plate.Ink", new UnifiedInk(plate.getTheInk()));
		}
		// sheetSide table.
		if (withSheetSide) {
			// withSheetSide cascades through sheet and print group up to the imposition.
			Hashtable sideTable = getSheetSideInfo(context, plate.getTheSheetSide(), withSheetSide, false);
			table.putAll(sideTable);
		}
		return table;
	}
    

	
	/**
	 * Get all info for a givenRippedPlateElement entity.
	 * 
	 * @param context
	 * @param plate
	 * @return Hashtable
	 */
	public static Hashtable getRippedPlateInfo(FastTrackContext context, RippedPlate plate, boolean withPlate) {
		Hashtable table = new Hashtable();
		table.put("RippedPlate.Id", plate.getId());
		if (plate.getPid() != null)
			table.put("RippedPlate.PID", plate.getPid());
		if (plate.getTaskId() != null)
			table.put("RippedPlate.TaskId", plate.getTaskId());
		// A barcode lookup needs both PID and task id; the first match is used, padded to six
		// digits.
		if ((plate.getPid() != null) && (plate.getTaskId() != null)) {
			String barcode = PlateLib.getBarCodeForPlate(context, plate.getPid(), plate.getTaskId());
			if (barcode != null)
				table.put("RippedPlate.Barcode", barcode);
		}
		if (plate.getThePlate() != null)
			table.put("RippedPlate.PlateId", plate.getThePlate().getId());
		if (plate.getCreated() != null)
			table.put("RippedPlate.Created", plate.getCreated());
		table.put("RippedPlate.Outdated", new Integer(plate.getChanged()));
		if (plate.getTheFileProxy() != null) {
			table.put("RippedPlate.PageIndex", new Integer(plate.getPageIndex()));
			FastTrackToolBox.infoPutUrl(table, "RippedPlate.Url", plate.getTheFileProxy().getUrl());
		}
		// Exposed Plates table.
		Vector vectExposePlates = new Vector();
		Collection exposeCollect = plate.getTheExposedPlate();
		for (Iterator iter = exposeCollect.iterator(); iter.hasNext();) {
			ExposedPlate currExposedPlate = (ExposedPlate) iter.next();
			vectExposePlates.add(getExposedPlateInfo(context, currExposedPlate));
		}
		table.put("RippedPlate.ExposedPlates", vectExposePlates);
		// handle plate
		if (withPlate && plate.getThePlate() != null) {
			// The nested plate table leaves out its ripped plates list but includes the sheet side
			// chain, since withPlate is true here.
			Hashtable plateTable = getPlateInfo(context, plate.getThePlate(), withPlate, true, true, false);
			table.putAll(plateTable);
		}
		return table;
	}

	/**
	 * Get all info for a givenExposedPlate entity.
	 * 
	 * @param context
	 * @param plate
	 * @return Hashtable
	 */
	public static Hashtable getExposedPlateInfo(FastTrackContext context, ExposedPlate plate) {
		Hashtable table = new Hashtable();
		table.put("ExposedPlate.Id", plate.getId());
		if (plate.getUserId() != null)
			table.put("ExposedPlate.Uid", plate.getUserId());
		table.put("ExposedPlate.Status", new SingleStatus(plate.getStatus(), plate.getDate(), plate.getComment(),
				plate.getUserId()));
		return table;
	}

	/**
	 * getLastRippedPlate
	 * 
	 * @param plate
	 */
	public static RippedPlate getLastRippedPlate(FastTrackContext context, Plate plate) {
		// Picks the newest ripped plate by creation time across this plate, its realizing plate
		// and its planning plate. Each candidate needs a non-null created date. The strict
		// comparison keeps the first of equal times, and the result is null when there are none.
		RippedPlate rippedPlate = null;
		Iterator iter = plate.getTheRippedPlate().iterator();
		while (iter.hasNext()) {
			RippedPlate currRippedPlate = (RippedPlate) iter.next();
			if ((rippedPlate == null) || (rippedPlate.getCreated().getTime() < currRippedPlate.getCreated().getTime())) {
				rippedPlate = currRippedPlate;
			}
		}
		// ripped plates of the realizing plate.
		if (plate.getRealizedBy() != null) {
			Iterator iterRPB = plate.getRealizedBy().getTheRippedPlate().iterator();
			while (iterRPB.hasNext()) {
				RippedPlate currRippedPlate = (RippedPlate) iterRPB.next();
				if ((rippedPlate == null)
						|| (rippedPlate.getCreated().getTime() < currRippedPlate.getCreated().getTime())) {
					rippedPlate = currRippedPlate;
				}
			}
		}
		// ripped plates of the planning plate.
		if (plate.getPlannedBy() != null) {
			Iterator iterRPB = plate.getPlannedBy().getTheRippedPlate().iterator();
			while (iterRPB.hasNext()) {
				RippedPlate currRippedPlate = (RippedPlate) iterRPB.next();
				if ((rippedPlate == null)
						|| (rippedPlate.getCreated().getTime() < currRippedPlate.getCreated().getTime())) {
					rippedPlate = currRippedPlate;
				}
			}
		}
		return rippedPlate;
	}

	/**
	 * getLastExposedPlate
	 * 
	 * @param context
	 * @param ripped
	 */
	public static ExposedPlate getLastExposedPlate(FastTrackContext context, RippedPlate ripped) {
		// Picks the newest by date; the strict comparison keeps the first of equal dates. Every
		// exposed plate must have a date.
		ExposedPlate exposed = null;
		Iterator iter = ripped.getTheExposedPlate().iterator();
		while (iter.hasNext()) {
			ExposedPlate currExposedPlate = (ExposedPlate) iter.next();
			if ((exposed == null) || (exposed.getDate().getTime() < currExposedPlate.getDate().getTime())) {
				exposed = currExposedPlate;
			}
		}
		return exposed;
	}

	/**
	 * getLastExposedPlate
	 * 
	 * @param context
	 * @param plate
	 */
	public static ExposedPlate getLastExposedPlate(FastTrackContext context, Plate plate) {
		RippedPlate rp = getLastRippedPlate(context, plate);
		if (rp == null)
			return null;
		return getLastExposedPlate(context, rp);
	}

	/**
	 * isPlateCompleteAndNormalized
	 */
	public static boolean isPlateCompleteAndNormalized(FastTrackContext context, Plate plate) {
		// Completeness and normalization are judged on the realizing plate when there is one.
		if (plate.getRealizedBy() != null)
			plate = plate.getRealizedBy(); // print time plates only !!!
		if (plate.getTheSeparation().isEmpty()) {
			return false;
		}
		Iterator iter = plate.getTheSeparation().iterator();
		while (iter.hasNext()) {
			Separation separation = (Separation) iter.next();
			if (!PlateLib.isSeparationComplete(context, separation)) {
				return false;
			}
			if (!PlateLib.isSeparationNormalized(context, separation)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Get Status of the last exposed plate
	 * 
	 * @param context
	 * @param plate
	 * @return the plate status
	 */
	public static Status getProperStatus(FastTrackContext context, Plate plate) {
		ExposedPlate ep = getLastExposedPlate(context, plate);
		// Without an exposure a default MultipleStatus is returned; the ripped plate variant below
		// uses MultipleStatus(0).
		if (ep == null)
			return new MultipleStatus();
		return new MultipleStatus(ep.getStatus(), ep.getDate(), ep.getComment());
	}

	/**
	 * Get Status of a Ripped Plate
	 * 
	 * @param context
	 * @param rp
	 * @return the plate status
	 */
	public static Status getProperStatusOfRippedPlate(FastTrackContext context, RippedPlate rp) {
		ExposedPlate ep = getLastExposedPlate(context, rp);
		if (ep == null)
			return new MultipleStatus(FastTrackConstants.STATUS_NO_STATUS);
		return new MultipleStatus(ep.getStatus(), ep.getDate(), ep.getComment());
	}

	/**
	 * Get Status of an Exposed Plate
	 * 
	 * @param context
	 * @param ep
	 * @return the plate status
	 */
	public static Status getProperStatusOfExposedPlate(FastTrackContext context, ExposedPlate ep) {
		return new MultipleStatus(ep.getStatus(), ep.getDate(), ep.getComment());
	}

	/**
	 * is plate ready.
	 * 
	 * @param context
	 * @param plate
	 */
	public static boolean isPlateReady(FastTrackContext context, Plate plate) {
		// based on separations
		if (plate.getRealizedBy() != null)
			plate = plate.getRealizedBy(); // print time plates only
		// A plate without separations is never ready.
		if (plate.getTheSeparation().isEmpty()) {
			return false;
		}
		Iterator iter = plate.getTheSeparation().iterator();
		while (iter.hasNext()) {
			Separation separation = (Separation) iter.next();
			if (!PlateLib.isSeparationReady(context, separation)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * is plate complete.
	 * 
	 * @param context
	 * @param plate
	 */
	public static boolean isPlateComplete(FastTrackContext context, Plate plate) {
		// based on separations
		if (plate.getRealizedBy() != null)
			plate = plate.getRealizedBy(); // print time plates only
		if (plate.getTheSeparation().isEmpty()) {
			return false;
		}
		Iterator iter = plate.getTheSeparation().iterator();
		while (iter.hasNext()) {
			Separation separation = (Separation) iter.next();
			if (!PlateLib.isSeparationComplete(context, separation)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * is plate normalized.
	 * 
	 * @param context
	 * @param plate
	 */
	public static boolean isPlateNormalized(FastTrackContext context, Plate plate) {
		// based on separations
		if (plate.getRealizedBy() != null)
			plate = plate.getRealizedBy(); // print time plates only
		if (plate.getTheSeparation().isEmpty()) {
			return false;
		}
		Iterator iter = plate.getTheSeparation().iterator();
		while (iter.hasNext()) {
			Separation separation = (Separation) iter.next();
			if (!PlateLib.isSeparationNormalized(context, separation)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * is plate delivered.
	 * 
	 * @param context
	 * @param plate
	 * @return true if all required Inks and Layers were delivered.
	 */
	public static boolean isPlateDelivered(FastTrackContext context, Plate plate) {
		// Delivery is judged on the realizing plate when there is one. A plate with no
		// separations, or with any separation lacking an ink, is never delivered.
		if (plate.getRealizedBy() != null)
			plate = plate.getRealizedBy(); // print time plates only
		if (plate.getTheSeparation().isEmpty()) {
			return false;
		}
		// collect all inks for this plate
		HashSet inks = new HashSet();
		// Inks and layers are checked as two separate sets, not as ink-layer pairs. The plate
		// counts as delivered when every ink of an undelivered separation also appears on some
		// delivered separation, and every layer likewise. Example: (Cyan, L1) delivered and (Cyan,
		// L2) undelivered leaves L2 uncovered, so the result is false; adding a delivered (Black,
		// L2) makes it true.
		HashSet undeliveredInks = new HashSet();
		HashSet layerIds = new HashSet();
		HashSet undeliveredLayers = new HashSet();
		Iterator iter = plate.getTheSeparation().iterator();
		while (iter.hasNext()) {
			Separation separation = (Separation) iter.next();
			if (separation.getTheInk() == null)
				return false;
			if (PlateLib.isSeparationDelivered(context, separation)) {
				inks.add(new UnifiedInk(separation.getTheInk()));
				// Every separation of the plate must have an imposition layer here.
				layerIds.add(separation.getTheImpositionLayer().getId());
			} else {
				undeliveredInks.add(new UnifiedInk(separation.getTheInk()));
				undeliveredLayers.add(separation.getTheImpositionLayer().getId());
			}
		}
		// has the required delivered inks in the delivered layers
		iter = undeliveredInks.iterator();
		while (iter.hasNext()) {
			UnifiedInk unifiedInk = (UnifiedInk) iter.next();
			if (!inks.contains(unifiedInk)) {
				return false;
			}
		}
		iter = undeliveredLayers.iterator();
		while (iter.hasNext()) {
			String layerId = (String) iter.next();
			if (!layerIds.contains(layerId)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * is non-background layer ready.
	 * 
	 * @param context
	 * @param layer
	 */
	public static boolean isVariantReady(FastTrackContext context, ImpositionLayer layer) {
		// The layer's own separations must be ready, and so must those of the imposition's
		// background layer. The background is checked once when the layer is the background
		// itself.
		ImpositionLayer bgLayer = UseCaseLib.getBackgroundLayer(context, layer.getTheImposition());
		Iterator iter = layer.getTheSeparation().iterator();
		while (iter.hasNext()) {
			Separation separation = (Separation) iter.next();
			if (!PlateLib.isSeparationReady(context, separation)) {
				return false;
			}
		}
		if ((bgLayer != null) && (!layer.equals(bgLayer))) {
			Iterator iterBG = bgLayer.getTheSeparation().iterator();
			while (iterBG.hasNext()) {
				Separation separation = (Separation) iterBG.next();
				if (!PlateLib.isSeparationReady(context, separation)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * is imposition ready.
	 * 
	 * @param context
	 * @param imposition
	 */
	public static boolean isImpositionReady(FastTrackContext context, Imposition imposition) {
		Iterator iterLayers = imposition.getTheImpositionLayer().iterator();
		while (iterLayers.hasNext()) {
			ImpositionLayer layer = (ImpositionLayer) iterLayers.next();
			Iterator iter = layer.getTheSeparation().iterator();
			while (iter.hasNext()) {
				Separation separation = (Separation) iter.next();
				if (!PlateLib.isSeparationReady(context, separation)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * is imposition layer complete and normalized.
	 * 
	 * @param context
	 * @param layer
	 */
	public static boolean isImpositionLayerComplete(FastTrackContext context, ImpositionLayer layer) {
		// A layer with no separations counts as complete, whereas a plate with no separations
		// never does.
		Iterator iter = layer.getTheSeparation().iterator();
		while (iter.hasNext()) {
			Separation separation = (Separation) iter.next();
			if (!PlateLib.isSeparationComplete(context, separation)) {
				return false;
			}
			if (!PlateLib.isSeparationNormalized(context, separation)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * is imposition complete.
	 * 
	 * @param context
	 * @param imposition
	 */
	public static boolean isImpositionComplete(FastTrackContext context, Imposition imposition) {
		Iterator iterLayers = imposition.getTheImpositionLayer().iterator();
		while (iterLayers.hasNext()) {
			ImpositionLayer layer = (ImpositionLayer) iterLayers.next();
			if (!PlateLib.isImpositionLayerComplete(context, layer)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * can create preview of a plate.
	 * 
	 * @param context
	 * @param plate
	 */
	public static boolean canCreatePlatePreview(FastTrackContext context, Plate plate, boolean useForInit) {
		if (plate.getRealizedBy() != null)
			plate = plate.getRealizedBy(); // NOT proof time plates !!!
		if (plate.getTheSeparation().isEmpty()) {
			return false;
		}
		// Outside init, readiness and delivery are the only conditions, and true follows them
		// directly. With useForInit those checks are skipped and only the existing preview
		// decides.
		if (!useForInit) {
			if (!PlateLib.isPlateReady(context, plate)) {
				return false;
			}
			if (!PlateLib.isPlateDelivered(context, plate)) {
				return false;
			}
		}
		// preview should exist and be VALID
		if (!useForInit) {
			return true;
		}
		// From here useForInit is always true. The planning plate's preview is used, falling back
		// to its realizing plate's preview.
		if (plate.getPlannedBy() != null)
			plate = plate.getPlannedBy(); // proof time plates !!!
		RippedPlate rp = plate.getPreview();
		if (rp == null && plate.getRealizedBy() != null && plate.getRealizedBy().getPreview() != null) {
			rp = plate.getRealizedBy().getPreview();
		}
		if (rp != null && rp.getTheFileProxy() != null && rp.getTheFileProxy().getUrl() != null) {
			// Because useForInit is true here, a changed value of exactly 256 does not by itself
			// call for a new preview; any other nonzero value does.
			if ((rp.getChanged() != 0) && (!useForInit || (rp.getChanged() != FastTrackConstants.PLATE_CHANGED_PREVIEW))) {
				return true;
			}
			// A plate PID that differs from the preview's PID also calls for a new preview. With
			// no preview file at all, a preview can be created.
			if ((plate.getPid() != null) && !plate.getPid().equals(rp.getPid())) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * can rip preview of a plate.
	 * 
	 * @param context
	 * @param plate
	 */
	public static boolean canRipPlatePreview(FastTrackContext context, Plate plate) {
		if (plate.getPlannedBy() != null)
			plate = plate.getPlannedBy(); // proof time plates
		// Same lookup as getPlatePreview: the planning plate's preview, else its realizing plate's
		// preview.
		RippedPlate rp = plate.getPreview();
		if (rp == null && plate.getRealizedBy() != null && plate.getRealizedBy().getPreview() != null) {
			rp = plate.getRealizedBy().getPreview();
		}
		// not ripped at all.
		if (rp == null) {
			return false;
		}
		// flag 0x100 is set
		if ((rp.getChanged() & 0x100) != 0) {
			return false;
		}
		// PrintPID NOT changed.
		if ((plate.getPid() != null) && (!plate.getPid().equals(rp.getPid()))) {
			// Rippable only when the plate has no PID or it equals the preview's PID.
			return false;
		}
		return true;
	}

	/**
	 * get plate readyMode.
	 * 
	 * @param context
	 * @return the ready mode job parameter, 1 when not set
	 */
	public static int getPlateReadyMode(FastTrackContext context) {
		// The key is looked up exactly as written; any spelling change here changes which job
		// parameter is read.
		String readyMode = context.getJobParameterAsString("Plare.Ready");
		if (readyMode == null)
			return FastTrackConstants.PLATE_READY_NOTHING_REJECTED;
		// An absent value gives 1; a non-numeric value throws NumberFormatException.
		return Integer.parseInt(readyMode);
	}

	/**
	 * get pageList for plate's file.
	 * 
	 * @param context
	 * @param plate
	 */
	public static int getPlateFilePageIndex(FastTrackContext context, Plate plate) {
		// Makes the same choice as getPlateFile, so the index belongs to that file; 0 when neither
		// exists.
		if (plate.getRealizedBy() != null)
			plate = plate.getRealizedBy(); // print time plates only
		// use the real plate.
		if ((plate.getPreview() != null) && (plate.getPreview().getTheFileProxy() != null)) {
			return plate.getPreview().getPageIndex();
		}
		RippedPlate rippedPlate = getLastRippedPlate(context, plate);
		if (rippedPlate != null && rippedPlate.getTheFileProxy() != null) {
			return rippedPlate.getPageIndex();
		}
		return 0;
	}

    /**
     * Get all infos for a given ImposiionElement entity.
     * 
     * @param context
     * @param imposId
     * @return Hashtable
     */
    public static Hashtable getAllFlatsInfo(FastTrackContext context,String imposId)
    {
    	Imposition imposition = context.getImpositionElementEx(imposId);
    	return getAllFlatsInfo(context,imposition);
    }
   
	/**
	 * Get all infos for a given Imposition entity.
	 * This method returns a pseudo 'linked data' (actually an Hashtable for a JDF Imposition part).
	 * 
	 * @param context
	 * @param imposition
	 * @return Hashtable
	 */
	public static Hashtable getAllFlatsInfo(FastTrackContext context, Imposition imposition) {
		// fill the table for the ImpositionLayersList
		Hashtable table = PagelistLib.getImpositionInfo(context, imposition);
		Hashtable inner;
		// create a table per ImpositionLayer and store it in the table.
		Hashtable impoToimpoLayer = new Hashtable();
		// Child tables are stored before they are filled; they are held by reference, so later
		// puts appear in the result.
		table.put("Global.Imposition2ImpositionLayers", impoToimpoLayer);
		for (Iterator itLayers = imposition.getTheImpositionLayer().iterator(); itLayers.hasNext();) {
			ImpositionLayer layer = (ImpositionLayer) itLayers.next();
			inner = PagelistLib.getImpositionLayerInfo(context, layer, false);
			impoToimpoLayer.put(layer.getId(), inner);
		}
		// create all sheetSideTables 
		Hashtable printGroupToSheet = new Hashtable();
		table.put("Global.Imposition2PrintGroups",printGroupToSheet);
		for (Iterator iter = imposition.getThePrintGroup().iterator(); iter.hasNext();) {
			PrintGroup printGroup = (PrintGroup) iter.next();
			Hashtable printGroupInfos = PlateLib.getPrintGroupInfo(context, printGroup, false);
			printGroupToSheet.put(printGroup.getId(),printGroupInfos);
			//sheet List
			Hashtable sheetToSides = new Hashtable();
			printGroupInfos.put("Global.PrintGroup2Sheets",sheetToSides);
			for (Iterator itSheet = printGroup.getTheSheet().iterator(); itSheet.hasNext();) {
				Sheet sheet = (Sheet) itSheet.next();
				Hashtable sheetInfos = PlateLib.getSheetInfo(context, sheet, false);
				sheetToSides.put(sheet.getId(), sheetInfos);
				// SheetSide table
				Hashtable sheetSideToSeparation = new Hashtable();
				sheetInfos.put("Global.Sheet2SheetSides",sheetSideToSeparation);
				for (Iterator itSheetSide = sheet.getTheSheetSide().iterator(); itSheetSide.hasNext();) {
					SheetSide sheetSide = (SheetSide) itSheetSide.next();
					// Side tables carry layer thumbnails, but sheet and print group info are not
					// cascaded into them.
					Hashtable sideInfos = PlateLib.getSheetSideInfo(context, sheetSide, false, true);
					sheetSideToSeparation.put(sheetSide.getId(), sideInfos);
					// Separations table
					Hashtable sepToLayer = new Hashtable();
					sideInfos.put("Global.SheetSide2Separations",sepToLayer);
					for (Iterator itSeparations = sheetSide.getTheSeparation().iterator(); itSeparations.hasNext();) {
						Separation separation = (Separation) itSeparations.next();
					    Hashtable sepInfos = PlateLib.getSeparationInfo(context, separation, false, true, true);
					    sepToLayer.put(separation.getId(),sepInfos);
					}
					// Plates table
					Hashtable plateToPlatePreview = new Hashtable();
					sideInfos.put("Global.SheetSide2Plates",plateToPlatePreview);
					for (Iterator itPlates = sheetSide.getThePlate().iterator(); itPlates.hasNext();) {
						Plate plate = (Plate) itPlates.next();
					    Hashtable plateInfos = PlateLib.getPlateInfo(context, plate, false, true, true,true);
					    plateToPlatePreview.put(plate.getId(),plateInfos);
					}
				}
			}
		}
		return table;
	}
    
	/**
	 * Get All Info from all the Impositions
	 * 
	 * @param context
	 * @return
	 */
	public static Hashtable getAllFlatsInfo(FastTrackContext context) {
		// Keyed by imposition id.
		Hashtable table = new Hashtable();
		for (Iterator iter = context.getImpositionElementsEx().iterator(); iter.hasNext();) {
			Imposition imposition = (Imposition) iter.next();
			Hashtable iTable = PlateLib.getAllFlatsInfo(context, imposition);
			table.put(imposition.getId(), iTable);
		}
		return table;
	}

	/**
	 * get the plate preview, when it exists.
	 * 
	 * @param context
	 * @param plate
	 * @return the file url or null if plate has NOT been ripped yet.
	 */
	public static BG_TURL getPlatePreview(FastTrackContext context, Plate plate) {
		// The planning plate's preview is used, falling back to its realizing plate's preview.
		if (plate.getPlannedBy() != null)
			plate = plate.getPlannedBy(); // proof time plates
		RippedPlate rp = plate.getPreview();
		if (rp == null && plate.getRealizedBy() != null && plate.getRealizedBy().getPreview() != null)
			rp = plate.getRealizedBy().getPreview();
		if (rp == null)
			return null;
		if (rp.getTheFileProxy() != null && rp.getTheFileProxy().getUrl() != null) {
			return FastTrackToolBox.createUrl(rp.getTheFileProxy().getUrl());
		}
		return null;
	}

	/**
	 * get pageList for the plate's preview.
	 * 
	 * @param context
	 * @param plate
	 */
	public static int getPlatePreviewPageIndex(FastTrackContext context, Plate plate) {
		if (plate.getPlannedBy() != null)
			plate = plate.getPlannedBy(); // proof time plates
		RippedPlate rp = plate.getPreview();
		if (rp == null && plate.getRealizedBy() != null && plate.getRealizedBy().getPreview() != null)
			rp = plate.getRealizedBy().getPreview();
		if (rp == null)
			return 0;
		return rp.getPageIndex();
	}

	/**
	 * get the file join to a ripped plate.
	 * 
	 * @param context
	 * @param rp
	 * @return the file url or null if the plate has not been ripped yet.
	 */
	public static BG_TURL getRippedPlateFile(FastTrackContext context, RippedPlate rp) {
		if (rp.getTheFileProxy() == null)
			return null;
		return FastTrackToolBox.createUrl(rp.getTheFileProxy().getUrl());
	}

	/**
	 * getRippedPlateFile in bulk mode.
	 * 
	 * @param context
	 * @param rippedPlateIds
	 * @return a collection of file url or null if the plate has not been ripped yet.
	 */
	public static Collection getRippedPlateFile(FastTrackContext context, Collection rippedPlateIds) {
		// One entry per id in iteration order, null where a ripped plate has no file.
		Collection res = FastTrackToolBox.cloneEmpty(rippedPlateIds);
		for (Iterator iter = rippedPlateIds.iterator(); iter.hasNext();) {
			String rippedPlateId = (String) iter.next();
			RippedPlate rp = context.getRippedPlateElementEx(rippedPlateId);
			res.add(PlateLib.getRippedPlateFile(context, rp));
		}
		return res;
	}

	/**
	 * getSeparationsThatCanJoinPlate.
	 * 
	 * @param context
	 * @param plate
	 */
	public static Vector whichSeparationsCanJoinPlate(FastTrackContext context, Plate plate) {
		// Null for a planned plate without a realizing plate; an empty vector when nothing can
		// join.
		if (plate.getNrPlannedCopies() > 0) {
			if (plate.getRealizedBy() == null)
				return null;
			plate = plate.getRealizedBy();
		}
		SheetSide sheetSide = plate.getTheSheetSide();
		Vector candidates = new Vector();
		Iterator iterSep = sheetSide.getTheSeparation().iterator();
		while (iterSep.hasNext()) {
			Separation separation = (Separation) iterSep.next();
			if (canSeparationJoinPlate(context, separation, plate))
				candidates.addElement(separation);
		}
		return candidates;
	}

	/**
	 * canSeparationJoinPlate ?
	 * 
	 * @param context
	 * @param separation
	 * @param plate
	 * @return whether the separation can join the plate
	 */
	public static boolean canSeparationJoinPlate(FastTrackContext context, Separation separation, Plate plate) {
		// A planned plate is judged through its realizing plate; a planned plate without one
		// accepts nothing.
		if (plate.getNrPlannedCopies() > 0) {
			if (plate.getRealizedBy() == null)
				return false;
			plate = plate.getRealizedBy();
		}
		if (!separation.getTheSheetSide().equals(plate.getTheSheetSide()))
			return false;
		if (plate.getTheSeparation().contains(separation)) // already on this plate
			return false;
		// Background separations may join any plate on the same side that does not already hold
		// them.
		if (UseCaseLib.isBackgroundLayer(context, separation.getTheImpositionLayer()))
			return true;
		// if there already are variant layers, this variant layer must belong to that layer
		ImpositionLayer layer = null;
		// Only the first non-background layer found on the plate is compared; a variant separation
		// must come from that layer.
		Iterator iter = plate.getTheSeparation().iterator();
		while (iter.hasNext()) {
			Separation lsep = (Separation) iter.next();
			if (lsep.getTheImpositionLayer() != null
					&& !UseCaseLib.isBackgroundLayer(context, lsep.getTheImpositionLayer())) {
				layer = lsep.getTheImpositionLayer();
				break;
			}
		}
		if ((layer != null) && !layer.equals(separation.getTheImpositionLayer())) {
			return false;
		}
		return true;
	}

	/**
	 * Get missing ImpositionLayer Separations for a given plate. If main layer's ink variant is missing, then background may be missing, too. If
	 * background variant is missing, then this one is added to ExcessSep.
	 * 
	 * @param context
	 * @param plate
	 */
	public static Collection getMissingSeparationsForPlate(FastTrackContext context, Plate plate, Collection bundle) {
		// Returns null when the bundle cannot join the plate at all, and an empty set when nothing
		// is missing. Null also comes back for an empty bundle or a planned plate without a
		// realizing plate. It also comes back for a plate with no ink or sheet side, and for any
		// bundle separation without ink or layer or on another side. A bundle spanning two
		// non-background layers gives null too.
		if (plate == null || bundle == null || bundle.isEmpty())
			return null;
		if (plate.getNrPlannedCopies() > 0) {
			if (plate.getRealizedBy() == null)
				return null;
			plate = plate.getRealizedBy();
		}
		SheetSide sheetSide = plate.getTheSheetSide();
		if (plate.getTheInk() == null || sheetSide == null)
			return null;
		// handle the simple case (single separation join plate)
		UnifiedInk plateInk = new UnifiedInk(plate.getTheInk());
		boolean hasPlateInk = false;
		boolean hasBackground = false;
		ImpositionLayer bundleLayer = null;
		Iterator iter = bundle.iterator();
		while (iter.hasNext()) {
			Separation sep = (Separation) iter.next();
			Ink separationInk = sep.getTheInk();
			if (separationInk == null)
				return null;
			if (plateInk.equals(new UnifiedInk(separationInk)))
				hasPlateInk = true;
			ImpositionLayer layer = sep.getTheImpositionLayer();
			if (layer == null)
				return null;
			if (UseCaseLib.isBackgroundLayer(context, layer))
				hasBackground = true;
			else {
				if ((bundleLayer != null) && !bundleLayer.equals(layer)) // different layer
					return null; // not possible to join.
				bundleLayer = layer;
			}
			if (!sheetSide.equals(sep.getTheSheetSide()))
				return null;
		}
		HashSet result = new HashSet();
		// When the plate's own ink is absent from the bundle, separations of that ink on the sheet
		// side are reported missing. Only layers the bundle already covers count: a background
		// layer if the bundle holds one, and bundleLayer for variants.
		if (!hasPlateInk) {
			iter = sheetSide.getTheSeparation().iterator();
			while (iter.hasNext()) {
				Separation sep = (Separation) iter.next();
				if (sep.getTheInk() == null || sep.getTheImpositionLayer() == null)
					continue;
				Ink sepInk = sep.getTheInk();
				ImpositionLayer currLayer = sep.getTheImpositionLayer();
				boolean isBackground = UseCaseLib.isBackgroundLayer(context, currLayer);
				if ((isBackground && !hasBackground) || (!isBackground 
						&& (bundleLayer == null || !bundleLayer.equals(currLayer)))) // different layer
					continue;
				if (plateInk.equals(new UnifiedInk(sepInk)))
					result.add(sep);
			}
		}
		// handle the remaining case (multiple ImpositionLayer Separations
		// join plate, but they don't contain the plate's Separation)
		if (bundleLayer == null || !hasBackground)
			return result;
		Hashtable hashtable = new Hashtable();
		iter = bundle.iterator();
		while (iter.hasNext()) {
			Separation sep = (Separation) iter.next();
			UnifiedInk key = new UnifiedInk(sep.getTheInk());
			// Each ink toggles in and out of the table, so only inks found an odd number of times
			// in the bundle remain. Example: bundle {background Cyan, variant Cyan, background
			// Magenta} leaves only Magenta, mapped to its background separation.
			if (hashtable.containsKey(key)) // both background
													// and variant have (may
													// have) same ink !!!
				hashtable.remove(key);
			else
				hashtable.put(key, sep);
		}
		if (hashtable.isEmpty())
			return result;
		// if non-empty Hashtable, then a background ink variance is missing
		iter = hashtable.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			UnifiedInk inkuni = (UnifiedInk) entry.getKey();
			Separation sep = (Separation) entry.getValue();
			// wantBackground is true when the unpaired separation sits on the bundle's variant
			// layer, so its partner is sought on a background layer. Otherwise the partner is the
			// same ink on bundleLayer. In the example above, Magenta came from the background, so
			// a Magenta separation on bundleLayer is reported missing.
			boolean wantBackground = bundleLayer.equals(sep
					.getTheImpositionLayer());
			Iterator iterx = sheetSide.getTheSeparation().iterator();
			while (iterx.hasNext()) {
				Separation tmpsep = (Separation) iterx.next();
				if (tmpsep.equals(sep))
					continue;
				if (tmpsep.getTheInk() == null)
					continue;
				if (!inkuni.equals(new UnifiedInk(tmpsep.getTheInk())))
					continue;
				if (wantBackground
						&& UseCaseLib.isBackgroundLayer(context, tmpsep
								.getTheImpositionLayer()))
					result.add(tmpsep); // missing background layer
				if (!wantBackground
						&& bundleLayer.equals(tmpsep.getTheImpositionLayer()))
					result.add(tmpsep); // missing main layer
			}
		}
		return result;
	}

	/**
	 * Get excess Separations for a given plate having a collection of Separations to join.
	 * 
	 * @param context
	 * @param plate
	 */
	public static Collection getExcessSeparationsForPlate(FastTrackContext context, Plate plate, Collection bundle) {
		// Same null rules as getMissingSeparationsForPlate. Null means the bundle cannot join, and
		// an empty set means nothing is excess.
		if (plate == null || bundle == null || bundle.isEmpty())
			return null;
		if (plate.getNrPlannedCopies() > 0) {
			if (plate.getRealizedBy() == null)
				return null;
			plate = plate.getRealizedBy();
		}
		SheetSide sheetSide = plate.getTheSheetSide();
		if (plate.getTheInk() == null || sheetSide == null)
			return null;
		// handle the simple case (single separation join plate)
		UnifiedInk plateInk = new UnifiedInk(plate.getTheInk());
		boolean hasPlateInk = false;
		boolean hasBackground = false;
		ImpositionLayer bundleLayer = null;
		Iterator iter = bundle.iterator();
		while (iter.hasNext()) {
			Separation sep = (Separation) iter.next();
			Ink separationInk = sep.getTheInk();
			if (separationInk == null)
				return null;
			if (plateInk.equals(new UnifiedInk(separationInk)))
				hasPlateInk = true;
			ImpositionLayer layer = sep.getTheImpositionLayer();
			if (layer == null)
				return null;
			if (UseCaseLib.isBackgroundLayer(context, layer))
				hasBackground = true;
			else {
				if ((bundleLayer != null) && !bundleLayer.equals(layer)) // different layer
					return null; // not possible to join.
				bundleLayer = layer;
			}
			if (!sheetSide.equals(sep.getTheSheetSide()))
				return null;
		}
		// A bundle lacking the plate's ink is entirely excess. A bundle with only background
		// separations, or only one variant layer, has no excess.
		if (!hasPlateInk)
			return bundle; // excess is all sep
		if (bundleLayer == null || !hasBackground)
			return new HashSet();
		Hashtable hashtable = new Hashtable();
		iter = bundle.iterator();
		while (iter.hasNext()) {
			Separation sep = (Separation) iter.next();
			UnifiedInk key = new UnifiedInk(sep.getTheInk());
			if (hashtable.containsKey(key)) // background and variant have (may
											// have) same ink !!!
				hashtable.remove(key);
			else
				hashtable.put(key, sep);
		}
		HashSet excess = new HashSet();
		iter = hashtable.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			UnifiedInk inkuni = (UnifiedInk) entry.getKey();
			Separation sep = (Separation) entry.getValue();
			boolean wantBackground = bundleLayer.equals(sep
					.getTheImpositionLayer());
			Iterator iterx = sheetSide.getTheSeparation().iterator();
			while (iterx.hasNext()) {
				Separation tmpsep = (Separation) iterx.next();
				if (tmpsep.equals(sep))
					continue;
				if (tmpsep.getTheInk() == null)
					continue;
				if (!inkuni.equals(new UnifiedInk(tmpsep.getTheInk())))
					continue;
				// The unpaired bundle separation itself is marked excess here.
				// getMissingSeparationsForPlate instead adds its counterpart from the sheet side.
				if (wantBackground
						&& UseCaseLib.isBackgroundLayer(context, tmpsep
								.getTheImpositionLayer()))
					excess.add(sep); // the simple case of no replacing sep
				if (!wantBackground
						&& bundleLayer.equals(tmpsep.getTheImpositionLayer()))
					excess.add(sep); // layer separation
			}
		}
		iter = bundle.iterator();
		boolean foundIt = false;
		// If no separation outside the excess set carries the plate's ink, the whole bundle is
		// treated as excess.
		while (!foundIt && iter.hasNext()) {
			Separation sep = (Separation) iter.next();
			if (excess.contains(sep))
				continue;
			if (plateInk.equals(new UnifiedInk(sep.getTheInk())))
				foundIt = true; // get the real plate sep
		}
		if (!foundIt)
			return bundle; // excess is all sep
		return excess;
	}

	/**
	 * does all these separations can join a given plate.
	 * 
	 * @param context
	 * @param separations
	 * @param plate
	 * @return whether all the separations can join the plate
	 */
	public static boolean canSeparationsJoinPlate(FastTrackContext context, Collection separations, Plate plate) {
		ImpositionLayer le = null; // the group's layer
		Iterator iter = separations.iterator();
		while (iter.hasNext()) {
			Separation sep = (Separation) iter.next();
			if (!PlateLib.canSeparationJoinPlate(context, sep, plate))
				return false;
			// Besides each separation joining on its own, all non-background separations in the
			// group must share one layer.
			if (UseCaseLib.isBackgroundLayer(context, sep.getTheImpositionLayer()))
				continue;
			if (le == null)
				le = sep.getTheImpositionLayer();
			else if (!le.equals(sep.getTheImpositionLayer())) // different layer
				return false; // not possible to join.
		}
		return true;
	}

	/**
	 * getPlateFiles
	 * 
	 * @param context
	 * @param plate
	 * @return the files of the plate's preview and ripped plates, sorted by date.
	 */
	public static Vector getPlateFiles(FastTrackContext context, Plate plate) {
		Vector result = new Vector();
		// keep the preview, because it could be not assigned to a given rippedPlate
		Set files = new HashSet();
		if (plate.getRealizedBy() != null) {
			plate = plate.getRealizedBy(); // collect files for the printed plate.
		}
		if ((plate.getPreview() != null) && (plate.getPreview().getTheFileProxy() != null)) {
			// Each entry is {url, page index, created date, PID}. The preview's PID is left null
			// when bit 0x100 of its changed value is set.
			result.addElement(new Object[] { FastTrackToolBox.createUrl(plate.getPreview().getTheFileProxy().getUrl()), 
					new Integer(plate.getPreview().getPageIndex()), 
					plate.getPreview().getCreated(),
					((plate.getPreview().getChanged() & 0x100) != 0 ? null : plate.getPreview().getPid()) });
			files.add(plate.getPreview().getTheFileProxy().getUrl());
		}
		// get the ripped Plates.
		Iterator iterRipped = plate.getTheRippedPlate().iterator();
		while (iterRipped.hasNext()) {
			RippedPlate rippedPlate = (RippedPlate) iterRipped.next();
			// don't add preview 2 times
			if (rippedPlate.getTheFileProxy() != null && rippedPlate.getTheFileProxy().getAvailable()
					&& (plate.getPreview() == null || !plate.getPreview().equals(rippedPlate))
					&& (!files.contains(rippedPlate.getTheFileProxy().getUrl()))) {
				result.addElement(new Object[] { FastTrackToolBox.createUrl(rippedPlate.getTheFileProxy().getUrl()),
						new Integer(rippedPlate.getPageIndex()),
						rippedPlate.getCreated(),
						rippedPlate.getPid() });
				files.add(rippedPlate.getTheFileProxy().getUrl());
			}
		}
		// add RippedPlate files of the planning plate
		if (plate.getPlannedBy() != null) {
			Iterator iterRP = plate.getPlannedBy().getTheRippedPlate().iterator();
			while (iterRP.hasNext()) {
				RippedPlate rippedPlate = (RippedPlate) iterRP.next();
				// don't add preview 2 times
				if (rippedPlate.getTheFileProxy() != null
						&& rippedPlate.getTheFileProxy().getAvailable()
						&& (plate.getPreview() == null || !plate.getPreview()
								.equals(rippedPlate))
						&& (!files.contains(rippedPlate.getTheFileProxy()
								.getUrl()))) {
					result.addElement(new Object[] { FastTrackToolBox.createUrl(rippedPlate
									.getTheFileProxy().getUrl()),
							new Integer(rippedPlate.getPageIndex()),
							rippedPlate.getCreated(), rippedPlate.getPid() });
					files.add(rippedPlate.getTheFileProxy().getUrl());
				}
			}
		}
		// sort the result
		Collections.sort(result, new Comparator() {
			public int compare(Object o1, Object o2) {
				return MultipleStatus.compareDates(
						(Date) ((Object[]) o1)[2], (Date) ((Object[]) o2)[2]);
			}
		});
		return result;
	}

	/**
	 * is this plate neither realized nor planned by another plate
	 * 
	 * @param context
	 * @param plate
	 * @return true if the plate is not mapped
	 */
	public static boolean isNotMappedPlate(FastTrackContext context, Plate plate) {
		if (plate.getRealizedBy() == null && plate.getPlannedBy() == null)
			return true;
		return false;
	}

	/**
	 * is this plate unplanned and not mapped
	 * 
	 * @param context
	 * @param plate
	 * @return true if the plate is unplanned and not mapped
	 */
	public static boolean isUnplannedNotMappedPlate(FastTrackContext context, Plate plate) {
		// Only plannedBy is tested, so a plate realized by another plate still counts.
		if (plate.getNrPlannedCopies() > 0)
			return false;
		if (plate.getPlannedBy() != null)
			return false;
		return true;
	}

	/**
	 * count planned unmapped Plates
	 * 
	 * @param context
	 */
	public static int countPlannedNotMappedPlates(FastTrackContext context) {
		int result = 0;
		Iterator iter = context.getPlateElementsEx().iterator();
		while (iter.hasNext()) {
			Plate plate = (Plate) iter.next();
			// Counts plates with planned copies that are neither realized nor planned by another
			// plate.
			if (plate.getNrPlannedCopies() == 0 || plate.getRealizedBy() != null || plate.getPlannedBy() != null)
				continue;
			result++;
		}
		return result;
	}

	/**
	 * count unplanned unmapped Plates
	 * 
	 * @param context
	 */
	public static int countUnplannedNotMappedPlates(FastTrackContext context) {
		int result = 0;
		Iterator iter = context.getPlateElementsEx().iterator();
		while (iter.hasNext()) {
			Plate plate = (Plate) iter.next();
			if (plate.getNrPlannedCopies() > 0 || plate.getRealizedBy() != null || plate.getPlannedBy() != null)
				continue;
			result++;
		}
		return result;
	}

	/**
	 * is this plate current planned and not mapped
	 * 
	 * @param context
	 * @param plate
	 * @return true if the plate is planned and not mapped
	 */
	public static boolean isPlannedNotMappedPlate(FastTrackContext context, Plate plate) {
		// Only realizedBy is tested here, unlike countPlannedNotMappedPlates.
		if (plate.getNrPlannedCopies() == 0)
			return false;
		if (plate.getRealizedBy() != null)
			return false;
		return true;
	}

	/**
	 * is this plate mapped & print time or proof time
	 * 
	 * @param context
	 * @param plate
	 * @return true if the plate is mapped
	 */
	public static boolean isMappedPlate(FastTrackContext context, Plate plate) {
		if (plate.getRealizedBy() == null && plate.getPlannedBy() == null)
			return false;
		return true;
	}

	/**
	 * can we remove this plate.
	 * 
	 * @param context
	 * @param plate
	 *            the plate to be removed (can be proof or print).
	 * @param nothingRipped
	 *            when false, the plate must have no ripped plates
	 * @param nothingExposed
	 *            when false, the ripped plates must have no exposed plates
	 */
	public static boolean canRemovePlate(FastTrackContext context, Plate plate, boolean nothingRipped,
			boolean nothingExposed) {
		if (plate.getNrPlannedCopies() > 0) { // planned plates.
			if (plate.getRealizedBy() == null)
				return false;
			plate = plate.getRealizedBy();
		}
		// When nothingRipped is false, a ripped plate on this plate or on its planning plate
		// blocks removal.
		if (!nothingRipped) {
			if (!plate.getTheRippedPlate().isEmpty())
				return false;
			if (plate.getPlannedBy() != null && !plate.getPlannedBy().getTheRippedPlate().isEmpty())
				return false;
		}
		if (!nothingExposed) {
			// When nothingExposed is false, any exposure of those ripped plates blocks removal.
			Iterator iter = plate.getTheRippedPlate().iterator();
			while (iter.hasNext()) {
				RippedPlate ripped = (RippedPlate) iter.next();
				if (!ripped.getTheExposedPlate().isEmpty())
					return false;
			}
			if (plate.getPlannedBy() != null) {
				iter = plate.getPlannedBy().getTheRippedPlate().iterator();
				while (iter.hasNext()) {
					RippedPlate ripped = (RippedPlate) iter.next();
					if (!ripped.getTheExposedPlate().isEmpty())
						return false;
				}
			}
		}
		return true;
	}

	/**
	 * get imposition Ids of plate
	 * 
	 * @param context
	 * @param plateIds
	 *            the plates
	 * @return the list of imposition ids of the realized (print time) plates.
	 */
	public static Collection getRealizedImpositionIds(FastTrackContext context, Collection plateIds) {
		HashSet result = new HashSet();
		Iterator iter = plateIds.iterator();
		while (iter.hasNext()) {
			// The elements are Plate entities, not ids. After moving to the realizing plate,
			// plates still carrying planned copies are skipped.
			Plate pl = (Plate) iter.next();
			if (pl.getRealizedBy() != null)
				pl = pl.getRealizedBy();
			if (pl.getNrPlannedCopies() > 0)
				continue;
			result.add(pl.getTheSheetSide().getTheSheet().getThePrintGroup().getTheImposition().getId());
		}
		return result;
	}

	/**
	 * get imposition Ids of plate
	 * 
	 * @param context
	 * @param plateIds
	 *            the plates
	 * @return the list of imposition ids of the planning plates
	 */
	public static Collection getPlanningImpositionIds(FastTrackContext context, Collection plateIds) {
		HashSet result = new HashSet();
		Iterator iter = plateIds.iterator();
		while (iter.hasNext()) {
			Plate pl = (Plate) iter.next();
			// After moving to the planning plate, plates without planned copies are skipped.
			if (pl.getPlannedBy() != null)
				pl = pl.getPlannedBy();
			if (pl.getNrPlannedCopies() == 0)
				continue;
			result.add(pl.getTheSheetSide().getTheSheet().getThePrintGroup().getTheImposition().getId());
		}
		return result;
	}

	/**
	 * can we hide this separation
	 * 
	 * @param context
	 * @param sep
	 * @return whether or not a separation can be turned into invisible (it has no plate and is visible)
	 */
	public static boolean canHideSeparation(FastTrackContext context, Separation sep) {
		// doesn't have a plate and is still visible.
		return sep.getThePlate().isEmpty() && sep.getVisible();
	}

	/**
	 * do we have at least one separation that can join a plate
	 * 
	 * @param context
	 * @param plate
	 * @return whether or not a separation can be added to the plate
	 */
	public static boolean canAddSeparationToPlate(FastTrackContext context, Plate plate) {
		if (plate.getNrPlannedCopies() > 0) {
			if (plate.getRealizedBy() == null)
				return false;
			plate = plate.getRealizedBy();
		}
		return isThereASeparationThatCanJoinPlate(context, plate);
	}

	/**
	 * do we have at least one separation that can join a plate
	 * 
	 * @param context
	 * @param plate
	 * @return whether or not a separation of the sheet side can join the plate
	 */
	public static boolean isThereASeparationThatCanJoinPlate(FastTrackContext context, Plate plate) {
		if (plate.getNrPlannedCopies() > 0) {
			if (plate.getRealizedBy() == null)
				return false;
			plate = plate.getRealizedBy();
		}
		Iterator iter = plate.getTheSheetSide().getTheSeparation().iterator();
		while (iter.hasNext()) {
			Separation separation = (Separation) iter.next();
			if (PlateLib.canSeparationJoinPlate(context, separation, plate))
				return true;
		}
		return false;
	}

	/**
	 * do we have at least one separation that can be removed from a plate
	 * 
	 * @param context
	 * @param plate
	 * @return whether or not a separation can be removed from the plate
	 */
	public static boolean canRemoveSeparationOfPlate(FastTrackContext context, Plate plate) {
		if (plate.getNrPlannedCopies() > 0) { // not created yet.
			if (plate.getRealizedBy() == null)
				return false;
			plate = plate.getRealizedBy();
		}
		// we should keep at least one separation linked to the plate.
		if (plate.getTheSeparation().size() <= 1)
			return false;
		return true;
	}

	/**
	 * get the list of plates in the JobElement
	 * 
	 * @param context
	 * @param isPrintTime
	 *            : plate lifecycel time
	 * @return ids of the plates in the JobElement
	 */
	public static Collection getPlateIds(FastTrackContext context, boolean isPrintTime) {
		Vector plateIds = new Vector();
		Iterator iter = context.getPlateElementsEx().iterator();
		while (iter.hasNext()) {
			Plate plate = (Plate) iter.next();
			// && binds tighter than ||. Print time keeps plates with planned copies; otherwise
			// only plates with none are kept. A negative count passes both filters.
			if (isPrintTime && plate.getNrPlannedCopies() == 0 || !isPrintTime
					&& plate.getNrPlannedCopies() > 0)
				continue;
			plateIds.addElement(plate.getId());
		}
		return plateIds;
	}

	/**
	 * get the list of plates in the JobElement, filtered on their mapping.
	 * 
	 * @param context
	 * @param isPrintTime
	 *            : plate lifecycel time
	 * @param notMappedOnly
	 *            when true, only mapped plates; otherwise only not mapped plates
	 * @return ids of the plates in the JobElement
	 */
	public static Collection getPlateIds(FastTrackContext context, boolean isPrintTime, boolean notMappedOnly) {
		Vector plateIds = new Vector();
		Iterator iter = context.getPlateElementsEx().iterator();
		while (iter.hasNext()) {
			Plate plate = (Plate) iter.next();
			// notMappedOnly true keeps only plates realized or planned by another plate; false
			// keeps only unmapped ones.
			if (isPrintTime && plate.getNrPlannedCopies() == 0 || !isPrintTime && plate.getNrPlannedCopies() > 0
					|| !notMappedOnly && (plate.getRealizedBy() != null || plate.getPlannedBy() != null)
					|| notMappedOnly && plate.getRealizedBy() == null && plate.getPlannedBy() == null)
				continue;
			plateIds.addElement(plate.getId());
		}
		return plateIds;
	}

	/**
	 * @param context
	 * @param plate
	 * @return the plate Preview PID
	 */
	public static String getPlatePreviewPid(FastTrackContext context, Plate plate) {
		if (plate.getPlannedBy() != null)
			plate = plate.getPlannedBy(); // proof time plates
		RippedPlate rp = plate.getPreview();
		if (rp == null && plate.getRealizedBy() != null && plate.getRealizedBy().getPreview() != null)
			rp = plate.getRealizedBy().getPreview();
		if (rp == null)
			return null;
		return rp.getPid();
	}

	/**
	 * @param context
	 * @param plate
	 * @return whether the plate has a preview file
	 */
	public static boolean hasPlatePreview(FastTrackContext context, Plate plate) {
		if (plate.getPlannedBy() != null)
			plate = plate.getPlannedBy(); // proof time plates
		RippedPlate rp = plate.getPreview();
		if (rp == null && plate.getRealizedBy() != null && plate.getRealizedBy().getPreview() != null)
			rp = plate.getRealizedBy().getPreview();
		if (rp == null)
			return false;
		return rp.getTheFileProxy() != null && rp.getTheFileProxy().getUrl() != null;
	}

	/**
	 * @param context
	 * @param plate
	 * @return the plate Preview Changed
	 */
	public static int getPlatePreviewChanged(FastTrackContext context, Plate plate) {
		if (plate.getPlannedBy() != null)
			plate = plate.getPlannedBy(); // proof time plates
		RippedPlate rp = plate.getPreview();
		if (rp == null && plate.getRealizedBy() != null && plate.getRealizedBy().getPreview() != null)
			rp = plate.getRealizedBy().getPreview();
		if (rp == null)
			return 0;
		return rp.getChanged();
	}

	/**
	 * A preview is valid when it exists and its changed value allows it. Its PID must also match
	 * the plate's (or the plate has none), and it must have a file URL.
	 */
	public static boolean isPlatePreviewValid(FastTrackContext context, Plate plate) {
		if (plate.getPlannedBy() != null)
			plate = plate.getPlannedBy(); // proof time plates
		RippedPlate rp = plate.getPreview();
		if (rp == null && plate.getRealizedBy() != null && plate.getRealizedBy().getPreview() != null)
			rp = plate.getRealizedBy().getPreview();
		if (rp == null)
			return false;
		// Only 0 or exactly 256 pass. 256 is bit 0x100 alone, so 0x100 combined with any other bit
		// fails.
		if ((rp.getChanged() != 0) && (rp.getChanged() != FastTrackConstants.PLATE_CHANGED_PREVIEW))
			return false;
		if ((plate.getPid() != null) && !plate.getPid().equals(rp.getPid()))
			return false;
		return rp.getTheFileProxy() != null && rp.getTheFileProxy().getUrl() != null;
	}

	/**
	 * @param context
	 * @param plate
	 * @return the ids of the ripped plates of the plate and of its realizing and planning plates
	 */
	public static Collection getRippedPlateIds(FastTrackContext context, Plate plate) {
		Vector res = new Vector();
		for (Iterator riter = plate.getTheRippedPlate().iterator(); riter.hasNext();)
			res.addElement(((RippedPlate) riter.next()).getId());
		if (plate.getRealizedBy() != null) {
			for (Iterator riter = plate.getRealizedBy().getTheRippedPlate().iterator(); riter.hasNext();)
				res.addElement(((RippedPlate) riter.next()).getId());
		}
		if (plate.getPlannedBy() != null) {
			for (Iterator riter = plate.getPlannedBy().getTheRippedPlate().iterator(); riter.hasNext();)
				res.addElement(((RippedPlate) riter.next()).getId());
		}
		return res;
	}

	/**
	 * @param context
	 * @param plate
	 * @return has ripped Plate
	 */
	public static boolean hasRippedPlates(FastTrackContext context, Plate plate) {
		if (!plate.getTheRippedPlate().isEmpty())
			return true;
		if ((plate.getRealizedBy() != null) && (!plate.getRealizedBy().getTheRippedPlate().isEmpty()))
			return true;
		if ((plate.getPlannedBy() != null) && (!plate.getPlannedBy().getTheRippedPlate().isEmpty()))
			return true;
		return false;
	}

	public static Collection getRippedPlateInfosFromPid(FastTrackContext context, String printPid, String taskPid, boolean withPlate) {
		Collection plist = null;
		// Without a task id, all ripped plates with that PID in this job are found.
		if (taskPid == null)
			plist = context.findRippedPlateByJidPidEx(context.getJobId(), printPid);
		else
			plist = context.findRippedPlateByJidPidTaskIdEx(context.getJobId(), printPid, taskPid);
		Vector res = new Vector();
		for (Iterator it = plist.iterator(); it.hasNext();) {
			RippedPlate rp = (RippedPlate) it.next();
			// skip flagged ripped plates and GRI / PDFSC files
			if (((rp.getChanged() & 0x100) != 0)
					|| (rp.getTheFileProxy() != null && ("GRI".equals(rp.getTheFileProxy().getFileType()) || "PDFSC"
							.equals(rp.getTheFileProxy().getFileType()))))
				continue;
			res.addElement(PlateLib.getRippedPlateInfo(context, rp, withPlate));
		}
		return res;
	}

	/**
	 * getLastExposedPlateFromPid
	 * 
	 * @param printPid
	 * @param taskPid
	 */
	public static ExposedPlate getLastExposedPlateFromPid(FastTrackContext context, String printPid, String taskPid)
	{
		Collection plist = null;
		if (taskPid == null)
			plist = context.findRippedPlateByJidPidEx(context.getJobId(), printPid);
		else
			plist = context.findRippedPlateByJidPidTaskIdEx(context.getJobId(), printPid, taskPid);
		// Picks the newest exposure across all ripped plates found for the PID.
		ExposedPlate exposed = null;
		for (Iterator rpit = plist.iterator(); rpit.hasNext(); ) {
			RippedPlate rippedPlate = (RippedPlate) rpit.next();
			Iterator iter = rippedPlate.getTheExposedPlate().iterator();
			while (iter.hasNext()) {
				ExposedPlate currExposedPlate = (ExposedPlate)iter.next();
				if ( (exposed==null) || (exposed.getDate().getTime() < currExposedPlate.getDate().getTime()) )
					exposed=currExposedPlate;
			}
		}
		return exposed;
	}

	/**
	 * getExposedPlateApprovalStatus
	 * 
	 * @param context
	 * @param exposedPlate
	 * @return the status of the exposed plate
	 */
	public static SingleStatus getExposedPlateApprovalStatus(FastTrackContext context, ExposedPlate exposedPlate) {
		return new SingleStatus(exposedPlate.getStatus(), exposedPlate.getDate(), exposedPlate.getComment(), exposedPlate.getUserId());
	}

	/**
	 * get Plate Separation Ids
	 */
	public static Collection getSeparationIdsOfPlate(FastTrackContext context, Plate plate) {
		if (plate.getRealizedBy() != null)
			plate = plate.getRealizedBy();
		Vector res = new Vector();
		Iterator iter = plate.getTheSeparation().iterator();
		while (iter.hasNext()) {
			Separation sep = (Separation) iter.next();
			res.addElement(sep.getId());
		}
		return res;
	}

	/**
	 * get Plate Exposed Plate Ids
	 */
	public static Collection getExposedPlateIdsOfPlate(FastTrackContext context, Plate plate) {
		Vector res = new Vector();
		for (Iterator ripIt = plate.getTheRippedPlate().iterator(); ripIt.hasNext();) {
			for (Iterator expIt = ((RippedPlate) ripIt.next()).getTheExposedPlate().iterator(); expIt.hasNext();) {
				res.addElement(((ExposedPlate) expIt.next()).getId());
			}
		}
		if (plate.getRealizedBy() != null) {
			for (Iterator ripIt = plate.getRealizedBy().getTheRippedPlate().iterator(); ripIt.hasNext();) {
				for (Iterator expIt = ((RippedPlate) ripIt.next()).getTheExposedPlate().iterator(); expIt.hasNext();)
					res.addElement(((ExposedPlate) expIt.next()).getId());
			}
		}
		if (plate.getPlannedBy() != null) {
			for (Iterator ripIt = plate.getPlannedBy().getTheRippedPlate().iterator(); ripIt.hasNext();) {
				for (Iterator expIt = ((RippedPlate) ripIt.next()).getTheExposedPlate().iterator(); expIt.hasNext();)
					res.addElement(((ExposedPlate) expIt.next()).getId());
			}
		}
		return res;
	}

	/**
	 * @param context
	 * @param selectedSep
	 * @return the list of separations that can exchange plate of the given separation.
	 */
	public static Vector whichSeparationsCanReplaceSeparation(FastTrackContext context, Separation selectedSep, boolean inSheetSide, boolean joinableInk, boolean joinableLayer) {
		// Only a visible separation with no plate has candidates; otherwise the result is null.
		if (!selectedSep.getThePlate().isEmpty() || !selectedSep.getVisible())
			return null;
		Collection candidateSeps = null;
		// inSheetSide wins over joinableLayer when choosing the candidate pool. With neither, the
		// pool comes from EntityConvertorLib for the layer's imposition.
		if (inSheetSide)
			candidateSeps = new Vector(selectedSep.getTheSheetSide().getTheSeparation());
		else if (joinableLayer)
			candidateSeps = new Vector(selectedSep.getTheImpositionLayer().getTheSeparation());
		else 
			candidateSeps = EntityConvertorLib.convertLocal(context, selectedSep.getTheImpositionLayer().getTheImposition(),
					"Imposition", "Separation", null);
		if ((candidateSeps == null) || candidateSeps.isEmpty()) {
			return null;
		}
		Vector separations = new Vector();
		Iterator iter = candidateSeps.iterator();
		while (iter.hasNext()) {
			Separation sep = (Separation) iter.next();
			if (sep.equals(selectedSep))
				continue; // the plate couldn't join the selectedSeparation.
			if (!sep.getVisible())
				continue;
			// Each flag switches on its own test; a false flag skips that test.
			if (!joinableInk || UseCaseLib.sameInks(context, sep.getTheInk(), selectedSep.getTheInk()))
				if (!inSheetSide || sep.getTheSheetSide().equals(selectedSep.getTheSheetSide()))
					if (!joinableLayer || sep.getTheImpositionLayer().equals(selectedSep.getTheImpositionLayer()))
						separations.add(sep);
		}
		return separations;
	}

	/**
	 * isThereASeparationThatCanReplaceSeparation
	 * @param context
	 * @param selectedSep
	 * @return true if there is a separation that can replace selectedSep 
	 */
	public static boolean isThereASeparationThatCanReplaceSeparation(FastTrackContext context, Separation selectedSep) {
		if (!selectedSep.getThePlate().isEmpty() || !selectedSep.getVisible())
			return false;
		// Any other visible separation of the imposition counts here, with no ink or layer test.
		Collection candidateSeps = EntityConvertorLib.convertLocal(context, selectedSep.getTheImpositionLayer().getTheImposition(),
					"Imposition", "Separation", null);
		if ((candidateSeps == null) || candidateSeps.isEmpty()) {
			return false;
		}
		Iterator iter = candidateSeps.iterator();
		while (iter.hasNext()) {
			Separation sep = (Separation) iter.next();
			if (sep.equals(selectedSep))
				continue; // the plate couldn't join the selectedSeparation.
			if (!sep.getVisible())
				continue; // visible separation.
			return true;
		}
		return false;
	}

	/**
	 * @param context
	 * @param sep
	 * @return the list of plates of the sheet side that the separation can join.
	 */
	public static Vector whichPlatesCanContainSeparation(FastTrackContext context, Separation sep) {
		SheetSide sheetSide = sep.getTheSheetSide();
		Vector candidates = new Vector();
		Iterator iterPlates = sheetSide.getThePlate().iterator();
		while (iterPlates.hasNext()) {
			Plate plate = (Plate) iterPlates.next();
			if (PlateLib.canSeparationJoinPlate(context, sep, plate))
				candidates.addElement(plate);
		}
		return candidates;
	}

	/**
	 * get the same Plates (aka strips) in the Imposition.
	 * 
	 * @param context
	 * @param plate
	 * @param add2Group
	 * @return the same Plates (aka strips) in the Imposition.
	 */
	public static Vector getTheSamePlates(FastTrackContext context, Plate plate, boolean add2Group) {
		Vector siblings = new Vector();
		// With add2Group the given plate comes first in the result.
		if (add2Group)
			siblings.add(plate);
		Collection candidates = EntityConvertorLib.convertLocal(context, plate.getTheSheetSide().getTheSheet().getThePrintGroup()
				.getTheImposition(), "Imposition", "Plate", null);
		if ((candidates == null) || candidates.isEmpty()) {
			return siblings;
		}
		// check all the ones having the same attributes.
		Iterator iter = candidates.iterator();
		while (iter.hasNext()) {
			Plate aPlate = (Plate) iter.next();
			if (aPlate.equals(plate))
				continue;
			// check ink.
			if (plate.getTheInk() != null) {
				if (aPlate.getTheInk() == null)
					continue;
				if (!UseCaseLib.sameInks(context, aPlate.getTheInk(), plate.getTheInk()))
					continue;
			}
			// check separation.jdfSeparationName the ones having the same jdfSeparationName.
			if ((plate.getJdfSeparationName() != null) && !plate.getJdfSeparationName().equals(aPlate.getJdfSeparationName()))
				continue;
			// check selected separations
			if (plate.getTheSeparation().size() != aPlate.getTheSeparation().size())
				continue; // must have same number of Separations
			// for all picked Separations: the same
			boolean same = true;
			// Each separation of plate needs some separation in aPlate with the same ink and
			// layer; the counts were made equal above.
			Iterator iterTSep = plate.getTheSeparation().iterator();
			while (same && iterTSep.hasNext()) {
				Separation aSep = (Separation) iterTSep.next();
				boolean sepFound = false;
				Iterator iterLSep = aPlate.getTheSeparation().iterator();
				while (!sepFound && iterLSep.hasNext()) {
					Separation bSep = (Separation) iterLSep.next();
					if (UseCaseLib.sameInks(context, bSep.getTheInk(), aSep.getTheInk())
							&& FastTrackToolBox.sameObject(bSep.getTheImpositionLayer(), aSep.getTheImpositionLayer())) {
						sepFound = true;
						break;
					}
				}
				same &= sepFound;
			}
			if (!same)
				continue; // not the same then we can't group them.
			// check the Flats contents
			if (plate.getTheFlat().size() != aPlate.getTheFlat().size())
				continue; // must have same number of flats
			// for all flats in the plate, the same
			boolean flatEq = true;
			// Flats match by JDF part version and layer, under the same rule as separations.
			Iterator iterAFlat = plate.getTheFlat().iterator();
			while (flatEq && iterAFlat.hasNext()) {
				Flat aFlat = (Flat) iterAFlat.next();
				boolean flatFound = false;
				Iterator iterLFlat = aPlate.getTheFlat().iterator();
				while (!flatFound && iterLFlat.hasNext()) {
					Flat bFlat = (Flat) iterLFlat.next();
					if (FastTrackToolBox.sameObject(bFlat.getJdfPartVersion(), aFlat.getJdfPartVersion())
							&& FastTrackToolBox.sameObject(bFlat.getTheImpositionLayer(), aFlat.getTheImpositionLayer())) {
						flatFound = true;
						break;
					}
				}
				flatEq &= flatFound;
			}
			if (!flatEq)
				continue; // not the same then we can't group them.
			siblings.add(aPlate);
		}
		return siblings;
	}

	/**
	 * get The Same Separation for a given plate.
	 * 
	 * @param context
	 * @param plate
	 * @param sep
	 * @param otherPlate
	 * @return the separation attribute.
	 */
	public static Separation getTheSameSeparation(FastTrackContext context, Plate plate, Separation sep, Plate otherPlate) {
		// Returns null when the other side has no separation with the same ink and layer.
		if (plate.equals(otherPlate))
			return sep; // same plate
		Iterator iterSep = otherPlate.getTheSheetSide().getTheSeparation().iterator();
		while (iterSep.hasNext()) {
			Separation aSep = (Separation) iterSep.next();
			if (UseCaseLib.sameInks(context, aSep.getTheInk(), sep.getTheInk())
					&& FastTrackToolBox.sameObject(aSep.getTheImpositionLayer(), sep.getTheImpositionLayer()))
				return aSep;
		}
		return null;
	}

	/**
	 * get The Same Separation on the sheet side of another separation.
	 * 
	 * @param context
	 * @param sep
	 * @param otherSep
	 * @return the separation attribute.
	 */
	public static Separation getTheSameSeparation(FastTrackContext context, Separation sep, Separation otherSep) {
		if (sep.getTheSheetSide().equals(otherSep.getTheSheetSide()))
			return sep; // same sheetSide
		Iterator iterSep = otherSep.getTheSheetSide().getTheSeparation().iterator();
		while (iterSep.hasNext()) {
			Separation aSep = (Separation) iterSep.next();
			if (UseCaseLib.sameInks(context, aSep.getTheInk(), sep.getTheInk())
					&& FastTrackToolBox.sameObject(aSep.getTheImpositionLayer(), sep.getTheImpositionLayer()))
				return aSep;
		}
		return null;
	}

	/**
	 * get All Separations in the Imposition that are equivalent to the given separation.
	 * 
	 * @param context
	 * @param sep
	 * @param add2Group
	 * @return the separation attribute.
	 */
	public static Vector getTheSameSeparations(FastTrackContext context, Separation sep, boolean add2Group) {
		Vector siblings = new Vector();
		if (add2Group)
			siblings.add(sep);
		Collection candidates = EntityConvertorLib.convertLocal(context, sep.getTheSheetSide().getTheSheet().getThePrintGroup()
				.getTheImposition(), "Imposition", "Separation", null);
		if ((candidates == null) || candidates.isEmpty()) {
			return siblings;
		}
		// check all the ones having the same ink and imposition layer.
		Iterator iter = candidates.iterator();
		while (iter.hasNext()) {
			Separation sep2 = (Separation) iter.next();
			if (sep2.equals(sep))
				continue;
			// check ink.
			if (!UseCaseLib.sameInks(context, sep2.getTheInk(), sep.getTheInk()))
				continue;
			// check imposition layer
			if (!FastTrackToolBox.sameObject(sep2.getTheImpositionLayer(), sep.getTheImpositionLayer()))
				continue;
			// got it.
			siblings.add(sep2);
		}
		return siblings;
	}

	/**
	 * checks that 1 Plate is mapped to all these Separations.
	 * 
	 * @param context
	 * @param plate
	 * @param separations
	 * @return whether or not no separations are missing for the plate.
	 */
	public static boolean isPlate2SeparationsMappingValid(FastTrackContext context, Plate plate, Collection separations) {
		Collection missingSep = getMissingSeparationsForPlate(context, plate, separations);
		// True only for an empty, non-null result. Null means the separations cannot join the
		// plate at all.
		if (missingSep != null && missingSep.isEmpty())
			return true;
		return false;
	}

	/**
	 * Get the variant ImposistionLayer associated to that plate
	 * 
	 * @param context
	 * @param plate
	 * @return the variant ImposistionLayer . could be null if this is a background separation.
	 */
	public static ImpositionLayer getVariantLayer(FastTrackContext context, Plate plate) {
		// The realizing plate is used, and the first non-background layer found is returned.
		if (plate.getRealizedBy() != null)
			plate = plate.getRealizedBy();
		Iterator iter = plate.getTheSeparation().iterator();
		while (iter.hasNext()) {
			Separation sep = (Separation) iter.next();
			ImpositionLayer layer = sep.getTheImpositionLayer();
			if (UseCaseLib.isBackgroundLayer(context, layer))
				continue;
			return layer;
		}
		return null; // background only
	}

	/**
	 * plate has a background
	 * 
	 * @param context
	 * @param plate
	 * @return plate has a background.
	 */
	public static boolean hasBackground(FastTrackContext context, Plate plate) {
		return getBackgroundLayer(context, plate) != null;
	}

	/**
	 * get the back ground imposition Layer of the plate
	 * 
	 * @param context
	 * @param plate
	 * @return the background layer, or null.
	 */
	public static ImpositionLayer getBackgroundLayer(FastTrackContext context, Plate plate) {
		// Unlike getVariantLayer, no move to the realizing plate happens here, and null layers are
		// skipped.
		Iterator iter = plate.getTheSeparation().iterator();
		while (iter.hasNext()) {
			Separation sep = (Separation) iter.next();
			ImpositionLayer layer = sep.getTheImpositionLayer();
			if (layer != null && UseCaseLib.isBackgroundLayer(context, layer))
				return layer;
		}
		return null;
	}

	/**
	 * is this plate unplanned
	 * 
	 * @param context
	 * @param plate
	 * @return is this plate is not planned ?
	 */
	public static boolean isUnplannedPlate(FastTrackContext context, Plate plate) {
		if (plate.getNrPlannedCopies() > 0)
			return false;
		return true;
	}

	/**
	 * is this plate unplanned and mapped
	 * 
	 * @param context
	 * @param plate
	 * @return is this plate not planned and planned by another plate ?
	 */
	public static boolean isUnplannedMappedPlate(FastTrackContext context, Plate plate) {
		if (plate.getNrPlannedCopies() > 0)
			return false;
		if (plate.getPlannedBy() == null)
			return false;
		return true;
	}

	/**
	 * is this plate planned
	 * 
	 * @param context
	 * @param plate
	 * @return is this plate planned ?
	 */
	public static boolean isPlannedPlate(FastTrackContext context, Plate plate) {
		if (plate.getNrPlannedCopies() == 0)
			return false;
		return true;
	}

	/**
	 * is this plate planned and mapped
	 * 
	 * @param context
	 * @param plate
	 * @return is this plate planned and realized by another plate ?
	 */
	public static boolean isPlannedMappedPlate(FastTrackContext context, Plate plate) {
		if (plate.getNrPlannedCopies() == 0)
			return false;
		if (plate.getRealizedBy() == null)
			return false;
		return true;
	}

	/**
	 * number of planned plates
	 * 
	 * @param context
	 */
	public static int countPlannedPlates(FastTrackContext context) {
		int result = 0;
		Iterator iter = context.getPlateElementsEx().iterator();
		while (iter.hasNext()) {
			Plate plate = (Plate) iter.next();
			if (plate.getNrPlannedCopies() == 0)
				continue;
			result++;
		}
		return result;
	}

	/**
	 * number of unplanned plates
	 * 
	 * @param context
	 */
	public static int countUnplannedPlates(FastTrackContext context) {
		int result = 0;
		Iterator iter = context.getPlateElementsEx().iterator();
		while (iter.hasNext()) {
			Plate plate = (Plate) iter.next();
			if (plate.getNrPlannedCopies() > 0)
				continue;
			result++;
		}
		return result;
	}

	/**
	 * list of JdfSeparationNames
	 * 
	 * @param context
	 */
	public static Set getJdfSeparationNames(FastTrackContext context) {
		Set result = new HashSet();
		Iterator iter = context.getPlateElementsEx().iterator();
		while (iter.hasNext()) {
			Plate plate = (Plate) iter.next();
			// Only planned plates contribute names.
			if (plate.getNrPlannedCopies() > 0 && plate.getJdfSeparationName() != null)
				result.add(plate.getJdfSeparationName());
		}
		return result;
	}

	/**
	 * @param context
	 * @param plate1
	 * @param plate2
	 * @return whether or not the 2 plates belong to the same sheet
	 */
	public static boolean arePlatesOfSameSheet(FastTrackContext context, Plate plate1, Plate plate2) {
		// The swap makes plate1 the planned plate. The pair must be exactly one planned and one
		// unplanned plate, otherwise the result is false.
		if ((plate1.getNrPlannedCopies() == 0) && (plate2.getNrPlannedCopies() > 0)) {
			// make plate1 the planned plate
			Plate aux = plate1;
			plate1 = plate2;
			plate2 = aux;
		}
		if ((plate1.getNrPlannedCopies() == 0) || (plate2.getNrPlannedCopies() > 0))
			return false;
		SheetSide sheetSide1 = plate1.getTheSheetSide();
		SheetSide sheetSide2 = plate2.getTheSheetSide();
		if (sheetSide1.getSide() != sheetSide2.getSide())
			return false;
		Sheet sheet1 = sheetSide1.getTheSheet();
		Sheet sheet2 = sheetSide2.getTheSheet();
		if (!FastTrackToolBox.sameObject(sheet1.getJdfSheetName(), sheet2.getJdfSheetName()))
			return false;
		if (!FastTrackToolBox.sameObject(sheet1.getJdfSignatureName(), sheet2.getJdfSignatureName()))
			return false;
		return true;
	}

    /**
     * format a bar code number as a zero padded string.
     * 
     * @param barcode
     */
    public static String formatBarCode(int barcode)
    {
        // Pads to at least six digits: 42 gives "000042". Longer numbers keep all digits: 1234567
        // gives "1234567".
        return sPlateBarcodeNumberFormat.format(barcode);
    }

    /**
     * get the first bar code for a plate
     * @param context
     * @param rippedPlatePid
     * @param taskPid
     */
    public static String getBarCodeForPlate(FastTrackContext context,String rippedPlatePid,String taskPid)
    {
    	Collection col = context.findPlateBarCodeByJidPlateIdTaskIdEx(context.getJobId(), rippedPlatePid, taskPid);
    	// Only the first barcode the finder returns is used; null when there is none.
    	for (Iterator it = col.iterator(); it.hasNext();) {
			PlateBarCode bc = (PlateBarCode)it.next();
			return PlateLib.formatBarCode(bc.getBarcode());
		}
    	
    	return null;
    }

	/**
	 * collects the sorted layer indexes (offset by 2) and the inks of a plate
	 */
	public static void getPlateInksAndLayers(Plate pl, Vector uInksList, Vector layerIdxList, Collection mediaInks) {
		HashSet idxs = new HashSet();
		HashSet UIs = new HashSet();
		// The plate's own ink joins the separation inks, and equal UnifiedInks collapse into one.
		UIs.add(new UnifiedInk(pl.getTheInk()));
		for (Iterator iter = pl.getTheSeparation().iterator(); iter.hasNext();) {
			Separation sep = (Separation) iter.next();
			// Every separation must have a layer. Example: layers with index 0, 0 and 1 give the
			// sorted list [2, 3].
			idxs.add(new Integer(sep.getTheImpositionLayer().getLayerIndex() + 2));
			UIs.add(new UnifiedInk(sep.getTheInk()));
		}
		// The whole vector is sorted and converted, so layerIdxList must be empty or hold only
		// Integers on entry.
		layerIdxList.addAll(idxs);
		Collections.sort(layerIdxList);

		// convert integers into BG_TUInt32
		for (int i = 0; i < layerIdxList.size(); i++) {
			layerIdxList.set(i, new BG_TUInt32(((Integer) layerIdxList.get(i)).intValue()));
		}

		// List only desired inks
		if (mediaInks != null) {
			Vector orderedInks = new Vector();
			// Order follows the ink set, not mediaInks. Only inks equal to an entry of mediaInks
			// are kept, and mediaInks must hold UnifiedInk objects.
			for (Iterator it1 = UIs.iterator(); it1.hasNext();) {
				UnifiedInk unInk1 = (UnifiedInk) it1.next();
				for (Iterator it2 = mediaInks.iterator(); it2.hasNext();) {
					UnifiedInk unInk2 = (UnifiedInk) it2.next();
					if (unInk1.equals(unInk2))
						orderedInks.add(unInk2.toDict());
				}
			}
			// One element holding all of the plate's inks is appended to uInksList.
			uInksList.add(orderedInks);
		} else {
			uInksList.add(CommonLib.inks2dict(UIs));
		}
	}

}
