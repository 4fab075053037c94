package com.dorviza.core.predicate;

import java.util.HashMap;

public class BG_TPredicateEvaluator<T>
{
  /**
   * Used by evaluate(object, predicate). It must be set before comparisons that have no
   * attribute-specific evaluator are evaluated.
   */
  private BG_IDictionary<? super T> mDictionary;

  /**
   * Keyed by attribute. An entry replaces the dictionary lookup plus rule evaluation for that
   * attribute.
   */
  private HashMap<String, BG_IRuleEvaluator<T>> mRuleEvaluators = new HashMap<>();
  /**
   * Keyed by collection name. evaluate() throws for an exists predicate whose collection has no
   * entry.
   */
  private HashMap<String, BG_IExistsPredicateEvaluator<T>> mExistsPredicateEvaluators = new HashMap<>();

  /**
   * Set the dictionary.
   *
   * @param dictionary The dictionary
   */
  public void setDictionary(BG_IDictionary<? super T> dictionary)
  {
    mDictionary = dictionary;
  }

  /**
   * Get the dictionary.
   *
   * @return The dictionary
   */
  public BG_IDictionary<? super T> getDictionary()
  {
    return mDictionary;
  }

  /**
   * Set the rule evaluator to use for a specific attribute.
   *
   * @param attribute The attribute
   * @param ruleEvaluator The rule evaluator
   */
  public void setRuleEvaluator(String attribute, BG_IRuleEvaluator<T> ruleEvaluator)
  {
    mRuleEvaluators.put(attribute, ruleEvaluator);
  }

  /**
   * Set the exists predicate evaluator to use for a specific collection.
   *
   * @param collection The collection
   * @param existsPredicateEvaluator The exists predicate evaluator
   */
  public void setExistsPredicateEvaluator(String collection, BG_IExistsPredicateEvaluator<T> existsPredicateEvaluator)
  {
    mExistsPredicateEvaluators.put(collection, existsPredicateEvaluator);
  }

  /**
   * Check if a predicate can be evaluated by this object.
   *
   * @param predicate The predicate
   * @return true if it can be evaluated, false otherwise
   */
  public boolean canEvaluate(BG_IPredicate predicate)
  {
    // Note: if an unexpected runtime exception is thrown, check that `predicate' is
    // an immutable object.
    //
    if (predicate instanceof BG_TCompoundPredicate)
    {
      BG_TCompoundPredicate pred = (BG_TCompoundPredicate)predicate;

      for (BG_IPredicate p : pred.getPredicates())
      {
        // A compound is evaluable if any child is. A compound with no children is not evaluable.
        if (canEvaluate(p)) { return true; }
      }

      return false;
    }
    else if (predicate instanceof BG_TComparisonPredicate)
    {
      BG_TComparisonPredicate pred = (BG_TComparisonPredicate)predicate;
      return pred.getRule().canEvaluate();
    }
    else if (predicate instanceof BG_TExistsPredicate)
    {
      BG_TExistsPredicate pred = (BG_TExistsPredicate)predicate;
      BG_IPredicate pred2 = pred.getPredicate();
      // An exists predicate with no inner predicate is never evaluable.
      if (pred2 == null) { return false; }

      return canEvaluate(pred2);
    }

    return false;
  }

  /**
   * Evaluate a predicate for an object.
   * <p>
   * If the predicate <em>can</em> be evaluated but does not match, return false. If the predicate <em>cannot</em> be
   * evaluated return <code>true</code> (in other words, return true if the predicate matches <em>or</em> cannot be evaluated).
   * </p>
   *
   * @param object The object
   * @param predicate The predicate
   * @return The boolean result
   * @throws NullPointerException if the dictionary is null
   */
  public boolean evaluate(T object, BG_IPredicate predicate)
  {
    return evaluate(object, predicate, mDictionary);
  }

  @Deprecated
  public boolean evaluate(T object, BG_IPredicate predicate, BG_IDictionary<? super T> dictionary)
  {
    // This visitor class must visit every concrete implementation of BG_IPredicate
    // This implementation must stay consistent with canEvaluate()
    // Note: if an unexpected runtime exception is thrown, check that `predicate' is
    // an immutable object.
    //
    if (predicate instanceof BG_TCompoundPredicate)
    {
      BG_TCompoundPredicate pred = (BG_TCompoundPredicate) predicate;
      boolean canEvaluate = false;

      switch (pred.getOperator())
      {
        case AND:
        {
          for (BG_IPredicate p : pred.getPredicates())
          {
            // Children that cannot be evaluated are skipped and do not affect the result. An AND
            // with no evaluable children is true.
            if (!canEvaluate(p)) { continue; }

            canEvaluate = true;
            if (!evaluate(object, p, dictionary)) { return false; }
          }

          if (canEvaluate) { return true; }
          return true;
        }

        case OR:
        {
          for (BG_IPredicate p : pred.getPredicates())
          {
            if (!canEvaluate(p)) { continue; }

            canEvaluate = true;
            if (evaluate(object, p, dictionary)) { return true; }
          }

          // At least one child was evaluable and none matched, so the result is false. With no
          // evaluable children the result is true, per the "cannot be evaluated means true" rule.
          if (canEvaluate) { return false; }
          return true;
        }

        case NOT:
        {
          for (BG_IPredicate p : pred.getPredicates())
          {
            if (!canEvaluate(p)) { continue; }

            canEvaluate = true;
            // NOT behaves as NOR over the evaluable children: it is true unless some evaluable
            // child matches. For example, NOT(a, b) with a false and b true gives false.
            if (evaluate(object, p, dictionary)) { return false; }
          }

          if (canEvaluate) { return true; }
          return true;
        }
      }

      // Reached only for an operator other than AND, OR or NOT.
      return false;
    }
    else if (predicate instanceof BG_TComparisonPredicate)
    {
      BG_TComparisonPredicate pred = (BG_TComparisonPredicate) predicate;
      BG_IRuleEvaluator<T> ruleEvaluator = mRuleEvaluators.get(pred.getAttribute());
      if (ruleEvaluator != null)
      {
        return ruleEvaluator.evaluate(object, pred.getRule(), pred.getAttribute(), dictionary);
      }
      else
      {
        // Throws NullPointerException when no dictionary was set or passed.
        Object value = dictionary.get(object, pred.getAttribute());
        return pred.getRule().evaluate(value);
      }
    }
    else if (predicate instanceof BG_TExistsPredicate)
    {
      BG_TExistsPredicate pred = (BG_TExistsPredicate) predicate;
      BG_IPredicate pred2 = pred.getPredicate();
      String collection = pred.getCollection();

      BG_IExistsPredicateEvaluator<T> existsEvaluator = mExistsPredicateEvaluators.get(collection);
      if (existsEvaluator == null)
      {
        throw new IllegalStateException("no exists predicate evaluator was installed for the collection " + collection);
      }

      // pred2 may be null and is passed through as is. This branch does not consult canEvaluate
      // itself; compound parents do that.
      boolean exists = existsEvaluator.evaluate(object, collection, pred2, dictionary);

      BG_TExistsPredicate.Operator op = pred.getOperator();
      if (BG_TExistsPredicate.Operator.NOT_EXISTS.equals(op))
      {
        // NOT_EXISTS is the inverse of the evaluator's answer.
        exists = !exists;
      }

      return exists;
    }

    // Unknown predicate types never match.
    return false;
  }
}
