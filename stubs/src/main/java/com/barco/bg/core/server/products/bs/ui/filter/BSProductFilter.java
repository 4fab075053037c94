// Stand-in for the business system products filter (BSProductFilter): the attributes a product query can test (name, creation date) and its relationships (none).
package com.barco.bg.core.server.products.bs.ui.filter;

import java.util.ArrayList;
import java.util.List;

import com.barco.bg.core.server.elm.ELM_TProxy;
import com.barco.bg.core.server.ui.general.predicate.BG_TRelationship;
import com.barco.bg.core.server.ui.general.predicate.BG_TTemplate;
import com.dorviza.core.predicate.BG_TDateRule;
import com.dorviza.core.predicate.BG_TStringRule;

public class BSProductFilter
{
	public static BG_TRelationship[] getRelationships()
	{
		return new BG_TRelationship[0];
	}

	/** A new, modifiable list on every call; the ELM proxy would add the site's custom attributes, of which this stand-in has none. */
	public static List<BG_TTemplate> getTemplates(ELM_TProxy pProxy)
	{
		List<BG_TTemplate> lTemplates = new ArrayList<BG_TTemplate>();
		lTemplates.add(new BG_TTemplate("Product.name", "Name", null, BG_TStringRule.class));
		lTemplates.add(new BG_TTemplate("Product.created", "Created", null, BG_TDateRule.class));
		return lTemplates;
	}
}
