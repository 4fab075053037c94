/*
 * Serves selection for the scene. isSelectionAllowed and select both go through findSelectable,
 * which maps a widget to its model object. For the scene widget itself it falls back to an edge
 * hit at the point, and the result is kept only if it is a selectable element.
 */
package com.dorviza.wf.editor2.action;

import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_IElement;

import java.awt.Point;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.netbeans.api.visual.action.SelectProvider;
import org.netbeans.api.visual.widget.Widget;

/**
 * Selects the selectable element of the clicked widget. A click on the scene itself selects the
 * edge under the mouse, if any, and otherwise clears the selection. Clicking an element that is
 * already selected keeps the selection, so that several selected nodes can be moved together.
 */
public class WFE_TSelectProvider implements SelectProvider
{
    private WFE_IGraphPinScene iScene;

    public WFE_TSelectProvider( WFE_IGraphPinScene aScene )
    {
        iScene = aScene;
    }

    public boolean isAimingAllowed( Widget aWidget, Point aLocalLocation, boolean aInvertSelection )
    {
        // Aiming is never offered, so a press goes straight to selection.
        return false;
    }

    public boolean isSelectionAllowed( Widget aWidget, Point aLocalLocation, boolean aInvertSelection )
    {
        Object object = findSelectable( aWidget, aLocalLocation );
        // The scene widget is always allowed, so a click on empty space can clear the selection.
        return object != null || aWidget == iScene;
    }

    public void select( Widget aWidget, Point aLocalLocation, boolean aInvertSelection )
    {
        Object object = findSelectable( aWidget, aLocalLocation );
        // Focus is set even to null, so a click on empty space also clears the focus.
        iScene.setFocusedObject( object );
        if ( object != null )
        {
            // Without invert, clicking a member of the current selection keeps the whole
            // selection.
            if ( !aInvertSelection && iScene.getSelectedObjects().contains( object ) )
                return;
            iScene.userSelectionSuggested( Collections.singleton( object ), aInvertSelection );
        }
        else
        {
            iScene.userSelectionSuggested( Collections.emptySet(), aInvertSelection );
        }
    }

    private Object findSelectable( Widget aWidget, Point aLocalLocation )
    {
        Object object = iScene.findObject( aWidget );
        // Only the scene widget itself falls back to the hit test for edges; other widgets without
        // a model object give null.
        if ( object == null && aWidget == iScene )
            object = findEdgeAt( aWidget.convertLocalToScene( aLocalLocation ) );
        if ( object instanceof WFE_IElement && ( (WFE_IElement)object ).isSelectable() )
            return object;
        return null;
    }

    private Object findEdgeAt( Point aSceneLocation )
    {
        // Iterates over a HashSet copy, so when edges overlap at the point, which one is returned
        // is not fixed.
        Set<WFE_IEdge> edges = new HashSet<WFE_IEdge>( iScene.getEdges() );
        for ( WFE_IEdge edge : edges )
        {
            Widget widget = iScene.findWidget( edge );
            // Only visible edge widgets that still have a parent are tested, each in its own local
            // coordinates.
            if ( widget != null && widget.isVisible() && widget.getParentWidget() != null
                    && widget.isHitAt( widget.convertSceneToLocal( aSceneLocation ) ) )
                return edge;
        }
        return null;
    }
}
