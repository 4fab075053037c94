/*
 * Draws a reconnect drag that moves the targets of several edges at once. It reads the edge list
 * and the candidate targets from the shared WFE_TEdgeMultiReconnectProvider, which puts the
 * dragged edge at index 0. The library anchors that first edge itself through the anchor these
 * methods return, so only the edges after index 0 get their target anchor set here.
 */
package com.dorviza.wf.editor2.action;

import com.dorviza.wf.editor2.anchor.WFE_TFanAnchor;
import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_IPin;
import com.dorviza.wf.editor2.widget.WFE_IEdgeWidget;
import com.dorviza.wf.editor2.widget.WFE_IPinWidget;

import java.awt.Point;
import java.util.List;

import org.netbeans.api.visual.action.ReconnectDecorator;
import org.netbeans.api.visual.anchor.Anchor;
import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.widget.Widget;

public class WFE_TEdgeMultiReconnectDecorator implements ReconnectDecorator
{
    private WFE_IGraphPinScene mScene;
    private WFE_TEdgeMultiReconnectProvider mProvider;

    public WFE_TEdgeMultiReconnectDecorator(WFE_IGraphPinScene pScene, WFE_TEdgeMultiReconnectProvider pProvider)
    {
        super();
        mScene = pScene;
        mProvider = pProvider;
    }
    
    /*
     * @see org.netbeans.api.visual.action.ReconnectDecorator#createFloatAnchor(java.awt.Point)
     */
    public Anchor createFloatAnchor(Point pPoint)
    {
        // Over empty space, every edge in the group is drawn in temporary style, and the extra
        // edges follow the pointer through a fixed anchor at the same point.
        List<WFE_IEdge> anEdges = mProvider.getEdges();
        for (int i = 0; i < anEdges.size(); i++)
        {
            WFE_IEdge anEdge = anEdges.get(i);
            WFE_IEdgeWidget aWidget = (WFE_IEdgeWidget) mScene.findWidget(anEdge);
            aWidget.setStyle(WFE_IEdgeWidget.Style.TEMPORARY);
            if (i > 0)
            {
                aWidget.setTargetAnchor(AnchorFactory.createFixedAnchor(pPoint));
            }
        }
        
        return AnchorFactory.createFixedAnchor(pPoint);
    }

    /*
     * @see org.netbeans.api.visual.action.ReconnectDecorator#createReplacementWidgetAnchor(org.netbeans.api.visual.widget.Widget)
     */
    public Anchor createReplacementWidgetAnchor(Widget pReplacementWidget)
    {
        // The first non-null new target picks the pin to show; if no source has a target on this
        // widget, null is returned.
        WFE_IPin aPin = null;
        List<WFE_IPin> aNewTargets = mProvider.getNewTargets();
        for (int i = 0; i < aNewTargets.size(); i++)
        {
            aPin = aNewTargets.get(i);
            if (aPin != null)
            {
                break;
            }
        }
        
        if (aPin == null)
            return null;
        
        WFE_IPinWidget aPinWidget = (WFE_IPinWidget)mScene.findWidget(aPin);
        List<WFE_IEdge> anEdges = mProvider.getEdges();
        for (int i = 0; i < anEdges.size(); i++)
        {
            WFE_IEdge anEdge = anEdges.get(i);
            // New targets are indexed in step with the edges, because isReplacementWidget fills
            // them in the same order as the sources, which follow the edges.
            WFE_IPin anOtherPin = aNewTargets.get(i);
            WFE_IEdgeWidget aWidget = (WFE_IEdgeWidget) mScene.findWidget(anEdge);
            // Some sources may have no valid target
            if (anOtherPin != null && "1".equals(anOtherPin.getClientProperty("transitionsHidden")))
            {
                // An edge whose own new target is a pin flagged transitionsHidden is drawn hidden;
                // an edge whose new target is null is drawn normally.
                aWidget.setStyle(WFE_IEdgeWidget.Style.HIDDEN);
            }
            else
            {
                aWidget.setStyle(WFE_IEdgeWidget.Style.NORMAL);
            }
            if (i > 0)
            {
                // Extra edges share a fan anchor on the pin chosen above, even when their own new
                // target differs or is null.
                aWidget.setTargetAnchor(new WFE_TFanAnchor(aPinWidget, mScene));
            }
        }
        
        return new WFE_TFanAnchor(aPinWidget, mScene);
    }
}
