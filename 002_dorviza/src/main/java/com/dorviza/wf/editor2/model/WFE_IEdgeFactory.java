package com.dorviza.wf.editor2.model;

/**
 * Creates the edges drawn between pins.
 */
public interface WFE_IEdgeFactory
{
  public abstract WFE_IEdge createEdge (Class<? extends WFE_IEdge> pEdgeClass) throws Exception;
}
