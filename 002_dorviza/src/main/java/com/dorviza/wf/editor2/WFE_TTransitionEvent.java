/*
 * Event carrying a changed transition and an operation code; the four constants match the four
 * callbacks of the transition listener.
 */
package com.dorviza.wf.editor2;

import com.dorviza.wf.editor2.model.WFE_TTransition;

import java.util.EventObject;

public class WFE_TTransitionEvent extends EventObject
{
    public final static int ADDED = 0;
    public final static int SOURCE_CHANGED = 1;
    public final static int TARGET_CHANGED = 2;
    public final static int REMOVED = 3;
    
    /**
     * Holds one of those constants; the constructor does not check the value.
     */
    private int mOperation;
    private WFE_TTransition mTransition;

    public WFE_TTransitionEvent(Object pSource, int pOperation, WFE_TTransition pTransition)
    {
        super(pSource);
        mOperation = pOperation;
        mTransition = pTransition;
    }

    public int getOperation()
    {
        return mOperation;
    }
    
    public WFE_TTransition getTransition()
    {
        return mTransition;
    }
}
