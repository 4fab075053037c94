/*
 * Event naming the test involved and, for completed or skipped tests, its result; the result is
 * null before execution.
 */
package com.dorviza.server.diagnostics;

import java.util.EventObject;

public class DI_TTestEvent
extends EventObject
{
  private final DI_ITest mTest;
  private final DI_IResult mResult;
  
  public DI_TTestEvent(Object source, DI_ITest test)
  {
    this(source, test, null);
  }
  
  public DI_TTestEvent(Object source, DI_ITest test, DI_IResult result)
  {
    super(source);
    
    mTest = test;
    mResult = result;
  }
  
  public DI_ITest getTest()
  {
    return mTest;
  }
  
  public DI_IResult getResult()
  {
    return mResult;
  }
}
