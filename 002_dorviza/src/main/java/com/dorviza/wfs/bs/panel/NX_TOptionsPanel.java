/*
 * Options panel fixed to the "nexus" workflow type, with no job ID fields.
 */
package com.dorviza.wfs.bs.panel;

public class NX_TOptionsPanel extends AW_TOptionsPanel {

	public NX_TOptionsPanel() {
		super("nexus");
	}
}
