// Stand-in for the platform's XML colorizer (BG_TXMLColorizer): shows XML tags, attribute values and comments of a text pane in their colors.
package com.barco.bg.core.server.ui.general.xml;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class BG_TXMLColorizer extends BG_TTextColorizer
{
	private static final Pattern sComment = Pattern.compile("<!--.*?-->", Pattern.DOTALL);
	private static final Pattern sTag = Pattern.compile("</?[A-Za-z_][\\w:.-]*[^<>]*?/?>");
	private static final Pattern sValue = Pattern.compile("\"[^\"]*\"|'[^']*'");

	public BG_TXMLColorizer(JTextPane pPane)
	{
		super(pPane);
	}

	protected void colorize(String pText, StyledDocument pDocument)
	{
		Matcher lTag = sTag.matcher(pText);
		while (lTag.find())
		{
			pDocument.setCharacterAttributes(lTag.start(), lTag.end() - lTag.start(), color(new Color(0x00, 0x33, 0x99)), false);
			Matcher lValue = sValue.matcher(lTag.group());
			while (lValue.find())
				pDocument.setCharacterAttributes(lTag.start() + lValue.start(), lValue.end() - lValue.start(), color(new Color(0x99, 0x11, 0x11)), false);
		}
		Matcher lComment = sComment.matcher(pText);
		while (lComment.find())
			pDocument.setCharacterAttributes(lComment.start(), lComment.end() - lComment.start(), color(Color.GRAY), false);
	}

	private static SimpleAttributeSet color(Color pColor)
	{
		SimpleAttributeSet lAttributes = new SimpleAttributeSet();
		StyleConstants.setForeground(lAttributes, pColor);
		return lAttributes;
	}
}
