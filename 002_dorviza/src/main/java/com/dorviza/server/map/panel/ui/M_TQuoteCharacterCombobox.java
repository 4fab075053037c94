/*
 * Offers an editable combobox of quote characters, with each value paired with a translated label.
 * Values and labels are built lazily into static fields on the first construction and shared by
 * every later instance.
 */
package com.dorviza.server.map.panel.ui;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.tgc.TGC_TEditableComboBox;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.util.Vector;

/**
 *	Combobox for selecting a quote character for Importing and Exporting data
 */
public class M_TQuoteCharacterCombobox extends TGC_TEditableComboBox
{
	private static Vector<String> sQuoteCharacters;
	private static String[] sQuoteCharacterNames;

	public M_TQuoteCharacterCombobox(TGF_IOptions owner, String id)
	{
		super(owner, id, getQuoteCharacters(), getQuoteCharacterNames());
	}
	
	private static Vector<String> getQuoteCharacters()
	{
		if (sQuoteCharacters == null)
		{
			sQuoteCharacters = new Vector<String>();
			// Position 0 is the empty string, which is listed against the NONE label at index 0 of
			// the names array.
			sQuoteCharacters.add("");
			sQuoteCharacters.add("\"");
			sQuoteCharacters.add("'");
		}
		return sQuoteCharacters;
	}

private static String[] getQuoteCharacterNames()
	{
		if (sQuoteCharacterNames == null)
		{
			// The length matches the three quote values, so adding a choice needs a new slot here
			// and a matching value above.
			sQuoteCharacterNames = new String[3];
			sQuoteCharacterNames[0] = Loc.translate("smartnames.choice.NONE");
			sQuoteCharacterNames[1] = Loc.translate("smartnames.choice.DOUBLE_QUOTE");
			sQuoteCharacterNames[2] = Loc.translate("smartnames.choice.SINGLE_QUOTE");
		}
		return sQuoteCharacterNames;
	}
}
