/*
 * Runs one named suite obtained from a DI_ITestSuiteFactory and returns every recorded result
 * keyed by test name, in the order the results were recorded. call creates the suite, announces it
 * to suite listeners, runs each test with its dependencies first, then announces completion.
 * Dependencies are resolved through the same shared map, so a test runs at most once per call, and
 * a test with a failed dependency gets a SKIPPED result instead of running. Test and suite
 * listeners share one EventListenerList and are notified synchronously on the calling thread.
 */
package com.dorviza.server.diagnostics;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.event.EventListenerList;

public class DI_TTestSuiteCallable
implements Callable<Map<String, DI_IResult>>
{
  private String mTestSuiteName;
  private DI_ITestSuiteFactory mFactory;
  /**
   * Stores both listener kinds as (class, listener) pairs; the fire methods pick out entries by
   * class.
   */
  private EventListenerList mListenerList = new EventListenerList();
  
  public DI_TTestSuiteCallable(String testSuiteName,
      DI_ITestSuiteFactory factory)
  {
    mTestSuiteName = testSuiteName;
    mFactory = factory;
  }
  
  /**
   * Runs the suites of an XML configuration file (all, or those named after the file) and prints
   * each test's result: status, name, details, messages and exception.
   */
  public static void main(String[] args)
  throws Exception
  {
    DI_TXMLTestSuiteFactory factory = new DI_TXMLTestSuiteFactory(new File(args[0]).toURI().toURL(),
        new DI_TXMLTestSuiteFactory.ClassTestFactory());
    // Suite names after the file path narrow the run; with only the path, every suite the factory
    // lists is run.
    String[] suiteNames = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : factory.getTestSuiteNames();
    for (String suiteName : suiteNames)
    {
      for (Map.Entry<String, DI_IResult> entry : new DI_TTestSuiteCallable(suiteName, factory).call().entrySet())
      {
        DI_IResult result = entry.getValue();
        // Prints one line per result, for example "ERROR disks/freeSpace low [5]; msg1; msg2",
        // followed by the exception's stack trace if there is one.
        System.out.print(result.getStatus() + " " + suiteName + "/" + entry.getKey()
            + (result.getDetails() != null ? " " + result.getDetails() : ""));
        if (result.getMessages() != null)
        {
          for (String message : result.getMessages())
          {
            System.out.print("; " + message);
          }
        }
        System.out.println();
        if (result.getException() != null)
        {
          result.getException().printStackTrace();
        }
      }
    }
  }
  
  @Override
  public Map<String, DI_IResult> call()
  throws Exception
  {
    DI_ITestSuite testSuite = mFactory.createTestSuite(mTestSuiteName);
    DI_ITest[] tests = testSuite.getTests();
    
    fireTestSuiteWillBeExecuted(testSuite);
    
    // Shared with the dependency resolution below; the returned map also holds results of
    // dependencies that are not in the suite's own test list.
    LinkedHashMap<String, DI_IResult> results = new LinkedHashMap<String, DI_IResult>();
    for (DI_ITest test : tests)
    {
      executeTest(test, results);
    }
    
    fireTestSuiteExecuted(testSuite);
    
    return results;
  }
  
  public void addTestSuiteListener(DI_ITestSuiteListener listener)
  {
    mListenerList.add(DI_ITestSuiteListener.class, listener);
  }
  
  public void removeTestSuiteListener(DI_ITestSuiteListener listener)
  {
    mListenerList.remove(DI_ITestSuiteListener.class, listener);
  }
  
  public void addTestListener(DI_ITestListener listener)
  {
    mListenerList.add(DI_ITestListener.class, listener);
  }
  
  public void removeTestListener(DI_ITestListener listener)
  {
    mListenerList.remove(DI_ITestListener.class, listener);
  }
  
  protected void fireTestSuiteWillBeExecuted(DI_ITestSuite suite)
  {
    Object[] listeners = mListenerList.getListenerList();
    
    DI_TTestSuiteEvent evt = null;
    // Walks the pairs from the end, so the listener added last is notified first; the event is
    // created only if a listener of this kind exists, and all such listeners share it.
    for (int i = listeners.length-2; i >=0; i -= 2)
    {
      if (listeners[i] == DI_ITestSuiteListener.class)
      {
        if (evt == null)
        {
          evt = new DI_TTestSuiteEvent(this, suite);
        }
        
        ((DI_ITestSuiteListener)listeners[i+1]).testSuiteWillBeExecuted(evt);
      }
    }
  }
  
  protected void fireTestSuiteExecuted(DI_ITestSuite suite)
  {
    Object[] listeners = mListenerList.getListenerList();
    
    DI_TTestSuiteEvent evt = null;
    for (int i = listeners.length-2; i >=0; i -= 2)
    {
      if (listeners[i] == DI_ITestSuiteListener.class)
      {
        if (evt == null)
        {
          evt = new DI_TTestSuiteEvent(this, suite);
        }
        
        ((DI_ITestSuiteListener)listeners[i+1]).testSuiteExecuted(evt);
      }
    }
  }
  
  protected void fireTestWillBeExecuted(DI_ITest test)
  {
    Object[] listeners = mListenerList.getListenerList();
    
    DI_TTestEvent evt = null;
    for (int i = listeners.length-2; i >=0; i -= 2)
    {
      if (listeners[i] == DI_ITestListener.class)
      {
        if (evt == null)
        {
          evt = new DI_TTestEvent(this, test);
        }
        
        ((DI_ITestListener)listeners[i+1]).testWillBeExecuted(evt);
      }
    }
  }
  
  protected void fireTestExecuted(DI_ITest test, DI_IResult result)
  {
    Object[] listeners = mListenerList.getListenerList();
    
    DI_TTestEvent evt = null;
    for (int i = listeners.length-2; i >=0; i -= 2)
    {
      if (listeners[i] == DI_ITestListener.class)
      {
        if (evt == null)
        {
          evt = new DI_TTestEvent(this, test, result);
        }
        
        ((DI_ITestListener)listeners[i+1]).testExecuted(evt);
      }
    }
  }
  
  protected void fireTestSkipped(DI_ITest test, DI_IResult result)
  {
    Object[] listeners = mListenerList.getListenerList();
    
    DI_TTestEvent evt = null;
    for (int i = listeners.length-2; i >=0; i -= 2)
    {
      if (listeners[i] == DI_ITestListener.class)
      {
        if (evt == null)
        {
          evt = new DI_TTestEvent(this, test, result);
        }
        
        ((DI_ITestListener)listeners[i+1]).testSkipped(evt);
      }
    }
  }
  
  private void executeTest(DI_ITest test, Map<String, DI_IResult> results)
  {
    checkDependencies(test, results);
    
    // A key already present means the test either ran as another test's dependency or was marked
    // SKIPPED in checkDependencies; both cases suppress execution and the will-be-executed and
    // executed events.
    if (!results.containsKey(test.getName()))
    {
      fireTestWillBeExecuted(test);
      DI_IResult res = test.execute();
      results.put(test.getName(), res);
      fireTestExecuted(test, res);
    }
  }
  
  private void checkDependencies(DI_ITest test,
      Map<String, DI_IResult> results)
  {
    // getDependencies must return a non-null array here; each dependency is run first if it has no
    // result yet.
    for (DI_ITest dependency : test.getDependencies())
    {
      if (!results.containsKey(dependency.getName()))
      {
        executeTest(dependency, results);
      }
      
      DI_IResult res = results.get(dependency.getName());
      // Only OK, WARNING_INFO and WARNING let the test proceed; ERROR, UNKNOWN and SKIPPED stop
      // it. Example: if B returns ERROR, a test depending on B is stored as SKIPPED, testSkipped
      // fires, and its execute is never called. The loop stops at the first such dependency, so
      // later dependencies are not run from here.
      if ((res.getStatus() != DI_IResult.Status.OK) &&
          (res.getStatus() != DI_IResult.Status.WARNING_INFO) &&
          (res.getStatus() != DI_IResult.Status.WARNING))
      {
        SkippedResult skipped = new SkippedResult();
        results.put(test.getName(), skipped);
        fireTestSkipped(test, skipped);
        break;
      }
    }
  }
  
  /**
   * Fixed SKIPPED outcome with no details, exception or messages; getMessages returns null rather
   * than an empty array.
   */
  private static class SkippedResult
  implements DI_IResult
  {
    @Override
    public DI_IResult.Status getStatus()
    {
      return DI_IResult.Status.SKIPPED;
    }
    
    @Override
    public DI_TLocalizedString getDetails()
    {
      return null;
    }
    
    @Override
    public Throwable getException()
    {
      return null;
    }
    
    @Override
    public String[] getMessages()
    {
      return null;
    }
  }
}
