package com.dorviza.wf.editor2.model;

/**
 * A jPDL transition from an output channel of one workflow node to the input channel of another.
 */
public class WFE_TTransition
  extends WFE_IEdge
{
  public WFE_TTransition ()
  {
  }

  @Override
  public String getWidgetClassName ()
  {
    return "com.dorviza.wf.editor2.widget.WFE_TTransitionWidget";
  }
}
