package com.dorviza.server.diagnostics;

/**
 * Outcome of one test run: a status, plus optional localized details, exception and messages.
 */
public interface DI_IResult
{
  public static enum Status
  {
    /** The status could not be determined.*/
    UNKNOWN,
    
    /** The test completed successfully.*/
    OK,
    
    /** The test completed with additional information.*/
    WARNING_INFO,
    
    /** The test completed with a warning.*/
    WARNING,
    
    /** The test completed with an error.*/
    ERROR,
    
    /** The test was not executed because another test that this test depended
     *  upon did not complete successfully.
     */
    SKIPPED
  }
  
  /**
   * Callers treat OK, WARNING_INFO and WARNING as passed when deciding whether dependent tests
   * run.
   */
  public Status getStatus();
  
  public DI_TLocalizedString getDetails();
  
  public Throwable getException();
  
  public String[] getMessages();
}
