/*
 * Models one token with its ID, earlier IDs, clone ID, outputs and operations, plus visible,
 * stranded and requires-attention flags. The stranded and requires-attention setters fire bound
 * property changes through PropertyChangeSupport only when the value actually changes.
 * WFE_TFeedback relies on this to keep its own attention flag current. Adding or removing an
 * operation instead notifies OperationListener registrations kept in an EventListenerList, passing
 * just the operation.
 */
package com.dorviza.wf.editor2.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.event.EventListenerList;

public class WFE_TToken {
	
	public static final String PROPNAME_REQUIRES_ATTENTION = "requiresattention";
	public static final String PROPNAME_STRANDED = "stranded";
	
    private String                  mID;
    private String[]                mPreviousIDs;
    private String                  mCloneID;
    private ArrayList<WFE_TOutput>      mOutputs;
    private ArrayList<WFE_TOperation> mOperations;
    private boolean                 mVisible;
    private PropertyChangeSupport   mPropertyChangeListeners;
    private EventListenerList       mListeners;
    private boolean                 mStranded;
    private boolean                 mRequiresAttention;
    
    public WFE_TToken(String theID, String[] thePrevIDs, String theCloneID) {
        mID = theID;
        // The array passed in is stored as given, and getPreviousIDs returns that same array.
        mPreviousIDs = thePrevIDs;
        mCloneID = theCloneID;
        mOutputs = new ArrayList<WFE_TOutput>();
        mOperations = new ArrayList<WFE_TOperation>();
        // Bound property events fired through this support name the token as their source.
        mPropertyChangeListeners = new PropertyChangeSupport(this);
        mListeners = new EventListenerList();
        // Tokens start visible, not stranded and not requiring attention.
        mVisible = true;
        mStranded = false;
        mRequiresAttention = false;
    }
    
    public void setOutputs(ArrayList<WFE_TOutput> theArrayList) {
        // The caller's list itself is stored, so later changes the caller makes to it show through
        // getOutputs.
        mOutputs = theArrayList;
    }
    
    public ArrayList<WFE_TOutput> getOutputs() {
        return mOutputs;
    }
    
    public void addOperation(WFE_TOperation theOperation) {
    	mOperations.add(theOperation);
    	// Operation changes go to operation listeners only; property change listeners hear
    	// nothing.
    	fireOperationEvent(new OperationEvent(this, theOperation, OperationEvent.ADDED));
    }
    
    public void removeOperation(WFE_TOperation theOperation) {
    	// The REMOVED event fires even if the operation was not in the list.
    	mOperations.remove(theOperation);
    	fireOperationEvent(new OperationEvent(this, theOperation, OperationEvent.REMOVED));
    }
    
    public void setVisible(boolean theVisible) {
        // Visibility changes fire no event, so no listener can observe them.
        mVisible = theVisible;
    }
    
    public void setStranded(boolean theStranded) {
        // An unchanged value returns early so no event fires. For a real change, the old value is
        // the negation of the new one.
        if (mStranded == theStranded)
            return;
        mStranded = theStranded;
        firePropertyChange(PROPNAME_STRANDED, !theStranded, theStranded);
    }
    
    public void setRequiresAttention(boolean theRequiresAttention) {
        if (mRequiresAttention == theRequiresAttention)
            return;
        mRequiresAttention = theRequiresAttention;
        // WFE_TFeedback's handler listens for this property. A true value raises the feedback's
        // flag directly; false makes the feedback recompute its flag.
        firePropertyChange(PROPNAME_REQUIRES_ATTENTION, !theRequiresAttention, theRequiresAttention);
    }
    
    public String getID() {
        return mID;
    }
    
    public String[] getPreviousIDs() {
        return mPreviousIDs;
    }
    
    public String getCloneID() {
        return mCloneID;
    }
    
    public ArrayList<WFE_TOperation> getOperations() {
    	return mOperations;
    }
    
    public boolean isVisible() {
        return mVisible;
    }
    
    public boolean isStranded() {
        return mStranded;
    }
    
    public boolean isRequiringAttention() {
        return mRequiresAttention;
    }
    
    public void addPropertyChangeListener(PropertyChangeListener theListener) {
        // Listeners added here hear every bound property this token fires, both stranded and
        // requiresattention.
        mPropertyChangeListeners.addPropertyChangeListener(theListener);
    }
    
    public void addOperationListener(OperationListener theListener) {
        mListeners.add(OperationListener.class, theListener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener theListener) {
        mPropertyChangeListeners.removePropertyChangeListener(theListener);
    }

    public void removeOperationListener(OperationListener theListener) {
        mListeners.remove(OperationListener.class, theListener);
    }
    
    protected void firePropertyChange(String thePropertyName, Object theOldValue, Object theNewValue) {
        // PropertyChangeSupport skips firing when the old and new values are equal and non-null;
        // the setters' guards already ensure they differ.
        mPropertyChangeListeners.firePropertyChange(thePropertyName, theOldValue, theNewValue);
    }
    
    protected void fireOperationEvent(OperationEvent theEvent) {
        Object[] listeners = mListeners.getListenerList();
        // Pairs are read from the end, so the most recently added listener is notified first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == OperationListener.class) {
                switch (theEvent.getType()) {
                    case OperationEvent.ADDED:
                        ((OperationListener)listeners[i + 1]).operationAdded(theEvent.getOperation());
                        break;
                    case OperationEvent.REMOVED:
                        ((OperationListener)listeners[i + 1]).operationRemoved(theEvent.getOperation());
                        break;
                }
            }
        }
    }
    
    /**
     * Differs from WFE_TFeedback.OperationListener, whose methods take the whole event.
     */
    public interface OperationListener extends EventListener {
        public void operationAdded(WFE_TOperation op);
        public void operationRemoved(WFE_TOperation op); 
    }
    
    public static class OperationEvent extends EventObject {
        
        public static final int ADDED   = 0;
        public static final int REMOVED = 1;
        
        private WFE_TOperation mOperation;
        private int           mType;
        
        public OperationEvent(Object theSource, WFE_TOperation theOperation, int theType) {
            super(theSource);
            mOperation = theOperation;
            mType = theType;
        }
        
        public WFE_TOperation getOperation() {
            return mOperation;
        }
        
        public int getType() {
            return mType;
        }
    }
    
}
