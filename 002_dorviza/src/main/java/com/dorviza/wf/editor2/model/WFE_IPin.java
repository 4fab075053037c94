package com.dorviza.wf.editor2.model;

/**
 * Base class for the pins of the graph scene. Edges start on pins that are potential edge sources
 * and end on pins that are potential edge targets.
 */
public abstract class WFE_IPin
  extends WFE_IElement
{
  /**
   * Can an edge be started (dragged) from this pin?
   */
  public abstract boolean isPotentialEdgeSource ();

  /**
   * Can an edge end on this pin?
   */
  public abstract boolean isPotentialEdgeTarget ();

  /**
   * The type of the edge that is created when a connection is drawn from this pin. It needs a
   * public no-argument constructor.
   */
  public abstract Class<? extends WFE_IEdge> getCorrespondingEdgeType ();

  /**
   * Set the runtime feedback sent from this pin; null removes it.
   */
  public abstract void setFeedback (WFE_TFeedback pFeedback);
}
