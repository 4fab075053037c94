package com.dorviza.wf.editor2;

/**
 * How the host wants the scene shown.
 */
public interface WFE_IViewOptions
{
  /**
   * Are the operation queues above the nodes shown collapsed?
   */
  public abstract boolean isOperationQueueCollapsed ();
}
