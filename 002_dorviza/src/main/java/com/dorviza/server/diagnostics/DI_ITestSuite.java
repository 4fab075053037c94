package com.dorviza.server.diagnostics;

/**
 * A named group of tests, run together by DI_TTestSuiteCallable.
 */
public interface DI_ITestSuite
{
  /** Return the name of this test suite. */
  public String getName();
  
  /** Return all tests known by this suite. */
  public DI_ITest[] getTests();
}
