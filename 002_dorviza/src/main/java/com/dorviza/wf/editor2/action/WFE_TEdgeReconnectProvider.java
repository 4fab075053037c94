package com.dorviza.wf.editor2.action;

import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.loc.WFE_TLoc;
import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_INode;
import com.dorviza.wf.editor2.model.WFE_IPin;
import com.dorviza.wf.editor2.widget.WFE_IEdgeWidget;
import com.dorviza.wf.editor2.widget.WFE_TLandingZoneWidget;

import java.awt.Point;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.netbeans.api.visual.action.ConnectorState;
import org.netbeans.api.visual.action.ReconnectProvider;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

/**
 * Reconnects only the target end of an edge. One drag fills the fields in order:
 * reconnectingStarted sets the old target, isTargetReconnectable sets the edge and source,
 * isReplacementWidget sets the new target, and reconnect applies the change.
 */
public class WFE_TEdgeReconnectProvider implements ReconnectProvider 
{
    private WFE_IGraphPinScene iScene;
    private WFE_TPinConnectProvider iConnectProvider;
    private WFE_IEdge iEdge	        = null;
    private WFE_IPin        iSource     = null;
    private WFE_IPin        iNewTarget  = null;
    private WFE_IPin        iOldTarget  = null;
    
    public WFE_TEdgeReconnectProvider( WFE_IGraphPinScene scene, WFE_TPinConnectProvider aConnectProvider   )
    {
        super();
        iScene = scene;
        iConnectProvider = aConnectProvider; 
    }

    public boolean hasCustomReplacementWidgetResolver(Scene scene) 
    {
        return false;
    }

    /** called to check, whether the widget can be used during reconnection as a new target */
    public ConnectorState isReplacementWidget( ConnectionWidget connectionWidget, Widget replacementWidget, boolean reversed ) 
    {
        Object targetObject = null;
        if ( replacementWidget instanceof WFE_TLandingZoneWidget )
        {//use the attachment target's pin objects to check connectivity
            // A landing zone stands for the old target only when its node owns that pin. Any other
            // landing zone leaves targetObject null and is judged by the connect provider.
            WFE_INode target = ((WFE_TLandingZoneWidget)replacementWidget).getNode();
            if ( iScene.getNodePinsEx( target ).contains( iOldTarget ) ) targetObject = iOldTarget;
        }
        else
        {
            targetObject = iScene.findObject( replacementWidget );
        }
        
        //we may want to drop the edge on the same target, however the same target does not come as aReplacementWidget, find it from objects:
        if ( targetObject != null && targetObject == iOldTarget )
        {
            // Dropping back on the old target is accepted, and reconnect then does nothing because
            // the old and new targets are equal.
            iNewTarget = iOldTarget;
            return ConnectorState.ACCEPT;            
        }

        Widget srcWidget = iScene.findWidget( iSource );
        // Validity is delegated to the pin connect provider, with this edge's source as the
        // connection source. The new target is whatever that provider resolved, which may be null.
        iConnectProvider.setSource( iSource );
        ConnectorState state = iConnectProvider.isTargetWidget( srcWidget, replacementWidget );
        iNewTarget = iConnectProvider.getTarget();                        
        return state;    
    }    

    public boolean isSourceReconnectable( ConnectionWidget connectionWidget ) 
    {
        return false;        
    }

    /** called to check, whether a current connection provided by the parameter can be reconnected and also to check validity of a source anchor of the reconnecting edge */
    public boolean isTargetReconnectable( ConnectionWidget connectionWidget ) 
    {
        WFE_IEdgeWidget widget = (WFE_IEdgeWidget)connectionWidget;
        iEdge = widget.getModel();
        iSource = iScene.getEdgeSource( iEdge );       
        return true;
    }

    /** called to perform a reconnection */
    public void reconnect( ConnectionWidget connectionWidget, Widget replacementWidget, boolean reversed ) 
    {
        // An unchanged target records no edit. A null new target removes the edge. The edit keeps
        // the source and old target so that undo can rebuild a removed edge.
        if ( iOldTarget != iNewTarget )
        {
            ReconnectEdit edit = new ReconnectEdit( iEdge, iSource, iOldTarget, iNewTarget );
            if ( iNewTarget == null ) iScene.removeEdge( iEdge );
            else iScene.setEdgeTarget( iEdge, iNewTarget );
            UndoableEditEvent evt = new UndoableEditEvent( iScene, edit );            
            // The edit is fired only after the scene has been changed.
            iScene.fireUndoableEditEvent( evt );
        }
    }

    /** This method is called to signal reconnection finished */
    public void reconnectingFinished(ConnectionWidget connectionWidget, boolean reversed) 
    {
    }

    /** This method is called to signal reconnection started */
    public void reconnectingStarted(ConnectionWidget connectionWidget, boolean reversed) 
    {
        WFE_IEdge edge = ((WFE_IEdgeWidget)connectionWidget).getModel();
        // Captured at drag start; isReplacementWidget and reconnect compare against it.
        iOldTarget = iScene.getEdgeTarget( edge );
    }

    /** this method is called when the nearest anchor is not a replacement widget anchor and allows you to choose an specific widget */
    public Widget resolveReplacementWidget(Scene scene, Point location) 
    {
        return null;
    }
    
    /** WFE_IPin can drop on itself (e.g. move box by one position), then newTarget is not widget, but object, while reconnect provider works with widgets */
    public WFE_IPin getNewTarget()
    {
        return iNewTarget;
    }
    
    public WFE_IEdge getEdge() { return iEdge; }    
    
    private class ReconnectEdit extends AbstractUndoableEdit
    {
        private WFE_IEdge  mEdge;
        private WFE_IPin   mSource;
        private WFE_IPin   mOldTarget;
        private WFE_IPin   mNewTarget;
        
        public ReconnectEdit( WFE_IEdge edge, WFE_IPin src, WFE_IPin oldT, WFE_IPin newT )
        {
            super();
            mEdge = edge;
            mSource = src;
            mOldTarget = oldT;
            mNewTarget = newT;
        }
        
        public String getPresentationName()
        {
            if ( mNewTarget == null ) return WFE_TLoc.translate( "wfedit.action.deleteTransition" );
            return WFE_TLoc.translate( "wfedit.action.reconnectTransition" );
        }
        
        public void undo() throws CannotUndoException
        {
            // super.undo throws when the edit cannot be undone, so the scene is left untouched in
            // that case.
            super.undo();            
            if ( mNewTarget == null )
            {
                // A removed edge is added back first, so that its source and target can be set
                // again.
                iScene.addEdge( mEdge );
                iScene.setEdgeSource( mEdge, mSource );
                iScene.setEdgeTarget( mEdge, mOldTarget );
            }
            else
            {
                iScene.setEdgeTarget( mEdge, mOldTarget );
            }
            iScene.validate();            
        }
        
        public void redo() throws CannotRedoException
        {
            super.redo();
            if ( mNewTarget == null ) iScene.removeEdge( mEdge );
            else iScene.setEdgeTarget( mEdge, mNewTarget );
            iScene.validate();            
        }
    }
  
    
}
