/*
 * Receives per-test notifications before a test runs, after it runs, and when it is skipped.
 */
package com.dorviza.server.diagnostics;

import java.util.EventListener;

public interface DI_ITestListener
extends EventListener
{
  public void testWillBeExecuted(DI_TTestEvent event);

  public void testExecuted(DI_TTestEvent event);

  public void testSkipped(DI_TTestEvent event);
}
