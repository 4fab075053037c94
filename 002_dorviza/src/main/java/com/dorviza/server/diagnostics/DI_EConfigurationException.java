/*
 * Checked exception that reports a failure to read or process a configuration, optionally wrapping
 * its cause.
 */
package com.dorviza.server.diagnostics;

public class DI_EConfigurationException extends Exception
{
  public DI_EConfigurationException()
  {
  }

  public DI_EConfigurationException(String s, Throwable t)
  {
    super(s, t);
  }

  public DI_EConfigurationException(String s)
  {
    super(s);
  }

  public DI_EConfigurationException(Throwable t)
  {
    super(t);
  }
}
