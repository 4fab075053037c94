package com.dorviza.server.diagnostics;

/** Abstract test definition.
 */
public interface DI_ITest
{
  /** Returns the name of this test.
   * @return non-localized name. */
  public String getName();
  
  /** Returns the display name of this test.
   * @return localized display name */
  public DI_TLocalizedString getLocalizedName();
  
  /** Returns a textual description for this test.
   * @return description. */
  public DI_TLocalizedString getDescription();
  
  /** Returns the test suite owning this test.
   * @return owner test suite. */
  public DI_ITestSuite getTestSuite();
  
  /** Returns the tests that need to execute successfully before this test can be
   * executed.
   * @return dependent tests. */
  public DI_ITest[] getDependencies();
  
  /** Executes this test.
   * @return result of executing this test. */
  public DI_IResult execute();
  
  /**
   * Reads a value callers attached to this test; null when none was stored.
   */
  public Object getClientProperty(Object key);
  
  /**
   * Attaches a value to this test; in DI_TAbstractTest a null value removes the key.
   */
  public void putClientProperty(Object key, Object value);
}
