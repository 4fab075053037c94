/*
 * Subclass of AW_TOptionsPanel whose only behaviour is passing one fixed string to its
 * constructor.
 */
package com.dorviza.wfs.bs.panel;

public class OD_TOptionsPanel extends AW_TOptionsPanel
{

    public OD_TOptionsPanel()
    {
        super("odystar");
    }
}
