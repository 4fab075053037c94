package com.dorviza.wf.editor2.model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.EventObject;

import javax.swing.event.EventListenerList;

/**
 *	Represents a Feedback action
 */
public class WFE_TFeedback extends WFE_IElement {

	/**
	 * Property name used when the derived attention flag changes. It has the same text as the
	 * token's own constant, but the token handler matches against
	 * WFE_TToken.PROPNAME_REQUIRES_ATTENTION.
	 */
	public static final String PROPNAME_REQUIRES_ATTENTION = "requiresattention";
	public static final String PROPNAME_STATUS = "status";
	
    private String                mDescription;
    private ArrayList<WFE_TToken> mTokens;
    private ArrayList<WFE_TOperation> mOperations;
    private ArrayList<WFE_TTodo>  mTodos;
    private boolean                 mRequiresAttention;
    /**
     * A single handler instance is registered on every token passed to addTokens, so all tokens
     * report to the same callback.
     */
    private TokenPropertyChangeHandler mAttentionRequiredHandler;
    /**
     * Holds both TokenListener and OperationListener registrations as class/listener pairs; each
     * fire method picks out only the pairs of its own class.
     */
    private EventListenerList       mListeners;
    
    /**
     * Constructor
     */
    public WFE_TFeedback() {
        mTokens = new ArrayList<WFE_TToken>();
        mOperations = new ArrayList<WFE_TOperation>();
        mTodos = new ArrayList<WFE_TTodo>();
        mRequiresAttention = false;
        mAttentionRequiredHandler = new TokenPropertyChangeHandler();
        mListeners = new EventListenerList();
    }
    
    /**
     * Sets the description of the feedback instruction
     */
    public void setDescription(String theDescription) {
        mDescription = theDescription;
    }
    
    /**
     * Adds tokens that are involved in this feedback
     */
    public void addTokens(WFE_TToken[] theTokens) {
        // Tokens are appended without a duplicate check. A null array throws NullPointerException
        // from Arrays.asList before anything changes.
        mTokens.addAll(Arrays.asList(theTokens));
        // Each token gets the shared handler so its later requiresattention changes update this
        // feedback's flag. The flag is not recomputed here, so a token that already requires
        // attention when added does not raise it until that token fires a change.
        for (WFE_TToken token : theTokens)
            token.addPropertyChangeListener(mAttentionRequiredHandler);
        // One ADDED event carries the very array the caller passed, not a copy.
        fireTokenEvent(new TokenEvent(this, theTokens, TokenEvent.ADDED));
    }

    /**
     * Adds operations
     * @param theOperation
     */
    public void addOperation(WFE_TOperation theOperation) {
    	mOperations.add(theOperation);
    	// Listeners are told after the list has changed, so a listener reading getOperations sees
    	// the new operation.
    	fireOperationEvent(new OperationEvent(this, theOperation, OperationEvent.ADDED));
    }
    
    /**
     * Remove a operation 
     * @param theOperation
     */
    public void removeOperation(WFE_TOperation theOperation) {
    	// remove drops the first equal entry. The REMOVED event is fired even when the operation
    	// was not in the list.
    	mOperations.remove(theOperation);
    	fireOperationEvent(new OperationEvent(this, theOperation, OperationEvent.REMOVED));
    }
    
    /**
     * Get the list of operations of this feedback
     */
    public ArrayList<WFE_TOperation> getOperations() {
    	// Returns the live list, so changes made through it fire no OperationEvent.
    	return mOperations;
    }
    
    /**
     * Adds a todo of this fedback
     * @param theTodo
     */
    public void addTodo(WFE_TTodo theTodo) {
    	mTodos.add(theTodo);
    	setRequiresAttention(true);
    }
    
    /**
     * Removes a todo of this fedback
     * @param theTodo
     */
    public void removeTodo(WFE_TTodo theTodo) {
    	mTodos.remove(theTodo);
    	setRequiresAttention(isAttentionStillRequired());
    }
    
    /**
     * Get the list of todos of this feedback
     */
    public ArrayList<WFE_TTodo> getTodos() {
    	return mTodos;
    }
    
    /**
     * Returns the description of the feedback
     */
    public String getDescription() {
        return mDescription;
    }
    
    /**
     * Returns the tokens involved in this feedback
     */
    public WFE_TToken[] getTokens() {
        if (mTokens  == null)
            return new WFE_TToken[0];
        // The result is a fresh array sized to the list, so callers can change it without touching
        // the stored tokens. With no tokens it has length zero.
        WFE_TToken[] aTokens = new WFE_TToken[mTokens.size()];
        mTokens.toArray(aTokens);
        return aTokens;
    }

    /**
     * Returns the name of the class of the corresponding widget
     */
    public String getWidgetClassName() {
        return "com.dorviza.wf.editor2.widget.WFE_TFeedbackWidget";
    }
    
    /**
     * Registers the given token listener
     */
    public void addTokenListener(TokenListener theListener) {
        mListeners.add(TokenListener.class, theListener);
    }
    
    /**
     * Removes the given token listener
     */
    public void removeTokenListener(TokenListener theListener) {
        mListeners.remove(TokenListener.class, theListener);
    }
    
    /**
     * Notifies a token event to the registered listeners
     */
    protected void fireTokenEvent(TokenEvent theEvent) {
        Object[] listeners = mListeners.getListenerList();
        // getListenerList returns pairs of (class, listener), so i steps by two from the last pair
        // and listeners run in reverse order of registration.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == TokenListener.class) {
                // Type codes other than ADDED and REMOVED match no case and notify nobody.
                switch (theEvent.getType()) {
                    case TokenEvent.ADDED:
                        ((TokenListener)listeners[i + 1]).tokensAdded(theEvent.getTokens());
                        break;
                    case TokenEvent.REMOVED:
                        ((TokenListener)listeners[i + 1]).tokensRemoved(theEvent.getTokens());
                        break;
                }
            }
        }
    }
    
    /**
     * Registers the given operation listener
     */
    public void addOperationListener(OperationListener theListener) {
        mListeners.add(OperationListener.class, theListener);
    }
    
    /**
     * Removes the given operation listener
     */
    public void removeOperationListener(OperationListener theListener) {
        mListeners.remove(OperationListener.class, theListener);
    }
    
    /**
     * Notifies an operation event to the registered listeners
     */
    protected void fireOperationEvent(OperationEvent theEvent) {
        Object[] listeners = mListeners.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == OperationListener.class) {
                switch (theEvent.getType()) {
                    case OperationEvent.ADDED:
                        ((OperationListener)listeners[i + 1]).operationAdded(theEvent);
                        break;
                    case OperationEvent.REMOVED:
                        ((OperationListener)listeners[i + 1]).operationRemoved(theEvent);
                        break;
                }
            }
        }
    }
    
    /**
     * Sets the requires attention property
     */
    private void setRequiresAttention(boolean theRequiresAttention) {
        // Returning early on an unchanged value keeps repeated calls, such as each addTodo, from
        // firing duplicate events.
        if (mRequiresAttention == theRequiresAttention)
            return;
        mRequiresAttention = theRequiresAttention;
        // The value is boolean and has just changed, so the old value is always the negation of
        // the new one.
        firePropertyChangeEvent(new PropertyChangeEvent(this, PROPNAME_REQUIRES_ATTENTION, !theRequiresAttention, theRequiresAttention));
    }
    
    /**
     * Returns whether the feedback still requires attention
     */
    private boolean isAttentionStillRequired() {
    	if (!mTodos.isEmpty())
    		return true;
        // Otherwise one token that still requires attention is enough; the loop stops at the
        // first.
        for (WFE_TToken aToken : mTokens) {
            if (aToken.isRequiringAttention())
                return true;
        }
        return false;
    }
    
    /**
     * Token property change handler.
     * Requires attention when at least one token requires attention
     */
    private class TokenPropertyChangeHandler implements PropertyChangeListener {
        
        public void propertyChange(PropertyChangeEvent theEvent) {
            // Other token properties, such as stranded, are ignored.
            if (theEvent.getPropertyName().equals(WFE_TToken.PROPNAME_REQUIRES_ATTENTION)) {
                if (theEvent.getNewValue().equals(Boolean.TRUE))
                    setRequiresAttention(true);
                else
                    setRequiresAttention(isAttentionStillRequired());
            }
        }
    }
    
    /**
     * Token event.
     */
    public static class TokenEvent extends EventObject {
        
        /**
         * Type codes checked by fireTokenEvent. They share values with OperationEvent's codes but
         * belong to a different event class.
         */
        public static final int ADDED   = 0;
        public static final int REMOVED = 1;
        
        private WFE_TToken[] mTokens;
        private int         mType;

        public TokenEvent(Object theSource, WFE_TToken[] theTokens, int theType) {
            super(theSource);
            mTokens = theTokens;
            mType = theType;
        }
        
        public WFE_TToken[] getTokens() {
            return mTokens;
        }
        
        public int getType() {
            return mType;
        }
    }
    
	/**
	 * token change listener
	 */
	public interface TokenListener extends EventListener {
        
        public void tokensAdded(WFE_TToken[] theTokens);
        public void tokensRemoved(WFE_TToken[] theTokens);
	}
    
    /**
     * Operation event.
     */
    public static class OperationEvent extends EventObject {
        
        public static final int ADDED   = 0;
        public static final int REMOVED = 1;
        
        private WFE_TOperation 	mOperation;
        private int         	mType;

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
    
	/**
	 * operation change listener
	 */
	public interface OperationListener extends EventListener {
        
        public void operationAdded(OperationEvent event);
        public void operationRemoved(OperationEvent event);
	}
	
}
