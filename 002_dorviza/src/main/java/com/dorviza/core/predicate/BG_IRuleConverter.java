package com.dorviza.core.predicate;

/**
 * Turns a rule into one whose values suit the given attribute, depending on that attribute.
 */
public interface BG_IRuleConverter {
	/**
	 * Create a new instance of inRule by converting values
	 * if inAttribute indicates that.
	 * @param inRule BG_IRule
	 * @param inAttr String
	 * @return BG_IRule
	 */
	BG_IRule convert(BG_IRule inRule, String inAttr);
}
