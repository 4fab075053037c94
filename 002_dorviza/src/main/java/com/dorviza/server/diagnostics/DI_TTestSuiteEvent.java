/*
 * Event carrying the test suite that is about to run or has finished running.
 */
package com.dorviza.server.diagnostics;

import java.util.EventObject;

public class DI_TTestSuiteEvent
extends EventObject
{
  private DI_ITestSuite mTestSuite;
  
  public DI_TTestSuiteEvent(Object source, DI_ITestSuite testSuite)
  {
    super(source);
    
    mTestSuite = testSuite;
  }
  
  public DI_ITestSuite getTestSuite()
  {
    return mTestSuite;
  }
}
