package com.dorviza.core.predicate;

import com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError;
import com.barco.bg.core.server.bgtypes.BG_IInputStream;
import com.barco.bg.core.server.bgtypes.BG_IOutputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.Objects;

/**
 * BG_TChoiceRule implements a rule that returns true if the argument equals its choice
 * and false otherwise.
 */
public class BG_TChoiceRule extends BG_IRule
{
	/** uid for Serializable */
	private static final long serialVersionUID = -6575657234104741267L;

	/**
	 * Null means the rule is unset: canEvaluate returns false and evaluate throws. BG_UnPack and
	 * BG_ReadFrom overwrite it in place.
	 */
	private Object	mChoice;

	/**
	 * Equivalent to BG_TChoiceRule(null);
	 */
	public BG_TChoiceRule()
	{
		this((Object)null);
	}

	/**
	 * Make a new BG_TChoiceRule and initialise it to choose {@code choice}.
	 *
	 * @param choice the choice
	 */
	public BG_TChoiceRule(Object choice)
	{
		mChoice = choice;
	}

	/**
	 * Get the choice for this rule
	 *
	 * @return choice
	 */
	public Object getChoice()
	{
		return mChoice;
	}

	/**
	 * Create a new BG_TChoiceRule instance that is identical to this except that it is
	 * initialised with the argument choice.
	 *
	 * @param choice the choice
	 *
	 * @return the new BG_TChoiceRule
	 */
	public BG_TChoiceRule withChoice(Object choice)
	{
		// Always builds a new instance, even when the choice equals the current one.
		return new BG_TChoiceRule(choice);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @return true if there is an way so that {@link #evaluate(Object)} does not throw
	 *         BG_TCannotEvaluateException
	 */
	@Override
	public boolean canEvaluate()
	{
		return mChoice != null;
	}

	/**
	 * Returns true if the argument is the choice.
	 *
	 * @return {@code argument.equals(choice)}
	 *
	 * @throws BG_TCannotEvaluateException if the choice is null
	 */
	@Override
	public boolean evaluate(Object arg)
	{
		if (mChoice == null) {
			throw new BG_TCannotEvaluateException();
		}
		// Matching uses the choice's equals, so the types must agree: an Integer 1 never matches a
		// Long 1. A null argument gives false.
		return mChoice.equals(arg);
	}

	public void BG_Pack(BG_IOutputStream out) throws IOException
	{
		// BG_UnPack reads exactly one object back, so these two methods must stay symmetrical.
		out.WriteObject(mChoice);
	}

	public void BG_UnPack(BG_IInputStream in) throws IOException
	{
		mChoice = in.ReadObject();
	}

	public void BG_WriteTo(PrintWriter out) throws IOException
	{
		// Write the choice as an internal data structure
		new BG_THumanReadableOutputStream(out).WriteObject(mChoice);
	}

	public void BG_ReadFrom(StreamTokenizer in) throws IOException, BG_EHRSyntaxError
	{
		// Read the choice as an internal data structure
		mChoice = new BG_THumanReadableInputStream(in).ReadObject();
	}

	/**
	 * Get a String represention of this rule
	 */
	@Override
	public String toString()
	{
		// Prints "null" for an unset rule instead of throwing.
		return Objects.toString(mChoice);
	}
}
