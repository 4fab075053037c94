// Stand-in for the platform's element server no-permission exception (ELM_ENoPermException).
package com.barco.bg.core.server.elm;

public class ELM_ENoPermException extends Exception
{
  public ELM_ENoPermException(String pMessage)
  {
    super(pMessage);
  }
}
