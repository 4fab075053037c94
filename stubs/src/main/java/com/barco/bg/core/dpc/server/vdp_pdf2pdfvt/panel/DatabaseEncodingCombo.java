// Stand-in for the VDP tasks' database encoding combo (DatabaseEncodingCombo): a smart combo bound to the option, offering the text encodings a database file may be in.
package com.barco.bg.core.dpc.server.vdp_pdf2pdfvt.panel;

import com.barco.bg.core.server.templatenames.T_TName;
import com.barco.bg.core.server.ui.tgc.TGC_TSmartCombo;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.util.Arrays;
import java.util.Vector;

public class DatabaseEncodingCombo extends TGC_TSmartCombo
{
	public DatabaseEncodingCombo(TGF_IOptions pModel, String pOption, T_TName pTemplate)
	{
		super(pModel, pOption, new Vector<String>(Arrays.asList("UTF-8", "UTF-16", "UTF-16BE", "UTF-16LE", "ISO-8859-1", "windows-1252", "MacRoman", "US-ASCII")), new String[] { "UTF-8", "UTF-16", "UTF-16 big endian", "UTF-16 little endian", "ISO Latin 1", "Windows Latin 1", "Mac Roman", "US-ASCII" }, pTemplate);
	}
}
