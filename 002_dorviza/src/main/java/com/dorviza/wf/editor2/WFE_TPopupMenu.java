package com.dorviza.wf.editor2;

import com.dorviza.wf.editor2.model.WFE_IElement;

import java.awt.Component;
import java.awt.Point;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPopupMenu;

/**
 * A popup menu with behaviours customized for the application.
 */
public class WFE_TPopupMenu extends JPopupMenu
{
    private WFE_TWorkflowHandler mHandler;
    private Point mDesiredLocation;
    
    /**
     * Constructs a new popup menu.
     * 
     * @param pHandler  The workflow handler whose selection the menu works on.
     */
    public WFE_TPopupMenu(WFE_TWorkflowHandler pHandler)
    {
        super();
        mHandler = pHandler;
    }

    /*
     * @see javax.swing.JPopupMenu#show(java.awt.Component, int, int)
     */
    @Override
    public void show(Component pInvoker, int pX, int pY)
    {
        // Stored before the selection change and preShow, so subclasses can read it through
        // getDesiredLocation while filling the menu.
        mDesiredLocation = new Point(pX, pY);

        WFE_IElement anElement = (WFE_IElement) mHandler.getHoveredObject();
        // A popup over empty space or over an unselectable element clears the selection.
        if (anElement == null || !anElement.isSelectable())
        {
            mHandler.setSelectedObjects(Collections.emptySet());
        }
        else
        {
            // An element that is already selected keeps the whole selection, so the menu acts on
            // all of it; otherwise the element becomes the only selection.
            if (!mHandler.getSelectedObjects().contains(anElement))
            {
                Set<WFE_IElement> aSet = new HashSet<WFE_IElement>(1);
                aSet.add(anElement);
                mHandler.setSelectedObjects(aSet);
            }
        }

        preShow(pInvoker, pX,pY);
        
        // If preShow added nothing, the popup is not shown.
        if (getComponentCount() == 0)
            return;
        
        super.show(pInvoker, pX, pY);
    }

    /**
     * Returns the desired location where the popup was triggered.
     * @return  The desired location.
     */
    public Point getDesiredLocation()
    {
        // Null until show has been called.
        return mDesiredLocation;
    }

    /**
     * Invoked just before the <code>show</code> so that the subclass
     * can populate the popup menu if necessary. The menu is not shown
     * if it has no components afterwards.
     * <p>
     * This implementation does nothing.
     * 
     * @param pInvoker   As per the corresponding parameter in <code>show</code>.
     * @param pX As per the corresponding parameter in <code>show</code>.
     * @param pY As per the corresponding parameter in <code>show</code>.
     */
    protected void preShow(Component pInvoker, int pX, int pY)
    {
    }
}
