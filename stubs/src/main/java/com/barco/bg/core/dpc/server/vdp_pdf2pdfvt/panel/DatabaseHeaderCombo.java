// Stand-in for the VDP tasks' field names combo (DatabaseHeaderCombo): a smart combo bound to the option, offering where the field names come from (TRUE: a header file, FALSE: the first line of the database).
package com.barco.bg.core.dpc.server.vdp_pdf2pdfvt.panel;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.util.Arrays;
import java.util.Vector;

public class DatabaseHeaderCombo extends TGC_TSmartCombo
{
	public DatabaseHeaderCombo(TGF_IOptions pModel, String pOption, T_TName pTemplate)
	{
		super(pModel, pOption, new Vector<String>(Arrays.asList("FALSE", "TRUE")), new String[] { "First line of the database", "Header file" }, pTemplate);
	}
}
