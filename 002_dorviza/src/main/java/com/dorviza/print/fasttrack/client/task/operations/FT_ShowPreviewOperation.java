package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.bgtypes.BG_TURL;
import com.dorviza.print.fasttrack.client.JobModel.JM_ClientMaster;
import com.dorviza.print.fasttrack.client.JobModel.Thumbnails.ThumbnailProxy;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_ThumbnailDialog;
import com.dorviza.print.fasttrack.server.entity.Page;
import com.dorviza.print.fasttrack.server.entity.Plate;
import com.dorviza.print.fasttrack.server.entity.ProofFileSet;
import com.dorviza.print.fasttrack.server.entity.RippedPlate;
import com.dorviza.print.fasttrack.server.interfaces.FastTrackToolBox;
import com.dorviza.print.fasttrack.server.lib.PlateLib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * FT_ShowPreviewOperation
 * 
 */
public class FT_ShowPreviewOperation extends FT_Operation implements ActionListener {

	public FT_ShowPreviewOperation(FT_Selection selection) {
		super(selection);
	}

	public FT_MenuAction getAction() {
		if (iAction == null) {
			iAction = new FT_MenuAction(Loc.translate("ft_task.showpreview"), "showpreview", this);
		}
		return iAction;
	}

	public void selectionChanged(boolean multiLineSelection) {
		handler(true, multiLineSelection);
	}

	public void actionPerformedImpl(ActionEvent e) {
		handler(false, false);
	}

	/**
	 * The thumbnail proxy's URL wins. The full file is used only when there is no thumbnail proxy
	 * at all, so a thumbnail proxy without a URL yields null.
	 */
	private BG_TURL getThumbnailUrl(ProofFileSet p) {
		if ((p.getThumbNailProxy() != null) && (p.getThumbNailProxy().getUrl() != null)) {
			return FastTrackToolBox.createUrl(p.getThumbNailProxy().getUrl());
		}
		else if ((p.getThumbNailProxy() == null) && (p.getTheFileProxy() != null) && (p.getTheFileProxy().getUrl() != null)) {
			return FastTrackToolBox.createUrl(p.getTheFileProxy().getUrl());
		}
		else {
			return null;
		}
	}

	/**
	 * Must follow the same branches as getThumbnailUrl, so that the index belongs to the file that
	 * was chosen. Returns -1 exactly when that method returns null.
	 */
	private int getThumbnailPageIndex(ProofFileSet p) {
		if ((p.getThumbNailProxy() != null) && (p.getThumbNailProxy().getUrl() != null)) {
			return p.getPageIndexInThumbnailFile();
		}
		else if ((p.getThumbNailProxy() == null) && (p.getTheFileProxy() != null) && (p.getTheFileProxy().getUrl() != null)) {
			return p.getPageIndexInProofFile();
		}
		else {
			return -1;
		}
	}

	/**
	 * With updateActionState true, this returns at the first previewable element and only sets the
	 * action's enabled state. With it false, it collects every previewable element and opens the
	 * preview dialog.
	 */
	private void handler(boolean updateActionState, boolean multiLineSelection) {
		boolean foundSomeAvailablePreview = false;
		// Null during state updates. They are touched only after the updateActionState return, so
		// they are never used then.
		Vector previewUrls = updateActionState ? null : new Vector();
		Vector pageIndexes = updateActionState ? null : new Vector();
		Vector labels = updateActionState ? null : new Vector();
		Vector ridOrSIDs = updateActionState ? null : new Vector();
		Hashtable fileViewerArgs = updateActionState ? null : new Hashtable();
		if (!updateActionState)
			fileViewerArgs.put("Sort", "asc");

		try {
			if (!(getJobManager().isServerStarted()))
				return;
			if (updateActionState && multiLineSelection)
				return;

			if (isProofSelection()) {
				Collection proofSets = getSelectedElements("ProofFileSet");
				for (Iterator i = proofSets.iterator(); i.hasNext();) {
					ProofFileSet proofSet = (ProofFileSet) i.next();
					BG_TURL previewUrl = getThumbnailUrl(proofSet);
					if (previewUrl == null)
						continue;
					int pageIndex = getThumbnailPageIndex(proofSet);
					if (pageIndex == -1)
						continue;

					// if we get here, we have a ready to use preview
					foundSomeAvailablePreview = true;

					// build the preview info element
					if (updateActionState)
						return; // there is something to preview, so job done.
					// Index 0 gives label "1".
					String label = String.valueOf(pageIndex + 1); // pages are index from 0, users are accustomed to 1
					// add the preview element to the list
					previewUrls.addElement(previewUrl);
					// The four vectors are parallel: element i of each describes the same preview.
					// Append to all of them together, or the dialog will pair a file with the
					// wrong index, label or id.
					pageIndexes.addElement(new Integer(pageIndex));
					labels.addElement(label);
					ridOrSIDs.addElement(proofSet.getId());
				}
			}
			else {
				if (isSelectionOfType("Plate")) {
					// A plate selection that also contains separations shows no preview.
					if (isSelectionOfType("Separation")) {
						// not available for separations
						return;
					}
					for (Iterator i = getSelectedElements("Plate").iterator(); i.hasNext();) {
						Plate aPlate = (Plate) i.next();
						// if possible, get the plate file and index
						BG_TURL plateUrl = PlateLib.getPlateFile(getJobModel(), aPlate);
						if (plateUrl == null)
							continue;
						int pageInPlateFileIndex = PlateLib.getPlateFilePageIndex(getJobModel(), aPlate);
						if (pageInPlateFileIndex < 0)
							continue;

						// if we get here, we have a ready to use preview
						foundSomeAvailablePreview = true;

						// if this is just a state update, abandon now
						if (updateActionState)
							return;

						// build the preview info element
						String label = String.valueOf(pageInPlateFileIndex + 1); // pages are index from 0, users are accustomed to 1

						// add the preview element to the list
						previewUrls.addElement(plateUrl);
						pageIndexes.addElement(new Integer(pageInPlateFileIndex));
						labels.addElement(label);
						ridOrSIDs.addElement(aPlate.getId());
					}
				}

				else if (isSelectionOfType(new String[] { "RippedPlate", "ExposedPlate" })) {
					for (Iterator i = getSelectedElements("RippedPlate").iterator(); i.hasNext();) {
						RippedPlate aRippedPlate = (RippedPlate) i.next();
						// if possible, get the plate file and index
						BG_TURL rippedPlateUrl = PlateLib.getRippedPlateFile(getJobModel(), aRippedPlate);
						if (rippedPlateUrl == null)
							continue;
						// For ripped plates the page index comes from the entity itself. A
						// negative value means there is nothing to show.
						int pageInPlateFileIndex = aRippedPlate.getPageIndex();
						if (pageInPlateFileIndex < 0)
							continue;

						// if we get here, we have a ready to use preview
						foundSomeAvailablePreview = true;

						// if this is just a state update, abandon now
						if (updateActionState)
							return;

						// build the preview info element
						String label = String.valueOf(pageInPlateFileIndex + 1); // pages are index from 0, users are accustomed to 1

						// add the preview element to the list
						previewUrls.addElement(rippedPlateUrl);
						pageIndexes.addElement(new Integer(pageInPlateFileIndex));
						labels.addElement(label);
						ridOrSIDs.addElement(aRippedPlate.getId());
					}
				}

				else {
					// The selection is copied and sorted with sPageByIndex so previews appear in
					// page order.
					Vector pagesVector = new Vector(getSelectedElements("Page"));
					Collections.sort(pagesVector, JM_ClientMaster.sPageByIndex);
					Object obj[] = pagesVector.toArray();
					for (int i = 0; i < obj.length; ++i) {
						Page page = (Page) obj[i];
						// if possible, get the normailzed file and index
						if (page.getTheNormalizedFile() == null)
							continue;
						if (page.getTheNormalizedFile().getTheFileProxy().getUrl() == null)
							continue;
						// if we get here, we have a ready to use preview
						foundSomeAvailablePreview = true;
						// if this is just a state update, abandon now
						if (updateActionState)
							return;
						// build the preview info element
						BG_TURL pageUrl = FastTrackToolBox.createUrl(page.getTheNormalizedFile().getTheFileProxy().getUrl());
						Integer pageIndex = new Integer(page.getNormalizedPageIndex());
						// Page previews are labelled with the incoming page name rather than an
						// index number.
						String label = page.getIncomingPageName();
						// add the preview element to the list
						previewUrls.addElement(pageUrl);
						pageIndexes.addElement(pageIndex);
						labels.addElement(label);
						ridOrSIDs.addElement(page.getId());
					}
				}
			}
			// If nothing selected has a usable file, no dialog opens.
			if (updateActionState || previewUrls.isEmpty())
				return;

			ThumbnailProxy thumbnailProxy = this.getJobModel().getThumbnailProxy(getJobId());
			FT_ThumbnailDialog previewDialog = new FT_ThumbnailDialog(getFrame(), thumbnailProxy, ridOrSIDs, previewUrls, pageIndexes, labels);

			// Non-modal, so the main window stays usable while previews are open.
			previewDialog.setModal(false);
			previewDialog.setResizable(true);
			previewDialog.setVisible(true);
		}
		finally {
			// Enabled only if at least one selected element has a preview. A multi-line selection,
			// or a server that is not started, leaves it disabled.
			if (updateActionState) {
				getAction().setEnabled(foundSomeAvailablePreview);
			}
		}
	}
}
