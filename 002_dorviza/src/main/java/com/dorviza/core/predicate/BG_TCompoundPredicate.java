package com.dorviza.core.predicate;

import com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError;
import com.barco.bg.core.server.bgtypes.BG_IInputStream;
import com.barco.bg.core.server.bgtypes.BG_IOutputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.ArrayList;

/**
 * BG_TCompoundPredicate implements a {@link BG_IPredicate} that is composed of a number
 * of nested child predicates and a {@link Operator} that is used to combine
 * the children to form this predicate.
 */
public class BG_TCompoundPredicate implements BG_IPredicate
{
	/** uid for Serializable */
	private static final long serialVersionUID = -2409016347375908918L;

	/** {@link #getOperator()} returns object of this type */
	public enum Operator
	{
		AND, OR, NOT
	}

	private Operator		mOperator;
	/**
	 * The array is stored and returned by reference, not copied.
	 */
	private BG_IPredicate[]	mPredicates;

	/**
	 * Allow predicates to be initialised using BG_UnPack()
	 */
	public BG_TCompoundPredicate()
	{
	}

	/**
	 * Make a new BG_TCompoundPredicate and initialise it to combine {@code predicates }
	 * using {@code operator}.
	 *
	 * @param operator the operator
	 * @param predicates the predicates
	 */
	public BG_TCompoundPredicate(Operator operator, BG_IPredicate[] predicates)
	{
		mOperator = operator;
		mPredicates = predicates;
	}

	/**
	 * Get the operator for this predicate.
	 *
	 * @return null if this predicate is the initial instance written to with BG_UnPack,
	 *         BG_ReadFrom etc.
	 */
	public Operator getOperator()
	{
		return mOperator;
	}

	/**
	 * Get the predicates in this instance.
	 *
	 * @return the predicates
	 */
	public BG_IPredicate[] getPredicates()
	{
		return mPredicates;
	}

	/**
	 * Create a new predicate that is identical to this except that it is combined with
	 * the argument operator.
	 *
	 * @param operator the operator
	 *
	 * @return the new BG_TCompoundPredicate
	 */
	public BG_TCompoundPredicate withOperator(Operator operator)
	{
		// Returns this when the operator is unchanged. withPredicates always builds a new
		// instance.
		if (mOperator != null && mOperator.equals(operator)) {
			return this;
		}
		return new BG_TCompoundPredicate(operator, mPredicates);
	}

	/**
	 * Create a new predicate that is identical to this except that it is initialised
	 * with the argument predicates.
	 *
	 * @param predicates the predicates
	 *
	 * @return the new BG_TCompoundPredicate
	 */
	public BG_TCompoundPredicate withPredicates(BG_IPredicate[] predicates)
	{
		return new BG_TCompoundPredicate(mOperator, predicates);
	}

	public void BG_Pack(BG_IOutputStream out) throws IOException
	{
		// "Abstract" part of class. The type of packed state depends on type of other
		// predicate
		out.WriteObject(mOperator.name());
		// The count precedes the children, whereas BG_WriteTo writes no count and the reader stops
		// at the closing brace.
		out.WriteObject(mPredicates.length);
		for (BG_IPredicate predicate : mPredicates) {
			// Each child is framed with the BG_TAny prefix and postfix because its concrete class
			// varies.
			out.WriteBG_TAnyPrefix(predicate);
			out.WriteObject(predicate);
			out.WriteBG_TAnyPostfix();
		}
	}

	public void BG_UnPack(BG_IInputStream in) throws IOException
	{
		// Operator
		mOperator = Operator.valueOf((String)in.ReadObject());

		// Read the number of predicates
		Integer len = (Integer)in.ReadObject();
		// Create the Array
		mPredicates = new BG_IPredicate[len];
		// Read the predicates
		for (int i = 0; i < len; i++) {
			mPredicates[i] = (BG_IPredicate)in.ReadObject();
		}
	}

	public void BG_WriteTo(PrintWriter out) throws IOException
	{
		// Create an output stream so that BG_WriteTo methods of nested items can be used
		BG_THumanReadableOutputStream output = new BG_THumanReadableOutputStream(out);

		// Children have to start on a new line
		output.WriteRawln("");

		// Increase indentation level and write first indent
		output.IncrementIndent();
		output.WriteRaw(output.IndentString());

		// Write operator
		output.WriteObject(mOperator.name());

		for (BG_IPredicate predicate : mPredicates) {
			// Write indent before each child
			output.WriteRaw(output.IndentString());

			// Comparison predicates are written with indentation disabled
			if (predicate instanceof BG_TComparisonPredicate) {
				// Indentation is turned back on afterwards whatever its earlier state, so the next
				// child is indented.
				output.SetIndentEnabled(false);
				output.WriteObject(predicate);
				// Re-enable indentation for the following children
				output.SetIndentEnabled(true);
			} else {
				output.WriteObject(predicate);
			}
		}

		// Unindent at end
		output.DecrementIndent();
	}

	public void BG_ReadFrom(StreamTokenizer in) throws IOException, BG_EHRSyntaxError
	{
		// Create an input stream so that BG_ReadFrom methods of nested items can be used
		BG_THumanReadableInputStream input = new BG_THumanReadableInputStream(in);

		// valueOf throws IllegalArgumentException for a name that is not AND, OR or NOT.
		mOperator = Operator.valueOf((String)input.ReadObject());

		// Since it is not known by how many children the predicate is composed, the list
		// of predicates has to be accumulated in an intermediate collection.
		ArrayList<BG_IPredicate> predicates = new ArrayList<>();

		// Read children until the closing brace is the next token
		for (;;) {
			// Peek at the next token and push it back, so ReadObject sees the whole child. The '}'
			// itself is left in the tokenizer for the enclosing reader.
			int token = in.nextToken();
			in.pushBack();

			switch (token) {
				// End of list reached
				case '}':
					// A '}' straight after the operator gives an empty array, not null.
					mPredicates = new BG_IPredicate[predicates.size()];
					predicates.toArray(mPredicates);
					return;

				default:
					predicates.add((BG_IPredicate)input.ReadObject());
					break;
			}
		}
	}

	/**
	 * Get a String representation of this predicate
	 */
	@Override
	public String toString()
	{
		StringBuilder	sb = new StringBuilder();
		// Children are parenthesised only when there are two or more; a single child is printed
		// bare.
		boolean arePredsQuantified = mPredicates.length > 1;
		boolean		firstSkipped = false;

		if (mOperator.equals(Operator.NOT)) {
			sb.append(mOperator);
			sb.append(" ");
			if (arePredsQuantified) {
				sb.append("(");
			}
		}

		for (BG_IPredicate predicate : mPredicates) {
			if (firstSkipped) {
				sb.append(" ");
				// NOT is printed once at the front with OR between its children, so NOT over a and
				// b reads "NOT ((a) OR (b))".
				sb.append(mOperator.equals(Operator.NOT) ? Operator.OR : mOperator);
				sb.append(" ");
			} else {
				firstSkipped = true;
			}
			if (arePredsQuantified) {
				sb.append("(");
			}
			sb.append(predicate);
			if (arePredsQuantified) {
				sb.append(")");
			}
		}

		if (mOperator.equals(Operator.NOT)) {
			if (arePredsQuantified) {
				sb.append(")");
			}
		}

		return sb.toString();
	}
}
