// Stand-in for the platform's Velocity text pane adapter (BG_TVelocityTextPaneAdapter): finds the Velocity tokens ($variables, #directives) of a text pane and the text panes embedded in it (repeating content).
package com.barco.bg.core.server.ui.general.xml;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextPane;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;

public class BG_TVelocityTextPaneAdapter
{
	/** Makes the components shown for repeating content. */
	public interface ComponentFactory
	{
	}

	/** Gives the model's text of repeating content. */
	public interface ModelTextProvider
	{
	}

	private static final Pattern sToken = Pattern.compile("\\$!?\\{?[A-Za-z][\\w-]*\\}?|#(foreach|if|elseif|else|end|set|macro|break|stop)\\b(\\([^)\\n]*\\))?");

	private final JTextPane iPane;
	private ComponentFactory iComponentFactory;
	private ModelTextProvider iModelTextProvider;

	public BG_TVelocityTextPaneAdapter(JTextPane pPane)
	{
		iPane = pPane;
	}

	public void setComponentFactory(ComponentFactory pFactory)
	{
		iComponentFactory = pFactory;
	}

	public void setModelTextProvider(ModelTextProvider pProvider)
	{
		iModelTextProvider = pProvider;
	}

	/** Offset and length of each Velocity token in the pane's text. */
	public Collection<int[]> getTokenOffsetsAndLengths()
	{
		List<int[]> lTokens = new ArrayList<int[]>();
		Matcher lMatcher = sToken.matcher(iPane.getText());
		while (lMatcher.find())
			lTokens.add(new int[] { lMatcher.start(), lMatcher.end() - lMatcher.start() });
		return lTokens;
	}

	/** The text panes embedded in [pOffset, pOffset + pLength) of the pane, and those embedded in them. */
	public JTextPane[] getAllRepeatingContentTextPanes(int pOffset, int pLength)
	{
		List<JTextPane> lPanes = new ArrayList<JTextPane>();
		collect(iPane, pOffset, pOffset + pLength, lPanes);
		return lPanes.toArray(new JTextPane[0]);
	}

	private static void collect(JTextPane pPane, int pStart, int pEnd, List<JTextPane> pPanes)
	{
		for (int lOffset = Math.max(0, pStart); lOffset < Math.min(pEnd, pPane.getDocument().getLength()); )
		{
			Element lElement = pPane.getStyledDocument().getCharacterElement(lOffset);
			Component lComponent = StyleConstants.getComponent(lElement.getAttributes());
			for (JTextPane lPane : panesIn(lComponent))
			{
				pPanes.add(lPane);
				collect(lPane, 0, Integer.MAX_VALUE, pPanes);
			}
			lOffset = Math.max(lOffset + 1, lElement.getEndOffset());
		}
	}

	private static List<JTextPane> panesIn(Component pComponent)
	{
		List<JTextPane> lPanes = new ArrayList<JTextPane>();
		if (pComponent instanceof JTextPane)
			lPanes.add((JTextPane) pComponent);
		else if (pComponent instanceof java.awt.Container)
			for (Component lChild : ((java.awt.Container) pComponent).getComponents())
				lPanes.addAll(panesIn(lChild));
		return lPanes;
	}

	/** Whether $name ($!name, ${name}) occurs in the pane or the panes embedded in it. */
	public boolean isVariableInUse(String pName)
	{
		Pattern lUse = Pattern.compile("\\$!?\\{?" + Pattern.quote(pName) + "(?![\\w-])");
		if (lUse.matcher(iPane.getText()).find())
			return true;
		for (JTextPane lPane : getAllRepeatingContentTextPanes(0, Integer.MAX_VALUE))
		{
			if (lUse.matcher(lPane.getText()).find())
				return true;
		}
		return false;
	}
}
