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
}
