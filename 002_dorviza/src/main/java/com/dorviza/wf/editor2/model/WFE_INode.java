package com.dorviza.wf.editor2.model;

/**
 * Base class for the nodes of the graph scene. A node owns pins (channels) and can carry the
 * runtime feedback of the workflow instance shown on it.
 */
public abstract class WFE_INode
  extends WFE_IElement
{
  /**
   * Set the runtime feedback of the node; null removes it.
   */
  public abstract void setFeedback (WFE_TFeedback pFeedback);

  /**
   * Get the runtime feedback of the node, or null.
   */
  public abstract WFE_TFeedback getFeedback ();
}
