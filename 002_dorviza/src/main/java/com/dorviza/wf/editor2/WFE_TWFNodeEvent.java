package com.dorviza.wf.editor2;

import com.dorviza.wf.editor2.model.WFE_TWFNode;

import java.util.EventObject;

/**
 * A workflow node was added (operation 0), updated (1) or removed (2). The flag tells whether the
 * host has to regenerate what it derives from the node.
 */
public class WFE_TWFNodeEvent
  extends EventObject
{
  public static final int ADDED =
    0;

  public static final int UPDATED =
    1;

  public static final int REMOVED =
    2;

  private int iOperation;

  private WFE_TWFNode iWFNode;

  private boolean iRegenerate;

  public WFE_TWFNodeEvent (Object pSource, int pOperation, WFE_TWFNode pWFNode, boolean pRegenerate)
  {
    super (pSource);
    iOperation = pOperation;
    iWFNode = pWFNode;
    iRegenerate = pRegenerate;
  }

  public int getOperation ()
  {
    return iOperation;
  }

  public WFE_TWFNode getWFNode ()
  {
    return iWFNode;
  }

  public boolean isRegenerate ()
  {
    return iRegenerate;
  }
}
