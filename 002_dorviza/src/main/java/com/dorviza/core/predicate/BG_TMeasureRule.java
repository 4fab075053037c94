package com.dorviza.core.predicate;

import com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError;
import com.barco.bg.core.server.bgtypes.BG_IInputStream;
import com.barco.bg.core.server.bgtypes.BG_IOutputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;
import com.dorviza.core.measure.Measure;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;

/**
 * This class represents a rule that operates on measures. The operators supported are =, <, >, and between. 
 */
public class BG_TMeasureRule extends BG_IRule {

	/**
	 * BETWEEN is the only operator that uses mEndMeasure; the other three read mMeasure alone.
	 */
	public enum Operator {
		EQUALS,
		LESS_THAN,
		GREATER_THAN,
		BETWEEN
	};

	private Operator mOperator;
	private Measure mMeasure;
	private Measure mEndMeasure;

	/**
	 * public constructor for deserialization.
	 */
	public BG_TMeasureRule() {
		// Leaves mMeasure null, so canEvaluate is false until BG_UnPack or BG_ReadFrom fills it
		// in.
		this(Operator.EQUALS, null);
	}

	/**
	 * Construct a rule where the operator is not BETWEEN.
	 * @param operator
	 * @param measure
	 */
	public BG_TMeasureRule(Operator operator, Measure measure) {
		this(operator, measure, null);
	}

	/**
	 * General constructor.
	 * The measure used for the end value of BETWEEN can be null, but it must be set before use.
	 * @see canEvaluate
	 * @param operator
	 * @param measure
	 * @param endMeasure
	 */
	public BG_TMeasureRule(Operator operator, Measure measure, Measure endMeasure) {
		mOperator = operator;
		mMeasure = measure;
		mEndMeasure = endMeasure;
	}

	/**
	 * The with methods return a new rule and leave this one unchanged; only the deserialization
	 * methods overwrite fields in place.
	 */
	public BG_TMeasureRule withMeasure(Measure measure) {
		return new BG_TMeasureRule(mOperator, measure, mEndMeasure);
	}

	public BG_TMeasureRule withEndMeasure(Measure endMeasure) {
		return new BG_TMeasureRule(mOperator, mMeasure, endMeasure);
	}

	/**
	 * Return a new measure rule with operator.
	 * @param operator
	 * @return
	 */
	public BG_TMeasureRule withOperator(Operator operator) {
		return new BG_TMeasureRule(operator, mMeasure, mEndMeasure);
	}

	/**
	 * Get the operator.
	 * @return
	 */
	public Operator getOperator() {
		return mOperator;
	}

	/**
	 * Get the measure.
	 * @return
	 */
	public Measure getMeasure() {
		return mMeasure;
	}

	/**
	 * Get the second measure for an operator that takes two values.
	 * @return
	 */
	public Measure getEndMeasure() {
		return mEndMeasure;
	}

	/**
	 * This rule can be evaluated if mMeasure is non-null.
	 * If the operator is BETWEEN then mEndMeasure must be non-null.
	 * The units of these measures does not have to equal the units of the measure stored in the data object being evaluated.
	 */
	@Override
	public boolean canEvaluate() {
		if (mMeasure == null)
			return false;
		switch (mOperator) {
			case BETWEEN:
				if (mEndMeasure == null)
					return false;
				break;
		}
		return true;
	}

	/**
	 * Return true if the given measure satisfies this rule.
	 * @param value
	 * @throws BG_TCannotEvaluateException if this rule cannot evaluate. 
	 */
	@Override
	public boolean evaluate(Object value) {
		// A non-Measure value, null included, is rejected before the null check on mMeasure, so it
		// yields false even on a rule that cannot evaluate.
		if (!(value instanceof Measure))
			return false;
		if (mMeasure == null)
			throw new BG_TCannotEvaluateException();
		Measure m = (Measure) value;
		// A unit that cannot be converted means no match rather than an exception.
		if (!mMeasure.canConvert(m.getUnit()))
			return false;
		switch (mOperator) {
			case BETWEEN: {
				if (mEndMeasure == null)
					throw new BG_TCannotEvaluateException();
				if (!mEndMeasure.canConvert(m.getUnit())) 
					return false;
				// Both bounds are inclusive, and the value is converted separately into each
				// bound's own unit. Example: bounds 10 and 20 in one unit accept 10, 15 and 20 but
				// not 9.9.
				double startValue = m.convert(mMeasure.getUnit()).getValue();
				if (startValue < mMeasure.getValue())
					return false;
				double endValue = m.convert(mEndMeasure.getUnit()).getValue();
				if (endValue > mEndMeasure.getValue())
					return false;
				return true;
			}
			case EQUALS: {
				// Unlike the other operators this does not convert m first; how units are compared
				// is left to Measure.equals.
				return mMeasure.equals(m);
			}
			case LESS_THAN: {
				double measureValue = m.convert(mMeasure.getUnit()).getValue();
				return measureValue < mMeasure.getValue();
			}
			case GREATER_THAN: {
				double measureValue = m.convert(mMeasure.getUnit()).getValue();
				return measureValue > mMeasure.getValue();
			}
		}
		return false;
	}

	/**
	 * Packs the object to binary.
	 * 
	 * @param unpacker the stream to write to.
	 */
	public void BG_Pack(BG_IOutputStream unpacker) throws IOException {
		// Leading format byte 0; BG_UnPack rejects any other value. Null measures are written as
		// empty strings.
		unpacker.WriteObject((byte) 0);
		unpacker.WriteObject(mOperator.name());
		unpacker.WriteObject(mMeasure == null ? "" : mMeasure.toString());
		unpacker.WriteObject(mEndMeasure == null ? "" : mEndMeasure.toString());
	}

	/**
	 * Unpacks the object from binary.
	 */
	public void BG_UnPack(BG_IInputStream packer) throws IOException {
		byte conversionIndex;
		Object o = packer.ReadObject();
		// A stream whose first object is the operator name carries no format byte and is read as
		// format 0.
		if (o instanceof String) {
			conversionIndex = 0;
			mOperator = Operator.valueOf((String) o);
		}
		else {
			conversionIndex = (Byte) o;
			String s = (String) packer.ReadObject();
			mOperator = Operator.valueOf(s);
		}
		
		if (conversionIndex == 0) {
			String s = (String) packer.ReadObject();
			mMeasure = Measure.valueOf(s);
			s = (String) packer.ReadObject();
			mEndMeasure = Measure.valueOf(s);
		}
		else {
			throw new IOException(conversionIndex + " no conversion supplied");
		}
	}

	/**
	 * write the rule in a human readable format
	 */
	public void BG_WriteTo(PrintWriter out) throws IOException {
		BG_THumanReadableOutputStream os = new BG_THumanReadableOutputStream(out);
		// The end measure is written only for BETWEEN; BG_ReadFrom reads tokens in the same order
		// and count, so both must change together.
		os.WriteObject(mOperator.name(), false);
		os.WriteObject(mMeasure == null ? "" : mMeasure.toString(), false);
		switch (mOperator) {
			case BETWEEN:
				os.WriteObject(mEndMeasure == null ? "" : mEndMeasure.toString(), false);
				break;
		}	
	}

	/**
	 * Read from human readable format.
	 */
	public void BG_ReadFrom(StreamTokenizer in) throws IOException, BG_EHRSyntaxError {
		BG_THumanReadableInputStream is = new BG_THumanReadableInputStream(in);		
		String opString = (String) is.ReadObject();
		mOperator = Operator.valueOf(opString);
		opString = (String) is.ReadObject();
		mMeasure = Measure.valueOf(opString);
		// For other operators mEndMeasure keeps whatever value it had before the read.
		switch (mOperator) {
			case BETWEEN:
				opString = (String) is.ReadObject();
				mEndMeasure = Measure.valueOf(opString);
				break;
		}
	}

	/**
	 * return a human readable string representation.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(mOperator);
		builder.append(" ");
		builder.append(mMeasure);
		switch (mOperator) {
			case BETWEEN:
				builder.append(" AND ");
				builder.append(mEndMeasure);
				break;
		}
		return builder.toString();
	}

}
