// Stand-in for the task widgets' layer templates (TGC_TLayerTemplates): the layer attributes a layer condition can test.
package com.barco.bg.core.server.ui.tgc.predicate;

import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;

public class TGC_TLayerTemplates
{
	public static BG_TTemplate getProcessingStepTemplate()
	{
		return new BG_TTemplate("PROCESSING_STEP", "Processing step", "", null);
	}
}
