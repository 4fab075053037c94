package com.dorviza.wf.editor2;

import com.dorviza.wf.editor2.graph.WFE_IGraphPinScene;
import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_IPin;

import java.awt.Point;
import java.util.Comparator;

/**
 * Sorts the edges of a pin by the direction of their opposite pins.
 */
public class WFE_TEdgeComparator implements Comparator<WFE_IEdge>
{
    private WFE_IGraphPinScene iScene;
    private WFE_IPin iPin;
    
    /**
     * Creates a new comparator.
     * 
     * @param pScene  The scene for which the comparator will be used.
     * @param pPin  The pin for which the sorting will be done.
     */
    public WFE_TEdgeComparator(WFE_IGraphPinScene pScene, WFE_IPin pPin)
    {
        super();
        iScene = pScene;
        iPin = pPin;
    }

    /* 
     * Implements Comparator
     */
    public int compare(WFE_IEdge pEdge1, WFE_IEdge pEdge2) 
    {
        int aResult;
        
        Point aPinLoc = iPin.getPreferredLocation();
        WFE_IPin aPin1 = getOppositePin(iPin, pEdge1);
        Point aPin1Loc = aPin1.getPreferredLocation();
        WFE_IPin aPin2 = getOppositePin(iPin, pEdge2);
        Point aPin2Loc = aPin2.getPreferredLocation();
        // Y is negated so that up on screen counts as positive, as on a math plot.
        double aAngle1 = computeAngle(aPin1Loc.x - aPinLoc.x, -aPin1Loc.y + aPinLoc.y);
        double aAngle2 = computeAngle(aPin2Loc.x - aPinLoc.x, -aPin2Loc.y + aPinLoc.y);
        // Edges whose opposite pins lie in the same direction compare equal.
        if (aAngle1 < aAngle2)
        {
            aResult = -1;
        }
        else if (aAngle1 > aAngle2)
        {
            aResult = 1;
        }
        else
        {
            aResult = 0;
        }
        return aResult;
    }

    /*
     * Helper method to compute the angle of an edge relatively 
     * to a preferred location.
     */
    private double computeAngle(int pDX, int pDY)
    {
        // Result ranges: dx > 0 with dy >= 0 gives [0, 1]; dx <= 0 gives [1, 3]; dx > 0 with dy <
        // 0 gives (4, 5). For example, (1, 1) gives 0.293, (-1, 0) gives 2 and (1, -1) gives
        // 4.707.
        double aLength = Math.sqrt((double) (pDX * pDX) + pDY * pDY);
        // A pin at the same spot as the origin gets 0, the lowest value.
        if (aLength == 0.0)
            return 0.0;
        double aCos = pDY / aLength;
        double aValue = 1 - aCos;
        if (pDX <= 0)
        {
            aValue++;
        }
        else if (pDY < 0)
        {
            aValue += 3;
        }
        return aValue;
    }
    
    /*
     * Helper method to return the pin attached to the edge 
     * that is not the origin.
     */
    private WFE_IPin getOppositePin(WFE_IPin pOrigin, WFE_IEdge pEdge)
    {
        WFE_IPin aPin = iScene.getEdgeSource(pEdge);
        // Compared by identity. For an edge whose source and target are both the origin, the
        // origin itself is returned.
        if (pOrigin == aPin)
        {
            aPin = iScene.getEdgeTarget(pEdge);
        }
        return aPin;
    }
}
