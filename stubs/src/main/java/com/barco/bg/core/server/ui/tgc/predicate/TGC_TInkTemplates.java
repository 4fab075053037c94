// Stand-in for the task widgets' ink templates (TGC_TInkTemplates): the ink attributes an ink condition can test.
package com.barco.bg.core.server.ui.tgc.predicate;

import com.barco.bg.core.server.ui.general.predicate.BG_TDefaultStringProvider;
import com.barco.bg.core.server.ui.general.predicate.BG_TStringRuleRenderer;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;

public class TGC_TInkTemplates
{
	/** The ink name, offering the given inks. */
	public static BG_TTemplate getInkNameTemplate(String[] pInks)
	{
		return new BG_TTemplate("INK_NAME", "Ink name", "", null, new BG_TStringRuleRenderer(new BG_TDefaultStringProvider("Select inks", "INK_NAME", pInks)));
	}

	public static BG_TTemplate getInkBookTemplate()
	{
		return new BG_TTemplate("INK_BOOK", "Ink book", "", null);
	}

	/** The ink type, offering the ink types. */
	public static BG_TTemplate getInkTypeTemplate()
	{
		String[] lTypes = com.barco.bg.core.server.ui.tgc.TGC_TInkUtilities.getInkTypes();
		return new BG_TTemplate("INK_TYPE", "Ink type", "", null, new com.barco.bg.core.server.ui.general.predicate.BG_TChoiceRuleRenderer(lTypes,
				com.barco.bg.core.server.ui.tgc.TGC_TInkUtilities.getLocalizedInkTypes()));
	}

	/** The printing method, offering the printing methods. */
	public static BG_TTemplate getPrintingMethodTemplate()
	{
		String[] lMethods = com.barco.bg.core.server.ui.tgc.TGC_TInkUtilities.getPrintingMethods();
		return new BG_TTemplate("PRINTING_METHOD", "Printing method", "", null, new com.barco.bg.core.server.ui.general.predicate.BG_TChoiceRuleRenderer(lMethods,
				com.barco.bg.core.server.ui.tgc.TGC_TInkUtilities.getLocalizedPrintingMethods()));
	}

	/** The screen ruling, a number in pUnit (a ruling unit such as lines per inch). */
	public static BG_TTemplate getScreenRulingTemplate(Object pUnit)
	{
		return new BG_TTemplate("SCREEN_RULING", "Screen ruling", String.valueOf(pUnit), Double.class);
	}

	public static BG_TTemplate getScreenAngleTemplate()
	{
		return new BG_TTemplate("SCREEN_ANGLE", "Screen angle", "", Double.class);
	}

	public static BG_TTemplate getDotShapeTemplate()
	{
		return new BG_TTemplate("DOT_SHAPE", "Dot shape", "", null);
	}
}
