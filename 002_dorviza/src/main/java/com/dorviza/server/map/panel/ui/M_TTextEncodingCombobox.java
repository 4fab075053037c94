/*
 * Offers an editable combobox of text encodings, with each value paired with a translated label.
 * The nine values and nine labels are created on the first construction, cached in static fields
 * and handed to the superclass by every later instance. The labels therefore reflect the
 * translation in effect at that first call.
 */
package com.dorviza.server.map.panel.ui;

import com.barco.bg.core.server.Localization.Loc;
import com.barco.bg.core.server.ui.tgc.TGC_TEditableComboBox;
import com.barco.bg.core.server.ui.tgf.TGF_IOptions;

import java.util.Vector;

/**
 *	
 * Combobox for selecting a text encoding for Importing and Exporting data
 *
 */
public class M_TTextEncodingCombobox extends TGC_TEditableComboBox
{
	private static Vector<String> sTextEncodings;
	private static String[] sTextEncodingNames;

	public M_TTextEncodingCombobox(TGF_IOptions owner, String id)
	{
		super(owner, id, getTextEncodings(), getTextEncodingNames());
	}

	private static Vector<String> getTextEncodings()
	{
		if (sTextEncodings == null)
		{
			sTextEncodings = new Vector<String>();
			// Index 0 is the empty string and lines up with the default label; the other entries
			// are charset names such as UTF-8 and ISO-8859-1.
			sTextEncodings.add("");
			sTextEncodings.add("UTF-8");
			sTextEncodings.add("UTF-16");
			sTextEncodings.add("UTF-16BE");
			sTextEncodings.add("UTF-16LE");
			sTextEncodings.add("US-ASCII");
			sTextEncodings.add("ISO-8859-1");
			sTextEncodings.add("MacRoman");
			sTextEncodings.add("windows-1252");
		}
		return sTextEncodings;
	}

	private static String[] getTextEncodingNames()
	{
		if (sTextEncodingNames == null)
		{
			// Order matters: label 6 (isolatin1) sits against value 6, ISO-8859-1, and label 8
			// sits against windows-1252.
			sTextEncodingNames = new String[9];
			sTextEncodingNames[0] = Loc.translate("smartnames.choice.default");
			sTextEncodingNames[1] = Loc.translate("smartnames.choice.utf8");
			sTextEncodingNames[2] = Loc.translate("smartnames.choice.utf16");
			sTextEncodingNames[3] = Loc.translate("smartnames.choice.utf16be");
			sTextEncodingNames[4] = Loc.translate("smartnames.choice.utf16le");
			sTextEncodingNames[5] = Loc.translate("smartnames.choice.usascii");
			sTextEncodingNames[6] = Loc.translate("smartnames.choice.isolatin1");
			sTextEncodingNames[7] = Loc.translate("smartnames.choice.macroman");
			sTextEncodingNames[8] = Loc.translate("smartnames.choice.windowslatin1");
		}
		return sTextEncodingNames;
	}
}
