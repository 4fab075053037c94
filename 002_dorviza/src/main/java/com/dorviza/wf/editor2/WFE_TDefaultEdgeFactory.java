package com.dorviza.wf.editor2;

import com.dorviza.wf.editor2.model.WFE_IEdge;
import com.dorviza.wf.editor2.model.WFE_IEdgeFactory;

/**
 * Default factory used by the workflow editor to construct new edges.
 */
public class WFE_TDefaultEdgeFactory implements WFE_IEdgeFactory
{
    /**
     * {@inheritDoc}
     */
    public WFE_IEdge createEdge(Class<? extends WFE_IEdge> pEdgeClass) throws Exception
    {
        // Requires an accessible no-argument constructor; any failure reaches the caller through
        // the declared Exception.
        return pEdgeClass.newInstance();
    }
}
