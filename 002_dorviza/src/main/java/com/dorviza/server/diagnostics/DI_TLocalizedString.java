/*
 * Holds a lookup key plus optional arguments for text resolved elsewhere; toString joins them for
 * display.
 */
package com.dorviza.server.diagnostics;

import java.util.Arrays;

/** A localized string.
 */
public class DI_TLocalizedString
{
  private String mLookupName;
  private Object[] mArguments;
  
  public DI_TLocalizedString(String lookupName)
  {
    this(lookupName, (Object[])null);
  }
  
  public DI_TLocalizedString(String lookupName, Object... args)
  {
    mLookupName = lookupName;
    mArguments = args;
  }
  
  public String getLookupName()
  {
    return mLookupName;
  }
  
  public Object[] getArguments()
  {
    return mArguments;
  }
  
  @Override
  public String toString()
  {
    // Example: key "disk.low" with arguments (5, "C") gives "disk.low [5, C]"; with null arguments
    // only the key is returned.
    String result = mLookupName;
    if (mArguments != null)
    {
      result += " ";
      result += Arrays.asList(mArguments).toString();
    }
    
    return result;
  }
}
