package com.dorviza.wf.editor2.model;

/**
 * Input channel of a workflow node: every incoming transition ends here.
 */
public class WFE_TInputChannel
  extends WFE_TChannel
{
  @Override
  public boolean isPotentialEdgeSource ()
  {
    return false;
  }

  @Override
  public boolean isPotentialEdgeTarget ()
  {
    return true;
  }

  @Override
  public Class<? extends WFE_IEdge> getCorrespondingEdgeType ()
  {
    return WFE_TTransition.class;
  }

  @Override
  public String getWidgetClassName ()
  {
    return "com.dorviza.wf.editor2.widget.WFE_TInputChannelWidget";
  }
}
