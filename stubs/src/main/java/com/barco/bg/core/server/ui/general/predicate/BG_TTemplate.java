// Stand-in for the predicate editor's template (BG_TTemplate): an attribute a condition can test, its title, description, rule class and how its values are shown.
package com.barco.bg.core.server.ui.general.predicate;

public class BG_TTemplate
{
	private final String iAttribute;
	private final String iTitle;
	private final String iDescription;
	private final Class iRuleClass;
	private final Object iRuleRenderer;

	public BG_TTemplate(String pAttribute, String pTitle, String pDescription, Class pRuleClass)
	{
		this(pAttribute, pTitle, pDescription, pRuleClass, null);
	}

	public BG_TTemplate(String pAttribute, String pTitle, String pDescription, Class pRuleClass, Object pRuleRenderer)
	{
		iAttribute = pAttribute;
		iTitle = pTitle;
		iDescription = pDescription;
		iRuleClass = pRuleClass;
		iRuleRenderer = pRuleRenderer;
	}

	public String getAttribute()
	{
		return iAttribute;
	}

	public String getTitle()
	{
		return iTitle;
	}

	public String getDescription()
	{
		return iDescription;
	}

	public Class getRuleClass()
	{
		return iRuleClass;
	}

	public Object getRuleRenderer()
	{
		return iRuleRenderer;
	}

	/** The same template with another renderer. */
	public BG_TTemplate withRuleRenderer(Object pRuleRenderer)
	{
		return new BG_TTemplate(iAttribute, iTitle, iDescription, iRuleClass, pRuleRenderer);
	}

	public String toString()
	{
		return iTitle;
	}

	/** The name the attribute is shown under (its title). */
	public String getName()
	{
		return iTitle;
	}
}
