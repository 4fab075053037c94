package com.dorviza.wf.editor2.model;

/**
 * Base class for the edges of the graph scene. Edge types are created by class (see
 * WFE_IEdgeFactory and WFE_IPin.getCorrespondingEdgeType), so every subclass needs a public
 * no-argument constructor.
 */
public abstract class WFE_IEdge
  extends WFE_IElement
{
  public WFE_IEdge ()
  {
  }

  /**
   * Edges can be selected, deleted and reconnected.
   */
  @Override
  public boolean isSelectable ()
  {
    return true;
  }
}
