package com.dorviza.wf.editor2.widget;

import java.awt.Point;
import java.awt.Rectangle;

import org.netbeans.api.visual.anchor.Anchor;
import org.netbeans.api.visual.widget.Widget;

/** Anchor whose connections end on the boundary of the related widget's rectangle. */
class WFE_TRectangularAnchor extends Anchor
{
    // the gap between connection bend and this widget
    private int mGap = 0;

    /**
     * Creates the rectangular anchor.
     *
     * @param widget the related widget
     * @param gap the gap to increase the bounds of the related widget
     */
    public WFE_TRectangularAnchor(Widget widget, int gap)
    {
        super(widget);
        mGap = gap;
    }

    /**
     * Falls back to the related location with DIRECTION_ANY when no boundary point can be
     * computed.
     */
    public Result compute(Entry entry)
    {
        Point location = getRelatedSceneLocation();
        Result res = computeBoundaryIntersectionPoint(location, getOppositeSceneLocation(entry));
        return res != null ? res : new Result(location, DIRECTION_ANY);
    }

    private Result computeBoundaryIntersectionPoint(Point location, Point oppositeLocation)
    {
        // get the widget and its bounds
        Widget widget = getRelatedWidget();
		// Bounds are grown by the gap on every side. Output channel widgets are then narrowed by 4
		// px per side.
		Rectangle r = widget.getBounds();
        // increase the anchored bounds if there is a nice gap needed
        r.grow(mGap, mGap);
        // shrink the anchored width for output channel widgets
		if (widget instanceof WFE_TOutputChannelWidget)
			r.grow(-4, 0);
        // find appropriate location in the scene using widget's transform
		r = widget.convertLocalToScene(r);
        // dont continue if there is nothing
        if (r.isEmpty()  ||  location.equals(oppositeLocation))
            return null;
        // find the movement and the direction
		float vx = oppositeLocation.x - location.x, vy = oppositeLocation.y - location.y;
		// Movement is measured in rectangle widths and heights, and the larger ratio picks the
		// side that is hit. For example, a 100x50 rectangle with vector (200, 50) gives arx 2 and
		// ary 1, so the right side is chosen.
		float arx = Math.abs(vx) / r.width, ary = Math.abs(vy) / r.height;
        float ratio;
        Direction dir;
        if(arx >= ary)
        {
            dir = vx >= 0.0f ? Direction.RIGHT : Direction.LEFT;
            // Scales the vector so it covers half the width. In the example, ratio 0.25 gives an
            // offset of (50, 12.5), which lies on the edge when location is the rectangle centre.
            ratio = 0.5f / arx;
        }
        else
        {
            dir = vy >= 0.0f ? Direction.BOTTOM : Direction.TOP;
            ratio = 0.5f / ary;
        }
        // make the connection point on the side facing towards the opposite location
        Point p = new Point(Math.round(location.x + ratio * vx), Math.round(location.y + ratio * vy));
        // we return the final connection point on the bounds of widget and appropriate direction
        return new Result(p, dir);
    }
}
