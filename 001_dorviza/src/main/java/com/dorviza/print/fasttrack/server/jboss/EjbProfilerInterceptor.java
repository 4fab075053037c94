package com.dorviza.print.fasttrack.server.jboss;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;

/**
 * EJB interceptor profiles time spent in EJB stack and provides list of beans/methods where most of
 * time is spent
 */
public class EjbProfilerInterceptor extends AbstractInterceptor {
  /** Flag enables profiling */
  public static boolean sProfilerEnabled = false;

  /** Bean name */
  protected String iEjbName;

  /**
   * Helper class used to store info about single method invocations (summarizing multiple
   * invocations). Tracks list of child informations
   */
  public static class EjbProfilerInfo implements Comparable {
    String iBeanName = null;
    String iMethodName = null;
    long   iCounter = 0;
    double iTime = 0.0;
    /**
     * Children are keyed by "bean.method". Each nested call is added under the caller's info,
     * which builds a call tree per root.
     */
    Hashtable iChildrens = new Hashtable ();
    public EjbProfilerInfo (String iBeanName, String iMethodName) {
      this.iBeanName = iBeanName;
      this.iMethodName = iMethodName;
    }
    public String getEjbName () {
      return iBeanName;
    }
    public String getMethodName () {
      return iMethodName;
    }
    public String getName () {
      return iBeanName + "." + iMethodName;
    }
    public long getCounter () {
      return iCounter;
    }
    public double getTime () {
      return iTime;
    }
    public synchronized void addInvocation (double iTime) {
      this.iTime += iTime;
      ++iCounter;
    }
    public void add (EjbProfilerInfo iInfo) {
      this.iTime += iInfo.getTime ();
      this.iCounter += iInfo.getCounter ();
    }
    public EjbProfilerInfo getChild (String iEjb, String iMeth) {
      String name = iEjb + "." + iMeth;
      EjbProfilerInfo info = (EjbProfilerInfo) iChildrens.get (name);
      if (info != null) {
        return info;
      }
      EjbProfilerInfo newInfo = new EjbProfilerInfo (iEjb, iMeth);
      iChildrens.put (name, newInfo);
      return newInfo;
    }
    public Collection getChildren () {
      return iChildrens.values ();
    }
    public double getChildrenTime () {
      double sum = 0.0;
      for (Iterator i = iChildrens.values ().iterator (); i.hasNext ();) {
        EjbProfilerInfo info = (EjbProfilerInfo) i.next ();
        sum += info.getTime ();
      }
      return sum;
    }

    public String toString () {
      // The average is printed only when counter > 0, to avoid dividing by zero. For example, 3
      // calls totalling 1.5 s print "0.500 s in average".
      return getName () + "{" + "called " + getCounter () + "x times, " +
        sDF.format (getTime ()) + " s total time" +
        (getCounter () > 0 ? ", " + sDF.format (getTime ()/getCounter ()) + " s in average" : "") +
        "}";
    }
    public String toStringSucc () {
      return getName () + "{" + "called " + getCounter () + "x times, " +
        sDF.format (getTime ()) + " s total time" +
        (iChildrens.isEmpty () ? "" : " (" + sDF.format (getChildrenTime()) + " s spent in successors)") +
        ( getCounter () > 0 ? ", " + sDF.format (getTime ()/getCounter ()) + " s in average" : "") +
        "}";
    }
    /**
     * Equality and hash use the name only. compareTo uses time, so two equal infos may still
     * compare as different.
     */
    public int hashCode () {
      return getName().hashCode ();
    }
    public boolean equals (Object iOther) {
      if (iOther != null && iOther instanceof EjbProfilerInfo) {
        return getName ().equals (((EjbProfilerInfo) iOther).getName ());
      }
      return false;
    }
    public int compareTo (Object iOther) {
      if (iOther != null && iOther instanceof EjbProfilerInfo) {
        double otherTime = ((EjbProfilerInfo) iOther).getTime ();
        // The order is reversed so that sorting puts the largest total time first. A non-profiler
        // argument always compares as 1.
        return getTime () < otherTime ? 1 : getTime () == otherTime ? 0 : -1;
      }
      return 1;
    }
    /**
     * Only the totals are copied. Children are not.
     */
    public Object clone () {
      EjbProfilerInfo info = new EjbProfilerInfo (iBeanName, iMethodName);
      info.add (this);
      return info;
    }
  }

  /**
   * Hashtable (String beanName.methodName -> EjbProfilerInfo) containing time stored for top level
   * methods (e.g. unit test methods)
   */
  public static Hashtable sRootInvocations = new Hashtable ();

  /**
   * Current EjbProfilerInfo for each SessionBean thread (stored as thread's object)
   */
  private static ThreadLocal sCurrentInvocation = new ThreadLocal () {
    // With no active profiled call the value is null, so the thread's next call is treated as a
    // root.
    protected synchronized Object initialValue () {
      return null;
    }
  };

  /** Decimal format of double */
  private static DecimalFormat sDF = new DecimalFormat ("0.000", new DecimalFormatSymbols (Locale.US));

  public void create () throws Exception {
    super.start ();
    iEjbName = getContainer().getBeanMetaData ().getEjbName ();
  }

  /**
   * Intercept call. Register all information in currently processed profiler info or append new
   * one.
   */
  public Object invoke (Invocation invocation) throws Exception {
    // The flag is read on every call. If profiling is switched on during a call, its nested calls
    // are recorded as roots.
    if (!sProfilerEnabled) {
      return getNext ().invoke (invocation);
    }

    // get business method name
    String methodName = invocation.getMethod () == null ? null : invocation.getMethod ().getName ();
    // old info
    EjbProfilerInfo old = null;
    // current info
    EjbProfilerInfo current = null;
    // test info
    EjbProfilerInfo test = null;

    // get profile info, based on current value of thread-local info
    if (methodName != null) {
      old = (EjbProfilerInfo) sCurrentInvocation.get ();
      if (old == null) {
        // try to get test name from ANY first argument of the method
        String testName = null;
        // Any root call whose first argument is a String is grouped under that string. For
        // example, "testFoo" calling Bean.run is stored at sRootInvocations["testFoo"], child
        // "Bean.run".
        if (invocation.getArguments ().length > 0 && invocation.getArguments () [0] != null &&
          invocation.getArguments () [0] instanceof String)
        {
          testName = (String) invocation.getArguments () [0];
        }
        // remember test too
        if (testName != null) {
          // get/add test
          test = (EjbProfilerInfo) sRootInvocations.get (testName);
          if (test == null) {
            // A test info has a null method name, so its getName() ends in ".null".
            test = new EjbProfilerInfo (testName, null);
            sRootInvocations.put (testName, test);
          }
          // get/add method
          current = test.getChild (iEjbName, methodName);
        }
        else {
          synchronized (sRootInvocations) {
            current = (EjbProfilerInfo) sRootInvocations.get (iEjbName + "." + methodName);
            if (current == null) {
              current = new EjbProfilerInfo (iEjbName, methodName);
              sRootInvocations.put (iEjbName + "." + methodName, current);
            }
          }
        }
      }
      else {
        // get/add info
        current = old.getChild (iEjbName, methodName);
      }
      // set new current info
      sCurrentInvocation.set (current);
    }
    Exception call_exception = null;
    Object ret = null;
    // Elapsed time includes nested calls, so a parent's time contains its children's time.
    // toStringSucc shows that share.
    double time_start = JProf.currentTimeSec ();

    // intercept
    try {
      ret = getNext ().invoke (invocation);
    }
    catch (Exception e) {
      // The exception is held so that timing and restoring the thread-local happen on failure too.
      // It is rethrown afterwards.
      call_exception = e;
    }

    double time_end = JProf.currentTimeSec ();
    // append time
    if (methodName != null) {
      if (test != null) {
        test.addInvocation (time_end - time_start);
      }
      current.addInvocation (time_end - time_start);

      // reset last info
      sCurrentInvocation.set (old);
    }

    if (call_exception != null) {
      throw call_exception;
    }

    return ret;
  }
}
