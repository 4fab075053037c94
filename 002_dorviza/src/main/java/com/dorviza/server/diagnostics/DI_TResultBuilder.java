/*
 * Mutable accumulator for a test result: set status, details and exception, append messages, then
 * call toResult to get a DI_TResult. Status starts as UNKNOWN and the message list starts empty.
 */
package com.dorviza.server.diagnostics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

public class DI_TResultBuilder
{
  private DI_IResult.Status mStatus;
  private DI_TLocalizedString mDetails;
  private Throwable mException;
  private ArrayList<String> mMessages;
  
  public DI_TResultBuilder()
  {
    mMessages = new ArrayList<String>();
    mStatus = DI_IResult.Status.UNKNOWN;
  }
  
  public void setStatus(DI_IResult.Status val)
  {
    mStatus = val;
  }
  
  public DI_IResult.Status getStatus()
  {
    return mStatus;
  }

  public void setDetails(DI_TLocalizedString val)
  {
    mDetails = val;
  }
  
  public DI_TLocalizedString getDetails()
  {
    return mDetails;
  }
  
  public void setException(Throwable val)
  {
    mException = val;
  }
  
  public Throwable getException()
  {
    return mException;
  }
  
  public void addMessage(String msg)
  {
    mMessages.add(msg);
  }
  
  public void addMessages(Collection<String> msgs)
  {
    mMessages.addAll(msgs);
  }
  
  public void addMessages(int position, Collection<String> msgs)
  {
    // Inserts at the given index; an index beyond the current count makes ArrayList throw
    // IndexOutOfBoundsException.
    mMessages.addAll(position, msgs);
  }
  
  public DI_IResult toResult()
  {
    return new DI_TResult(mStatus, mDetails, mException,
        mMessages.toArray(new String[mMessages.size()]));
  }
  
  /**
   * Overwrites the current status, details and exception, but appends the messages after any
   * already added.
   */
  public void fromResult(DI_IResult val)
  {
    setDetails(val.getDetails());
    setException(val.getException());
    setStatus(val.getStatus());
    
    addMessages(Arrays.asList(val.getMessages()));
  }
}
