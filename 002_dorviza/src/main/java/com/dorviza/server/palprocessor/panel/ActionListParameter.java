/*
 * Holds one parameter's version, name, type, type hint and value. The raw type hint is split into
 * a base hint and a map of properties read from a trailing "{name:value;...}" part. The kType
 * constants list the type names.
 */
package com.dorviza.server.palprocessor.panel;

import java.util.HashMap;
import java.util.Map;

final class ActionListParameter
{
	final static String kTypeString		= "String";
	final static String kTypeLength		= "Length";
	final static String kTypeFont		= "Font";
	final static String kTypeStroke		= "Stroke";
	final static String kTypeArea		= "Area";
	final static String kTypeResolution	= "Resolution";
	final static String kTypePercent	= "Percent";
	final static String kTypeCount		= "Count";
	final static String kTypeNumber		= "Number";
	final static String kTypeAngle		= "Angle";
	final static String kTypeRuling		= "Ruling";
	
	private String mVersion;
	private String mName;
	private String mType;
	private String mTypeHint;
	private String mValue;
	private Map<String, String> mTypeHintProperties;
	
	public ActionListParameter(String inVersion, String inName, String inType, String inTypeHint, String inValue)
	{
		mVersion = inVersion;
		mName = inName;
		mType = inType;
		mValue = inValue;
		// A null or empty hint leaves both the hint and its property map null.
		if (inTypeHint == null || inTypeHint.isEmpty()) {
			mTypeHint = null;
			mTypeHintProperties = null;
		}
		else {
			mTypeHintProperties = new HashMap<String, String>();
			mTypeHint = parseTypeHint(inTypeHint, mTypeHintProperties);
		}
	}
	
	public String getVersion()
	{
		return mVersion;
	}
	public String getName()
	{
		return mName;
	}
	public String getType()
	{
		return mType;
	}
	public String getTypeHint()
	{
		return mTypeHint;
	}
	public Map<String, String> getTypeHintProperties()
	{
		return mTypeHintProperties;
	}
	public String getValue()
	{
		return mValue;
	}
	
	/**
	 * Example: Length{min:0;max:"a;b";} gives hint "Length" and properties min=0 and max=a;b. Only
	 * entries ending in ';' are stored; text after the last ';' is dropped.
	 */
	private static String parseTypeHint(String inTypeHint, Map<String, String> outTypeHintProperties)
	{
		int lPropertiesStart = inTypeHint.indexOf('{');
		int lPropertiesEnd = inTypeHint.lastIndexOf('}');
		// A '{' with no '}' after it returns the hint untrimmed. With no '{' at all, or '{' at
		// index 0, the trimmed whole hint is returned and no properties are parsed.
		if (lPropertiesEnd < lPropertiesStart) {
			// Invalid TypeHint
			System.out.println("Invalid TypeHint '" + inTypeHint + "'");
			return inTypeHint;
		}
		
		String outTypeHint = inTypeHint;
		if (lPropertiesStart > 0) {
			outTypeHint = inTypeHint.substring(0, lPropertiesStart);

			boolean lEscapeFound = false;
			boolean lInQuotes = false;
			StringBuilder lPropertyName = new StringBuilder();
			for (int i = lPropertiesStart + 1; i < lPropertiesEnd; i++) {
				char lChar = inTypeHint.charAt(i);
				// A backslash is dropped and the next character is kept literally. Quotes are kept
				// and toggle a mode in which ';' does not end an entry.
				if (lEscapeFound) {
					lPropertyName.append(lChar);
					lEscapeFound = false;
				} else if (lChar == '\\') {
					lEscapeFound = true;
				} else if (lChar == '"') {
					lInQuotes = !lInQuotes;
					lPropertyName.append(lChar);
				} else if (!lInQuotes && lChar == ';') {
					if (!storeProperty(lPropertyName.toString(), outTypeHintProperties)) {
						// Invalid TypeHint Properties
						System.out.println("Invalid TypeHint Properties '" + inTypeHint + "'");
						// Returns the raw hint, but the map keeps the entries stored before the
						// bad one.
						return inTypeHint;
					}
					lPropertyName.setLength(0);
				} else {
					lPropertyName.append(lChar);
				}
			}
		}
		return outTypeHint.trim();
	}
	
	/**
	 * Splits at the first ':' only, so values may contain colons. Both sides are trimmed and one
	 * pair of surrounding quotes is removed. A repeated name replaces the earlier value.
	 */
	private static boolean storeProperty(String inNameValuePair, Map<String, String> outTypeHintProperties)
	{
		String[] lPair = inNameValuePair.split(":", 2);
		if (lPair.length < 2) {
			return false;
		}
		outTypeHintProperties.put(lPair[0].trim(), lPair[1].trim().replaceFirst("^\"(.*)\"$", "$1"));
		return true;
	}
}
