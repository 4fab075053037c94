/*
 * Drags every selected node by the same offset and, while the view's "shiftPressed" client
 * property is "1", shows faint alignment guides on a separate layer. movementStarted records the
 * dragged node and its start location, shows guides if shift is already down, and then listens for
 * that property so later changes re-run updateGuides. Guides are built once per drag by
 * createGuides, which fills three sets and a guide-to-edge map that the move strategy reads
 * through the public getters. After that they are only shown or hidden. movementFinished stops
 * listening and drops the guides. If the dragged node ended at a new location, it fires one
 * undoable edit that shifts the nodes selected at that moment by the net offset.
 */
package com.dorviza.wf.editor2.action;

import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.loc.WFE_TLoc;
import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_INode;
import com.dorviza.wf.editor2.model.WFE_IPin;
import com.dorviza.wf.editor2.widget.WFE_INodeWidget;

import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.netbeans.api.visual.action.MoveProvider;
import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Widget;
import org.netbeans.modules.visual.util.GeomUtil;

/**
 * Move provider for dragging the selected nodes. While shift is pressed,
 * alignment guides to the other nodes and to the connected pins are shown.
 * Every finished move is reported as an undoable edit.
 */
public class WFE_TNodeMoveProvider
        implements
        MoveProvider
{
    /**
     * Each guide becomes a child of the guides layer, and the scene is validated and repainted at
     * once so the lines appear during the drag.
     */
    private void addGuidesToScene(
            java.util.Collection<ConnectionWidget> aGuides)
    {
        for (Widget guide : aGuides)
        {
            iGuidesLayer.addChild(guide);
        }
        iScene.validate();
        iScene.repaint();
    }

    /**
     * Builds one vertical guide through the center of each visible, unselected node, and one
     * horizontal guide per edge joining the moving node's pins to a pin on an unselected node.
     * Only the three sets are cleared here; the guide-to-edge map is cleared in movementStarted.
     */
    private java.util.Collection<ConnectionWidget> createGuides()
    {
        java.util.List<ConnectionWidget> all = new ArrayList<ConnectionWidget>();
        iVerticalGuides.clear();
        iHorizontalIncomingGuides.clear();
        iHorizontalOutgoingGuides.clear();

        // Vertical
        java.awt.Rectangle graphBounds = iScene.getMaximumBounds();
        // Selected nodes move together with the drag, so they are skipped as guide references both
        // here and for the edges below.
        java.util.Set<?> selectedNodes = iScene.getSelectedObjects();
        // The double cast through a raw Collection is unchecked; an element that is not a
        // WFE_INode fails with ClassCastException during iteration.
        for (WFE_INode node : (java.util.Collection<WFE_INode>) (java.util.Collection) iScene.getNodes())
        {
            if (selectedNodes.contains(node))
            {
                // do nothing
            }
            else
            {
                Widget widget = iScene.findWidget(node);
                if (widget == null)
                {
                    continue;
                }
                // Only widgets that are attached to a parent and visible give a guide; their
                // center is taken from their bounds converted to scene coordinates.
                if (widget.getParentWidget() != null && widget.isVisible())
                {
                    java.awt.Point center = GeomUtil.center(widget
                            .convertLocalToScene(widget.getBounds()));
                    ConnectionWidget guide = new ConnectionWidget(iScene);
                    guide.setLineColor(new java.awt.Color(0, 0, 0, 0.1f)); // 10% opacity
                    // Anchoring at the top and bottom of the scene's maximum bounds makes the line
                    // span the full graph height at the node's center x.
                    guide.setSourceAnchor(AnchorFactory
                            .createFixedAnchor(new java.awt.Point(center.x,
                                    graphBounds.y)));
                    guide.setTargetAnchor(AnchorFactory
                            .createFixedAnchor(new java.awt.Point(center.x,
                                    graphBounds.y + graphBounds.height)));
                    iVerticalGuides.add(guide);
                }
            }
        }

        // Horizontal
        java.awt.Point upstreamCenter = null;
        java.awt.Point downstreamCenter = null;
        // Only the pins of the node under the mouse are used, not those of the other selected
        // nodes.
        java.util.Collection<WFE_IPin> droppedNodePins = (java.util.Collection<WFE_IPin>) (java.util.Collection) iScene
                .getNodePins(iMovingNode);
        for (WFE_IPin targetPin : droppedNodePins)
        {
            if (targetPin.isPotentialEdgeTarget())
            {
                // The edges found for each pin that can be an edge target are followed back to
                // their source pins, which lie upstream of the moving node.
                java.util.Collection<WFE_IEdge> sourceEdges = (java.util.Collection<WFE_IEdge>) (java.util.Collection) iScene
                        .findPinEdges(targetPin, false, true);
                for (WFE_IEdge sourceEdge : sourceEdges)
                {
                    WFE_IPin sourcePin = iScene.getEdgeSource(sourceEdge);
                    if (selectedNodes.contains(iScene.getPinNode(sourcePin)))
                    {
                        // do nothing
                        continue;
                    }
                    else
                    {
                        Widget widget = iScene.findWidget(sourcePin);
                        if (widget == null)
                        {
                            continue;
                        }
                        if (widget.getParentWidget() != null
                                && widget.isVisible())
                        {
                            java.awt.Point center = GeomUtil
                                    .center(widget
                                            .convertLocalToScene(widget
                                                    .getBounds()));
                            ConnectionWidget guide = new ConnectionWidget(
                                    iScene);
                            guide.setLineColor(new java.awt.Color(0, 0, 0,
                                    0.1f)); // 10% opacity
                            // A horizontal guide runs across the full graph width at the far pin's
                            // center y.
                            guide.setSourceAnchor(AnchorFactory
                                    .createFixedAnchor(new java.awt.Point(
                                            graphBounds.x, center.y)));
                            guide.setTargetAnchor(AnchorFactory
                                    .createFixedAnchor(new java.awt.Point(
                                            graphBounds.x + graphBounds.width,
                                            center.y)));
                            // The map lets the strategy find the moving node's own pin for this
                            // guide; only horizontal guides are put here, so getEdge returns null
                            // for vertical ones.
                            iEdges.put(guide, sourceEdge);
                            iHorizontalIncomingGuides.add(guide);
                            // upstreamCenter keeps the source pin center with the largest x, the
                            // closest upstream point on the left. For example, sources at x 100
                            // and 180 give 180.
                            if (upstreamCenter == null)
                            {
                                upstreamCenter = center;
                            }
                            else if (center.x > upstreamCenter.x)
                            {
                                upstreamCenter = center;
                            }
                        }
                    }
                }
            }
        }
        for (WFE_IPin sourcePin : droppedNodePins)
        {
            if (sourcePin.isPotentialEdgeSource())
            {
                // The second pass mirrors the first for edges leaving the moving node's
                // source-capable pins; their target pins lie downstream.
                java.util.Collection<WFE_IEdge> targetEdges = (java.util.Collection<WFE_IEdge>) (java.util.Collection) iScene
                        .findPinEdges(sourcePin, true, false);
                for (WFE_IEdge targetEdge : targetEdges)
                {
                    WFE_IPin targetPin = iScene.getEdgeTarget(targetEdge);
                    if (selectedNodes.contains(iScene.getPinNode(targetPin)))
                    {
                        // do nothing
                        continue;
                    }
                    else
                    {
                        Widget widget = iScene.findWidget(targetPin);
                        if (widget == null)
                        {
                            continue;
                        }
                        if (widget.getParentWidget() != null
                                && widget.isVisible())
                        {
                            java.awt.Point center = GeomUtil
                                    .center(widget
                                            .convertLocalToScene(widget
                                                    .getBounds()));
                            ConnectionWidget guide = new ConnectionWidget(
                                    iScene);
                            guide.setLineColor(new java.awt.Color(0, 0, 0,
                                    0.1f)); // 10% opacity
                            guide.setSourceAnchor(AnchorFactory
                                    .createFixedAnchor(new java.awt.Point(
                                            graphBounds.x, center.y)));
                            guide.setTargetAnchor(AnchorFactory
                                    .createFixedAnchor(new java.awt.Point(
                                            graphBounds.x + graphBounds.width,
                                            center.y)));
                            iEdges.put(guide, targetEdge);
                            iHorizontalOutgoingGuides.add(guide);
                            // downstreamCenter keeps the target pin center with the smallest x.
                            // For example, targets at x 400 and 320 give 320.
                            if (downstreamCenter == null)
                            {
                                downstreamCenter = center;
                            }
                            else if (center.x < downstreamCenter.x)
                            {
                                downstreamCenter = center;
                            }
                        }
                    }
                }
            }
        }
        // The between-guide
        if (upstreamCenter != null && downstreamCenter != null)
        {
            // This vertical guide is drawn only when both an upstream and a downstream pin exist.
            // Its x is their integer midpoint, so 180 and 320 give 250, which centers the node
            // between its neighbours.
            ConnectionWidget guide = new ConnectionWidget(iScene);
            guide.setLineColor(new java.awt.Color(0, 0, 0, 0.1f)); // 10% opacity
            guide.setSourceAnchor(AnchorFactory.createFixedAnchor(new java.awt.Point(
                    (upstreamCenter.x + downstreamCenter.x) / 2, graphBounds.y)));
            guide.setTargetAnchor(AnchorFactory.createFixedAnchor(new java.awt.Point(
                    (upstreamCenter.x + downstreamCenter.x) / 2,
                    graphBounds.y + graphBounds.height)));
            iVerticalGuides.add(guide);
        }

        // The returned list is what updateGuides stores and later shows, hides or removes. The
        // three sets stay in the fields for the strategy's getters.
        all.addAll(iVerticalGuides);
        all.addAll(iHorizontalIncomingGuides);
        all.addAll(iHorizontalOutgoingGuides);
        return all;
    }

    /**
     * @return The vertical guides of the current drag
     */
    public Collection<ConnectionWidget> getVerticalGuides()
    {
        // The field set itself is returned, not a copy, so callers see it filled by createGuides
        // and emptied in movementFinished.
        return iVerticalGuides;
    }

    /**
     * @return The horizontal guides of the edges coming into the moved node
     */
    public Collection<ConnectionWidget> getHorizontalIncomingGuides()
    {
        return iHorizontalIncomingGuides;
    }

    /**
     * @return The horizontal guides of the edges going out of the moved node
     */
    public Collection<ConnectionWidget> getHorizontalOutgoingGuides()
    {
        return iHorizontalOutgoingGuides;
    }

    /**
     * Returns the edge which the given guide was created for.
     * 
     * @param aWidget
     *            The guide to be queried
     * @return The edge the given guide belongs to
     */
    public WFE_IEdge getEdge(
            ConnectionWidget aWidget)
    {
        // Hashtable rejects a null key with NullPointerException; an unknown guide yields null.
        return iEdges.get(aWidget);
    }

    /**
     * @return Returns the scene referenced by the MoveProvider.
     */
    public WFE_IGraphPinScene getScene()
    {
        return iScene;
    }

    /**
     * Returns whether the snap-to-grid is enabled
     * 
     * @return boolean value
     */
    public boolean isSnapToGridEnabled()
    {
        // Only the exact string "1" enables snapping; null or any other value, including a
        // Boolean, counts as disabled.
        Object snap = iScene.getView().getClientProperty(
                "snapToGridEnabled");
        return "1".equals(snap);
    }

    /**
     * Returns a boolean flag whether the shift key is down during the current
     * drag of nodes.
     * 
     * @return boolean value of the shiftPressed property
     */
    public boolean isShiftPressed()
    {
        // Reads the same client property that updateGuides and the property listener react to,
        // with the same "1" rule.
        Object shift = iScene.getView().getClientProperty(
                "shiftPressed");
        return "1".equals(shift);
    }

    private void removeGuidesFromScene(
            java.util.Collection<ConnectionWidget> aGuides)
    {
        for (Widget guide : aGuides)
        {
            // Guides are taken off the layer, not just hidden, so they do not outlive the drag.
            iGuidesLayer.removeChild(guide);
        }
        iScene.validate();
        iScene.repaint();
    }

    private void setGuidesVisible(
            java.util.Collection<ConnectionWidget> aGuides,
            boolean aVisible)
    {
        for (Widget guide : aGuides)
        {
            // Guides are hidden rather than removed, so a later shift press reuses them without
            // rebuilding. Their positions stay those computed when they were first built in this
            // drag.
            guide.setVisible(aVisible);
        }
        iScene.validate();
        iScene.repaint();
    }

    /**
     * Updates the visibility of the guides based on the shiftPressed property.
     * While the property is set the guides are created if needed and shown,
     * otherwise they are hidden.
     */
    private void updateGuides()
    {
        Object shift = iScene.getView().getClientProperty(
                "shiftPressed");
        if ("1".equals(shift))
        {
            // A null iGuides means no guides were built in this drag; movementFinished sets it
            // back to null.
            if (iGuides == null)
            {
                iGuides = createGuides();
                addGuidesToScene(iGuides);
            }
            else
            {
                setGuidesVisible(iGuides, true);
            }
        }
        else
        {
            if (iGuides != null)
            {
                setGuidesVisible(iGuides, false);
            }
        }
    }

    // Fields --------------------------------------------------------------------------------
    private Collection<ConnectionWidget> iGuides = null;
    /**
     * The scene supplies the nodes, pins, edges, selection and view whose client properties drive
     * snapping and guides.
     */
    private WFE_IGraphPinScene iScene;
    private LayerWidget iGuidesLayer;
    private boolean iShiftPressed = false;
    private HashSet<ConnectionWidget> iVerticalGuides = new HashSet<ConnectionWidget>();
    private HashSet<ConnectionWidget> iHorizontalIncomingGuides = new HashSet<ConnectionWidget>();
    private HashSet<ConnectionWidget> iHorizontalOutgoingGuides = new HashSet<ConnectionWidget>();
    /**
     * Maps each horizontal guide to the edge it was built for; it is cleared at the start of each
     * drag.
     */
    private Hashtable<ConnectionWidget, WFE_IEdge> iEdges = new Hashtable<ConnectionWidget, WFE_IEdge>();
    /**
     * One handler instance is kept so movementFinished removes exactly the listener that
     * movementStarted added.
     */
    private SceneViewShiftPressedHandler iSceneViewShiftPressedHandler;
    /**
     * The node being moved by the user.
     */
    private WFE_INode iMovingNode;
    /**
     * The dragged node's preferred location when the drag started; movementFinished compares it
     * with the end location to build the undo offset.
     */
    private java.awt.Point iFrom;

    // Constructors --------------------------------------------------------------------------
    /**
     * Creates new instance with the given scene and layer for the guides
     * 
     * @param aScene
     *            The current scene
     * @param aGuidesLayer
     *            The layer to display the guides on
     */
    public WFE_TNodeMoveProvider(
            WFE_IGraphPinScene aScene,
            LayerWidget aGuidesLayer)
    {
        iScene = aScene;
        iGuidesLayer = aGuidesLayer;
        iSceneViewShiftPressedHandler = new SceneViewShiftPressedHandler();
    }

    @Override
    public java.awt.Point getOriginalLocation(Widget aWidget)
    {
        // The model's preferred location is used rather than the widget's, and the widget must be
        // a WFE_INodeWidget or a ClassCastException is thrown.
        return ((WFE_INodeWidget) aWidget).getModel().getPreferredLocation();
    }

    @Override
    public void movementFinished(Widget aWidget)
    {
        // Listening stops first so no shift change can rebuild guides after they are removed
        // below.
        iScene.getView().removePropertyChangeListener("shiftPressed",
                iSceneViewShiftPressedHandler);
        if (iGuides != null)
        {
            removeGuidesFromScene(iGuides);
            iGuides = null;
            iVerticalGuides.clear();
            iHorizontalIncomingGuides.clear();
            iHorizontalOutgoingGuides.clear();
        }
        iMovingNode = null;

        // Register the move as an undoable edit
        Point aTo = getOriginalLocation(aWidget);
        // Only the dragged widget's displacement is measured. setNewLocation moved every selected
        // node by the same deltas, so it applies to all of them; from (100,50) to (130,40) gives
        // (30,-10).
        Point offset = new java.awt.Point(aTo.x - iFrom.x, aTo.y - iFrom.y);
        // A press without movement gives a zero offset and records no edit.
        if (offset.x != 0 || offset.y != 0)
        {
            // Copying the selection fixes the edit's node set, so later selection changes do not
            // change what undo and redo move.
            java.util.Set<Object> nodes = new HashSet<Object>(
                    iScene.getSelectedObjects());
            MoveNodesEdit undoableEdit = new MoveNodesEdit(nodes, offset);
            
            javax.swing.event.UndoableEditEvent event = new UndoableEditEvent(this.iScene, undoableEdit);

            // The scene passes the event on; the edit is already done, so only undo and redo move
            // the nodes again.
            iScene.fireUndoableEditEvent(event);
        }
    }

    @Override
    public void movementStarted(Widget aWidget)
    {
        iShiftPressed = false;
        // The moving node must be set before updateGuides, because createGuides reads its pins.
        iMovingNode = (WFE_INode) ((WFE_INodeWidget) aWidget).getModel();
        // Stale guide-to-edge entries from the previous drag are dropped before createGuides adds
        // new ones.
        iEdges.clear();
        iFrom = getOriginalLocation(aWidget);
        // Guides are handled once here for a shift already held. The listener added afterwards
        // covers only later changes.
        updateGuides();
        iScene.getView().addPropertyChangeListener("shiftPressed",
                iSceneViewShiftPressedHandler);

    }

    @Override
    public void setNewLocation(Widget aWidget,
            Point aLocation)
    {
        // The delta is taken against the dragged node's current model location, so each call
        // applies only the step since the previous call. From (100,50) to a suggested (105,52),
        // every selected node shifts by (5,2).
        java.awt.Point original = getOriginalLocation(aWidget);
        int deltaX = aLocation.x - original.x;
        int deltaY = aLocation.y - original.y;

        java.util.Set<?> selection = iScene.getSelectedObjects();
        for (Object selectedObject : selection)
        {
            // Selected objects that are not nodes, such as edges, are not moved.
            if (iScene.isNode(selectedObject))
            {
                WFE_INode selectedNode = (WFE_INode) selectedObject;
                java.awt.Point selectedNodeLocation = selectedNode
                        .getPreferredLocation();
                selectedNode.setPreferredLocation(new java.awt.Point(
                        selectedNodeLocation.x + deltaX, selectedNodeLocation.y
                                + deltaY));
            }
        }
    }

    /**
     * Any change of the property re-runs updateGuides, which re-reads the value rather than
     * trusting the event.
     */
    private class SceneViewShiftPressedHandler
            implements
            PropertyChangeListener
    {
        @Override
        public void propertyChange(
                PropertyChangeEvent aEvent)
        {
            updateGuides();
        }
    }
    
    /**
     * Stores a set of objects and one offset. Undo subtracts the offset from each node's current
     * location and redo adds it, so the result is relative to wherever the nodes are at that time.
     */
    private class MoveNodesEdit
    extends AbstractUndoableEdit
    {
        private Set<Object> mNodes;
        private Point mOffset;

        /**
         * Creates a new action to move {@code pNodes} by {@code pOffset}.
         * 
         * @param pNodes
         *            nodes to move
         * @param pOffset
         *            offset of the movement
         */
        public MoveNodesEdit(
                Set<Object> pNodes,
                Point pOffset)
        {
            this.mNodes = pNodes;
            this.mOffset = pOffset;
        }

        @Override
        public String getPresentationName()
        {
            // The presentation name comes from the localization key, so undo and redo menu texts
            // follow the active locale.
            return WFE_TLoc.translate("wfedit.action.move");
        }

        @Override
        public void undo()
                throws CannotUndoException
        {
            // The base class throws CannotUndoException when the edit cannot be undone, before any
            // node is moved, and tracks the undone state for redo.
            super.undo();
            for (Object node : mNodes)
            {
                // Objects that are no longer nodes of the scene are skipped.
                if (iScene.isNode(node))
                {
                    WFE_INode nodeToMove = (WFE_INode) node;
                    Point nodeLocation = nodeToMove.getPreferredLocation();
                    nodeToMove.setPreferredLocation(new Point(nodeLocation.x
                            - mOffset.x, nodeLocation.y - mOffset.y));
                }
            }
        }

        @Override
        public void redo()
                throws CannotRedoException
        {
            // The base class throws CannotRedoException unless the edit was undone first.
            super.redo();
            for (Object node : mNodes)
            {
                if (iScene.isNode(node))
                {
                    WFE_INode nodeToMove = (WFE_INode) node;
                    Point nodeLocation = nodeToMove.getPreferredLocation();
                    nodeToMove.setPreferredLocation(new Point(nodeLocation.x
                            + mOffset.x, nodeLocation.y + mOffset.y));
                }
            }
        }
    }
}
