package com.dorviza.wf.editor2;

import java.util.EventListener;

/**
 * Told when workflow nodes are added to, updated in or removed from the handler.
 */
public interface WFE_IWFNodeListener
  extends EventListener
{
  public abstract void wfNodeAdded (WFE_TWFNodeEvent pEvent);

  public abstract void wfNodeUpdated (WFE_TWFNodeEvent pEvent);

  public abstract void wfNodeRemoved (WFE_TWFNodeEvent pEvent);
}
