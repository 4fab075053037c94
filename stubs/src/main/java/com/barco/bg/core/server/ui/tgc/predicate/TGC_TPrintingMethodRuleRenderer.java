// Stand-in for the task widgets' printing method renderer (TGC_TPrintingMethodRuleRenderer): a string condition offering the printing methods.
package com.barco.bg.core.server.ui.tgc.predicate;

import com.barco.bg.core.server.ui.general.predicate.BG_TDefaultStringProvider;
import com.barco.bg.core.server.ui.general.predicate.BG_TStringRuleRenderer;
import com.barco.bg.core.server.ui.tgc.TGC_TInkUtilities;

public class TGC_TPrintingMethodRuleRenderer extends BG_TStringRuleRenderer
{
	public TGC_TPrintingMethodRuleRenderer()
	{
		super(new BG_TDefaultStringProvider("Select printing methods", "printingmethod", TGC_TInkUtilities.getPrintingMethods()));
	}
}
