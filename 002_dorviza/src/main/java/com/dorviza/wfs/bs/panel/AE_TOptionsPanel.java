/*
 * Options panel fixed to the "ae" workflow type, which also adds the two job ID fields.
 */
package com.dorviza.wfs.bs.panel;

public class AE_TOptionsPanel extends AW_TOptionsPanel {

    public AE_TOptionsPanel() {
        super("ae");
    }
}
