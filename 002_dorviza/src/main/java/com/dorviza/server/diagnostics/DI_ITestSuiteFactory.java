/*
 * Creates test suites by name and lists the names it can create.
 */
package com.dorviza.server.diagnostics;

public interface DI_ITestSuiteFactory
{
  public DI_ITestSuite createTestSuite(String testSuiteName) throws Exception;
  
  public String[] getTestSuiteNames() throws Exception;
}
