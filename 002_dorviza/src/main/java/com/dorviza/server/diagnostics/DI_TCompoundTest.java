/*
 * Test that runs an ordered list of child tests and condenses their outcomes into one result.
 * Children run in insertion order. Before each child, its dependencies run first, recursively, and
 * share a name-keyed map, so each name executes at most once per execute call. A child whose
 * dependency did not end OK, WARNING_INFO or WARNING is recorded as SKIPPED without running. done
 * then picks the single most severe result to represent the whole group.
 */
package com.dorviza.server.diagnostics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class DI_TCompoundTest
extends DI_TAbstractTest
{
  private ArrayList<DI_ITest> mTests;
  
  public DI_TCompoundTest(String name, DI_TLocalizedString localizedName,
      DI_TLocalizedString description, DI_ITestSuite testSuite)
  {
    super(name, localizedName, description, testSuite);
    
    mTests = new ArrayList<DI_ITest>();
  }
  
  public DI_TCompoundTest(String name, DI_TLocalizedString localizedName,
      DI_TLocalizedString description, DI_ITestSuite testSuite,
      DI_ITest[] dependencies)
  {
    super(name, localizedName, description, testSuite, dependencies);
    
    mTests = new ArrayList<DI_ITest>();
  }
  
  public void addTest(DI_ITest test)
  {
    mTests.add(test);
  }
  
  @Override
  public DI_IResult execute()
  {
    // Keyed by test name; entries may include dependencies that are not children of this test.
    LinkedHashMap<String, DI_IResult> results = new LinkedHashMap<String, DI_IResult>();
    
    for (DI_ITest test : mTests)
    {
      executeTest(test, results);
    }
    
    return done(results);
  }
  
  /**
   * Picks one child result by severity: the first ERROR, else the first WARNING, else the first
   * WARNING_INFO, else the first UNKNOWN, else the last OK, else the last result (all SKIPPED).
   * Example: statuses [OK, WARNING, ERROR, OK] return the third. Returns null when there are no
   * children.
   */
  protected DI_IResult done(Map<String, DI_IResult> results)
  {
    ArrayList<DI_IResult> res = new ArrayList<DI_IResult>();
    for (DI_ITest test : mTests)
    {
      res.add(results.get(test.getName()));
    }
    
    if (res.isEmpty())
    {
      return null;
    }
    
    ArrayList<DI_IResult.Status> statusList = new ArrayList<DI_IResult.Status>();
    for (DI_IResult result : res)
    {
      statusList.add(result.getStatus());
    }
    
    int last = -1;
    last = statusList.indexOf(DI_IResult.Status.ERROR);
    if (last >= 0)
    {
      return res.get(last);
    }
    last = statusList.indexOf(DI_IResult.Status.WARNING);
    if (last >= 0)
    {
      return res.get(last);
    }
    last = statusList.indexOf(DI_IResult.Status.WARNING_INFO);
    if (last >= 0)
    {
      return res.get(last);
    }
    last = statusList.indexOf(DI_IResult.Status.UNKNOWN);
    if (last >= 0)
    {
      return res.get(last);
    }
    last = statusList.lastIndexOf(DI_IResult.Status.OK);
    if (last >= 0)
    {
      return res.get(last);
    }
    
    return res.get(res.size()-1);
  }
  
  public DI_ITest[] getTests()
  {
    return mTests.toArray(new DI_ITest[mTests.size()]);
  }
  
  private void executeTest(DI_ITest test, Map<String, DI_IResult> results)
  {
    checkDependencies(test, results);
    
    if (!results.containsKey(test.getName()))
    {
      DI_IResult res = test.execute();
      results.put(test.getName(), res);
    }
  }
  
  private void checkDependencies(DI_ITest test, Map<String, DI_IResult> results)
  {
    if (test.getDependencies() == null)
    {
      return;
    }
    
    for (DI_ITest dependency : test.getDependencies())
    {
      if (!results.containsKey(dependency.getName()))
      {
        executeTest(dependency, results);
      }
      
      DI_IResult res = results.get(dependency.getName());
      if ((res.getStatus() != DI_IResult.Status.OK) &&
          (res.getStatus() != DI_IResult.Status.WARNING_INFO) &&
          (res.getStatus() != DI_IResult.Status.WARNING))
      {
        DI_TResultBuilder skipped = new DI_TResultBuilder();
        skipped.setStatus(DI_IResult.Status.SKIPPED);
        // Storing SKIPPED under the test's name makes executeTest find the key, so execute is
        // never called for it.
        results.put(test.getName(), skipped.toResult());
        break;
      }
    }
  }
}
