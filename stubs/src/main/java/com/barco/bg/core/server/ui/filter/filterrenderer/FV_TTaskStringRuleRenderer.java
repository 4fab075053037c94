// Stand-in for the filter view's task-type renderer (FV_TTaskStringRuleRenderer): shows a task type by its translated task name (tasks.<type>), the type itself when none is loaded.
package com.barco.bg.core.server.ui.filter.filterrenderer;

import com.barco.bg.core.server.Localization.Loc;

public class FV_TTaskStringRuleRenderer
{
	public String getText(Object pValue)
	{
		if (pValue == null)
			return "";
		String lKey = "tasks." + pValue;
		String lText = Loc.translate(lKey);
		return lKey.equals(lText) ? pValue.toString() : lText;
	}
}
