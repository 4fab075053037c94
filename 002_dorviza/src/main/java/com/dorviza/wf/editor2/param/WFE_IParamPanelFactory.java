package com.dorviza.wf.editor2.param;

import com.dorviza.wf.editor2.model.WFE_TWFNode;

/**
 * Creates the panel that edits the parameters of a workflow node, or null when there is none.
 */
public interface WFE_IParamPanelFactory
{
  public abstract WFE_TAbstractParamPanel createParamPanel (WFE_TWFNode pNode);
}
