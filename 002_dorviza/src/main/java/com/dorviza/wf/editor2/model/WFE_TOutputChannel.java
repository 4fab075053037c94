package com.dorviza.wf.editor2.model;

/**
 * Output channel of a workflow node (OK, WARNING or ERROR): transitions start here.
 */
public class WFE_TOutputChannel
  extends WFE_TChannel
{
  @Override
  public boolean isPotentialEdgeSource ()
  {
    return true;
  }

  @Override
  public boolean isPotentialEdgeTarget ()
  {
    return false;
  }

  @Override
  public Class<? extends WFE_IEdge> getCorrespondingEdgeType ()
  {
    return WFE_TTransition.class;
  }

  @Override
  public String getWidgetClassName ()
  {
    return "com.dorviza.wf.editor2.widget.WFE_TOutputChannelWidget";
  }
}
