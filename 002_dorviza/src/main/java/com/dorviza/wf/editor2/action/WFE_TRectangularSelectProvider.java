package com.dorviza.wf.editor2.action;

import java.awt.Rectangle;

import org.netbeans.api.visual.action.RectangularSelectProvider;

/**
 * The rectangular selection is made while the rectangle is dragged (see
 * WFE_TRectangularSelectDecorator), so nothing is left to do when the mouse is released.
 */
public class WFE_TRectangularSelectProvider implements RectangularSelectProvider
{
    public WFE_TRectangularSelectProvider()
    {
    }

    public void performSelection( Rectangle aSceneSelection )
    {
    }
}
