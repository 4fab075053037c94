/*
 * Supplies the anchors and edge styles shown while the target end of an edge is dragged to a new
 * pin. While the end floats, the edge gets a temporary style and a fixed anchor at the mouse
 * point. Over a candidate widget, the edge is restyled from the target pin and anchored to that
 * pin's widget. The edge and the new target are read from the shared provider, so it must already
 * have recorded them.
 */
package com.dorviza.wf.editor2.action;

import com.dorviza.wf.editor2.anchor.WFE_TFanAnchor;
import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.model.WFE_IPin;
import com.dorviza.wf.editor2.widget.WFE_IEdgeWidget;
import com.dorviza.wf.editor2.widget.WFE_IPinWidget;

import java.awt.Point;

import org.netbeans.api.visual.action.ReconnectDecorator;
import org.netbeans.api.visual.anchor.Anchor;
import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.widget.Widget;

public class WFE_TEdgeReconnectDecorator  implements ReconnectDecorator
{
    private WFE_IGraphPinScene iScene;
    private WFE_TEdgeReconnectProvider iProvider;            
    
    public WFE_TEdgeReconnectDecorator( WFE_IGraphPinScene scene, WFE_TEdgeReconnectProvider provider  )
    {
        super();
        iScene = scene;
        iProvider = provider;
    }

    public Anchor createFloatAnchor(Point location) 
    {
        WFE_IEdgeWidget widget = (WFE_IEdgeWidget)iScene.findWidget( iProvider.getEdge() );
        WFE_IPin             iSource = iScene.getEdgeSource( iProvider.getEdge() );                        
        // No target exists yet, so only the source pin decides between the two temporary styles.
        if ( iSource.isEnabled() ) widget.setStyle( WFE_IEdgeWidget.Style.TEMPORARY );
        else widget.setStyle( WFE_IEdgeWidget.Style.TEMPORARY_DISABLED ); 
        
        return AnchorFactory.createFixedAnchor(location);
    }

    public Anchor createReplacementWidgetAnchor(Widget replacementWidget) 
    {
        WFE_IPin             iSource = iScene.getEdgeSource( iProvider.getEdge() );        
        WFE_IPinWidget iSrcWdg = (WFE_IPinWidget)iScene.findWidget( iSource );
        if ( iSrcWdg.getState().isSelected() )
        {
            iSrcWdg.setState( iSrcWdg.getState().deriveSelected( false ) );
        }                
        WFE_IPin targetPin = iProvider.getNewTarget();
        WFE_IEdgeWidget widget = (WFE_IEdgeWidget)iScene.findWidget( iProvider.getEdge() );                        
        // A target flagged "1" for hidden transitions hides the edge whatever its pins' state.
        // Otherwise NORMAL needs both pins enabled.
        if ( "1".equals( targetPin.getClientProperty( "transitionsHidden" ) ) )
        {
            widget.setStyle( WFE_IEdgeWidget.Style.HIDDEN );            
        }
        else if ( iSource.isEnabled() && targetPin.isEnabled() ) widget.setStyle( WFE_IEdgeWidget.Style.NORMAL );
        else widget.setStyle( WFE_IEdgeWidget.Style.DISABLED );        
        // The anchor uses the provider's recorded target rather than replacementWidget, because a
        // drop back on the old target can come through a landing zone.
        WFE_IPinWidget targetWidget = (WFE_IPinWidget)iScene.findWidget( targetPin );
        return new WFE_TFanAnchor( targetWidget, iScene );
    }
}
