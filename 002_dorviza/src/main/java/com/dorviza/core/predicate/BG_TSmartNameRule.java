/*
 * Holds an operator and up to two strings, and writes or reads them in a binary and a
 * human-readable form. Matching a value works on demand: the first call to canEvaluate or evaluate
 * builds a string rule or a measure rule from the operator and strings and caches it. Each later
 * call reuses that cached rule. Before the cached rule sees an incoming string, the string is
 * turned into the form that rule expects.
 */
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
 * A rule that operates on names, either as strings or as measures.
 */
public class BG_TSmartNameRule extends BG_IRule
{
  private static final long serialVersionUID = 452480745674106L;

  /**
   * CONTAINS through EMPTY map to string-rule operators, and EQUALS through BETWEEN map to
   * measure-rule operators, as createDelegate and convertString show.
   */
  public static enum Operator { CONTAINS, BEGINS_WITH, ENDS_WITH, IS, EMPTY, EQUALS, LESS_THAN, GREATER_THAN, BETWEEN }

  private Operator mOperator;
  private String mString1;
  /**
   * Read only under BETWEEN, both when building the measure rule and in the human-readable form.
   */
  private String mString2;

  // Implementation note: this class is a facade over the BG_TStringRule and BG_TMeasureRule objects.
  // The delegate is only created when evaluate() or canEvaluate() is called.
  //
  private BG_IRule mDelegate;

  public BG_TSmartNameRule()
  {
    // An empty CONTAINS pattern.
    this(Operator.CONTAINS, "", "");
  }

  public BG_TSmartNameRule(Operator operator, String string1)
  {
    // Leaves string2 null, which only BETWEEN reads.
    this(operator, string1, null);
  }

  /**
   *
   * @param string2 Only used when operator is BETWEEN
   */
  public BG_TSmartNameRule(Operator operator, String string1, String string2)
  {
    mOperator = operator;
    mString1 = string1;
    mString2 = string2;
  }

  public Operator getOperator()
  {
    return mOperator;
  }

  /**
   * Returns a new rule and leaves this one unchanged; the copy starts with no cached delegate.
   */
  public BG_TSmartNameRule withOperator(Operator operator)
  {
    return new BG_TSmartNameRule(operator, mString1, mString2);
  }

  public String getString1()
  {
    return mString1;
  }

  public BG_TSmartNameRule withString1(String string1)
  {
    return new BG_TSmartNameRule(mOperator, string1, mString2);
  }

  public String getString2()
  {
    return mString2;
  }

  public BG_TSmartNameRule withString2(String string2)
  {
    return new BG_TSmartNameRule(mOperator, mString1, string2);
  }

  public void BG_Pack(BG_IOutputStream outputStream)
    throws IOException
  {
    // Writes the operator name and then both strings, even when string2 is null, in the same order
    // BG_UnPack reads them.
    outputStream.WriteObject(mOperator.name());
    outputStream.WriteObject(mString1);
    outputStream.WriteObject(mString2);
  }

  public void BG_UnPack(BG_IInputStream inputStream)
    throws IOException
  {
    // Enum valueOf throws IllegalArgumentException for an unknown operator name.
    mOperator= Operator.valueOf((String)inputStream.ReadObject());
    mString1= (String)inputStream.ReadObject();
    mString2= (String)inputStream.ReadObject();
  }

  public void BG_WriteTo(PrintWriter writer)
    throws IOException
  {
    BG_THumanReadableOutputStream outputStream = new BG_THumanReadableOutputStream(writer);
    // How many strings follow the operator depends on it: none for EMPTY, two for BETWEEN, one
    // otherwise.
    outputStream.WriteObject(mOperator.name(), false);

    switch (mOperator)
    {
    case CONTAINS:
    case BEGINS_WITH:
    case ENDS_WITH:
    case IS:
    case EQUALS:
    case LESS_THAN:
    case GREATER_THAN:
      outputStream.WriteObject(mString1, false);
      break;

    case BETWEEN:
      outputStream.WriteObject(mString1, false);
      outputStream.WriteObject(mString2, false);
      break;

    default:
      break;
    }
  }

  public void BG_ReadFrom(StreamTokenizer tokenizer)
    throws IOException, BG_EHRSyntaxError
  {
    BG_THumanReadableInputStream inputStream = new BG_THumanReadableInputStream(tokenizer);
    // Must follow the same cases as BG_WriteTo; under EMPTY no string is read, so both strings
    // keep their earlier values.
    mOperator= Operator.valueOf((String)inputStream.ReadObject());

    switch (mOperator)
    {
    case CONTAINS:
    case BEGINS_WITH:
    case ENDS_WITH:
    case IS:
    case EQUALS:
    case LESS_THAN:
    case GREATER_THAN:
      mString1 = (String)inputStream.ReadObject();
      break;

    case BETWEEN:
      mString1 = (String)inputStream.ReadObject();
      mString2 = (String)inputStream.ReadObject();
      break;

    default:
      break;
    }
  }

  @Override
  public boolean canEvaluate()
  {
    // Builds the delegate on first use and keeps it for later calls.
    if (mDelegate == null) { mDelegate = createDelegate(); }
    return mDelegate.canEvaluate();
  }

  @Override
  public boolean evaluate(Object value)
  {
    // A non-string value, null included, never reaches the delegate; it matches only under EMPTY.
    // For example, null under CONTAINS gives false.
    if (!(value instanceof String)) { return mOperator.equals(Operator.EMPTY); }


    if (mDelegate == null) { mDelegate = createDelegate(); }
    return mDelegate.evaluate(convertString((String)value));
  }

  /**
   * Under LESS_THAN, for example, the value "10" becomes Measure.valueOf("10"), which is compared
   * with the measure built from mString1.
   */
  private Object convertString(String value)
  {
    switch (mOperator)
    {
    case CONTAINS:
    case BEGINS_WITH:
    case ENDS_WITH:
    case IS:
    case EMPTY:
      return value;

    case EQUALS:
    case LESS_THAN:
    case GREATER_THAN:
    case BETWEEN:
      return Measure.valueOf(value);

    default:
      // Reached only for an operator missing from the cases above.
      throw new IllegalArgumentException("Impossible operator: " + mOperator);
    }
  }

  private BG_IRule createDelegate()
  {
    switch (mOperator)
    {
    case CONTAINS:
      return new BG_TStringRule(BG_TStringRule.Operator.CONTAINS, mString1);
    case BEGINS_WITH:
      return new BG_TStringRule(BG_TStringRule.Operator.BEGINS_WITH, mString1);
    case ENDS_WITH:
      return new BG_TStringRule(BG_TStringRule.Operator.ENDS_WITH, mString1);
    case IS:
      return new BG_TStringRule(BG_TStringRule.Operator.IS, mString1);
    case EMPTY:
      return new BG_TStringRule(BG_TStringRule.Operator.EMPTY, mString1);

    case EQUALS:
      // The strings are parsed as measures only here, so any error from Measure.valueOf shows up
      // on the first canEvaluate or evaluate call rather than in a constructor.
      return new BG_TMeasureRule(BG_TMeasureRule.Operator.EQUALS, Measure.valueOf(mString1));
    case LESS_THAN:
      return new BG_TMeasureRule(BG_TMeasureRule.Operator.LESS_THAN, Measure.valueOf(mString1));
    case GREATER_THAN:
      return new BG_TMeasureRule(BG_TMeasureRule.Operator.GREATER_THAN, Measure.valueOf(mString1));
    case BETWEEN:
      return new BG_TMeasureRule(BG_TMeasureRule.Operator.BETWEEN, Measure.valueOf(mString1), Measure.valueOf(mString2));

    default:
      throw new IllegalArgumentException("Impossible operator: " + mOperator);
    }
  }
}
