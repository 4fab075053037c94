package com.dorviza.core.predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A {@link com.dorviza.core.predicate.BG_IPredicate} converter.
 *
 */
public class BG_TPredicateConverter
{
  /**
   * Keyed by exact rule class. Lookup also walks the superclass chain (see getDefaultConverter),
   * so one entry can cover a rule and its subclasses.
   */
  private HashMap<Class<? extends BG_IRule>, BG_IPredicateConverter> mDefaultConverters = new HashMap<>();
  /**
   * Per-attribute converters take precedence over the rule-type defaults in convert().
   */
  private HashMap<String, BG_IPredicateConverter> mConverters = new HashMap<>();
  private BG_ICollectionConverter                 mCollectionConverter;

  /**
   * Set the default converter for a kind of rule.
   *
   * @param type      The rule type
   * @param converter The converter
   */
  public void setConverter(Class<? extends BG_IRule> type, BG_IPredicateConverter converter)
  {
    mDefaultConverters.put(type, converter);
  }

  /**
   * Set the converter for a specific attribute.
   *
   * @param attribute The attribute
   * @param converter The converter
   */
  public void setConverter(String attribute, BG_IPredicateConverter converter)
  {
    mConverters.put(attribute, converter);
  }

  /**
   * Set the default converter for a kind of rule.
   *
   * @param type      The rule type
   * @param converter The converter
   */
  public void setConverter(Class<? extends BG_IRule> type, BG_IRuleConverter converter)
  {
    // The adapter only rewrites comparison predicates and passes every other predicate through
    // unchanged.
    setConverter(type, new PredicateAdapter(converter));
  }

  /**
   * Set the converter for a specific attribute.
   *
   * @param attribute The attribute
   * @param converter The converter
   */
  public void setConverter(String attribute, BG_IRuleConverter converter)
  {
    setConverter(attribute, new PredicateAdapter(converter));
  }

  /**
   * Set the converter for a collection name in an "exists" predicate.
   *
   * @param converter The converter
   */
  public void setConverter(BG_ICollectionConverter converter)
  {
    mCollectionConverter = converter;
  }

  /**
   * Convert a predicate.
   *
   * @param predicate The predicate
   * @return The converted predicate
   */
  public BG_IPredicate convert(BG_IPredicate predicate)
  {
    // This visitor class must visit every concrete implementation of BG_IPredicate

    if (predicate instanceof BG_TCompoundPredicate)
    {
      BG_TCompoundPredicate cpred = (BG_TCompoundPredicate)predicate;

      List<BG_IPredicate> subresult = new ArrayList<BG_IPredicate>(cpred.getPredicates().length);
      boolean changed = false;

      for (BG_IPredicate subpred: cpred.getPredicates())
      {
        BG_IPredicate subconv = convert(subpred);
        // A dropped child (null result) also counts as a change, so the compound is rebuilt
        // without it.
        if (subconv != subpred) { changed = true; }
        if (subconv != null) { subresult.add(subconv); }
      }

      // Returning the same instance tells callers nothing changed, so reference comparisons
      // further up the tree stay meaningful.
      if (!changed) { return predicate; }
      // If every child was dropped, the compound is dropped too. For example, AND(a, b) with both
      // converted to null becomes null rather than an empty AND.
      if (subresult.isEmpty()) { return null; }

      BG_IPredicate[] subpreds = new BG_IPredicate[subresult.size()];
      subresult.toArray(subpreds);

      return cpred.withPredicates(subpreds);
    }
    else if (predicate instanceof BG_TComparisonPredicate)
    {
      BG_TComparisonPredicate cpred = (BG_TComparisonPredicate)predicate;

      BG_IRule rule = cpred.getRule();
      BG_IPredicateConverter converter = mConverters.get(cpred.getAttribute());

      // Used only when no converter is registered for the attribute.
      if (converter == null) { converter = getDefaultConverter(rule.getClass()); }
      // A comparison with no applicable converter is kept as is.
      if (converter == null) { return predicate; }

      BG_IPredicate result = converter.convert(cpred);
      if (result == null) { return null; }
      else if (result == cpred) { return predicate; }

      return result;
    }
    else if (predicate instanceof BG_TExistsPredicate)
    {
      BG_TExistsPredicate epred = (BG_TExistsPredicate)predicate;

      BG_IPredicate pred = epred.getPredicate();
      BG_IPredicate res1 = convert(pred);

      // A dropped inner predicate drops the whole exists predicate.
      if (res1 == null) { return null; }

      String collection = epred.getCollection();
      String res2;
      if(mCollectionConverter != null)
      {
        res2 = mCollectionConverter.convert(collection);
      }
      else
      {
        res2 = collection;
      }


      // A collection that the collection converter maps to null also drops the predicate.
      if (res2 == null) { return null; }

      // Both parts are compared by reference. Unchanged parts keep the original instance.
      if (res1 == pred && res2 == collection) { return epred; }

      return epred.withPredicate(res1).withCollection(res2);
    }
    else
    {
      // Predicate types not handled above are dropped from the result.
      return null;
    }
  }

  private BG_IPredicateConverter getDefaultConverter(Class<? extends BG_IRule> ruleClass)
  {
    // Ends the recursion if the class chain runs out.
    if (ruleClass == null) { return null; }

    BG_IPredicateConverter ret = mDefaultConverters.get(ruleClass);
    if (ret != null) { return ret; }

    // Try the superclass
    Class<?> superClass = ruleClass.getSuperclass();
    // The exact class is checked before its ancestors, so a converter registered for a subclass
    // overrides one registered for its parent. The walk stops at the first ancestor that is not a
    // BG_IRule.
    if (BG_IRule.class.isAssignableFrom(superClass))
    {
      @SuppressWarnings("unchecked")
      Class<? extends BG_IRule> superClass2 = (Class<? extends BG_IRule>)superClass;
      ret = getDefaultConverter(superClass2);
    }

    return ret;
  }

  private static class PredicateAdapter implements BG_IPredicateConverter
  {
    private BG_IRuleConverter mRuleConverter;

    public PredicateAdapter(BG_IRuleConverter ruleConverter)
    {
      mRuleConverter = ruleConverter;
    }

    @Override
    public BG_IPredicate convert(BG_IPredicate predicate)
    {
      if (predicate instanceof BG_TComparisonPredicate)
      {
        BG_TComparisonPredicate cpred = (BG_TComparisonPredicate)predicate;

        BG_IRule rule1 = cpred.getRule();
        BG_IRule rule2 = mRuleConverter.convert(rule1, cpred.getAttribute());

        // A null rule drops the predicate, matching the null convention in
        // BG_TPredicateConverter.convert.
        if (rule2 == null) { return null; }
        // Same rule, same predicate instance, so the caller sees no change.
        if (rule2 == rule1) { return predicate; }

        return cpred.withRule(rule2);
      }
      else
      {
        return predicate;
      }
    }
  }
}
