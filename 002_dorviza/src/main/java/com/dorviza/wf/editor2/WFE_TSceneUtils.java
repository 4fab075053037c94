package com.dorviza.wf.editor2;

import com.dorviza.wf.editor2.widget.WFE_TGridWidget;

import java.awt.Point;

/**
 * Static helpers for scene geometry.
 */
public class WFE_TSceneUtils
{
    /**
     * The offset of a pin relative to the 
     * position of the node it is attached to.
     */
    private static final Point RELATIVE_PIN_LOCATION = new Point(47, 10); 

    /**
     * Snaps the node to the grid of the scene.
     * 
     * @param pPoint  The original location of the node.
     * @return  The new location of the node, snapped to the grid.
     */
    public static Point snapNodeToGrid(Point pPoint)
    {
        /*
         * Calculate the position of the pin
         * relative to the specified location
         */
        Point aPinLoc = new Point();
        // The pin position is snapped, not the node origin, so the node itself stays offset from
        // the grid by RELATIVE_PIN_LOCATION.
        aPinLoc.x = pPoint.x + RELATIVE_PIN_LOCATION.x;
        aPinLoc.y = pPoint.y + RELATIVE_PIN_LOCATION.y;

        /*
         * Correct the position of the pin to snap to the grid.
         */
        int aPinX = (Math.round((float) aPinLoc.x / (float) WFE_TGridWidget.GRID_SIZE.width) * WFE_TGridWidget.GRID_SIZE.width);
        // Rounds to the nearest grid line, with halves going up. For example, with a 10-pixel
        // grid, node x 0 puts the pin at 47, which snaps to 50, so the node moves to x 3.
        int aPinY = (Math.round((float) aPinLoc.y / (float) WFE_TGridWidget.GRID_SIZE.height) * WFE_TGridWidget.GRID_SIZE.height);
        aPinLoc = new Point(aPinX, aPinY);
        
        /*
         * Now correct position of the node accordingly.
         */
        Point aPoint = new Point();
        aPoint.x = aPinLoc.x - RELATIVE_PIN_LOCATION.x;
        aPoint.y = aPinLoc.y - RELATIVE_PIN_LOCATION.y;
        
        return aPoint;
    }
    
    /**
     * Private constructor, static methods only.
     */
    private WFE_TSceneUtils()
    {
    }

}
