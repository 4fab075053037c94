package com.dorviza.core.predicate;

import com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError;
import com.barco.bg.core.server.bgtypes.BG_IInputStream;
import com.barco.bg.core.server.bgtypes.BG_IOutputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;

/**
 * BG_TComparisonPredicate implements a {@link BG_IPredicate} that consists of an
 * attribute and a {@link BG_IRule}.
 */
public class BG_TComparisonPredicate implements BG_IPredicate
{
	/** uid for Serializable */
	private static final long serialVersionUID = -7882930578805060826L;

	/**
	 * Both fields stay null on the no-arg instance until BG_UnPack or BG_ReadFrom fills them.
	 */
	private String	mAttribute;
	private BG_IRule	mRule;

	/**
	 * Allow instances to be initialised using BG_UnPack()
	 */
	public BG_TComparisonPredicate()
	{
	}

	/**
	 * Make a new BG_TComparisonPredicate and initialise it with {@code attribute}
	 * and {@code rule}.
	 *
	 * @param attribute the attribute
	 * @param rule the rule
	 */
	public BG_TComparisonPredicate(String attribute, BG_IRule rule)
	{
		mAttribute = attribute;
		mRule = rule;
	}

	/**
	 * Get the attribute for this predicate.
	 *
	 * @return null if this predicate is the initial instance written to with BG_UnPack,
	 *         BG_ReadFrom etc.
	 */
	public String getAttribute()
	{
		return mAttribute;
	}

	/**
	 * Get the rule for this predicate.
	 *
	 * @return null if this predicate is the initial instance written to with BG_UnPack,
	 *         BG_ReadFrom etc.
	 */
	public BG_IRule getRule()
	{
		return mRule;
	}

	/**
	 * Create a new predicate that is identical to this except that it initialised with
	 * the argument attribute.
	 *
	 * @param attribute the attribute
	 *
	 * @return the new BG_TComparisonPredicate
	 */
	public BG_TComparisonPredicate withAttribute(String attribute)
	{
		// Returns this when the attribute is unchanged. When mAttribute is null, a new instance is
		// always made, even for a null argument.
		if (mAttribute != null && mAttribute.equals(attribute)) {
			return this;
		}
		return new BG_TComparisonPredicate(attribute, mRule);
	}

	/**
	 * Create a new predicate that is identical to this except that it is initialised
	 * with the argument rule.
	 *
	 * @param rule the rule
	 *
	 * @return the new BG_TComparisonPredicate
	 */
	public BG_TComparisonPredicate withRule(BG_IRule rule)
	{
		// Same reuse rule as withAttribute, with equality decided by the current rule's equals.
		if (mRule != null && mRule.equals(rule)) {
			return this;
		}
		return new BG_TComparisonPredicate(mAttribute, rule);
	}

	public void BG_Pack(BG_IOutputStream out) throws IOException
	{
		// The rule is framed with the BG_TAny prefix and postfix because its concrete class
		// varies. BG_UnPack reads the attribute and then the rule, in this order.
		out.WriteObject(mAttribute);	// "Abstract" part of class. The type of
		out.WriteBG_TAnyPrefix(mRule);	// out packed state depends on type of other
		out.WriteObject(mRule);	// rule
		out.WriteBG_TAnyPostfix();
	}

	public void BG_UnPack(BG_IInputStream in) throws IOException
	{
		mAttribute = (String)in.ReadObject();
		mRule = (BG_IRule)in.ReadObject();
	}

	public void BG_WriteTo(PrintWriter out) throws IOException
	{
		// Create an output stream so that BG_WriteTo methods of nested items can be used
		BG_THumanReadableOutputStream output = new BG_THumanReadableOutputStream(out);
		// Indentation is off for the nested writes, matching how BG_TCompoundPredicate writes
		// comparison children.
		output.SetIndentEnabled(false);
		// BG_TString
		output.WriteObject(mAttribute, false);
		// BG_IRule
		output.WriteObject(mRule, false);
	}

	public void BG_ReadFrom(StreamTokenizer in) throws IOException, BG_EHRSyntaxError
	{
		// Create an input stream so that BG_ReadFrom methods of nested items can be used
		BG_THumanReadableInputStream input = new BG_THumanReadableInputStream(in);

		// BG_TString
		mAttribute = (String)input.ReadObject();
		// BG_IRule
		mRule = (BG_IRule)input.ReadObject();
	}

	/**
	 * Get a String representation of this predicate
	 */
	@Override
	public String toString()
	{
		StringBuilder	sb = new StringBuilder();

		sb.append(mAttribute);
		sb.append(" ");
		// Throws NullPointerException on an unfilled instance because mRule is null there. A null
		// attribute prints as "null".
		sb.append(mRule.toString());

		return sb.toString();
	}
}
