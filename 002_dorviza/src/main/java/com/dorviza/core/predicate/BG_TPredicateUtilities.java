package com.dorviza.core.predicate;

import com.barco.bg.core.server.bgtypes.BG_TOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class BG_TPredicateUtilities
{
  private BG_TPredicateUtilities()
  {
    // do nothing
  }

  /**
   * Counts comparison predicates, the leaves of the tree. Exists predicates contribute their inner
   * predicate's count. For example, AND(a, OR(b, c)) gives 3. A null predicate gives 0.
   */
  public static int getRuleCount(BG_IPredicate predicate)
  {
    if (predicate == null) { return 0; }

    //
    // This visitor class must visit every concrete implementation of BG_IPredicate
    //

    if (predicate instanceof BG_TCompoundPredicate)
    {
      BG_TCompoundPredicate cpred = (BG_TCompoundPredicate) predicate;

      int rules = 0;
      for (BG_IPredicate subpred : cpred.getPredicates())
      {
        rules += getRuleCount(subpred);
      }

      return rules;
    }
    else if (predicate instanceof BG_TComparisonPredicate)
    {
      return 1;
    }
    else if (predicate instanceof BG_TExistsPredicate)
    {
      BG_TExistsPredicate epred = (BG_TExistsPredicate) predicate;
      return getRuleCount(epred.getPredicate());
    }
    else
    {
      // Unknown predicate types are rejected here, whereas the converter drops them.
      throw new IllegalArgumentException("bad predicate");
    }
  }

  /**
   * Compares two predicates for equality by comparing their serialized forms.
   *
   * @param pred1 the first predicate.
   * @param pred2 the second predicate.
   * @return <code>true</code> if both predicates are equal, <code>false</code> otherwise.
   */
  public static boolean equals(BG_IPredicate pred1, BG_IPredicate pred2)
  {
    if (pred1 == pred2) { return true; }
    if (pred1 == null || pred2 == null) { return false; }

    // Two distinct instances are equal only when their serialized bytes match exactly.
    return Arrays.equals(getIdentity(pred1), getIdentity(pred2));
  }

  public static int hashCode(final BG_IPredicate pred)
  {
    // Derived from the same bytes as equals(), which keeps the two consistent. A null predicate
    // hashes to 0.
    return Arrays.hashCode(getIdentity(pred));
  }

  private static byte[] getIdentity(final BG_IPredicate pred)
  {
    if (pred == null) { return null; }

    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final BG_TOutputStream stream = new BG_TOutputStream(out);

    try
    {
      stream.WriteObject(pred);
    }
    catch (IOException e)
    {
      // Impossible: we're writing to memory
      return null;
    }

    return out.toByteArray();
  }
}
