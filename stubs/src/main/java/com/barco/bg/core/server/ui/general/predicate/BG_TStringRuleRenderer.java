// Stand-in for the predicate editor's string rule renderer (BG_TStringRuleRenderer): shows a string condition, offering the provider's values.
package com.barco.bg.core.server.ui.general.predicate;

public class BG_TStringRuleRenderer
{
	private static final BG_TStringRuleRenderer sEquals = new BG_TStringRuleRenderer(null);

	private final BG_IStringProvider iProvider;

	public BG_TStringRuleRenderer(BG_IStringProvider pProvider)
	{
		iProvider = pProvider;
	}

	/** The renderer that only offers "equals". */
	public static BG_TStringRuleRenderer getEqualsInstance()
	{
		return sEquals;
	}

	public BG_IStringProvider getProvider()
	{
		return iProvider;
	}
}
