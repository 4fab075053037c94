// Stand-in for the VDP tasks' empty lines combo (DatabaseEmptyLinesCombo): a smart combo bound to the option, offering what to do with the empty lines of a database.
package com.barco.bg.core.dpc.server.vdp_pdf2pdfvt.panel;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.util.Arrays;
import java.util.Vector;

public class DatabaseEmptyLinesCombo extends TGC_TSmartCombo
{
	public DatabaseEmptyLinesCombo(TGF_IOptions pModel, String pOption, T_TName pTemplate)
	{
		super(pModel, pOption, new Vector<String>(Arrays.asList("Skip", "Keep", "Error")), new String[] { "Skip empty lines", "Keep empty lines", "Report an error" }, pTemplate);
	}
}
