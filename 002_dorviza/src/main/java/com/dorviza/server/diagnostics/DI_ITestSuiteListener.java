/*
 * Receives notifications immediately before and after a whole test suite is run.
 */
package com.dorviza.server.diagnostics;

import java.util.EventListener;

public interface DI_ITestSuiteListener
extends EventListener
{
  public void testSuiteWillBeExecuted(DI_TTestSuiteEvent event);

  public void testSuiteExecuted(DI_TTestSuiteEvent event);
}
