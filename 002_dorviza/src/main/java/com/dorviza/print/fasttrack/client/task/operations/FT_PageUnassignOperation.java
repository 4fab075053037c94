/*
 * Offers two menu actions that clear the page assignment of selected page slot layers: one leaves
 * the slot empty and one marks it blank. Both actions are created lazily with this operation as
 * their listener and are told apart by their command code. Selection changes and clicks both go
 * through one handler. On a selection change it only decides which action is enabled; on a click
 * it starts a worker that asks the page assigner to unassign the slots and flags the affected rows
 * while it runs.
 */
package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.Localization.Loc;
import com.dorviza.print.fasttrack.server.entity.Imposition;
import com.dorviza.print.fasttrack.server.entity.PageSlotLayer;
import com.dorviza.print.fasttrack.server.entity.ValueObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JMenuItem;

/**
 * Remove page assignments from a selection.  
 *
 */
public class FT_PageUnassignOperation extends FT_Operation implements ActionListener {
	
	public FT_PageUnassignOperation(FT_Selection theSelection) {
		super( theSelection);
	}
	
	/**
	 * Returns null, so the inherited isEnabled is always false and the default popup item is null;
	 * callers use the set-empty and set-blank menu items instead.
	 */
	public FT_MenuAction getAction() {
		return null;
	}

	public FT_MenuAction getActionSetEmpty() {
		if( iActionSetEmpty==null) iActionSetEmpty = new FT_MenuAction(Loc.translate("ft_task.setempty"), sActionCodeEmpty, this);
		return iActionSetEmpty;
	}

	public FT_MenuAction getActionSetBlank() {
		if( iActionSetBlank==null) iActionSetBlank = new FT_MenuAction(Loc.translate("ft_task.setblank"), sActionCodeBlank, this);
		return iActionSetBlank;
	}
	
	public JMenuItem getMenuItemSetEmpty() {
		return new JMenuItem( getActionSetEmpty());
	}
	
	public JMenuItem getMenuItemSetBlank() {
		return new JMenuItem( getActionSetBlank());
	}

	/**
	 * While the selection is still adjusting, the handler returns at once and its finally block
	 * disables both actions.
	 */
	public void selectionChanged(boolean includeAdjusting) {
		handler( null, true, includeAdjusting);
	}

	public void actionPerformedImpl(ActionEvent evt) {
		handler( evt.getActionCommand(), false, false);
	}

	/**
	 * In change mode every early return leaves both flags false, so the finally block disables
	 * both actions; in click mode the same guards cancel the unassign instead.
	 */
	private void handler(String theAction, boolean theChangeOrAdjust, boolean theAdjust) {
		boolean lDefEnabled   = false;
		boolean lBlankEnabled = false;

		try {
			if( !getJobManager().isServerStarted()) 			return;
			if( theChangeOrAdjust && theAdjust) 				return;
			// Only slot-related selections qualify; a flat selection or any locked imposition
			// stops the operation.
			if( !isSelectionOfType( new String[] { "ImpositionLayer", "Book", "PageSlot","PageSlotLayer"})) return;
			if( isFlatSelection()) return;

			for( Iterator i = getSelectedElements( "Imposition").iterator(); i.hasNext();) {
				if( ((Imposition)i.next()).getLocked()) return;
			}

			final ValueObject.Collection pageSlotLayers = getSelectedElements("PageSlotLayer" );
			PageSlotLayer lPageSlotLayer;
			// Set empty is offered for a blank or assigned layer, and set blank for an assigned or
			// unassigned one. For example, one blank layer plus one unassigned layer enables both,
			// and the loop stops once both are on.
			for( Iterator k=pageSlotLayers.iterator(); k.hasNext();) {
				lPageSlotLayer = (PageSlotLayer)k.next();
				boolean lIsPage  = lPageSlotLayer.getThePageAssignment().getThePage() != null;
				boolean lIsBlank = lPageSlotLayer.getThePageAssignment().getBlank();
				if( lIsBlank)            lDefEnabled   = true;
				if( lIsPage)           { lDefEnabled   = true;lBlankEnabled = true; }
				if( !lIsBlank&&!lIsPage)                         lBlankEnabled = true;
				if( lBlankEnabled&&lDefEnabled) break;
			}
			if( theChangeOrAdjust) return;
			// The "blank" command requests blank slots; any other command requests empty ones.
			final boolean doBlank = !theChangeOrAdjust && sActionCodeBlank.equals(theAction);
			// The page assigner runs on the worker's own thread, outside the read lock that
			// actionPerformed holds around this handler.
			Worker l = new Worker() { 
				public void runImpl() throws Exception {
					getJobManager().getPageAssigner().unassignPageSlots(getJobId(),  pageSlotLayers.getId(), doBlank);
				} 
			};
			// Ids are mapped to the assigned-action message; the worker registers them with the
			// job model before the unassign and removes them afterwards.
			l.addFeedback( getSelectedElements( "ImpositionLayer").getId(), 	"PageView.Impositions.Table.Action.Assigned");
			l.addFeedback( getSelectedElements( "Book").getId(), 			    "PageView.Impositions.Table.Action.Assigned");
			l.addFeedback( getSelectedElements( "Imposition").getId(), 		    "PageView.Impositions.Table.Action.Assigned");
			// --- file stuff--------------------------
			l.addFeedback( getSelectedElements( "Plate").getId(), 		        "PageView.Impositions.Table.Action.Assigned");
			l.addFeedback( getSelectedElements( "Separation").getId(), 	        "PageView.Impositions.Table.Action.Assigned");
			l.start();
		}
		finally {
			if( theChangeOrAdjust) { 
				getActionSetEmpty().setEnabled( lDefEnabled);
				getActionSetBlank().setEnabled( lBlankEnabled);
			}
		}
	}
	
	public FT_MenuAction iActionSetEmpty = null;
	public FT_MenuAction iActionSetBlank = null;
	/**
	 * Command codes that tell the two actions apart, since both share this operation as their
	 * listener.
	 */
	private static final String sActionCodeEmpty = "empty";
	private static final String sActionCodeBlank = "blank";

}
