/*
 * Offers an editable combobox of field separators, with each value paired with a translated label.
 * Both lists are built on the first construction and cached in static fields, so every later
 * instance gets the same objects.
 */
package com.dorviza.server.map.panel.ui;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.tgc.TGC_TEditableComboBox;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.util.Vector;

/**
 *	
 * Combobox for selecting a field separator for Importing and Exporting data
 * 
 *
 */
public class M_TFieldSeparatorCombobox extends TGC_TEditableComboBox
{
	private static Vector<String> sSeparators;
	private static String[] sSeparatorNames;

	public M_TFieldSeparatorCombobox(TGF_IOptions owner, String id)
	{
		// The two lists line up by position: index 2 is "~" in the values and the TILDE label in
		// the names.
		super(owner, id, getSeparators(), getSeparatorNames());
	}
	
	private static Vector<String> getSeparators()
	{
		if (sSeparators == null)
		{
			sSeparators = new Vector<String>();
			sSeparators.add(",");
			sSeparators.add(";");
			sSeparators.add("~");
			sSeparators.add("\t");
		}
		return sSeparators;
	}

private static String[] getSeparatorNames()
	{
		if (sSeparatorNames == null)
		{
			// Translation happens only once, so the labels keep the text returned during the first
			// construction.
			sSeparatorNames = new String[4];
			sSeparatorNames[0] = Loc.translate("smartnames.choice.COMMA");
			sSeparatorNames[1] = Loc.translate("smartnames.choice.SEMICOLON");
			sSeparatorNames[2] = Loc.translate("smartnames.choice.TILDE");
			sSeparatorNames[3] = Loc.translate("smartnames.choice.TAB");
		}
		return sSeparatorNames;
	}
}
