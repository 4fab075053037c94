/*
 * Drives three plate and separation menu actions: adding separations to a selected plate, removing
 * separations from it, and merging selected separations into a selected plate. Both entry points
 * go through handler. A selection change runs every branch to decide which actions are enabled and
 * applies those flags in the finally block. A menu command runs only the branch for that command
 * and hands the work to a background Worker. Each worker reads the job model under a read lock,
 * widens the request with separations the plate library says must come along, asks the user to
 * confirm those extras, then calls the plate manager.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_MessageDialog;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_SeparationSelectionDialog;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.PlateValueObject;
import com.dorviza.print.fasttrack.server.entity.SeparationValueObject;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.lib.PlateLib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JMenuItem;

public class FT_MergeSeparationOperation extends FT_Operation implements ActionListener {
	// Actions
	public FT_MenuAction iActionJoinSeparationsToPlate = null;
	public FT_MenuAction iActionSplitSeparationsOfPlate = null;
	public FT_MenuAction iActionMergeSeparationsWithPlate = null;

	/**
	 * Action commands carried by each FT_MenuAction; handler compares the event's command against
	 * these to pick a branch.
	 */
	private static final String ACTION_COMMAND_JOIN = "join";
	private static final String ACTION_COMMAND_SPLIT = "split";
	private static final String ACTION_COMMAND_MERGE = "merge";

	public FT_MergeSeparationOperation(FT_Selection selection) {
		super(selection);
	}

	public FT_MenuAction getAction() {
		return null;
	}

	/**
	 * Created on first request and cached, so every menu item and the enable flags set by handler
	 * refer to the same action instance.
	 */
	public FT_MenuAction getActionJoinSeparationsToPlate() {
		if (iActionJoinSeparationsToPlate == null) {
			iActionJoinSeparationsToPlate = new FT_MenuAction(Loc.translate("ft_task.separations.add2plate"), ACTION_COMMAND_JOIN, this);
		}

		return iActionJoinSeparationsToPlate;
	}

	public FT_MenuAction getActionSplitSeparationsOfPlate() {
		if (iActionSplitSeparationsOfPlate == null) {
			iActionSplitSeparationsOfPlate = new FT_MenuAction(Loc.translate("ft_task.separations.rem2plate"), ACTION_COMMAND_SPLIT, this);
		}

		return iActionSplitSeparationsOfPlate;
	}

	public FT_MenuAction getActionMergeSeparationsWithPlate() {
		if (iActionMergeSeparationsWithPlate == null) {
			iActionMergeSeparationsWithPlate = new FT_MenuAction(Loc.translate("ft_task.separations.merge2plate"), ACTION_COMMAND_MERGE, this);
		}

		return iActionMergeSeparationsWithPlate;
	}

	/**
	 * Returns a new JMenuItem on each call, each backed by the shared cached action, so enabling
	 * or disabling the action affects every item built from it.
	 */
	public JMenuItem getMenuItemJoinSeparationsToPlate() {
		return new JMenuItem(getActionJoinSeparationsToPlate());
	}

	public JMenuItem getMenuItemSplitSeparationsOfPlate() {
		return new JMenuItem(getActionSplitSeparationsOfPlate());
	}

	public JMenuItem getMenuItemMergeSeparationsWithPlate() {
		return new JMenuItem(getActionMergeSeparationsWithPlate());
	}

	/**
	 * Only evaluates availability; no dialog is shown, because every branch returns before
	 * starting a worker when aSelectionChanged is true.
	 */
	public void selectionChanged(boolean aSaveParams) {
		handler(null, true, aSaveParams);
	}

	public void actionPerformedImpl(ActionEvent aEvent) {
		handler(aEvent.getActionCommand(), false, false);
	}

	/**
	 * The flags start false, so any early return leaves the matching action disabled after a
	 * selection change.
	 */
	private void handler(final String aActionCommand, boolean aSelectionChanged, boolean aSaveParams) {
		boolean doEnableJoin = false;
		boolean doEnableSplit = false;
		boolean doEnableMerge = false;

		try {
			// Nothing is computed while the server is down or when the change only saves
			// parameters. On a selection change, the finally block then disables all three actions
			// because the flags are still false.
			if (!getJobManager().isServerStarted() || (aSelectionChanged && aSaveParams)) {
				return;
			}

			if (aSelectionChanged || ACTION_COMMAND_JOIN.equals(aActionCommand)) {
				if (isSingletonSelectionOfType("Plate")) {
					final PlateValueObject plate = (PlateValueObject)getFirstSelectedElement();
					// Join is offered only when the plate library reports at least one separation
					// that can join the single selected plate; a null result counts as none.
					Collection separations = PlateLib.whichSeparationsCanJoinPlate(getJobModel(), plate);
					if (separations != null && !separations.isEmpty()) {
						doEnableJoin = true;

						if (!aSelectionChanged) {
							final FT_SeparationSelectionDialog dlg = new FT_SeparationSelectionDialog(
							    getFrame(), Loc.translate("ft_dialogs.separations.title.join"), new String [] { Loc.translate("ft_dialogs.separations.actions.join"), Loc.translate("ft_dialogs.cancel") },
							    getJobId(), separations);
							(new Worker(dlg) {
								public void runImpl() throws Exception {
									// If the user chose nothing, no server call is made.
									if (dlg.selectedSeparationIds().isEmpty()) {
										return;
									}

									SeparationValueObject.Collection separations = null;
									Collection missingSeparations = null;
									try {
										// The read lock covers every model read, so the plate's
										// separations and the missing set come from one consistent
										// state; finally releases it even if a lookup throws.
										getJobModel().lockRead();

										// Missing separations are computed for the plate's current
										// set plus the chosen ones and then added to the request.
										// For example, a plate holding A with B chosen sends B
										// plus whatever PlateLib reports missing for {A, B}.
										HashSet newSeparations = new HashSet(plate.getTheSeparation());
										separations = new SeparationValueObject.Collection(dlg.selectedSeparationIds(), getJobModel());
										newSeparations.addAll(separations);
										missingSeparations = SeparationValueObject.Collection.create(PlateLib.getMissingSeparationsForPlate(getJobModel(), plate, newSeparations), new Vector(), getJobModel());
										separations.addAll(missingSeparations);
									}
									finally {
										getJobModel().unlockRead();
									}
									// Extra separations are listed in a second dialog; cancelling
									// it abandons the whole join.
									if (missingSeparations != null && !missingSeparations.isEmpty()) {
										FT_SeparationSelectionDialog dlg2 = new FT_SeparationSelectionDialog(
										    FT_MergeSeparationOperation.this.getFrame(), Loc.translate("ft_dialogs.separations.title.join"), new String[] { Loc.translate("ft_dialogs.separations.actions.join"),
										    Loc.translate("ft_dialogs.cancel") }, getJobId(),
										    missingSeparations, new String[] {
										    Loc.translate("ft_dialogs.separations.join.missing.1"),
										    Loc.translate("ft_dialogs.separations.join.missing.2")});
										dlg2.setVisible(true);
										if (!dlg2.isOK()) {
											return;
										}
									}
									// Runs outside the lock, passing the ids of the chosen and
									// missing separations together with the first dialog's
									// do-the-same flag.
									FT_MergeSeparationOperation.this.getJobManager().getPlateManager().joinSeparationsToPlate(getJobId(), plate.getId(), separations.getId(), dlg.getDoTheSame());
								}
							}).start();

							// Returning here skips the split and merge branches; the finally block
							// does nothing on the action path.
							return;
						}
					}
				}
			}

			if (aSelectionChanged || ACTION_COMMAND_SPLIT.equals(aActionCommand)) {
				if (isSingletonSelectionOfType("Plate")) {
					final PlateValueObject plate = (PlateValueObject)getFirstSelectedElement();
					// Split is enabled when the library allows removing a separation from this
					// plate; the dialog then offers all of the plate's current separations.
					if (PlateLib.canRemoveSeparationOfPlate(getJobModel(), plate)) {
						doEnableSplit = true;

						if (!aSelectionChanged) {
							Collection separations = plate.getTheSeparation();

							final FT_SeparationSelectionDialog dlg = new FT_SeparationSelectionDialog(
							    getFrame(), Loc.translate("ft_dialogs.separations.title.split"), new String [] { Loc.translate("ft_dialogs.separations.actions.split"), Loc.translate("ft_dialogs.cancel") },
							    getJobId(), separations);
							(new Worker(dlg) {
								public void runImpl() throws Exception {
									if (dlg.selectedSeparationIds().isEmpty()) {
										return;
									}

									SeparationValueObject.Collection separations = null;
									Collection unusedSeparations = null;
									try {
										getJobModel().lockRead();

										// The separations that would stay are the plate's current
										// set minus the chosen ones. Whatever the library calls
										// excess for that remainder is removed as well.
										HashSet newSeparations = new HashSet(plate.getTheSeparation());
										separations = new SeparationValueObject.Collection(dlg.selectedSeparationIds(), getJobModel());
										newSeparations.removeAll(separations);
										unusedSeparations = SeparationValueObject.Collection.create(PlateLib.getExcessSeparationsForPlate(getJobModel(), plate, newSeparations), new Vector(), getJobModel());
										separations.addAll(unusedSeparations);
									}
									finally {
										getJobModel().unlockRead();
									}
									// A confirmation dialog lists the excess separations;
									// cancelling it aborts the split.
									if (!unusedSeparations.isEmpty()) {
										FT_SeparationSelectionDialog dlg2 = new FT_SeparationSelectionDialog(
										    FT_MergeSeparationOperation.this.getFrame(), Loc.translate("ft_dialogs.separations.title.split"), new String[] { Loc.translate("ft_dialogs.separations.actions.split"),
										    Loc.translate("ft_dialogs.cancel") }, getJobId(),
										    unusedSeparations, new String[] {
										    Loc.translate("ft_dialogs.separations.split.excess.1"),
										    Loc.translate("ft_dialogs.separations.split.excess.2")});
										dlg2.setVisible(true);
										if (!dlg2.isOK()) {
											return;
										}
									}

									FT_MergeSeparationOperation.this.getJobManager().getPlateManager().splitSeparationsOfPlate(getJobId(), plate.getId(), separations.getId(), dlg.getDoTheSame());
								}
							}).start();

							return;
						}
					}
				}
			}
			// By operator precedence, this returns when a command other than merge fired, or when
			// the selection does not hold exactly one Plate and at least one Separation. For
			// example, one plate selected with no separations leaves merge disabled.
			if (!aSelectionChanged && !ACTION_COMMAND_MERGE.equals(aActionCommand) || getSelectedElementsNoConversion("Plate").size() != 1 || getSelectedElementsNoConversion("Separation").size() <= 0) {
				return;
			}
			// Unlike the other branches, this one reads the unconverted selection to get both the
			// plate and the separations selected alongside it.
			final Plate plate = (Plate)getSelectedElementsNoConversion("Plate").iterator().next();
			final ValueObject.Collection separations = getSelectedElementsNoConversion("Separation");
			if (!PlateLib.canSeparationsJoinPlate(getJobModel(), separations, plate)) {
				return;
			}

			doEnableMerge = true;

			if (aSelectionChanged) {
				return;
			}

			FT_MessageDialog dlg = new FT_MessageDialog(getFrame(), Loc.translate("ft_task.separations.merge2plate"), new String [] { Loc.translate("ft_task.separations.merge2plate.action"), Loc.translate("ft_dialogs.cancel") }, Loc.translate("ft_task.separations.merge2plate.question"), Loc.translate("ft_task.separations.merge2plate.dothesame"));
			(new Worker(dlg) {
				public void runImpl() throws Exception {
					Collection missingSeparations = null;
					try {
						getJobModel().lockRead();

						// Missing separations for the union of the plate's and the selected
						// separations are added straight into the selected collection, which is
						// what joinSeparationsToPlate later receives.
						HashSet separationSet = new HashSet(plate.getTheSeparation());
						separationSet.addAll(separations);
						missingSeparations = PlateLib.getMissingSeparationsForPlate(getJobModel(), plate, separationSet);
						separations.addAll(missingSeparations);

						// Checked again with the widened set; a return here still releases the
						// lock through finally and joins nothing.
						if (!PlateLib.canSeparationsJoinPlate(getJobModel(), separations, plate)) {
							return;
						}
					}
					finally {
						getJobModel().unlockRead();
					}

					if (missingSeparations != null && !missingSeparations.isEmpty()) {
						FT_SeparationSelectionDialog dlg2 = new FT_SeparationSelectionDialog(
						    FT_MergeSeparationOperation.this.getFrame(), Loc.translate("ft_task.separations.merge2plate"), new String [] { Loc.translate("ft_task.separations.merge2plate.action"), Loc.translate("ft_dialogs.cancel") }, getJobId(), missingSeparations, new String [] {
						    Loc.translate("ft_task.separations.merge2plate.missing.1"),
						    Loc.translate("ft_task.separations.merge2plate.missing.2")});
						dlg2.setVisible(true);
						if (!dlg2.isOK()) {
							return;
						}
					}

					FT_MergeSeparationOperation.this.getJobManager().getPlateManager().joinSeparationsToPlate(getJobId(), plate.getId(), separations.getId(), dlg.getDoTheSame());
				}
			}).start();
		}
		finally {
			// Enable flags are applied only on selection changes, after every branch above has had
			// its chance to set them.
			if (aSelectionChanged) {
				getActionJoinSeparationsToPlate().setEnabled(doEnableJoin);
				getActionSplitSeparationsOfPlate().setEnabled(doEnableSplit);
				getActionMergeSeparationsWithPlate().setEnabled(doEnableMerge);
			}
		}
	}
}
