package com.dorviza.core.predicate;

import com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError;
import com.barco.bg.core.server.bgtypes.BG_IInputStream;
import com.barco.bg.core.server.bgtypes.BG_IOutputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.Arrays;

/**
 * BG_TCompoundChoiceRule implements a rule that returns true if the argument is one of
 * its choices.
 */
public class BG_TCompoundChoiceRule extends BG_IRule
{
	/** uid for Serializable */
	private static final long serialVersionUID = -8007536479558035881L;

	/**
	 * The array passed in is kept as is, and getChoices returns that same array.
	 */
	private Object[]	mChoices;
	/**
	 * Caches canEvaluate. Null means not yet computed; once set it is never reset.
	 */
	private Boolean	mCanEvaluate;

	/**
	 * Equivalent to BG_TCompoundChoiceRule(new Object[0]);
	 */
	public BG_TCompoundChoiceRule()
	{
		this(new Object[0]);
	}

	/**
	 * Make a new BG_TCompoundChoiceRule and initialise it to choose from {@code
	 * choices}.
	 *
	 * @param choices the choices
	 */
	public BG_TCompoundChoiceRule(Object[] choices)
	{
		mChoices = choices;
	}

	/**
	 * Get the choices for this rule.
	 *
	 * @return the choices
	 */
	public Object[] getChoices()
	{
		return mChoices;
	}

	/**
	 * Create a new BG_TCompoundChoiceRule instance that is identical to this except that
	 * it is initialised with the argument choices.
	 *
	 * @param choices the choices
	 *
	 * @return the new BG_TCompoundChoiceRule
	 */
	public BG_TCompoundChoiceRule withChoices(Object[] choices)
	{
		return new BG_TCompoundChoiceRule(choices);
	}

	public void BG_Pack(BG_IOutputStream out) throws IOException
	{
		// The count goes first so BG_UnPack can size the array before reading elements. For
		// choices {"a", "b"} the stream holds 2, "a", "b".
		out.WriteObject(mChoices.length);
		for (Object arg : mChoices) {
			out.WriteObject(arg);
		}
	}

	public void BG_UnPack(BG_IInputStream in) throws IOException
	{
		// Read the number of Arguments for the rule
		Integer len = (Integer)in.ReadObject();
		// Create the Array
		mChoices = new Object[len];

		// Read in the Arguments
		for (int i = 0; i < len; i++) {
			mChoices[i] = in.ReadObject();
		}
	}

	public void BG_WriteTo(PrintWriter out) throws IOException
	{
		// Create an output stream so that BG_WriteTo methods of nested items can be used
		BG_THumanReadableOutputStream output = new BG_THumanReadableOutputStream(out);

		// Number of Arguments
		output.WriteObject(Integer.valueOf(mChoices.length));
		// Write each Argument
		for (Object arg : mChoices) {
			output.WriteObject(arg);
		}
	}

	public void BG_ReadFrom(StreamTokenizer in) throws IOException, BG_EHRSyntaxError
	{
		// Create an input stream so that BG_ReadFrom methods of nested items can be used
		BG_THumanReadableInputStream input = new BG_THumanReadableInputStream(in);

		// Number of Arguments
		Integer len = (Integer)input.ReadObject();
		// A null count fails on unboxing, and a negative one throws NegativeArraySizeException.
		mChoices = new Object[len];

		// Read in the Arguments
		for (int i = 0; i < len; i++) {
			mChoices[i] = input.ReadObject();
		}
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
		if (mCanEvaluate == null) {                 // not already cached
			// With no choices nothing can match, so evaluate would always throw.
			if (mChoices == null || mChoices.length == 0) {
				mCanEvaluate = Boolean.FALSE;           // empty choice cannot evaluate
			} else {
				for (Object o : mChoices) {
					if (o == null) {
						mCanEvaluate = Boolean.FALSE; // cannot evaluate as one choice is
										// null
						break;
					}
				}
			}
			// Still null here means every choice is non-null.
			if (mCanEvaluate == null) {
				mCanEvaluate = Boolean.TRUE;              // cache
			}
		}

		return mCanEvaluate;
	}

	/**
	 * Returns true if the argument is one of the choices. If {@link #canEvaluate()}
	 * returns true then this method won't throw BG_TCannotEvaluateException.
	 *
	 * @return {@code true} if there is a value {@code v} in {@link #mChoices} so that
	 *         {@code v.equals(argument)}, {@code false} otherwise.
	 *
	 * @throws BG_TCannotEvaluateException if there are no choices or a null choice is
	 * reached before a match
	 */
	@Override
	public boolean evaluate(Object arg)
	{
		if (mChoices == null || mChoices.length == 0) {
			throw new BG_TCannotEvaluateException();
		}
		// Choices are checked in order, so a null after a match is never reached. For {"a", null},
		// evaluate("a") is true but evaluate("b") throws, even though canEvaluate is false.
		for (Object o : mChoices) {
			if (o == null) {
				// Cannot evaluate as one choice is null
				throw new BG_TCannotEvaluateException();
			}
			if (o.equals(arg)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Get a String represention of this rule
	 */
	@Override
	public String toString()
	{
		StringBuilder	sb = new StringBuilder();

		sb.append("IS ");
		// Gives for example "IS [a, b]", or "IS null" for a null array.
		sb.append(Arrays.toString(mChoices));

		return sb.toString();
	}
}
