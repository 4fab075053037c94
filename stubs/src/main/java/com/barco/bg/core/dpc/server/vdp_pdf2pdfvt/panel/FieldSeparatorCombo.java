// Stand-in for the VDP tasks' field separator combo (FieldSeparatorCombo): a smart combo bound to the option, offering the separators of a database line (auto: found in the file).
package com.barco.bg.core.dpc.server.vdp_pdf2pdfvt.panel;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.util.Arrays;
import java.util.Vector;

public class FieldSeparatorCombo extends TGC_TSmartCombo
{
	public FieldSeparatorCombo(TGF_IOptions pModel, String pOption, T_TName pTemplate)
	{
		super(pModel, pOption, new Vector<String>(Arrays.asList("auto", ",", ";", "\t", "|", "~")), new String[] { "Automatic", "Comma", "Semicolon", "Tab", "Vertical bar", "Tilde" }, pTemplate);
	}
}
