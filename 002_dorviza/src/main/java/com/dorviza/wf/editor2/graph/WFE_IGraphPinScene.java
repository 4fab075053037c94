/*
 * Keeps the workflow editor's graph scene: on top of the NetBeans GraphPinScene node, pin and edge
 * model it tracks feedback items, tokens, outputs, operations and sticky notes in its own maps and
 * registers the widget-backed ones with the scene's object-to-widget mapping. Adding such an item
 * calls an abstract attach hook that builds the widget, then updates the bookkeeping, calls
 * addObject and finally a notify hook for subclasses; removal detaches the widget and calls
 * removeObject. The per-node pin lists and per-pin token sets are created by the scene's node and
 * pin callbacks, so nodes and pins must exist before tokens are added to them. Scene selection
 * changes enable or disable the registered context actions, while output selection, token
 * highlighting and undoable edits go to listeners held in one EventListenerList. It also clamps
 * zooming, computes bounds for fitting and scrolling, and batches widget revalidation behind a
 * short Swing timer.
 */
package com.dorviza.wf.editor2.graph;

import com.dorviza.wf.editor2.WFE_IViewOptions;
import com.dorviza.wf.editor2.model.WFE_IContextAction;
import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_IElement;
import com.dorviza.wf.editor2.model.WFE_INode;
import com.dorviza.wf.editor2.model.WFE_IOutput;
import com.dorviza.wf.editor2.model.WFE_IPin;
import com.dorviza.wf.editor2.model.WFE_TFeedback;
import com.dorviza.wf.editor2.model.WFE_TOperation;
import com.dorviza.wf.editor2.model.WFE_TStickyNote;
import com.dorviza.wf.editor2.model.WFE_TToken;
import com.dorviza.wf.editor2.privileges.WFE_IPrivileges;
import com.dorviza.wf.editor2.widget.WFE_TFeedbackWidget;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import org.netbeans.api.visual.graph.GraphPinScene;
import org.netbeans.api.visual.model.ObjectSceneEvent;
import org.netbeans.api.visual.model.ObjectSceneEventType;
import org.netbeans.api.visual.model.ObjectSceneListener;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.Widget;
import org.netbeans.modules.visual.util.GeomUtil;

public abstract class WFE_IGraphPinScene extends GraphPinScene<WFE_INode, WFE_IEdge, WFE_IPin> {
	
	/**
	 * Property names passed to firePropertyChange, so listeners registered per name with
	 * addPropertyChangeListener receive only the matching changes.
	 */
	public static final String PROPNAME_ACTIVE="active";
	public static final String PROPNAME_PRIVILEGES="privileges";
	public static final String PROPNAME_VIEW_OPTIONS="viewoptions";	

	/**
	 * Only stored and reported through setActive and isActive.
	 */
	private boolean mActive;
	
    /**
     * Every live feedback item; mPinFeedback and mFeedbackPin map each item and its pin in both
     * directions so either side can be found on removal.
     */
    private Set<WFE_TFeedback> mFeedbackItems = new HashSet<WFE_TFeedback>();
    /**
     * Read-only view over mFeedbackItems, handed out by getFeedbackItems so callers see later
     * changes but cannot modify the set.
     */
    private Set<WFE_TFeedback> mFeedbackItemsUm = Collections.unmodifiableSet(mFeedbackItems);
    private Map<WFE_IPin, WFE_TFeedback> mPinFeedback = new HashMap<WFE_IPin, WFE_TFeedback>();
    private Map<WFE_TFeedback, WFE_IPin> mFeedbackPin = new HashMap<WFE_TFeedback, WFE_IPin>();
    
    private Set<WFE_TToken> mTokens = new HashSet<WFE_TToken>();
    private Set<WFE_TToken> mTokensUm = Collections.unmodifiableSet(mTokens);
    /**
     * Token lookup by ID; if two tokens share an ID, the later one replaces the earlier here while
     * both remain in mTokens.
     */
    private Map<String, WFE_TToken> mTokensMap = new HashMap<String, WFE_TToken>();
    private Map<WFE_IOutput, WFE_TToken> mOutputToken = new HashMap<WFE_IOutput, WFE_TToken>();
    /**
     * Read-only view of the key set of mOutputToken, so it always lists exactly the outputs
     * currently mapped to a token.
     */
    private Set<WFE_IOutput> mOutputsUm = Collections.unmodifiableSet(mOutputToken.keySet());
    
    /**
     * Per-pin token sets, created in notifyPinAdded; mTokenPin is the reverse index used by
     * removeToken and getTokenPin.
     */
    private Map<WFE_IPin, HashSet<WFE_TToken>> mPinTokens = new HashMap<WFE_IPin, HashSet<WFE_TToken>>();
    private Map<WFE_TToken, WFE_IPin> mTokenPin = new HashMap<WFE_TToken, WFE_IPin>();

    private Set<WFE_IOutput> mSelectedOutputs = new HashSet<WFE_IOutput>();
    private Set<WFE_TToken> mHighlightedTokens = new HashSet<WFE_TToken>();

    private HashSet<WFE_TOperation> mOperations = new HashSet<WFE_TOperation>();
    private Set<WFE_TOperation> mOperationsUm = Collections.unmodifiableSet(mOperations);
    
    private WFE_IPrivileges mPrivileges = new DefaultPrivileges();
    private WFE_IViewOptions mViewOptions = new DefaultViewOptions();
    
    /**
     * Pins of each node in the order they were added, kept alongside the superclass's own node/pin
     * data and filled by the notifyNodeAdded and notifyPinAdded overrides.
     */
    private Hashtable<WFE_INode, ArrayList<WFE_IPin>> mNodePinsEx = new Hashtable<WFE_INode, ArrayList<WFE_IPin>>();
    
	/**
	 * One list holds both TokenSceneListener and UndoableEditListener entries, keyed by their
	 * class.
	 */
	private EventListenerList mListeners = new EventListenerList();
	private PropertyChangeSupport mPropertyChangeSupport = new PropertyChangeSupport(this);
	
	private Set<WFE_IContextAction> mContextActions = new HashSet<WFE_IContextAction>();
    
    // stickynotes
	private Set<WFE_TStickyNote> mStickyNotes=new LinkedHashSet<WFE_TStickyNote>();
	/**
	 * Read-only view over mStickyNotes; the LinkedHashSet keeps notes in insertion order for
	 * iteration.
	 */
	private Set<WFE_TStickyNote> mStickyNotesUm = Collections.unmodifiableSet(mStickyNotes);
	
	public static final int DIRECTION_HORIZONTAL = 0;
	public static final int DIRECTION_VERTICAL = 1;

	
    /**
     * Zoom bounds used by setZoomFactorEx when clamping; the constructor sets them and the setters
     * can replace them.
     */
    private double mMinimumZoomFactor;
    private double mMaximumZoomFactor;
    
    private RevalidateScheduler mRevalidateScheduler=new RevalidateScheduler();

	/**
	 * Receives output selection changes from setSelectedOutputs and token highlighting changes
	 * from setHighlightedTokens, each with the previous and the current set.
	 */
	public interface TokenSceneListener extends EventListener {

		public void selectionChanged(Set<WFE_IOutput> previousSelectedOutputs, Set<WFE_IOutput> activeSelectedOutputs);
		public void highlightingChanged(Set<WFE_TToken> previousHighlightedTokens, Set<WFE_TToken> activeHighlightedTokens);
		
	}
	
	/**
	 * Empty implementation of both callbacks, so a listener can override only the one it needs.
	 */
	public static class TokenSceneAdapter implements TokenSceneListener {

		@Override
		public void highlightingChanged(Set<WFE_TToken> previousHighlightedTokens, Set<WFE_TToken> activeHighlightedTokens) {}

		@Override
		public void selectionChanged(Set<WFE_IOutput> previousSelectedOutputs, Set<WFE_IOutput> activeSelectedOutputs) {}
		
	}
	
	/**
	 * Builds the zoom limits from a sqrt(2) step and registers a handler that reacts only to
	 * selection changes.
	 */
	protected WFE_IGraphPinScene() {
		// -------
		// Zoom
		// -------
		
		// Hard-coded zooming levels.
		int MINIMUM_ZOOM_LEVEL = 0;
		int MAXIMUM_ZOOM_LEVEL = +8;
		// Worked values: minimum = (1/sqrt 2)^8 = 1/16 = 0.0625 and maximum = (sqrt 2)^0 = 1, so
		// the default range is one sixteenth up to actual size.
		double ZOOM_FACTOR = Math.sqrt(2);		
		// Set min/max zoom.
		mMinimumZoomFactor = Math.pow(1 / ZOOM_FACTOR, MAXIMUM_ZOOM_LEVEL);
		mMaximumZoomFactor = Math.pow(ZOOM_FACTOR, MINIMUM_ZOOM_LEVEL);
		
		// Only OBJECT_SELECTION_CHANGED is subscribed, so of ObjectSceneHandler's methods only
		// selectionChanged is called through this registration.
		addObjectSceneListener(new ObjectSceneHandler(), new ObjectSceneEventType[]{ObjectSceneEventType.OBJECT_SELECTION_CHANGED});
		
	}
	
	/**
	 * Set the active state of the scene.
	 * Active means: mouse and keyboard allowed.
	 * @param pActive
	 */
	public void setActive(boolean pActive) {
		// PropertyChangeSupport fires nothing when the old and new values are equal, so setting
		// the same state twice notifies listeners once.
		boolean old=mActive;
		mActive=pActive;
		firePropertyChange(PROPNAME_ACTIVE, old, mActive);
	}
	
	/**
	 * Get the active state of the scene.
	 * Active means: mouse and keyboard allowed.
	 * @return true if active.
	 */
	public boolean isActive() {
		return mActive;
	}
	
	/**
	 * A null argument becomes a DefaultPrivileges that allows every change; the subclass hook runs
	 * before property listeners are notified.
	 */
	public void setPrivileges(WFE_IPrivileges pPrivileges) {
		if (pPrivileges==null) {
			pPrivileges=new DefaultPrivileges();
		}
		WFE_IPrivileges old=mPrivileges;
		mPrivileges=pPrivileges;
		notifyPrivilegesChanged(old, mPrivileges);
		firePropertyChange(PROPNAME_PRIVILEGES, old, mPrivileges);
	}
	
	public WFE_IPrivileges getPrivileges() {
		return mPrivileges;
	}
	
	/**
	 * A null argument becomes a DefaultViewOptions; as with privileges, the subclass hook runs
	 * first and property listeners second.
	 */
	public void setViewOptions(WFE_IViewOptions pViewOptions) {
		if (pViewOptions==null) {
			pViewOptions=new DefaultViewOptions();
		}
		WFE_IViewOptions old=mViewOptions;
		mViewOptions=pViewOptions;
		notifyViewOptionsChanged(old, mViewOptions);
		firePropertyChange(PROPNAME_VIEW_OPTIONS, old, mViewOptions);
	}
	
	public WFE_IViewOptions getViewOptions() {
		return mViewOptions;
	}

    // -----------------
    // Feedback
    // -----------------
    
    public Widget addFeedback(WFE_IPin mPin, WFE_TFeedback mFeedback) {
        // The widget is built first so it can be passed to addObject, which links the feedback
        // object to it for later findWidget calls.
        Widget feedbackWidget = attachFeedbackWidget(mPin, mFeedback);
        
        mFeedbackItems.add(mFeedback);
        mPinFeedback.put(mPin, mFeedback);
        mFeedbackPin.put(mFeedback, mPin);
        
        addObject(mFeedback, feedbackWidget);
        notifyFeedbackAdded(mPin, mFeedback, feedbackWidget);
        return feedbackWidget;
    }
    
    /**
     * Subclasses create and place the feedback widget; removeFeedback casts the registered widget
     * to WFE_TFeedbackWidget, so the returned widget must be of that type.
     */
    protected abstract Widget attachFeedbackWidget(WFE_IPin mPin, WFE_TFeedback mFeedback);
    
    /**
     * The feedback's tokens are removed first, then the pin and node links are cleared, and the
     * widget is looked up before removeObject drops the object-to-widget mapping.
     */
    public void removeFeedback(WFE_TFeedback mFeedback) {
    	WFE_TToken[] tokens=mFeedback.getTokens();
        // delete tokens
        for (WFE_TToken wfe_TToken : tokens) {
			removeToken(wfe_TToken);
		}
        WFE_IPin mPin=mFeedbackPin.remove(mFeedback);
        // The pin keeps an entry whose value is null, so getPinFeedback returns null for it
        // afterwards.
        mPinFeedback.put(mPin, null);
        mFeedbackItems.remove(mFeedback);
        mPin.setFeedback(null);
        
        WFE_INode pinNode = getPinNode(mPin);
        if (pinNode != null) {
        	pinNode.setFeedback(null);
        }
        
		// Looked up here because after removeObject below the scene would no longer find the
		// widget for this feedback.
		WFE_TFeedbackWidget feedbackWidget=(WFE_TFeedbackWidget) findWidget(mFeedback);
		
        detachFeedbackWidget(mFeedback, feedbackWidget);
        // the widget holds a reference to the feedback; drop it
        feedbackWidget.setFeedback(null);
        removeObject(mFeedback);
    }
    
    /**
     * Default detach only unhooks the widget from its parent; a null widget is ignored.
     */
    protected void detachFeedbackWidget(WFE_TFeedback mFeedback, Widget widget) {
		if (widget != null) {
			widget.removeFromParent();
		}
	}
    
    public Collection<WFE_TFeedback> getFeedbackItems() {
        return mFeedbackItemsUm;
    }
    
    public WFE_TFeedback getPinFeedback(WFE_IPin mPin) {
    	
    	return mPinFeedback.get(mPin);
    }

    protected void notifyFeedbackAdded(WFE_IPin pPin, WFE_TFeedback pFeedbackItem, Widget pFeedbackWidget) {
		
	}
    
    /**
     * Removes every feedback item, then empties the output-token map and the operation set, and
     * validates and repaints once at the end.
     */
    public void clearFeedback() {
        Collection<WFE_TFeedback> tFeedbackCollection = getFeedbackItems();
        // Iterates a copy, because removeFeedback removes from mFeedbackItems, which the returned
        // view reads through.
        tFeedbackCollection = new ArrayList<WFE_TFeedback>(tFeedbackCollection);
        for (Iterator<WFE_TFeedback> it = tFeedbackCollection.iterator(); it.hasNext();) {
            WFE_TFeedback mFeedback = it.next();

            removeFeedback(mFeedback);
        }
        mOutputToken.clear();
        mOperations.clear();
        
        validate();
        repaint();
    }

    /**
     * Same order as addFeedback: attach hook, bookkeeping, addObject, then the notify hook.
     */
    public Widget addOperation(WFE_TOperation pOperation) {
        Widget operationWidget = attachOperationWidget(pOperation);
        mOperations.add(pOperation);
        addObject(pOperation, operationWidget);
        notifyOperationAdded(pOperation, operationWidget);
        return operationWidget;
    }

    protected abstract Widget attachOperationWidget(WFE_TOperation pOperation);
    
    protected void detachOperationWidget(WFE_TOperation pOperation, Widget pWidget) {
		if (pWidget != null) {
			pWidget.removeFromParent();
		}
	}

    /**
     * The widget is found and detached before removeObject clears its mapping; an unknown
     * operation yields a null widget, which the default detach skips.
     */
    public void removeOperation(WFE_TOperation pOperation) {
    	mOperations.remove(pOperation);
        detachOperationWidget(pOperation, findWidget(pOperation));
        removeObject(pOperation);
    }
    
    public Collection<WFE_TOperation> getOperations() {
        return mOperationsUm;
    }

    /**
     * True only for objects registered through addOperation and not yet removed or cleared.
     */
    public boolean isOperation(Object mObj) {
        return mOperations.contains(mObj);
    }

    protected void notifyOperationAdded(WFE_TOperation pOperation, Widget pOperationWidget) {
		
	}

	/**
	 * Indexes the token by ID, by pin and by reverse pin lookup; the per-pin set is filled only
	 * when the pin already has one from notifyPinAdded. No widget is created, so the result is
	 * always null.
	 */
	public final Widget addToken(WFE_IPin mPin, WFE_TToken mToken) {
        mTokens.add(mToken);
        mTokensMap.put(mToken.getID(), mToken);
        HashSet<WFE_TToken> mPTSet = mPinTokens.get(mPin);
        if (mPTSet != null) {
            mPTSet.add(mToken);
        }
        mTokenPin.put(mToken, mPin);
        notifyTokenAdded(mPin, mToken);

        return null;
    }

	protected void notifyTokenAdded(WFE_IPin pPin, WFE_TToken pToken) {
	}
    
    /**
     * Undoes the three indexes written by addToken, looking the pin up through mTokenPin.
     */
    public final void removeToken(WFE_TToken mToken) {
        mTokensMap.remove(mToken.getID());
        mTokens.remove(mToken);
        WFE_IPin mPin = mTokenPin.remove(mToken);
        mPinTokens.get(mPin).remove(mToken);
    }

    public Collection<WFE_TToken> getTokens() {
        return mTokensUm;
    }

    public WFE_TToken getToken(String pid) {
        return mTokensMap.get(pid);
    }

    public WFE_IPin getTokenPin(WFE_TToken pToken) {
        return mTokenPin.get(pToken);

    }

    /**
     * Returns null for a null pin or a pin with no token set, otherwise a read-only view of that
     * pin's current tokens.
     */
    public final Collection<WFE_TToken> getPinTokens(WFE_IPin mPin) {
        if (mPin == null)
            return null;
        HashSet<WFE_TToken> mPA = mPinTokens.get(mPin);
        if (mPA == null) {
            return null;
        }
        return Collections.unmodifiableCollection(mPA);
    }

    /**
     * Maps the output to its token; a second call for the same output replaces the earlier token.
     * No widget is created, so the result is always null.
     */
    public final Widget addOutput(WFE_TToken mToken, WFE_IOutput mOutput) {
        mOutputToken.put(mOutput, mToken);
        notifyOutputAdded(mToken, mOutput);
        return null;
    }

	protected void notifyOutputAdded(WFE_TToken pToken, WFE_IOutput pOutput) {
	}	

    /**
     * Drops the output's token mapping, which also removes it from the getOutputs view.
     */
    public final void removeOutput(WFE_IOutput mOutput) {
    	WFE_TToken mToken = mOutputToken.remove(mOutput);
    }

	public Collection<WFE_IOutput> getOutputs() {
        return mOutputsUm;
    }
	
    public final WFE_TToken getOutputToken(WFE_IOutput mOutput) {
        return mOutputToken.get(mOutput);
    }

    /**
     * Collects widgets needing revalidation and handles them together once 200 ms after the first
     * request, so bursts of requests cost one pass.
     */
    private class RevalidateScheduler {
    	
    	  private List<Widget> iScheduledWidgets = new ArrayList<Widget>();
   	
    	  private Timer iTimer;

    	  /**
    	   * A widget already waiting is not added twice; only the first request of a batch starts
    	   * the one-shot timer, and later ones just join the list.
    	   */
    	  public synchronized void scheduleRevalidate(Widget widget) {
    	    if (!iScheduledWidgets.contains(widget)) {
    	      iScheduledWidgets.add(widget);
    	    }
    	    if (iTimer == null) {
    	      iTimer = new Timer(200, new RevalidateWidgetsAction());
    	      iTimer.setRepeats(false);
    	      iTimer.start();
    	    }
    	  }

    	  /**
    	   * Takes a snapshot of the batch and resets the timer under the same lock, so a request
    	   * arriving afterwards starts a new timer and batch.
    	   */
    	  private synchronized List<Widget> getRevalidatedWidgets() {
    	    List<Widget> widgets = new ArrayList<Widget>(iScheduledWidgets);
    	    iScheduledWidgets.clear();
    	    iTimer.stop();
    	    iTimer = null;
    	    return widgets;
    	  }
    	  
    	  /**
    	   * Revalidation runs outside the lock on the snapshot, and the scene is validated once
    	   * after all widgets in the batch are marked.
    	   */
    	  private void revalidateWidgets() {
    	    List<Widget> widgets = getRevalidatedWidgets();
    	    for (Widget widget : widgets) {
    	      widget.revalidate();
    	    }
    	    validate();
    	  }
    	
    	  private class RevalidateWidgetsAction implements ActionListener {
    	
    	    @Override
    	    public void actionPerformed(ActionEvent evt) {
    	      revalidateWidgets();
    	    }
    	  }
    	
    }
    
    /**
     * Keeps the enabled state of the context actions in line with the current selection; the other
     * callbacks do nothing.
     */
    private class ObjectSceneHandler implements ObjectSceneListener {

		@Override
		public void objectAdded(ObjectSceneEvent event, Object addedObject) {}

		@Override
		public void objectRemoved(ObjectSceneEvent event, Object removedObject) {}

		@Override
		public void focusChanged(ObjectSceneEvent event, Object previousFocusedObject, Object newFocusedObject) {}

		@Override
		public void selectionChanged(ObjectSceneEvent event, Set<Object> previousSelection, Set<Object> newSelection) {
			// disable all context actions
			for (Action action : mContextActions) {
				action.setEnabled(false);
			}
			// An empty selection leaves every context action disabled.
			if (newSelection.size() > 0) {
				// action command key -> selected elements offering that action
				Hashtable<String, ArrayList<WFE_IElement>> tMappedActions=new Hashtable<String, ArrayList<WFE_IElement>>();
				for (Object object : newSelection) {
					// Every selected object is cast, so selections must hold only WFE_IElement
					// objects; actions without a String command key are ignored.
					WFE_IElement element = (WFE_IElement) object;
					Action[] actions = element.getContextActions();
					for (Action action : actions) {
						String actionKey=null;
						if (action!=null) {
							Object val = action.getValue(Action.ACTION_COMMAND_KEY);
							if (val!=null && val instanceof String) {
								actionKey=(String) val;
							}
						}
						if (actionKey!=null) {
							ArrayList<WFE_IElement> tElements;
							if (tMappedActions.containsKey(actionKey)) {
								tElements = tMappedActions.get(actionKey);
							} else {
								tElements = new ArrayList<WFE_IElement>(newSelection.size());
							}
							tElements.add(element);
							tMappedActions.put(actionKey, tElements);
						}
						
					}
				}
				// enable the actions offered by every selected element
				for (Action action : mContextActions) {
					// An action is matched to the selection only through its command key, so
					// actions without a String key stay disabled.
					String actionKey=null;
					Object val = action.getValue(Action.ACTION_COMMAND_KEY);
					if (val!=null && val instanceof String) {
						actionKey=(String) val;
					}
					if (actionKey!=null && tMappedActions.containsKey(actionKey)) {
						ArrayList<WFE_IElement> tElements = tMappedActions.get(actionKey);
						// Enabled only when the number of elements offering the key equals the
						// selection size, e.g. with three selected elements an action offered by
						// all three is enabled and one offered by one of them stays off.
						if (tElements.size()==newSelection.size()) {
							action.setEnabled(true);
						}
					}
				}
				// if new element is contained in the multiple-selection, and multiple-selection is not supported,
				// then simply disable it.
				if (newSelection.size()>1) {
					// With more than one element selected, actions that do not support multiple
					// selection are turned off again even if every element offers them.
					for (Action action : mContextActions) {
						if (action.isEnabled() && !(((WFE_IContextAction) action).isMultipleSelectionSupported())) {
							action.setEnabled(false);
						}
					}
				}
			}
		}

		@Override
		public void highlightingChanged(ObjectSceneEvent event, Set<Object> previousHighlighting, Set<Object> newHighlighting) {}

		@Override
		public void hoverChanged(ObjectSceneEvent event, Object previousHoveredObject, Object newHoveredObject) {}

		@Override
		public void objectStateChanged(ObjectSceneEvent event, Object changedObject, ObjectState previousState, ObjectState newState) {}
    	
    }
	/**
	 * Applies only the difference: for previous {A, B} and new {B, C}, A is deselected and
	 * removed, C is selected and added, and B is left untouched.
	 */
	public void setSelectedOutputs(Set<WFE_IOutput> activeSelectedOutputs) {
		HashSet<WFE_IOutput> previousSelectedOutputs=new HashSet<WFE_IOutput>(mSelectedOutputs);
		for (Iterator<WFE_IOutput> iterator = mSelectedOutputs.iterator(); iterator.hasNext();) {
			WFE_IOutput previouslySelectedOutput = iterator.next();
			if (!activeSelectedOutputs.contains(previouslySelectedOutput)) {
				iterator.remove();
				previouslySelectedOutput.setSelected(false);
			}
		}
		for (WFE_IOutput activelySelectedOutput : activeSelectedOutputs) {
			if (!mSelectedOutputs.contains(activelySelectedOutput)) {
				mSelectedOutputs.add(activelySelectedOutput);
				activelySelectedOutput.setSelected(true);
			}
		}	
		// EventListenerList stores class and listener in pairs, so the loop steps by two from the
		// last pair and checks the class slot.
		Object[] listeners = mListeners.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TokenSceneListener.class) {
				((TokenSceneListener) listeners[i + 1]).selectionChanged(previousSelectedOutputs, mSelectedOutputs);
			}
		}
	}
	
	/**
	 * Returns the live internal set, which setSelectedOutputs keeps updating.
	 */
	public Set<WFE_IOutput> getSelectedOutputs() {
		return mSelectedOutputs;
	}
	
	public void setHighlightedTokens(Set<WFE_TToken> activeHighlightedTokens) {
		HashSet<WFE_TToken> previousHigligtedTokens=new HashSet<WFE_TToken>(mHighlightedTokens);
		// Keeps the caller's set itself rather than a copy, and unlike setSelectedOutputs makes no
		// per-token calls; listeners get a copy of the previous set.
		mHighlightedTokens=activeHighlightedTokens;
		Object[] listeners = mListeners.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == TokenSceneListener.class) {
				((TokenSceneListener) listeners[i + 1]).highlightingChanged(previousHigligtedTokens, mHighlightedTokens);
			}
		}	
		
	}
	
	public Set<WFE_TToken> getHighlightedTokens() {
		return mHighlightedTokens;
	}
	
    public boolean isStickyNote(Object mObj) {
        return mStickyNotes.contains(mObj);
    }
    
	/**
	 * Same order as the other add methods; notes are kept in insertion order.
	 */
	public Widget addStickyNote(WFE_TStickyNote pStickyNote) {
        Widget tStickyNoteWidget = attachStickyNoteWidget(pStickyNote);
        mStickyNotes.add(pStickyNote);
        addObject(pStickyNote, tStickyNoteWidget);
        notifyStickyNoteAdded(pStickyNote, tStickyNoteWidget);
        return tStickyNoteWidget;
		
	}
	
    protected abstract Widget attachStickyNoteWidget(WFE_TStickyNote pStickyNote);
    
    protected void detachStickyNoteWidget(WFE_TStickyNote pStickyNote, Widget pWidget) {
		if (pWidget != null) {
			pWidget.removeFromParent();
		}
	}

    /**
     * Detaches the widget before removeObject, as removeOperation does.
     */
    public void removeStickyNote(WFE_TStickyNote pStickyNote) {
    	mStickyNotes.remove(pStickyNote);
        detachStickyNoteWidget(pStickyNote, findWidget(pStickyNote));
        removeObject(pStickyNote);
    }
    
	public Collection<WFE_TStickyNote> getStickyNotes() {
        return mStickyNotesUm;
    }	
	
	protected void notifyStickyNoteAdded(WFE_TStickyNote pStickyNote, Widget pStickyNoteWidget) {
	}

	protected void notifyPrivilegesChanged(WFE_IPrivileges pOldPrivileges, WFE_IPrivileges pPrivileges) {
	}

	protected void notifyViewOptionsChanged(WFE_IViewOptions pOldViewOptions, WFE_IViewOptions pViewOptions) {
	}

	@Override
	protected void notifyNodeAdded(WFE_INode pNode, Widget pNodeWidget) {
		// Starts an empty pin list for each node added to the scene, which notifyPinAdded then
		// fills.
		mNodePinsEx.put(pNode, new ArrayList<WFE_IPin>(4));
	}

	@Override
    protected void notifyPinAdded(WFE_INode pNode, WFE_IPin pin, Widget pPinWidget) {
		// Relies on notifyNodeAdded having created the node's list, and gives each pin an empty
		// token set for addToken.
		mNodePinsEx.get(pNode).add(pin);
        mPinTokens.put(pin, new HashSet<WFE_TToken>());
	}
	
	@Override
	protected void detachNodeWidget(WFE_INode pNode, Widget pNodeWidget) {
		super.detachNodeWidget(pNode, pNodeWidget);
		// Runs after the superclass detach, so the node's pin list is dropped once its widget is
		// gone.
		mNodePinsEx.remove(pNode);
	}
	
	@Override
	protected void detachPinWidget(WFE_IPin pPin, Widget pPinWidget) {
		super.detachPinWidget(pPin, pPinWidget);
		// remove the pin from the first node pin list that contains it
		Enumeration<ArrayList<WFE_IPin>> tPinLists = mNodePinsEx.elements();
		// Stops after the first node list that held the pin.
		boolean tRemoved = false;
		while (tPinLists.hasMoreElements() && !tRemoved) {
			tRemoved = tPinLists.nextElement().remove(pPin);
		}
	}
	
	/**
	 * Returns the live list for a known node, or a new empty list for an unknown one.
	 */
	public Collection<WFE_IPin> getNodePinsEx(WFE_INode pNode) {
		ArrayList<WFE_IPin> result;
		if (mNodePinsEx.containsKey(pNode)) {
			result=mNodePinsEx.get(pNode);
		} else {
			result=new ArrayList<WFE_IPin>(0);
		}
		return result;
	}
	
	/**
	 * Registered actions are the ones ObjectSceneHandler enables or disables on each selection
	 * change.
	 */
	public void addContextAction(WFE_IContextAction pAction) {
		mContextActions.add(pAction);
	}
	
	public boolean removeContextAction(WFE_IContextAction pAction) {
		return mContextActions.remove(pAction);
	}

	/**
	 * Calculate minimum bounds including all visible objects except operations. The bounds are calculated in scene coordinates.
	 * Intended to be used to fit the view to contents when loading a diagram.
	 * @return bounds of objects in scene coordinates
	 */
	public Rectangle calculateMinimumBounds() {
		// Only widgets that are in the tree, visible and have both location and bounds count;
		// operations are always left out.
		Rectangle aAllBounds = null;
		for (Object mManagedObject : getObjects()) {
			if(isOperation(mManagedObject)) // do not add Operations to bounding box calculation
				continue;
			
			Widget aWidget = findWidget(mManagedObject);
			if (aWidget != null && aWidget.getParentWidget() != null && aWidget.isVisible()) {
				Point aP = aWidget.getLocation();
				Rectangle aBounds = aWidget.getBounds();
				if (aP == null || aBounds == null) {
					continue;
				}
				// Bounds are relative to the widget location, so a widget at (100, 50) with bounds
				// (-10, -5, 40, 20) covers (90, 45, 40, 20) in the scene.
				aP.x += aBounds.x;
				aP.y += aBounds.y;
				Rectangle aNodeBounds = new Rectangle(aP, aBounds.getSize());
				if(aAllBounds == null) {
					aAllBounds = aNodeBounds;
				}
				else {
					aAllBounds.add(aNodeBounds);
				}
			}
		}
		// With no countable widget the result is an empty rectangle at (0, 0).
		if(aAllBounds == null) {
			aAllBounds = new Rectangle();
		}
		return aAllBounds;
	}

	/**
	 * Calculate bounds (in scene coordinates) of given nodes. 
	 * @param pNodes
	 * @return bounds of the visible given nodes, or an empty rectangle
	 */
	public Rectangle calculateNodeBounds(Collection<? extends WFE_INode> pNodes) {
		// Unlike calculateMinimumBounds, this converts each widget's local bounds with
		// convertLocalToScene instead of adding its location by hand.
		Rectangle aAllBounds = null;
		
		for (WFE_INode node : pNodes) {
			// Objects that are not nodes of this scene are skipped.
			if (!isNode(node)) {
				continue;
			}
			Widget aWidget = findWidget(node);
			if (aWidget != null && aWidget.getParentWidget() != null && aWidget.isVisible()) {
				// we don't want to get node position, but
				// local bounds of widget in scene coordinates
				Rectangle aLocalBounds = aWidget.getBounds();
				if (aLocalBounds == null) {
					continue;
				}
				Rectangle aSceneBounds = aWidget.convertLocalToScene(aLocalBounds);

				if(aAllBounds == null) {
					aAllBounds = new Rectangle(aSceneBounds);
				}
				else {
					aAllBounds.add(aSceneBounds);
				}
			}
		}
		if(aAllBounds == null) {
			aAllBounds = new Rectangle();
		}
		return aAllBounds;
	}

	/**
	 * Set zoom factor without exceeding min and max zoom.
	 * @param pZoomFactor
	 */
	public void setZoomFactorEx(double pZoomFactor) {
		// Clamps to the current minimum and maximum.
		setZoomFactorEx(pZoomFactor, true);
	}

	public void setZoomFactorEx(double pZoomFactorNew, boolean pCatchMinMax) {
		double aZoomFactor = pZoomFactorNew;
		if(pCatchMinMax) {
			// Worked example with the default limits: 0.01 becomes 0.0625 and 3 becomes 1, while
			// 0.5 stays 0.5.
			aZoomFactor = Math.min(mMaximumZoomFactor, Math.max(mMinimumZoomFactor, pZoomFactorNew));
		}
		double aOldZoomFactor = getZoomFactor();
		setZoomFactor(aZoomFactor);

		// Compares with the requested factor, so for 0.5 to a clamped 3 validation runs even
		// though the applied factor is 1.
		if(aOldZoomFactor < pZoomFactorNew){
			validate();
		}
		firePropertyChange("zoomFactor", aOldZoomFactor, aZoomFactor);
	}
	
	public void setMinimumZoomFactor(double pZoomFactor) {
		mMinimumZoomFactor = pZoomFactor;	
	}
	
	public double getMinimumZoomFactor() {
		return mMinimumZoomFactor;
	}

	public void setMaximumZoomFactor(double pZoomFactor) {
		mMaximumZoomFactor = pZoomFactor;	
	}
	
	public double getMaximumZoomFactor() {
		return mMaximumZoomFactor;
	}
	
	/**
	 * Position view (scroll) such way that given scene point appears at view center
	 * @param pPosition scene point
	 */
	public void centerOn(Point pPosition) {
		// Without a view component nothing is scrolled.
		JComponent view = getView();
		if (view != null) {
			Point scrolledPosition = convertSceneToView(pPosition);

			Rectangle visibleRect = view.getVisibleRect();
			// Builds a view-sized rectangle centred on the point: for a point at (1000, 700) and
			// an 800 by 600 visible area it is (600, 400, 800, 600).
			visibleRect = new Rectangle(scrolledPosition.x - visibleRect.width / 2, scrolledPosition.y - visibleRect.height / 2, visibleRect.width, visibleRect.height);
			view.scrollRectToVisible(visibleRect);
		}
	}

	/**
	 * Scroll view to show given node.
	 * @param pNode
	 */
	public void ensureNodeIsVisible(WFE_INode pNode) {
		// Does nothing without a view, or when the node's widget is missing, detached, hidden or
		// lacks location or bounds.
		JComponent view = getView();
		if (view == null) {
			return;
		}
		Widget aWidget = findWidget(pNode);
		if (aWidget != null && aWidget.getParentWidget() != null && aWidget.isVisible()) {
			Point aP = aWidget.getLocation();
			Rectangle aBounds = aWidget.getBounds();
			if (aP == null || aBounds == null) {
				return;
			}
			aBounds.grow(150, 100); // make sure something around the node is visible
			// After grow, bounds (0, 0, 80, 40) become (-150, -100, 380, 240); with location (300,
			// 200) the scrolled area is (150, 100, 380, 240) before view conversion.
			aP.x += aBounds.x;
			aP.y += aBounds.y;
			Rectangle aNodeBounds = new Rectangle(aP, aBounds.getSize());
			
			view.scrollRectToVisible(convertSceneToView(aNodeBounds));
		}
	}
	
	/**
	 * Get two neighboring nodes of given pNode:
	 * one above or below, another left of right. 
	 * The nodes are determined by calculating distance between
	 * their widget's centers: the closest one is in the solution.
	 * @param pNode node to look for neighbors
	 * @return array with size of 2: {vertical_neighbor, horiz_neighbor}.
	 */
	public WFE_INode[] getClosestNodesTo(WFE_INode pNode) {
		// Element 0 is the other visible node whose centre x is closest, element 1 the one whose
		// centre y is closest; on ties the first node found is kept.
		WFE_INode[] result = new WFE_INode[2];
		Widget aWidget = findWidget(pNode);
		if (aWidget != null && aWidget.getParentWidget() != null && aWidget.isVisible()) {
			// find center
			Point aCenter = GeomUtil.center(aWidget.convertLocalToScene(aWidget.getBounds()));
			// Start at the largest int so the first visible node always replaces the initial
			// value.
			int aDistVert = Integer.MAX_VALUE; //  vertical
			int aDistHoriz = Integer.MAX_VALUE; // horizontal
			
			for (WFE_INode wfe_INode : getNodes()) {
				if(pNode == wfe_INode) {
					continue;
				}
				Widget anotherWidget = findWidget(wfe_INode);
				
				if (anotherWidget != null && anotherWidget.getParentWidget() != null && anotherWidget.isVisible()) {
					Point anotherCenter = GeomUtil.center(anotherWidget.convertLocalToScene(anotherWidget.getBounds()));
					int dx = Math.abs(aCenter.x - anotherCenter.x);
					int dy = Math.abs(aCenter.y - anotherCenter.y);
					// Compares the horizontal centre gap dx: with centres (100, 100) and (110,
					// 400), dx is 10, so that node is a strong candidate for element 0 while being
					// far for element 1.
					if(dx < aDistVert) {
						aDistVert = dx;
						result[0] = wfe_INode;
					}
					if(dy < aDistHoriz) {
						aDistHoriz = dy;
						result[1] = wfe_INode;
					}
				}
			}
		} else {
			// Thrown when the given node has no visible widget in the scene; entries stay null
			// when no other node is visible.
			throw new IllegalArgumentException(pNode.toString());
		}
		return result;
	}
	
	
	public void addPropertyChangeListener(String pPropertyName, PropertyChangeListener pListener) {
		mPropertyChangeSupport.addPropertyChangeListener(pPropertyName, pListener);
	}

	public void removePropertyChangeListener(String pPropertyName, PropertyChangeListener pListener) {
		mPropertyChangeSupport.removePropertyChangeListener(pPropertyName, pListener);
	}

	public void addTokenSceneListener(TokenSceneListener pSceneListener) {
		mListeners.add(TokenSceneListener.class, pSceneListener);
	}
	
	public void removeTokenSceneListener(TokenSceneListener pSceneListener) {
		mListeners.remove(TokenSceneListener.class, pSceneListener);
	}	
	
	public void addUndoableEditListener(UndoableEditListener pUndoeditListener) {
		mListeners.add(UndoableEditListener.class, pUndoeditListener);
	}

	public void removeUndoableEditListener(UndoableEditListener pUndoeditListener) {
		mListeners.remove(UndoableEditListener.class, pUndoeditListener);
	}
	
	/**
	 * Goes through this scene's own PropertyChangeSupport, so only listeners added with
	 * addPropertyChangeListener here receive these events.
	 */
	protected void firePropertyChange(String pPropertyName, Object pOldValue, Object pNewValue) {
		mPropertyChangeSupport.firePropertyChange(pPropertyName, pOldValue, pNewValue);
	}

	public void updateScrollbars() {
		// nothing to do here
	}
	
	/**
	 * Delegates to the batching scheduler, so the widget is revalidated about 200 ms after the
	 * first pending request rather than at once.
	 */
	public void scheduleRevalidate(Widget pWidget) {
		mRevalidateScheduler.scheduleRevalidate(pWidget);
	}
	
	/**
	 * Same pair-wise walk as the token notifications, but only UndoableEditListener entries are
	 * called.
	 */
	public void fireUndoableEditEvent(UndoableEditEvent pEditEvent) {
		Object[] listeners = mListeners.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == UndoableEditListener.class) {
				((UndoableEditListener) listeners[i + 1]).undoableEditHappened(pEditEvent);
			}
		}		
	}
	
	/**
	 * Used when no privileges are set or null is passed; allows both structure and parameter
	 * changes.
	 */
	private static class DefaultPrivileges implements WFE_IPrivileges {

		@Override
		public boolean areWorkflowStructureChangesAllowed() {
			return true;
		}

		@Override
		public boolean areParameterChangedAllowed() {
			return true;
		}
		
	}
	
	/**
	 * Used when no view options are set or null is passed; the operation queue is shown expanded.
	 */
	private static class DefaultViewOptions implements WFE_IViewOptions {

		@Override
		public boolean isOperationQueueCollapsed() {
			return false;
		}

		
	}

}
