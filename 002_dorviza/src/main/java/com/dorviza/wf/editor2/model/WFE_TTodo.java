package com.dorviza.wf.editor2.model;

/**
 * Something an operator has to do on a node (approve, answer a question, ...). While a feedback
 * holds a todo, it requires attention.
 */
public class WFE_TTodo
{
  private String iDescription;

  public WFE_TTodo (String pDescription)
  {
    iDescription = pDescription;
  }

  public String getDescription ()
  {
    return iDescription;
  }

  @Override
  public String toString ()
  {
    return iDescription;
  }
}
