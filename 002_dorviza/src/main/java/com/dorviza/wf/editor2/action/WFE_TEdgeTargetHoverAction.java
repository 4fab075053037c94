package com.dorviza.wf.editor2.action;

import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_IPin;
import com.dorviza.wf.editor2.widget.WFE_IEdgeWidget;
import com.dorviza.wf.editor2.widget.WFE_IPinWidget;

import java.awt.Point;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.model.ObjectSceneEvent;
import org.netbeans.api.visual.model.ObjectSceneEventType;
import org.netbeans.api.visual.model.ObjectSceneListener;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.Widget;

/**
 * This widget action manages hovering over target anchor of edges.
 * The target label of the edge will be displayed temporarily for better readability
 */
public class WFE_TEdgeTargetHoverAction extends WidgetAction.Adapter implements ObjectSceneListener
{
    
/**
 * Id of the last mouse event handled. A repeated id means another copy of this action is seeing
 * the same event.
 */
private long iEventID = Integer.MIN_VALUE;
    
private WFE_IGraphPinScene iScene;
private Collection<WFE_IEdge>   iGroupedEdges;
private Collection<WFE_IEdge>   iPreviousEdges;
private Collection<WFE_IPin>    iPreviousPins;

public WFE_TEdgeTargetHoverAction( WFE_IGraphPinScene aScene )
{
    iScene = aScene;
    // Listens only for removals, so that flags on edges that leave the scene are cleared.
    iScene.addObjectSceneListener( this, new ObjectSceneEventType[] { ObjectSceneEventType.OBJECT_REMOVED } );
}

public State mouseMoved( Widget widget, WidgetAction.WidgetMouseEvent event )
{
    long newEventID = event.getEventID();
    if (newEventID == iEventID) return State.REJECTED;	// prevent this event for duplicate widgets (two installed widget actions with the same event listener)
    iEventID = newEventID;
    
    Object obj = iScene.findObject( widget );
    if ( iScene.isEdge( obj ) )
    {
        WFE_IEdgeWidget edgeWidget = (WFE_IEdgeWidget)widget;
        int index = edgeWidget.getControlPointHitAt( event.getPoint() );
        List<Point> control = edgeWidget.getControlPoints();
        
        // Reacts only when the hit is on the last control point, which is the target end of the
        // edge.
        if ( control != null && index == control.size() - 1 )
        {//we are close to the last control point representing the target anchor of the edge:
            WFE_IEdge edge = edgeWidget.getModel();
            // The hovered edge is already flagged, so it is not cleared and flagged again on every
            // move.
            if ( iPreviousEdges != null && iPreviousEdges.contains( edge ) ) return State.REJECTED;
            
            clearPrevious();
            
            //flag the edge and the source pin as hovering, so that the pin's label will be displayed temporarily:
            if ( iGroupedEdges != null && iGroupedEdges.size() > 1 && iGroupedEdges.contains( edge ) )
            {//more than 1 edge, handle all:
                Collection<WFE_IPin> hoverPins = new HashSet<WFE_IPin>( iGroupedEdges.size() );
                for ( WFE_IEdge tmpEdge : iGroupedEdges )
                {
                    WFE_IEdgeWidget tmpEdgeWidget = (WFE_IEdgeWidget)iScene.findWidget( tmpEdge );
                    if ( tmpEdgeWidget == null ) continue; //edge no longer in the scene
                    // The label shown is that of each edge's source pin, stored here as targetPin.
                    WFE_IPin targetPin = iScene.getEdgeSource( tmpEdge );
                    tmpEdgeWidget.notifyTargetHoverChanged( true );
                    WFE_IPinWidget pinWidget = (WFE_IPinWidget)iScene.findWidget( targetPin );
                    pinWidget.setLabelVisible( true );
                    hoverPins.add( targetPin );
                }
                // Holds the same collection instance as iGroupedEdges. clearPrevious only drops
                // this reference and never empties the group.
                iPreviousEdges = iGroupedEdges;
                iPreviousPins = hoverPins;
            }
            else
            {//single edge handled
                WFE_IPin targetPin = iScene.getEdgeSource( edge );
                edgeWidget.notifyTargetHoverChanged( true );
                ((WFE_IPinWidget)iScene.findWidget( targetPin )).setLabelVisible( true );
                // Immutable singletons are enough, because clearPrevious only iterates them.
                iPreviousEdges = Collections.singleton( edge );
                iPreviousPins = Collections.singleton( targetPin );
            }
        }
        else
        {//above a control point, or before the target anchor: not interested
            clearPrevious();
        }                        
    }
    else
    {//widget other than edge:
        clearPrevious();
    }
    
    return State.REJECTED;  //always rejected, to allow edge related widget actions to be performed    
}

/**
 * A non-null group is flagged at once, without any mouse event. Later hovers over one of its edges
 * reuse the group.
 */
public void setGroupedEdges( Collection<WFE_IEdge> aGroupedEdges )
{
    if ( aGroupedEdges == null )
    {
        clearPrevious(); //even existing reference needs to be erased to make the object gc-able
        iGroupedEdges = aGroupedEdges;
    }
    else
    {
        iGroupedEdges = aGroupedEdges;
        clearPrevious();
        
        //flag the edge and the source pin as hovering, so that the pin's label will be displayed temporarily:        
        Collection<WFE_IPin> hoverPins = new HashSet<WFE_IPin>( iGroupedEdges.size() );
        for ( WFE_IEdge tmpEdge : iGroupedEdges )
        {
            WFE_IPin targetPin = iScene.getEdgeSource( tmpEdge );
            WFE_IEdgeWidget tmpEdgeWidget = (WFE_IEdgeWidget)iScene.findWidget( tmpEdge );
            tmpEdgeWidget.notifyTargetHoverChanged( true );
            WFE_IPinWidget pinWidget = (WFE_IPinWidget)iScene.findWidget( targetPin );
            pinWidget.setLabelVisible( true );
            hoverPins.add( targetPin );
        }
        iPreviousEdges = iGroupedEdges;
        iPreviousPins = hoverPins;        
    }
}

public void objectAdded( ObjectSceneEvent event, Object addedObject )
{
}

/**
 * Removing any flagged edge clears every flag, not only the one on that edge.
 */
public void objectRemoved( ObjectSceneEvent event, Object removedObject ) 
{
    //remove from known if it is there:    
    if ( iPreviousEdges != null && iPreviousEdges.contains( removedObject ) ) clearPrevious();
}


public void selectionChanged( ObjectSceneEvent event, Set<Object> previousSelection, Set<Object> newSelection ) {}
public void objectStateChanged( ObjectSceneEvent event, Object changedObject, ObjectState previousState, ObjectState newState ) {}
public void highlightingChanged( ObjectSceneEvent event, Set<Object> previousHighlighting, Set<Object> newHighlighting ) {}
public void hoverChanged( ObjectSceneEvent event, Object previousHoveredObject, Object newHoveredObject ) {}
public void focusChanged( ObjectSceneEvent event, Object previousFocusedObject, Object newFocusedObject ) {}

/**
 * Unflags all previously flagged edges and hides their pin labels. Widgets may already be gone
 * from the scene, hence the null checks. The fields are nulled, so calling this again does
 * nothing.
 */
private void clearPrevious()
{
    if ( iPreviousEdges != null )
    {//mark every previously flagged edge as unhovered:
        for ( WFE_IEdge edge : iPreviousEdges )
        {
            Widget widget = iScene.findWidget( edge );
            if ( widget != null ) ((WFE_IEdgeWidget)widget).notifyTargetHoverChanged( false );
        }        
        iPreviousEdges = null;
    }
    if ( iPreviousPins != null )
    {//hide every previously displayed pin label
        for ( WFE_IPin pin : iPreviousPins )
        {
            WFE_IPinWidget widget = (WFE_IPinWidget)iScene.findWidget( pin );
            if ( widget != null ) widget.setLabelVisible( false );
        }        
        iPreviousPins = null;
    }
}


}
