/*
 * Opens a URL for each selected element whose entity type is listed in SUPPORTED_TYPES.
 * selectionChanged enables the action when the selection matches those types. The action builds a
 * Uri from the job id, type and element id for each such element and opens its URL string. Both
 * steps read the job model under a read lock.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.gen.Finder.Finder;
import com.barco.bg.core.server.ui.general.BGUtilities;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.lib.Uri;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class FT_OpenURLOperation extends FT_Operation implements ActionListener {
	/**
	 * Type names checked both by isSelectionOfType and against each selected collection's element
	 * type; elements of other types get no URL.
	 */
	private final static String[] SUPPORTED_TYPES = {
		"SheetSide",
		"Plate",
		"Imposition",
		"PageSlot",
		"PageSlotLayer",
		"Page",
		"IncomingFile",
		"NormalizedFile",
		"ProofSet",
		"ProofFileSet",
		"Book",
		"Layer"};

	public FT_OpenURLOperation(FT_Selection selection) {
		super(selection);
	}

	public FT_MenuAction getAction() {
		if (iAction == null) {
			iAction = new FT_MenuAction(Loc.translate("FT.OpenUrl"), "openurl", this);
		}

		return iAction;
	}

	public void selectionChanged(boolean aSaveParams) {
		getAction().setEnabled(isUrlSelection());
	}

	public boolean isEnabled() {
		return getAction().isEnabled();
	}

	public void actionPerformedImpl(ActionEvent aEvent) throws Exception {
		Collection urls = getSelectedUrls();
		if (urls == null) {
			return;
		}

		for (Iterator it = urls.iterator(); it.hasNext(); ) {
			String urlString = (String)it.next();
			BGUtilities.OpenURL(urlString);
		}
	}

	private boolean isUrlSelection() {
		// With no model or a stopped server, the action is disabled without taking the lock.
		if (getJobModel() == null || !getJobManager().isServerStarted()) {
			return false;
		}

		boolean ret = false;
		try {
			getJobModel().lockRead();

			if (isSelectionOfType(SUPPORTED_TYPES)) {
				ret = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// The model is fetched again before unlocking, and unlocking is skipped if it is now
			// null.
			if (getJobModel() != null) {
				getJobModel().unlockRead();
			}
		}

		return ret;
	}

	private Collection<String> getSelectedUrls() {
		if (!isSelection() || !getJobManager().isServerStarted()) {
			return null;
		}

		// A HashSet, so two elements that yield the same URL open it only once.
		HashSet urls = new HashSet();
		try {
			getJobModel().lockRead();

			ValueObject.Collection[] selectedObjects = getSelectedElements();
			if (selectedObjects != null) {
				for (int i = 0; i < selectedObjects.length; i++) {
					ValueObject.Collection vos = selectedObjects[i];
					String type = vos.getElementType();
					if (Arrays.asList(SUPPORTED_TYPES).contains(type)) {
						for (Iterator it = vos.iterator(); it.hasNext(); ) {
							ValueObject vo = (ValueObject)it.next();
							try {
								Uri uri = new Uri(getJobId(), type, vo.getId());
								urls.add(uri.getUrl(Finder.getConfigServer()));
							}
							catch(Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		finally {
			getJobModel().unlockRead();
		}

		return urls;
	}
}
