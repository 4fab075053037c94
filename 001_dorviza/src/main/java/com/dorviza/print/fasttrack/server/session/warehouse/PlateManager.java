package com.dorviza.print.fasttrack.server.session.warehouse;

import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.Ink;
import com.dorviza.print.fasttrack.server.entity.NormalizedFile;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.PageAssignment;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.Sheet;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSideUtil;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackConstants;
import com.dorviza.print.fasttrack.server.interfaces.UpdateInfo;
import com.dorviza.print.fasttrack.server.jobmodel.FastTrackContext;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.PlateLib;
import com.dorviza.print.fasttrack.server.lib.UseCaseLib;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.jboss.logging.Logger;

public class PlateManager {

	private static Logger logger = Logger.getLogger(PlateManager.class.getName());

	public static SheetSide createSheetSide(
            String jobId,
            Sheet sheet,
            int side,
            boolean applyUseCase,
            FlatInfo flatInfo) throws Exception {
        SheetSide s = SheetSideUtil.getLocalHome().create(jobId, side, sheet);
        // Without applyUseCase, flatInfo is not used.
        if (applyUseCase) {
            updateSheetSide(jobId, s, flatInfo);
        }
        return s;
    }

	public static void updateSheetSide(String jobId, SheetSide s, FlatInfo flatInfo) throws Exception {
		Imposition imposition = s.getTheSheet().getThePrintGroup().getTheImposition();
		ServerContext ctx = new ServerContext(jobId);
		ctx.setFlatInfo(flatInfo);
		
		//apply the imposition's use case to the side
		UseCaseManager.applyUseCase(ctx, s, UseCaseLib.getUseCase(ctx, imposition), UseCaseLib.getVariantInk(ctx, imposition));
	}
	
	/**
	 * compute the status combination for the given flat
	 * @param ctx server context
	 * @param side flat side
	 * @param layer imposition layer
	 * @param inkCombination ink channel
	 * @return combination of status flags
	 */
	public static int computeStatus (FastTrackContext ctx, SheetSide side, ImpositionLayer layer, Ink inkCombination) {
		boolean inkMatch = false;
		boolean approved = true;
		boolean available = true;
		boolean complete = true;

		//compute statuses
		Collection<PageSlotLayer> pageSlotLayers = ctx.getPageSlotLayersOfFlat(side, layer);
		if (pageSlotLayers.isEmpty())
			return 0x20 | (inkCombination != null ? 16 : 0);
		int mode = PlateLib.getPlateReadyMode (ctx);
		for (PageSlotLayer psl : pageSlotLayers) {
			PageAssignment pa = psl.getThePageAssignment();
			Page page = pa.getThePage();

			//incomplete?
			if (complete && page != null && page.getTheNormalizedFile() == null)
				complete = false;

			//ready (approved)?
			try {
				// Once one layer is not ready, the costly readiness lookups are skipped for the
				// rest. A failing lookup counts as not approved.
				if (approved && !PagelistManager.isPageSlotLayerReady(ctx, psl, mode)) approved = false;
			}
			catch (Exception ex) {
				logger.error("Unable to get pageslotlayer ready status: " +ex.getMessage());
				approved = false;
			}
			
			//pages available?
			if (available && page == null && !pa.getBlank())
				available = complete = false;
			//ink match?
			if (!inkMatch && page != null && inkCombination != null) {
				Collection<?> inks = page.getTheInk();
				// If the page lists no inks, fall back to those of its normalized file, if it has
				// one.
				if (inks.isEmpty()) {
					NormalizedFile file = page.getTheNormalizedFile();
					if (file != null) inks = file.getTheInk();
				}
				for (Iterator<?> ink = inks.iterator(); !inkMatch && ink.hasNext();)
					if (UseCaseLib.sameInks(ctx, (Ink)ink.next(), inkCombination))
						inkMatch = true;
			}
		}
		// Bits: 2 approved, 1 ink match, 4 available, 8 complete. All pages present and ready but
		// not normalized, with no ink given, yields 6.
		return (approved?2:0) | (inkMatch?1:0) | (available?4:0) | (complete?8:0);
	}
	
	/**
	 * update the separations' automation status
	 * @param ctx server context
	 * @param layer imposition layer
	 * @param flat referenced flat
	 */
	public static void updateSeparationReadyStatus(ServerContext ctx, ImpositionLayer layer, SheetSide flat) {
		int status = computeStatus(ctx, flat, layer, null);
		//update status
		for (Separation separation : (Collection<Separation>) ctx.getSeparationsOfFlat(flat, layer)) {
			int oldStatus = separation.getStatus();
			// With a null ink, computeStatus never sets bit 1 and never adds bit 16, so the old
			// 0x11 bits are carried over. For example, old 0x13 and a new 6 give 0x17.
			setSeparationStatus(ctx, separation, status | (oldStatus & 0x11));
			// Plates are notified only when the stored status actually changed.
			if (oldStatus != separation.getStatus())
				for (Plate px : (Collection<Plate>) separation.getThePlate())
					px.notifyUpdate();
		}
	}
	public static void setSeparationStatus (ServerContext ctx, Separation separation, int status) {
		separation.setStatus(status);
		boolean complete = false, ready = false;
		// With 0x20 set, both flags stay false. Both automation entries are queued on every call,
		// whether a flag is set or cleared.
		if ((status & 0x20) == 0) {
			complete = ctx.isSeparationComplete(separation) && ctx.isSeparationNormalized(separation);
			ready = complete && ctx.isSeparationReady(separation);
		}
	
		//trigger automation
		UpdateInfo.addAutomation(ctx.getJobId(), (complete ? FastTrackConstants.AUTO_SEPARATION_COMPLETE : FastTrackConstants.AUTO_SEPARATION_INCOMPLETE), separation.getId());
		UpdateInfo.addAutomation(ctx.getJobId(), (ready ? FastTrackConstants.AUTO_SEPARATION_READY : FastTrackConstants.AUTO_SEPARATION_UNREADY), separation.getId());
	}

	/**
	 * distilles the sheet sides and imposition layers affected by the given separations
	 * @param ctx server context
	 * @param separations separations
	 * @return Collection<Object[]>, each object having the form {sheetside, impositionlayer}
	 */
	public static Collection<Object[]> separations2flats (ServerContext ctx, Collection<Separation> separations) {
		Hashtable<String,Object[]> table = new Hashtable<String,Object[]> ();
		for (Separation separation : separations)
			table.put(separation.getTheSheetSide().getId() + "#" + separation.getTheImpositionLayer().getId(), new Object[] {separation.getTheSheetSide(), separation.getTheImpositionLayer()});
		return table.values();
	}

	/**
	 * determines wether there is a sibling plate on the same sheet side
	 * @param ctx server context
	 * @param plates plates
	 * @param plate plate
	 * @param background whether the sibling must have a background layer separation
	 * @return true if a sibling plate was found
	 */
	public static boolean hasSiblingPlate(ServerContext ctx, Collection plates, Plate plate, boolean background) {
         for (Iterator<?> pt = plates.iterator(); pt.hasNext();) {
             Plate sibling = (Plate)pt.next();
             // Skips the plate itself and plates on other sheet sides.
             if (sibling.equals(plate) || !sibling.getTheSheetSide().equals(plate.getTheSheetSide())) continue;
             for (Iterator<?> st = sibling.getTheSeparation().iterator(); st.hasNext();) {
                 Separation sep = (Separation)st.next();
                 // True when any separation of a sibling matches the flag. With background false,
                 // a non-background separation suffices. An empty collection yields false.
                 if (background == UseCaseLib.isBackgroundLayer(ctx, sep.getTheImpositionLayer()))
                     return true;
             }
         }
         return false;
     }
}
