package com.dorviza.wf.editor2.widget;

import com.dorviza.wf.editor2.WFE_TEdgeComparator;
import com.dorviza.wf.editor2.animator.WFE_TResizer;
import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_INode;
import com.dorviza.wf.editor2.model.WFE_IPin;
import com.dorviza.wf.editor2.model.WFE_TChannel;
import com.dorviza.wf.editor2.model.WFE_TFeedback;
import com.dorviza.wf.editor2.model.WFE_TOutputChannel;
import com.dorviza.wf.editor2.model.WFE_TWFNode;

import java.awt.Dimension;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.model.ObjectScene;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

public class WFE_TInputChannelWidget extends WFE_IPinWidget{
	private static final int ARROW_VGAP = 4;
	private static final int ARROW_HEIGHT = 10;

	/*
	 * For animating the fan-in / fan-out effect when hovering over this widget.
	 */
	private WFE_TResizer iResizer = new WFE_TResizer(this);

	private Handler iHandler = new Handler();
	private boolean iHovered = false;
	private boolean iAltDown = false;
	private boolean iShiftDown = false;
	private String iGroup;

	public WFE_TInputChannelWidget(Scene aScene) {
		super(aScene);

		// Copies the constant size into a new Rectangle, so the widget's bounds do not share the
		// constant.
		setPreferredBounds(new Rectangle(WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET));
		// handle mouse moves to track the alt/shift state
		getActions().addAction(iHandler);

		// remove the key dispatcher when the view is removed
		if (aScene.getView() != null) {
			// Without a view at construction time no ancestor listener is added. The dispatcher is
			// then removed only on hover exit or dispose.
			aScene.getView().addAncestorListener(iHandler);
		}
	}

	
	@Override
	public void setLayers(LayerWidget[] aLayers) {
		// not used
	}

	public void setFeedback(WFE_TFeedback aFeedback) {
		// retrieve the modified widget's model
		final WFE_TChannel widgetModel = (WFE_TChannel)getModel();
		
		// The "@Terminus" pin shows feedback through a ghost output channel on its node instead of
		// a feedback widget.
		if(widgetModel.getID().equals("@Terminus")) {
			// feedback on the "@Terminus" input pin
			if(aFeedback != null) {
				// add a ghost output channel on the pin node and attach feedback to it
				// retrieve the model's node
				WFE_TWFNode node = (WFE_TWFNode)((WFE_IGraphPinScene)getScene()).getPinNode(widgetModel);
				// can assume the "@Terminus" node has no output channels right now
				assert(node.getOutputChannels().isEmpty());
				// create the ghost output channel
				WFE_TGhostOutputChannel ghost = new WFE_TGhostOutputChannel();
				// name it same as the node
				ghost.setName(node.getName());
				// set the correct data type
				ghost.setType(widgetModel.getType());
				// add the ghost channel as the new output channel of the "@Terminus" node
				List<WFE_TOutputChannel> channels = new ArrayList<WFE_TOutputChannel>();
				// The ghost is the node's only output channel and replaces the empty list asserted
				// above.
				channels.add(ghost);
				// attach the ghost channel to the node
				node.setOutputChannels(channels);
				// attach the feedback
				ghost.setFeedback(aFeedback);
			}
			else {
				// no feedback: delete the ghost output channel
				// retrieve the correct model
				WFE_TWFNode node = (WFE_TWFNode)((WFE_IGraphPinScene)getScene()).getPinNode(widgetModel);
				// Removal expects exactly the single ghost channel added when feedback was set.
				assert(node.getOutputChannels().size() == 1);
				// for every output channel delete feedback
				for(WFE_TOutputChannel oc : node.getOutputChannels()) {
					// aFeedback is null in this branch, so this clears the feedback on each output
					// channel.
					oc.setFeedback(aFeedback);
				}
				// delete the ghost output channel
				node.setOutputChannels(new ArrayList<WFE_TOutputChannel>());
				// remove feedback on the node
				node.setFeedback(aFeedback);
			}
		}
		else if(aFeedback != null) {
			// remove the widget associated with the feedback
			((WFE_TFeedbackWidget)((ObjectScene)getScene()).findWidget(aFeedback)).removeFromParent();
		}
	}

	
	@Override
	public void setLabelVisible(boolean aVisible) {
		// does nothing
	}

	
	@Override
	public void setHoverAction(WidgetAction aAction) {
		getActions().addAction(aAction);
	}

	
	@Override
	public void setConnectAction(WidgetAction aAction) {
		// does nothing
	}

	
	@Override
	public void removeConnectAction(WidgetAction aAction) {
		// does nothing
	}

	
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		super.propertyChange(e);
		
		// when a feedback gets attached, set it on this pin
		if(e.getPropertyName().equals("feedback")) {
			// A null new value follows the removal path in setFeedback.
			setFeedback((WFE_TFeedback)e.getNewValue());
		}
	}

	
	@Override
	public void dispose() {		
		// disable the key dispatcher
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(iHandler);

		// unregister the ancestor listener
		if (getScene().getView() != null) {
			// Mirrors the conditional registration in the constructor.
			getScene().getView().removeAncestorListener(iHandler);
		}		
	}		
	
	@Override
    protected void notifyStateChanged(ObjectState previousState, ObjectState state) {
        if (previousState.isHovered() != state.isHovered()) {
            if (state.isHovered()) {
            	Collection<WFE_IEdge> edges = ((WFE_IGraphPinScene)getScene()).findPinEdges((WFE_IPin)getModel(), false, true);

            	// bring this widget to the front
            	bringToFront();

            	// The key dispatcher and the fan effect are only needed when there is more than
            	// one edge to spread. Reconnect mode is still set below for any edge count.
            	if (edges.size() > 1) {
            		// turn on the key event listener for fan in / fan out only when hovering
            		KeyboardFocusManager dispatcher = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            		// just in case, remove the existing listener
                	dispatcher.removeKeyEventDispatcher(iHandler);
                	// add the listener
                	dispatcher.addKeyEventDispatcher(iHandler);

            		// when hovering over the widget, show the fan-in / fan-out effect: all edges when ALT is up, all but the selected ones for ALT + SHIFT
                	if(iAltDown) {
                    	// ALT without SHIFT leaves the size as it is on hover entry. Fanning
                    	// starts only once a group is picked.
                    	if(iShiftDown)
                    		fanAllButSelected(250);                		
                	}
                	else {
                		fanAll(250);
                	}
            	}
            	// set hovered edge reconnect mode, enabling reconnecting multiple edges and maybe filtered on selected nodes
            	if(iAltDown) {
            		// either only edges with a selected source node are reconnectable OR all edges are reconnectable
            		// REMOVE group property value
            		if(iShiftDown) {
            			// only reconnect edges with a selected source node
                		getModel().putClientProperty("edgeReconnectMode", "selectedSourceNodes");
                		// Entering hover always clears any group left from a previous hover.
                		getModel().putClientProperty("edgeReconnectGroup", null);
            		}                		
            		else {
            			// reconnect all the edges
                		getModel().putClientProperty("edgeReconnectMode", "all");
                		getModel().putClientProperty("edgeReconnectGroup", null);
            		}

            	}
            	else {
            		// reconnect only the edge that actually got selected
            		// REMOVE group property value
            		getModel().putClientProperty("edgeReconnectMode", "single");
            		getModel().putClientProperty("edgeReconnectGroup", null);
            	}
            }
            else {
            	// turn off the key event listener for fan in / fan out
            	KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(iHandler);
            	// when moving away from the widget, reset it to its default size
            	fanNone(250);
        		// reconnect only the edge that actually got selected
        		// REMOVE group property value
        		getModel().putClientProperty("edgeReconnectMode", "single");
        		getModel().putClientProperty("edgeReconnectGroup", null);
            }
        }
    }
	
	private void fanNone(long aDuration) {
		final Dimension fROGNO = WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET;
		
		// the default widget size
		Dimension large = new Dimension(fROGNO.width, fROGNO.height);			
		// set the resizer to a start and target widget size
		iResizer.setParams(getPreferredBounds().getSize(), large);
		// start the animation
		iResizer.start(aDuration);
	}

	/**
	 * Shows the fan-in or fan-out animated effect. If aSelectedOnly is true, only links from unselected nodes to this pin will be fanned.
	 * 
	 * @param aDuration the animation duration
	 * @param aSelectedOnly whether edges from unselected nodes are skipped when counting
	 * @param aGroup the output channel ID to filter on, or null
	 */
	private void fanSome(long aDuration, boolean aSelectedOnly, String aGroup) {
		WFE_IPin pin = (WFE_IPin)getModel();
		WFE_IGraphPinScene scene = (WFE_IGraphPinScene)getScene();
		
		Collection<WFE_IEdge> edges = scene.findPinEdges(pin, /*aIncoming*/false, /*aOutgoing*/true);
		Set<?>  selected = ((WFE_IGraphPinScene)getScene()).getSelectedObjects();
		
		int toFan = 0;
		for (WFE_IEdge edge : edges) {
			WFE_IPin oppositePin = getOppositePin(pin, edge);
			@SuppressWarnings("unchecked")
			WFE_INode oppositeNode = scene.getPinNode(oppositePin);
			// Used by ALT+SHIFT to leave out edges whose opposite node is not selected.
			if((aSelectedOnly && !selected.contains(oppositeNode))) {
				// skip this edge
				continue;
			}
			// The group filter applies only to output-channel pins. Other opposite pins are always
			// counted.
			if(aGroup != null && oppositePin instanceof WFE_TOutputChannel) {
				WFE_TOutputChannel oppositeChannel = (WFE_TOutputChannel)oppositePin;
				if(!oppositeChannel.getID().equals(aGroup))
					continue;
			}
			
			toFan++;
		}
		
		// get the standard target size
		final Dimension fROGNO = WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET;
		
		int targetHeight = fROGNO.height;
		// Each edge adds ARROW_VGAP + ARROW_HEIGHT = 14 pixels. With 5 edges and toFan = 3, the
		// height grows by 14 * 2 = 28. With toFan of 0 or 1, it grows by 14 * 4 = 56, the same as
		// fanAll.
		if(toFan > 1)
			// calculate the resulting widget size from its size and the number of edges
			targetHeight += (ARROW_VGAP + ARROW_HEIGHT) * ((edges.size() - toFan));
		else
			targetHeight += (ARROW_VGAP + ARROW_HEIGHT) * ((edges.size() - 1));

		// set the size of the widget
		Dimension current = getPreferredBounds().getSize();
		Dimension target = new Dimension(fROGNO.width, targetHeight);
		
		// An unchanged size starts no animation. Widget and scene are still revalidated so layout
		// follows current state.
		if(current.equals(target)) {
			revalidate();
			getScene().revalidate();
		}
		else {
			// set the resizer to a start and target widget size
			iResizer.setParams(current, target);
			// start the animation
			iResizer.start(aDuration);
		}		
	}

	private void fanAllButSelected(long aDuration) {
		fanSome(aDuration, true, null);
	}

	private void fanAll(long aDuration) {		
		Collection<WFE_IEdge> edges = ((WFE_IGraphPinScene)getScene()).findPinEdges((WFE_IPin)getModel(), /*aIncoming*/false, /*aOutgoing*/true);
		
		// With one or no edges, nothing is resized or revalidated.
		if (edges.size() > 1) {
			// calculate the resulting widget height from the number of edges
			int largeHeight = WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET.height + (ARROW_VGAP + ARROW_HEIGHT) * (edges.size() - 1);		

			Dimension current = getPreferredBounds().getSize();
			Dimension target = new Dimension(WFE_IWidgetConstants.SIZE_CHANNEL_WIDGET.width, largeHeight);

			if(current.equals(target)) {
				revalidate();
				getScene().revalidate();
			}
			else {
				// set the resizer to a start and target widget size
				iResizer.setParams(current, target);
				// start the animation
				iResizer.start(aDuration);
			}
		}		
	}
	
	private WFE_IPin getOppositePin(WFE_IPin aThis, WFE_IEdge aEdge) {
		WFE_IGraphPinScene scene = (WFE_IGraphPinScene)getScene();
		WFE_IPin oppositePin = scene.getEdgeSource(aEdge);
		// Compared by reference. If this pin is the edge source, the target is the opposite pin.
		if (aThis == oppositePin) {
			oppositePin = scene.getEdgeTarget(aEdge);
		}		
		return oppositePin;
	}	
	
	/**
	 * Handles key events, so that the alt and shift keys can be detected and
	 * will dynamically change the set of reconnectable edges while hovering
	 * over the input channel widget. Will also change the visuals while hovering
	 * over a single widget.
	 */
	private class Handler extends WidgetAction.Adapter
	implements KeyEventDispatcher, AncestorListener
	{
		@Override
		public boolean dispatchKeyEvent(KeyEvent aEvent) {
			// Defaults to the current group. Only ALT+DOWN and ALT+UP on a key press step to
			// another group.
			String group = iGroup;

			// handle alt-up/down arrow keys when hovering over an input pin 
			if(aEvent.getID() == KeyEvent.KEY_PRESSED) {
				if(aEvent.isAltDown()) {
					if(aEvent.getKeyCode() == KeyEvent.VK_DOWN) {
						// With SHIFT also held, stepping is limited to groups whose source node is
						// selected.
						group = getNextGroup(/*aNext*/1, aEvent.isShiftDown());
					}
					else if(aEvent.getKeyCode() == KeyEvent.VK_UP) {
						group = getNextGroup(/*aNext*/-1, aEvent.isShiftDown());
					}
				}
			}
			
			// make sure the alt and shift state are updated properly
			update(aEvent.isAltDown(), aEvent.isShiftDown(), group);

			// Returning false lets the key event continue to the focused component and other
			// dispatchers. This dispatcher only observes modifier state.
			return false;
		}

		@Override
		public State mouseMoved(Widget aWidget, WidgetMouseEvent aEvent) {
			// make sure the alt and shift state are updated properly
			update(aEvent.isAltDown(), aEvent.isShiftDown(), iGroup);

			// Rejecting lets later actions in the chain, such as the hover action, still receive
			// the mouse move.
			return WidgetAction.State.REJECTED;
		}
		
		@Override
		public void ancestorAdded(AncestorEvent aEvent) {
			// does nothing
		}

		@Override
		public void ancestorRemoved(AncestorEvent aEvent) {
			// remove the dispatcher to allow garbage collection
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(iHandler);
		}

		@Override
		public void ancestorMoved(AncestorEvent aEvent) {
			// does nothing
		}
		
		private void update(boolean aAltDown, boolean aShiftDown, String aGroup) {
			// Skips work only when the pin was not hovered at the last update and neither modifier
			// nor group changed. While hovered, every key or mouse event re-applies the fan and
			// reconnect mode.
			if(iAltDown == aAltDown && iShiftDown == aShiftDown && !iHovered && aGroup == iGroup) {
				// no state change, nothing to do
				return;
			}
			
			// A group picked under one modifier combination is dropped when ALT or SHIFT changes.
			// ALT+SHIFT groups come from selected source nodes only, so they need not match plain
			// ALT groups.
			if(iAltDown != aAltDown || iShiftDown != aShiftDown) {
				// group only makes sense when alt and shift stay the same
				aGroup = null;
			}
			
			// retain new state
			iGroup = aGroup;
			iAltDown = aAltDown;
			iShiftDown = aShiftDown;
			
			// update the hovered variable, because we may have entered the hover state (when hovering over a widget, the state changed event is posted AFTER the key press event...)
			// this is necessary to adapt the state while hovering: doing nothing when not hovering, but changing edge reconnect mode when hovering
			// when the widget is first hovered the state is covered by the notifyStateChanged() method, but after that we need to refresh the state here
			iHovered = getState().isHovered(); 
					
			// The group property is written on every update, even when not hovered, so it is
			// already current when the reconnect mode is set below.
			getModel().putClientProperty("edgeReconnectGroup", aGroup);
			
			if(iHovered) {
				// update visuals and edge reconnect mode based on key state
				if(iAltDown) {
					if(iShiftDown) {
						// ALT + SHIFT: fan-in and fan-out only edges from selected source nodes
						fanSome(100, true, aGroup);
						getModel().putClientProperty("edgeReconnectMode", "selectedSourceNodes");
					}
					else {
						// ALT: fan-in and fan-out, but only from selected group or, when no group selected, keep widget display stable
						if(aGroup == null)
							fanNone(100);
						else
							fanSome(100, false, aGroup);
						getModel().putClientProperty("edgeReconnectMode", "all");						
					}
				}
				else {
					// nothing down: fan-in and fan-out all edges
					fanAll(100);
					getModel().putClientProperty("edgeReconnectMode", "single");
				}		
			}
		}
		
		private String getNextGroup(int aNext, boolean aSelectedNodesOnly) {			
			List<String> groups = getGroups(aSelectedNodesOnly);
			// An unset group, or one no longer in the list, gives -1 and selects the first group.
			int groupIndex = groups.indexOf((String)getModel().getClientProperty("edgeReconnectGroup"));
		
			if(groupIndex < 0) {
				// no group selected on this pin yet, select the first one
				if(groups.isEmpty())
					return null;
				else
					return groups.get(0);
			}
			else {
				// move over the group array taking wrap arounds into consideration.
				int nextGroup = groupIndex + aNext;
				// Wraps around both ends. With 3 groups, index 2 + 1 goes to 0 and index 0 - 1
				// goes to 2.
				if(nextGroup >= groups.size())
					nextGroup = 0;
				if(nextGroup < 0)
					nextGroup = groups.size() - 1;
				
				return groups.get(nextGroup);
			}
		}
		
		private List<String> getGroups(boolean aSelectedNodesOnly) {
			// ensure INSERTION ordering, or the groups would be non deterministic!!!
			Set<String> groups = new LinkedHashSet<String>();
			
			WFE_IGraphPinScene scene = (WFE_IGraphPinScene)getScene();
			
			WFE_IPin thisPin = (WFE_IPin)getModel();
			
			Collection<WFE_IEdge> edges = scene.findPinEdges(thisPin, /*aIncoming*/false, /*aOutgoing*/true);
			Set<?> selected = scene.getSelectedObjects();
			
			ArrayList<WFE_IEdge> sortedEdges = new ArrayList<WFE_IEdge>(edges.size());
			for(WFE_IEdge edge : edges) {
				if(aSelectedNodesOnly) {
					// filter on the node of the edge's source pin
					WFE_IPin outputChannel = scene.getEdgeSource(edge);
					if(!selected.contains(scene.getPinNode(outputChannel)))
						// skip a not selected source node
						continue;
				}
				
				sortedEdges.add(edge);
			}
			// sort the edges
			Collections.sort(sortedEdges, new WFE_TEdgeComparator(scene, thisPin));
			
			for(WFE_IEdge edge : sortedEdges) {				
				WFE_IPin channel = scene.getEdgeSource(edge);
				// Only output-channel sources give a group. Other source pins add nothing.
				if(channel instanceof WFE_TOutputChannel) {
					WFE_TOutputChannel outputChannel = (WFE_TOutputChannel)channel;
					groups.add(outputChannel.getID());
				}
			}
			// order groups the same way as the sorted edges
			return new ArrayList<String>(groups);
		}
	}
}
