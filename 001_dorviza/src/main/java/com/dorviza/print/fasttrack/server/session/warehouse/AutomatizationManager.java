/*
 * Decides which plates, imposition layers or impositions are ready for an automatic proof or rip
 * task, then launches that task on them. Each entry point picks the separation status bits, a task
 * controller and a ticket, and hands the incoming separations to plateAutomation,
 * variantAutomation or impositionAutomation. These group separations into candidates, keep those
 * whose separations pass isOk and on which the task has not run yet, pairing variants with their
 * background layer. When none qualify and the proof ticket is a remote-approval one, they fall
 * back to page slots marked for correction. launch then resolves ticket and controller, applies
 * job parameters and starts the task.
 */
package com.dorviza.print.fasttrack.server.session.warehouse;

import com.barco.bg.core.server.elm.job.J_TJobParamWrapper;
import com.barco.bg.core.server.gen.jp.JP_TSys;
import com.barco.bg.core.server.ticket.AT_TTicket;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.ImpositionLayer;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.Separation;
import com.dorviza.print.fasttrack.server.entity.SheetSide;
import com.dorviza.print.fasttrack.server.entity.SheetSlot;
import com.dorviza.print.fasttrack.server.interfaces.ElementSelection;
import com.dorviza.print.fasttrack.server.interfaces.LookupMgr;
import com.dorviza.print.fasttrack.server.interfaces.Task;
import com.dorviza.print.fasttrack.server.interfaces.TaskCategory;
import com.dorviza.print.fasttrack.server.interfaces.TaskController;
import com.dorviza.print.fasttrack.server.jobmodel.ServerContext;
import com.dorviza.print.fasttrack.server.lib.UseCaseLib;
import com.dorviza.print.fasttrack.server.services.ConfigurationService;
import com.dorviza.print.fasttrack.server.services.ConfigurationServiceMBean;
import com.dorviza.print.fasttrack.server.session.task.TaskHistoryManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import org.jboss.logging.Logger;

/**
 * Class to handle the automation of the warehouse operations.
 */
public class AutomatizationManager {

	/**
	 * Default proof ticket names returned by autoProofTicketName; the first is used when the
	 * configured ticket name contains "imp2wcr", which is also what isRemoteApproval later tests
	 * on the returned name.
	 */
	static String wcrBaseTask = "imp2wcr/PublishPagelist";
	static String proofBaseTask = "batchbrix.pdfout.imp/Mark as Proof";
	private static Logger logger = Logger.getLogger(AutomatizationManager.class.getName());

	/**
	 * Page slot layers whose approval status equals this value are collected by the
	 * findCorrectionSlots methods as pages needing a new proof.
	 */
	private static final int APPROVAL_STATUS_CORRECTION = 0;

	// status bits checked per separation by isOk()
	private static final int AUTOMATION_WATCH_STATUS_DELIVERY = 1;
	/**
	 * The bits are distinct powers of two so entry points can OR them: the expose methods pass
	 * 2|4|8 = 14, the proof methods pass 4|8 = 12.
	 */
	private static final int AUTOMATION_WATCH_STATUS_READY = 2;
	private static final int AUTOMATION_WATCH_STATUS_COMPLETE = 4;
	private static final int AUTOMATION_WATCH_STATUS_NORMALIZED = 8;

	/*
	 * Inspect job parameters to find out whether automation for pages having
	 * been delivered has been enabled.
	 */
	static boolean isPageDeliveredAutomationEnabled(ServerContext context) {
		// equalsIgnoreCase returns false for null, so a missing parameter disables the automation,
		// as does any value other than "true" in any letter case; the six methods below follow the
		// same rule.
		return "true".equalsIgnoreCase(context.getJobParameterAsString("Auto.PageDelivered"));
	}

	/*
	 * Inspect job parameters to find out whether automation for plates having
	 * been delivered has been enabled.
	 */
	static boolean isPlateDeliveredAutomationEnabled(ServerContext context) {
		return "true".equalsIgnoreCase(context.getJobParameterAsString("Auto.PlateDelivered"));
	}

	/*
	 * Inspect job parameters to find out whether automation for plates being
	 * ready has been enabled.
	 */
	static boolean isPlateReadyAutomationEnabled(ServerContext context) {
		return "true".equalsIgnoreCase(context.getJobParameterAsString("Auto.PlateReady"));
	}

	/*
	 * Inspect job parameters to find out whether automation for variants being
	 * delivered has been enabled.
	 */
	static boolean isVariantDeliveredAutomationEnabled(ServerContext context) {
		return "true".equalsIgnoreCase(context.getJobParameterAsString("Auto.VariantDelivered"));
	}

	/*
	 * Inspect job parameters to find out whether automation for variants being
	 * ready has been enabled.
	 */
	static boolean isVariantReadyAutomationEnabled(ServerContext context) {
		return "true".equalsIgnoreCase(context.getJobParameterAsString("Auto.VariantReady"));
	}

	/*
	 * Inspect job parameters to find out whether automation for impositions
	 * being delivered has been enabled.
	 */
	static boolean isImpositionDeliveredAutomationEnabled(ServerContext context) {
		return "true".equalsIgnoreCase(context.getJobParameterAsString("Auto.ImpositionDelivered"));
	}

	/*
	 * Inspect job parameters to find out whether automation for impositions
	 * being ready has been enabled.
	 */
	static boolean isImpositionReadyAutomationEnabled(ServerContext context) {
		return "true".equalsIgnoreCase(context.getJobParameterAsString("Auto.ImpositionReady"));
	}

	// Collects the correction page slots of those flats (imposition layer +
	// sheet side) whose status is ok and on which the task was already
	// executed.
	//
	private static Collection<String> findFlatCorrectionSlots(ServerContext context,
			Collection<Flat> flats, String taskName, int flags) throws Exception {
		// Used as the plate fallback when no flat qualifies as new: only flats where the task
		// already ran are searched, and the HashSet merges slot IDs found through several flats.
		HashSet<String> corrections = new HashSet<String>();

		for( Flat flat: flats ) {
			if(isFlatOk(context, flat, flags)
					&& alreadyExecuted(flat.side, flat.layer, taskName)) {
				corrections.addAll(findCorrectionSlots(context, flat));
			}
		}

		return corrections;
	}

	private static Collection<String> findLayerCorrectionSlots(ServerContext context,
			Collection<ImpositionLayer> layers, String taskName, int flags) throws Exception {
		// Same as the flat variant but per whole layer, so correction slots on every sheet side of
		// the layer are included.
		HashSet<String> corrections = new HashSet<String>();

		for( ImpositionLayer layer: layers ) {
			if(isLayerOk(context, layer, flags)
					&& alreadyExecuted(layer, taskName)) {
				corrections.addAll(findCorrectionSlots(context, layer));
			}
		}

		return corrections;
	}

	private static Collection<String> findImpositionCorrectionSlots(ServerContext context,
			Collection<Imposition> impositions, String taskName, int flags) throws Exception {
		// The status check here is per layer, not per imposition, so layers that pass contribute
		// their correction slots even if a sibling layer of the same imposition does not.
		HashSet<String> corrections = new HashSet<String>();

		for( Imposition imposition : impositions ) {
			Collection<ImpositionLayer> layers = imposition.getTheImpositionLayer();
			corrections.addAll(findLayerCorrectionSlots(context, layers, taskName, flags));
		}

		return corrections;
	}

	private static Collection<String> findCorrectionSlots(ServerContext context,
			ImpositionLayer layer) {
		// Takes every page slot layer of the layer with correction status; addSlot may widen each
		// hit to all variants of that page slot.
		HashSet<String> corrections = new HashSet<String>();
		Collection slots = layer.getThePageSlotLayer();

		for( Object slotObj: slots ) {
			PageSlotLayer slot = (PageSlotLayer)slotObj;
			if( slot.getApprovalStatus().getStatus() == APPROVAL_STATUS_CORRECTION ) {
				logger.debug("Correction page found: " + slot.getId());
				addSlot(context, layer, corrections, slot);
			}
		}
		return corrections;
	}

	/**
	 * A slot counts only if one of its page slot's sheet slots lies on the flat's sheet side,
	 * compared by side ID, and the slot has correction status; the inner break stops at the first
	 * matching sheet slot.
	 */
	private static Collection<String> findCorrectionSlots(ServerContext context, Flat flat) {
		HashSet<String> corrections = new HashSet<String>();
		Collection slots = flat.layer.getThePageSlotLayer();
		String side = flat.side.getId();
		for( Object slotObj : slots ) {
			PageSlotLayer slot = (PageSlotLayer)slotObj;
			boolean onFlat = false;
			for(Object obj : slot.getThePageSlot().getTheSheetSlot())
			{
				SheetSlot sheetSlot = (SheetSlot)obj;
				if(sheetSlot.getTheSheetSide().getId().equals(side) 
						&& slot.getApprovalStatus().getStatus() == APPROVAL_STATUS_CORRECTION) 
				{
					onFlat = true;
					break;
				}
			}

			if( onFlat ) {
				logger.debug("Correction page found: " + slot.getId());
				addSlot(context, flat.layer, corrections, slot);
			}
		}
		return corrections;
	}

	/**
	 * When the layer is its imposition's background layer, a correction on it adds the IDs of all
	 * page slot layers of the same page slot; otherwise only the slot's own ID is added.
	 */
	private static void addSlot(ServerContext context, ImpositionLayer layer,
			HashSet<String> corrections, PageSlotLayer slot) {

		// If the imposition has no background layer this is null, layer.equals returns false, and
		// the else branch adds just the slot.
		ImpositionLayer backgroundLayer = UseCaseLib.getBackgroundLayer(context, layer.getTheImposition());

		if( layer.equals(backgroundLayer) ) {
			Collection<PageSlotLayer> vPageSlotLayers = slot.getThePageSlot().getThePageSlotLayer();
			for( PageSlotLayer pageSlotLayer: vPageSlotLayers ) {
				logger.debug("Adding variant after background correction: " + pageSlotLayer.getId());
				corrections.add(pageSlotLayer.getId());
			}

		} else {
			corrections.add(slot.getId());
		}
	}

	//
	// Collects the ids of the given layers whose status is ok and on which
	// the task was not executed yet. Where the imposition has a background
	// layer, its id is added together with the qualifying layers.
	//
	private static Collection<String> addUseCaseLayers(ServerContext context,
			Collection<ImpositionLayer> layers, String taskName, int flags) throws Exception {
		// visited is shared by both branches, so a variant paired in the background branch is
		// skipped when met again as an input, and the reverse. Example: background B, variants V1
		// and V2, input {B, V1}, V1 ok and not executed, V2 not ok: the B pass adds B and V1 and
		// marks V1 and V2 visited, the V1 pass then skips, giving {B, V1}.
		HashSet<String> out = new HashSet<String>();
		HashSet<ImpositionLayer> visited = new HashSet<ImpositionLayer>();

		for (ImpositionLayer layer : layers) {
			if(isLayerOk(context, layer, flags)) {
				ImpositionLayer bkgLayer = UseCaseLib.getBackgroundLayer(context, layer.getTheImposition());
				if (layer.equals(bkgLayer)) {
                                        // The background layer is added only together with a
                                        // qualifying variant, and its own task history is not
                                        // checked.
                                        for( ImpositionLayer il: (Collection<ImpositionLayer>) bkgLayer.getTheImposition().getTheImpositionLayer() ) {
                                                if( il.equals(bkgLayer) )
                                                        continue; // skip the background layer
                                                // visited.add runs before the status checks, so a
                                                // variant that fails once is not tried again for a
                                                // later input.
                                                if( visited.add(il)
                                                    && isLayerOk(context, il, flags)
                                                    && !alreadyExecuted(il, taskName) ) {
                                                        out.add(bkgLayer.getId());
                                                        out.add(il.getId());
                                                }
                                        }
				} else if (bkgLayer != null) {
                                        // layer is not the bkgLayer, and there is a bkgLayer
					if(visited.add(layer) // skip if already seen
                                           && isLayerOk(context, bkgLayer, flags)
                                           && !alreadyExecuted(layer, taskName)) {
						// The variant's own status was checked by the outer isLayerOk; here the
						// background layer must also pass, and the pair is added together.
						out.add(layer.getId());
						out.add(bkgLayer.getId());
					}
				} else {
					// no background layer 
					if( ! alreadyExecuted(layer, taskName) ) {
						// Without a background layer only the layer's own status and history
						// decide.
						out.add(layer.getId());
					}
				}
			}
		}
		return out;
	}

	/**
	 * Task history is looked up per sheet side and layer for flats, and per layer alone for
	 * variants and impositions.
	 */
	private static boolean alreadyExecuted(SheetSide side,
										   ImpositionLayer il,
										   String taskName) throws Exception {
		return TaskHistoryManager.alreadyExecuted(side, il, taskName);
	}

	private static boolean alreadyExecuted(ImpositionLayer il,
										   String taskName) throws Exception {
		return TaskHistoryManager.alreadyExecuted(il, taskName);
        }

	/**
	 * A flat is one sheet side of one imposition layer; several separations of the same side and
	 * layer build equal Flats, so HashSet<Flat> collapses them into one. hashCode sums both parts,
	 * which keeps it consistent with equals.
	 */
	private static class Flat {
		ImpositionLayer layer;
		SheetSide side;

		public Flat(Separation separation) {
			this.side = separation.getTheSheetSide();
			this.layer = separation.getTheImpositionLayer();
		}

		public Flat(SheetSide side, ImpositionLayer layer) {
			this.side = side;
			this.layer = layer;
		}

		public boolean equals(Object o) {
			if( o != null && o instanceof Flat ) {
				Flat f = (Flat)o;
				return side.equals(f.side) && layer.equals(f.layer);
			} else {
				return false;
			}
		}

		public int hashCode() {
			return side.hashCode() + layer.hashCode();
		}

		public String toString() {
			return "flat={" + side.getId() + ";" + layer.getId() + "}";
		}
	}

	//
	// Collects the given flats whose status is ok and on which the task was
	// not executed yet, together with the matching background flats.
	//
	private static HashSet<Flat> addUseCaseFlats(ServerContext context,
				 Collection<Flat> flats, String taskName, int flags) throws Exception {
		// Mirrors addUseCaseLayers at sheet-side level: a background flat is paired with the flats
		// of each other layer on the same side. The output holds Flats, not IDs, so
		// plateAutomation can map them back to separations and plates.
		HashSet<Flat> out = new HashSet<Flat>();
		HashSet<Flat> visited = new HashSet<Flat>();

		for (Flat flat : flats) {
			if(isFlatOk(context, flat, flags)) {
				ImpositionLayer bkgLayer = UseCaseLib.getBackgroundLayer(context, flat.layer.getTheImposition());
				if (flat.layer.equals(bkgLayer)) {
					for( ImpositionLayer il: (Collection<ImpositionLayer>) bkgLayer.getTheImposition().getTheImpositionLayer() ) {
						if( il.equals(bkgLayer) )
                                                        continue; // skip it

						Flat f = new Flat(flat.side,il);
						if(visited.add(f)
						   && isFlatOk(context, f, flags)
						   && !alreadyExecuted(f.side, f.layer, taskName)) {
							// Adds the background flat together with each qualifying variant flat
							// on the same side.
							out.add(flat);
							out.add(f);
						}
					}
				} else if (bkgLayer != null) {
                                        // layer is not the bkgLayer, and there is a bkgLayer
					if(visited.add(flat)) {
						// Unlike the layer version, visited is checked before the background
						// flat's status, and the background flat's own task history is not
						// consulted.
						Flat bkgFlat = new Flat(flat.side,bkgLayer);
						if(isFlatOk(context, bkgFlat, flags)
						   && !alreadyExecuted(flat.side, flat.layer, taskName)) {
							out.add(flat);
							out.add(bkgFlat);
						}
					}
				} else {
					if( ! alreadyExecuted(flat.side, flat.layer, taskName) ) {
						out.add(flat);
					}
				}
			}
		}
		return out;
	}

	private static boolean isFlatOk(ServerContext context, Flat flat, int statusFlags) throws Exception {
		// Only the separations of this side and layer are checked, not the whole layer.
		return isOk(context, context.getSeparationsOfFlat(flat.side, flat.layer), statusFlags);
	}

	private static boolean isLayerOk(ServerContext context, ImpositionLayer layer, int statusFlags) {
		// All separations of the layer on every sheet side must pass.
		return isOk(context, layer.getTheSeparation(), statusFlags);
	}

	private static boolean isImpositionOk(ServerContext context, Imposition imposition, int statusFlags) {
		// Returns false at the first layer that fails; an imposition without layers counts as ok.
		Iterator layers = imposition.getTheImpositionLayer().iterator();
		while( layers.hasNext() ) {
			ImpositionLayer layer = (ImpositionLayer)layers.next();
			if( !isLayerOk(context, layer, statusFlags) ) {
				return false;
			}
		}
		return true;
	}

	private static boolean isOk(ServerContext context, Collection<Separation> separations, int statusFlags) {
		// Every separation must pass every requested bit; bits not set are ignored, so with flags
		// 12 a separation that is complete and normalized but not ready still passes. Empty input
		// or flags 0 return true.
		for( Separation separation: separations ) {
			if( (statusFlags & AUTOMATION_WATCH_STATUS_DELIVERY) != 0 && !context.isSeparationDelivered(separation) ) { return false; }
			if( (statusFlags & AUTOMATION_WATCH_STATUS_READY) != 0 && !context.isSeparationReady(separation) ) { return false; }
			if( (statusFlags & AUTOMATION_WATCH_STATUS_COMPLETE) != 0 && !context.isSeparationComplete(separation) ) { return false; }
			if( (statusFlags & AUTOMATION_WATCH_STATUS_NORMALIZED) != 0 && !context.isSeparationNormalized(separation) ) { return false; }
		}
		return true;
	}

	/*
	 * Launch the given task for the given element class selection.
	 */
	static Collection<String> launch(ServerContext context, TaskController aTaskController, String baseTicket,
			String jobticket, Collection<String> selection, String elementClass) throws Exception {

		// jobticket names the job parameter holding the ticket, for example
		// "Auto.PlateDeliveredTicket"; its value is rewritten into this job, and loadTicket falls
		// back to baseTicket when it is absent or fails to load.
		String ticketName = changeJob(context.getJobId(), context.getJobParameterAsString(jobticket));
		AT_TTicket ticket = loadTicket(context.getJobId(), ticketName, null, baseTicket);
		logger.trace("  ticket: " + ( ticket == null ? "no ticket" : ticket.Name() ) );

		if (ticket == null) {
			return null;
		}

		TaskController taskController = aTaskController;

		// fall back to a controller matching the ticket's task
		if (!taskController.canControl(context.getJobId(), ticket)) {
			// Any task name not listed here gets the dummy controller.
			if (ticket.TaskName().equals("swft") || ticket.TaskName().equals("imp2wcr")) {
				taskController = LookupMgr.getSWFTControllerLocal();
			} else if (ticket.TaskName().equals("fasttrack2jdf")) {
				taskController = LookupMgr.getFastTrack2JDFControllerLocal();
			} else if (ticket.TaskName().equals("fasttrack2pdf")) {
				taskController = LookupMgr.getFastTrack2PDFControllerLocal();
			} else if (ticket.TaskName().equals("JobReport")) {
				taskController = LookupMgr.getJobReportControllerLocal();
			} else {
				taskController = LookupMgr.getDummyControllerLocal();
			}
		}
		Task task = taskController.getTask(context.getJobId(), new ElementSelection(context.getJobId(), selection,
                        elementClass), new TaskCategory(ticket.TaskName(), null), ticket.Name());
		if (task != null) {
                        // Job parameters are applied to the task's ticket before launch; the
                        // result is whatever the task launcher returns, or null when no ticket or
                        // no task was found.
                        applyJobParams(context.getJobId(), task.getTicket());
                        return LookupMgr.getTaskLauncherLocal().launch(context.getJobId(), task, null);
		}
		return null;
	}

	/*
	 * Launches the proof task on the plates of the given separations whose
	 * flats are complete and normalized.
	 */
	static Collection<String> makeProofsForPlates(ServerContext context,
			Collection<Separation> separations) throws Exception {
		// Proofs need complete and normalized separations (4|8 = 12); the default ticket is the
		// proof or remote-approval base name, depending on the configured ticket.
		int flags = AUTOMATION_WATCH_STATUS_COMPLETE | AUTOMATION_WATCH_STATUS_NORMALIZED;
		return plateAutomation(context, separations, "Proof", flags, LookupMgr
				.getImposeProofControllerLocal(),
				autoProofTicketName(context, "Auto.PlateDeliveredTicket"), "Auto.PlateDeliveredTicket");
	}

	static Collection exposeForPlates(ServerContext context,
			Collection<Separation> separations) throws Exception {
		// Ripping adds the ready bit (2|4|8 = 14) and uses a fixed default rip ticket; because the
		// task name is "Rip", the correction-slot fallback never applies.
		int flags = AUTOMATION_WATCH_STATUS_READY | AUTOMATION_WATCH_STATUS_COMPLETE | AUTOMATION_WATCH_STATUS_NORMALIZED;
		return plateAutomation(context, separations, "Rip", flags, LookupMgr
				.getRipControllerLocal(), "fripfile_s.file_sModel1.imp/Default",
				"Auto.PlateReadyTicket");

	}
	private static Collection<String> plateAutomation(ServerContext context,
			Collection<Separation> separations, String taskName, int flags,
			TaskController taskController, String defaultTicket,
			String paramName) throws Exception {

		HashSet<String> plateIds = new HashSet<String>();
		// Separations are first reduced to distinct flats so each side and layer is judged once.
		HashSet<Flat> flats = new HashSet<Flat>();

		for (Separation separation : separations) {
			flats.add( new Flat(separation) );
		}

		HashSet<Flat> out = addUseCaseFlats(context, flats, taskName, flags);
		if( out.isEmpty() ) {
			logger.debug("no candidate flats found.");

			// defaultTicket is the value from autoProofTicketName here, so the fallback runs only
			// when that returned the remote-approval base name.
			if( taskName.equals("Proof") && isRemoteApproval(defaultTicket) ) {
				logger.debug("checking for indidvidual pages in flats");
				Collection<String> slots = findFlatCorrectionSlots(context, flats, taskName, flags);
				if( !slots.isEmpty() ) {
					return launch(context, taskController, defaultTicket, paramName, slots, "PageSlotLayer");
				}
			}

			return null;
		}

		HashSet<Separation> seps = new HashSet<Separation>();
		for (Flat f : out) {
			seps.addAll(context.getSeparationsOfFlat(f.side, f.layer));
		}
		// A plate is launched only if every one of its separations belongs to a chosen flat: a
		// plate with separations S1 on a chosen flat and S2 on a rejected one is skipped.
		for (Separation separation : seps) {
			Collection< Plate> plates = separation.getThePlate();
			for( Plate p : plates ) {
				if( !seps.containsAll(p.getTheSeparation()) ) {
					continue;
				}
				plateIds.add(p.getId());
			}
		}

		return launch(context, taskController, defaultTicket, paramName, plateIds, "Plate");
	}

	/*
	 * Launches the proof task on the variants (= imp. layers) of the given
	 * separations that are complete and normalized.
	 */
	static Collection<String> makeProofsForVariants(ServerContext context,
			Collection<Separation> separations) throws Exception {
		int flags = AUTOMATION_WATCH_STATUS_COMPLETE | AUTOMATION_WATCH_STATUS_NORMALIZED;
		return variantAutomation(context, separations, "Proof", flags, LookupMgr
				.getImposeProofControllerLocal(),
				autoProofTicketName(context, "Auto.VariantDeliveredTicket"), "Auto.VariantDeliveredTicket");
	}

	static Collection<String> exposeForVariants(ServerContext context,
			Collection<Separation> separations) throws Exception {
		int flags = AUTOMATION_WATCH_STATUS_READY | AUTOMATION_WATCH_STATUS_COMPLETE | AUTOMATION_WATCH_STATUS_NORMALIZED;
		return variantAutomation(context, separations, "Rip", flags, LookupMgr
				.getRipControllerLocal(),
				"fripfile_s.file_sModel1.imp/Default",
				"Auto.VariantReadyTicket");
	}
	
	private static Collection<String> variantAutomation(ServerContext context,
			Collection<Separation> separations, String taskName, int flags,
			TaskController taskController, String defaultTicket, String paramName)
			throws Exception {
		// Distinct imposition layers of the separations form the candidates; qualifying layers are
		// launched as "ImpositionLayer" elements.
		HashSet<ImpositionLayer> uses = new HashSet<ImpositionLayer>();

		for (Separation separation : separations) {
			uses.add(separation.getTheImpositionLayer());
		}
		Collection<String> out = addUseCaseLayers(context, uses, taskName, flags);

                if( out.isEmpty() ) {
                        logger.debug("no candidate layers found.");

                        if( taskName.equals("Proof") && isRemoteApproval(defaultTicket) ) {
                                logger.debug("checking for indidvidual pages");
                                Collection<String> slots = findLayerCorrectionSlots(context, uses, taskName, flags);
                                if( !slots.isEmpty() ) {
                                        return launch(context, taskController, defaultTicket, paramName, slots, "PageSlotLayer");
                                }
                        }

                        return null;
                }

                return launch(context, taskController, defaultTicket, paramName, out, "ImpositionLayer");
        }

	/**
	 * Any exception is logged and the proof base name is kept; a missing or empty parameter makes
	 * changeJob return null, and the exception isRemoteApproval then throws is caught here.
	 */
	static String autoProofTicketName(ServerContext context, String ticketParam) {
		String baseName = proofBaseTask;
		try {
			String ticket = changeJob(context.getJobId(), context.getJobParameterAsString(ticketParam));
			logger.debug("AutoProofTicket=" + ticket);
			if (isRemoteApproval(ticket)) {
				baseName = wcrBaseTask;
			}
		} catch (Exception e) {
			logger.error("Could not load approval ticket for normalization");
			logger.error(e.getMessage(), e);
		}
		logger.debug("looking for proof tasks: " + baseName);
		return baseName;
	}

	private static boolean isRemoteApproval(String template) {
		// A plain substring test, so "imp2wcr" anywhere in the name counts.
		return template.contains("imp2wcr");
	}

	/*
	 * Launches the proof task on the impositions of the given separations
	 * that are complete and normalized.
	 */
	static Collection<String> makeProofsForImpositions(ServerContext context,
			Collection<Separation> separations) throws Exception {
		int flags = AUTOMATION_WATCH_STATUS_COMPLETE | AUTOMATION_WATCH_STATUS_NORMALIZED;
		return impositionAutomation(context, separations, "Proof", flags,
				LookupMgr.getImposeProofControllerLocal(),
				autoProofTicketName(context, "Auto.ImpositionDeliveredTicket"), "Auto.ImpositionDeliveredTicket");
	}

	static Collection<String> exposeForImpositions(ServerContext context,
			Collection<Separation> separations) throws Exception {
		int flags = AUTOMATION_WATCH_STATUS_READY | AUTOMATION_WATCH_STATUS_COMPLETE | AUTOMATION_WATCH_STATUS_NORMALIZED;
		return impositionAutomation(context, separations, "Rip", flags,
				LookupMgr.getRipControllerLocal(),
				"fripfile_s.file_sModel1.imp/Default",
				"Auto.ImpositionReadyTicket");

	}

	private static Collection<String> impositionAutomation(ServerContext context,
			Collection<Separation> separations, String taskName, int flags,
			TaskController taskController, String defaultTicket, String paramName)
			throws Exception {

		// Each separation reaches its imposition through side, sheet and print group; the set
		// keeps each imposition once.
		HashSet<Imposition> uses = new HashSet<Imposition>();
		for (Separation sep : separations) {
			uses.add(sep.getTheSheetSide().getTheSheet().getThePrintGroup().getTheImposition());
		}
		HashSet<String> out = new HashSet<String>();
		for (Imposition used : uses) {
			if (isImpositionOk(context, used, flags)) {
				boolean alreadyExecuted = false;
				Iterator<ImpositionLayer> layers = used.getTheImpositionLayer().iterator();
				// An imposition is dropped as soon as any one of its layers has the task in its
				// history; the loop stops at the first such layer.
				while (layers.hasNext() && !alreadyExecuted) {
					if (TaskHistoryManager.alreadyExecuted(
							layers.next(), taskName)) {
						alreadyExecuted = true;
					}
				}
				if (!alreadyExecuted)
					out.add(used.getId());
			}
		}
		if( out.isEmpty() ) {
			logger.debug("no candidate impositions found.");

			if( taskName.equals("Proof") && isRemoteApproval(defaultTicket) ) {
				logger.debug("checking for indidvidual pages");
				Collection<String> slots = findImpositionCorrectionSlots(context, uses, taskName, flags);
				if( !slots.isEmpty() ) {
					return launch(context, taskController, defaultTicket, paramName, slots, "PageSlotLayer");
				}
			}

			return null;
		}
		return launch(context, taskController, defaultTicket, paramName, out, "Imposition");
	}

	public static String changeJob(String job, String padWithJob) {
		if (padWithJob == null || padWithJob.length() == 0)
			return null;
		if (!padWithJob.startsWith("jft://"))
			return padWithJob;
		int idx = padWithJob.indexOf('/', 6);
		return "jft://" + job + "/" + padWithJob.substring(idx + 1);
	}

	static AT_TTicket loadTicket(String job, String theName,
			String thePrefName, String theDfltName) {
		// Tries the explicit name, then the preferred name rewritten into the job, then the
		// default; each failure is swallowed and the next is tried, and null results if all fail.
		// launch passes no preferred name.
		AT_TTicket ticket = null;
		if (theName != null) {
			try {
				ticket = LookupMgr.getTaskRetrieverLocal()
						.loadApplicationTicket(job, theName);
			} catch (Exception e) {
			}
		}
		if (ticket == null && thePrefName != null) {
			try {
				ticket = LookupMgr.getTaskRetrieverLocal()
						.loadApplicationTicket(job,
								changeJob(job, thePrefName));
			} catch (Exception e) {
			}
		}
		if (ticket == null && theDfltName != null) {
			try {
				ticket = LookupMgr.getTaskRetrieverLocal()
						.loadApplicationTicket(job, theDfltName);
			} catch (Exception e) {
			}
		}
		return ticket;
	}

	static void applyJobParams(String jobId, AT_TTicket ticket) {
		// JP_TSys is initialised from the configuration server at most once, then job parameters
		// are fetched only for a non-null job whose ticket has applicable parameters. Failures are
		// only logged, so launch still proceeds.
		try {
			ConfigurationServiceMBean _configService = null;
			if (!JP_TSys.IsInitialized()) {
				_configService = ConfigurationService.getService();
				JP_TSys.Initialize(_configService
						.getConfigServer());
			}
			if (jobId != null && JP_TSys.IsSomeJobParamApplicable(ticket)) {
				if (_configService == null)
					_configService = ConfigurationService.getService();
				J_TJobParamWrapper[] jobParam = _configService.getJobServer()
						.GetJobParameters(jobId);
				if (jobParam != null)
					JP_TSys.ApplyJobParameters(ticket, jobParam, true);
			}
		} catch (Exception e) {
			logger.error("Unable to apply job parameters: "
					+ e.getMessage());
		}
	}
}
