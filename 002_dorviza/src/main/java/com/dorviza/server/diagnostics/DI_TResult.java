/*
 * Plain value object carrying a test's status, localized details, optional exception and message
 * lines, as built by DI_TResultBuilder.
 */
package com.dorviza.server.diagnostics;

public class DI_TResult
implements DI_IResult
{
  private DI_IResult.Status mStatus;
  private DI_TLocalizedString mDetails;
  private Throwable mException;
  private String[] mMessages;
  
  public DI_TResult(DI_IResult.Status status, DI_TLocalizedString details,
      Throwable e, String[] messages)
  {
    mStatus = status;
    mDetails = details;
    mException = e;
    mMessages = messages;
  }
  
  @Override
  public DI_IResult.Status getStatus()
  {
    return mStatus;
  }
  
  @Override
  public DI_TLocalizedString getDetails()
  {
    return mDetails;
  }
  
  @Override
  public Throwable getException()
  {
    return mException;
  }
  
  @Override
  public String[] getMessages()
  {
    // Null messages read as an empty array, so callers can iterate without a null check; otherwise
    // the stored array itself is returned.
    if (mMessages == null)
    {
      return new String[0];
    }
    else
    {
      return mMessages;
    }
  }
}
