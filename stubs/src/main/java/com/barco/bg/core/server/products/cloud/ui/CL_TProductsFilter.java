// Stand-in for the cloud products filter (CL_TProductsFilter): the attributes a cloud product query can test (name, creation date) and its relationships (none).
package com.barco.bg.core.server.products.cloud.ui;

import java.util.ArrayList;
import java.util.List;

import com.barco.bg.core.server.ui.general.predicate.BG_TRelationship;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.dorviza.core.predicate.BG_TDateRule;
import com.dorviza.core.predicate.BG_TStringRule;

public class CL_TProductsFilter
{
	public static BG_TRelationship[] getRelationships()
	{
		return new BG_TRelationship[0];
	}

	/** A new, modifiable list on every call. */
	public static List<BG_TTemplate> getTemplates()
	{
		List<BG_TTemplate> lTemplates = new ArrayList<BG_TTemplate>();
		lTemplates.add(new BG_TTemplate("Product.name", "Name", null, BG_TStringRule.class));
		lTemplates.add(new BG_TTemplate("Product.created", "Created", null, BG_TDateRule.class));
		return lTemplates;
	}
}
