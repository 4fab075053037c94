/*
 * Decides where a dragged node lands. Grid snapping takes precedence. Otherwise, without shift
 * held, the suggested location passes through unchanged. With shift held, each axis snaps to the
 * nearest guide built by the move provider, but only when that guide is closer than half the
 * widget's width (x) or height (y).
 */
package com.dorviza.wf.editor2.action;

import com.dorviza.wf.editor2.WFE_TSceneUtils;
import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;

import org.netbeans.api.visual.action.MoveStrategy;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.Widget;
import org.netbeans.modules.visual.util.GeomUtil;

/**
 * The strategy reads guides and edges from its provider, so the provider must have built them in
 * movementStarted or on the shift change.
 */
public class WFE_TNodeMoveStrategy
        implements
        MoveStrategy
{
    private WFE_TNodeMoveProvider iProvider;

    public WFE_TNodeMoveStrategy(
            WFE_TNodeMoveProvider aProvider)
    {
        super();
        iProvider = aProvider;
    }

    /**
     * Allows to override the default movement during a drag and drop operation
     * to support grid snapping or attach to nodes.
     * 
     * @param aWidget
     *            The widget attempting to be moved
     * @param aOriginalLocation
     *            The original location of the widget
     * @param aSuggestedLocation
     *            The suggested new location
     * @return The calculated location to move the widget to
     */
    @Override
    public Point locationSuggested(Widget aWidget,
            Point aOriginalLocation,
            Point aSuggestedLocation)
    {

        // Grid snapping wins even while shift is held, so guides may be shown but are not used.
        if (iProvider.isSnapToGridEnabled())
        {
            return WFE_TSceneUtils.snapNodeToGrid(aSuggestedLocation);
        }

        // Snap-To-Node Implementation
        if (!(iProvider.isShiftPressed()))
        {
            return aSuggestedLocation;
        }

        WFE_IGraphPinScene scene = iProvider.getScene();
        Collection<ConnectionWidget> guides;
        int minDistance;

        // X
        guides = iProvider.getVerticalGuides();
        // Starting at Integer.MAX_VALUE lets the first guide win; with no vertical guides x stays
        // unchanged because the threshold check below fails.
        minDistance = Integer.MAX_VALUE;
        int distance;
        int xGuide = -1;
        Point center;

        Rectangle bounds = aWidget.getBounds();
        int halfWidth = bounds.width / 2;
        for (ConnectionWidget guide : guides)
        {
            Point location = guide.getSourceAnchor().getRelatedSceneLocation();
            // The guide's x is compared with the suggested center x. For a suggested x of 200 and
            // width 80 the center is 240, so a guide at 250 is 10 away.
            distance = Math.abs(location.x - (aSuggestedLocation.x + halfWidth));
            if (distance < minDistance)
            {
                minDistance = distance;
                xGuide = location.x;
            }
        }

        // Y Incoming; the nearest horizontal guide is searched over incoming and outgoing guides
        guides = iProvider.getHorizontalIncomingGuides();
        // One minimum is shared by the incoming and outgoing loops, so the nearest horizontal
        // guide of either kind wins.
        int minDistanceY = Integer.MAX_VALUE;
        int yGuide = -1;
        Rectangle sceneBounds = aWidget.convertLocalToScene(bounds);
        for (ConnectionWidget guide : guides)
        {
            Point location = guide.getSourceAnchor().getRelatedSceneLocation();
            distance = location.y;
            // For an incoming guide the edge target is the moving node's own pin. Its center
            // offset below the top of the widget's scene bounds gives the node y that puts that
            // pin on the guide.
            Object targetPin = scene.getEdgeTarget(iProvider
                    .getEdge(guide));
            Widget nodeWidget = scene.findWidget(targetPin);
            center = GeomUtil.center(nodeWidget
                    .convertLocalToScene(nodeWidget.getBounds()));
            // For example, with the guide at y 300, the pin center 40 below the top and a
            // suggested y of 250, the pin would sit at 290. The distance is 10 and the snapped y
            // is 260.
            distance = Math.abs(distance - (center.y - sceneBounds.y + aSuggestedLocation.y));
            if (distance < minDistanceY)
            {
                minDistanceY = distance;
                yGuide = location.y - (center.y - sceneBounds.y);
            }
        }

        // Y Outgoing
        guides = iProvider.getHorizontalOutgoingGuides();
        for (ConnectionWidget guide : guides)
        {
            Point location = guide.getSourceAnchor().getRelatedSceneLocation();
            distance = location.y;
            // For an outgoing guide the moving node's pin is the edge source, and the same offset
            // rule applies.
            Object sourcePin = scene.getEdgeSource(iProvider
                    .getEdge(guide));
            Widget nodeWidget = scene.findWidget(sourcePin);
            center = GeomUtil.center(nodeWidget
                    .convertLocalToScene(nodeWidget.getBounds()));
            distance = Math.abs(distance - (center.y - sceneBounds.y + aSuggestedLocation.y));
            if (distance < minDistanceY)
            {
                minDistanceY = distance;
                yGuide = location.y - (center.y - sceneBounds.y);
            }
        }

        Point retVal = new Point(aSuggestedLocation);
        // Snapping requires distance below half the width. Then x is set so the widget's center
        // lies on the guide; a guide at 250 with width 80 gives x 210.
        if (minDistance < bounds.width / 2)
        {
            retVal.x = xGuide - bounds.width / 2;
        }
        // With height 60, a distance of 10 is below 30, so y becomes the guide-derived value, such
        // as 260.
        if (minDistanceY < bounds.height / 2)
        {
            retVal.y = yGuide;
        }

        return retVal;
    }
}
