/*
 * Matches a BG_TURL against an operator and search string by turning the URL into text with
 * toString2 and passing that text to a BG_TStringRule with the matching CONTAINS or IS operator.
 * The inner rule is created on the first evaluate and kept in mStringRule, so its compiled
 * patterns are reused on later calls. The operator and string are written and read as a pair in
 * packed and human-readable form.
 */
package com.dorviza.core.predicate;

import com.barco.bg.core.server.bgtypes.BG_EHRSyntaxError;
import com.barco.bg.core.server.bgtypes.BG_IInputStream;
import com.barco.bg.core.server.bgtypes.BG_IOutputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableInputStream;
import com.barco.bg.core.server.bgtypes.BG_THumanReadableOutputStream;
import com.barco.bg.core.server.bgtypes.BG_TURL;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;

public class BG_TURLRule extends BG_IRule {
	private static final long serialVersionUID = -900328345474755381L;

	public enum Operator {
		CONTAINS, IS
	}

	private Operator mOperator;
	private String mString;

	/**
	 * Inner string rule built lazily by evaluate from mOperator and mString; it stays null until
	 * then.
	 */
	private BG_TStringRule mStringRule;

	public BG_TURLRule() {
		this(Operator.CONTAINS, "");
	}

	public BG_TURLRule(Operator operator, String string) {
		mOperator = operator;
		mString = string;
	}

	public Operator getOperator() {
		return mOperator;
	}

	public String getString() {
		return mString;
	}

	public BG_TURLRule withOperator(Operator operator) {
		return new BG_TURLRule(operator, mString);
	}

	public BG_TURLRule withString(String string) {
		return new BG_TURLRule(mOperator, string);
	}

	public void BG_Pack(BG_IOutputStream out) throws IOException {
		out.WriteObject(mOperator.name());
		out.WriteObject(mString);
	}

	public void BG_UnPack(BG_IInputStream in) throws IOException {
		String opString = (String) in.ReadObject();
		mOperator = Operator.valueOf(opString);

		mString = (String) in.ReadObject();
	}

	/**
	 * Unlike the string rule, this writes the string for every operator, and BG_ReadFrom always
	 * reads it back.
	 */
	public void BG_WriteTo(PrintWriter out) throws IOException {
		BG_THumanReadableOutputStream readableOut = new BG_THumanReadableOutputStream(out);

		readableOut.WriteObject(mOperator.name(), false);
		readableOut.WriteObject(mString, false);
	}

	public void BG_ReadFrom(StreamTokenizer in) throws IOException, BG_EHRSyntaxError {
		BG_THumanReadableInputStream readableIn = new BG_THumanReadableInputStream(in);

		String opString = (String) readableIn.ReadObject();
		mOperator = Operator.valueOf(opString);
		mString = (String) readableIn.ReadObject();
	}

	@Override
	public boolean canEvaluate() {
		// A null or empty string cannot be evaluated; in that case evaluate throws
		// BG_TCannotEvaluateException rather than returning false.
		if(mString == null || mString.length() == 0) {
			return false;
		}

		return true;
	}

	@Override
	public boolean evaluate(Object object) {
		if(mString == null || mString.length() == 0) {
			throw new BG_TCannotEvaluateException();
		}

		// Any value that is not a BG_TURL, null included, fails the rule. The string check runs
		// first, so even such values throw when the string is empty.
		if(!(object instanceof BG_TURL)) {
			return false;
		}
		BG_TURL url = (BG_TURL) object;

		if(mStringRule == null) {
			switch(mOperator) {
			case CONTAINS:
				mStringRule = new BG_TStringRule(BG_TStringRule.Operator.CONTAINS, mString);
				break;
			case IS:
				mStringRule = new BG_TStringRule(BG_TStringRule.Operator.IS, mString);
				break;
			}
		}

		// The search syntax is that of BG_TStringRule: with CONTAINS, ';' separates alternatives
		// and spaces separate words that must all appear.
		String compareString = url.toString2();
		return mStringRule.evaluate(compareString);
	}
}
