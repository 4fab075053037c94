package com.dorviza.print.fasttrack.client.task.operations;

import com.barco.bg.core.server.ui.Message.Msg;
import com.dorviza.print.fasttrack.client.JobModel.JM_Client;
import com.dorviza.print.fasttrack.client.JobModel.JM_Log;
import com.dorviza.print.fasttrack.client.JobModel.JM_Manager;
import com.dorviza.print.fasttrack.client.task.ExceptionHandler;
import com.dorviza.print.fasttrack.client.task.dialogs.FT_Dialog;
import com.dorviza.print.fasttrack.server.entity.ValueObject;
import com.dorviza.print.fasttrack.server.lib.EntityConvertorLib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

/**
 * An easy way to reuse common job control operations.
 * 
 * An operation is any action a user may do with the job, or some element that is part of the jobs structure.
 * 
 * Operations around some common jobtree selection can easily ben plugged together,
 * the common elements are resolved by the Selection class.
 */
public abstract class FT_Operation implements ActionListener {
	
	// --- subclass and get access to selection and common operations ---
	protected FT_Selection iSelection = null;

	/**
	 * Created lazily by the subclasses' getAction. It can stay null when an operation has no
	 * single action.
	 */
	protected FT_MenuAction iAction = null;
	
	public String getName() { return getClass().getSimpleName(); }
	
	public FT_Operation( FT_Selection theSelection) { 
		iSelection = theSelection; 
	}
	
	public JFrame getFrame() {
		return iSelection.frame();
	}

	public JM_Manager getJobManager() {
		return JM_Manager.getInstance();
	}

	public JM_Client getJobModel() {
		return iSelection.jobModel();
	}
	
	public String getJobId() {
		JM_Client lJobModel = getJobModel();
		// Null when no job model is attached.
		return lJobModel==null ? null : lJobModel.getJobId();
	}
	
	// --- operation visualisation ------------------------------------------------------------------------
	public abstract FT_MenuAction getAction();
	
	/**
	 * Overwrite in subclass since more than one popupmenu item can be associated to an operation. 
	 * By default the operation's action is returned
	 */
	public JMenuItem getPopupMenuItem() {
		FT_MenuAction lAction = getAction();
		// No item when the operation has no single action.
		return lAction==null ? null : new JMenuItem(lAction);
	}
	
	/**
	 * Overwrite in subclass if different then this.getAction()
	 */
	public Object getToolBarItem() {
		return getAction();
	}
	
	/**
	 * Must return false when operation is not possible for the current selection.
	 */
	public boolean isEnabled() {
		Action lAction = getAction();
		return lAction==null ? false : lAction.isEnabled();
	}
	
	// --- operation control --------------------------------------------------------------------------------
	/**
	 * Return true when the model must be locked for the reading during the execution of the operation.
	 */
	protected boolean lockOnActionPerformed() {
		return true;
	}
	
	/**
	 * Enable/disable the operation for the actual selection. The isEnabled() method
	 * must return true when the operation is possible for the current selection.
	 */
	public abstract void selectionChanged(boolean theIsAdjusting) throws Exception;
	
	/**
	 * Execute the job operation only here, any dialog must be part of the worker thread.
	 */
	public abstract void actionPerformedImpl(ActionEvent theEvent) throws Exception;
	
	/** May be used to update an operation when other operation has changed the job.
	 * 
	 */
	public void updateJob() { }
	
	/**
	 * This is the "final" implementation when an event action is triggerred.
	 * It will handle some common checks and exception handling. Here <u>before</u>
	 * the workerthread is started.
	 * 
	 * actionPerformedImpl must be used to execute the jobcontrol actually.
	 */
	public final void actionPerformed(ActionEvent theEvent) {
		// Synchronizing on the selection serializes all actions on it. Nothing happens when no job
		// model is attached.
		synchronized( iSelection) {
			if( iSelection.jobModel() != null) {		
				try {
					// Read once so that locking and unlocking follow the same decision.
					boolean lLockOnActionPerformed = lockOnActionPerformed();
					try {
						if( lLockOnActionPerformed) { 
							iSelection.jobModel().lockRead();
							// Throws if the selected elements fail the check. The finally block
							// still releases the read lock taken just before.
							iSelection.jobModel().checkElementsWithException( iSelection.selectedElements());
						}
						// Runs on the calling thread under the read lock. Workers it starts run on
						// their own thread and are not covered by this lock.
						actionPerformedImpl(theEvent);
					}
					finally {
						if( lLockOnActionPerformed) iSelection.jobModel().unlockRead();
					}
				}
				catch (Exception e) { 
					// Every exception, including a failed element check, is reported to the user
					// instead of being propagated.
					ExceptionHandler.handleException( getFrame(), e);
				}
			}
		}
	}
	
	// -----------------------------------------------------------------------------------------------------------------------------------

	protected ValueObject.Collection[] getSelectedElements() {
		return iSelection==null ? null : iSelection.selectedElements();
	}

	protected ValueObject.Collection getSelectedElements(String theType)  {	
		return getSelectedElements( theType, null);
	}
	
	protected ValueObject.Collection getSelectedElements(String theType, Hashtable theOptions)  {
		// With no selection an empty collection of theType is returned, never null.
		if( !isSelection()) return getJobModel().createEmptyCollection( theType, new Vector(0)); // return empty collection instead of null
		
		// A single selected collection of the requested type is returned as is, with no conversion
		// or caching.
		if( getSelectedElements().length==1 && getSelectedElements()[0].getElementType().equals( theType)) return getSelectedElements()[0];
		
		ValueObject.Collection lRet = null;
		// Only conversions without options are cached per type, because options can change the
		// result.
		boolean lUseCache = theOptions==null || theOptions.isEmpty();
		if( lUseCache) lRet = (ValueObject.Collection)iSelection.cache().get( theType);
		if( lRet==null) {
			JM_Log.debug( getName() + ": convert "+iSelection+" -> "+theType+ "  (opts:"+theOptions+")");
			Collection lConverted = EntityConvertorLib.convertLocal( 
					getJobModel(),
					getSelectedElements(), 
					iSelection.getTypes( getSelectedElements()), 
					theType, theOptions
			);
			lRet = getJobModel().createCollection( lConverted, theType, new Vector()); 
			if( lUseCache) iSelection.cache().put( theType, lRet);
		}
		
		return lRet;
	}
	
	/** When selection contains a multitype collection the the collection corresponding with 
	 * theType is returned. This method is used when non of the selected elements 
	 * get converted to the "property" theType. 
	 */
	protected ValueObject.Collection getSelectedElementsNoConversion(String theType) {
		if( isSelection()) {
			ValueObject.Collection[] lSelectedElements = getSelectedElements();
			for( int i=0; i<lSelectedElements.length; i++) 
				if( lSelectedElements[i].getElementType().equals( theType)) return lSelectedElements[i];
		}
		// return empty collection instead of null
		return getJobModel().createEmptyCollection( theType, new Vector(0)); 
	}
	
	/**
	 * Returns the first theType object from the theType collections that
	 * is part of the selection. NULL when not present.
	 */
	protected ValueObject getFirstSelectedElementNoConversion(String theType) {
		if( isSelection()) {
			ValueObject.Collection[] lSelectedElements = getSelectedElements();
			for( int i=0; i<lSelectedElements.length; i++) 
				if( lSelectedElements[i].getElementType().equals( theType)) {
					return (ValueObject)lSelectedElements[i].iterator().next();
				}
		}
		return null;
	}
	
	protected boolean isSelection() {
		return getSelectedElements() != null && getSelectedElements().length>0;
	}
	
	protected boolean isSingleTypeSelection() {
		// Exactly one collection, meaning exactly one element type.
		return isSelection() && getSelectedElements().length==1;
	}
	
	protected boolean isSingletonSelection() {
		// One element type with exactly one element.
		return isSingleTypeSelection() && getSelectedElements()[0].size()==1;
	}
	
	protected boolean isSingletonSelectionOfType(String theType) {
		return isSingletonSelection() && getSelectedElements()[0].getElementType().equals( theType);
	}
	
	protected boolean isSingleTypeSelectionOfType(String theType) {
		return isSingleTypeSelection() && getSelectedElements()[0].getElementType().equals( theType);
	}

	protected boolean isSelectionOfType(String theType) {
		String[] lTypes = {theType};
		return isSelectionOfType( lTypes);
	}
	
	/**
	 * True if any selected collection has any of the given types, whatever else is selected.
	 */
	protected boolean isSelectionOfType(String[] theTypes) {
		if( isSelection()) {
			ValueObject.Collection[] lSelectedElements = getSelectedElements();
			for( int i=0; i<lSelectedElements.length; i++) {
				for( int j=0; j<theTypes.length; j++) {
					if( lSelectedElements[i].getElementType().equals( theTypes[j])) return true;
				}
			}
		}
		return false;
	}
	
	protected boolean isProofSelection() {
		String[] lTypes = {"ProofSet", "ProofFileSet", "ProofPage"};
		return isSelectionOfType( lTypes);
	}
	
	protected ValueObject getFirstSelectedElement() {
		return isSelection() ? (ValueObject)getSelectedElements()[0].iterator().next() : null;
	}

	protected boolean isSingletonPageSlotSelection() {
		if( isSingletonSelection() && isSelectionOfType("PageSlotLayer")) return true;
		// Also a single page slot when the conversion yields exactly one ImpositionLayer and one
		// PageSlot.
		if( isSelectionOfType("ImpositionLayer") && getSelectedElements( "ImpositionLayer").size()==1 &&
		    isSelectionOfType(          "PageSlot") && getSelectedElements(           "PageSlot").size()==1) return true;
		return false;
	}

	protected boolean isPageSlotSelection() {
		if( isSelectionOfType( "PageSlotLayer")) return true;
		if( isSelectionOfType(  "ImpositionLayer") && getSelectedElements( "ImpositionLayer").size()==1 &&
			isSelectionOfType( "PageSlot"))              return true;
		return false;
	}

	protected boolean isFlatSelection() {
		if( isSelectionOfType( "Flat")) return true;
		// A SheetSide selected together with an ImpositionLayer counts as a flat.
		if( isSelectionOfType( "SheetSide") &&
		    isSelectionOfType( "ImpositionLayer")) return true;
		return false;
	}
	
	protected boolean isSingletonFlatSelection() {
		if( isSingletonSelection() && isSelectionOfType( "Flat")) return true;
		if( isSelectionOfType( "SheetSide") &&  getSelectedElements( "SheetSide").size()==1 &&
		    isSelectionOfType( "ImpositionLayer")) return true;
		return false;
	}
	
	
	protected void msgError( Exception e, String theMsg) {
		if( e!=null) JM_Log.error( theMsg, e);
		else JM_Log.error( theMsg);
		Msg.error( getFrame(), theMsg);
	}
	

	/**
	 * Background thread bound to the job model captured at construction, so later selection
	 * changes do not redirect it.
	 */
	abstract protected class Worker extends Thread {
		
		private JM_Client iJobModel = null;
		
		private FT_Dialog iDialog;
		
		private Hashtable iFeedback = null;

		public Worker() {
			this( null);
		}
		
		public Worker( FT_Dialog theDialog) {
			// Captured on the creating thread, before start().
			iJobModel = FT_Operation.this.getJobModel();
			iDialog   = theDialog;			
			iFeedback  = new Hashtable();
			setName( "Worker-"+FT_Operation.this.getClass().getSimpleName());
		}
		
		abstract public void runImpl() throws Exception;
		
		public final void run() {
			if( iDialog!=null) {				
				iDialog.setVisible( true);
				// Cancelling the dialog ends the worker without running runImpl.
				if( !iDialog.isOK()) return;
			}

			try {
				// Feedback is registered only for the duration of runImpl and removed in finally
				// even after an exception. Entries must therefore be added before start().
				if( !iFeedback.isEmpty()) getJobModel().addFeedback( iFeedback, this);
				runImpl();
			}
			catch( Exception e) { ExceptionHandler.handleException( getFrame(), e); }
			finally {
				if( !iFeedback.isEmpty()) getJobModel().removeFeedback( iFeedback.keySet(), this);
			}
		}
		
		public void addFeedback( String theMsg, String theId) {
			// Keyed by theMsg, so adding the same key again replaces its id.
			iFeedback.put( theMsg, theId);
		}
		
		public void addFeedback( Collection theMsg, String theId) {
			for( Iterator i = theMsg.iterator(); i.hasNext();) {
				addFeedback( (String)i.next(), theId);
			}
		}
		
		public JM_Client getJobModel() {
			return iJobModel;
		}
		
		public String getJobId() {
			return getJobModel().getJobId();
		}
	}
}
