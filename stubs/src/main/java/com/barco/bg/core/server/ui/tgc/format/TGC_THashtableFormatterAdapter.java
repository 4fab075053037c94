// Stand-in for the task widgets' row formatter adapter (TGC_THashtableFormatterAdapter): shows one entry of a row (Hashtable) through a value formatter.
package com.barco.bg.core.server.ui.tgc.format;

import com.barco.bg.core.server.ui.general.BG_IFormatter;

import java.util.Map;

public class TGC_THashtableFormatterAdapter implements BG_IFormatter<Map<String, Object>>
{
	private final String iKey;
	private final BG_IFormatter iFormatter;

	public TGC_THashtableFormatterAdapter(String pKey, BG_IFormatter pFormatter)
	{
		iKey = pKey;
		iFormatter = pFormatter;
	}

	public String getString(Map<String, Object> pRow)
	{
		return iFormatter.getString(pRow == null ? null : pRow.get(iKey));
	}
}
