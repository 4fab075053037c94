/*
 * Builds a node's parameter panel by reflection, from the class name the node supplies, using that
 * class's no-argument constructor.
 */
package com.dorviza.wf.editor2;

import com.dorviza.wf.editor2.model.WFE_TWFNode;
import com.dorviza.wf.editor2.param.WFE_IParamPanelFactory;
import com.dorviza.wf.editor2.param.WFE_TAbstractParamPanel;

/**
 * Default factory used by the workflow editor to construct parameter panels.
 */
public class WFE_TDefaultParamPanelFactory implements WFE_IParamPanelFactory
{
    /*
     * @see com.dorviza.wf.editor2.param.WFE_IParamPanelFactory#createParamPanel(com.dorviza.wf.editor2.model.WFE_TWFNode)
     */
    public WFE_TAbstractParamPanel createParamPanel(WFE_TWFNode pNode)
    {
        WFE_TAbstractParamPanel aParamPanel = null;
        try
        {
            // Any failure, such as an unknown class, no usable no-argument constructor or a class
            // that is not a panel, is only printed, and null is returned; callers must handle a
            // null panel.
            aParamPanel = (WFE_TAbstractParamPanel)Class.forName(pNode.getParamPanelClassName()).newInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return aParamPanel;
    }
}
