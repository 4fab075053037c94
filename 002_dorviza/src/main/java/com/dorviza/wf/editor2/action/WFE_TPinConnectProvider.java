/*
 * Handles the connect gesture in three steps. isSourceWidget picks and remembers the source pin
 * when the drag starts. isTargetWidget checks each widget under the mouse and remembers an
 * accepted target. createConnection then builds the edge from the two remembered pins and reports
 * a ConnectEdit, which lets the scene's undo listeners undo and redo it. Edges come from the
 * optional edge factory or, without one, from the source pin's edge type.
 */
package com.dorviza.wf.editor2.action;

import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.loc.WFE_TLoc;
import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_IEdgeFactory;
import com.dorviza.wf.editor2.model.WFE_INode;
import com.dorviza.wf.editor2.model.WFE_IPin;
import com.dorviza.wf.editor2.widget.WFE_TLandingZoneWidget;

import java.awt.Point;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.netbeans.api.visual.action.ConnectProvider;
import org.netbeans.api.visual.action.ConnectorState;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

/**
 * Draws new edges from pins that are potential edge sources to pins that are potential edge
 * targets. A target can also be a node's landing zone, which stands for the node's first target
 * pin. The source and target found last are kept, so that the reconnect providers can ask for them.
 */
public class WFE_TPinConnectProvider implements ConnectProvider
{
    private WFE_IGraphPinScene iScene;
    private WFE_IEdgeFactory iEdgeFactory;
    /**
     * Reset at the start of each isSourceWidget, so it only holds the result of the latest source
     * check.
     */
    private WFE_IPin iSource = null;
    /**
     * Reset at the start of each isTargetWidget, so after a rejection createConnection finds null
     * and adds nothing.
     */
    private WFE_IPin iTarget = null;

    public WFE_TPinConnectProvider( WFE_IGraphPinScene aScene )
    {
        this( aScene, null );
    }

    /**
     * The edge factory may be null; createConnection then instantiates the edge class directly.
     */
    public WFE_TPinConnectProvider( WFE_IGraphPinScene aScene, WFE_IEdgeFactory aEdgeFactory )
    {
        iScene = aScene;
        iEdgeFactory = aEdgeFactory;
    }

    public WFE_IPin getSource()
    {
        return iSource;
    }

    public void setSource( WFE_IPin aSource )
    {
        iSource = aSource;
    }

    public WFE_IPin getTarget()
    {
        return iTarget;
    }

    public boolean isSourceWidget( Widget aSourceWidget )
    {
        Object object = iScene.findObject( aSourceWidget );
        iSource = null;
        // No source pin is taken while the scene's privileges forbid structure changes, so no edge
        // can be drawn.
        if ( !( object instanceof WFE_IPin ) || !iScene.getPrivileges().areWorkflowStructureChangesAllowed() )
            return false;
        WFE_IPin pin = (WFE_IPin)object;
        if ( !pin.isPotentialEdgeSource() || !pin.isVisible() )
            return false;
        iSource = pin;
        return true;
    }

    /**
     * Accepts a visible target pin of another node that has no edge from the source yet. On any
     * other widget the target becomes null.
     */
    public ConnectorState isTargetWidget( Widget aSourceWidget, Widget aTargetWidget )
    {
        iTarget = null;
        // REJECT_AND_STOP ends the search for a target, while the plain REJECT below lets the
        // connect action keep checking other widgets under the mouse.
        if ( iSource == null )
            return ConnectorState.REJECT_AND_STOP;

        WFE_IPin target = null;
        if ( aTargetWidget instanceof WFE_TLandingZoneWidget )
        {
            WFE_INode node = ( (WFE_TLandingZoneWidget)aTargetWidget ).getNode();
            // The landing zone stands for the first pin, in getNodePinsEx order, that is a
            // potential target. If that pin is hidden, the visibility check below rejects the
            // zone.
            for ( WFE_IPin pin : iScene.getNodePinsEx( node ) )
            {
                if ( pin.isPotentialEdgeTarget() )
                {
                    target = pin;
                    break;
                }
            }
        }
        else
        {
            Object object = iScene.findObject( aTargetWidget );
            if ( object instanceof WFE_IPin && ( (WFE_IPin)object ).isPotentialEdgeTarget() )
                target = (WFE_IPin)object;
        }

        if ( target == null || !target.isVisible() )
            return ConnectorState.REJECT;
        // An edge may not start and end on the same node.
        if ( iScene.getPinNode( target ) == iScene.getPinNode( iSource ) )
            return ConnectorState.REJECT;
        // An edge from this source to the same target already exists, so a duplicate is refused.
        for ( WFE_IEdge edge : iScene.findPinEdges( iSource, true, false ) )
        {
            if ( iScene.getEdgeTarget( edge ) == target )
                return ConnectorState.REJECT;
        }

        iTarget = target;
        return ConnectorState.ACCEPT;
    }

    public boolean hasCustomTargetWidgetResolver( Scene aScene )
    {
        return false;
    }

    public Widget resolveTargetWidget( Scene aScene, Point aSceneLocation )
    {
        return null;
    }

    /**
     * Adds the edge between the source and target found last and reports it as an undoable edit.
     */
    public void createConnection( Widget aSourceWidget, Widget aTargetWidget )
    {
        if ( iSource == null || iTarget == null )
            return;

        WFE_IEdge edge;
        try
        {
            // The edge class comes from the source pin. If creating it fails, the error is printed
            // and nothing is added or reported.
            if ( iEdgeFactory != null )
                edge = iEdgeFactory.createEdge( iSource.getCorrespondingEdgeType() );
            else
                edge = iSource.getCorrespondingEdgeType().newInstance();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            return;
        }

        // The edge is added first and then attached to both pins; validate updates the widgets.
        iScene.addEdge( edge );
        iScene.setEdgeSource( edge, iSource );
        iScene.setEdgeTarget( edge, iTarget );
        iScene.validate();

        // Reported only after the scene has changed, so the undo history holds only connections
        // that were made.
        iScene.fireUndoableEditEvent( new UndoableEditEvent( iScene, new ConnectEdit( edge, iSource, iTarget ) ) );
    }

    /**
     * Keeps the edge and both pins, so redo can attach the same edge object again.
     */
    private class ConnectEdit extends AbstractUndoableEdit
    {
        private WFE_IEdge mEdge;
        private WFE_IPin mSource;
        private WFE_IPin mTarget;

        public ConnectEdit( WFE_IEdge aEdge, WFE_IPin aSource, WFE_IPin aTarget )
        {
            mEdge = aEdge;
            mSource = aSource;
            mTarget = aTarget;
        }

        public String getPresentationName()
        {
            return WFE_TLoc.translate( "wfedit.action.createTransition" );
        }

        public void undo() throws CannotUndoException
        {
            // AbstractUndoableEdit throws first if undo is not allowed in its current state,
            // leaving the scene untouched.
            super.undo();
            iScene.removeEdge( mEdge );
            iScene.validate();
        }

        public void redo() throws CannotRedoException
        {
            super.redo();
            iScene.addEdge( mEdge );
            iScene.setEdgeSource( mEdge, mSource );
            iScene.setEdgeTarget( mEdge, mTarget );
            iScene.validate();
        }
    }
}
