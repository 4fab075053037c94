package com.dorviza.wf.editor2.model;

/**
 * Internal channel of a workflow node: it holds the tokens and feedback of the node itself and
 * takes part in no transition. It has no widget of its own.
 */
public class WFE_TInternalChannel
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
    return false;
  }

  @Override
  public Class<? extends WFE_IEdge> getCorrespondingEdgeType ()
  {
    return null;
  }

  @Override
  public String getWidgetClassName ()
  {
    return null;
  }
}
